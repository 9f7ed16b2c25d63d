/*
 * Builds and installs downloadable emoji, symbol and built-in emoji packages on disk. Factory
 * methods create EmojiInfo and SymInfo records. Each record's install first runs updateState,
 * which sets downloadState from the files under installDir. Unless the package is already
 * installed (state 3), install unpacks the zip at path into installDir and registers the result
 * with the global EmojiPkgManager. The states used here are 1 for not installed, 3 for installed
 * and 4 for installed with a newer version offered. Every install method is synchronized on the
 * record, and the unpack steps also lock it.
 */
package com.baidu.input.layout.store.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.layout.store.ThumbResInfo;
import com.baidu.input.network.task.DownloadManager;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiInfoFactory {

    public static final EmojiInfo createEmojiInfo(int id) {
        return new EmojiInfo(id);
    }

    public static final SymInfo createSymInfo(int id) {
        return new SymInfo(id);
    }

    public static final EmojiInfo createEmojiInfo() {
        return new EmojiInfo();
    }

    public static final SymInfo createSymInfo() {
        return new SymInfo();
    }

    /**
     * Copies only path, uid, url, author, count, copyThumbs and id; installDir, thumbs, enabled
     * and the statistics fields keep their defaults, and copyThumbs refers to the same array
     * instance as the source because only the reference is assigned.
     */
    public static final EmojiInfo copyEmojiInfo(EmojiInfo info) {
        EmojiInfo copyInfo = new EmojiInfo();
        copyInfo.path = info.path;
        copyInfo.uid = info.uid;
        copyInfo.url = info.url;
        copyInfo.author = info.author;
        copyInfo.count = info.count;
        copyInfo.copyThumbs = info.copyThumbs;
        copyInfo.id = info.id;
        return copyInfo;
    }

    /**
     * Installs the bundled default emoji set: its archive must unpack into an emojis7.2 folder
     * holding info.ini, emojigroup, emoji and emojipngs/, and its category count must equal the
     * length of EmojiPkgManager.emojiIconIds.
     */
    public static class DefEmojiInfo extends EmojiInfo {

        @Override
        public synchronized boolean install() {
            boolean result = false;
            // File.delete removes installDir only when it is a file or an empty directory; a
            // populated directory is left in place.
            File dir = new File(installDir);
            if (dir.exists()) {
                dir.delete();
            }
            long time = System.currentTimeMillis();
            if (unzipAndCheck()) {
                long deltaT = (System.currentTimeMillis() - time) / 1000L;
                String infoPath = installDir + "emojis7.2" + "/info.ini";
                File infoFile = new File(infoPath);
                String dataPath = installDir + "emojis7.2" + "/emojigroup";
                File dataFile = new File(dataPath);
                String countPath = installDir + "emojis7.2" + "/emoji";
                File countFile = new File(countPath);
                String pngsPath = installDir + "emojis7.2" + "/emojipngs/";
                File pngsFile = new File(pngsPath);
                // All four entries must exist; otherwise result stays false and no global state is
                // touched.
                if (infoFile.exists() && dataFile.exists() && countFile.exists()
                        && pngsFile.exists()) {
                    String infoStr = FileUtils.readFileToString(infoFile);
                    try {
                        JSONObject infoJSONObject = new JSONObject(infoStr);
                        // info.ini is JSON: number is the total emoji count handed to
                        // AbsEmojiPicsManager, and category must equal the number of built-in icon
                        // resources, else install fails before any global state changes; for
                        // example category 8 with 8 icon ids passes, 7 returns false.
                        int emojiCount = infoJSONObject.getInt("number");
                        int pkgCount = infoJSONObject.getInt("category");
                        if (pkgCount != EmojiPkgManager.emojiIconIds.length) {
                            return false;
                        }
                        if (Global.emojiPkgManager == null) {
                            Global.emojiPkgManager = new EmojiPkgManager(Global.imeService);
                        }
                        // Kind 0's category order is replaced with the ids "0" to pkgCount-1, and
                        // its icon list is rebuilt in the same order from emojiIconIds, so index i
                        // of both lists describes the same category.
                        ArrayList<String> ids = Global.emojiPkgManager.categoryOrder.get(0);
                        ids.clear();
                        for (int i = 0; i < pkgCount; i++) {
                            ids.add("" + i);
                        }
                        ArrayList<Bitmap> list = Global.emojiPkgManager.categoryIcons.get(0);
                        list.clear();
                        Bitmap bmp = null;
                        for (int i = 0; i < pkgCount; i++) {
                            bmp = BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                                    EmojiPkgManager.emojiIconIds[i]);
                            list.add(bmp);
                        }
                        // Sets option flag 2825 and copies the long stored under option 2816 into
                        // 2834, then resets the pics manager with the new count, reloads its data
                        // and groups, and resets the drawer.
                        Global.option.setFlag(2825, true);
                        long oldVer = Global.option.getLong((short) 2816);
                        Global.option.setLong((short) 2834, oldVer);
                        AbsEmojiPicsManager.setEmojiCountDefault(emojiCount);
                        AbsEmojiPicsManager.getInstance().initData();
                        AbsEmojiPicsManager.getInstance().loadGroups();
                        EmojiPicsDrawer drawer =
                                EmojiPicsDrawer.getInstance();
                        drawer.reset();
                    } catch (JSONException e) {

                    }
                    // True is returned once the four entries exist and the category check passed;
                    // a JSONException from any parse step is caught and still leads here.
                    result = true;
                }
            }
            return result;
        }

        protected DefEmojiInfo() {
        }
    }

    public static class EmojiADInfo extends ThumbResInfo {
        public AdInfo adInfo;
        public int adPosX;
        public int adPosY;
        public int adWidth;
        public int adHeight;
    }

    public static class SymBannerListInfo extends EmojiADInfo {
        String bannerTitle;
    }

    public static class SymBanner {
        public String title;
        public String imageUrl;
        public String actionUrl;
        public int mType;
        public Object target;

        // 1: detail (also for empty input), 2: list, 3: anything else
        public static int parseBannerType(String type) {
            // Only the empty check trims: " detail " and "Detail" both return 3, while null, ""
            // and "  " return 1.
            if (type == null || type.trim().length() == 0 ||
                    "detail".equals(type)) {
                return 1;
            }
            else if ("list".equals(type)) {
                return 2;
            }
            return 3;
        }
    }

    /**
     * A symbol package: a file named uid inside installDir marks it as installed, and a single
     * ver_<n> file records its version, which updateState compares with version to offer an
     * update.
     */
    public static class SymInfo extends EmojiInfo {
        public String summary;
        public String detail;
        public int version;
        public String category;

        @Override
        public synchronized boolean install() {
            boolean result = true;
            updateState();
            // Both not installed (1) and update offered (4) lead to a reinstall; mIsInstalling is
            // held across the unpack so cancelDownload will not delete installDir meanwhile, and
            // result is forced to true if downloadState ends at 3.
            if (downloadState != 3) {
                setInstalling(true);
                result = unpackAndInstall();
                setInstalling(false);
                if (downloadState == 3) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected boolean unpackAndInstall() {
            // installDir is joined to file names with no separator, so it must end with one; a
            // null path or installDir fails at once.
            if (null == path || null == installDir) {
                return false;
            }
            File installDirFile = new File(installDir);
            if (installDirFile.exists()) {
                installDirFile.delete();
            }
            synchronized (this) {
                // On unzip failure the partly unpacked directory is removed; on success the
                // archive at path is deleted, which also keeps later updateState calls from
                // clearing installDir.
                if (!ZipLoader.unzipPackage(path, installDir)) {
                    FileSys.deleteDir(installDir);
                    return false;
                } else {
                    new File(path).delete();
                    File file = new File(installDir + "sym.json");
                    // Renaming sym.json to uid creates the marker file that updateState reads as
                    // installed.
                    file.renameTo(new File(installDir + uid));
                    int keywordId = TextSymbolManager.installKeywordCell(installDir + "sym.kwd");
                    int idmapId = TextSymbolManager.installIdmapCell(installDir + "sym.idm");
                    TextSymbolManager.saveIdFile(keywordId, idmapId, installDir);
                    if (Global.emojiPkgManager == null) {
                        Global.emojiPkgManager = new EmojiPkgManager(Global.imeService);
                    }
                    // downloadState still holds the value set by the updateState call in install,
                    // so state 4 here marks this as an update of an existing package.
                    boolean isUpdate = (downloadState == 4);
                    boolean result = Global.emojiPkgManager.addPackage(Global.imeService,
                            uid, false, false,
                            1, isUpdate);
                    // A failed registration removes installDir, while success records the new
                    // version through renameVersionFile; the final updateState then yields 3
                    // because the uid file exists and the stored version now equals version.
                    if (!result)
                        FileSys.deleteDir(installDir);
                    else
                        renameVersionFile();
                    updateState();
                    return result;
                }
            }
        }

        @Override
        public void updateState() {
            if (null == path || null == installDir) {
                return;
            }
            synchronized (this) {
                File f = new File(path);
                // A leftover archive at path causes the current installDir to be cleared, unless
                // the previous state was 4, in which case the existing install is kept until the
                // update replaces it.
                if (f.exists() && downloadState != 4) {
                    FileSys.deleteDir(installDir);
                }
            }

            File file = new File(installDir + uid);
            if (!file.exists() || !file.isFile()) {
                downloadState = 1;
            } else {
                downloadState = 3;
            }
            // installed, but the package offers a newer version
            if (downloadState == 3
                    && version > readVersion()) {
                downloadState = 4;
            }
        }

        /**
         * Records version in a file name: with no ver_ file an empty ver_<version> is created,
         * otherwise the first one listed is renamed, e.g. ver_3 becomes ver_5; File.listFiles
         * gives no particular order, so with several ver_ files which one is renamed is not fixed.
         */
        public void renameVersionFile() {
            File dest = new File(installDir + "ver_" + version);
            File dir = new File(installDir);
            if (dir.exists()) {
                File[] files = dir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.getName().startsWith("ver_")
                                && pathname.isFile()) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files == null || files.length == 0) {
                    try {
                        dest.createNewFile();
                    } catch (IOException e) {

                    }
                } else {
                    files[0].renameTo(dest);
                }
            }
        }

        /**
         * Parses the number after ver_ in the first ver_ file listed: ver_12 gives 12, while a
         * missing directory, no ver_ file or an unparseable name such as ver_x gives 0.
         */
        public int readVersion() {
            File dir = new File(installDir);
            int version = 0;
            if (dir.exists()) {
                File[] files = dir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File pathname) {
                        if (pathname.getName().startsWith("ver_")
                                && pathname.isFile()) {
                            return true;
                        }
                        return false;
                    }
                });
                if (files != null && files.length != 0) {
                    File f = files[0];
                    if (f.exists() && f.isFile()) {
                        String name = f.getName();
                        try {
                            version = Integer.parseInt(name.replace("ver_", "")
                                    .trim());
                        } catch (Exception e) {

                        }
                    }
                }
            }
            return version;
        }

        /**
         * Symbol records start disabled, whereas EmojiInfo defaults enabled to true.
         */
        private SymInfo(int id) {
            this.id = id;
            this.enabled = false;
        }

        private SymInfo() {
            this.enabled = false;
        }
    }

    /**
     * A downloadable emoji package record: it counts as installed when installDir is a non-empty
     * directory, and installing unpacks the archive, installs a keyword cell from emoji.bin if
     * present and adds the package to EmojiPkgManager with 2 as the type argument.
     */
    public static class EmojiInfo extends EmojiADInfo {
        public int count = 0;
        public int mark = 0;

        public String installDir = null;

        public String uid = null;
        public String author = null;
        public ThumbResInfo[] thumbs = null;
        public ThumbResInfo[] copyThumbs = null;
        public boolean enabled = true;
        public String contentUrl = null;
        public String groupName;
        public int type;
        public Object target;
        public boolean detailLoaded;
        /** The label statistics of a recommended item: recorded only when statType is 1. */
        public int statType;
        public int statId;
        public int statName;
        public int statSource;

        /**
         * Set only while unpackAndInstall runs inside install; cancelDownload checks it.
         */
        protected boolean mIsInstalling;

        private EmojiInfo(int id) {
            this.id = id;
        }

        private EmojiInfo() {

        }

        protected boolean isInstalling() {
            return mIsInstalling;
        }

        protected void setInstalling(boolean isInstalling) {
            mIsInstalling = isInstalling;
        }

        @Override
        public void updateState() {
            if (null == path || null == installDir) {
                return;
            }
            synchronized (this) {
                File f = new File(path);
                // An archive still present at path causes the existing installDir to be removed
                // before the state is read.
                if (f.exists()) {
                    FileSys.deleteDir(installDir);
                }
            }

            File file = new File(installDir);

            // State 1 when installDir is missing, is not a directory or has an empty listing; any
            // entry inside counts as installed (3).
            if (!file.exists() || !file.isDirectory()
                    || CollectionUtil.isEmpty(file.list())) {
                downloadState = 1;
            } else {
                downloadState = 3;
            }
        }

        /**
         * Looks up the DownloadManager task whose key is computed from both url and path, so both
         * must match the values used when the download was started.
         */
        public DownloadTaskWrapper createDownloadTask() {
            DownloadManager downloadManager = DownloadManager.getInstance();
            return downloadManager.get(downloadManager.computeKey(url, path));
        }

        @Override
        public boolean cancelDownload(byte mode) {
            boolean result = false;
            // Cancelling is refused (false) while an install is unpacking or when installDir is
            // unset; otherwise the installed files are removed before the base class cancels the
            // download with mode.
            if (null != installDir && !isInstalling()) {
                File f = new File(installDir);
                if (f.exists()) {
                    FileSys.deleteDir(installDir);
                }
                result = super.cancelDownload(mode);
            }
            return result;
        }

        public synchronized boolean install() {
            boolean result = true;

            updateState();
            // Unlike SymInfo, this class never sets state 4, so only a missing or empty installDir
            // triggers the unpack.
            if (downloadState != 3) {
                setInstalling(true);
                result = unpackAndInstall();
                setInstalling(false);
                if (downloadState == 3) {
                    result = true;
                }
            }
            return result;
        }

        protected boolean unpackAndInstall() {
            if (null == path || null == installDir) {
                return false;
            }
            synchronized (this) {
                if (!ZipLoader.unzipPackage(path, installDir)) {
                    FileSys.deleteDir(installDir);
                    return false;
                } else {
                    new File(path).delete();
                    // emoji.bin is optional: if present it is installed as a keyword cell under
                    // the Global.imeCore lock, and a non-negative cell id is written to id.txt
                    // while a negative id writes nothing.
                    byte[] datas = FileSys.readFile(installDir + File.separatorChar + "emoji.bin", false);
                    if (datas != null) {
                        int sId = 0;
                        synchronized (Global.imeCore) {
                            sId = Global.imeCore.PlKeywordCellInstall(null, datas, datas.length);
                        }
                        if (sId >= 0) {
                            FileSys.writeFile(installDir + File.separatorChar + "id.txt",
                                    String.valueOf(sId).getBytes());
                        }
                    }
                    if (Global.emojiPkgManager == null) {
                        Global.emojiPkgManager = new EmojiPkgManager(Global.imeService);
                    }
                    // The registration result is not checked, so once unzipping succeeds this
                    // method returns true.
                    Global.emojiPkgManager.addPackage(Global.imeService,
                            uid, false, false,
                            2, false);
                    updateState();
                    return true;
                }
            }
        }

        /**
         * Unpacks without registering anything, leaving validation to the caller; it returns false
         * on a null path or installDir or on unzip failure, which also removes installDir, and
         * success deletes the archive.
         */
        public boolean unzipAndCheck() {
            if (null == path || null == this.installDir) {
                return false;
            }
            File installDirFile = new File(installDir);
            if (installDirFile.exists()) {
                installDirFile.delete();
            }
            if (!ZipLoader.unzipPackage(path, installDir)) {
                FileSys.deleteDir(installDir);
                return false;
            } else {
                new File(path).delete();
                return true;
            }
        }
    }
}
