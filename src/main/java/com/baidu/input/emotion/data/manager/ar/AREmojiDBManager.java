/*
 * Gives callers access to the AR emoji rows in a greenDAO table, using the AREmojiInfoDao of the
 * shared DbManager session. Each query runs on the calling thread and hands its list straight to
 * the listener after filterValidInfos, which keeps only rows whose files exist on disk. Rows that
 * fail that check are deleted, together with their files. The update methods load every row with a
 * given name or server id, change fields in memory, and write them back in one transaction with
 * updateInTx.
 */
package com.baidu.input.emotion.data.manager.ar;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.query.QueryBuilder;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.DbManager;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfoDao;
import com.baidu.input.mpermissions.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AREmojiDBManager {
    private Context mContext;
    private AREmojiInfoDao infoDao;

    public AREmojiDBManager(Context context) {
        mContext = context;
        infoDao = DbManager.getInstance().getDaoSession().getAREmojiInfoDao();
    }

    public void insert(AREmojiInfo info) {
        if (info != null) infoDao.insert(info);
    }

    /**
     * Only published rows are returned, with no sort order. The limit of 3 applies before file
     * filtering, so the listener can get fewer than three.
     */
    public void queryTopThree(AREmojiResultListener<AREmojiInfo> listener) {
        if (listener != null) {
            QueryBuilder<AREmojiInfo> query = infoDao.queryBuilder();
            query.where(AREmojiInfoDao.Properties.Publish.eq(true))
                    .limit(3);
            listener.onResult(filterValidInfos(query.list()));
        }
    }


    /**
     * Returns every row, newest timestamp first, whether published or not.
     */
    public void queryOrdered(AREmojiResultListener<AREmojiInfo> listener){
        if (listener != null) {
            listener.onResult(filterValidInfos(infoDao.queryBuilder().orderDesc(AREmojiInfoDao.Properties.TimeStamp).list()));
        }
    }

    /**
     * Returns rows whose submit flag is false, newest first.
     */
    public void queryUnsubmitted(final IResultCallback<List<AREmojiInfo>> dataCallBack) {
        if (dataCallBack != null) {
            dataCallBack.onResult(filterValidInfos(infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Submit.eq(false)).orderDesc(AREmojiInfoDao.Properties.TimeStamp).list()));
        }
    }

    /**
     * A null or empty name skips the query and never calls the listener.
     */
    public void queryByName(String name, AREmojiResultListener<AREmojiInfo> listener) {
        if (listener != null && !TextUtils.isEmpty(name)) {
            listener.onResult(
                    filterValidInfos(infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Name.eq(name)).orderDesc(AREmojiInfoDao.Properties.TimeStamp).list())
            );
        }
    }

    /**
     * The listener is called whenever it is non-null, even with an empty list.
     */
    public void queryByServerId(long id, AREmojiResultListener<AREmojiInfo> listener) {
        if (listener != null ) {
            listener.onResult(
                    filterValidInfos(infoDao.queryBuilder().where(AREmojiInfoDao.Properties.ServerId.eq(id)).orderDesc(AREmojiInfoDao.Properties.TimeStamp).list())
            );
        }
    }

    /**
     * For key "cat" this matches "cat", "dog|cat", "cat|dog" and "a|cat|b", but not "cats". A '%'
     * or '_' inside key acts as a LIKE wildcard. The limit applies before file filtering.
     */
    public void queryByKeyLimit(int count, String key, AREmojiResultListener<AREmojiInfo> listener) {
        if (listener != null && !TextUtils.isEmpty(key)) {
            QueryBuilder builder = infoDao.queryBuilder();
            // the key column holds '|'-separated keys: match the whole value or any single part of it
            builder.where(builder.or(AREmojiInfoDao.Properties.Key.like(key),
                    AREmojiInfoDao.Properties.Key.like("%|" + key),
                    AREmojiInfoDao.Properties.Key.like(key + "|%"),
                    AREmojiInfoDao.Properties.Key.like("%|" + key + "|%")))
                    .orderDesc(AREmojiInfoDao.Properties.TimeStamp).limit(count);

            listener.onResult(filterValidInfos(builder.list()));
        }
    }

    /**
     * Returns each stored key value whole, so "a|b" comes back as one string. Files are not
     * checked here.
     */
    public void queryDistinctKeys(AREmojiResultListener<String> listener) {
        if (listener != null) {
            List<String> list = new ArrayList<>();
            String sql = "SELECT DISTINCT " + AREmojiInfoDao.Properties.Key.columnName + " FROM AREMOJI_INFO";
            Cursor cursor = infoDao.getDatabase().rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex(AREmojiInfoDao.Properties.Key.columnName)));
                }
            } finally {
                cursor.close();
            }
            listener.onResult(list);
        }
    }

    /**
     * Nothing changes for an empty name or a time of zero or less. Every row with that name gets
     * the same timestamp.
     */
    public void updateTimeStamp(String name, long time) {
        if (!TextUtils.isEmpty(name) && time > 0) {
            List<AREmojiInfo> list = infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Name.eq(name)).list();
            for (AREmojiInfo info : list) {
                info.setTimeStamp(time);
            }
            infoDao.updateInTx(list);
        }
    }

    /**
     * Sets the fight value and also marks every row with that name as published. The name is not
     * checked for empty.
     */
    public void updateFight(int fight,String name){
        List<AREmojiInfo> list = infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Name.eq(name)).list();
        for (AREmojiInfo info : list) {
            info.setFight(fight);
            info.setPublish(true);
        }
        infoDao.updateInTx(list);
    }

    /**
     * Rows stay in the table and only stop showing in queryTopThree.
     */
    public void unpublishByServerId(long serverId){
        List<AREmojiInfo> list = infoDao.queryBuilder().where(AREmojiInfoDao.Properties.ServerId.eq(serverId)).list();
        for (AREmojiInfo info : list) {
            info.setPublish(false);
        }
        infoDao.updateInTx(list);
    }

    public void updateSubmitByName(String name, boolean isSubmited) {
        if (!TextUtils.isEmpty(name)) {
            List<AREmojiInfo> list = infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Name.eq(name)).list();
            for (AREmojiInfo info : list) {
                info.setSubmit(isSubmited);
            }
            infoDao.updateInTx(list);
        }
    }

    public void updateIconByName(String name,String iconUrl){
        if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(iconUrl))) {
            List<AREmojiInfo> list = infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Name.eq(name)).list();
            for (AREmojiInfo info : list) {
                info.setIconUrl(iconUrl);
            }
            infoDao.updateInTx(list);
        }
    }

    /**
     * The delete runs as one statement. Entities already loaded into the session are not detached
     * and stay in memory.
     */
    public void deleteByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            infoDao.queryBuilder().where(AREmojiInfoDao.Properties.Name.eq(name)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteByServerId(long id){
        infoDao.queryBuilder().where(AREmojiInfoDao.Properties.ServerId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Rows are valid when both url and iconUrl exist. Types 258 and 259 also need
     * extractFrameGifUrl to exist.
     */
    private List<AREmojiInfo> filterValidInfos(List<AREmojiInfo> list) {
        List<AREmojiInfo> validInfos = new ArrayList<>();
        // Without the storage permission this returns an empty list and deletes nothing.
        if(PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            for (AREmojiInfo info : list) {
                if (FileUtils.fileExists(info.url) && FileUtils.fileExists(info.iconUrl)) {
                    // types 258 and 259 also need their extra file
                    if (!((info.type == 259) || (info.type == 258)) ||
                            FileUtils.fileExists(info.extractFrameGifUrl)) {
                        validInfos.add(info);
                    } else {
                        // Deleting by name removes every row sharing this name, not only this one.
                        deleteByName(info.name);
                        deleteFiles(info);
                    }
                } else {
                    deleteByName(info.name);
                    deleteFiles(info);
                }
            }
        }
        return validInfos;
    }

    /**
     * Also deletes shareIconUrl, although the validity check never tests that file.
     */
    public void deleteFiles(AREmojiInfo info) {
        FileUtils.delete(info.shareIconUrl);
        FileUtils.delete(info.url);
        FileUtils.delete(info.iconUrl);
        FileUtils.delete(info.extractFrameGifUrl);
    }


}
