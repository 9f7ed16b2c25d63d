/*
 * Keeps the catalog of phrase collections shown by the quick-phrase panel as an ordered list of
 * LazyInfo entries saved to a list file, plus a separate recently used entry with its own file.
 * The single instance, created on first request, loads the stored list and rebuilds it from the
 * built-in types when it is empty or unreadable. getUpdatedList then merges, picks up new numbered
 * directories under the corpus root and drops entries whose files are gone. Static helpers map an
 * id to a file path: ids above 30 live in per-id directories, while lower ids are built-in types
 * that prefer a downloaded corpus.ini and otherwise use a bundled "lazy/" path. Reading and
 * writing of list and entry files go through LazyCorpusParse.
 */
package com.baidu.input.lazy;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class LazyCorpusManger {
    static {
        // Runs once when the class loads, so both directories exist before any scan or write.
        // mkdir creates only the last path level, so the root must be created before the cache
        // directory inside it.
        File dir = new File(getCorpusRootDir());
        if (!dir.exists())
            dir.mkdir();
        dir = new File(getCacheDir());
        if (!dir.exists())
            dir.mkdir();
    }

    /**
     * Built-in corpus types; each id equals the constant's ordinal, which getCorpusPath relies on
     * when it indexes values() by id.
     */
    public static enum DefaultLazy {
        LAZY_RECENT(0),
        LAZY_MY(1),
        LAZY_LIUXINGYU(2),
        LAZY_BILIBILI(3),
        LAZY_SHOPPING(4),
        LAZY_TIEBA(5),
        LAZY_LIAOMEI(6),
        LAZY_SUNREN(7),
        LAZY_ZHUANGBI(8),
        LAZY_DIANZAN(9),
        LAZY_ZHENJING(10),
        LAZY_JINGDIANTAICI(11),
        LAZY_LOL(12),
        LAZY_NIHONGYU(13),
        LAZY_LAOGUO(14),
        LAZY_XUESHENGGOU(15),
        LAZY_WANGZHERONGYAO(16),
        LAZY_LANGRENSHA(17),
        LAZY_YOUXITONGYONG(18),
        LAZY_NEW_YEAR(19),
        LAZY_TUWEI(20);

        private final int mId;

        private DefaultLazy(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }
    /**
     * Display order used when rebuilding defaults, which differs from id order. Index 0 must be
     * LAZY_RECENT because resetToDefaults creates that entry itself and starts its loop at 1.
     * LAZY_NEW_YEAR is not listed, so defaults never include it, and LAZY_TUWEI sits at index 3,
     * the slot loadInfoList reinserts it into.
     */
    public static DefaultLazy[] lazyTypes = {
            DefaultLazy.LAZY_RECENT,
            DefaultLazy.LAZY_MY,
            DefaultLazy.LAZY_LIUXINGYU,
            DefaultLazy.LAZY_TUWEI,
            DefaultLazy.LAZY_LIAOMEI,
            DefaultLazy.LAZY_DIANZAN,
            DefaultLazy.LAZY_SUNREN,
            DefaultLazy.LAZY_ZHUANGBI,
            DefaultLazy.LAZY_ZHENJING,
            DefaultLazy.LAZY_BILIBILI,
            DefaultLazy.LAZY_SHOPPING,
            DefaultLazy.LAZY_TIEBA,
            DefaultLazy.LAZY_JINGDIANTAICI,
            DefaultLazy.LAZY_LOL,
            DefaultLazy.LAZY_NIHONGYU,
            DefaultLazy.LAZY_LAOGUO,
            DefaultLazy.LAZY_XUESHENGGOU,
            DefaultLazy.LAZY_WANGZHERONGYAO,
            DefaultLazy.LAZY_LANGRENSHA,
            DefaultLazy.LAZY_YOUXITONGYONG
    };


    private static LazyCorpusManger instance = null;
    /**
     * Process-wide and not persisted; the panel reads it when it builds its tab list.
     */
    private static boolean newYearMode = false;

    /**
     * Ordered catalog; getUpdatedList hands out this same list object, so changes callers make to
     * its entries are what saveInfoList later writes.
     */
    private ArrayList<LazyInfo> infoList;
    /**
     * Stays null until loadRecent or one of its callers first needs it.
     */
    private LazyInfo recentInfo;

    private LazyCorpusManger() {
        loadInfoList();
    }

    /**
     * The first call runs the constructor, which reads the list from disk; later calls return that
     * same object.
     */
    public static LazyCorpusManger getInstance() {
        if (null == instance) {
            instance = new LazyCorpusManger();
        }
        return instance;
    }

    /**
     * 刷新infoList，查找并加入新的语料目录
     */
    public void scanCorpusDirs() {
        // Null when the root is missing, and empty when no directory passes the filter; either way
        // nothing changes.
        File[] files = listCorpusDirs();
        if (files == null || files.length == 0) {
            return;
        }
        //查找文件夹下有新的corpus.ini
        LazyInfo newly = new LazyInfo();
        boolean added = false;
        // newly is one probe object reused for every directory; only its id is set, and
        // infoList.contains matches it through LazyInfo.equals.
        for (int i = 0; i < files.length; i++) {
            try {
                // The filter admits digit-only names, but a name beyond int range still throws
                // NumberFormatException, which the catch handles by scheduling the directory for
                // deletion on exit.
                int id = Integer.parseInt(files[i].getName());
                // Ids up to 30 belong to built-in types, which loadInfoList and resetToDefaults
                // handle, so the scan skips them.
                if (id <= 30) {
                    continue;
                }
                newly.id = id;
                if (infoList.contains(newly)) {
                    continue;
                }
                LazyInfo info = LazyCorpusParse.loadInfo(getCorpusPath(id), true);
                // Example: directory "35" whose corpus.ini has a name and at least one phrase is
                // appended; one with no phrases fails isLoadable and is scheduled for deletion.
                if (isLoadable(info, id)) {
                    infoList.add(info);
                    added = true;
                } else {
                    files[i].deleteOnExit();
                }
            } catch (Exception e) {
                files[i].deleteOnExit();
            }
        }
        // The list is written only when at least one entry was appended.
        if (added) {
            saveList(infoList);
        }
    }

    public File[] listCorpusDirs() {
        String rootPath = getCorpusRootDir();
        File rootFile = new File(rootPath);
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            return null;
        }
        // Accepts only non-empty directories whose names are all digits, so "42" passes while
        // "42a" or an empty "42" does not.
        return rootFile.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    File[] listfiles = file.listFiles();
                    if (listfiles != null && listfiles.length != 0
                            && file.isDirectory()
                            && file.getName().matches("[0-9]*")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Order matters: defaults come first, then the new-year entry is removed, then LAZY_TUWEI is
     * restored. Each step saves when it changes the list.
     */
    private void loadInfoList() {
        String filePath = getListFilePath();
        infoList = LazyCorpusParse.loadInfoList(filePath);
        //没有cat或者配置错误，恢复默认cat
        if (null == infoList || infoList.size() == 0) {
            // An empty or unreadable list also resets the selected tab to LAZY_MY.
            setSelectedId(DefaultLazy.LAZY_MY.getId());
            infoList = new ArrayList<>();
            resetToDefaults();
        }
        //移除新春词库
        int ord = indexOfId(infoList, DefaultLazy.LAZY_NEW_YEAR.mId);
        if (ord >= 0) {
            infoList.remove(ord);
            saveList(infoList);
        }
        //如果cat中没有贴尾，添加贴尾到cat中
        if (indexOfId(infoList, DefaultLazy.LAZY_TUWEI.getId()) < 0) {
            LazyInfo tuwei = LazyCorpusParse.loadInfo(getCorpusPath(DefaultLazy.LAZY_TUWEI.getId()), true);
            // Inserts at index 3, its position in lazyTypes, so the list must already hold at
            // least three entries or add throws IndexOutOfBoundsException.
            infoList.add(3, tuwei);
            saveList(infoList);
        }
    }

    /**
     * Returns the position of the first entry with this id, or -1 when the list is null or has no
     * such entry; null entries are skipped.
     */
    private int indexOfId(ArrayList<LazyInfo> list, int id) {
        if (list != null) {
            for (LazyInfo content : list) {
                if (null != content && content.id == id) {
                    return list.indexOf(content);
                }
            }
        }
        return -1;
    }

    /**
     * Scans first so that newly added directories are in the list before the removal pass.
     */
    public void removeMissingEntries() {
        //确保文件夹下无新文件
        scanCorpusDirs();
        Iterator<LazyInfo> iterator = infoList.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            LazyInfo lazyInfo = iterator.next();
            String path = getCorpusPath(lazyInfo.id);
            // Bundled "lazy/" paths and the recent entry are never checked on disk, so this pass
            // never removes them. A built-in id whose corpus.ini is gone resolves to "lazy/<id>"
            // and is kept.
            if (path.startsWith("lazy/")
                    || lazyInfo.id == DefaultLazy.LAZY_RECENT.getId()) {
                continue;
            }
            File file = new File(path);
            if (!file.exists()) {
                iterator.remove();
                file.deleteOnExit();
                removed = true;
            }
        }
        if (removed) {
            saveList(infoList);
        }
    }

    /**
     * Merges local changes, then scans and prunes. The result is the live list, not a copy.
     */
    public ArrayList<LazyInfo> getUpdatedList() {
        LazyCorpusUpdate.mergeLocalCorpus(infoList);
        removeMissingEntries();

        return infoList;
    }

    /**
     * Clears the list, adds a fresh recent entry, then loads each other type in lazyTypes order
     * and saves the result.
     */
    private void resetToDefaults() {
        infoList.clear();
        infoList.add(createRecentInfo());
        for (int i = 1; i < lazyTypes.length; i++) {
            LazyInfo info = LazyCorpusParse.loadInfo(getCorpusPath(lazyTypes[i].getId()), true);
            // A downloaded corpus.ini is used only if it passes isLoadable and reports the
            // expected id; otherwise the bundled lazy/<id> file is read. A kept download has its
            // contents cleared and nulled, so the catalog stores only the entry and not its
            // phrases.
            if (!isLoadable(info, lazyTypes[i].getId()) || info.id != lazyTypes[i].getId()) {
                info = LazyCorpusParse.loadInfo(getLazyPath(lazyTypes[i].getId()), false);
            } else {
                //只保留词库条目，不保留内容
                info.contents.clear();
                info.contents = null;
            }
            // Types whose bundled file cannot be read are left out.
            if (null != info) {
                infoList.add(info);
            }
        }
        saveList(infoList);
    }

    /**
     * Example: a name of "   " fails; id 1 (LAZY_MY) with null contents passes; any other id needs
     * at least one phrase.
     */
    public boolean isLoadable(LazyInfo info, int id) {
        return info != null && info.mName != null && info.mName.trim().length() != 0
                //“我的词库”允许内容为空
                && (id == DefaultLazy.LAZY_MY.getId() || (info.contents != null
                && info.contents.size() != 0));
    }

    /**
     * True only when the non-blank customIds text contains the current custom id as a substring;
     * null or blank customIds never match.
     */
    public static boolean isForCurrentIme(LazyInfo info) {
        if (info.customIds == null || info.customIds.trim().length() == 0) {
            return false;
        }
        return info.customIds.contains(Global.getCustomId());
    }

    /**
     * True when any listed feature flag is set or option flag 2699 is still unset; the panel then
     * starts on LAZY_MY and skips custom-corpus matching.
     */
    public static boolean shouldUseNewDefault() {
        return Global.featureFlags[29]
                || Global.featureFlags[63]
                || Global.featureFlags[57]
                || Global.featureFlags[60]
                || !Global.option.getFlag(2699)
                || Global.featureFlags[21]
                || Global.featureFlags[23];
    }

    public static boolean getNewYearMode() {
        return newYearMode;
    }

    public static void setNewYearMode(boolean mode) {
        newYearMode = mode;
    }

    public void saveInfoList() {
        saveList(infoList);
    }

    /**
     * Static, so any list can be written to the shared list file.
     */
    public static void saveList(ArrayList<LazyInfo> infoList) {
        LazyCorpusParse.saveInfoList(infoList, getListFilePath());
    }

    public static String getListFilePath() {
        return FilesManager.getInstance().getFilePath("lazy_cat");
    }

    public static String getCacheCatPath() {
        return getCacheDir() + "cache_cat";
    }

    /**
     * Stored as a short in the option store; the panel writes the last viewed id here when it
     * closes.
     */
    public static void setSelectedId(int id) {
        Global.option.setShort(2681, id);
    }

    public static int getDefaultId() {
        return DefaultLazy.LAZY_MY.getId();
    }

    /**
     * Example: id 35 gives <root>35/corpus.ini, id 0 gives the recent file, and id 1 gives
     * <root>1/corpus.ini if it exists, otherwise "lazy/1".
     */
    public static String getCorpusPath(int id) {
        if (id > 30) {
            return getCorpusIniPath(id);
        } else {
            // For ids up to 30 the id indexes values(), so it has to lie between 0 and 20.
            DefaultLazy type = DefaultLazy.values()[id];
            switch (type) {
                case LAZY_RECENT:
                    return FilesManager.getInstance().getFilePath("lazy_recent");
                case LAZY_MY:
                default:
                    return (new File(getCorpusIniPath(id))).exists() ?
                            getCorpusIniPath(id) : getLazyPath(id);
            }
        }
    }

    public static String getCorpusRootDir() {
        return FilesManager.getInstance().getDirPath(".corpus/");
    }

    public static String getCacheDir() {
        return getCorpusRootDir() + ".cache/";
    }

    /**
     * Example: id 7 gives <root>.cache/7 followed by the file separator.
     */
    public static String getCacheDirForId(int id) {
        return new StringBuilder(getCacheDir())
                .append(id)
                .append(File.separator).toString();
    }

    public static String getCacheIniPath(int id) {
        return getCacheDirForId(id) + "corpus.ini";
    }

    /**
     * A relative path outside the corpus root; removeMissingEntries treats this prefix as bundled.
     */
    public static String getLazyPath(int id) {
        return "lazy/" + id;
    }

    public static String getCorpusDir(int id) {
        return getCorpusRootDir() + id + File.separator;
    }

    public static String getCorpusIniPath(int id) {
        return getCorpusDir(id) + "corpus.ini";
    }

    /**
     * Keeps a move-to-front list: an equal item is removed first so it is not duplicated, then the
     * item goes to position 0. Changes stay in memory until saveRecent.
     */
    public void addRecentContent(LazyInfo.Content item) {
        if (recentInfo == null) {
            loadRecent();
        }
        recentInfo.contents.remove(item);
        recentInfo.contents.add(0, item);
        // Each call adds one item, so removing a single last element keeps the list at 18 or
        // fewer; for example, 19 items become 18.
        int ecnt = 18;
        int oldSize = recentInfo.contents.size();
        if (oldSize > ecnt) {
            recentInfo.contents.remove(oldSize - 1);
        }
    }

    /**
     * Writes the in-memory recent entry to its file; the panel calls this on close.
     */
    public void saveRecent() {
        LazyCorpusParse.saveInfo(getCorpusPath(DefaultLazy.LAZY_RECENT.getId()),
                recentInfo);
    }

    public LazyInfo getRecent() {
        if (recentInfo == null) {
            loadRecent();
        }
        return recentInfo;
    }

    /**
     * Afterwards recentInfo and its contents are non-null. A missing or unreadable file yields a
     * fresh empty entry, and a file without phrases gets an empty list.
     */
    public void loadRecent() {
        if (recentInfo == null) {
            recentInfo = LazyCorpusParse.loadInfo(getCorpusPath(DefaultLazy.LAZY_RECENT.getId()), true);
        }
        if (recentInfo == null) {
            recentInfo = createRecentInfo();
        } else if (recentInfo.contents == null) {
            recentInfo.contents = new ArrayList<>();
        }
    }

    /**
     * The display name comes from string resources; the entry is built only in memory.
     */
    private LazyInfo createRecentInfo() {
        LazyInfo info = new LazyInfo();
        info.id = DefaultLazy.LAZY_RECENT.getId();
        info.contents = new ArrayList<>();
        info.mName = Global.getContext().getResources().getString(R.string.lazy_recent);
        info.mImeCode = "0";
        info.flag = 0;

        return info;
    }

    /**
     * getInstance makes sure the instance exists and its list is loaded. The count is then read
     * fresh from the file, not from the cached list, and is 0 when the file or its contents are
     * missing.
     */
    public static int getMyCorpusCount() {
        LazyCorpusManger.getInstance();

        LazyInfo info = LazyCorpusParse.loadInfo(getCorpusPath(DefaultLazy.LAZY_MY.getId()), true);
        if (info != null && info.contents != null) {
            return info.contents.size();
        }
        return 0;
    }

    /**
     * True when LAZY_MY's corpus.ini is absent or is not a regular file.
     */
    public static boolean isMyCorpusMissing() {
        File file = new File(getCorpusIniPath(DefaultLazy.LAZY_MY.getId()));
        return !file.exists() || !file.isFile();
    }

    /**
     * Counts entries marked hide after a full refresh, which may itself rewrite the list file.
     */
    public static int countNewCorpora() {
        LazyCorpusManger mger = LazyCorpusManger.getInstance();
        ArrayList<LazyInfo> list = mger.getUpdatedList();
        int cnt = 0;
        for (LazyInfo content : list) {
            if (content.hide) {
                ++cnt;
            }
        }

        return cnt;
    }
}
