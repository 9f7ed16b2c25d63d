/*
 * Singleton that reads, edits and writes per-package game corpus files of up to 20 phrases each.
 * It also keeps a harmony word-replacement map and tracks user-added games and user-edited
 * packages. Public async methods do their disk work on the shared RxUtils executor, then post to
 * the static handler so callbacks run on the main thread. Writes go through the synchronized
 * saveBean, and syncBeansWithDisk merges a server bean list with local files, keeping the phrases
 * of packages that recordUpdatedPackage stored in preferences. currentBean caches the foreground
 * package's bean; load or applyCurrentBean fill it, and clearCurrentBean or release drop it.
 */
package com.baidu.input.gamekeyboard;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.baidu.StatisticsManager2;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.beans.HarmonyCorpusBean;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class GameCorpusFileManager {

    /**
     * Bound to the main looper; worker tasks post their results here so ICallback.onResult runs on
     * the main thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced wholesale by setGameCorpusList; the getter returns this same mutable list.
     */
    private List<GameCorpusBean> gameCorpusList = new ArrayList<>();
    /**
     * Null until loadHarmonyCorpus publishes a finished map, and reset to null by
     * clearHarmonyCache to force a reload. It is volatile so a map published by the worker is seen
     * by callers on other threads.
     */
    private volatile Map<String, String> harmonyCorpusMap;
    /**
     * In-memory added-games list; stays null until addGamePackage installs the list read from
     * disk.
     */
    private List<String> addedGameList;

    /**
     * Bean of the foreground package; applyCurrentBean uses it to skip a disk read while the
     * package name still matches.
     */
    private GameCorpusBean currentBean;


    private GameCorpusFileManager() {}

    public Executor getExecutor() {
        return RxUtils.getExecutor();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, lazily and
     * thread-safely, without explicit locking.
     */
    static class LazyHolder {
        private static final GameCorpusFileManager INSTANCE = new GameCorpusFileManager();

        private LazyHolder() {}
    }

    public static final GameCorpusFileManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Null or empty input is ignored, so the previous contents stay in place.
     */
    public void setGameCorpusList(List<GameCorpusBean> gameCorpusList) {
        if (gameCorpusList != null && !gameCorpusList.isEmpty()) {
            this.gameCorpusList.clear();

            this.gameCorpusList.addAll(gameCorpusList);
        }
    }

    public List<GameCorpusBean> getGameCorpusList() {
        return this.gameCorpusList;
    }

    /**
     * Reads the path variant with the flag set to true, which saveBeanAsync, syncBeansWithDisk and
     * updateEntryAsync also write.
     */
    private GameCorpusBean loadBean(String pkg) {
        return GameCorpusParse.readCorpusInfo(GameCorpusParse.getCorpusPath(pkg, true));
    }

    public void loadBeanAsync(final String pkg, final ICallback<GameCorpusBean> callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final GameCorpusBean bean = loadBean(pkg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(bean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the path variant with the flag set to false, which updateEntryAsyncQuiet writes, so
     * applyCurrentBean and load see quiet edits.
     */
    private GameCorpusBean loadBeanRaw(String pkg) {
        return GameCorpusParse.readCorpusInfo(GameCorpusParse.getCorpusPath(pkg, false));
    }

    public void loadBeanRawAsync(final String pkg, final ICallback<GameCorpusBean> callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final GameCorpusBean bean = loadBeanRaw(pkg);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(bean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Edits the phrase list on the flag-true path and, on success, records the current uid as
     * user-edited so later whitelist syncs keep its phrases. The callback is called on the main
     * thread without a null check, so callers must pass one.
     */
    public void updateEntryAsync(
            final GameCorpusBean bean,
            final String newBean,
            final String oldBean,
            final ICallback<Boolean> callback
    ) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = updateEntry(bean, newBean, oldBean, true);
                if (result) {
                    recordUpdatedPackage(GameCorpusSetting.getCurrentUid());
                }
                // 更新结果后回到主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Applies one phrase edit to the bean's list, keeps it within 20 entries, and writes it to the
     * path chosen by isRaw. An empty newBean returns false. A newBean equal to oldBean returns
     * true without writing anything. A null bean is replaced by a fresh one owned by the current
     * uid, with sizeSwitch off.
     */
    private boolean updateEntry(
            GameCorpusBean bean,
            String newBean,
            String oldBean,
            boolean isRaw) {
        boolean isSuccess = false;
        if (TextUtils.isEmpty(newBean)) {
            return isSuccess;
        }
        if (newBean.equals(oldBean)) {
            return true;
        }
        if (null == bean) {
            bean = new GameCorpusBean();
            List<String> data = new ArrayList<>(20);
            bean.setData(data);
            bean.setPkgName(GameCorpusSetting.getCurrentUid());
            bean.setSizeSwitch(false);
        }
        List<String> corpusList = bean.getData();
        // A bean read without data gets an empty list so the edits below can work in place.
        if (null == corpusList) {
            bean.setData(new ArrayList<>(20));
            corpusList = bean.getData();
        }

        // index is where newBean already sits, or -1; selectionIndex is the slot of the candidate
        // being replaced, taken from GameCorpusSetting.
        int index = corpusList.indexOf(newBean);
        int selectionIndex = GameCorpusSetting.getSelectionIndex();
        // With no old phrase, newBean goes to the front. If it already sits within the first 20 it
        // is moved there. Otherwise, once the list holds 20, the entry at index 19 is evicted
        // first, so a full list of 20 stays at 20.
        if (oldBean == null) {
            if (!(index < 20 && index >= 0)) {
                if ((corpusList.size() + 1) > 20) {
                    corpusList.remove(19);
                    corpusList.add(0, newBean);
                } else {
                    corpusList.add(0, newBean);
                }
            } else { // 包含当前项，将该项移到首位
                corpusList.remove(index);
                corpusList.add(0, newBean);
            }
        } else if (index < 20 && index >= 0) {
            // 存在候选项，清除旧项，将新项拿到首位
            corpusList.remove(selectionIndex);
            // Example: list [a, b, c], selectionIndex 1 and newBean c. Removing b gives [a, c]; c
            // is then found at 1, removed and reinserted at the front, giving [c, a].
            int replaceIndex = corpusList.indexOf(newBean);

            if (replaceIndex >= 0) {
                corpusList.remove(replaceIndex);
                corpusList.add(0, newBean);
            } else {
                corpusList.add(0, newBean);
            }
        } else {
            /* 不包含最新项 替换带替换项 */
            if (selectionIndex < 0 || selectionIndex > 19) {
                // An out-of-range selection falls back to slot 0, so the first phrase is the one
                // overwritten.
                selectionIndex = 0;
            }
            // set keeps the list length and order; newBean simply takes the selected slot.
            corpusList.set(selectionIndex, newBean);
        }
        String path = GameCorpusParse.getCorpusPath(bean.getPkgName(), isRaw);
        isSuccess = saveBean(bean, path);

        return isSuccess;
    }

    /**
     * Writes to the flag-true path. bean must be non-null, since its package name is read before
     * saveBean's own null check.
     */
    public void saveBeanAsync(final GameCorpusBean bean, final ICallback<Boolean> callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = saveBean(bean, GameCorpusParse.getCorpusPath(bean.getPkgName(), true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the manager, so writes from different executor tasks and syncBeansWithDisk
     * run one at a time. If a plain file occupies the parent directory's path, it is deleted and
     * the directory created before GameCorpusParse writes. A null bean or an empty path returns
     * false without touching disk.
     */
    private synchronized boolean saveBean(GameCorpusBean bean, String path) {
        boolean isSuccess = false;
        if (null != bean && null != path && !path.isEmpty()) {
            File file = new File(path);
            if (file.getParentFile().exists()
                    && file.getParentFile().isFile()) {
                file.getParentFile().delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            isSuccess = GameCorpusParse.saveCorpusBean(bean, path);
        }
        return isSuccess;
    }

    /**
     * Full sync with ignoreUpdated true, which also deletes local files whose package is absent
     * from beans.
     */
    public void refreshAllBeans(List<GameCorpusBean> beans) {
        refreshBeansAsync(beans, true);
    }

    public void refreshBeansAsync(final List<GameCorpusBean> beans, boolean ignoreUpdated) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncBeansWithDisk(beans, ignoreUpdated);
            }
        });
    }

    /**
     * Merges a server bean list into the corpus directory. With no directory, or no files in it,
     * the beans are handed to saveAllBeans, which writes the first 20 asynchronously. When
     * ignoreUpdated is true, files named after packages not in the list are deleted first.
     */
    private synchronized void syncBeansWithDisk(List<GameCorpusBean> beans, boolean ignoreUpdated) {
        if (beans != null) {
            File corpusDir = new File(GameCorpusParse.getCorpusDir());
            if (!corpusDir.exists()) {
                saveAllBeans(beans);
                return;
            }
            String[] fileStrList = corpusDir.list();
            if (CollectionUtil.isEmpty(fileStrList)) {
                saveAllBeans(beans);
                return;
            }
            List<String> fileNames = new ArrayList<>(Arrays.asList(fileStrList));
            if (ignoreUpdated) { // 删除本地存在但不在列表中的包名文件
                List<String> pkgNames = new ArrayList<>();
                for (GameCorpusBean bean : beans) {
                    if (bean != null && !TextUtils.isEmpty(bean.getPkgName())) {
                        pkgNames.add(bean.getPkgName());
                    }
                }
                Iterator fileItor = fileNames.iterator();
                String fileName;
                while (fileItor.hasNext()) {
                    fileName = (String) fileItor.next();
                    // File names are package names, so a file survives only when some non-null
                    // bean carries exactly that package name.
                    if (!pkgNames.contains(fileName)) {
                        FileUtils.delete(GameCorpusParse.getCorpusPath(fileName, true));
                        fileItor.remove();
                    }
                }
            }
            // Every file was removed, so nothing local is left to merge.
            if (CollectionUtil.isNullOrEmpty(fileNames)) {
                saveAllBeans(beans);
                return;
            }
            boolean isFound; // 如果本次请求的列表项在本地存在
            // A bean whose package file exists and is recorded as user-edited takes the phrase
            // list from the local file before it is saved. This keeps the user's phrases while the
            // server's other fields, such as sizeSwitch, are applied. Beans with no matching file
            // are written as received.
            for (GameCorpusBean bean : beans) {
                if (bean != null) {
                    isFound = false;
                    for (String fileName : fileNames) {
                        if (!TextUtils.isEmpty(fileName)) {
                            if (fileName.equals(bean.getPkgName()) && isUpdatedPackage(fileName)) {
                                GameCorpusBean localBean = loadBean(bean.getPkgName());
                                isFound = true;
                                if (localBean != null) {
                                    bean.setData(localBean.getData());
                                }
                                saveBean(bean, GameCorpusParse.getCorpusPath(bean.getPkgName(), true));
                                continue;
                            }
                            isFound = false;
                        }
                    }
                    if (!isFound) {
                        saveBean(bean, GameCorpusParse.getCorpusPath(bean.getPkgName(), true));
                    }
                }
            }
        }
    }

    /**
     * Writes on the flag-true path, limited to the first 20 beans, on the executor.
     */
    public void saveAllBeans(List<GameCorpusBean> gameCorpusList) {
        saveBeansAsync(gameCorpusList, true);
    }

    /**
     * Same edit as updateEntryAsync, but on the flag-false path and without recording the package
     * as user-edited; the callback may be null here.
     */
    public void updateEntryAsyncQuiet(final GameCorpusBean bean,
                               final String newBean,
                               final String oldBean,
                               final ICallback<Boolean> callback) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = updateEntry(bean, newBean, oldBean, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Beans past index 19 and null beans are skipped, and the individual save results are
     * discarded.
     */
    private void saveBeansAsync(final List<GameCorpusBean> gameCorpusList, final boolean isRaw) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int len = gameCorpusList.size() > 20 ? 20 : gameCorpusList.size();
                String path;
                for (int i = 0; i < len; i++) {
                    GameCorpusBean gameCorpusBean = gameCorpusList.get(i);
                    if (null != gameCorpusBean) {
                        path = GameCorpusParse.getCorpusPath(gameCorpusBean.getPkgName(), isRaw);
                        saveBean(gameCorpusBean, path);
                    }
                }
            }
        });
    }

    /**
     * path is appended to the history directory, not to the corpus directory.
     */
    public void deleteFileAsync(final ICallback<Boolean> callback, final String path) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = FileUtils.delete(GameCorpusParse.getHistoryDir() + path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    public void readFileAsync(final ICallback<String> callback, final File path) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String result = FileUtils.readText(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds bean as the newest phrase for the current foreground package through a quiet update. If
     * the cached currentBean is null or belongs to another package, the raw bean is read and
     * cached first. If no bean exists on disk, updateEntry creates one for the current uid.
     */
    public void applyCurrentBean(final String bean) {
        if (currentBean != null && Global.getCurrentPackageName().equals(currentBean.getPkgName())) {
            updateEntryAsyncQuiet(currentBean, bean, null, null);
        } else {
            getInstance().loadBeanRawAsync(Global.getCurrentPackageName(), new ICallback() {
                @Override
                public void onResult(Object o) {
                    setCurrent((GameCorpusBean) o);
                }

                // Runs on the main thread after loadBeanRawAsync, so currentBean is set before the
                // quiet update is queued.
                public void setCurrent(GameCorpusBean stBean) {
                    currentBean = stBean;
                    updateEntryAsyncQuiet(currentBean, bean, null, null);
                }
            });
        }
    }

    /**
     * Does nothing while a non-empty map is published. Each replace list adds its first element as
     * the key and its second as the value; lists shorter than two are skipped. A repeated key
     * keeps its first position but takes the last value.
     */
    public void loadHarmonyCorpus() {
        if (CollectionUtil.isEmpty(harmonyCorpusMap)) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<HarmonyCorpusBean> corpusList = GameCorpusParse.readHarmonyCorpus(
                            FilesManager.getInstance().getFilePath("game/") + "harmony_corpus");
                    // If the file yields no entries, the map stays null and the next
                    // replaceHarmonyWords call schedules another read.
                    if (!CollectionUtil.isNullOrEmpty(corpusList)) {
                        // Filled locally and published only once complete, so
                        // replaceHarmonyWords never sees a partly built map.
                        Map<String, String> map = Collections.synchronizedMap(new LinkedHashMap<String, String>());
                        for (HarmonyCorpusBean bean : corpusList) {
                            if (bean != null && !CollectionUtil.isNullOrEmpty(bean.getReplaceLists())) {
                                for (List<String> replaceList : bean.getReplaceLists()) {
                                    if (!CollectionUtil.isNullOrEmpty(replaceList) && replaceList.size() >= 2) {
                                        map.put(replaceList.get(0), replaceList.get(1));
                                    }
                                }
                            }
                        }
                        harmonyCorpusMap = map;
                    }
                }
            });
        }
    }

    /**
     * Until the map is published, each call schedules a load and returns srcText unchanged. So
     * conversions right after start or after clearHarmonyCache change nothing.
     */
    public String replaceHarmonyWords(String srcText) {
        if (harmonyCorpusMap == null) {
            loadHarmonyCorpus();
            return srcText;
        }
        return applyCorpusMap(srcText, harmonyCorpusMap);
    }

    /**
     * Applies every entry in map order, each to the output of the previous one, so replacements
     * chain: with a→b and b→c, the text a becomes b and then c. replaceAll treats each key as a
     * regular expression. Empty text or an empty map returns srcText unchanged.
     */
    private String applyCorpusMap(String srcText, Map<String, String> convertMap) {
        if (!TextUtils.isEmpty(srcText)) {
            if (!CollectionUtil.isEmpty(convertMap)) {
                boolean isReplaced = false;
                String target = null;
                for (Map.Entry<String, String> entry : convertMap.entrySet()) {
                    if (!TextUtils.isEmpty(srcText)) {
                        String key = entry.getKey();
                        if (srcText.contains(key)) {
                            target = srcText.replaceAll(key, entry.getValue());
                            isReplaced = true;
                        }
                        if (!isReplaced) {
                            target = srcText;
                        }
                        srcText = target;
                    }
                }
                return target;
            }
        }
        return srcText;
    }

    /**
     * Runs on the executor and converts srcText or, when srcText is empty, the editor's current
     * selection. The callback gets an empty string when there was nothing to convert or the text
     * came back unchanged, including while the harmony map is still loading.
     */
    public void convertSelectedText(final String srcText, final ICallback<String> callback) {
        GameCorpusFileManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // One-element array, so the result can be reassigned while the posted Runnable
                // holds an effectively final reference.
                String selectedString[] = {""};
                String oldString = null;
                if (!TextUtils.isEmpty(srcText)) {
                    oldString = srcText;
                    String afterReplaceString = GameCorpusFileManager.getInstance()
                            .replaceHarmonyWords(oldString);
                    selectedString[0] = afterReplaceString;
                } else {
                    InputConnection ic = Global.imeService.getCurrentInputConnection();
                    // getSelectedText with flags 0 returns plain text, or null or empty when
                    // nothing is selected, which leaves the result empty.
                    CharSequence charSequence = ic.getSelectedText(0);
                    if (!TextUtils.isEmpty(charSequence)) {
                        oldString = charSequence.toString();
                        String afterReplaceString = GameCorpusFileManager.getInstance()
                                .replaceHarmonyWords(oldString);
                        selectedString[0] = afterReplaceString;
                    }
                }

                if (TextUtils.isEmpty(selectedString[0])
                        || selectedString[0].equals(oldString)) {
                    selectedString[0] = "";
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(selectedString[0]);
                        }
                    }
                });
            }
        });
    }

    /**
     * A cached non-empty list is returned at once on the caller's thread. Otherwise the file is
     * read on the executor and delivered on the main thread. This method does not cache what it
     * reads; addGamePackage stores it.
     */
    public void loadAddedGameList(final ICallback<List<String>> callback) {
        if (!CollectionUtil.isNullOrEmpty(addedGameList)) {
            if (callback != null) {
                callback.onResult(addedGameList);
            }
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<String> gameList = GameCorpusParse.readAddedGameList(GameCorpusParse.getAddedGamesDir()
                        + "added_game_list");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(gameList);
                        }
                    }
                });
            }
        });
    }

    /**
     * When the list is not yet loaded, the append waits until the read finishes; a null read
     * result becomes a new empty list.
     */
    public void addGamePackage(final String pkg) {
        if (addedGameList == null) {
            loadAddedGameList(new ICallback() {
                @Override
                public void onResult(Object o) {
                    applyList((List<String>) o);
                }

                public void applyList(List<String> alist) {
                    // Keeps a list that an earlier pending read may already have installed, so
                    // overlapping loads append to the same list.
                    if (addedGameList == null) {
                        addedGameList = alist;
                    }
                    if (addedGameList == null) {
                        addedGameList = new ArrayList<>();
                    }
                    appendGameList(addedGameList, pkg);
                }
            });
        } else {
            appendGameList(addedGameList, pkg);
        }
    }


    /**
     * A duplicate is ignored and returns false. Otherwise pkg is appended to the in-memory list,
     * and the whole list is rewritten to the added-games file after its parent is made a
     * directory.
     */
    private boolean appendGameList(List<String> gameList, String pkg) {
        boolean sucess = false;
        if (!gameList.contains(pkg)) {
            gameList.add(pkg);
            String path = GameCorpusParse.getAddedGamesDir() + "added_game_list";
            File file = new File(path);
            if (file.getParentFile().exists()
                    && file.getParentFile().isFile()) {
                file.getParentFile().delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            sucess = GameCorpusParse.saveStringList(gameList, path);
        }
        return sucess;
    }

    /**
     * The set is stored as a JSON string list in default preferences. A package already present
     * returns early, so the statistics value, logged with the current uid rather than pkg, is
     * recorded only the first time.
     */
    public void recordUpdatedPackage(String pkg) {
        List<String> pkgList = getUpdatedPackages();

        if (pkgList != null) {
            if (pkgList.contains(pkg)) {
                return;
            }
            pkgList.add(pkg);
        } else {
            pkgList = new ArrayList<>();
            pkgList.add(pkg);
        }
        PreferenceManager.defaultPreference.putString("update_game_corpus_pkgs", GameCorpusParse.toJson(pkgList)).apply();
        StatisticsManager2.getInstance().recordValue(50169, GameCorpusSetting.getCurrentUid());
    }

    /**
     * Reads and parses the preference on every call; syncBeansWithDisk calls it once for each
     * matching file.
     */
    public boolean isUpdatedPackage(String pkg) {
        List<String> pkgList = getUpdatedPackages();
        return !CollectionUtil.isNullOrEmpty(pkgList) && pkgList.contains(pkg);
    }

    private List<String> getUpdatedPackages() {
        return GameCorpusParse.parseStringList(PreferenceManager.defaultPreference.getString("update_game_corpus_pkgs", null));
    }

    public void writeFileAsync(final String path, final byte[] bytes) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileSys.writeFile(path, bytes);
            }
        });
    }

    /**
     * True only when the corpus directory exists and lists at least one entry.
     */
    public boolean hasCorpusFiles() {
        File file = new File(GameCorpusParse.getCorpusDir());
        return file.exists() && !CollectionUtil.isEmpty(file.list());
    }

    /**
     * Reads the copy in the game files directory; if it is absent, the bundled asset is copied
     * there first and then parsed, so later runs read the copy. Either way the parsed list goes
     * through syncBeansWithDisk with ignoreUpdated true, which deletes files of packages no longer
     * listed. An existing but empty file leads to no sync.
     */
    public void loadWhitelistAsync() {
        final String path = FilesManager.getInstance().getFilePath("game/") +
                "game_keyboard_whitelist";
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes;
                String jsonWhitelist;
                List<GameCorpusBean> beanList;
                File file = new File(path);
                if (file.exists()) {
                    jsonWhitelist = FileUtils.readText(file);
                    if (!TextUtils.isEmpty(jsonWhitelist)) {
                        beanList = GameCorpusParse.parseCorpusList(jsonWhitelist.getBytes());
                        syncBeansWithDisk(beanList, true);
                    }
                } else {
                    bytes = AssetsManager.readBytes(
                            Global.getAppContext(), "game_keyboard_whitelist");
                    FileSys.writeFile(path, bytes);
                    beanList = GameCorpusParse.parseCorpusList(bytes);
                    syncBeansWithDisk(beanList, true);
                }
            }
        });
    }

    /**
     * After this, the next replaceHarmonyWords call returns its input unchanged and triggers a
     * fresh load.
     */
    public void clearHarmonyCache() {
        harmonyCorpusMap = null;
    }

    /**
     * Compares against the target package that load() reads, whereas applyCurrentBean checks the
     * current package name.
     */
    public boolean isLoaded() {
        return currentBean != null && Global.getTargetPackage() != null
                && Global.getTargetPackage().equals(currentBean.getPkgName());
    }

    /**
     * Caches the bean of the package in the foreground.
     */
    public void load() {
        // The callback runs on the main thread; a null result empties the cache, so isLoaded then
        // returns false.
        loadBeanRawAsync(Global.getTargetPackage(), new ICallback<GameCorpusBean>() {
            @Override
            public void onResult(GameCorpusBean bean) {
                currentBean = bean;
            }
        });
    }

    public void clearCurrentBean() {
        currentBean = null;
    }

    public void release() {
        currentBean = null;
        handler.removeCallbacks(null);
    }

}
