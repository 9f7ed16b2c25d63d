/*
 * Manages emotion images from two sources: server searches and recommendations through APIWrapper,
 * and a local greenDAO table of collected emotions whose images are copied into a collect
 * directory. Network work runs off the main thread, and results reach an IResultCallback on the
 * main thread or through RxUtils schedulers. Failures become an empty list, or null in
 * loadCommendatory. Recommended emotions are cached on disk as a serialized list, with a timestamp
 * in the log_emotion preferences. loadRelatedEmotions uses that cache while it is under 24 hours
 * old or the device is offline. Collected rows keep a newline-separated keyword history that
 * queryLocalEmotions matches against.
 */
package com.baidu.input.emotion.data.manager.tietu;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.Storage;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ThreadUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.DbManager;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBeanDao;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionCommendatory;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.util.NetworkStateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TieTuManager {
    /**
     * Caps the suggestion search in loadRelatedEmotions. A list of exactly this size is also the
     * one accumulate registers for de-duplication.
     */
    private static final int MAX_RECOMMEND_EMOTION_SIZE = 4;
    /**
     * Serialized recommended list, read and written only through the synchronized cache methods.
     */
    private static final String recommendCachePath;
    /**
     * Built from a path ending in a separator, and downloadEmotionImage appends file names to it
     * directly.
     */
    private static final String collectDir;
    /**
     * Built on first use in loadAllEmotions and reused by later calls.
     */
    private Query<EmotionBean> allEmotionsQuery;

    static {
        recommendCachePath = FilesManager.getInstance()
                .getFilePath("emotion" + File.separator + "recommend");
        collectDir = FilesManager.getInstance()
                .getDirPath("emotion" + File.separator + "collect" + File.separator);
    }

    /**
     * Looked up through DbManager's current session on every call rather than kept in a field.
     */
    private static EmotionBeanDao getEmotionBeanDao() {
        return DbManager.getInstance().getDaoSession().getEmotionBeanDao();
    }

    public void queryEmotionItems(String keyword, IResultCallback<List<JsonObject>> callback) {
        // Passes true where searchEmotionItems passes false; otherwise the two methods behave the
        // same. A failure yields an empty list, while success forwards bean.data unchanged, so it
        // may still be null or empty.
        APIWrapper.searchEmotionRx(keyword, true)
                .compose(RxUtils.getNetworkScheduler())
                .subscribe(new Callback<BaseBean<List<JsonObject>>>() {
                    @Override
                    public void onSuc(BaseBean<List<JsonObject>> res) {
                        handleBean(res);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult(Collections.<JsonObject>emptyList());
                    }

                    public void handleBean(BaseBean<List<JsonObject>> bean) {
                        callback.onResult(bean.data);
                    }
                });
    }

    public void searchEmotions(String keyword, final IResultCallback<EmotionSearchResult> callback) {
        // Unlike the two JsonObject searches, this one is typed to EmotionBean and reports failure
        // as an EmotionSearchResult carrying the Throwable. It is delivered on the main thread.
        APIWrapper.searchEmotion(keyword, false).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseBean<List<EmotionBean>>>() {
            @Override
            public void accept(BaseBean<List<EmotionBean>> data) throws Exception {
                callback.onResult(new EmotionSearchResult(data.data));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                callback.onResult(new EmotionSearchResult(Collections.<EmotionBean>emptyList(), e));
            }
        });
    }

    public void searchEmotionItems(String query, IResultCallback<List<JsonObject>> callback) {
        APIWrapper.searchEmotionRx(query, false)
                .compose(RxUtils.getNetworkScheduler())
                .subscribe(new Callback<BaseBean<List<JsonObject>>>() {
                    @Override
                    public void onSuc(BaseBean<List<JsonObject>> res) {
                        handleBean(res);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult(Collections.<JsonObject>emptyList());
                    }

                    public void handleBean(BaseBean<List<JsonObject>> bean) {
                        callback.onResult(bean.data);
                    }
                });
    }

    /**
     * Matches any newline-separated entry of the stored keyword value, newest collection first. A
     * maxSearchSize of zero or less means no limit.
     */
    public List<EmotionBean> queryLocalEmotions(String keyword, int maxSearchSize) {
        // The four clauses match the keyword as the whole stored value, its first line, its last
        // line or a middle line. So "cat" matches "cat\ndog" and "dog\ncat" but not "catfish".
        QueryBuilder<EmotionBean> builder = getEmotionBeanDao()
                .queryBuilder()
                .whereOr(EmotionBeanDao.Properties.Keyword.eq(keyword),
                        EmotionBeanDao.Properties.Keyword.like(keyword + "\n%"),
                        EmotionBeanDao.Properties.Keyword.like("%\n" + keyword),
                        EmotionBeanDao.Properties.Keyword.like("%\n" + keyword + "\n%"))
                .orderDesc(EmotionBeanDao.Properties.CollectTime);
        // The limit is added only for positive sizes; otherwise every match is returned.
        return (maxSearchSize > 0 ? builder.limit(maxSearchSize) : builder).list();
    }

    public void loadCommendatory(final IResultCallback<CommendatoryResult> callback) {
        APIWrapper.getEmotionCommendatory()
                .compose(RxUtils.getNetworkScheduler())
                .subscribe(new Callback<BaseBean<EmotionCommendatory>>() {
                    @Override
                    public void onSuc(BaseBean<EmotionCommendatory> res) {
                        handleBean(res);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Failure passes null rather than an empty result, so callers must check
                        // for it.
                        callback.onResult(null);
                    }

                    public void handleBean(BaseBean<EmotionCommendatory> bean) {
                        // The history keyword goes first, then server ids that differ from it. For
                        // example, history "cat" with server ["dog","cat","fox"] gives
                        // ["cat","dog","fox"].
                        List<String> items = new ArrayList<>();
                        String historyKeyword =
                                Storage.defaultStorage.getPrefs("log_emotion")
                                        .getString("value_ai_tietu_search_history", null);
                        if (!TextUtils.isEmpty(historyKeyword)) {
                            items.add(historyKeyword);
                        }
                        List<String> serverRecommend = bean.data.getEmojiIds();
                        if (!CollectionUtil.isEmpty(serverRecommend)) {
                            for (String item : serverRecommend) {
                                if (TextUtils.equals(item, historyKeyword)) {
                                    continue;
                                }
                                items.add(item);
                            }
                        }
                        // historyPresent tells the caller whether items[0] is the history keyword
                        // or a server entry.
                        callback.onResult(new CommendatoryResult(items, !TextUtils.isEmpty(historyKeyword)));
                    }
                });
    }

    public void saveSearchHistory(String keyword) {
        // Only one keyword is kept: each call overwrites the previous value that loadCommendatory
        // reads back.
        Storage.defaultStorage.getPrefs("log_emotion")
                .putString("value_ai_tietu_search_history", keyword).apply();
    }

    public void loadAllEmotions(final IResultCallback<List<EmotionBean>> callback) {
        // Built once, lazily, on the calling thread, and ordered newest collection first.
        if (allEmotionsQuery == null) {
            allEmotionsQuery = getEmotionBeanDao()
                    .queryBuilder()
                    .orderDesc(EmotionBeanDao.Properties.CollectTime)
                    .build();
        }
        Observable.create(new ObservableOnSubscribe<List<EmotionBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EmotionBean>> emitter) {
                // A greenDAO Query is bound to the thread that built it, so the io thread takes
                // its own instance through forCurrentThread.
                emitter.onNext(allEmotionsQuery.forCurrentThread().list());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<List<EmotionBean>>() {
                            @Override
                            public void accept(List<EmotionBean> res) throws Exception {
                                callback.onResult(res);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                // Errors arrive as an empty list, so callers cannot tell a failure
                                // from an empty table.
                                callback.onResult(emptyOnError(e));
                            }
                        }
                );
    }

    public void downloadEmotionImage(final EmotionBean item) {
        // Must be called on the main thread; the check runs before any image loading starts.
        ThreadUtil.checkMainThread();
        ImageLoader.with(Emotion.getContext()).load(item.getThumbUrl()).download(new ImageDownloadListener() {
            @Override
            public void onDownloaded(File imageFile, ImageType imageType) {
                String src = imageFile.getAbsolutePath();
                // The copy keeps the downloaded file's own name inside collectDir.
                String dst = collectDir + imageFile.getName();
                // The database row is written only after the copy succeeds, so a failed copy
                // leaves no record.
                if (copyFileSafely(src, dst)) {
                    saveEmotionRecord(item, Scheme.FILE.toUri(dst));
                }
            }

            // A failed download is ignored: no file is copied and no row is written.
            @Override
            public void onFailed() {
            }
        });
    }

    private boolean copyFileSafely(String src, String dest) {
        try {
            FileUtils.copyFile(src, dest);
        } catch (IOException e) {
            if (Macro.DEBUG) {
                e.printStackTrace();
            }
            // Removes any partial destination so a failed copy leaves no half-written file behind.
            FileUtils.delete(dest);
            return false;
        }
        return true;
    }

    private void saveEmotionRecord(EmotionBean src, String destUri) {
        // An existing row with the same id supplies the earlier keywords to merge with.
        EmotionBean existedItem = getEmotionBeanDao().load(src.getId());
        String kw1 = src.getKeyword();
        // With no existing row, the empty string makes mergeKeywords return the source keyword
        // alone.
        String kw2 = existedItem == null ? "" : existedItem.getKeyword();
        String newKeyword = mergeKeywords(kw1, kw2);

        // destUri fills both URL positions, so the row refers only to the local copy;
        // deleteEmotions later takes the file path from getThumbUrl. The collect time is set to
        // now, which moves the item to the top of newest-first queries.
        EmotionBean copy = new EmotionBean(src.getId(), destUri, src.getOriginWidth(),
                src.getOriginHeight(), destUri, src.getWidth(), src.getHeight(),
                newKeyword, System.currentTimeMillis());
        // Replaces any row with the same id, so saving again updates the keywords and timestamp
        // instead of duplicating.
        getEmotionBeanDao().insertOrReplace(copy);
    }

    /**
     * Puts newKeyword first in the newline-separated originalItem list, keeping at most 5
     * entries.
     */
    private String mergeKeywords(String newKeyword, String originalItem) {
        // With an empty history, the result is the new keyword alone.
        String result = newKeyword;
        if (!TextUtils.isEmpty(originalItem)) {
            String[] items = originalItem.split("\n");
            List<String> list = new ArrayList<>(Arrays.asList(items));
            // An existing keyword is moved to the front without trimming. For example, "c" into
            // "a\nb\nc" gives "c\na\nb".
            if (list.contains(newKeyword)) {
                list.remove(newKeyword);
                list.add(0, newKeyword);
            } else {
                list.add(0, newKeyword);
                // A sixth entry drops the oldest. For example, "f" into "a\nb\nc\nd\ne" gives
                // "f\na\nb\nc\nd".
                if (list.size() > 5) {
                    list.remove(list.size() - 1);
                }
            }
            result = TextUtils.join("\n", list);
        }
        return result;
    }

    public boolean isEmotionSaved(String id) {
        // Presence is decided by primary key alone.
        return getEmotionBeanDao().load(id) != null;
    }

    public void deleteEmotions(List<EmotionBean> items) {
        for (EmotionBean item : items) {
            // thumbUrl holds the file URI written by saveEmotionRecord, and Uri.getPath turns it
            // back into a filesystem path. Files are deleted before the rows.
            FileUtils.delete(Uri.parse(item.getThumbUrl()).getPath());
        }
        // All rows are removed in one transaction.
        getEmotionBeanDao().deleteInTx(items);
    }

    public void refreshEmotionTimestamps(List<EmotionBean> emotions) {
        // Only ids already in the table are found; ids with no row are ignored.
        List<EmotionBean> toSaveList = getEmotionBeanDao().queryBuilder()
                .where(EmotionBeanDao.Properties.Id.in(collectIds(emotions)))
                .orderDesc(EmotionBeanDao.Properties.CollectTime).list();
        if (!CollectionUtil.isEmpty(toSaveList)) {
            // Walks from oldest to newest, stamping each with the current time. The previously
            // newest item therefore gets the latest or an equal time, and the refreshed items keep
            // their relative order while moving ahead of all others.
            ListIterator<EmotionBean> iterator = toSaveList.listIterator(toSaveList.size());
            while (iterator.hasPrevious()) {
                EmotionBean item = iterator.previous();
                item.setCollectTime(System.currentTimeMillis());
                getEmotionBeanDao().update(item);
            }
        }
    }

    private List<String> collectIds(final List<EmotionBean> emotions) {
        // The anonymous subclass fills itself in an initializer block, keeping the input order.
        return new ArrayList<String>(emotions.size()) {{
            for (EmotionBean item : emotions) {
                add(item.getId());
            }
        }};
    }

    /**
     * Loads recommended emotions from the local cache or the server, followed by the search
     * results for the suggestion when one is given.
     */
    public void loadRelatedEmotions(final String suggest, final IResultCallback<List<EmotionBean>> callback) {
        // concat subscribes to the network only if the local source completes without emitting,
        // and take(1) keeps just the first list. A fresh cache therefore avoids any recommend
        // request.
        Observable<List<EmotionBean>> result = Observable.concat(createLocalSource(), createNetworkSource())
                .take(1);

        if (!TextUtils.isEmpty(suggest)) {
            // The suggestion search is limited to 4 and merged in, so it may arrive before or
            // after the recommended list.
            result = result.mergeWith(APIWrapper.searchEmotion(suggest, false)
                    .map(bean -> extractLimited(bean, MAX_RECOMMEND_EMOTION_SIZE)));
        }

        result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<EmotionBean>>() {
                    // Holds the ids from lists of exactly MAX_RECOMMEND_EMOTION_SIZE items, which
                    // later lists are filtered against.
                    private final Set<String> seenIds = new HashSet<>(MAX_RECOMMEND_EMOTION_SIZE);
                    private final List<EmotionBean> results = new ArrayList<>();

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<EmotionBean> value) {
                        accumulate(value);
                    }

                    public void accumulate(List<EmotionBean> items) {
                        // A 4-item list is added whole and its ids are registered, while other
                        // lists skip ids already registered. For example, search [A,B,C,D]
                        // followed by recommend [B,E] gives A,B,C,D,E.
                        if (items.size() == MAX_RECOMMEND_EMOTION_SIZE) {
                            for (EmotionBean item : items) {
                                seenIds.add(item.getId());
                            }
                            results.addAll(items);
                        } else {
                            for (EmotionBean item : items) {
                                if (!seenIds.contains(item.getId())) {
                                    results.add(item);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from either source discards what was accumulated and delivers
                        // an empty list.
                        callback.onResult(emptyOnError(e));
                    }

                    @Override
                    public void onComplete() {
                        // Runs only after both merged sources have completed, delivering
                        // everything accumulated in arrival order.
                        callback.onResult(results);
                    }
                });
    }

    // Delivers the combined result once the last pending list has arrived.
    static final void onSecondListLoaded(TieTuQueryResult result, AtomicInteger pendingCount,
                                         IResultCallback callback, List list) {
        result.setSecondList(list);
        // pendingCount is shared with onFirstListLoaded, and decrementAndGet is atomic. So only
        // the call that reaches zero posts the result, on RxUtils' callback executor.
        if (pendingCount.decrementAndGet() == 0) {
            RxUtils.getCallbackExecutor().execute(() -> callback.onResult(result));
        }
    }

    static final void onFirstListLoaded(TieTuQueryResult result, AtomicInteger pendingCount,
                                        IResultCallback callback, List list) {
        // If the counter starts at 2, the first list to arrive leaves 1 and only the later arrival
        // delivers the result.
        result.setFirstList(list);
        if (pendingCount.decrementAndGet() == 0) {
            RxUtils.getCallbackExecutor().execute(() -> callback.onResult(result));
        }
    }

    private Observable<List<EmotionBean>> createLocalSource() {
        return Observable.create(new ObservableOnSubscribe<List<EmotionBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EmotionBean>> emitter) {
                // A fresh cache is emitted without completing; take(1) in loadRelatedEmotions ends
                // the stream after it. A stale cache only completes, which lets concat move on to
                // the network source.
                if (!shouldFetchRecommend()) {
                    emitter.onNext(readRecommendCache());
                } else {
                    emitter.onComplete();
                }
            }
        });
    }

    private Observable<List<EmotionBean>> createNetworkSource() {
        return APIWrapper.getRecommendEmotion()
                .map(value -> extractAll(value)).doOnNext(new Consumer<List<EmotionBean>>() {
                    @Override
                    public void accept(List<EmotionBean> value) {
                        // Only a non-empty list refreshes the timestamp and the cache, so an empty
                        // response leaves the previous cache in place.
                        if (!CollectionUtil.isEmpty(value)) {
                            Storage.defaultStorage
                                    .getPrefs("log_emotion").putLong("ai_recommend_emotion_timestamp",
                                    System.currentTimeMillis()).apply();
                            writeRecommendCache(value);
                        }
                    }
                });
    }

    private boolean shouldFetchRecommend() {
        boolean shouldFetchServer = true;
        // Without a cache file, the server is always fetched.
        File cache = new File(recommendCachePath);
        if (cache.exists()) {
            long timestamp = Storage.defaultStorage.getPrefs("log_emotion")
                    .getLong("ai_recommend_emotion_timestamp", Long.MAX_VALUE);
            long currentTimestamp = System.currentTimeMillis();
            NetworkStateUtils.updateNetworkState(Emotion.getContext());
            // 检测本地缓存是否过期，默认设置为24小时
            if (currentTimestamp - timestamp <= 24 * 60 * 60 * 1000 || !NetworkStateUtils.isNetworkConnected()) {
                shouldFetchServer = false;
            }
        }
        return shouldFetchServer;
    }

    @SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources"})
    private synchronized List<EmotionBean> readRecommendCache() {
        ObjectInputStream is = null;
        FileInputStream stream = null;
        try {
            stream = FileUtils.openInputStream(recommendCachePath);
            // When no stream is returned, the method falls through to the empty list at the end.
            if (stream != null) {
                is = new ObjectInputStream(stream);
                Object object = is.readObject();
                if (object instanceof List) {
                    // Entries that are not EmotionBean are dropped, and any other serialized type
                    // yields an empty list.
                    List<EmotionBean> recommendEmotions = new ArrayList<>(((List) object).size());
                    for (Object entry : (List) object) {
                        if (entry instanceof EmotionBean) {
                            recommendEmotions.add((EmotionBean) entry);
                        }
                    }
                    return recommendEmotions;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            if (Macro.DEBUG) {
                e.printStackTrace();
            }
            // Unreadable or undeserializable data is treated as an empty cache.
            return Collections.emptyList();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(stream);
        }
        return Collections.emptyList();
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private synchronized void writeRecommendCache(List<EmotionBean> items) {
        ObjectOutputStream os = null;
        File file = new File(recommendCachePath);
        if (!file.exists()) {
            FileUtils.forceCreateFile(file);
        }
        try {
            os = new ObjectOutputStream(new FileOutputStream(file));
            // FileOutputStream truncates the file, so the whole list replaces the previous
            // contents.
            os.writeObject(items);
        } catch (IOException e) {
            if (Macro.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    private List<EmotionBean> extractAll(BaseBean<List<EmotionBean>> res) {
        return extractLimited(res, -1);
    }

    private List<EmotionBean> extractLimited(BaseBean<List<EmotionBean>> res, int limit) {
        // A nonzero error code or missing data yields an empty list.
        if (res.error != 0 || CollectionUtil.isEmpty(res.data)) {
            return Collections.emptyList();
        }
        if (limit > 0 && res.data.size() > limit) {
            // Returns a subList view. For example, 10 items with a limit of 4 give the first 4,
            // while extractAll's -1 keeps all of them.
            return res.data.subList(0, limit);
        }
        return res.data;
    }

    private List<EmotionBean> emptyOnError(Throwable e) {
        // Logs only in debug builds; the error is otherwise dropped.
        if (Macro.DEBUG) {
            BDLog.i(e);
        }
        return Collections.emptyList();
    }
}
