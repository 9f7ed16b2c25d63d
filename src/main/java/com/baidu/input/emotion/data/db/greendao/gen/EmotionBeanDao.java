/*
 * Maps EmotionBean to the EMOTION_BEAN table for greenDAO, keyed by the emoji's string id.
 * createTable and dropTable manage the schema, both bindValues overloads write the nine fields
 * into statement slots 1 to 9, and readKey and the readEntity methods read them back from cursor
 * offsets 0 to 8. Column names reuse the JSON keys such as original_pic, o_width and pic, except
 * for the key column ID and the collect time column time_add_collection. Because the key is text,
 * SQLite's row id is never used as the key, and an entity must carry its id before insert.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "EMOTION_BEAN".
*/
public class EmotionBeanDao extends AbstractDao<EmotionBean, String> {

    public static final String TABLENAME = "EMOTION_BEAN";

    /**
     * Properties of entity EmotionBean.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset in readEntity and one less than the bind index in
         * bindValues; for example, Keyword at ordinal 7 is bound at index 8.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property OriginUrl = new Property(1, String.class, "originUrl", false, "original_pic");
        public final static Property OriginWidth = new Property(2, int.class, "originWidth", false, "o_width");
        public final static Property OriginHeight = new Property(3, int.class, "originHeight", false, "o_height");
        public final static Property ThumbUrl = new Property(4, String.class, "thumbUrl", false, "pic");
        public final static Property Width = new Property(5, int.class, "width", false, "width");
        public final static Property Height = new Property(6, int.class, "height", false, "height");
        public final static Property Keyword = new Property(7, String.class, "keyword", false, "keyword");
        public final static Property CollectTime = new Property(8, long.class, "collectTime", false, "time_add_collection");
    }


    public EmotionBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EMOTION_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"original_pic\" TEXT," + // 1: originUrl
                "\"o_width\" INTEGER NOT NULL ," + // 2: originWidth
                "\"o_height\" INTEGER NOT NULL ," + // 3: originHeight
                "\"pic\" TEXT," + // 4: thumbUrl
                "\"width\" INTEGER NOT NULL ," + // 5: width
                "\"height\" INTEGER NOT NULL ," + // 6: height
                "\"keyword\" TEXT," + // 7: keyword
                "\"time_add_collection\" INTEGER NOT NULL );"); // 8: collectTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMOTION_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EmotionBean entity) {
        // Clearing bindings matters because greenDAO reuses statements: a null string field is
        // simply not bound, and without the clear the previous entity's value would be written in
        // its place.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(2, originUrl);
        }
        // The int dimensions are always bound, since their columns are NOT NULL and a Java int
        // cannot be null; only the four string fields may be left unbound.
        stmt.bindLong(3, entity.getOriginWidth());
        stmt.bindLong(4, entity.getOriginHeight());
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(5, thumbUrl);
        }
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getHeight());
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(8, keyword);
        }
        stmt.bindLong(9, entity.getCollectTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EmotionBean entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String originUrl = entity.getOriginUrl();
        if (originUrl != null) {
            stmt.bindString(2, originUrl);
        }
        stmt.bindLong(3, entity.getOriginWidth());
        stmt.bindLong(4, entity.getOriginHeight());
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(5, thumbUrl);
        }
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getHeight());
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(8, keyword);
        }
        stmt.bindLong(9, entity.getCollectTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EmotionBean readEntity(Cursor cursor, int offset) {
        EmotionBean entity = new EmotionBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // originUrl
            cursor.getInt(offset + 2), // originWidth
            cursor.getInt(offset + 3), // originHeight
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbUrl
            cursor.getInt(offset + 5), // width
            cursor.getInt(offset + 6), // height
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // keyword
            cursor.getLong(offset + 8) // collectTime
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, EmotionBean entity, int offset) {
        // Overwrites every field of an existing bean in place, in the same order and with the same
        // null handling as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOriginUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOriginWidth(cursor.getInt(offset + 2));
        entity.setOriginHeight(cursor.getInt(offset + 3));
        entity.setThumbUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWidth(cursor.getInt(offset + 5));
        entity.setHeight(cursor.getInt(offset + 6));
        entity.setKeyword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCollectTime(cursor.getLong(offset + 8));
    }
    
    @Override
    protected final String updateKeyAfterInsert(EmotionBean entity, long rowId) {
        // The key is the string id the entity already carries, so the SQLite rowId is ignored and
        // nothing is written back.
        return entity.getId();
    }
    
    @Override
    public String getKey(EmotionBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EmotionBean entity) {
        // Requires a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
