/*
 * Runs note operations directly against the notes table of the ClipboardDatabaseHelper. Each
 * method opens its own database handle and closes it in a finally block, and most log an exception
 * through ThemeStatLogger with a per-operation code, then return an empty result (null, 0 or an
 * empty list). Inserts and edits keep md5 unique: an insert turns into an edit when the md5
 * already exists, and an edit first deletes other rows with the same md5. The listing queries skip
 * rows whose deleted column is 1 and put the newest updated_time first.
 */
package com.baidu.input.ime.front.note;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.ThemeStatLogger;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.db.ClipboardDatabaseHelper;
import com.baidu.input.db.ClipboradTableshelperImpl.Notes;

import java.util.ArrayList;
import java.util.List;

public class NoteOptImpl implements INoteOpt, IRestoreOpt<Note> {

    private final SQLiteOpenHelper dbHelper;

    NoteOptImpl(Context context) {
        dbHelper = ClipboardDatabaseHelper.getInstance(context);
    }

    @Override
    public Note insertNote(Note note) {
        if (note == null || TextUtils.isEmpty(note.getContent())) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            String selection = "md5 = ?";
            // String.valueOf turns a null md5 into the text "null", which is then what the query
            // matches.
            cursor = db.query("notes", Notes.getColumns(), selection,
                new String[]{String.valueOf(note.getMd5())}, null, null, null);
            List<Note> notes = Notes.parseCursor(cursor);
            // When a row with this md5 exists, only its content is replaced and the edit path is
            // taken. The stored id and created time are therefore kept, and the result is whatever
            // editNote returns.
            if (notes != null && notes.size() > 0) {
                Note n = notes.get(0);
                n.setContent(note.getContent());
                return editNote(n);
            }
        } catch (Exception e) {
            ThemeStatLogger
                .discardLog(4097, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // Reached only when no row matched or the lookup failed. The created and updated times are
        // set from a single clock reading, and the note is stored as inserted.
        db = null;
        try {
            db = dbHelper.getWritableDatabase();
            note.setCreatedTime(System.currentTimeMillis());
            note.setUpdatedTime(note.getCreatedTime());
            note.setOptType(Note.OptType.OPT_INSERTED);
            long result = db.insert("notes", "_id", Notes.toContentValues(note));
            // SQLiteDatabase.insert returns -1 on failure, in which case the method falls through
            // to return null.
            if (result != -1) {
                return note;
            }
        } catch (Exception e) {
            ThemeStatLogger
                .discardLog(4097, "Note:" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return null;
    }

    @Override
    public Note editNote(Note note) {
        if (note == null) {
            return null;
        }

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // 删除其他Md5冲突的
            String nConflictSelection = "md5 = ? and _id != " + note.get_id();
            cursor = db.query("notes", Notes.getColumns(), nConflictSelection,
                new String[]{String.valueOf(note.getMd5())}, null, null, null);
            List<Note> notes = Notes.parseCursor(cursor);
            if (notes != null && notes.size() > 0) {
                deleteNotes(notes.toArray(new Note[notes.size()]));
            }
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4098, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }
        }

        db = null;
        try {
            db = dbHelper.getWritableDatabase();
            note.setUpdatedTime(System.currentTimeMillis());
            note.setOptType(Note.OptType.OPT_UPDATED);
            // Returns the note only if a row with its _id existed. Otherwise it returns null, even
            // though the updated time and op type were already changed on the object.
            String whereClause = "_id= " + note.get_id();
            int result = db.update("notes", Notes.toContentValues(note), whereClause, null);
            if (result > 0) {
                return note;
            }
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4098, "Note:" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public int deleteNotes(Note[] notes) {
        // Null or empty input returns 0 without opening the database.
        if (notes == null || notes.length == 0) {
            return 0;
        }

        // 每个id使用单引号包上，然后with list in其中
        StringBuilder sb = new StringBuilder();
        sb.append("( ");
        boolean firstItem = true;
        for (Note note : notes) {
            if (firstItem) {
                firstItem = false;
            } else {
                sb.append(",");
            }
            sb.append("'").append(note.get_id()).append("'");
        }
        sb.append(" )");
        // For ids 3 and 7 the clause is _id in ( '3','7' ).
        String whereClause = "_id in " + sb.toString();

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            int result = db.delete("notes", whereClause, null);
            // Returns the deleted row count, or 0 when nothing matched or the delete threw.
            if (result > 0) {
                return result;
            }
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4099, "Note:" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    @Override
    public List<Note> list() {
        // The list is created up front, so callers get an empty list rather than null on an error.
        List<Note> notes = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("notes", Notes.getColumns(), "deleted != 1", null, null, null, "updated_time desc");
            notes.addAll(Notes.parseCursor(cursor));
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4102, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return notes;
    }

    /**
     * 按主键计数笔记
     */
    @Override
    public int count() {
        // Counts every row, including those marked deleted, unlike list.
        String countSQL = String.format("select count(%1$s) from %2$s", "_id", "notes");
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(countSQL, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4103, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return 0;
    }

    /**
     * 最近7天内更新过的笔记的平均源文本长度
     */
    @Override
    public int getAverageSourceLength() {
        int averageLength = 0;

        // 最近7天平均源文本
        List<Note> notes = queryUpdatedSince(86400000L, 7);

        // 没有则平均长度为0
        if (notes == null || notes.size() == 0) {
            return averageLength;
        }

        // 86400000 ms is one day, so the window covers the last 7 days. Example: sources of length
        // 10, empty and 5 give 15 / 3 = 5. Empty sources still count toward the divisor, and
        // integer division truncates.
        int count = notes.size();
        long length = 0;
        for (Note note : notes) {
            if (note != null) {
                length += TextUtils.isEmpty(note.getSource()) ? 0 : note.getSource().length();
            }
        }

        averageLength = (int) (length / count);

        return averageLength;
    }

    /**
     * 返回从指定时间到现在之间更新过的笔记;
     */
    private List<Note> queryUpdatedSince(long millisDay, int day) {
        List<Note> notes = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // day is widened to long before the multiplication, so the product cannot overflow
            // int. Rows updated exactly at the cutoff are excluded by the strict >.
            long updateTime = System.currentTimeMillis() - day * millisDay;
            db = dbHelper.getReadableDatabase();
            String selection = "deleted" +
                " != 1 and " + "updated_time" + " > " + updateTime;
            cursor = db.query("notes", Notes.getColumns(), selection, null, null, null, "updated_time desc");
            notes.addAll(Notes.parseCursor(cursor));
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4104, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return notes;
    }

    @Override
    public Note getLatestNote() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String selection = "deleted != 1";
            // The limit "1" returns only the most recently updated non-deleted note, or null when
            // none exists.
            cursor = db.query("notes", Notes.getColumns(), selection, null, null, null, "updated_time desc", "1");
            List<Note> notes = Notes.parseCursor(cursor);
            if (notes != null && notes.size() > 0) {
                return notes.get(0);
            }
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4105, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public Note get(String md5) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Unlike list, this does not filter out deleted rows, so a deleted note can be
            // returned. If several rows share the md5, the first row the query yields is used.
            String selection = "md5 = ?";
            cursor = db.query("notes", Notes.getColumns(), selection,
                new String[]{String.valueOf(md5)}, null, null, null);
            List<Note> notes = Notes.parseCursor(cursor);
            if (notes != null && notes.size() > 0) {
                return notes.get(0);
            }
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4106, "Note:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    public void limitRecords(int maxCount) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String m = "(select %4$s from %2$s order by %4$s desc limit %3$d)";
            // Keeps the rows with the maxCount newest updated_time values. Example: with 5 rows at
            // times 1 to 5 and maxCount 3, the inner query yields 5, 4, 3, its minimum is 3, and
            // rows 1 and 2 are deleted. Nothing is removed while the row count, deleted rows
            // included, is at most maxCount. Rows tied with the cutoff time survive, so more than
            // maxCount rows may remain. A maxCount of 0 gives a NULL minimum and deletes nothing.
            String sql = String.format(
                "delete from %2$s where (select count(%1$s) from %2$s )> %3$d and %4$s < (select min(%4$s) from " + m +")",
                "_id", "notes", maxCount, "updated_time");
            db.execSQL(sql);
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4101, "Note:" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    @Override
    public int cleanRecords() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row, and the returned value is how many rows were
            // removed.
            return db.delete("notes", null, null);
        } catch (Exception e) {
            ThemeStatLogger.discardLog(4100, "Note:" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return 0;
    }

    @Override
    public void restoreNotes(List<Note> notes) {
        // A null or empty list leaves the table untouched instead of wiping it.
        if (CollectionUtil.isEmpty(notes)) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All existing rows are removed before the inserts. The rows then go in one by one
            // outside a transaction, and an exception ends the loop silently, keeping the rows
            // already inserted.
            db.delete("notes", null, null);
            for (int i = 0; i < notes.size(); i++) {
                db.insert("notes", "_id",
                    Notes.toContentValues(notes.get(i)));
            }
        } catch (Exception e) {
            // 恢复失败时忽略
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
