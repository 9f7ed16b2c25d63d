package com.baidu.input.ime.front.clipboard;

import com.baidu.input.ime.front.note.DBOptService;
import com.baidu.input.ime.front.note.IDataOpt;

/**
 * Applies the clipboard record writes that RecordManager queues; type 1 is handed to the base
 * class.
 */
public class RecordService extends DBOptService<Record> {

    public RecordService() {
        super(RecordService.class.getSimpleName());
        this.type = 1;
    }

    @Override
    protected Record[] newDateArray(int len) {
        return new Record[len];
    }

    @Override
    protected OP getOP(String action) {
        if ("INSERT_RECORD".equals(action)) {
            return OP.INSERT;
        } else if ("EDIT_RECORD".equals(action)) {
            return OP.UPDATE;
        } else if ("DELETE_RECORDS".equals(action)) {
            return OP.DELETE;
        } else if ("LIMIT_RECORDS".equals(action)) {
            return OP.LIMIT;
        } else if ("CLEAN_RECORDS".equals(action)) {
            return OP.CLEAN;
        }
        return null;
    }

    @Override
    protected IDataOpt<Record> getDataOpt() {
        if (dataOpt == null) {
            dataOpt = new RecordOptImpl(getApplicationContext());
        }
        return dataOpt;
    }
}
