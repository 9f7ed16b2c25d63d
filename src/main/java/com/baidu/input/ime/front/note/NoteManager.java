/*
 * Process-wide entry point for notes that splits writes from reads. Insert, edit, delete, limit
 * and clean are sent as intents to NoteService and run later, while list, count, average length,
 * latest and lookup by md5 query NoteOptImpl directly on the caller's thread. Callers therefore
 * cannot learn a write's result from its return value, and a read made right after a write may not
 * yet reflect it.
 */
package com.baidu.input.ime.front.note;

import android.content.Context;
import android.content.Intent;


import java.util.List;

public class NoteManager implements INoteOpt {

    private static volatile NoteManager instance = null;

    private final INoteOpt noteOpt;

    private final Context mContext;

    private NoteManager(Context context) {
        mContext = context.getApplicationContext();
        this.noteOpt = new NoteOptImpl(context);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance. Only the first
     * caller's context is used, and later ones are ignored.
     */
    public static NoteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteManager.class) {
                if (instance == null) {
                    instance = new NoteManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Note insertNote(Note note) {
        // The action strings and extra keys must match those that NoteService maps to operations.
        Intent intent = new Intent(mContext, NoteService.class);
        intent.setAction("INSERT_NOTE");
        intent.putExtra("extra_note", note);
        mContext.startService(intent);
        return null; // 异步操作
    }

    @Override
    public Note editNote(Note note) {
        Intent intent = new Intent(mContext, NoteService.class);
        intent.setAction("EDIT_NOTE");
        intent.putExtra("extra_note", note);
        mContext.startService(intent);
        return null; // 异步操作
    }

    @Override
    public int deleteNotes(Note[] notes) {
        Intent intent = new Intent(mContext, NoteService.class);
        intent.setAction("DELETE_NOTES");
        intent.putExtra("extra_notes", notes);
        mContext.startService(intent);
        return 0; // 异步操作
    }

    @Override
    public void limitRecords(int maxCount) {
        Intent intent = new Intent(mContext, NoteService.class);
        intent.setAction("LIMIT_NOTES");
        intent.putExtra("extra_max_count", maxCount);
        mContext.startService(intent);
    }

    @Override
    public int cleanRecords() {
        Intent intent = new Intent(mContext, NoteService.class);
        intent.setAction("CLEAN_NOTES");
        mContext.startService(intent);
        // Always returns 0, because the number of removed rows is only known inside the service.
        return 0;
    }

    @Override
    public List<Note> list() {
        return noteOpt.list();
    }

    @Override
    public int count() {
        return noteOpt.count();
    }

    @Override
    public int getAverageSourceLength() {
        return noteOpt.getAverageSourceLength();
    }

    @Override
    public Note getLatestNote() {
        return noteOpt.getLatestNote();
    }

    @Override
    public Note get(String md5) {
        return noteOpt.get(md5);
    }
}
