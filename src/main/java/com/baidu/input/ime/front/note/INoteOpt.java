package com.baidu.input.ime.front.note;

public interface INoteOpt extends IDataOpt<Note> {
    int getAverageSourceLength();

    Note getLatestNote();

    Note get(String md5);
}
