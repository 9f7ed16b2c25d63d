package com.baidu.input.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input.ime.front.note.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of the clipboard database: "notes" and "records", the clipboard entries, which are
 * notes with the flag of having come from the system clipboard.
 */
public class ClipboradTableshelperImpl {

    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_RECORDS = "records";

    private static final String NOTE_COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT,"
            + " content TEXT, md5 TEXT, created_time INTEGER, updated_time INTEGER, deleted INTEGER DEFAULT 0";

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + NOTE_COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORDS + NOTE_COLUMNS + ", clip_record INTEGER DEFAULT 0)");
    }

    public static class Notes {

        private static final String[] COLUMNS = {
                "_id", "source", "content", "md5", "created_time", "updated_time", "deleted"
        };

        public static String[] getColumns() {
            return COLUMNS;
        }

        public static List<Note> parseCursor(Cursor cursor) {
            List<Note> notes = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                notes.add(read(cursor, new Note()));
            }
            return notes;
        }

        static <T extends Note> T read(Cursor cursor, T note) {
            note.set_id(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            note.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
            note.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
            note.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
            note.setCreatedTime(cursor.getLong(cursor.getColumnIndexOrThrow("created_time")));
            note.setUpdatedTime(cursor.getLong(cursor.getColumnIndexOrThrow("updated_time")));
            note.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) == 1);
            return note;
        }

        public static ContentValues toContentValues(Note note) {
            ContentValues values = new ContentValues();
            if (note.get_id() > 0) {
                values.put("_id", note.get_id());
            }
            values.put("source", note.getSource());
            values.put("content", note.getContent());
            values.put("md5", note.getMd5());
            values.put("created_time", note.getCreatedTime());
            values.put("updated_time", note.getUpdatedTime());
            values.put("deleted", note.isDeleted() ? 1 : 0);
            return values;
        }
    }

    public static class Records {

        private static final String[] COLUMNS = {
                "_id", "source", "content", "md5", "created_time", "updated_time", "deleted", "clip_record"
        };

        public static String[] getColumns() {
            return COLUMNS;
        }

        public static List<Record> parseCursor(Cursor cursor) {
            List<Record> records = new ArrayList<>();
            while (cursor != null && cursor.moveToNext()) {
                Record record = Notes.read(cursor, new Record());
                record.setClipRecord(cursor.getInt(cursor.getColumnIndexOrThrow("clip_record")) == 1);
                records.add(record);
            }
            return records;
        }

        public static ContentValues toContentValues(Record record) {
            ContentValues values = Notes.toContentValues(record);
            values.put("clip_record", record.isClipRecord() ? 1 : 0);
            return values;
        }
    }
}
