package com.baidu.input.ime.front.clipboard;

import com.baidu.input.ime.front.note.IDataOpt;

/**
 * The stored clipboard records.
 */
public interface IRecordOpt extends IDataOpt<Record> {
}
