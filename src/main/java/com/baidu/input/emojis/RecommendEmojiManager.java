/*
 * Keeps a single shared registry of recommended tabs under the integer types 0 to 3, each a list
 * of ReCommendEmojiTab. downloadTabs runs on its own thread: it parses a local list file, writes
 * one record directory per entry and starts image downloads. loadTabs reads those directories into
 * pendingTabs on another thread. commitPendingTabs then swaps the read lists into loadedTabs,
 * coordinated by the volatile state field and a lock on pendingTabs. reloadTabs drives the cycle:
 * it starts downloads from option flags, commits any finished read, then schedules a new read.
 * saveTab and readTab write and parse the per-tab text record.
 */
package com.baidu.input.emojis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.ime.keymap.emoji.RecommendEmojiDraw;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.EmojiInfo;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.SymInfo;
import com.baidu.input.layout.store.emoji.EmojiStoreParser;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadManager;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecommendEmojiManager {
    /**
     * volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a reference to a half-built instance.
     */
    private static volatile RecommendEmojiManager instance = null;
    /*
     * 0 表示空闲状态
     * 1 表示已安排读取线程
     * 2 表示正在读取
     * 3 表示读取完成，等待提交
     */
    private volatile byte state = 0;// 当前读取状态
    /**
     * Filled only by the loadTabs thread, and also used as the lock for both reading and
     * committing, keyed by tab type. commitPendingTabs empties the whole map afterwards, so
     * loadTabs recreates a type's list when it finds none.
     */
    HashMap<Integer, ArrayList<ReCommendEmojiTab>> pendingTabs = new HashMap<Integer, ArrayList<ReCommendEmojiTab>>();
    /**
     * Lists handed out live by getTabs. The constructor creates keys 0 to 3, and the code below
     * only clears or refills these lists, never removes a key, so get(type) for 0 to 3 is never
     * null.
     */
    HashMap<Integer, ArrayList<ReCommendEmojiTab>> loadedTabs;

    /**
     * Pre-creates a list per type so later get(type) calls on either map need no null check before
     * the first load.
     */
    private RecommendEmojiManager() {
        pendingTabs.put(0, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        pendingTabs.put(1, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        pendingTabs.put(2, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        pendingTabs.put(3, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        loadedTabs = new HashMap<Integer, ArrayList<ReCommendEmojiTab>>();
        loadedTabs.put(0, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        loadedTabs.put(1, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        loadedTabs.put(2, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
        loadedTabs.put(3, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
    }

    /**
     * Double-checked locking: the unlocked test skips synchronization once created, and the second
     * test inside the lock stops two racing threads from each building an instance.
     */
    public static RecommendEmojiManager getInstance() {
        if (instance == null) {
            synchronized (RecommendEmojiManager.class) {
                if (instance == null) {
                    instance = new RecommendEmojiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for refreshing all tab lists; showCache is passed to commitPendingTabs, which
     * then also prunes invalid tabs. Reads are only scheduled when the loader is idle and no
     * download for that type is running.
     */
    public void reloadTabs(boolean showCache) {
        // For each type, one option set to 1 requests a download and the other set to 1 marks it
        // as running; downloadTabs sets the running one to 1 while it waits and back to 0 at the
        // end.
        boolean emojiLoadOK = Global.option.getInt(2609) == 1;
        boolean emojiLoadPassed = Global.option.getInt(2610) == 1;

        boolean symLoadOK = Global.option.getInt(2780) == 1;
        boolean symLoadPassed = Global.option.getInt(2781) == 1;
        // A requested but not yet running download is started on its own thread, because
        // downloadTabs blocks for up to ten minutes on its latch.
        if (emojiLoadOK) {
            if (!emojiLoadPassed) {// 未在下载，开始下载
                loadedTabs.get(2).clear();
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadTabs(2);
                    }
                });
                th.setName("Emoji_read");
                th.start();
            }
        }
        // While a download is requested or running, the loaded list is emptied so no tab from
        // directories that downloadTabs deletes and rewrites stays listed.
        if (emojiLoadOK || emojiLoadPassed) {
            loadedTabs.get(2).clear();
        }
        if (symLoadOK) {
            if (!symLoadPassed) {
                loadedTabs.get(1).clear();
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadTabs(1);
                    }
                });
                th.setName("Sym_read");
                th.start();
            }
        }
        if (symLoadOK || symLoadPassed) {
            loadedTabs.get(1).clear();
        }
        // Committing first lets a finished read move state from 3 back to 0, so the checks below
        // may schedule the next read in the same call.
        commitPendingTabs(showCache);
        // Three slots, one per type to read; loadTabs skips every -1, and the third slot is never
        // set here.
        int[] types = new int[] { -1, -1, -1 };
        boolean load = false;
        // Reads only when the loaded count differs from the number of valid directories, e.g. 3
        // loaded emoji tabs and 4 matching directories put 2 into the first slot.
        if (!emojiLoadPassed && state == 0) {
            File[] emojiDirs = listTabDirs(2);// 获取表情文件夹
            if (emojiDirs != null && emojiDirs.length > 0 && loadedTabs.get(2).size() != emojiDirs.length) {
                load = true;
                types[0] = 2;
            }
        }
        if (!symLoadPassed && state == 0) {
            File[] symDirs = listTabDirs(1);// 获取符号文件夹
            if (symDirs != null && symDirs.length > 0 && loadedTabs.get(1).size() != symDirs.length) {
                load = true;
                types[1] = 1;
            }
        }
        if (load)
            loadTabs(types);
    }

    /**
     * Marks a tab of type 1 or 2 as needing a download check and rewrites its record without
     * deleting the directory, so the images stay; an index past the end or type 0 does nothing.
     * ensureDownloaded then treats the tab as needing a check.
     */
    public void refreshTab(int type, int index) {
        ArrayList<ReCommendEmojiTab> tabs = loadedTabs.get(type);
        if (tabs != null && tabs.size() > index) {
            ReCommendEmojiTab tab = tabs.get(index);
            if (type != 0) {
                tab.needsDownload = 0;
                saveTab(tab, false);
            }
        }
    }

    /**
     * The unlocked state test avoids locking in the common case. The second test inside the lock
     * matters because the loader holds the same lock for its whole read and sets state 3 only at
     * its end.
     */
    public void commitPendingTabs(final boolean showCache) {
        if (state == 3) {
            synchronized (pendingTabs) {
                if (state == 3) {// 加锁后再次判断
                    Iterator<java.util.Map.Entry<Integer, ArrayList<ReCommendEmojiTab>>> iter = pendingTabs.entrySet()
                            .iterator();
                    while (iter.hasNext()) {
                        java.util.Map.Entry<Integer, ArrayList<ReCommendEmojiTab>> entry = iter.next();
                        int key = entry.getKey();
                        ArrayList<ReCommendEmojiTab> tabs = entry.getValue();
                        // An empty pending list leaves that type's loaded list untouched, so a
                        // read that found nothing does not wipe tabs already shown.
                        if (tabs == null || tabs.size() == 0)
                            continue;
                        for (Iterator<ReCommendEmojiTab> reTabsIter = tabs.iterator(); reTabsIter.hasNext();) {
                            ReCommendEmojiTab reTab = reTabsIter.next();
                            // Before swapping, pending tabs are dropped if their directory
                            // vanished, or, for types other than 0, if their info reports download
                            // state 3, in which case the directory is deleted too.
                            if (!reTab.fileExists()) {
                                reTabsIter.remove();
                            } else {
                                reTab.info.updateState();
                                if (key != 0 && reTab.info.downloadState == 3) {
                                    FileSys.deleteDir(reTab.path);
                                    reTabsIter.remove();
                                }
                            }
                        }
                        // Old tabs release their bitmaps and listener before the list is replaced,
                        // because nothing else holds them afterwards; thumbDrawable exists only
                        // for type 2 tabs.
                        ArrayList<ReCommendEmojiTab> tmpTabs = loadedTabs.get(key);
                        for (ReCommendEmojiTab tab : tmpTabs) {
                            tab.downloadListener = null;
                            if (tab.thumbDrawable != null) {
                                tab.thumbDrawable.getBitmap().recycle();
                                tab.thumbDrawable = null;
                            }
                            tab.thumbnail.recycle();
                            tab.thumbnail = null;
                        }
                        loadedTabs.get(key).clear();
                        loadedTabs.get(key).addAll(tabs);
                        pendingTabs.get(key).clear();
                    }
                    // Removes every key, not just the lists' contents; loadTabs puts a fresh list
                    // back for each type it reads.
                    pendingTabs.clear();
                    // Returning to 0 lets reloadTabs and loadTabs schedule the next read.
                    state = 0;// 回到空闲状态
                }
            }
        }
        if (showCache)
            removeInvalidTabs();
    }

    /**
     * Applies the same pruning as the commit step to the loaded lists in place. It also drops any
     * tab whose ensureDownloaded returns false, which deletes that tab's files when no matching
     * download task remains.
     */
    public void removeInvalidTabs() {
        Iterator<java.util.Map.Entry<Integer, ArrayList<ReCommendEmojiTab>>> iter = loadedTabs.entrySet().iterator();
        while (iter.hasNext()) {
            java.util.Map.Entry<Integer, ArrayList<ReCommendEmojiTab>> entry = iter.next();
            ArrayList<ReCommendEmojiTab> tabs = entry.getValue();
            if (tabs == null || tabs.size() == 0)
                continue;
            for (Iterator<ReCommendEmojiTab> reTabsIter = tabs.iterator(); reTabsIter.hasNext();) {
                ReCommendEmojiTab reTab = reTabsIter.next();
                if (!reTab.fileExists()) {
                    reTabsIter.remove();
                } else {
                    reTab.info.updateState();
                    if (entry.getKey() != 0 && reTab.info.downloadState == 3) {
                        FileSys.deleteDir(reTab.path);
                        reTabsIter.remove();
                    } else if (!reTab.ensureDownloaded())
                        reTabsIter.remove();
                }
            }
        }
    }

    /**
     * Blocking worker for one type, meant for a background thread. It needs storage, permission, a
     * network connection and the list file in the type's save directory. It wipes old numeric tab
     * directories, writes a record per parsed entry and waits up to ten minutes for the image
     * downloads.
     */
    public static void downloadTabs(int type) {
        if (type == 2) {// emoji
            boolean emojiLoadOK = Global.option.getInt(2609) == 1;
            boolean emojiLoadPassed = Global.option.getInt(2610) == 1;
            if (emojiLoadOK && !emojiLoadPassed) {// 下载Emoji开始
                SysInfo.checkSdcard(Global.getAppContext());
                // Returns without touching either option, so the request stays set and the next
                // reloadTabs retries.
                if (!Global.sdcardReady || !PermissionUtils.checkStoragePermission())
                    return;
                NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
                if (Global.networkType <= 0)
                    return;
                String savePath = getSavePath(type);
                if (savePath == null)
                    return;
                String path = savePath + "emoji_recommend";
                // With no list file there is nothing to fetch, so both the request and running
                // options are reset.
                if (!new File(path).exists()) {
                    Global.option.setInt(2609, 0);
                    Global.option.setInt(2610, 0);
                    return;
                }
                byte[] data = FileSys.readFile(path, false);
                final EmojiStoreParser parser = new EmojiStoreParser();
                String dir = null;
                try {
                    dir = FilesManager.getInstance().getDirPath("/.emoji/") + ".emoji_recommend/";
                } catch (StoragePermissionException e2) {
                    return;
                }
                parser.parseEmojiList(Global.getAppContext(), new String(data), 50, 0);
                EmojiInfo[] emojiInfos = parser.emojiInfos;
                if (emojiInfos == null || emojiInfos.length == 0) {
                    Global.option.setInt(2609, 0);
                    Global.option.setInt(2609, 0);
                } else {
                    final DownloadManager manager = DownloadManager.getInstance();
                    // Marked as running before old directories are deleted, so reloadTabs neither
                    // starts a second download nor reads half-written directories meanwhile.
                    Global.option.setInt(2610, 1);// 设置为正在下载状态
                    File[] oldTabs = new File(dir).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory() && file.getName().matches("[0-9]*");
                        }
                    });
                    for (File f : oldTabs) {
                        FileSys.deleteDir(f.getAbsolutePath());
                    }
                    // Adding the entry's position to the current time keeps list order after
                    // loadTabs sorts ascending, e.g. three entries written at time T get T+1, T+2
                    // and T+3.
                    int startTimeBonus = 0;
                    // Two counts per entry, one for the image and one for the thumbnail, e.g. 5
                    // entries start at 10. An entry skipped below counts down both at once, so
                    // with one skipped, 8 remain for the downloads to release.
                    final CountDownLatch latch = new CountDownLatch(emojiInfos.length * 2);// 有一半是缩略图
                    for (EmojiInfo emojiInfo : emojiInfos) {
                        startTimeBonus++;
                        ReCommendEmojiTab newTab = new ReCommendEmojiTab();
                        newTab.info = emojiInfo;
                        // Same layout as getSavePath(2) plus uid, which is where loadTabs and
                        // readTab look for the record.
                        newTab.path = dir + newTab.info.uid + File.separator;
                        // Entries for which createDownloadTask returns a task, or whose state is
                        // already 3, get no directory and release both of their counts.
                        if (newTab.info.createDownloadTask() != null) {
                            latch.countDown();
                            latch.countDown();
                        } else {
                            newTab.info.updateState();
                            if (newTab.info.downloadState == 3) {
                                latch.countDown();
                                latch.countDown();
                            } else {
                                newTab.sortTime = System.currentTimeMillis() + startTimeBonus;
                                saveTab(newTab, true);// 保存
                                // Any leftover image is deleted first, so the directory ends with
                                // exactly the record, image and thumbnail, the three files
                                // listTabDirs(2) requires.
                                String installFile = newTab.path + newTab.info.uid + ".png";
                                File file = new File(installFile);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // A task already registered in DownloadManager under this url and
                                // target file is not started a second time.
                                if (manager.get(manager.computeKey(newTab.info.groupName, installFile)) == null) {
                                    DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(newTab.info.groupName,
                                            installFile);
                                    AbsReqTask.TaskListener emojiInfoTaskListener = new AbsReqTask.TaskListener() {

                                        @Override
                                        public void onTaskStateChanged(AbsReqTask task, int state) {
                                            // Only the task state 3 releases a count; other state
                                            // changes are ignored.
                                            if (state == 3) {
                                                latch.countDown();
                                            }
                                        }
                                    };

                                    DownloadTaskWrapper wrapperTask = new DownloadTaskWrapper(Global.getAppContext(), param,
                                            (byte) 2, emojiInfoTaskListener);
                                    wrapperTask.setDescriptionVisible(false);
                                    wrapperTask.start();
                                }
                                String thumbInstallFile = newTab.path + newTab.info.uid + "thumb.png";
                                File thumbFile = new File(thumbInstallFile);
                                if (thumbFile.exists()) {
                                    thumbFile.delete();
                                }
                                if (manager.get(manager.computeKey(newTab.info.thumbUrl, thumbInstallFile)) == null) {
                                    DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(newTab.info.thumbUrl,
                                            thumbInstallFile);
                                    AbsReqTask.TaskListener emojiInfoTaskListener = new AbsReqTask.TaskListener() {

                                        @Override
                                        public void onTaskStateChanged(AbsReqTask task, int state) {
                                            if (state == 3) {
                                                latch.countDown();
                                            }
                                        }
                                    };

                                    DownloadTaskWrapper wrapperTask = new DownloadTaskWrapper(Global.getAppContext(), param,
                                            (byte) 2, emojiInfoTaskListener);
                                    wrapperTask.setDescriptionVisible(false);
                                    wrapperTask.start();
                                }
                            }
                        }
                    }
                    try {
                        // Only when every count reaches zero within the wait is the request option
                        // cleared, flag 2663 set false and the list file deleted. On timeout or
                        // interruption the request stays at 1, so a later reloadTabs starts again.
                        boolean isComplete = latch.await(10 * 60 * 1000, TimeUnit.MILLISECONDS);// 10分钟超时
                        if (isComplete) {
                            Global.option.setInt(2609, 0);
                            Global.option.setFlag(2663, false);
                            FileSys.delete(path);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                // The running option is reset whichever way the wait ended, letting reloadTabs
                // read the directories written above.
                Global.option.setInt(2610, 0);
            }
        }
        // Same flow as the emoji branch with its own options, list file and directory, but only a
        // thumbnail is downloaded per entry.
        if (type == 1) {// sym
            boolean symLoadOK = Global.option.getInt(2780) == 1;
            boolean symLoadPassed = Global.option.getInt(2781) == 1;
            if (symLoadOK && !symLoadPassed) {// 下载符号开始
                SysInfo.checkSdcard(Global.getAppContext());
                if (!Global.sdcardReady || !PermissionUtils.checkStoragePermission())
                    return;
                NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
                if (Global.networkType <= 0)
                    return;
                String savePath = getSavePath(type);
                if (savePath == null)
                    return;
                String path = savePath + "sym_recommend";
                if (!new File(path).exists()) {
                    Global.option.setInt(2780, 0);
                    Global.option.setInt(2781, 0);
                    return;
                }
                byte[] data = FileSys.readFile(path, false);
                final EmojiStoreParser parser = new EmojiStoreParser();
                String dir = null;
                try {
                    dir = FilesManager.getInstance().getDirPath("/.emoji/") + ".sym_recommend/";
                } catch (StoragePermissionException e2) {
                    return;
                }
                parser.parseSymList(Global.getAppContext(), new String(data), 50, 0);
                EmojiInfo[] symInfos = parser.emojiInfos;
                if (symInfos == null || symInfos.length == 0) {
                    Global.option.setInt(2780, 0);
                    Global.option.setInt(2780, 0);
                } else {
                    final DownloadManager manager = DownloadManager.getInstance();
                    Global.option.setInt(2781, 1);// 设置为正在下载状态
                    File[] oldTabs = new File(dir).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory() && file.getName().matches("[0-9]*");
                        }
                    });
                    for (File f : oldTabs) {
                        FileSys.deleteDir(f.getAbsolutePath());
                    }
                    int startTimeBonus = 0;
                    // One count per entry, since only the thumbnail is fetched.
                    final CountDownLatch latch = new CountDownLatch(symInfos.length);
                    for (EmojiInfo symInfo : symInfos) {
                        startTimeBonus++;
                        ReCommendEmojiTab newTab = new ReCommendEmojiTab();
                        newTab.info = symInfo;
                        newTab.path = dir + newTab.info.uid + File.separator;
                        // The cast requires every parsed entry to be a SymInfo; its category is
                        // kept in the saved record.
                        newTab.category = ((SymInfo) symInfo).category;
                        if (newTab.info.createDownloadTask() != null) {
                            latch.countDown();
                        } else {
                            newTab.info.updateState();
                            if (newTab.info.downloadState == 3) {
                                latch.countDown();
                            } else {
                                newTab.sortTime = System.currentTimeMillis() + startTimeBonus;
                                saveTab(newTab, true);// 保存
                                String thumbInstallFile = newTab.path + newTab.info.uid + "thumb.png";
                                File thumbFile = new File(thumbInstallFile);
                                if (thumbFile.exists()) {
                                    thumbFile.delete();
                                }
                                if (manager.get(manager.computeKey(newTab.info.thumbUrl, thumbInstallFile)) == null) {
                                    DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(newTab.info.thumbUrl,
                                            thumbInstallFile);
                                    AbsReqTask.TaskListener emojiInfoTaskListener = new AbsReqTask.TaskListener() {

                                        @Override
                                        public void onTaskStateChanged(AbsReqTask task, int state) {
                                            if (state == 3) {
                                                latch.countDown();
                                            }
                                        }
                                    };

                                    DownloadTaskWrapper wrapperTask = new DownloadTaskWrapper(Global.getAppContext(), param,
                                            (byte) 2, emojiInfoTaskListener);
                                    wrapperTask.setDescriptionVisible(false);
                                    wrapperTask.start();
                                }
                            }
                        }
                    }
                    try {
                        boolean isComplete = latch.await(10 * 60 * 1000, TimeUnit.MILLISECONDS);// 10分钟超时
                        if (isComplete) {
                            Global.option.setInt(2780, 0);
                            Global.option.setFlag(2663, false);
                            FileSys.delete(path);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                Global.option.setInt(2781, 0);
            }
        }
    }

    /**
     * Returns the live list, which commitPendingTabs and removeInvalidTabs mutate in place; null
     * for a type outside 0 to 3.
     */
    public ArrayList<ReCommendEmojiTab> getTabs(int type) {
        return loadedTabs.get(type);
    }

    /**
     * Only types 0, 1 and 2 are checked; type 3 lists are ignored.
     */
    public boolean hasAnyTabs() {
        return (loadedTabs.get(2).size() > 0) || (loadedTabs.get(1).size() > 0) || (loadedTabs.get(0).size() > 0);
    }

    public boolean hasTabsOfType(int type) {
        return type == 1 || type == 2 || type == 0 ? loadedTabs.get(type).size() > 0 : false;
    }

    /**
     * Schedules one background read of the given types into pendingTabs. The state test and set
     * happen on the caller's thread before the thread starts, so overlapping calls return early
     * while a read is scheduled, running or awaiting commit.
     */
    public void loadTabs(final int[] types) {
        if (state > 0)
            return;
        state = 1;
        Thread goTabTh = new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is held for the whole read, so commitPendingTabs cannot swap a
                // half-filled list.
                synchronized (pendingTabs) {
                    state = 2;
                    for (int type : types) {
                        // Type 0 and the -1 placeholders are never read here.
                        if (type < 0 || type == 0) {
                            continue;
                        }
                        File[] tabDirs = listTabDirs(type);
                        if (tabDirs == null || tabDirs.length == 0) {
                            continue;
                        }
                        if (pendingTabs.get(type) == null)
                            pendingTabs.put(type, new ArrayList<RecommendEmojiManager.ReCommendEmojiTab>());
                        ArrayList<ReCommendEmojiTab> tabList = pendingTabs.get(type);
                        tabList.clear();
                        String savePath = getSavePath(type);
                        if (savePath == null)
                            continue;
                        for (File tabDir : tabDirs) {
                            String tabName = tabDir.getName();
                            ReCommendEmojiTab reTab = readTab(tabName, type);
                            // Any directory that fails a step below is deleted and skipped: an
                            // unreadable record, a task returned by createDownloadTask, download
                            // state 3, or an image that does not decode.
                            if (reTab == null) {// 如果读取不成功
                                FileSys.deleteDir(tabDir.getPath());
                                continue;
                            }
                            reTab.path = savePath + reTab.info.uid + File.separator;
                            reTab.type = type;
                            if (reTab.info.createDownloadTask() != null) {
                                FileSys.deleteDir(tabDir.getPath());
                                continue;
                            } else {
                                reTab.info.updateState();
                                if (reTab.info.downloadState == 3) {
                                    FileSys.deleteDir(tabDir.getPath());
                                    continue;
                                }
                            }
                            // Emoji tabs also get a grayscale copy of the main image, made by
                            // setting saturation to 0.
                            if (type == 2) {// emoji
                                reTab.thumbDrawable = new BitmapDrawable(reTab.path + reTab.info.uid + ".png");
                                ColorMatrix matrix = new ColorMatrix();
                                matrix.setSaturation(0);
                                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
                                reTab.thumbDrawable.setColorFilter(colorFilter);
                                if (reTab.thumbDrawable.getBitmap() == null) {// 如果读取不成功
                                    FileSys.deleteDir(tabDir.getPath());
                                    continue;
                                }
                            }
                            reTab.thumbnail = BitmapFactory.decodeFile(reTab.path + reTab.info.uid + "thumb.png");
                            if (reTab.thumbnail == null) {// 如果读取不成功
                                FileSys.deleteDir(tabDir.getPath());
                                continue;
                            }
                            // Entries with download state 3 were dropped above, so this always
                            // sets 0.
                            reTab.state = reTab.info.downloadState == 3 ? 3 : 0;
                            tabList.add(reTab);
                        }
                        // Ascending by sortTime, so entries written earlier by downloadTabs come
                        // first.
                        Collections.sort(tabList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                ReCommendEmojiTab tab1 = (ReCommendEmojiTab) o1;
                                ReCommendEmojiTab tab2 = (ReCommendEmojiTab) o2;
                                if (tab1.sortTime > tab2.sortTime)
                                    return 1;
                                else
                                    return -1;
                            }
                        });
                    }
                    // Set while still holding the lock; commitPendingTabs checks for 3 before it
                    // takes the list.
                    state = 3;
                }
            }
        });
        goTabTh.start();
    }

    /**
     * Returns the per-type directory with a trailing separator, or null for a type outside 0 to 2
     * or when FilesManager reports missing storage permission.
     */
    public static String getSavePath(int type) {
        String savePath = null;
        try {
            if (type == 0) {
                savePath = FilesManager.getInstance().getDirPath("/.emoji/") + ".def_emoji_recommend/";
            } else if (type == 1) {
                savePath = FilesManager.getInstance().getDirPath("/.emoji/") + ".sym_recommend/";
            } else if (type == 2) {
                savePath = FilesManager.getInstance().getDirPath("/.emoji/") + ".emoji_recommend/";
            }
        } catch (StoragePermissionException e2) {
            savePath = null;
        }
        return savePath;
    }

    /**
     * Type 0 yields the single def_emoji_recommend entry inside its save directory, when present.
     * Types 1 and 2 list subdirectories with all-digit names; type 1 only needs a readable listing
     * and type 2 needs exactly three entries. Returns null when the save directory is missing or
     * the type is unknown.
     */
    public File[] listTabDirs(int type) {
        File[] files = null;
        if (type == 0) {// 默认表情包
            String savePath = getSavePath(type);
            if (savePath != null) {
                savePath = savePath + "def_emoji_recommend";
                File file = new File(savePath);
                if (!file.exists())
                    return null;
                files = new File[] { file };
            }
        } else if (type == 1) {
            String savePath = getSavePath(type);
            if (savePath != null) {
                File file = new File(savePath);
                if (!file.exists())
                    return null;
                files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory() && file.getName().matches("[0-9]*") && file.listFiles() != null;
                    }
                });
            }
        } else if (type == 2) {// emoji 表情包文件夹中须有三个文件
            String savePath = getSavePath(type);
            if (savePath != null) {
                File file = new File(savePath);
                if (!file.exists())
                    return null;
                files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory() && file.getName().matches("[0-9]*")
                                && (file.listFiles() != null && file.listFiles().length == 3);
                    }
                });
            }
        }
        return files;
    }

    /**
     * The record has twelve fields joined by "##`##", and the last holds the four ad values joined
     * by "##_##", matching what readTab expects.
     */
    public static void saveTab(ReCommendEmojiTab tab, boolean removeOld) {
        StringBuffer bf = new StringBuffer(tab.info.uid).append("##`##").append(tab.info.name).append("##`##")
                .append(tab.info.url).append("##`##").append(tab.info.path).append("##`##")
                .append(tab.info.installDir).append("##`##").append(tab.expireTime).append("##`##")
                .append(tab.needsDownload).append("##`##")
                .append(tab.info.thumbUrl).append("##`##").append(tab.info.groupName).append("##`##")
                .append(tab.category).append("##`##").append(tab.sortTime).append("##`##")
                .append(tab.info.adWidth).append("##_##").append(tab.info.adHeight).append("##_##")
                .append(tab.info.adPosY).append("##_##").append(tab.info.adPosX);
        // removeOld wipes the directory and any images in it, as downloadTabs wants; refreshTab
        // passes false to keep the downloaded files.
        File file = new File(tab.path);
        if (file.exists() && removeOld) {
            FileSys.deleteDir(tab.path);
        }
        // mkdir creates only the last directory level, so the type's save directory must already
        // exist.
        file.mkdir();
        FileSys.writeFile(tab.path + tab.info.uid, bf.toString().getBytes());
    }

    /**
     * Reads savePath/tabName/tabName and returns null on a missing or empty file, on fewer than
     * twelve fields, on a first field of 0, or when any number fails to parse. loadTabs then
     * deletes the directory.
     */
    public ReCommendEmojiTab readTab(String tabName, int type) {
        ReCommendEmojiTab tab = null;
        String savePath = getSavePath(type);
        if (savePath != null) {
            String path = savePath + tabName + File.separator + tabName;
            byte[] data = FileSys.readFile(path, false);
            if (data == null || data.length == 0) {
                return tab;
            }
            String str = new String(data);
            String[] args = str.split("##`##");
            if (args == null || args.length < 12)
                return tab;// 数组长度不对，视为读取失败
            try {
                // e.g. a first field "17" builds an info for id 17, and a last field
                // "10##_##20##_##30##_##40" sets width 10, height 20, y 30 and x 40.
                int num = Integer.valueOf(args[0]);
                if (num != 0) {
                    tab = new ReCommendEmojiTab();
                    EmojiInfo emojiInfo = null;
                    // Type 2 builds an emoji info; every other type builds a sym info.
                    if (type == 2) {
                        emojiInfo = EmojiInfoFactory.createEmojiInfo(num);
                    } else {
                        emojiInfo = EmojiInfoFactory.createSymInfo(num);
                    }
                    // uid is rebuilt from the factory's id rather than copied from the stored
                    // string.
                    emojiInfo.uid = "" + emojiInfo.id;
                    emojiInfo.name = args[1];
                    emojiInfo.url = args[2];
                    emojiInfo.path = args[3];
                    emojiInfo.installDir = args[4];
                    tab.expireTime = Long.valueOf(args[5]);
                    tab.needsDownload = Long.valueOf(args[6]);
                    emojiInfo.thumbUrl = args[7];
                    emojiInfo.groupName = args[8];
                    tab.category = args[9];
                    tab.sortTime = Long.valueOf(args[10]);
                    String[] advPos = args[11].split("##_##");
                    // Ad values are applied only when exactly four parts are present; otherwise
                    // the factory's values stay.
                    if (advPos != null && advPos.length == 4) {
                        emojiInfo.adWidth = Integer.valueOf(advPos[0]);
                        emojiInfo.adHeight = Integer.valueOf(advPos[1]);
                        emojiInfo.adPosY = Integer.valueOf(advPos[2]);
                        emojiInfo.adPosX = Integer.valueOf(advPos[3]);
                    }
                    tab.info = emojiInfo;
                }
            } catch (Exception e) {
                tab = null;
            }
        }
        return tab;
    }

    /**
     * Holds one tab's parsed info plus runtime bitmaps, its directory and ordering data; the
     * persisted fields are written by saveTab and read by readTab.
     */
    public static class ReCommendEmojiTab {
        public EmojiInfo info;
        public int state = 0;// 本地状态
        /**
         * 表情的有效期
         */
        public long expireTime = 24 * 60 * 60 * 1000 * 7 + System.currentTimeMillis();// 默认为7天
        public String category;// 分类
        public String path;// 本地路径
        public int retryLimit = 3;// 重试次数
        public int type;// 标签属于的类型
        // 为0时需检查下载任务，见 ensureDownloaded
        public long needsDownload = 1;
        public long sortTime;// 排序值
        /**
         * Grayscale drawable of the main image, built only for type 2; its bitmap is recycled when
         * commitPendingTabs replaces the list.
         */
        public BitmapDrawable thumbDrawable;
        /**
         * Decoded from the uid plus "thumb.png" file, and recycled when commitPendingTabs replaces
         * the list.
         */
        public Bitmap thumbnail;
        public RecommendEmojiDraw.RecommendEmojiDownloadListener downloadListener;
        public int progress;

        /**
         * Checks only that the tab's directory exists, not the files inside it.
         */
        public boolean fileExists() {
            File file = new File(path);
            return file.exists();
        }

        // needsDownload 不为0时返回true；为0时返回false，若已无下载任务则删除本地文件
        public boolean ensureDownloaded() {
            if (needsDownload == 0) {
                DownloadManager manager = DownloadManager.getInstance();
                // The lookup key is built from info.url and info.path, so only a task registered
                // under that pair keeps the files from deletion.
                if (manager.get(manager.computeKey(info.url, info.path)) == null) {// 可能都完成了
                    deleteFiles();
                }
            } else {
                return true;
            }
            return false;
        }

        /**
         * Deletes the whole tab directory, record included, so the next read no longer finds the
         * tab.
         */
        public void deleteFiles() {
            FileSys.deleteDir(path);
        }
    }
}
