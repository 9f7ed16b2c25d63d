/*
 * Maps the intent actions that NoteManager sends to OP values, and supplies note arrays and a
 * NoteOptImpl for the DBOptService base to use.
 */
package com.baidu.input.ime.front.note;

public class NoteService extends DBOptService<Note> {

    public NoteService() {
        this(NoteService.class.getSimpleName());
    }

    public NoteService(String name) {
        super(name);
        this.type = 2;
    }

    @Override protected Note[] newDateArray(int len) {
        return new Note[len];
    }

    @Override protected OP getOP(String action) {
        if ("INSERT_NOTE".equals(action)) {
            return OP.INSERT;
        } else if ("EDIT_NOTE".equals(action)) {
            return OP.UPDATE;
        } else if ("DELETE_NOTES".equals(action)) {
            return OP.DELETE;
        } else if ("LIMIT_NOTES".equals(action)) {
            return OP.LIMIT;
        } else if ("CLEAN_NOTES".equals(action)) {
            return OP.CLEAN;
        }
        // Any other action yields null.
        return null;
    }

    @Override protected IDataOpt<Note> getDataOpt() {
        // The NoteOptImpl is created on first use with the application context and reused
        // afterwards.
        if (dataOpt == null) {
            dataOpt = new NoteOptImpl(getApplicationContext());
        }
        return dataOpt;
    }
}
