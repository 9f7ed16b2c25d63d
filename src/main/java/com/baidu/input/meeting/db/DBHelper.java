package com.baidu.input.meeting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The note database: notes, members and who took part in which note, each member's sentences,
 * the merged record of a meeting, the recordings and the voice-print speaker of each sentence.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "meeting_note.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_note (note_id TEXT PRIMARY KEY, create_time TEXT, "
                + "title TEXT, status INTEGER DEFAULT 0, note_type INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, "
                + "auto_save INTEGER DEFAULT 0, join_url TEXT, title_index INTEGER DEFAULT 0, "
                + "expected_num INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_member (id TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_member_note (member_id TEXT, note_id TEXT, "
                + "member_status INTEGER DEFAULT 0, last_sync_time TEXT, PRIMARY KEY (member_id, note_id))");
        for (String table : new String[]{"t_sentence", "t_merge_sentence"}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id TEXT, member_id TEXT, note_id TEXT, "
                    + "content TEXT, stm TEXT, etm TEXT, start_time TEXT, end_time TEXT)");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS t_audio (id TEXT PRIMARY KEY, url TEXT, note_id TEXT, "
                + "stm TEXT, end_time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS t_voiceprint (sentence_id TEXT, note_id TEXT, vp_id TEXT, "
                + "vp_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
