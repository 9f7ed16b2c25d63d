package com.baidu.input.emotion.data.db.greendao.update;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfoDao;
import com.baidu.input.emotion.data.db.greendao.gen.DaoMaster;
import com.baidu.input.emotion.data.manager.ar.AREmojiInfoDBHelper;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyOpenHelperTest {

    @Test
    public void upgradeKeepsTheSavedArEmojiRows() {
        MyOpenHelper helper = new MyOpenHelper(RuntimeEnvironment.getApplication(), "emotion.db");
        Database db = helper.getWritableDb();
        AREmojiInfo info = new AREmojiInfo.Builder().setName("wink").build();
        new DaoMaster(db).newSession().getAREmojiInfoDao().insert(info);

        helper.onUpgrade(db, 1, 2);

        AREmojiInfoDao after = new DaoMaster(db).newSession().getAREmojiInfoDao();
        assertEquals(1, after.count());
        assertEquals("wink", after.queryBuilder().unique().name);
    }

    @Test
    public void theArEmojiHelperOpensWithItsTable() {
        SQLiteDatabase db = new AREmojiInfoDBHelper() { }.getWritableDatabase();

        assertEquals(1, DatabaseUtils.longForQuery(db,
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"ar_emoji"}));
    }
}
