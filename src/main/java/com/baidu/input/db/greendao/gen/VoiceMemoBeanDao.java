package com.baidu.input.db.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import com.baidu.input.db.greendao.table.VoiceMemoBean;

/**
 * DAO for table "input_voice_memo".
 */
public class VoiceMemoBeanDao extends AbstractDao<VoiceMemoBean, Long> {

    /**
     * Must match the table name written into the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "input_voice_memo";

    /**
     * Properties of entity VoiceMemoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor column index in readEntity and one less than the bind
         * position in bindValues; keep all three in step when adding columns.
         */
        public final static Property key = new Property(0, Long.class, "id", true, "_id");
        public final static Property replacePhrase = new Property(1, String.class, "replacePhrase", false, "replace_phrase");
        public final static Property realSentence = new Property(2, String.class, "realSentence", false, "real_sentence");
        public final static Property tagNum = new Property(3, Integer.class, "tagNum", false, "tag_num");
    }


    public VoiceMemoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling this on a database that already has the table succeeds
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"input_voice_memo\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"replace_phrase\" TEXT," + // 1: replacePhrase
                "\"real_sentence\" TEXT," + // 2: realSentence
                "\"tag_num\" INTEGER);"); // 3: tagNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"input_voice_memo\"";
        db.execSQL(sql);
    }

    /**
     * Binding positions are 1-based (ordinal + 1). clearBindings first, so a null field stays NULL
     * instead of keeping the previous entity's value on a reused statement. A null id is left
     * unbound, so AUTOINCREMENT assigns one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VoiceMemoBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String replacePhrase = entity.getReplacePhrase();
        if (replacePhrase != null) {
            stmt.bindString(2, replacePhrase);
        }
 
        String realSentence = entity.getRealSentence();
        if (realSentence != null) {
            stmt.bindString(3, realSentence);
        }
 
        Integer tagNum = entity.getTagNum();
        if (tagNum != null) {
            stmt.bindLong(4, tagNum);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload; the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VoiceMemoBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String replacePhrase = entity.getReplacePhrase();
        if (replacePhrase != null) {
            stmt.bindString(2, replacePhrase);
        }
 
        String realSentence = entity.getRealSentence();
        if (realSentence != null) {
            stmt.bindString(3, realSentence);
        }
 
        Integer tagNum = entity.getTagNum();
        if (tagNum != null) {
            stmt.bindLong(4, tagNum);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor; a NULL key column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VoiceMemoBean readEntity(Cursor cursor, int offset) {
        // Argument order must follow the Properties ordinals 0 to 3.
        VoiceMemoBean entity = new VoiceMemoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // replacePhrase
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // realSentence
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // tagNum
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(VoiceMemoBean entity, long rowId) {
        // Writes the row id the insert produced back into the entity, so later update or delete
        // calls address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(VoiceMemoBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
