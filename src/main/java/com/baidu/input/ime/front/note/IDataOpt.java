package com.baidu.input.ime.front.note;

import java.util.List;

/**
 * Stored notes or clipboard records of type T.
 */
public interface IDataOpt<T> {
    T insertNote(T item);

    T editNote(T item);

    int deleteNotes(T[] items);

    /**
     * Keeps at most maxCount entries, dropping the oldest.
     */
    void limitRecords(int maxCount);

    int cleanRecords();

    List<T> list();

    int count();
}
