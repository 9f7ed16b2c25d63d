/*
 * Keeps a list of at most 24 recent image entries inside a TietuPkgInfo. The constructor loads
 * that list from info.ini under the .emoji/recent directory, and saveInfo writes it back as JSON
 * on an executor thread. saveRecent copies the image, plus a same-named .gif if one exists, into
 * images/ on the io scheduler, then puts the entry at the front on the main thread. File reads and
 * writes share the class lock, while list changes and serialization share the pkgInfo lock.
 * submit2 passes an entry to SubmitTietuHelper with paths and per-app submit data worked out here.
 */
package com.baidu.input.emojis.data;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import com.baidu.Exclude;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.SubmitTietuHelper;
import com.baidu.input.emojis.beans.SubmitInfo;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.beans.TietuPkgInfo;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TietuRecentManager {

    private final int maxRecent = 24;
    private final String infoFileName = "info.ini";
    private final String imageDir = "images" + File.separator;

    private TietuPkgInfo pkgInfo;

    private CountDownLatch loadLatch;

    /**
     * loadInfo runs on the calling thread, and every failure path calls initEmptyInfo, so pkgInfo
     * is non-null when the constructor returns.
     */
    public TietuRecentManager() {
        loadLatch = new CountDownLatch(1);
        loadInfo();
    }

    /**
     * Returns the shared list itself; insertRecent changes it while holding the pkgInfo lock.
     */
    public List<TietuInfo> getTietuInfos() {
        return pkgInfo.mTietuInfos;
    }

    /**
     * The entry is inserted only when every copy succeeded. The change stays in memory until
     * saveInfo is called.
     */
    public void saveRecent(final TietuInfo info, final String path) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitter.onNext(copyImageFiles(path)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data) {
                        insertRecent(info);
                    }
                });
    }

    /**
     * Removes the last entry with an equal Name, trims the tail when 24 entries are present, then
     * inserts at the front. Example: 24 entries with no match leaves 23 after the trim and 24
     * after the insert; with a match, the removal alone makes room.
     */
    private void insertRecent(TietuInfo info) {
        synchronized (pkgInfo) {
        List<TietuInfo> infos = pkgInfo.mTietuInfos;
        TietuInfo deleted = null;
        for (TietuInfo tietuInfo : infos) {
            if (tietuInfo.Name.equals(info.Name)) {
                deleted = tietuInfo;
            }
        }
        if (deleted != null) {
            infos.remove(deleted);
        }
        if (infos.size() == maxRecent) {
            infos.remove(infos.size() - 1);
        }
        fillSubmitInfos(info);
        infos.add(0, info);
        }
    }

    /**
     * Runs only when mSubmitInfos is null. Example: a map {"": a, "pkgA": b} becomes the list [a
     * with mApp "", b with mApp "pkgA"], in map iteration order.
     */
    private void fillSubmitInfos(TietuInfo info) {
        if (info.mSubmitInfos == null) {
            info.mSubmitInfos = new ArrayList<>(3);
            for (Map.Entry<String, SubmitInfo> entry : info.submitInfo.entrySet()) {
                SubmitInfo submitInfo = entry.getValue();
                submitInfo.mApp = entry.getKey();
                info.mSubmitInfos.add(submitInfo);
            }
        }
    }

    private boolean copyImageFiles(String path) {
        // Swaps the first dot plus three word characters for .gif, so "x/cat.png" becomes
        // "x/cat.gif".
        String gifPath = path.replaceFirst("\\.(\\w){3}\\b", ".gif");
        if (FileUtils.fileExists(gifPath)) {
            return copyFile(path) && copyFile(gifPath);
        } else {
            return copyFile(path);
        }
    }

    /**
     * The destination is images/ plus the source file name. A source equal to the destination is
     * not copied and still counts as success, and only an IOException yields false.
     */
    private boolean copyFile(String from) {
        File file = new File(from);
        String name = file.getName();
        String to = resolvePath(imageDir + name);
        try {
            if (!from.equals(to)) {
                FileUtils.copyFile(from, to);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Fields marked Exclude are neither written nor read.
     */
    private static Gson createParser() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getAnnotation(Exclude.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    /**
     * A missing file gives an empty list. A parse error deletes the file and starts empty. A null
     * result, as Gson returns for empty input, also starts empty.
     */
    private void loadInfo() {
        final String path = resolvePath(infoFileName);
        if (!FileUtils.fileExists(path)) {
            initEmptyInfo();
            return;
        }
        Gson parser = createParser();
        Reader r = null;
        try {
            // The class lock is shared with the write in saveInfo, so a read never overlaps a
            // write, even one from another instance.
            synchronized (TietuRecentManager.class){
                r = new FileReader(path);
                pkgInfo = parser.fromJson(r, TietuPkgInfo.class);
                if(pkgInfo==null){
                    initEmptyInfo();
                }
            }
        } catch (Exception e) {
            FileUtils.delete(path);
            initEmptyInfo();
        } finally {
            if(null!=r){
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void initEmptyInfo() {
        pkgInfo = new TietuPkgInfo();
        pkgInfo.mTietuInfos = new ArrayList<>();
    }

    public void saveInfo() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                final String path = resolvePath(infoFileName);
                Gson parser = createParser();
                final String json;
                // The JSON is built under the pkgInfo lock so that insertRecent cannot change the
                // list mid-serialization. Write errors are ignored.
                synchronized (pkgInfo) {
                    json = parser.toJson(pkgInfo);
                }
                BufferedWriter writer = null;
                try {
                    synchronized (TietuRecentManager.class){
                        writer = new BufferedWriter(new FileWriter(path));
                        writer.write(json);
                        writer.close();
                    }
                } catch (IOException e) {
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * For Name "a" and Cand "png" this gives "<root>images/a.png"; getImagePath builds the same
     * path with one more separator after images.
     */
    public String getCachePath(TietuInfo info) {
        return new StringBuilder(resolvePath(imageDir) + info.Name).append("." + info.Cand).toString();
    }

    public String getImagePath(TietuInfo info) {
        return new StringBuilder(resolvePath(imageDir + File.separator) + info.Name).append("." + info.Cand).toString();
    }

    /**
     * The root comes from FilesManager and is joined with no separator added, so callers pass a
     * path relative to it.
     */
    private String resolvePath(String path) {
        FilesManager files = FilesManager.getInstance();
        String rootPath = files.getDirPath(".emoji" + File.separator + "recent" + File.separator);
        return rootPath + path;
    }

    public void submit2(TietuInfo info, SubmitTietuHelper.OnSubmitListener listener) {
        // The helper gets the GIF form of the cache path as the file, the image path as the
        // description, and an empty stat tag.
        SubmitTietuHelper helper = new SubmitTietuHelper(Global.imeService, new SubmitTietuHelper.TietuInfoGetter() {
            @Override
            public String getFilePath(TietuInfo info) {
                return EmojiPkgManager.toGifPath(getCachePath(info));
            }

            @Override
            public String getDescription(TietuInfo info) {
                return getImagePath(info);
            }

            @Override
            public SubmitInfo getSubmitInfo(TietuInfo info) {
                // An entry whose mApp equals the editor package wins at once. Otherwise the last
                // entry with an empty mApp is used, or null when there is none or the list is
                // null.
                SubmitInfo result = null;
                if (info.mSubmitInfos != null) {
                    for (SubmitInfo submitInfo : info.mSubmitInfos) {
                        if (submitInfo.mApp.equals(Global.getEditorPackageName())) {
                            result = submitInfo;
                            break;
                        } else if (submitInfo.mApp.equals("")) {
                            result = submitInfo;
                        }
                    }
                }
                return result;
            }

            @Override
            public String getStatTag() {
                return "";
            }
        }, listener);

        helper.submit(info);
    }

    /**
     * The Future returned by the shared executor is discarded.
     */
    private void runAsync(Runnable runnable) {
        RxUtils.getExecutor().submit(runnable);
    }

}
