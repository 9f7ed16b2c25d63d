/*
 * Keeps a single registry of installed keyboard themes and skins found under the "theme/" and
 * "skins/" folders of every data directory, in the order saved in a "skinorder" file. A background
 * thread reads that file, scans the folders into an ordered map keyed by file name, picks the
 * current theme from preferences and stores the newest folder modification time; it then sets
 * loaded and wakes every thread waiting on lock. Most public accessors wait on lock until loaded,
 * so they can be called right after getInstance. Imports and deletions rewrite the order file and
 * the stored time, which isThemeDirModified later compares against the folders.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.update.ThemeUpdateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThemeArranger {

    /**
     * Volatile for the double-checked creation in getInstance; release sets it to null, so the
     * next getInstance builds a new instance and rescans.
     */
    private static volatile ThemeArranger instance;

    private Context mContext;

    /**
     * False while a scan thread runs. It is set to true inside lock just before notifyAll, and the
     * accessors loop on it around lock.wait().
     */
    private volatile boolean loaded = false;
    /**
     * Monitor that guards themeMap and currentTheme while scanning, and that blocked accessors
     * wait on.
     */
    private final Object lock = new Object();

    /**
     * Scanned entries keyed by file name, for example "blue.bds". It is used both by key and by
     * position, and its order is what saveSkinOrder writes and what buildThemeList returns.
     */
    private ListHashMap<String, ThemeInfo> themeMap;
    private ThemeInfo currentTheme;
    private ThemeInfo customThemeInfo;
    private ThemeInfo defaultThemeInfo;
    private ThemeInfo acgThemeInfo;
    /**
     * themeSuffix is matched against files in "theme/" and skinSuffix against files in "skins/",
     * both during scans and during deletion.
     */
    private String themeSuffix;
    private String skinSuffix;

    /**
     * Only buildThemeList sets this, so it stays false until getThemeList is first called.
     */
    private boolean acgThemeListed;//acg主题是否被加入列表

    public interface UpdateConfigListener {
        void onReloadFinished();
    }

    /**
     * The instance comes back at once, while its constructor's scan thread may still be running;
     * the blocking accessors cover that gap.
     */
    public static ThemeArranger getInstance() {
        if (instance == null) {
            synchronized (ThemeArranger.class) {
                // Checks again inside the class lock, so two threads that both saw null build only
                // one instance.
                instance = instance == null ? new ThemeArranger() : instance;
            }
        }
        return instance;
    }

    /**
     * init must come first, because the scan thread reads themeMap and the suffixes that init
     * sets.
     */
    private ThemeArranger() {
        loaded = false;
        init();
        loadThemes();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The whole scan runs while holding lock. Waiters woken by notifyAll still cannot leave wait()
     * until this synchronized block ends, and that includes loadSkinUpdateFile.
     */
    public void loadThemes() {
        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                synchronized (lock) {
                    SysInfo.init((Context) null);
                    FileSys.init(Global.getContext());
                    // A null result, meaning no order file exists, makes scanThemes list every
                    // folder instead of following the saved order.
                    ArrayList<String> skinOrder = readSkinOrder();
                    scanThemes(skinOrder);
                    findCurrentTheme();
                    saveModifiedTime();
                    // loaded is set before notifyAll, so each waiter that wakes sees true and
                    // leaves its wait loop.
                    loaded = true;
                    lock.notifyAll();
                    ThemeUpdateUtil.loadSkinUpdateFile();
                }
            }
        });
        loadThread.start();
    }

    /**
     * Builds the three built-in entries: custom (type 1), default (type 3) and ACG (type 6). None
     * of them is put in themeMap; buildThemeList adds them to the front of the returned list.
     */
    private void init() {
        mContext = Global.getContext();
        themeMap = new ListHashMap<String, ThemeInfo>();
        StrGroup.loadResources(mContext, false);
        themeSuffix = SkinPathUtil.exts[11];
        skinSuffix = SkinPathUtil.exts[1];

        customThemeInfo = new ThemeInfo((byte) 1);
        // The custom entry has no name. Whether it counts as present depends only on its thumbnail
        // file, as hasCustomThumb shows.
        customThemeInfo.name = null;
        customThemeInfo.thumbPath = FilesManager.getInstance().getSdcardPath("custtb");;
        customThemeInfo.pathType = 0;

        defaultThemeInfo = new ThemeInfo((byte) 3);
        defaultThemeInfo.name = mContext.getString(R.string.label_def);
        // The path is the same label string that getCurrentThemeName compares a stored preference
        // against.
        defaultThemeInfo.path = mContext.getString(R.string.label_def);
        defaultThemeInfo.pathType = 0;

        acgThemeInfo = new ThemeInfo((byte) 6);
        acgThemeInfo.name = mContext.getString(R.string.label_acg_def);
        final String skinName = GuideUtils.getAcgDataFileName();
        acgThemeInfo.path = GuideUtils.getAcgDirPath(skinName);
        acgThemeInfo.pathType = 0;
        acgThemeInfo.skinType = ThemeInfo.SkinType.SKIN_HETERTYPE_CAND;
        final String token = GuideUtils.getAcgFileBaseName();
        // insertAcgTheme compares this token with the list entries to avoid adding the ACG theme
        // twice.
        acgThemeInfo.token = token;
    }

    /**
     * Replaces the built-in ACG entry. buildThemeList uses whatever is stored here, and
     * insertAcgTheme skips it when it is null.
     */
    public void setAcgThemeInfo(ThemeInfo themeInfo){
        acgThemeInfo = themeInfo;
    }

    /**
     * Holds lock, so it cannot clear the map in the middle of a scan. After it runs, the built-in
     * getters on this object return null, and getInstance creates a new instance.
     */
    public void release() {
        synchronized (lock) {
            ThemeUpdateUtil.saveSkinUpdateFile();
            if (themeMap != null) {
                themeMap.clear();
            }
            customThemeInfo = null;
            defaultThemeInfo = null;
            acgThemeInfo = null;
            instance = null;
        }
    }

    /**
     * Waits for loading, then returns the keys whose ThemeInfo has pathType 3 or 4, in map order.
     */
    public List<String> getInstalledThemeNames() {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            List<String> themeNames = themeMap.copyKeys();
            List<String> installed = new ArrayList<String>();
            for (int i = 0; i < themeNames.size(); i ++) {
                // The same index i reads both the value and the key, so each name stays paired
                // with the entry that was tested.
                ThemeInfo info = themeMap.getValueAt(i);
                if (info.pathType == 3 || info.pathType == 4) {
                    installed.add(themeMap.getKeyAt(i));
                }
            }
            return installed;
        }
    }

    /**
     * Reads one file name per line and keeps the lines that isValidThemeFile accepts. It returns
     * null only when the file is absent. A read error is swallowed and returns the lines read so
     * far, possibly an empty list, which still leads to the ordered scan.
     */
    private ArrayList<String> readSkinOrder() {
        File dir = new File(FilesManager.getInstance().getBaseDir());
        File orderFile = new File(dir, "skinorder");
        if (!orderFile.exists()) return null;

        ArrayList<String> skinOrder = new ArrayList<String>();
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(orderFile);
            reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (isValidThemeFile(line)) skinOrder.add(line);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                    reader.close();
                }
            } catch (IOException e) {
            }
            in = null;
        }
        return skinOrder;
    }

    /**
     * Returns false without storage permission. A name ending in ".bds" is looked up in "skins/"
     * and any other name in "theme/". For example, "blue.bds" is valid when skins/blue.bds, the
     * folder skins/blue and skins/blue.txt all exist in one data directory. "a.b.bds" splits into
     * three parts and is never valid.
     */
    private boolean isValidThemeFile(String fileName) {
        boolean valid = false;
        if (!PermissionUtils.checkStoragePermission()) {
            return valid;
        }
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            boolean isSkinFilter = fileName.endsWith(".bds");
            String[] fileSplit;
            File file;
            List<File> dataDirs = Global.getDataDirs();
            for (int k = 0; k < dataDirs.size(); k++) {
                String directorField;
                File backUp = dataDirs.get(k);
                if (isSkinFilter) {
                    // For example, <dataDir>/baidu/aiboard/skins/; the result always ends in a
                    // separator, because addTheme appends the file name directly.
                    directorField = backUp.getPath() + getThemeBaseDir() + "skins/";
                } else {
                    directorField = backUp.getPath() + getThemeBaseDir() + "theme/";
                }
                //主题文件、同名目录和同名txt文件都存在才有效
                fileSplit = fileName.split("\\.");
                if (fileSplit != null && fileSplit.length == 2) {
                    file = new File(directorField, fileName);
                    if (!file.exists())
                        continue;
                    file = new File(directorField, fileSplit[0]);
                    if (!file.exists())
                        continue;
                    file = new File(directorField, fileSplit[0] + ".txt");
                    if (!file.exists())
                        continue;
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

    private String getThemeBaseDir() {
        return "/baidu/aiboard/";
    }

    /**
     * Whichever scan runs, the order file is then rewritten from themeMap. Entries that no longer
     * load drop out of it, and newly found files are added.
     */
    private void scanThemes(ArrayList<String> skinOrder) {
        if (skinOrder == null) scanAllThemes();
        else scanOrderedThemes(skinOrder);
        saveSkinOrder();
    }

    /**
     * The first pass appends the listed names in file order. It tries each data directory whose
     * theme or skins folder can be listed, and addTheme keeps only entries whose info gets a path.
     * The second pass walks each folder and inserts its files at the front, but addTheme ignores
     * keys already present, so only files missing from the order file are added, ahead of the
     * listed ones.
     */
    private void scanOrderedThemes(ArrayList<String> skinOrder) {
        if (!PermissionUtils.checkStoragePermission()) {
            return;
        }
        List<File> dataDirs = Global.getDataDirs();
        //init skins/themes
        for(int i = 0; i < skinOrder.size(); i ++){
            String themeName = skinOrder.get(i);
            if(TextUtils.isEmpty(themeName)){
                continue;
            }
            //init theme first
            if(themeName.endsWith(themeSuffix)){
                for (int j = 0; j < dataDirs.size(); j++) {
                    File backUp = dataDirs.get(j);
                    String themePath = backUp.getPath() + getThemeBaseDir() + "theme/" ;
                    String skinPath = backUp.getPath() + getThemeBaseDir() + "skins/" ;
                    String[] themes = new File(themePath).list();
                    String[] skins = new File(skinPath).list();
                    // theme或skins目录至少有一个可读
                    if (themes != null || skins != null) {
                        addTheme((byte) 2, themePath, themeName, false);
                    }
                }
            }
            //init skin
            if(themeName.endsWith(skinSuffix)){
                for (int j = 0; j < dataDirs.size(); j++) {
                    File backUp = dataDirs.get(j);
                    String themePath = backUp.getPath() + getThemeBaseDir() + "theme/" ;
                    String skinPath = backUp.getPath() + getThemeBaseDir() + "skins/" ;
                    String[] themes = new File(themePath).list();
                    String[] skins = new File(skinPath).list();
                    // theme或skins目录至少有一个可读
                    if (themes != null || skins != null) {
                        addTheme((byte) 4, skinPath, themeName, false);
                    }
                }
            }
        }
        for (int k = 0; k < dataDirs.size(); k++) {
            String skinPath = dataDirs.get(k).getPath() + getThemeBaseDir() + "skins/";
            String themePath = dataDirs.get(k).getPath() + getThemeBaseDir() + "theme/";
            String[] skins = new File(skinPath).list();
            String[] themes = new File(themePath).list();
            if (themes != null && themes.length > 0) {
                // Walking backwards while inserting at index 0 keeps new files in listing order.
                // For new themes ["x", "y"], y is inserted first and then x, giving [x, y, ...].
                for (int i = themes.length - 1; i >= 0; i--) {
                    if (themes[i].endsWith(themeSuffix)) {
                        addTheme((byte) 2, themePath, themes[i], true);
                    }
                }
            }
            if (skins != null && skins.length > 0) {
                for (int j = skins.length - 1; j >= 0; j--) {
                    if (skins[j].endsWith(skinSuffix)) {
                        addTheme((byte) 4, skinPath, skins[j], true);
                    }
                }
            }
        }
    }

    /**
     * Without storage permission nothing is added, so only the built-in entries appear later.
     * Otherwise, for each data directory, theme files are appended in listing order, then skin
     * files.
     */
    private void scanAllThemes() {
        if (!PermissionUtils.checkStoragePermission()) {
            return;
        }
        List<File> dataDirs = Global.getDataDirs();
        for (int i = 0; i < dataDirs.size(); i++) {
            File backUp = dataDirs.get(i);
            String themePath = backUp.getPath() + getThemeBaseDir() + "theme/" ;
            String skinPath = backUp.getPath() + getThemeBaseDir() + "skins/" ;
            String[] themes = new File(themePath).list();
            String[] skins = new File(skinPath).list();
            // theme或skins目录至少有一个可读
            if (themes != null || skins != null) {
                if(themes != null) {
                    for (int j = 0; j < themes.length; j++) {
                        if (themes[j].endsWith(themeSuffix)) {
                            addTheme((byte) 2, themePath, themes[j], false);
                        }
                    }
                }
                if(skins != null){
                    for (int j = 0; j < skins.length; j++) {
                        if (skins[j].endsWith(skinSuffix)) {
                            addTheme((byte) 4, skinPath, skins[j], false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The old file is deleted and the key order of themeMap is written one name per line. A write
     * error is swallowed, which can leave the file missing; a missing file makes the next load run
     * a full scan.
     */
    private void saveSkinOrder() {
        File dir = new File(FilesManager.getInstance().getBaseDir());
        File orderFile = new File(dir, "skinorder");
        if (orderFile.exists()) orderFile.delete();

        PrintWriter writer = null;
        ArrayList<String> keyList = themeMap.copyKeys();
        try {
            writer = new PrintWriter(new FileOutputStream(orderFile, true), true);
            for (int i = 0; i < keyList.size(); i++)
                writer.println(keyList.get(i));
            writer.close();
        } catch (Exception e) {
            if (writer != null)
                writer.close();
        } finally {
            writer = null;
        }
    }

    /**
     * Matches the preference value from getCurrentThemePath. A type-2 entry is matched on
     * thumbPath first, and any entry can match on path. The first match in map order wins. With no
     * match, currentTheme keeps its previous value, which is null on the first load.
     */
    private void findCurrentTheme() {
        String curName = getCurrentThemePath();
        Iterator<ThemeInfo> itr = themeMap.values().iterator();
        ThemeInfo info = null;
        while (itr.hasNext()) {
            info = itr.next();
            if (info.themeType == 2 && info.thumbPath != null && info.thumbPath.equals(curName)) {
                currentTheme = info;
                break;
            } else if (info.path != null && info.path.equals(curName)) {
                currentTheme = info;
                break;
            }
        }
    }

    /**
     * Stores the latest lastModified of both folders across all data directories. A missing folder
     * reports 0, so it never raises the maximum.
     */
    private void saveModifiedTime() {
        if (!PermissionUtils.checkStoragePermission()) {
            return;
        }
        File skinFile;
        File themeFile;
        long curMaxTime = 0;
        List<File> dataDirs = Global.getDataDirs();
        for (int i = 0; i < dataDirs.size(); i++) {
            String skinPath = dataDirs.get(i).getPath() + getThemeBaseDir() + "skins/";
            String themePath = dataDirs.get(i).getPath() + getThemeBaseDir() + "theme/";
            skinFile = new File(skinPath);
            themeFile = new File(themePath);
            curMaxTime = Math.max(curMaxTime, Math.max(skinFile.lastModified(), themeFile.lastModified()));
        }
        Global.option.setLong((short) 2673, curMaxTime);
        Global.option.save(false);
    }
    
    /**
     * 结合skin文件或者theme文件的修改记录来判断目录是否发生了变化
     */
    public boolean isThemeDirModified() {
        if (!PermissionUtils.checkStoragePermission()) {
            return false;
        }
        // May be called before Global.option has been set, so it fetches the instance first.
        if (Global.option == null) {
            Global.option = Option.getInstance();
        }
        File skinFile;
        File themeFile;
        // For example, with a stored value of 10000, a folder modified at 12001 counts as changed,
        // but one modified at 12000 does not.
        long diskTime = Global.option.getLong((short) 2673) + 2000; // 2秒的误差
        List<File> dataDirs = Global.getDataDirs();
        for (int i = 0; i < dataDirs.size(); i++) {
            String skinPath = dataDirs.get(i).getPath() + getThemeBaseDir() + "skins/";
            String themePath = dataDirs.get(i).getPath() + getThemeBaseDir() + "theme/";
            skinFile = new File(skinPath);
            themeFile = new File(themePath);
            if (diskTime < skinFile.lastModified() || diskTime < themeFile.lastModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalizes the file, which may rename it on disk, and keeps it only if loadInfo sets a path.
     * For a duplicate key, versions are compared as integers, and one that cannot be parsed counts
     * as 0. For example, old "3" and new "5" means replace, while equal versions keep the old
     * entry. A replaced entry is removed and put again, which moves it to the end.
     */
    private void addTheme(byte type, String themePath, String themeFile, boolean isFront) {
        String path = normalizeThemeFile(themePath + themeFile);
        ThemeInfo themeInfo = new ThemeInfo(type);
        themeInfo.loadInfo(path, false);
        if(themeInfo.path != null){
            // The key is taken after normalization, so a file renamed to its token is keyed by the
            // token plus its extension.
            String key = path.substring(path.lastIndexOf(File.separator) + 1);
            if(!themeMap.containsKey(key)){
                if(isFront){
                    themeMap.insert(0, key, themeInfo);
                }else {
                    themeMap.put(key, themeInfo);
                }
            }else {
                ThemeInfo old = themeMap.get(key);
                int versionOld = 0;
                int versionNew = 0;
                try{
                    versionOld = Integer.parseInt(old.version);
                } catch (NumberFormatException e){}
                try{
                    versionNew = Integer.parseInt(themeInfo.version);
                } catch (NumberFormatException e){}
                if(versionOld < versionNew){
                    themeMap.remove(key);
                    themeMap.put(key, themeInfo);
                }
            }
        }
    }

    /**
     * loaded is cleared before the thread starts, so from this point blocking accessors wait for
     * the new scan. The listener runs on the background thread, after the lock is released. Unlike
     * loadThemes, this does not initialize SysInfo or FileSys and does not load the skin update
     * file.
     */
    public void reloadThemes(final UpdateConfigListener listener) {
        loaded = false;
        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                synchronized (lock) {
                    // Clearing first lets files removed from disk disappear; the saved order file
                    // decides the order in which the rest come back.
                    themeMap.clear();
                    ArrayList<String> skinOrder = readSkinOrder();
                    scanThemes(skinOrder);
                    findCurrentTheme();
                    saveModifiedTime();
                    loaded = true;
                    lock.notifyAll();
                }
                if (listener != null) listener.onReloadFinished();
            }
        });
        loadThread.start();
    }

    /**
     * Waits for loading, then looks up by file-name key; returns null when the key is absent.
     */
    public ThemeInfo getThemeByName(String key) {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            return themeMap.get(key);
        }
    }

    /**
     * While waiting, it calls notifyAll before each wait, which also wakes the other waiters.
     * Built-in default and custom themes are ignored. For any other theme, themeInfo.path must be
     * non-null, because equals is called on it. An entry whose path is already registered returns
     * without rewriting the order file.
     */
    public void importTheme(ThemeInfo themeInfo) {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.notifyAll();
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            // Runs before the built-in and duplicate checks, so even an ignored import refreshes
            // the stored folder time.
            saveModifiedTime();
        }
        if (themeInfo.isDefaultTheme() || themeInfo.isCustomTheme()) return;

        ArrayList<String> keyList;
        ThemeInfo themeData;
        if (themeMap == null) return;
        synchronized (lock) {
            keyList = themeMap.copyKeys();
            for (int i = 0; i < keyList.size(); i++) {
                themeData = themeMap.get(keyList.get(i));
                if (themeInfo.path.equals(themeData.path)) return;
            }
            registerTheme(themeInfo);
        }
        saveSkinOrder();
        saveModifiedTime();
    }

    /**
     * Normalizes the path and reloads the info. It then builds the key from the token, or from the
     * file's base name when the token is empty, or "error" when neither can be found. For example,
     * skins/blue.bds with an empty token and type 4 gives "blue.bds". The entry goes to the front
     * only when that key is not already present, and any exception is swallowed.
     */
    private void registerTheme(ThemeInfo info) {
        String purgedPath = normalizeThemeFile(info.path);
        if (purgedPath == null) {
            return;
        }
        info.loadInfo(purgedPath, true);
        try {
            StringBuilder sb = null;
            if(TextUtils.isEmpty(info.token)){
                int pos = purgedPath.lastIndexOf(File.separator);
                if(pos > -1){
                    String keyFile = purgedPath.substring(pos + 1);
                    int extPos = keyFile.lastIndexOf('.');
                    if(extPos > -1){
                        sb = new StringBuilder(keyFile.substring(0, extPos));
                    }
                }
            } else {
                sb = new StringBuilder(info.token);
            }
            if(sb == null){
                sb = new StringBuilder("error");
            }
            if (info.themeType == 2)
                sb.append(".bdt");
            else
                sb.append(".bds");
            if (!themeMap.containsKey(sb.toString()))
                themeMap.insert(0, sb.toString(), info);
        } catch (Exception e) {}
    }

    /**
     * The entry is removed under lock. The order file and the stored time are then rewritten
     * outside it, so the next load does not list the removed name.
     */
    public void deleteTheme(final ThemeInfo info, final boolean auto) {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            deleteThemeFiles(info, auto);
        }
        saveSkinOrder();
        saveModifiedTime();
    }

    /**
     * Without storage permission nothing happens, not even removal from the map. With auto false,
     * only the map entry goes and the files stay. With auto true, a background thread deletes
     * matching files in every data directory.
     */
    private void deleteThemeFiles(final ThemeInfo info, final boolean auto) {
        if (!PermissionUtils.checkStoragePermission()) {
            return;
        }
        removeThemeEntry(info);
        if (!auto)
            return;
        new Thread(new Runnable() {
            public void run() {
                // Matching uses only the file name, so same-named files in every data directory
                // are deleted, not just those in the entry's own folder.
                String themeName = info.path.substring(info.path.lastIndexOf(File.separator) + 1);
                List<File> dataDirs = Global.getDataDirs();
                for (int j = 0; j < dataDirs.size(); j++) {
                    File backUp = dataDirs.get(j);
                    String themePath = backUp.getPath() + getThemeBaseDir() + "theme/";
                    String skinPath = backUp.getPath() + getThemeBaseDir() + "skins/";
                    String[] themes = new File(themePath).list();
                    String[] skins = new File(skinPath).list();
                    if (themes != null || skins != null) {
                        if(skins != null) {
                            for (int i = 0; i < skins.length; i++) {
                                if (skins[i].endsWith(skinSuffix)
                                        && skins[i].equals(themeName)) {
                                    String fileName = skins[i].substring(0, skins[i]
                                            .lastIndexOf("."));
                                    File file = new File(skinPath, fileName
                                            + skinSuffix);
                                    if (file.exists())
                                        file.delete();

                                    file = new File(skinPath, fileName);
                                    if (file.exists())
                                        FileUtils.delete(file);

                                    // Along with the skin file and its same-named folder, the
                                    // companion file with the exts[6] suffix and the "-skin_extra"
                                    // folder are removed.
                                    file = new File(skinPath, fileName + SkinPathUtil.exts[6]);
                                    if (file.exists())
                                        file.delete();

                                    // del extra dir
                                    FileUtils.delete(new File(skinPath, fileName + "-skin_extra/"));
                                }
                            }
                        }
                        if(themes != null) {
                            for (int i = 0; i < themes.length; i++) {
                                if (themes[i].endsWith(themeSuffix)
                                        && themes[i].equals(themeName)) {
                                    String fileName = themes[i].substring(0, themes[i]
                                            .lastIndexOf("."));
                                    File file = new File(themePath, fileName
                                            + themeSuffix);
                                    if (file.exists())
                                        file.delete();

                                    file = new File(themePath, fileName);
                                    if (file.exists())
                                        file.delete();

                                    file = new File(themePath, fileName + SkinPathUtil.exts[6]);
                                    if (file.exists())
                                        file.delete();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Removes only the first entry whose path equals info.path, found by position. It synchronizes
     * on themeMap itself; deleteTheme already holds lock when it calls this.
     */
    private void removeThemeEntry(ThemeInfo info) {
        synchronized (themeMap) {
            for (int i = 0; i < themeMap.size(); i++) {
                ThemeInfo temp = themeMap.getValueAt(i);
                if (temp.path.equals(info.path)) {
                    themeMap.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The custom entry counts as present only when its thumbnail file exists and can be read.
     */
    private boolean hasCustomThumb() {
        if (customThemeInfo == null || customThemeInfo.thumbPath == null)
            return false;
        File file = new File(customThemeInfo.thumbPath);
        return file.exists() && file.canRead();
    }

    /**
     * Does not wait for loading; returns null when there is no usable thumbnail.
     */
    public ThemeInfo getCustomTheme() {
        return hasCustomThumb() ? customThemeInfo : null;
    }

    public ThemeInfo getDefaultTheme() {
        return defaultThemeInfo;
    }

    public ThemeInfo getAcgTheme() {
        return acgThemeInfo;
    }

    /**
     * Waits for loading, so findCurrentTheme in a running scan cannot overwrite this value. A
     * later reloadThemes derives the current theme from preferences again.
     */
    public void setCurrentTheme(ThemeInfo theme) {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            currentTheme = theme;
        }
    }

    public ThemeInfo getCurrentTheme() {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            return currentTheme;
        }
    }

    /**
     * If a token can be read and differs from the base name, the file is renamed to the token. For
     * example, /d/skins/blue.bds with token "abc" becomes /d/skins/abc.bds. Any existing target is
     * deleted first, and the cache and info files are recreated for the new name. It returns null
     * for a null path or an empty base name such as "/d/.bds". The last dot must come after the
     * last separator, or substring throws.
     */
    public static String normalizeThemeFile(String path) {
        if (path == null) return null;
        String result = path;
        String baseName, extension;
        int lastSlash = path.lastIndexOf(File.separator) + 1;
        final String prefix = path.substring(0, lastSlash);
        baseName = path.substring(lastSlash, path.lastIndexOf("."));
        extension = path.substring(path.lastIndexOf("."));
        if (baseName.length() == 0) return null;
        final String hash = ThemeInfo.readToken(path, null);
        if (hash != null) {
            result = prefix + hash + extension;
            if (!result.equals(path)) {
                File from, to;
                from = new File(path);
                to = new File(result);
                if (to.exists())
                    to.delete();
                from.renameTo(to);
                from = new File(ThemeInfo.getCachePath(path));
                if (from.exists())
                    from.delete();
                ThemeInfo.createCacheFile(result, ThemeInfo.getCachePath(result));
                from = new File(ThemeInfo.getInfoPath(path));
                if (from.exists())
                    from.delete();
                ThemeInfo.createInfoFile(result, ThemeInfo.getInfoPath(result));
            }
        }
        return result;
    }

    /**
     * Returns preference 145 when it is set and its time (139) is not later than its own time
     * (146); ties go to 145. Otherwise it returns preference 138, which defaults to the default
     * label. It returns null only when both are empty.
     */
    public static String getCurrentThemePath() {
        String result = null;
        Context mContext = Global.getContext();
        IPreference prf = PreferenceManager.defaultPreference;
        String defTheme = prf.getString(138, mContext.getString(R.string.label_def));

        String customTheme = prf.getString(145, null);
        if (TextUtils.isEmpty(defTheme) && TextUtils.isEmpty(customTheme))
            result = null;
        else if (customTheme != null && prf.getLong(139, 0L) <= prf.getLong(146, 0L))
            result = customTheme;
        else result = defTheme;
        return result;
    }

    /**
     * Only the wait for loading holds lock; the list is built after the lock is released.
     */
    public ArrayList<ThemeInfo> getThemeList() {
        synchronized (lock) {
            while (!loaded) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {}
            }
        }
        return buildThemeList();
    }

    /**
     * In compact layout the order is [ACG, custom, default, scanned...], and acgThemeListed is
     * true even if the ACG entry was skipped. Otherwise the ACG entry is added only when its data
     * folder exists, giving [default, custom, ACG, scanned...]. In both cases the custom entry is
     * added whether or not its thumbnail exists.
     */
    private ArrayList<ThemeInfo> buildThemeList() {
        ArrayList<ThemeInfo> list = themeMap.values();
        final String skinName = GuideUtils.getAcgDataFileName();
        final File file = new File(GuideUtils.getAcgDirPath(skinName));
        if(Global.isCompactLayout()){
            list.add(0, defaultThemeInfo);
            list.add(0, customThemeInfo);
            insertAcgTheme(list, acgThemeInfo);
            acgThemeListed = true;
        }else{
            if (file.exists()) {
                insertAcgTheme(list, acgThemeInfo);
                acgThemeListed = true;
            } else {
                acgThemeListed = false;
            }
            list.add(0, customThemeInfo);
            list.add(0, defaultThemeInfo);
        }
        return list;
    }

    /**
     * An entry whose token is null never counts as a match, so only an equal non-null token stops
     * the insert.
     */
    private void insertAcgTheme(ArrayList<ThemeInfo> list, ThemeInfo themeInfo){
        if(themeInfo != null){
            boolean hasEntity = false;
            for(ThemeInfo info : list){
                if(info != null && info.token != null && info.token.equals(themeInfo.token)){
                    hasEntity = true;
                    break;
                }
            }
            if(!hasEntity){
                list.add(0, themeInfo);
            }
        }
    }

    /**
     * Chooses the stored value like getCurrentThemePath, using keys from PreferenceKeys, then
     * reduces it to a short name. The default label is returned unchanged, the ACG label becomes
     * the ACG base name, and any other value keeps only the text between the last separator and
     * the last dot. For example, "/sd/skins/blue.bds" and "/sd/skins/blue" both give "blue", while
     * "blue.bds" with no separator gives null.
     */
    public static String getCurrentThemeName () {
        String result = null;
        Context mContext = Global.getContext();
        IPreference prf = PreferenceManager.defaultPreference;
        String defTheme = prf.getString(
                PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1),
                mContext.getString(R.string.label_def)
            );
        String skinTheme = prf.getString(
                PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SELECTSAVEPATH),
                null
            );

        if (TextUtils.isEmpty(defTheme) && TextUtils.isEmpty(skinTheme)) {
            result = null;
        } else {
            if (skinTheme != null && prf.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1_TIME), 0L) <= prf.getLong(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SELECTSAVEPATH_TIME), 0L)
                ) {
                result = skinTheme;
            } else {
                result = defTheme;
            }

            if (!result.equals(mContext.getString(R.string.label_def))) {
                if (result.equals(mContext.getString(R.string.label_acg_def))) {//acg主题
                    result = GuideUtils.getAcgFileBaseName();
                } else {
                    int lastSlash = result.lastIndexOf(File.separator);
                    if (lastSlash > -1) {
                        int dotPos = result.lastIndexOf('.');
                        result = result.substring(
                                lastSlash + 1,
                                (dotPos == -1 || dotPos < lastSlash) ? result.length() : dotPos
                            );
                    } else {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * acg主题是否添加到主题列表
     */
    public boolean isAcgThemeListed () {
        return acgThemeListed;
    }
}
