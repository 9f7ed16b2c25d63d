package com.baidu.input.db.greendao;

import com.baidu.input.db.greendao.gen.DaoMaster;
import com.baidu.input.db.greendao.gen.DaoSession;
import com.baidu.input.pub.Global;

/**
 * The app's own database (voice memos, notes' images and documents), opened on first use.
 */
public final class DbManager {

    private static final String DB_NAME = "input_notes.db";

    private static volatile DbManager instance;

    private final DaoSession daoSession;

    private DbManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(Global.getAppContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
