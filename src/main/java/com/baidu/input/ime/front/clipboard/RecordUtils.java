package com.baidu.input.ime.front.clipboard;

import com.baidu.input.ime.front.note.NoteUtils;

public class RecordUtils {

    public static Record createRecord(String source) {
        return NoteUtils.init(new Record(), source);
    }
}
