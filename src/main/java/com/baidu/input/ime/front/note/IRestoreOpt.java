package com.baidu.input.ime.front.note;

import java.util.List;

/**
 * Writes back entries read from a backup.
 */
public interface IRestoreOpt<T> {
    void restoreNotes(List<T> items);
}
