package com.baidu.input.emotion.data.db.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "AREMOJI_INFO".
*/
public class AREmojiInfoDao extends AbstractDao<AREmojiInfo, Long> {

    public static final String TABLENAME = "AREMOJI_INFO";

    /**
     * Properties of entity AREmojiInfo.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property ThumbPath = new Property(5, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property ExtractFrameGifUrl = new Property(6, String.class, "extractFrameGifUrl", false, "EXTRACT_FRAME_GIF_URL");
        public final static Property ShareIconUrl = new Property(7, String.class, "shareIconUrl", false, "SHARE_ICON_URL");
        public final static Property ShareText = new Property(8, String.class, "shareText", false, "SHARE_TEXT");
        public final static Property MaterialConfigJson = new Property(9, String.class, "materialConfigJson", false, "MATERIAL_CONFIG_JSON");
        public final static Property Extra = new Property(10, String.class, "extra", false, "EXTRA");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property Width = new Property(12, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(13, int.class, "height", false, "HEIGHT");
        public final static Property TimeStamp = new Property(14, long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Publish = new Property(15, boolean.class, "publish", false, "PUBLISH");
        public final static Property Submit = new Property(16, boolean.class, "submit", false, "SUBMIT");
        public final static Property Fight = new Property(17, int.class, "fight", false, "FIGHT");
        public final static Property ServerId = new Property(18, long.class, "serverId", false, "SERVER_ID");
        public final static Property IsLocal = new Property(19, boolean.class, "isLocal", false, "IS_LOCAL");
    }


    public AREmojiInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AREMOJI_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // // 0: id
                "\"NAME\" TEXT ," + // // 1: name
                "\"KEY\" TEXT ," + // // 2: key
                "\"URL\" TEXT ," + // // 3: url
                "\"ICON_URL\" TEXT ," + // // 4: iconUrl
                "\"THUMB_PATH\" TEXT ," + // // 5: thumbPath
                "\"EXTRACT_FRAME_GIF_URL\" TEXT ," + // // 6: extractFrameGifUrl
                "\"SHARE_ICON_URL\" TEXT ," + // // 7: shareIconUrl
                "\"SHARE_TEXT\" TEXT ," + // // 8: shareText
                "\"MATERIAL_CONFIG_JSON\" TEXT ," + // // 9: materialConfigJson
                "\"EXTRA\" TEXT ," + // // 10: extra
                "\"TYPE\" INTEGER NOT NULL ," + // // 11: type
                "\"WIDTH\" INTEGER NOT NULL ," + // // 12: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // // 13: height
                "\"TIME_STAMP\" INTEGER NOT NULL ," + // // 14: timeStamp
                "\"PUBLISH\" INTEGER NOT NULL ," + // // 15: publish
                "\"SUBMIT\" INTEGER NOT NULL ," + // // 16: submit
                "\"FIGHT\" INTEGER NOT NULL ," + // // 17: fight
                "\"SERVER_ID\" INTEGER NOT NULL ," + // // 18: serverId
                "\"IS_LOCAL\" INTEGER NOT NULL );"); // 19: isLocal
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AREMOJI_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AREmojiInfo entity) {
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        String key = entity.key;
        if (key != null) {
            stmt.bindString(3, key);
        }
        String url = entity.url;
        if (url != null) {
            stmt.bindString(4, url);
        }
        String iconUrl = entity.iconUrl;
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
        String thumbPath = entity.thumbPath;
        if (thumbPath != null) {
            stmt.bindString(6, thumbPath);
        }
        String extractFrameGifUrl = entity.extractFrameGifUrl;
        if (extractFrameGifUrl != null) {
            stmt.bindString(7, extractFrameGifUrl);
        }
        String shareIconUrl = entity.shareIconUrl;
        if (shareIconUrl != null) {
            stmt.bindString(8, shareIconUrl);
        }
        String shareText = entity.shareText;
        if (shareText != null) {
            stmt.bindString(9, shareText);
        }
        String materialConfigJson = entity.materialConfigJson;
        if (materialConfigJson != null) {
            stmt.bindString(10, materialConfigJson);
        }
        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(11, extra);
        }
        stmt.bindLong(12, entity.type);
        stmt.bindLong(13, entity.width);
        stmt.bindLong(14, entity.height);
        stmt.bindLong(15, entity.timeStamp);
        stmt.bindLong(16, entity.publish ? 1L : 0L);
        stmt.bindLong(17, entity.submit ? 1L : 0L);
        stmt.bindLong(18, entity.fight);
        stmt.bindLong(19, entity.serverId);
        stmt.bindLong(20, entity.isLocal ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AREmojiInfo entity) {
        stmt.clearBindings();
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        String key = entity.key;
        if (key != null) {
            stmt.bindString(3, key);
        }
        String url = entity.url;
        if (url != null) {
            stmt.bindString(4, url);
        }
        String iconUrl = entity.iconUrl;
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }
        String thumbPath = entity.thumbPath;
        if (thumbPath != null) {
            stmt.bindString(6, thumbPath);
        }
        String extractFrameGifUrl = entity.extractFrameGifUrl;
        if (extractFrameGifUrl != null) {
            stmt.bindString(7, extractFrameGifUrl);
        }
        String shareIconUrl = entity.shareIconUrl;
        if (shareIconUrl != null) {
            stmt.bindString(8, shareIconUrl);
        }
        String shareText = entity.shareText;
        if (shareText != null) {
            stmt.bindString(9, shareText);
        }
        String materialConfigJson = entity.materialConfigJson;
        if (materialConfigJson != null) {
            stmt.bindString(10, materialConfigJson);
        }
        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(11, extra);
        }
        stmt.bindLong(12, entity.type);
        stmt.bindLong(13, entity.width);
        stmt.bindLong(14, entity.height);
        stmt.bindLong(15, entity.timeStamp);
        stmt.bindLong(16, entity.publish ? 1L : 0L);
        stmt.bindLong(17, entity.submit ? 1L : 0L);
        stmt.bindLong(18, entity.fight);
        stmt.bindLong(19, entity.serverId);
        stmt.bindLong(20, entity.isLocal ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AREmojiInfo readEntity(Cursor cursor, int offset) {
        return new AREmojiInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // extractFrameGifUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // shareIconUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // shareText
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // materialConfigJson
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extra
            cursor.getInt(offset + 11), // type
            cursor.getInt(offset + 12), // width
            cursor.getInt(offset + 13), // height
            cursor.getLong(offset + 14), // timeStamp
            cursor.getShort(offset + 15) != 0, // publish
            cursor.getShort(offset + 16) != 0, // submit
            cursor.getInt(offset + 17), // fight
            cursor.getLong(offset + 18), // serverId
            cursor.getShort(offset + 19) != 0 // isLocal
        );
    }

    @Override
    public void readEntity(Cursor cursor, AREmojiInfo entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.key = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.iconUrl = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.thumbPath = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.extractFrameGifUrl = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.shareIconUrl = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.shareText = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.materialConfigJson = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.extra = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.type = cursor.getInt(offset + 11);
        entity.width = cursor.getInt(offset + 12);
        entity.height = cursor.getInt(offset + 13);
        entity.timeStamp = cursor.getLong(offset + 14);
        entity.publish = cursor.getShort(offset + 15) != 0;
        entity.submit = cursor.getShort(offset + 16) != 0;
        entity.fight = cursor.getInt(offset + 17);
        entity.serverId = cursor.getLong(offset + 18);
        entity.isLocal = cursor.getShort(offset + 19) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(AREmojiInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AREmojiInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AREmojiInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
