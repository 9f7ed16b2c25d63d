package com.baidu.input.meeting.db;

/**
 * The statements DBManager runs; every value goes in as a bound argument.
 */
public class DbConstants {
    private static final String USER_NOTES = " FROM t_note n JOIN t_member_note mn ON n.note_id = mn.note_id"
            + " WHERE mn.member_id = ?";

    public static String sqlQueryNote() {
        return "SELECT * FROM t_note WHERE note_id = ?";
    }

    public static String whereNoteId() {
        return "note_id = ?";
    }

    public static String sqlInsertMember() {
        return "INSERT OR REPLACE INTO t_member (id, name) VALUES (?, ?)";
    }

    public static String sqlInsertMemberNote() {
        return "INSERT OR REPLACE INTO t_member_note (member_id, note_id, member_status, last_sync_time)"
                + " VALUES (?, ?, ?, ?)";
    }

    public static String sqlUpdateNoteString() {
        return "UPDATE t_note SET title = ? WHERE note_id = ?";
    }

    public static String sqlUpdateNoteFlag() {
        return "UPDATE t_note SET auto_save = ? WHERE note_id = ?";
    }

    public static String sqlUpdateNoteInt() {
        return "UPDATE t_note SET status = ? WHERE note_id = ?";
    }

    public static String sqlUpdateDeleted() {
        return "UPDATE t_note SET deleted = ? WHERE note_id = ?";
    }

    public static String sqlUpdateStatusById() {
        return sqlUpdateDeleted();
    }

    public static String sqlUpdateNoteStatus() {
        return sqlUpdateNoteInt();
    }

    /**
     * Counts a user's notes whose deleted flag is the second argument; an index of 0 or more
     * counts only the notes numbered up to it.
     */
    public static String sqlCountSentences(int index) {
        String sql = "SELECT COUNT(*) AS count" + USER_NOTES + " AND n.deleted = ?";
        return index < 0 ? sql : sql + " AND n.title_index <= " + index;
    }

    /**
     * The highest number a user's notes carry, of one type when the status (the note type) is 0
     * or more.
     */
    public static String sqlQueryTitleIndex(int status) {
        String sql = "SELECT MAX(n.title_index) AS title_index" + USER_NOTES;
        return status < 0 ? sql : sql + " AND n.note_type = ?";
    }

    public static String sqlQueryMember() {
        return "SELECT * FROM t_member WHERE id = ?";
    }

    public static String whereMemberId() {
        return "id = ?";
    }

    public static String sqlQueryMembers() {
        return "SELECT m.id, m.name, mn.last_sync_time, mn.member_status FROM t_member m"
                + " JOIN t_member_note mn ON m.id = mn.member_id WHERE mn.note_id = ?";
    }

    public static String sqlQueryMemberNote() {
        return "SELECT * FROM t_member_note WHERE " + whereMemberNote();
    }

    public static String whereMemberNote() {
        return "note_id = ? AND member_id = ?";
    }

    public static String sqlQueryAudio() {
        return "SELECT * FROM t_audio WHERE " + whereAudioId();
    }

    public static String whereAudioId() {
        return "id = ?";
    }

    public static String sqlQueryAudios() {
        return "SELECT * FROM t_audio WHERE note_id = ? ORDER BY CAST(stm AS INTEGER)";
    }

    /**
     * Type 1 is the merged record, where a sentence is found by id and note; in a member's record
     * the member is matched too.
     */
    public static String sqlQuerySentence(String table, int dbType) {
        return "SELECT * FROM " + table + " WHERE " + whereSentence(dbType);
    }

    public static String whereSentence(int dbType) {
        return dbType == 1 ? "id = ? AND note_id = ?" : "id = ? AND note_id = ? AND member_id = ?";
    }

    public static String sqlInsertSentence(String table) {
        return "INSERT INTO " + table + " (id, member_id, note_id, content, stm, etm, start_time, end_time)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }

    public static String sqlUpdateSentence(String table) {
        return "UPDATE " + table + " SET member_id = ?, note_id = ?, content = ?, stm = ?, etm = ?,"
                + " start_time = ?, end_time = ? WHERE id = ?";
    }

    public static String sqlQuerySentences(String table) {
        return "SELECT * FROM " + table + " WHERE note_id = ? ORDER BY CAST(stm AS INTEGER)";
    }

    public static String sqlQuerySentencesByMember(String table) {
        return "SELECT * FROM " + table + " WHERE note_id = ? AND member_id = ? ORDER BY CAST(stm AS INTEGER)";
    }

    public static String sqlUpdateSentenceMember() {
        return "UPDATE t_sentence SET member_id = ? WHERE stm = ? AND member_id = ?";
    }

    public static String sqlQueryNoteItems() {
        return "SELECT n.*" + USER_NOTES + " AND n.deleted = 0 ORDER BY CAST(n.create_time AS INTEGER) DESC";
    }

    /**
     * The first sentence of each note in the given id list.
     */
    public static String sqlQueryContents(String table, String ids) {
        return "SELECT note_id, content, MIN(CAST(stm AS INTEGER)) FROM " + table + " WHERE note_id IN " + ids
                + " GROUP BY note_id";
    }

    public static String sqlUpdateVoicePrint() {
        return "UPDATE t_voiceprint SET vp_name = ?, vp_id = ? WHERE sentence_id = ? AND note_id = ?";
    }

    public static String sqlRenameVoicePrint() {
        return "UPDATE t_voiceprint SET vp_name = ? WHERE note_id = ? AND vp_name = ?";
    }

    public static String sqlInsertVoicePrint() {
        return "INSERT INTO t_voiceprint (sentence_id, note_id, vp_id, vp_name) VALUES (?, ?, ?, ?)";
    }

    public static String sqlQueryVoicePrints() {
        return "SELECT * FROM t_voiceprint WHERE note_id = ?";
    }
}
