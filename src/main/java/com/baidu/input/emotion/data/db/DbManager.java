package com.baidu.input.emotion.data.db;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.data.db.greendao.gen.DaoMaster;
import com.baidu.input.emotion.data.db.greendao.gen.DaoSession;
import com.baidu.input.emotion.data.db.greendao.update.MyOpenHelper;

/**
 * 表情数据库：打开一次，全模块共用同一个会话。
 */
public class DbManager {

    private static final String DB_NAME = "emotion.db";

    private static volatile DbManager instance;

    private final DaoSession daoSession;

    private DbManager() {
        MyOpenHelper helper = new MyOpenHelper(Emotion.getAppContext(), DB_NAME);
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
