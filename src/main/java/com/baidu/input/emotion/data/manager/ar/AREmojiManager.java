/*
 * Keeps AR emoji records and their images, and fetches and uploads emojis through the server. A
 * lazily created singleton sends most database work from AREmojiDBManager to one worker thread, so
 * adds, deletes and timestamp updates run one at a time in the order they were submitted. Most
 * results come back through listener callbacks on that worker. loadEmojiList blocks the worker on
 * a latch until the server fight list arrives, then merges it with the local rows. Online lists
 * are filtered by error code and tagged with praise state from a separate praise table capped at
 * 1024 rows. A few preference counters are turned into range strings.
 */
package com.baidu.input.emotion.data.manager.ar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.DbManager;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.ARFightBean;
import com.baidu.input.emotion.data.db.greendao.gen.ARModuleBean;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.db.greendao.gen.ARPraiseBean;
import com.baidu.input.emotion.data.db.greendao.gen.ARPraiseBeanDao;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.type.ar.model.UploadEmojiCallbackBean;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.retrofit.Downloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AREmojiManager implements IAREmojiManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile AREmojiManager sInstance = null;
    private Context mContext;
    /**
     * Single worker with an unbounded queue: queued tasks never run in parallel and start in
     * submission order. release sets this to null.
     */
    private ExecutorService executor;
    /**
     * Package-private so that UpdateSubmitRunnable can call the database helper directly.
     */
    AREmojiDBManager dbManager;

    private AREmojiManager(Context context) {
        mContext = context;
        dbManager = new AREmojiDBManager(context);
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
    }

    /**
     * Double-checked lazy creation. Only the context from the first call is kept, and later
     * arguments are ignored. After release clears the instance, the next call builds a fresh
     * manager with a new worker.
     */
    public static final AREmojiManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AREmojiManager.class) {
                if (null == sInstance) {
                    sInstance = new AREmojiManager(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void addEmoji(final AREmojiInfo emojiInfo, final Bitmap bitmap) {
        // A record needs a name, a URL and an icon URL. For type 258 or 259 it also needs an
        // extract-frame GIF URL. Invalid input is dropped without any callback.
        if (emojiInfo!=null && !TextUtils.isEmpty(emojiInfo.name) &&
                !TextUtils.isEmpty(emojiInfo.url) && !TextUtils.isEmpty(emojiInfo.iconUrl)
                && ((emojiInfo.type != 258 && emojiInfo.type != 259) || !TextUtils.isEmpty(emojiInfo.extractFrameGifUrl))) {
            // Inside this task, updateEmojiUsedTime queues a further task, and the worker runs it
            // only after the insert has returned. saveEmojiImage runs here on the worker thread.
            runAsync(new Runnable() {
                @Override
                public void run() {
                    dbManager.insert(emojiInfo);

                    updateEmojiUsedTime(emojiInfo.name);
                    saveEmojiImage(emojiInfo.name, bitmap);
                }
            });
            // Queued after the insert task, so on the single worker it starts after the insert
            // returns. The stored count feeds getEmojiCountRange.
            queryEmojis(new AREmojiResultListener<AREmojiInfo>() {
                @Override
                public void onResult(List<AREmojiInfo> list) {
                    PreferenceManager.defaultPreference.putInt("ar_emoji_count",list.size()).apply();
                }
            });
        }
    }

    @Override
    public void exportEmojiToAlbum(final String name) {
        if (!TextUtils.isEmpty(name)) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    String srcFilePath = null;
                    String targetFilePath = null;
                    try {
                        // Without write permission the task ends here. targetFilePath stays null,
                        // so no scan broadcast is sent.
                        if (!PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            return;
                        }
                        srcFilePath = getEmojiDir() + name;
                        // getCameraDir throws StoragePermissionException before a path is
                        // assigned, so a failed storage check also leaves targetFilePath null.
                        targetFilePath = getCameraDir() + name;
                        FileUtils.copyFile(srcFilePath, targetFilePath);
                    } catch (FileNotFoundException e) {
                        if (Macro.DEBUG) {
                            BDLog.i(e);
                        }
                    } catch (IOException e) {
                        if (Macro.DEBUG) {
                            BDLog.i(e);
                        }
                    } catch (StoragePermissionException e) {
                        if (Macro.DEBUG) {
                            BDLog.i(e);
                        }
                    }

                    // Once a target path was computed, the media scanner broadcast asks the system
                    // to index the file so it shows up in the device gallery.
                    if (null != targetFilePath) {
                        Uri uri = Uri.fromFile(new File(targetFilePath));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(uri);
                        mContext.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Writes the bitmap as a PNG into the hidden emoji directory. If write permission is missing,
     * it asks for it and calls itself again from the grant callback. A null bitmap or empty name
     * does nothing.
     */
    private void saveEmojiImage(final String name, final Bitmap
            bitmap) {
        if ((null != bitmap) && !TextUtils.isEmpty(name)) {
            if (!PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        2, new IPermissionListener() {
                            @Override
                            public void onPermissonChecked(boolean[] grants, int type) {
                                // The retry happens only when the callback reports type 0 with
                                // exactly one result and that permission was granted. Any other
                                // outcome drops the image.
                                if(type == 0 && grants.length == 1 && grants[0]) {
                                    saveEmojiImage(name, bitmap);
                                }
                            }
                        }, true);
            } else {
                writeBitmapToFile(bitmap, getEmojiFilePath(name));
            }
        }
    }

    /**
     * Replaces any existing file at path with a PNG. Returns false for null input, when compress
     * fails, or when opening or writing the stream throws. PNG ignores the quality argument.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, String path) {
        boolean ret = false;
        FileOutputStream fos = null;
        if (bitmap != null && (null != path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try {
                fos = new FileOutputStream(file);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                    ret = true;
                }
            } catch (FileNotFoundException e) {
                if (Macro.DEBUG) {
                    BDLog.i(e);
                }
            } catch (IOException e) {
                if (Macro.DEBUG) {
                    BDLog.i(e);
                }
            } finally {
                // Runs on every path, including a failed compress, so the stream is always closed
                // once it was opened.
                IOUtils.closeQuietly(fos);
            }
        }
        return ret;
    }

    @Override
    public String getEmojiDir() {
        String dirPath = null;
        try {
            dirPath = FilesManager.getInstance().getSdcardPath("/ar_emoji/");
        } catch (StoragePermissionException e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return dirPath;
    }

    /**
     * Checks storage permission before touching external storage and throws if it's missing. The
     * returned path ends with a slash, so callers can append a file name directly.
     */
    private String getCameraDir() throws StoragePermissionException {
        if (!PermissionUtils.checkStoragePermission()) {
            throw new StoragePermissionException("must has storage permission!");
        }

        return Environment.getExternalStorageDirectory().getPath() + "/DCIM/camera/";
    }

    @Override
    public String getHiddenEmojiDir() {
        String dirPath = null;
        try {
            dirPath = FilesManager.getInstance().getSdcardPath("/ar_emoji/.ar_emoji/");
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (StoragePermissionException e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }

        return dirPath;
    }

    @Override
    public String getEmojiFilePath(String name) {
        // The name is appended with no separator, so the directory path must already end in a
        // slash.
        return getHiddenEmojiDir() + name;
    }

    @Override
    public void loadEmojiList(final AREmojiResultListener<AREmojiInfo> listener) {
       if (null != listener) {
           runAsync(new Runnable() {
               @Override
               public void run() {
                   final List<AREmojiInfo> emojiInfoList = new ArrayList<>();
                   final CountDownLatch downLatch= new CountDownLatch(1);
                   // Local rows are added before the network results, so they stay at the front
                   // and are not removed by the trim from the end.
                   dbManager.queryTopThree(new AREmojiResultListener<AREmojiInfo>() {
                       @Override
                       public void onResult(List<AREmojiInfo> list) {
                           emojiInfoList.addAll(list);
                       }
                   });
                   APIWrapper.getFightPicList(null)
                           .compose(com.baidu.input.common.rx.RxUtils.applySchedulers())
                           .subscribe(new Callback<BaseBean<List<ARFightBean>>>() {
                               @Override
                               public void onSuc(BaseBean<List<ARFightBean>> stringBaseBean) {
                                   handleSuccess(stringBaseBean);
                               }

                               @Override
                               public void onFail(int code, String msg) {
                                   // Counting down on failure releases the waiting worker, which
                                   // then delivers only the local rows.
                                   downLatch.countDown();
                                   if (Macro.DEBUG) {
                                       BDLog.e("devuser", "onFail");
                                   };
                               }

                               public void handleSuccess(BaseBean<List<ARFightBean>> stringBaseBean) {
                                   for (ARFightBean arFightBean: stringBaseBean.data) {
                                       AREmojiInfo emojiInfo =  new AREmojiInfo.Builder()
                                               .setName(arFightBean.name)
                                               .setUrl(arFightBean.url)
                                               .setIcon(arFightBean.icon)
                                               .setKeyword(arFightBean.keyword)
                                               .setFight(true)
                                               .setExtra("")
                                               .setTimeStamp(System.currentTimeMillis())
                                               .setSubmitted(false)
                                               .setWidth(arFightBean.width)
                                               .setHeight(arFightBean.height)
                                               .build();
                                       emojiInfoList.add(emojiInfo);
                                   }
                                   // Counts down only after every server item is appended, so the
                                   // awaiting thread sees the complete list.
                                   downLatch.countDown();
                                   if (Macro.DEBUG) {
                                       BDLog.e("devuser", "onsuccess");
                                   };
                               }
                           });
                   try  {
                       downLatch.await();
                       // The trim removes size − 10 items from the end. Example: 3 local and 12
                       // server items give 15. The loop runs for i = 5 down to 1, removes the last
                       // 5 server items and leaves 10.
                       for (int i = emojiInfoList.size() - 10; i > 0 ; i--) {
                           emojiInfoList.remove(emojiInfoList.size() - 1);
                       }
                   } catch (InterruptedException e) {
                       if (Macro.DEBUG) {
                           BDLog.i(e);
                       }
                   } finally {
                       // In the finally block, so the listener gets the list as it stands even
                       // when the wait is interrupted.
                       listener.onResult(emojiInfoList);
                   }

               }
           });
       }
    }

    @Override
    public void queryEmojis(final AREmojiResultListener<AREmojiInfo> listener) {
        if (null != listener) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    dbManager.queryOrdered(listener);
                }
            });
        }
    }

    /**
     * Queues a query for records not yet submitted and hands them to the callback.
     */
    public void queryEmojisAsync(IResultCallback<List<AREmojiInfo>> callback) {
        if (null != callback) {
            runAsync(() ->  {
                dbManager.queryUnsubmitted(callback);
            });

        }
    }

    @Override
    public void queryEmojisSync(AREmojiResultListener<AREmojiInfo> listener) {
        if (null != listener) {
            dbManager.queryOrdered(listener);
        }
    }

    @Override
    public void queryEmojisByCategory(final int type, final String keyWord,
                                      final AREmojiResultListener<AREmojiInfo> listener) {
        // An empty keyword, or a null listener, returns without any callback.
        if (null != listener && !TextUtils.isEmpty(keyWord)) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    dbManager.queryByKeyLimit(type, keyWord, listener);
                }
            });
        }
    }

    /**
     * 根据消息内容查询表情，可能获取到多个
     * @param type 表情type
     * @param messages 用户消息
     * @param listener callback
     */
    public void queryBestMatchEmoji(final int type, final String messages,
                                    final AREmojiResultListener<AREmojiInfo> listener) {
        if (null != listener && !TextUtils.isEmpty(messages)) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    // 获取所有表情关键字
                    dbManager.queryDistinctKeys(new AREmojiResultListener<String>() {
                        @Override
                        public void onResult(List<String> list) {
                            // Keys are stored as '|'-separated strings. The key kept is the one
                            // whose first occurrence in the message has the highest index; on a
                            // tie, the key seen first stays. Example: message "hi good night" with
                            // keys "hi|night". "hi" matches at 0, which beats -1, then "night"
                            // matches at 8, which beats 0, so "night" is queried.
                            String bestMatchKeys = null;
                            int startIndex = -1;
                            for (String keys : list) {
                                if (!TextUtils.isEmpty(keys)) {
                                    String[] keyArray = keys.split("\\|");
                                    for (String key : keyArray) {
                                        int currIndex = messages.indexOf(key);
                                        if (currIndex > startIndex) {
                                            bestMatchKeys = key;
                                            startIndex = currIndex;
                                        }
                                    }
                                }
                            }
                            // If no key occurs in the message, bestMatchKeys is still null when it
                            // is passed to the query.
                            dbManager.queryByKeyLimit(type, bestMatchKeys, listener);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void deleteEmojiByName(final String name) {
        if (!TextUtils.isEmpty(name)) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    // Each record's files are deleted using that record's data first, then the
                    // rows with that name are removed. Doing it in the other order would lose the
                    // data needed to find the files.
                    dbManager.queryByName(name, new AREmojiResultListener<AREmojiInfo>() {
                        @Override
                        public void onResult(List<AREmojiInfo> list) {
                            for (AREmojiInfo info : list) {
                                dbManager.deleteFiles(info);
                            }
                        }
                    });
                    dbManager.deleteByName(name);
                }
            });
        }
    }

    /**
     * Same steps as deleteEmojiByName, but it matches records by server id and doesn't check the
     * id value.
     */
    public void deleteEmojiById(final long serverId) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                dbManager.queryByServerId(serverId, new AREmojiResultListener<AREmojiInfo>() {
                    @Override
                    public void onResult(List<AREmojiInfo> list) {
                        for (AREmojiInfo info : list) {
                            dbManager.deleteFiles(info);
                        }
                    }
                });
                dbManager.deleteByServerId(serverId);
            }
        });
    }

    /**
     * Not queued: it runs the query on the caller's thread.
     */
    public void queryEmojiById(long id, AREmojiResultListener<AREmojiInfo> listener) {
        dbManager.queryByServerId(id, listener);
    }

    /**
     * Queues a task that sets the record's timestamp to the current time. An empty name is
     * ignored.
     */
    public void updateEmojiUsedTime(final String name) {
        if (!TextUtils.isEmpty(name)) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    dbManager.updateTimeStamp(name, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * The given path is stored through updateIconByName. Only the name is checked, so a null
     * filePath is passed on as is.
     */
    public void updateEmojiPath(final String name, final String filePath) {
        if (!TextUtils.isEmpty(name)) {
            runAsync(new Runnable() {
                @Override
                public void run() {
                    dbManager.updateIconByName(name, filePath);
                }
            });
        }
    }

    @Deprecated
    @Override
    public void downloadModule(ProgressListener listener, Callback<Downloader.Result> callback, IResultCallback<ISubscription> cancelCallback, long timeStamp) {
        if (null == callback || null == cancelCallback) {
            return;
        }

        // Defaults to 0 when no time stamp has been stored. Nothing in this method writes it back.
        final long lastTimeStamp = PreferenceManager.defaultPreference.getLong("ar_module_update_time_stamp", 0L);
        APIWrapper.getSoFileList(ARCamera.getSDKVersionName(), lastTimeStamp, timeStamp).compose(RxUtils.applySchedulers()).subscribe(new Callback<BaseBean<ARModuleBean>>() {
            @Override
            public void onSuc(BaseBean<ARModuleBean> arModuleBeanBaseBean) {
                handleSuccess(arModuleBeanBaseBean);
            }

            @Override
            public void onFail(int code, String msg) {
                if (Macro.DEBUG) {
                    BDLog.d("devuser", msg);
                };
                // Every failure reaches the caller as -1 with "network error"; the server message
                // is only logged.
                callback.onFail(-1, "network error");
            }


            public void handleSuccess(final BaseBean<ARModuleBean> arModuleBeanBaseBean) {
                final ARModuleBean data = arModuleBeanBaseBean.data;
                // An empty file URL takes the failure path, so the caller also gets -1 "network
                // error".
                if (TextUtils.isEmpty(data.file)) {
                    onFail(-1, "file url is null");
                    return;
                }

                // The version is saved before the download starts, so it is recorded whatever the
                // download's result.
                PreferenceManager.defaultPreference
                        .putString("ar_module_local_version", data.version)
                        .apply();
                ISubscription iSubscription = new Downloader.Builder()
                        .setMd5(data.md5)
                        .setUrl(data.file)
                        .setUseTempFile(false)
                        .setSupportResume(true)
                        .setTargetFile(new File(ARModuleManager.getModuleFilePath()))
                        .setProgressListener(listener)
                        .build()
                        .subscribe(callback);

                cancelCallback.onResult(iSubscription);


            }
        });
    }

    @Deprecated
    @Override
    public void clearCache(IResultCallback<Boolean> callback) {
    }

    /**
     * Every queued task goes through the single worker, which is what keeps the database steps in
     * this class in order.
     */
    private void runAsync(Runnable runnable) {
        if (null != runnable) {
            executor.execute(runnable);
        }
    }

    /**
     * shutdown still lets tasks already queued finish, but it accepts no new ones. Clearing the
     * instance makes the next getInstance build a new manager.
     */
    public void release() {
        if(null != executor) {
            executor.shutdown();
            executor = null;
        }
        sInstance = null;
    }

    @Override
    public String getEmojiCountRange() {
        int count = PreferenceManager.defaultPreference.getInt("ar_emoji_count",0);
        if (count<=0) {
            return "0";
        } else if (count<= 5) {
            return "1-5";
        } else if (count <= 10) {
            return "6-10";
        } else if(count<=20) {
            return "11-20";
        } else if (count <= 30){
            return "21-30";
        } else if (count <= 50){
            return "31-50";
        }

        return "50+";
    }

    @Override
    public String getRenderTimeRange() {
        int time =PreferenceManager.defaultPreference.getInt("ar_render_time_cost", -1);
        return getTimeCostRange(time);
    }

    @Override
    public String getFaceTimeRange() {
        int time = PreferenceManager.defaultPreference.getInt("ar_face_time_cost", -1);
        return getTimeCostRange(time);
    }


    /**
     * Upper bounds are exclusive. Example: 10 gives "10-20" and 99 gives "70-100". A negative
     * value, including the -1 default used when nothing was stored, gives null.
     */
    private String getTimeCostRange(long timeCost) {
        if (timeCost < 0) {
            return null;
        } else if (timeCost < 10) {
            return "0-10";
        } else if(timeCost < 20) {
            return "10-20";
        } else if (timeCost < 30){
            return "20-30";
        } else if (timeCost < 40){
            return "30-40";
        } else if (timeCost < 50){
            return "40-50";
        } else if (timeCost < 70){
            return "50-70";
        } else if (timeCost < 100) {
            return "70-100";
        } else {
            return "100+";
        }
    }

    /**
     * Looked up from the shared DbManager session on each call instead of being cached.
     */
    private static ARPraiseBeanDao getPraiseBeanDao() {
        return DbManager.getInstance().getDaoSession().getARPraiseBeanDao();
    }

    @Override
    public void savePraise(final long emojiId, final boolean praise) {
        // Runs on the RxUtils executor, not this manager's worker, so praise writes are not
        // ordered with the emoji tasks above. Inserting before trimming lets the new row count
        // toward the cap.
        RxUtils.getExecutor().execute(() -> {
                    savePraiseRecord(emojiId, praise);
                    trimPraiseRecords();
        });

    }

    private void savePraiseRecord(long emojiId, boolean praise) {
        ARPraiseBean bean = new ARPraiseBean(emojiId, praise, System.currentTimeMillis());
        // insertOrReplace replaces any existing row with the same key, refreshing its state and
        // modify time.
        getPraiseBeanDao().insertOrReplace(bean);
    }

    private void trimPraiseRecords() {
        // Keeps at most 1024 rows. Example: 1030 rows give extra = 6, so the 6 rows with the
        // oldest LastModifyTime are deleted in one transaction.
        int extra = (int)(getPraiseBeanDao().count() - 1024);
        if (extra > 0) {
            List<ARPraiseBean> beans = getPraiseBeanDao().queryBuilder()
                    .orderAsc(ARPraiseBeanDao.Properties.LastModifyTime)
                    .limit(extra)
                    .list();
            getPraiseBeanDao().deleteInTx(beans);
        }
    }

    @Override
    public void fetchOnlineEmojis(String token, int offset, int pageSize,
            IResultCallback<List<AROnlineBean>> resultCallback) {
        APIWrapper.getEmperorList(token, offset, pageSize)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<BaseBean<List<AROnlineBean>>>() {
                    @Override
                    public void onSuc(BaseBean<List<AROnlineBean>> listBaseBean) {
                        handleSuccess(listBaseBean);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        resultCallback.onResult(Collections.emptyList());
                    }

                        public void handleSuccess(final BaseBean<List<AROnlineBean>> listBaseBean) {
                            List<AROnlineBean> result = extractEmojiList(listBaseBean);

                            markPraisedEmojis(result);

                            resultCallback.onResult(result);
                        }
                });
    }

    @Override
    public void fetchRecommendEmojis(String token, int offset, int pageSize,
            IResultCallback<List<AROnlineBean>> resultCallback) {
        APIWrapper.getSquareList(token, offset, pageSize)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<BaseBean<List<AROnlineBean>>>() {
                    @Override
                    public void onSuc(BaseBean<List<AROnlineBean>> listBaseBean) {
                        handleSuccess(listBaseBean);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        resultCallback.onResult(Collections.emptyList());
                    }

                    public void handleSuccess(BaseBean<List<AROnlineBean>> listBaseBean) {
                        List<AROnlineBean> result = extractEmojiList(listBaseBean);

                        markPraisedEmojis(result);

                        resultCallback.onResult(result);
                    }
                });
    }

    @Override
    public void fetchEmojisSince(String token, long id,
            IResultCallback<List<AROnlineBean>> resultCallback) {
        APIWrapper.sortOnlineList(token, id)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<BaseBean<List<AROnlineBean>>>() {
                    @Override
                    public void onSuc(BaseBean<List<AROnlineBean>> listBaseBean) {
                        handleSuccess(listBaseBean);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        resultCallback.onResult(Collections.emptyList());
                    }

                    public void handleSuccess(BaseBean<List<AROnlineBean>> listBaseBean) {
                        List<AROnlineBean> result = extractEmojiList(listBaseBean);

                        markPraisedEmojis(result);

                        resultCallback.onResult(result);
                    }
                });
    }

    @Override
    public void fetchOnlineEmojisAsync(String token, int offset, int pageSize,
            Callback<List<AROnlineBean>> resultCallback) {
        APIWrapper.getEmperorList(token, offset, pageSize)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<BaseBean<List<AROnlineBean>>>() {
                    @Override
                    public void onSuc(BaseBean<List<AROnlineBean>> listBaseBean) {
                        handleSuccess(listBaseBean);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        resultCallback.onFail(error, msg);
                    }

                    public void handleSuccess(BaseBean<List<AROnlineBean>> listBaseBean) {
                        List<AROnlineBean> result = extractEmojiList(listBaseBean);

                        markPraisedEmojis(result);

                        resultCallback.onSuc(result);
                    }
                });
    }

    @Override
    public void uploadEmoji(final AREmojiInfo info, String desc, File
            coverVideo, File coverImage, File submitVideo,
            IResultCallback<UploadEmojiCallbackBean> resultCallback) {
        // Sends the record's material config with the description and files, using the upload
        // schedulers instead of the default ones.
        APIWrapper.uploadDiyVideo(info.materialConfigJson, desc, coverVideo, coverImage, submitVideo)
                .compose(RxUtils.applyUploadSchedulers())
                .subscribe(new Callback<BaseBean<JsonObject>>() {
                    @Override
                    public void onSuc(BaseBean<JsonObject> emotionItemBaseBean) {
                        handleSuccess(emotionItemBaseBean);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        resultCallback.onResult(new UploadEmojiCallbackBean(false, -1));
                    }

                        public void handleSuccess(BaseBean<JsonObject> emotionItemBaseBean) {
                            // Success requires an "id" field in the response data. Without it, the
                            // failure path reports (false, -1).
                            if (emotionItemBaseBean.data != null && emotionItemBaseBean.data.has("id")) {
                                int id = emotionItemBaseBean.data.get("id").getAsInt();
                                // Queued on the worker to link the local record, found by name, to
                                // the server id. The callback below doesn't wait for this update.
                                runAsync(() -> dbManager.updateFight(id, info.name));
                                resultCallback.onResult(new UploadEmojiCallbackBean(true, id));
                            } else {
                                onFail(-1, null);
                            }
                        }
                });
    }

    public void deleteOnlineEmojis(String ids, String uploadId,
            IResultCallback<Boolean> resultCallback) {
        // After the server confirms, each comma-separated id in ids is parsed as a long and its
        // local row is deleted on the worker. The callback gets true right away, without waiting
        // for those deletions.
        APIWrapper.cancelUploadDiy(ids, uploadId)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<BaseBean<JsonObject>>() {
                    @Override
                    public void onSuc(BaseBean<JsonObject> emotionItemBaseBean) {
                        handleSuccess(emotionItemBaseBean);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        resultCallback.onResult(false);
                    }

                        public void handleSuccess(BaseBean<JsonObject> emotionItemBaseBean) {
                            runAsync(() -> {
                                String[] idArr = ids.split(",");
                                if(idArr.length >0) {
                                    for (int i = 0; i < idArr.length; i++) {
                                        dbManager.deleteByServerId(Long.parseLong(idArr[i]));
                                    }
                                }
                            });

                            resultCallback.onResult(true);
                        }
                });
    }

    private List<AROnlineBean> extractEmojiList(BaseBean<List<AROnlineBean>> bean) {
        List<AROnlineBean> result;
        // The list is passed on only when the error code is 0 and data is not empty. Any other
        // case gives an immutable empty list.
        if (bean.error == 0 &&
                !CollectionUtil.isEmpty(bean.data)) {
            result = bean.data;
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Looks up praise rows for the listed ids whose state is true, then sets each bean's checked
     * flag from a binary search of that result. Does nothing for an empty list.
     */
    private void markPraisedEmojis(List<AROnlineBean> result) {
        if (!CollectionUtil.isEmpty(result)) {

            List<Long> idArr = new LinkedList<>();
            for(AROnlineBean bean : result) {
                idArr.add(bean.getId());
            }

            List praiseIds = getPraiseBeanDao().queryBuilder()
                    .where(ARPraiseBeanDao.Properties.Id.in(idArr),
                            ARPraiseBeanDao.Properties.State.eq(true))
                    .orderAsc(ARPraiseBeanDao.Properties.Id)
                    .list();

            for (AROnlineBean bean : result) {
                bean.setChecked(Collections.binarySearch(praiseIds, bean.getId()) >= 0);
            }
        }
    }
}
