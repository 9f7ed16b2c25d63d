package com.baidu.input.ime.front.clipboard;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.List;

/**
 * The clipboard records. Writes are queued to RecordService, which broadcasts each action back
 * when done; reads go to the database on the caller's thread.
 */
public class RecordManager implements IRecordOpt {

    private static volatile RecordManager instance;

    private final Context context;
    private final IRecordOpt recordOpt;

    private RecordManager(Context context) {
        this.context = context.getApplicationContext();
        this.recordOpt = new RecordOptImpl(this.context);
    }

    public static RecordManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager(context);
                }
            }
        }
        return instance;
    }

    private void send(Intent intent) {
        context.startService(intent.setClass(context, RecordService.class));
    }

    @Override
    public Record insertNote(Record record) {
        send(new Intent("INSERT_RECORD").putExtra("extra_note", record));
        return null;
    }

    @Override
    public Record editNote(Record record) {
        send(new Intent("EDIT_RECORD").putExtra("extra_note", record));
        return null;
    }

    @Override
    public int deleteNotes(Record[] records) {
        send(new Intent("DELETE_RECORDS").putExtra("extra_notes", (Parcelable[]) records));
        return 0;
    }

    @Override
    public void limitRecords(int maxCount) {
        send(new Intent("LIMIT_RECORDS").putExtra("extra_max_count", maxCount));
    }

    @Override
    public int cleanRecords() {
        send(new Intent("CLEAN_RECORDS"));
        return 0;
    }

    @Override
    public List<Record> list() {
        return recordOpt.list();
    }

    @Override
    public int count() {
        return recordOpt.count();
    }
}
