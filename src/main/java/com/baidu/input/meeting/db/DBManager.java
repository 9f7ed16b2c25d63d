/*
 * Persists meeting notes, their members, audio clips, transcribed sentences and voice-print labels
 * in a local SQLite database, and rebuilds them into bean objects. One shared instance is reached
 * through getInstance. Each public entry point opens a database from the shared DBHelper, runs SQL
 * text built by DbConstants, and swallows exceptions, reporting failure as false, null, 0 or a
 * partly filled result. Most single-row saves are upserts, where a select by key chooses between
 * update and insert, while batch writes rebind one compiled statement inside a transaction.
 * loadNoteDetail and getNoteItems combine the smaller readers into full note objects and list
 * items.
 */
package com.baidu.input.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import android.support.v4.util.ArrayMap;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.AudioInfo;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintSentence;
import com.baidu.input.meeting.bean.network.StatusResult;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 数据存储类，单例
 * 主要包含sql语句拼接、执行
 * 对表无详细解析，需要查看sql语句
 */
public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();
    /**
     * Built once, when the singleton is constructed; every method opens its readable or writable
     * database through this helper.
     */
    private DBHelper dbHelper;
    /**
     * Read only by the constructor. getInstance assigns it before touching LazyHolder, so the very
     * first construction already sees the application context.
     */
    private static Context mContext;

    private DBManager() {
        dbHelper = new DBHelper(mContext);
    }

    /**
     * The order of these two statements matters. LazyHolder is initialised on first access to
     * instance, which runs the constructor, which reads mContext; assigning the context first
     * ensures DBHelper is never built with null. Later calls reassign the same field and return
     * the existing instance.
     */
    public static final DBManager getInstance() {
        mContext = Global.getAppContext();
        return LazyHolder.instance;
    }

    /**
     * Writes the note row and all its member links in one transaction, so either all of them land
     * or none do. Returns true only after setTransactionSuccessful; any exception returns false,
     * and endTransaction in finally then rolls everything back.
     */
    public synchronized boolean saveNote(NoteInfo info) {
        if (info == null)
            return false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SQLiteStatement memberStmt = null;
        SQLiteStatement memberNoteStmt = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.beginTransaction();
            // The lookup by note id decides between updating the existing row and inserting a new
            // one.
            cursor = db.rawQuery(DbConstants.sqlQueryNote(), new String[]{
                    info.getNoteId(),
            });
            ContentValues values = new ContentValues();
            // For an existing note only the mutable fields are overwritten; create_time,
            // title_index and expected_num keep the values from the first insert.
            if (cursor.moveToNext()) {
                //更新会议
                String sql = DbConstants.whereNoteId();
                values.put("title", info.getTitle());
                values.put("status", info.getStatus());
                values.put("note_type", info.getNoteType());
                values.put("deleted", info.isDelete() ? 1 : 0);
                values.put("auto_save", info.isAutoSave() ? 1 : 0);
                values.put("join_url", info.getJoinUrl());
                db.update("t_note", values, sql, new String[]{info.getNoteId()});
            } else {
                values.put("note_id", info.getNoteId());
                // Stored as a decimal string, for example 1500000000000 becomes "1500000000000";
                // getNote parses it back with getLong.
                values.put("create_time", String.valueOf(info.getCreateTime()));
                values.put("title", info.getTitle());
                values.put("status", info.getStatus());
                values.put("note_type", info.getNoteType());
                values.put("deleted", info.isDelete() ? 1 : 0);
                values.put("auto_save", info.isAutoSave() ? 1 : 0);
                values.put("join_url", info.getJoinUrl());
                values.put("title_index", info.getTitleIndex());
                values.put("expected_num", info.getExpectedNum());
                db.insert("t_note", null, values);
            }
            // Closed here so the cursor is released before the member statements run; finally
            // calls closeCursor on it again.
            cursor.close();
            ArrayMap<String, Member> members = info.getMembers();
            if (members != null && !members.isEmpty()) {
                String insertMemberSql = DbConstants.sqlInsertMember();
                String insertMemberNoteSql = DbConstants.sqlInsertMemberNote();
                // Both statements are compiled once and rebound for every member; each loop pass
                // binds every parameter, so no value from the previous member carries over.
                memberStmt = db.compileStatement(insertMemberSql);
                memberNoteStmt = db.compileStatement(insertMemberNoteSql);
                for (Map.Entry<String, Member> entry : members.entrySet()) {
                    Member member = entry.getValue();
                    // Null map values are skipped. A member with a null id or name makes
                    // bindString throw IllegalArgumentException, which aborts the whole save and
                    // rolls back the note row too.
                    if (member == null) continue;
                    memberStmt.bindString(1, member.getId());
                    memberStmt.bindString(2, member.getName());
                    memberStmt.executeInsert();
                    //增加会议-人关系
                    memberNoteStmt.bindString(1, member.getId());
                    memberNoteStmt.bindString(2, info.getNoteId());
                    // The active flag is stored as 1 or 0; getMembers reads it back as
                    // member_status == 1.
                    memberNoteStmt.bindLong(3, member.isActive() ? 1 : 0);
                    memberNoteStmt.bindString(4, String.valueOf(member.getLastSyncTime()));
                    memberNoteStmt.executeInsert();
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Statements are closed before the transaction ends and before the database is closed.
            if (memberStmt != null) {
                memberStmt.close();
            }
            if (memberNoteStmt != null) {
                memberNoteStmt.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    /**
     * Reads one note row into a new NoteInfo. Returns null for an empty id, a missing row, or a
     * failure before the row is read. A missing or unparseable create_time becomes -1 through
     * getLong. Only the cursor is closed here; the database handle is left open.
     */
    public synchronized NoteInfo getNote(String noteId) {
        if (TextUtils.isEmpty(noteId))
            return null;
        SQLiteDatabase db = null;
        NoteInfo info = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return info;
            cursor = db.rawQuery(DbConstants.sqlQueryNote(), new String[]{
                    noteId,
            });
            if (cursor.moveToNext()) {
                info = new NoteInfo();
                info.setNoteId(cursor.getString(cursor.getColumnIndex("note_id")));
                info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                info.setCreateTime(getLong(cursor.getString(cursor.getColumnIndex("create_time"))));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setNoteType(cursor.getInt(cursor.getColumnIndex("note_type")));
                // Integer flags become booleans by comparing with 1, the value saveNote writes for
                // true.
                info.setDelete(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
                info.setJoinUrl(cursor.getString(cursor.getColumnIndex("join_url")));
                info.setAutoSave(cursor.getInt(cursor.getColumnIndex("auto_save")) == 1);
                info.setExpectedNum(cursor.getInt(cursor.getColumnIndex("expected_num")));
                info.setTitleIndex(cursor.getInt(cursor.getColumnIndex("title_index")));
                return info;
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return info;
    }

    /**
     * Uses the same lookup as getNote but only reports whether a row exists; an empty id or any
     * query failure reads as false.
     */
    public synchronized boolean hasNote(String noteId) {
        if (TextUtils.isEmpty(noteId)) {
            return false;
        }
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return false;
            cursor = db.rawQuery(DbConstants.sqlQueryNote(), new String[]{noteId});
            if (cursor.moveToNext()) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            return result;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    /**
     * Both id and title must be non-empty. The title is bound before the id to match the parameter
     * order of sqlUpdateNoteString. Returns true once execSQL completes, whether or not any row
     * matched.
     */
    public synchronized boolean updateNoteString(String noteId, String title) {
        if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(title))
            return false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.execSQL(DbConstants.sqlUpdateNoteString(), new Object[]{title, noteId});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * The boolean is bound as an integer ahead of the note id, true as 0 and false as 1. Returns
     * true once the statement runs, even when no row has that id.
     */
    public synchronized boolean updateNoteFlag(String noteId, boolean flag) {
        if (TextUtils.isEmpty(noteId)) return false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.execSQL(DbConstants.sqlUpdateNoteFlag(), new Object[]{flag ? 0 : 1, noteId});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Assembles a full note: the base row from getNote, then the member map, the audio list, the
     * owner's sentences and the voice prints. The nested calls are synchronized on this same
     * instance, which works because Java monitors are reentrant. Everything runs inside a
     * transaction begun on the readable database. On any exception setTransactionSuccessful is
     * skipped, yet the method still returns whatever was built before the failure; it returns null
     * when the note row is missing.
     */
    public synchronized NoteInfo loadNoteDetail(String noteId, String owerId) {
        if (TextUtils.isEmpty(noteId))
            return null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        NoteInfo info = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return info;
            db.beginTransaction();
            info = getNote(noteId);
            if (info != null) {
                List<Member> memberList = getMembers(noteId);
                if (memberList != null && !memberList.isEmpty()) {
                    ArrayMap<String, Member> membermap = new ArrayMap<>();
                    for (Member member : memberList) {
                        if (member != null) {
                            // When the current user's id appears among the members it is copied
                            // onto the note. A member with a null id throws here, leaving the note
                            // without members, audios or sentences.
                            if (member.getId().equals(NoteUtils.getUserId())) {
                                info.setUserId(NoteUtils.getUserId());
                            }
                            membermap.put(member.getId(), member);
                        }
                    }
                    info.setMembers(membermap);
                }
                // attachSentences below looks up the owner in the member map keyed by member id
                // that is set at this point.
                attachMembers(noteId, info);
                List<AudioInfo> audioList = getAudios(noteId);
                info.setAudios(audioList);
                // Sentences are attached only to the member whose id equals owerId.
                attachSentences(noteId, owerId, info);
                attachVoicePrints(noteId, info);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeCursor(cursor);
            closeDatabase(db);
        }
        return info;
    }

    /**
     * Copies each voice-print row into a new object keyed by sentence id, so when two rows share a
     * sentence id the one read last wins. A null list, returned for an empty id or a missing
     * database, throws on iteration and loadNoteDetail's catch absorbs it.
     */
    private void attachVoicePrints(String noteId, NoteInfo info) {
        List<VoicePrintSentence> sentenceList = getVoicePrints(noteId);
        ArrayMap<String, VoicePrintSentence> sentenceArrayMap = new ArrayMap<>();
        for (VoicePrintSentence sentence : sentenceList) {
            VoicePrintSentence sentenceNew = new VoicePrintSentence();
            sentenceNew.setNoteId(sentence.getNoteId());
            sentenceNew.setSentenceId(sentence.getSentenceId());
            sentenceNew.setVpId(sentence.getVpId());
            sentenceNew.setVpName(sentence.getVpName());
            sentenceArrayMap.put(sentence.getSentenceId(), sentenceNew);
        }
        info.setVoicePrints(sentenceArrayMap);
    }

    /**
     * Does nothing when the note has no members or owerId is empty. The owner's rows come from
     * t_sentence filtered by owerId as member id, and the same list plus its id index go to the
     * matching member, so both hold the same Sentence objects.
     */
    private void attachSentences(String noteId, String owerId, NoteInfo info) {
        if (info.getMembers() != null && !TextUtils.isEmpty(owerId)) {
            List<Sentence> sentenceList = getSentences(noteId, owerId);
            ArrayMap<String, Sentence> sentenceArrayMap = indexSentences(sentenceList);
            for (Map.Entry<String, Member> entry : info.getMembers().entrySet()) {
                if (owerId.equals(entry.getKey())) {
                    entry.getValue().setSentences(sentenceList);
                    entry.getValue().setSentenceMap(sentenceArrayMap);
                }
            }
        }
    }

    /**
     * Returns an empty map for a null or empty list; when ids repeat, the later sentence replaces
     * the earlier one.
     */
    private ArrayMap<String, Sentence> indexSentences(List<Sentence> sentenceList) {
        ArrayMap<String, Sentence> sentenceArrayMap = new ArrayMap<>();
        if (!CollectionUtil.isEmpty(sentenceList)) {
            for (Sentence sentence : sentenceList) {
                sentenceArrayMap.put(sentence.getId(), sentence);
            }
        }
        return sentenceArrayMap;
    }

    /**
     * Leaves the note's existing member map in place when getMembers returns null or no rows. Null
     * entries are skipped, and a repeated id keeps the later member.
     */
    private void attachMembers(String noteId, NoteInfo info) {
        List<Member> memberList = getMembers(noteId);
        if (memberList != null && !memberList.isEmpty()) {
            ArrayMap<String, Member> membermap = new ArrayMap<>();
            for (Member member : memberList) {
                if (member != null) {
                    membermap.put(member.getId(), member);
                }
            }
            info.setMembers(membermap);
        }
    }

    /**
     * Passes -1 as the index to DbConstants.sqlCountSentences.
     */
    public synchronized int countSentences(String noteId) {
        return countSentencesWithIndex(noteId, -1);
    }

    /**
     * Reads the count alias of the first row; returns 0 for an empty id, no row, or any failure.
     * The index only changes the SQL text; the bound arguments are always the note id and "0".
     */
    public synchronized int countSentencesWithIndex(String noteId, int index) {
        if (TextUtils.isEmpty(noteId))
            return 0;
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String sql = DbConstants.sqlCountSentences(index);
        String[] proj = new String[]{
                noteId,
                String.valueOf(0),
        };
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return count;
            cursor = db.rawQuery(sql, proj);
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return count;
    }

    /**
     * The argument count follows status: 0 or more is bound as a second parameter, a negative
     * value binds only the id, so sqlQueryTitleIndex must build its clause from the same status.
     * Example: ("n1", 2) binds {"n1", "2"}, while ("n1", -1) binds {"n1"}. Returns 0 when nothing
     * is found.
     */
    public synchronized int getTitleIndex(String noteId, int status) {
        if (TextUtils.isEmpty(noteId))
            return 0;
        int index = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = DbConstants.sqlQueryTitleIndex(status);
        String[] argus;
        if (status >= 0) {
            argus = new String[]{
                    noteId,
                    String.valueOf(status),
            };
        } else {
            argus = new String[]{
                    noteId,
            };
        }
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return index;
            cursor = db.rawQuery(sql, argus);
            if (cursor.moveToNext()) {
                index = cursor.getInt(cursor.getColumnIndex("title_index"));
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return index;
    }

    /**
     * Binds the value 1 and the id into the statement from DbConstants.sqlUpdateDeleted; no row is
     * deleted by this method itself. 1 is also the value saveNote stores for a deleted note.
     */
    public synchronized boolean deleteNote(String noteId) {
        if (TextUtils.isEmpty(noteId)) return false;
        String sql = DbConstants.sqlUpdateDeleted();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.execSQL(sql, new Object[]{1, noteId});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Rebinds one compiled statement for each id, with 1 as the first parameter and the id as the
     * second. There is no transaction, so a failure partway leaves the earlier ids written and
     * returns false.
     */
    public synchronized boolean insertIds(List<String> IDs) {
        if (IDs == null || IDs.isEmpty())
            return false;
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            String sql = DbConstants.sqlUpdateStatusById();
            statement = db.compileStatement(sql);
            for (int a = 0; a < IDs.size(); a++) {
                String ID = IDs.get(a);
                statement.bindLong(1, 1L);
                statement.bindString(2, ID);
                statement.executeInsert();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            closeDatabase(db);
        }
    }

    /**
     * With a null note id only the member row is upserted and no note link is written.
     */
    public synchronized boolean saveMember(Member member) {
        return saveMemberToNote(null, member);
    }

    /**
     * Upserts the member by id: an existing row gets its name refreshed, otherwise a new row is
     * inserted. With a non-empty note id the link is then upserted through saveMemberNote, which
     * closes only its own cursor, so the database is closed here in finally.
     */
    public synchronized boolean saveMemberToNote(String noteId, Member member) {
        if (member == null)
            return false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            String sql = DbConstants.sqlQueryMember();
            String[] proj = new String[]{member.getId()};
            cursor = db.rawQuery(sql, proj);
            ContentValues values = new ContentValues();
            if (cursor.moveToNext()) {
                sql = DbConstants.whereMemberId();
                values.put("name", member.getName());
                // proj doubles as the where argument because both the lookup and whereMemberId
                // take only the member id.
                db.update("t_member", values, sql, proj);
            } else {
                values.put("id", member.getId());
                values.put("name", member.getName());
                db.insert("t_member", null, values);
            }
            if (!TextUtils.isEmpty(noteId)) {
                saveMemberNote(member.getId(), noteId, member.isActive() ? 1 : 0, member.getLastSyncTime());
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    /**
     * The status is bound before the note id; the method returns true once the statement runs,
     * whether or not a row matched.
     */
    public synchronized boolean updateNoteInt(String noteId, int status) {
        if (TextUtils.isEmpty(noteId))
            return false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.execSQL(DbConstants.sqlUpdateNoteInt(), new Object[]{status, noteId});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Applies every status in one transaction: a null entry or a null note id throws, rolls back
     * the statuses already applied, and returns false. An empty or null list returns false without
     * opening the database.
     */
    public synchronized boolean saveStatuses(List<StatusResult.DataBean.StatusInfo> statuses) {
        if (statuses == null || statuses.isEmpty()) return false;
        SQLiteStatement stmt = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.beginTransaction();
            String sql = DbConstants.sqlUpdateNoteStatus();
            stmt = db.compileStatement(sql);
            for (int i = 0; i < statuses.size(); i++) {
                StatusResult.DataBean.StatusInfo info = statuses.get(i);
                stmt.bindLong(1, info.getStatus());
                stmt.bindString(2, info.getNoteId());
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (stmt != null) {
                stmt.close();
            }
            closeDatabase(db);
        }
    }

    /**
     * Reads the members recorded for one note id, the only SQL parameter. Returns null for an
     * empty id or no database, an empty list when there are no rows, and a partly filled list if
     * reading fails midway. The database is left open; only the cursor is closed.
     */
    public synchronized List<Member> getMembers(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        Cursor cursor = null;
        List<Member> memberList = null;
        SQLiteDatabase db = null;
        String[] proj = new String[]{id};
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return memberList;
            String sql = DbConstants.sqlQueryMembers();
            cursor = db.rawQuery(sql, proj);
            memberList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Member member = new Member();
                member.setId(cursor.getString(cursor.getColumnIndex("id")));
                member.setName(cursor.getString(cursor.getColumnIndex("name")));
                // saveMemberNote writes this as a decimal string; a missing or unparseable value
                // becomes -1.
                member.setLastSyncTime(getLong(cursor.getString(cursor.getColumnIndex("last_sync_time"))));
                member.setActive(cursor.getInt(cursor.getColumnIndex("member_status")) == 1);
                memberList.add(member);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return memberList;
    }

    /**
     * Upserts the clip keyed on its own id. An update rewrites url, note id and end time but keeps
     * the stm from the first insert. The only true return is inside the try, so any exception ends
     * in false.
     */
    public synchronized boolean saveAudio(String id, AudioInfo info) {
        if (info == null || TextUtils.isEmpty(id))
            return false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            String sql = DbConstants.sqlQueryAudio();
            String[] ids = new String[]{info.getId()};
            cursor = db.rawQuery(sql, ids);
            ContentValues values = new ContentValues();

            if (cursor.moveToNext()) {
                values.put("url", info.getUrl());
                values.put("note_id", id);
                values.put("end_time", String.valueOf(info.getEndTime()));
                db.update("t_audio", values, DbConstants.whereAudioId(), ids);
            } else {
                values.put("id", info.getId());
                values.put("url", info.getUrl());
                values.put("note_id", id);
                values.put("stm", String.valueOf(info.getStm()));
                values.put("end_time", String.valueOf(info.getEndTime()));
                db.insert("t_audio", null, values);
            }
            return true;
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return false;
    }

    /**
     * Same result contract as getMembers: null, empty, or partial on failure. stm and end_time are
     * parsed with getLong and become -1 when missing.
     */
    public synchronized List<AudioInfo> getAudios(String noteId) {
        if (TextUtils.isEmpty(noteId))
            return null;
        SQLiteDatabase db = null;
        List<AudioInfo> audioList = null;
        Cursor cursor = null;
        String[] proj = new String[]{noteId};
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return audioList;
            String sql = DbConstants.sqlQueryAudios();
            cursor = db.rawQuery(sql, proj);
            audioList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AudioInfo info = new AudioInfo();
                info.setId(cursor.getString(cursor.getColumnIndex("id")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                info.setStm(getLong(cursor.getString(cursor.getColumnIndex("stm"))));
                info.setEndTime(getLong(cursor.getString(cursor.getColumnIndex("end_time"))));
                audioList.add(info);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return audioList;
    }

    public synchronized boolean saveSentence(Sentence sentence, String id) {
        return upsertSentence(sentence, id, "", 0);
    }

    /**
     * Batch insert into the merge table: id fills the owner parameter of sqlInsertSentence, and
     * each sentence supplies its own member id.
     */
    public synchronized boolean saveMergedSentences(List<Sentence> sentences, String id) {
        return insertSentences(sentences, id, "", 1);
    }

    /**
     * memberId is passed as the section, so it is part of the lookup key and also the member_id
     * written on insert.
     */
    public synchronized boolean saveSentenceForMember(Sentence sentence, String noteId, String memberId) {
        return upsertSentence(sentence, noteId, memberId, 0);
    }

    /**
     * Type 1 keys the lookup on sentence id and note id only; the section argument is not bound,
     * and the member id written comes from the sentence.
     */
    public synchronized boolean saveMergedSentence(Sentence sentence, String noteId, String section) {
        return upsertSentence(sentence, noteId, section, 1);
    }

    /**
     * dbType 0 selects t_sentence and needs a non-empty section; 1 selects t_merge_sentence. The
     * type-0 key adds the section, so one sentence id can have a separate row per member. args is
     * reused as the where arguments of the update, so whereSentence(dbType) must expect the same
     * parameters in the same order.
     */
    private synchronized boolean upsertSentence(Sentence sentence, String noteId, String section, int dbType) {
        if (sentence == null || TextUtils.isEmpty(noteId))
            return false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String table = dbType == 0 ? "t_sentence" : "t_merge_sentence";
        if (dbType == 0) {
            if (TextUtils.isEmpty(section))
                return false;
        }
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            String sql = null;
            String[] args = null;
            ContentValues values = null;
            sql = DbConstants.sqlQuerySentence(table, dbType);
            if (dbType == 1) {
                args = new String[]{
                        sentence.getId(),
                        noteId
                };
            } else {
                args = new String[]{
                        sentence.getId(),
                        noteId,
                        section
                };
            }
            cursor = db.rawQuery(sql, args);
            values = new ContentValues();
            // For an existing row only the content is replaced; the timing columns keep their
            // first values.
            if (cursor.moveToNext()) {
                sql = DbConstants.whereSentence(dbType);
                values.put("content", sentence.getContent());
                db.update(table, values, sql, args);
            } else {
                // A new sentence with empty content is not inserted, yet the method still returns
                // true.
                if (!TextUtils.isEmpty(sentence.getContent())) {
                    values.put("id", sentence.getId());
                    values.put("content", sentence.getContent());
                    if (dbType == 1) {
                        values.put("member_id", sentence.getMemberId());
                    } else {
                        values.put("member_id", section);
                    }
                    values.put("note_id", noteId);
                    // Times are stored as decimal strings, so an stm of 1200 becomes "1200";
                    // runSentenceQuery parses them back with getLong.
                    values.put("stm", String.valueOf(sentence.getStm()));
                    values.put("etm", String.valueOf(sentence.getEtm()));
                    values.put("start_time", String.valueOf(sentence.getStartTime()));
                    values.put("end_time", String.valueOf(sentence.getEndTime()));
                    db.insert(table, null, values);
                }
            }
            return true;
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return false;
    }

    /**
     * Type 0: the section is required and is written into the member column of every inserted row.
     */
    public synchronized boolean saveSentences(List<Sentence> sentences, String ownerId, String section) {
        return insertSentences(sentences, ownerId, section, 0);
    }

    /**
     * Inserts every sentence that has content in one transaction; null entries and empty contents
     * are skipped rather than failing the batch. Parameters go in the order id, member or section,
     * owner, content, stm, etm, start time, end time, which sqlInsertSentence(table) must match.
     * Example: with dbType 1 and a sentence whose member id is null, parameter 2 gets "" because
     * bindString rejects null.
     */
    private synchronized boolean insertSentences(List<Sentence> sentences, String ownerId, String section, int dbType) {
        if (sentences == null || sentences.isEmpty()
                || TextUtils.isEmpty(ownerId))
            return false;
        SQLiteStatement stmt = null;
        String table = dbType == 1 ? "t_merge_sentence" : "t_sentence";
        if (dbType != 1) {
            if (TextUtils.isEmpty(section))
                return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.beginTransaction();
            String sql = DbConstants.sqlInsertSentence(table);
            stmt = db.compileStatement(sql);
            for (int i = 0; i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                if (sentence == null || TextUtils.isEmpty(sentence.getContent())) continue;
                stmt.bindString(1, sentence.getId());
                if (dbType == 1) {
                    stmt.bindString(2, TextUtils.isEmpty(sentence.getMemberId()) ? "" : sentence.getMemberId());
                } else {
                    stmt.bindString(2, section);
                }
                stmt.bindString(3, ownerId);
                stmt.bindString(4, sentence.getContent());
                stmt.bindString(5, String.valueOf(sentence.getStm()));
                stmt.bindString(6, String.valueOf(sentence.getEtm()));
                stmt.bindString(7, String.valueOf(sentence.getStartTime()));
                stmt.bindString(8, String.valueOf(sentence.getEndTime()));
                stmt.executeInsert();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (stmt != null) {
                stmt.close();
            }
            closeDatabase(db);
        }
    }

    /**
     * Type 1: each sentence's own member id is written, with "" in place of null or empty.
     */
    public synchronized boolean updateMergedSentences(List<Sentence> sentences, String ownerId) {
        return updateSentenceRows(sentences, ownerId, "", 1);
    }

    /**
     * Type 0: the section overwrites the member column of every updated row.
     */
    public synchronized boolean updateSentences(List<Sentence> sentences, String ownerId, String section) {
        return updateSentenceRows(sentences, ownerId, section, 0);
    }

    /**
     * Not synchronized itself; both public callers are. In one transaction it rewrites every
     * column except the id for each sentence, matching on the id bound last as parameter 8. A null
     * sentence, content or id throws and rolls back all updates in the batch.
     */
    private boolean updateSentenceRows(List<Sentence> sentences, String ownerId, String section, int dbType) {
        if (sentences == null || sentences.isEmpty()
                || TextUtils.isEmpty(ownerId))
            return false;
        SQLiteStatement stmt = null;
        String table = dbType == 1 ? "t_merge_sentence" : "t_sentence";
        if (dbType != 1) {
            if (TextUtils.isEmpty(ownerId))
                return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.beginTransaction();
            String sql = DbConstants.sqlUpdateSentence(table);
            stmt = db.compileStatement(sql);
            for (int i = 0; i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                if (dbType == 1) {
                    stmt.bindString(1, TextUtils.isEmpty(sentence.getMemberId()) ? "" : sentence.getMemberId());
                } else {
                    stmt.bindString(1, section);
                }
                stmt.bindString(2, ownerId);
                stmt.bindString(3, sentence.getContent());
                stmt.bindString(4, String.valueOf(sentence.getStm()));
                stmt.bindString(5, String.valueOf(sentence.getEtm()));
                stmt.bindString(6, String.valueOf(sentence.getStartTime()));
                stmt.bindString(7, String.valueOf(sentence.getEndTime()));
                stmt.bindString(8, sentence.getId());
                // A sentence whose id matches no row changes nothing and is not inserted; that is
                // not treated as a failure.
                stmt.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (stmt != null) {
                stmt.close();
            }
            closeDatabase(db);
        }
    }

    /**
     * ownerId acts as the member filter; when it is empty, all sentences of the note are returned.
     */
    public List<Sentence> getSentences(String id, String ownerId) {
        return querySentences(id, ownerId, "t_sentence");
    }

    /**
     * A null section makes querySentences return every merged sentence of the note.
     */
    public List<Sentence> getMergedSentences(String id) {
        return getMergedSentencesForMember(id, null);
    }

    public List<Sentence> getMergedSentencesForMember(String id, String sectionId) {
        return querySentences(id, sectionId, "t_merge_sentence");
    }

    /**
     * Chooses between the one-parameter query and the member-filtered one. Example: ("n1", "m2",
     * "t_sentence") runs sqlQuerySentencesByMember with {"n1", "m2"}, while a null or empty
     * sectionId runs sqlQuerySentences with {"n1"}. An empty id returns null before any SQL is
     * built.
     */
    private synchronized List<Sentence> querySentences(String id, String sectionId, String table) {
        if (TextUtils.isEmpty(id)) return null;
        String sql = null;
        String[] proj = null;
        if (TextUtils.isEmpty(sectionId)) {
            sql = DbConstants.sqlQuerySentences(table);
            proj = new String[]{id};
        } else {
            sql = DbConstants.sqlQuerySentencesByMember(table);
            proj = new String[]{id, sectionId};
        }
        return runSentenceQuery(sql, proj);
    }

    /**
     * Accepts any SQL whose result has the columns id, content, start_time, stm, etm, end_time and
     * member_id. On a failure partway it keeps the rows already read. Only the cursor is closed;
     * the database stays open.
     */
    public synchronized List<Sentence> runSentenceQuery(String sql, String[] proj) {
        SQLiteDatabase db = null;
        List<Sentence> sentences = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return sentences;
            cursor = db.rawQuery(sql, proj);
            sentences = new ArrayList<>();
            while (cursor.moveToNext()) {
                Sentence sentence = new Sentence();
                sentence.setId(cursor.getString(cursor.getColumnIndex("id")));
                sentence.setContent(cursor.getString(cursor.getColumnIndex("content")));
                sentence.setStartTime(getLong(cursor.getString(cursor.getColumnIndex("start_time"))));
                sentence.setStm(getLong(cursor.getString(cursor.getColumnIndex("stm"))));
                sentence.setEtm(getLong(cursor.getString(cursor.getColumnIndex("etm"))));
                sentence.setEndTime(getLong(cursor.getString(cursor.getColumnIndex("end_time"))));
                sentence.setMemberId(cursor.getString(cursor.getColumnIndex("member_id")));
                sentences.add(sentence);
            }
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        // Runs after the cursor is closed, on whatever list was built; the remaining sentences are
        // then ordered by Sentence's own compareTo.
        sentences = NoteUtils.removeEmptySentences(sentences);
        if (sentences != null && !sentences.isEmpty()) {
            Collections.sort(sentences);
        }
        return sentences;
    }

    /**
     * Upserts the link row keyed by note id and member id; proj carries them in that order to both
     * the lookup and whereMemberNote. On update only the status and sync time change, with the
     * time stored as a decimal string. Only the cursor is closed here.
     */
    public synchronized boolean saveMemberNote(String id, String noteId, int status, long time) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(noteId))
            return false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            String sql = DbConstants.sqlQueryMemberNote();
            String[] proj = new String[]{
                    noteId,
                    id
            };
            cursor = db.rawQuery(sql, proj);
            ContentValues values = new ContentValues();
            if (cursor.moveToNext()) {
                sql = DbConstants.whereMemberNote();
                values.put("member_status", status);
                values.put("last_sync_time", String.valueOf(time));
                db.update("t_member_note", values, sql, proj);
            } else {
                values.put("note_id", noteId);
                values.put("member_id", id);
                values.put("member_status", status);
                values.put("last_sync_time", String.valueOf(time));
                db.insert("t_member_note", null, values);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Builds the list items for one id and then fills each item's preview content. Items with
     * note_type 1 go through fillMergedContents, merge table first with t_sentence as fallback;
     * all others read from t_sentence. Returns null for an empty id, no database or a failed list
     * query, and the items with whatever content was filled if a content query fails.
     */
    public synchronized List<NoteItemInfo> getNoteItems(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        List<NoteItemInfo> noteItemInfos = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return noteItemInfos;
            noteItemInfos = queryNoteItems(id, db);
            if (noteItemInfos == null || noteItemInfos.isEmpty()) {
                return noteItemInfos;
            }
            List<NoteItemInfo> meetingList = new ArrayList<>();
            List<NoteItemInfo> notes = new ArrayList<>();
            for (NoteItemInfo item : noteItemInfos) {
                // The two split lists hold the same objects as noteItemInfos, so content set
                // through either is visible in the returned list.
                if (item.getNoteType() == 1) {
                    meetingList.add(item);
                } else {
                    notes.add(item);
                }
            }
            if (!meetingList.isEmpty()) {
                fillMergedContents(db, noteItemInfos, meetingList);
            }
            if (!notes.isEmpty()) {
                fillNoteContents(noteItemInfos, notes, db, "t_sentence", buildIdList(notes).toString());
            }
        } catch (Exception e) {
        } finally {
            closeDatabase(db);
        }
        return noteItemInfos;
    }

    /**
     * Example: meetings m1 and m2 with merged rows only for m1. m1 gets its content from
     * t_merge_sentence, m2 comes back in remains, and the second call fills it from t_sentence.
     */
    private void fillMergedContents(SQLiteDatabase db, List<NoteItemInfo> noteItemInfos, List<NoteItemInfo> notes) {
        List<NoteItemInfo> remains = fillNoteContents(noteItemInfos, notes, db, "t_merge_sentence", buildIdList(notes).toString());
        if (!remains.isEmpty()) {
            fillNoteContents(noteItemInfos, remains, db, "t_sentence", buildIdList(remains).toString());
        }
    }

    /**
     * Uses the caller's database and does not close it. Returns an empty list when no rows match
     * and null when the query throws.
     */
    private List<NoteItemInfo> queryNoteItems(String id, SQLiteDatabase db) {
        List<NoteItemInfo> noteItemInfos = null;
        Cursor cursor = null;
        try {
            noteItemInfos = new ArrayList<>();
            cursor = db.rawQuery(DbConstants.sqlQueryNoteItems(), new String[]{id});
            while (cursor.moveToNext()) {
                NoteItemInfo noteItemInfo = new NoteItemInfo();
                noteItemInfo.setNoteId(cursor.getString(cursor.getColumnIndex("note_id")));
                noteItemInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                noteItemInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                noteItemInfo.setNoteType(cursor.getInt(cursor.getColumnIndex("note_type")));
                noteItemInfo.setCreateTime(getLong(cursor.getString(cursor.getColumnIndex("create_time"))));
                noteItemInfo.setAutoSave(cursor.getInt(cursor.getColumnIndex("auto_save")) == 0);
                noteItemInfos.add(noteItemInfo);
            }
            return noteItemInfos;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Sets each item's content from the query rows; returns the items that got none.
    private List<NoteItemInfo> fillNoteContents(List<NoteItemInfo> noteItemInfos, List<NoteItemInfo> notes, SQLiteDatabase db, String table, String ids) {
        // ids is the parenthesised list from buildIdList, spliced into the SQL text. At most
        // notes.size() rows are read. Each row is matched by note_id against the full item list,
        // and the first match takes the content. Example: notes [a, b] and a single row (a, "x")
        // give a the content "x" and return [b].
        Cursor cursor = db.rawQuery(DbConstants.sqlQueryContents(table, ids), null);
        List<NoteItemInfo> newNotes = new ArrayList<>(notes);
        for (int i = 0; i < notes.size(); i++) {
            if (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("note_id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                for (NoteItemInfo item : noteItemInfos) {
                    if (item != null && !TextUtils.isEmpty(item.getNoteId())) {
                        if (item.getNoteId().equals(id)) {
                            item.setContent(content);
                            newNotes.remove(item);
                            break;
                        }
                    }
                }
            } else {
                break;
            }
        }
        cursor.close();
        return newNotes;
    }

    /**
     * Example: ids n1 and n2 give "( 'n1','n2' )", the trailing comma removed by deleteCharAt.
     * Callers pass non-empty lists: with no item there is no comma, lastIndexOf returns -1, and
     * deleteCharAt throws.
     */
    private StringBuilder buildIdList(List<NoteItemInfo> items) {
        StringBuilder sb = new StringBuilder();
        sb.append("( ");
        for (NoteItemInfo item : items) {
            if (item == null) {
                continue;
            }
            sb.append("'").append(item.getNoteId()).append("'").append(",");
        }
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append(" )");
        return sb;
    }

    /**
     * Row-by-row upsert with neither the instance lock nor a transaction, so a failure partway
     * leaves earlier rows written and returns false. The update binds name and voice-print id
     * first, then sentence id and note id. When it touches no row, the insert statement, compiled
     * on first need and then reused, adds one. An empty list returns true.
     */
    public boolean saveVoicePrints(List<VoicePrintSentence> sentences) {
        if (sentences == null) return false;
        SQLiteStatement statementUpdate = null;
        SQLiteStatement statementInsert = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            statementUpdate = db.compileStatement(DbConstants.sqlUpdateVoicePrint());
            for (int i = 0; i < sentences.size(); i++) {
                //update
                statementUpdate.bindString(1, sentences.get(i).getVpName());
                statementUpdate.bindString(2, sentences.get(i).getVpId());
                statementUpdate.bindString(3, sentences.get(i).getSentenceId());
                statementUpdate.bindString(4, sentences.get(i).getNoteId());
                int rows = statementUpdate.executeUpdateDelete();
                if (rows <= 0) {
                    //insert
                    if (statementInsert == null) {
                        statementInsert = db.compileStatement(DbConstants.sqlInsertVoicePrint());
                    }
                    statementInsert.bindString(1, sentences.get(i).getSentenceId());
                    statementInsert.bindString(2, sentences.get(i).getNoteId());
                    statementInsert.bindString(3, sentences.get(i).getVpId());
                    statementInsert.bindString(4, sentences.get(i).getVpName());
                    statementInsert.executeInsert();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (statementInsert != null) {
                statementInsert.close();
            }
            if (statementUpdate != null) {
                statementUpdate.close();
            }
            closeDatabase(db);
        }
    }

    /**
     * Bound in the order new member id, time string, old member id; the old id is not checked and
     * is bound as passed.
     */
    public boolean updateSentenceField(String stimeStr, String oldMemberId, String newMemberId) {
        if (TextUtils.isEmpty(stimeStr) || TextUtils.isEmpty(newMemberId)) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            String sql = DbConstants.sqlUpdateSentenceMember();
            db.execSQL(sql, new Object[]{newMemberId, stimeStr, oldMemberId});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Bound in the order new name, note id, old name; only the note id and the new name are
     * required to be non-empty.
     */
    public boolean updateVoicePrintName(String noteId, String oldName, String newName) {
        if (TextUtils.isEmpty(noteId) || TextUtils.isEmpty(newName)) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) return false;
            db.execSQL(DbConstants.sqlRenameVoicePrint(), new Object[]{newName, noteId, oldName});
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * The note id is taken from the argument, not from a column. Returns null for an empty id or
     * no database, and the rows read so far if reading fails; only the cursor is closed.
     */
    public List<VoicePrintSentence> getVoicePrints(String noteId) {
        if (TextUtils.isEmpty(noteId)) return null;
        List<VoicePrintSentence> sentences = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) return sentences;
            cursor = db.rawQuery(DbConstants.sqlQueryVoicePrints(), new String[]{noteId});
            sentences = new ArrayList<>();
            while (cursor.moveToNext()) {
                VoicePrintSentence sentence = new VoicePrintSentence();
                sentence.setVpId(cursor.getString(cursor.getColumnIndex("vp_id")));
                sentence.setVpName(cursor.getString(cursor.getColumnIndex("vp_name")));
                sentence.setSentenceId(cursor.getString(cursor.getColumnIndex("sentence_id")));
                sentence.setNoteId(noteId);
                sentences.add(sentence);
            }
            return sentences;
        } catch (Exception e) {
            return sentences;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Null-tolerant, so finally blocks can call it when opening the database failed.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Null-tolerant, so finally blocks can call it when the query never ran.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The JVM initialises this class once, under its class initialisation lock, on the first
     * access to instance; that is when the constructor runs.
     */
    static class LazyHolder {
        private static final DBManager instance = new DBManager();

        private LazyHolder() {
        }
    }

    /**
     * Example: "1700" gives 1700, while null or "abc" gives -1, since parseLong throws
     * NumberFormatException for both and the exception is swallowed. A stored "-1" therefore
     * cannot be told apart from a missing or unparseable value.
     */
    private long getLong(String longStr) {
        long result = -1;
        try {
            result = Long.parseLong(longStr);
        } catch (Exception e) {
        }
        return result;
    }
}
