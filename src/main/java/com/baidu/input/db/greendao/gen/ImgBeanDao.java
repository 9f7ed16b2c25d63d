package com.baidu.input.db.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;
import com.baidu.input.db.greendao.table.ImgBean;

/**
 * DAO for table "IMG_BEAN".
 */
public class ImgBeanDao extends AbstractDao<ImgBean, Long> {

    public static final String TABLENAME = "IMG_BEAN";

    /**
     * Properties of entity ImgBean; the ordinal is the column index.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property dateAdded = new Property(1, Long.class, "dateAdded", false, "DATE_ADDED");
        public final static Property mimeType = new Property(2, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property displayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property dateModified = new Property(4, Long.class, "dateModified", false, "DATE_MODIFIED");
        public final static Property data = new Property(5, String.class, "data", false, "DATA");
        public final static Property tag = new Property(6, String.class, "tag", false, "TAG");
        public final static Property path = new Property(7, String.class, "path", false, "PATH");
        public final static Property isFavorite = new Property(8, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property isHidden = new Property(9, Boolean.class, "isHidden", false, "IS_HIDDEN");
        public final static Property isLocked = new Property(10, Boolean.class, "isLocked", false, "IS_LOCKED");
        public final static Property isDeleted = new Property(11, Boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property note = new Property(12, String.class, "note", false, "NOTE");
    }

    public ImgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMG_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"DATE_ADDED\" INTEGER ," +
                "\"MIME_TYPE\" TEXT ," +
                "\"DISPLAY_NAME\" TEXT ," +
                "\"DATE_MODIFIED\" INTEGER ," +
                "\"DATA\" TEXT ," +
                "\"TAG\" TEXT ," +
                "\"PATH\" TEXT ," +
                "\"IS_FAVORITE\" INTEGER ," +
                "\"IS_HIDDEN\" INTEGER ," +
                "\"IS_LOCKED\" INTEGER ," +
                "\"IS_DELETED\" INTEGER ," +
                "\"NOTE\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMG_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImgBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            stmt.bindLong(2, dateAdded);
        }

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(3, mimeType);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }

        Long dateModified = entity.getDateModified();
        if (dateModified != null) {
            stmt.bindLong(5, dateModified);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(7, tag);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }

        Boolean isFavorite = entity.isFavorite();
        if (isFavorite != null) {
            stmt.bindLong(9, isFavorite ? 1L : 0L);
        }

        Boolean isHidden = entity.isHidden();
        if (isHidden != null) {
            stmt.bindLong(10, isHidden ? 1L : 0L);
        }

        Boolean isLocked = entity.isLocked();
        if (isLocked != null) {
            stmt.bindLong(11, isLocked ? 1L : 0L);
        }

        Boolean isDeleted = entity.isDeleted();
        if (isDeleted != null) {
            stmt.bindLong(12, isDeleted ? 1L : 0L);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(13, note);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImgBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            stmt.bindLong(2, dateAdded);
        }

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(3, mimeType);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }

        Long dateModified = entity.getDateModified();
        if (dateModified != null) {
            stmt.bindLong(5, dateModified);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(7, tag);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }

        Boolean isFavorite = entity.isFavorite();
        if (isFavorite != null) {
            stmt.bindLong(9, isFavorite ? 1L : 0L);
        }

        Boolean isHidden = entity.isHidden();
        if (isHidden != null) {
            stmt.bindLong(10, isHidden ? 1L : 0L);
        }

        Boolean isLocked = entity.isLocked();
        if (isLocked != null) {
            stmt.bindLong(11, isLocked ? 1L : 0L);
        }

        Boolean isDeleted = entity.isDeleted();
        if (isDeleted != null) {
            stmt.bindLong(12, isDeleted ? 1L : 0L);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(13, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ImgBean readEntity(Cursor cursor, int offset) {
        return new ImgBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0,
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0,
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0,
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0,
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(ImgBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ImgBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public void readEntity(Cursor cursor, ImgBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDateAdded(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMimeType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateModified(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTag(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFavorite(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setHidden(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setLocked(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDeleted(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setNote(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    public boolean hasKey(ImgBean entity) {
        return entity.getId() != null;
    }
}
