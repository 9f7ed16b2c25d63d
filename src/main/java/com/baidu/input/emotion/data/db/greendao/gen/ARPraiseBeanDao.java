/*
 * Maps ARPraiseBean to the ARPRAISE_BEAN table for greenDAO. The static createTable and dropTable
 * build the schema, the bindValues overloads write an entity into an insert or update statement,
 * and readKey and the readEntity methods read a row back from a cursor. Column positions 0 to 2
 * are shared by the Properties constants, the CREATE statement and the cursor offsets, so they
 * must change together. The id column is an INTEGER primary key, so a null id lets SQLite assign
 * the row id, which updateKeyAfterInsert then writes back into the entity.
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
 * DAO for table "ARPRAISE_BEAN".
*/
public class ARPraiseBeanDao extends AbstractDao<ARPraiseBean, Long> {

    public static final String TABLENAME = "ARPRAISE_BEAN";

    /**
     * Properties of entity ARPraiseBean.
     */
    public static class Properties {
        /**
         * Property ordinals are the cursor offsets used in readEntity and are one less than the
         * statement bind indexes in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property State = new Property(1, boolean.class, "state", false, "state");
        public final static Property LastModifyTime = new Property(2, long.class, "lastModifyTime", false, "last_modify_time");
    }


    public ARPraiseBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ARPRAISE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"state\" INTEGER NOT NULL ," + // 1: state
                "\"last_modify_time\" INTEGER NOT NULL );"); // 2: lastModifyTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARPRAISE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ARPraiseBean entity) {
        // Clearing first matters because statements are reused: when id is null nothing is bound
        // at index 1, and without the clear a previous entity's id would remain.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column, matching the getShort(...) != 0
        // read in readEntity.
        stmt.bindLong(2, entity.isState() ? 1L: 0L);
        stmt.bindLong(3, entity.getLastModifyTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ARPraiseBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.isState() ? 1L: 0L);
        stmt.bindLong(3, entity.getLastModifyTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ARPraiseBean readEntity(Cursor cursor, int offset) {
        ARPraiseBean entity = new ARPraiseBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // state
            cursor.getLong(offset + 2) // lastModifyTime
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, ARPraiseBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getShort(offset + 1) != 0);
        entity.setLastModifyTime(cursor.getLong(offset + 2));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(ARPraiseBean entity, long rowId) {
        // Copies the SQLite row id into the entity, so a bean inserted with a null id now carries
        // its assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ARPraiseBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ARPraiseBean entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
