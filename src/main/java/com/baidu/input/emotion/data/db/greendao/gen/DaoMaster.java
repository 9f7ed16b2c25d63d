/*
 * Ties together the three DAOs of schema version 1. createAllTables and dropAllTables run each
 * DAO's static table method in turn, and the constructor registers the same three DAO classes so
 * that each newSession call builds a DaoSession from their configs. OpenHelper creates every table
 * the first time the database is opened. DevOpenHelper handles any version change by dropping and
 * recreating all tables, which loses stored rows.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AREmojiInfoDao.createTable(db, ifNotExists);
        ARPraiseBeanDao.createTable(db, ifNotExists);
        EmotionBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AREmojiInfoDao.dropTable(db, ifExists);
        ARPraiseBeanDao.dropTable(db, ifExists);
        EmotionBeanDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The helper compares this version with the one stored in the database file to decide
            // between onCreate and onUpgrade.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        protected DevOpenHelper() {
            super(null, null);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop runs with IF EXISTS so a missing table does not fail, and onCreate then
            // rebuilds without IF NOT EXISTS because every table is gone.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, 1);
        registerDaoClass(AREmojiInfoDao.class);
        registerDaoClass(ARPraiseBeanDao.class);
        registerDaoClass(EmotionBeanDao.class);
    }
    
    public DaoSession newSession() {
        // Defaults to a session-scoped identity cache, so the same row loaded twice in one session
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
