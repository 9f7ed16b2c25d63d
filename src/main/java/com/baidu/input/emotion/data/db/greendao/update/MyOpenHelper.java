package com.baidu.input.emotion.data.db.greendao.update;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import com.baidu.input.common.storage.db.MigrationHelper;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfoDao;
import com.baidu.input.emotion.data.db.greendao.gen.ARPraiseBeanDao;
import com.baidu.input.emotion.data.db.greendao.gen.DaoMaster;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBeanDao;

public class MyOpenHelper extends DaoMaster.OpenHelper {

    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The listener hands MigrationHelper the DaoMaster create-all and drop-all steps. Every
        // DAO that DaoMaster creates is passed as a table to migrate, on every version change.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, EmotionBeanDao.class,ARPraiseBeanDao.class,AREmojiInfoDao.class);

    }
}
