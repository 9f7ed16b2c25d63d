package com.baidu.input.ime.front.note;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Applies the writes queued by the managers one at a time, off the main thread, then broadcasts
 * the same action locally with the stored entry ("extra_note"), the deleted entries
 * ("extra_notes") and the entry count after the write ("extra_count").
 */
public abstract class DBOptService<T extends Parcelable> extends IntentService {

    public enum OP {
        INSERT, UPDATE, DELETE, LIMIT, CLEAN
    }

    /** 1 for clipboard records, 2 for notes. */
    protected int type;
    protected IDataOpt<T> dataOpt;

    public DBOptService(String name) {
        super(name);
    }

    protected abstract T[] newDateArray(int len);

    protected abstract OP getOP(String action);

    protected abstract IDataOpt<T> getDataOpt();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        OP op = getOP(intent.getAction());
        if (op == null) {
            return;
        }
        IDataOpt<T> opt = getDataOpt();
        Intent result = new Intent(intent.getAction());
        switch (op) {
            case INSERT: {
                T item = intent.getParcelableExtra("extra_note");
                result.putExtra("extra_note", opt.insertNote(item));
                break;
            }
            case UPDATE: {
                T item = intent.getParcelableExtra("extra_note");
                result.putExtra("extra_note", opt.editNote(item));
                break;
            }
            case DELETE: {
                Parcelable[] extras = intent.getParcelableArrayExtra("extra_notes");
                if (extras == null) {
                    return;
                }
                T[] items = newDateArray(extras.length);
                for (int i = 0; i < extras.length; i++) {
                    items[i] = (T) extras[i];
                }
                opt.deleteNotes(items);
                result.putExtra("extra_notes", items);
                break;
            }
            case LIMIT:
                opt.limitRecords(intent.getIntExtra("extra_max_count", 0));
                break;
            case CLEAN:
                opt.cleanRecords();
                break;
            default:
                break;
        }
        result.putExtra("extra_count", opt.count());
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
