package com.baidu.input.ime.front.clipboard;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.input.db.ClipboardDatabaseHelper;
import com.baidu.input.db.ClipboradTableshelperImpl;
import com.baidu.input.db.ClipboradTableshelperImpl.Records;
import com.baidu.input.ime.front.note.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * The clipboard records in the records table, newest update first. A text copied again replaces
 * its older record.
 */
public class RecordOptImpl implements IRecordOpt {

    private static final String TABLE = ClipboradTableshelperImpl.TABLE_RECORDS;

    private final SQLiteOpenHelper dbHelper;

    RecordOptImpl(Context context) {
        dbHelper = ClipboardDatabaseHelper.getInstance(context);
    }

    @Override
    public Record insertNote(Record record) {
        if (record == null || TextUtils.isEmpty(record.getContent())) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, "md5 = ?", new String[]{record.getMd5()});
        record.setOptType(Note.OptType.OPT_INSERTED);
        long id = db.insert(TABLE, "_id", Records.toContentValues(record));
        if (id == -1) {
            return null;
        }
        record.set_id(id);
        return record;
    }

    @Override
    public Record editNote(Record record) {
        if (record == null) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TABLE, "md5 = ? and _id != ?", new String[]{record.getMd5(), String.valueOf(record.get_id())});
        record.setUpdatedTime(System.currentTimeMillis());
        record.setOptType(Note.OptType.OPT_UPDATED);
        int rows = db.update(TABLE, Records.toContentValues(record), "_id = ?",
                new String[]{String.valueOf(record.get_id())});
        return rows > 0 ? record : null;
    }

    @Override
    public int deleteNotes(Record[] records) {
        if (records == null || records.length == 0) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        for (Record record : records) {
            count += db.delete(TABLE, "_id = ?", new String[]{String.valueOf(record.get_id())});
        }
        return count;
    }

    @Override
    public void limitRecords(int maxCount) {
        dbHelper.getWritableDatabase().execSQL("delete from " + TABLE + " where _id not in (select _id from "
                + TABLE + " order by updated_time desc limit ?)", new Object[]{maxCount});
    }

    @Override
    public int cleanRecords() {
        return dbHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    @Override
    public List<Record> list() {
        List<Record> records = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, Records.getColumns(), "deleted != 1",
                null, null, null, "updated_time desc");
        try {
            records.addAll(Records.parseCursor(cursor));
        } finally {
            cursor.close();
        }
        return records;
    }

    @Override
    public int count() {
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE);
    }
}
