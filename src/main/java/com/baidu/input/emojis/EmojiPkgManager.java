/*
 * Keeps the keyboard's emoji, symbol, tietu and AR category lists: one ordered list of category
 * ids per group, the tab icons, and parsed info for packages unpacked under the .sym and .emoji
 * storage folders. The constructor reads the saved order from emojiorder.txt, repairs it or
 * replaces it with the built-in defaults, loads icons and packages, and then calls needsResync to
 * compare the order with storage. Rescans and new installs are written into an OrderDataBuffer
 * under mLock, either by a forceInit thread or by addPackage. They stay there until
 * applyPendingChanges merges or swaps them into the live lists and saves the order. Lookup,
 * drawing and measuring methods read the live per-group package info.
 */
package com.baidu.input.emojis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.AutoSendController;
import com.baidu.StatisticsManager2;
import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.R;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.share.WeChatManager;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.beans.SubmitInfo;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.beans.TietuPkgInfo;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.ime.keymap.emoji.WildEmojiManager;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.layout.share.qq.QQSdkManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeywordInfo;
import com.baidu.input.switchguide.AcsSendEmojiGuideDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiPkgManager {
    /**
     * Cell id read from the sym_cell_id file when the order is loaded; a non-numeric file resets
     * it to -1, and a missing file leaves the previous value.
     */
    public static int symCellId = -1;

    /**
     * Set when emojiorder.txt is absent at load time, and cleared again when a forceInit pass
     * completes.
     */
    public static boolean orderFileMissing = false;

    /**
     * Display names keyed by the decimal string of a DefaultEmoji id, filled in the constructor
     * from string arrays that follow the same order as the category arrays below.
     */
    private HashMap<String, String> categoryNames;

    /**
     * Built-in ids for group 0 of the order when the SDK check reports 19 or later; the order
     * loader also rejects a saved group 0 with fewer than these nine entries.
     */
    public static DefaultEmoji[] defaultAllCategories = {
            DefaultEmoji.EMOJI_RECENT, DefaultEmoji.EMOJI_HAPPY, DefaultEmoji.EMOJI_BEAR,
            DefaultEmoji.EMOJI_FOOD, DefaultEmoji.EMOJI_ACTIVITY, DefaultEmoji.EMOJI_TRAVEL,
            DefaultEmoji.EMOJI_OBJECT, DefaultEmoji.EMOJI_SYMBOL, DefaultEmoji.EMOJI_FLAG
    };

    /**
     * Group 0 defaults before SDK 19; also the group 0 count used by needsResync and the name
     * table, so only these six built-ins get display names.
     */
    public static DefaultEmoji[] defaultBasicCategories = {
            DefaultEmoji.EMOJI_RECENT, DefaultEmoji.EMOJI_HAPPY, DefaultEmoji.EMOJI_BEAR,
            DefaultEmoji.EMOJI_FOOD, DefaultEmoji.EMOJI_ACTIVITY, DefaultEmoji.EMOJI_TRAVEL
    };

    /**
     * Built-in ids of group 1 in their default order; forceInit and mergeOrderIds insert
     * downloaded symbol packages at index 3, right after the first three of these.
     */
    public static DefaultEmoji[] symCategories = {
            DefaultEmoji.SYM_RECENT, DefaultEmoji.SYM_CHAR_COLLECTION, DefaultEmoji.SYM_CHAR_HOT,
            DefaultEmoji.SYM_CHAR_XIONGDONGDONG, DefaultEmoji.SYM_GROUPCHAR,
            DefaultEmoji.SYM_CHAR_KAIXIN, DefaultEmoji.SYM_CHAR_JINGYA, DefaultEmoji.SYM_CHAR_HAIXIU,
            DefaultEmoji.SYM_CHAR_SHENGQI, DefaultEmoji.SYM_CHAR_NANSHOU, DefaultEmoji.SYM_CHAR_WUYU,
            DefaultEmoji.SYM_CHAR_XIHUAN, DefaultEmoji.SYM_CHAR_GAOGUAI, DefaultEmoji.SYM_CHAR_DONGWUYUAN,
            DefaultEmoji.SYM_CHAR_KUNJUAN, DefaultEmoji.SYM_CHAR_DAZHAOHU, DefaultEmoji.SYM_WHALE
    };

    /**
     * The two built-in ids that open group 2; downloaded packages are inserted after them, at
     * index tietuCategories.length.
     */
    public static DefaultEmoji[] tietuCategories = { DefaultEmoji.TIETU_RECENT,
        DefaultEmoji.TIETU_RECOMMEND };

    /**
     * Built-in ids of group 3; listCategoryFiles returns null for index 3, so directory scans
     * never add packages to this group.
     */
    public static DefaultEmoji[] arCategories = {
            DefaultEmoji.AR_RECOMMEND, DefaultEmoji.AR_MYEMOJI,
            DefaultEmoji.AR_MANAGER
    };

    /**
     * Icon resources by group: row 0 is indexed through indexInCategory for group 0 before SDK 19,
     * and row 2 for the group 2 built-ins; group 1 ids get no bitmap in loadCategoryOrder.
     */
    public static int[][] categoryIconIds = {{R.drawable.emoji_list_clock, R.drawable.emoji_list_emoji,
            R.drawable.emoji_list_flower, R.drawable.emoji_list_notice, R.drawable.emoji_list_car,
            R.drawable.emoji_list_fuhao},
            {R.drawable.emoji_pic, R.drawable.emoji_char, R.drawable.emoji_char,
                    R.drawable.emoji_chargroup, R.drawable.emoji_whale, R.drawable.emoji_diy,
                    R.drawable.emoji_pic, R.drawable.emoji_char, R.drawable.emoji_chargroup,
                    R.drawable.emoji_whale, R.drawable.emoji_diy, R.drawable.emoji_pic,
                    R.drawable.emoji_char, R.drawable.emoji_chargroup, R.drawable.emoji_whale,
                    R.drawable.emoji_diy, R.drawable.emoji_pic},
            {R.drawable.emoji_list_clock, R.drawable.tietu_recommend}
    };

    /**
     * Group 0 icons for SDK 19 and later, indexed directly by the numeric id, so id 4 picks the
     * fifth entry; ids must stay within 0 to 8.
     */
    public static int[] emojiIconIds = {R.drawable.emoji_list_clock, R.drawable.emoji_list_emoji,
            R.drawable.emoji_bear, R.drawable.emoji_food, R.drawable.emoji_activity,
            R.drawable.emoji_travel, R.drawable.emoji_object, R.drawable.emoji_symbol,
            R.drawable.emoji_flag};

    // 锁
    private Object mLock = new Object();

    // 线程状态：0 未初始化，1 初始化中，2 加载中，3 加载完成
    private volatile byte loadState = 0;

    /**
     * Set when storage was not ready at load. Package ids in the saved order are then dropped, and
     * scanExistingPackages retries the directory scan later.
     */
    public boolean pendingScan = false;

    /**
     * Per-group marker written by needsResync. -1 means the live lists are current. Any other
     * value (the group's own index) makes forceInit rebuild that group and makes
     * applyPendingChanges replace it wholesale instead of merging.
     */
    private int[] dirtyCategories = new int []{-1, -1, -1, -1};

    private Context mContext;

    /**
     * Tab bitmaps for groups 0 to 2. They are kept index-aligned with categoryOrder for groups 0
     * and 2, so removals and reloads can use the same position; group 1 receives none here.
     */
    public ArrayList<ArrayList<Bitmap>> categoryIcons;

    public ArrayList<Pair<File, File>> diyFilePairs;

    /**
     * Parsed package info for four groups, created lazily by addPackage or applyPendingChanges;
     * lookups such as findPkgInfo return null while it is still null.
     */
    private ArrayList<ArrayList<TietuPkgInfo>> pkgInfosByCategory;

    public RecommendEmojiManager recommendManager;

    /**
     * Fills categoryNames by pairing each category array with its string array position by
     * position, so each array resource must hold at least as many entries as its category array.
     * It then loads the saved order, which also reads installed packages and may start a
     * background rebuild.
     */
    public EmojiPkgManager(Context context) {
        categoryNames = new HashMap<>();
        mContext = context;
        mBuffer = new OrderDataBuffer();
        diyFilePairs = new ArrayList<Pair<File, File>>();

        String[] basicEmojiTypes = mContext.getResources().getStringArray(R.array.emoji_default_name);
        for (int i = 0; i < defaultBasicCategories.length; i++) {
            categoryNames.put("" + defaultBasicCategories[i].getId(), basicEmojiTypes[i]);
        }
        String[] symTypes = mContext.getResources().getStringArray(R.array.emoji_category_level_two_sym);
        for (int i = 0; i < symCategories.length; i++) {
            categoryNames.put("" + symCategories[i].getId(), symTypes[i]);
        }
        String[] tietuTypes = mContext.getResources().getStringArray(R.array.tietu_default_name);
        for (int i = 0; i < tietuCategories.length; i++) {
            categoryNames.put("" + tietuCategories[i].getId(), tietuTypes[i]);
        }
        String[] arTypes = mContext.getResources().getStringArray(R.array.emoji_category_level_two_ar);
        for (int i = 0; i < arCategories.length; i++) {
            categoryNames.put(String.valueOf(arCategories[i].getId()), arTypes[i]);
        }

        recommendManager = RecommendEmojiManager.getInstance();
        loadCategoryOrder(context);
    }

    // 读取指定分类顺序
    private void loadCategoryOrder(Context context) {
        // Builds categoryOrder from emojiorder.txt, whose groups are separated by ';' and ids by
        // ','. Ids of at most two characters are built-in DefaultEmoji ids; longer ones are
        // package uids. A file that fails any check below is replaced by the four default groups.
        // Icons are then decoded and packages loaded for every id, and needsResync compares the
        // result with storage.
        pendingScan = false;
        byte[] data = FileSys.readFile(new File(FilesManager.getInstance().getFilePath("sym_cell_id")).getAbsolutePath(), false);
        if (data != null) {
            try {
                symCellId = Integer.parseInt(new String(data));
            } catch (NumberFormatException e) {
                symCellId = -1;
            }
        }
        String path = mContext.getFilesDir().getPath() + "/emojiorder.txt";
        File file = new File(path);

        boolean needRepairs = false;

        // Assumed missing until the file is found.
        orderFileMissing = true;
        if (file.exists()) {
            orderFileMissing = false;
            try {
                FileInputStream fis = new FileInputStream(file);
                // available() sizes the buffer from the stream's own estimate, and the single read
                // is taken as the whole file.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();

                // categoryOrder holds one list of id strings per group, in tab order: 0 emoji, 1
                // symbol, 2 tietu, 3 AR.
                categoryOrder = new ArrayList<>();
                String buf = new String(buffer);
                if (buf == null || buf.equals("")) {
                    categoryOrder = null;
                    needRepairs = false;
                } else {
                    String[] strtoken = buf.split(";");
                    // Fewer than four groups marks the file for repair; in that case long ids
                    // found in group 0 are set aside in illegalData rather than kept.
                    if (strtoken.length < 4) {
                        needRepairs = true;
                    }
                    // Counts the short (built-in) ids per group; before SDK 19 these counts must
                    // match the default array lengths exactly.
                    int[] sigleStringCount = new int[strtoken.length];
                    //记录不合法的数据
                    StringBuilder illegalData = null;

                    for (int i = 0; i < strtoken.length; i++) {
                        String[] content = strtoken[i].split(",");
                        ArrayList<String> category = new ArrayList<>();
                        for (int j = 0; j < content.length; j++) {
                            // For example, "0,1,12345;9" has two groups, so repair runs: 12345 is
                            // collected as illegal data while 0 and 1 stay in group 0.
                            if (i == 0 && content[j].length() > 2 && needRepairs) {
                                if (illegalData == null) {
                                    //获得非法的现有主列表的数据
                                    illegalData = new StringBuilder();
                                }

                                illegalData.append(content[j]);
                                illegalData.append(",");
                            } else {
                                if (content[j].length() <= 2) {
                                    sigleStringCount[i]++;
                                }
                                category.add(content[j]);
                            }
                        }
                        categoryOrder.add(category);
                    }
                    //需要修复数据，加入表情默认分类
                    if (needRepairs) {
                        // Only a single-group file is repaired. Group 0 gets the basic defaults,
                        // then the default symbol and tietu groups are appended, with the
                        // set-aside package ids after the tietu built-ins. Any other short file is
                        // discarded.
                        if (categoryOrder.size() == 1) {
                            categoryOrder.get(0).clear();
                            for (int i = 0; i < defaultBasicCategories.length; i++) {
                                categoryOrder.get(0).add("" + defaultBasicCategories[i].getId());
                            }
                            ArrayList<String> category = new ArrayList<>();
                            for (int i = 0; i < symCategories.length; i++) {
                                category.add("" + symCategories[i].getId());
                            }
                            categoryOrder.add(category);

                            category = new ArrayList<>();
                            for (int i = 0; i < tietuCategories.length; i++) {
                                category.add("" + tietuCategories[i].getId());
                            }
                            if (illegalData != null) {
                                String[] unSafePkgs = illegalData.toString().split(",");
                                for (int i = 0; i < unSafePkgs.length; i++) {
                                    category.add(unSafePkgs[i]);
                                }
                            }
                            categoryOrder.add(category);
                        } else {
                            //有异常数据无法处理
                            categoryOrder = null;
                        }
                    } else {
                        // Without repair the file must have exactly four groups. Before SDK 19,
                        // each group's built-in count must also equal its default array, for
                        // example six in group 0.
                        if (sigleStringCount.length != 4) {
                            categoryOrder = null;
                        }
                        if (!RomUtil.isSdkAtLeast19() && (sigleStringCount[0] != defaultBasicCategories.length ||
                                (sigleStringCount[1] != symCategories.length) || (sigleStringCount[2] != tietuCategories.length)
                || sigleStringCount[3] != arCategories.length)) {
                            categoryOrder = null;
                        }

                    }
                }
            } catch (FileNotFoundException fnfe) {
                categoryOrder = null;
            } catch (IOException e) {
                categoryOrder = null;
            }
        } else {
            categoryOrder = null;
        }
        // 数目检查
        if (categoryOrder != null) {
            // Every one of the first four groups must be non-empty.
            if (categoryOrder.size() < 4 || categoryOrder.get(0).size() == 0
                    || categoryOrder.get(1).size() == 0 || categoryOrder.get(2).size() == 0
                    || categoryOrder.get(3).size() == 0) {
                categoryOrder = null;
            }
        }
        // 检查符号分类的数据是否合法
        if (categoryOrder != null) {
            // Group 1 must start with a symbol id of at least SYM_RECENT, which is 9.
            int primaryId = Integer.valueOf(categoryOrder.get(1).get(0));
            if (primaryId < DefaultEmoji.SYM_RECENT.getId()) {
                categoryOrder = null;
            }
        }

        // 主列表数目检查
        if (categoryOrder != null && categoryOrder.get(0).size() < defaultAllCategories.length) {
            categoryOrder = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            categoryOrder = null;
        }

        // As saved text, the default order on SDK 19 and later is
        // "0,1,2,3,4,5,6,7,8;9,25,26,24,10,17,16,15,20,19,21,22,14,13,18,12,11;28,29;30,31,32".
        if (categoryOrder == null) {
            categoryOrder = new ArrayList<>();
            ArrayList<String> category = new ArrayList<>();
            if (!RomUtil.isSdkAtLeast19()) {
                for (int i = 0; i < defaultBasicCategories.length; i++) {
                    category.add("" + defaultBasicCategories[i].getId());
                }
            } else {
                for (int i = 0; i < defaultAllCategories.length; i++) {
                    category.add("" + defaultAllCategories[i].getId());
                }
            }
            categoryOrder.add(category);

            category = new ArrayList<>();
            for (int i = 0; i < symCategories.length; i++) {
                category.add("" + symCategories[i].getId());
            }
            categoryOrder.add(category);

            category = new ArrayList<>();
            for (int i = 0; i < tietuCategories.length; i++) {
                category.add("" + tietuCategories[i].getId());
            }
            categoryOrder.add(category);

            category = new ArrayList<String>() {
                {
                    for (DefaultEmoji defaultEmoji : arCategories) {
                        add(String.valueOf(defaultEmoji.getId()));
                    }
                }
            };
            categoryOrder.add(category);
        }

        // Only three icon lists are created, for groups 0, 1 and 2; group 3 never gets a bitmap
        // list.
        if (categoryIcons == null) {
            categoryIcons = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                categoryIcons.add(new ArrayList<Bitmap>());
            }
        }

        // Storage is checked before the id pass, so an unmounted card drops every package id from
        // the loaded order and leaves pendingScan set for a later scan.
        if (!isStorageReady()) {
            pendingScan = true;
        }

        if (categoryOrder != null) {
            for (int i = 0; i < categoryOrder.size(); i++) {
                for (int j = 0; j < categoryOrder.get(i).size(); j++) {
                    String id = categoryOrder.get(i).get(j);
                    if (id.length() <= 2) {
                        // Group 0 built-ins map to emojiIconIds by id on SDK 19 and later. Group 2
                        // built-ins map through indexInCategory, so 28 takes the clock icon and 29
                        // the recommend icon. Group 1 and 3 built-ins get no bitmap.
                        if (i == 0) {
                            Bitmap bitmap;
                            if (RomUtil.isSdkAtLeast19()) {
                                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                        emojiIconIds[Integer.parseInt(id)]);
                            } else {
                                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                        categoryIconIds[i][indexInCategory(Integer.parseInt(id), i)]);
                            }
                            categoryIcons.get(i).add(bitmap);
                        } else if (i == 2) {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                    categoryIconIds[i][indexInCategory(Integer.parseInt(id), i)]);
                            categoryIcons.get(i).add(bitmap);
                        }
                    } else {
                        // Removing the entry and stepping j back keeps the loop on the element
                        // that slid into this position.
                        if (pendingScan) {
                            categoryOrder.get(i).remove(j);
                            --j;
                            continue;
                        }
                        // A forced add puts the package straight into the live lists; a package
                        // that cannot be read is dropped from the order.
                        if (!addPackage(context, id, true, false, i, false)) {
                            categoryOrder.get(i).remove(j);
                            --j;
                        }
                    }
                }
            }
        }

        // Only a repaired file is written back here; a file replaced by defaults is not rewritten
        // at this point.
        if (needRepairs) {
            saveOrder();
        }
        // Called asynchronously, so a count mismatch with storage starts a background forceInit.
        needsResync(true);
    }

    /**
     * Returns the position of id within the group's default array, or 0 when the id or the group
     * is not found. For example, id 29 in group 2 gives 1, and id 11 in group 1 gives 16.
     */
    private int indexInCategory(int id, int categoryIndex) {
        int index = 0;
        DefaultEmoji[] categoryDefault = null;
        if (categoryIndex == 0) {
            categoryDefault = defaultBasicCategories;
        } else if (categoryIndex == 2) {
            categoryDefault = tietuCategories;
        } else if (categoryIndex == 1) {
            categoryDefault = symCategories;
        } else if (categoryIndex == 3) {
            categoryDefault = arCategories;
        } else {
            return index;
        }
        for (int i = 0; i < categoryDefault.length; i++) {
            if (categoryDefault[i].getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Lists package folders for a group: digit-named, non-empty folders under .sym/ for group 1,
     * and digit-named folders other than 1000 under .emoji/ for group 2. Groups 0 and 3, and a
     * storage permission failure, return null.
     */
    private File[] listCategoryFiles(int index) {
        File[] files = null;
        if (index == 0) {
            //non pkgfile
        } else if (index == 1) {
            String emojiFilesPath = null;
            try {
                emojiFilesPath = FilesManager.getInstance().getSdcardPath(".sym/");
            } catch (StoragePermissionException e) {
                return files;
            }
            File emojiFile = new File(emojiFilesPath);
            if (emojiFile.exists()) {
                files = emojiFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file != null && file.isDirectory()
                                && file.getName() != null
                                && file.getName().matches("[0-9]*")
                                && !CollectionUtil.isEmpty(file.listFiles());
                    }
                });
            }
        } else if (index == 2) {
            String emojiFilesPath = null;
            try {
                emojiFilesPath = FilesManager.getInstance().getSdcardPath("/.emoji/");
            } catch (StoragePermissionException e) {
                return files;
            }
            File emojiFile = new File(emojiFilesPath);
            if (emojiFile.exists()) {
                // The group 2 listing first deletes the package folder 100093 on every call.
                FileSys.deleteFiles(buildPkgPath("100093", 2));
                files = emojiFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file != null && file.isDirectory()
                                && file.getName() != null
                                && file.getName().matches("[0-9]*")
                                && !file.getName().equals("1000");
                    }
                });
            }
        }
        return files;
    }

    /**
     * Only while loadState is 0, checks each group's package ids against storage: the group size
     * minus its built-in count is compared with the folder count. Group 1 with 19 ids and 2 .sym
     * folders matches; with 3 folders it is marked dirty. listCategoryFiles(0) is always null, so
     * group 0 is dirty whenever it holds more than six ids, which the nine SDK 19 defaults already
     * do.
     */
    public boolean needsResync(boolean async) {
        boolean needUpdate = false;
        if (loadState == 0) {
            File[] dirList = listCategoryFiles(1);
            if (categoryOrder != null && categoryOrder.size() > 0) {
                int maybeNeedCount = categoryOrder.get(1).size() - symCategories.length;
                if ((dirList == null && maybeNeedCount > 0) || (dirList != null && maybeNeedCount != dirList.length)) {
                    dirtyCategories[1] = 1;
                    needUpdate = true;
                }
            }

            dirList = listCategoryFiles(0);
            if (categoryOrder != null && categoryOrder.size() > 0) {
                int maybeNeedCount = categoryOrder.get(0).size() - defaultBasicCategories.length;
                if ((dirList == null && maybeNeedCount > 0) || (dirList != null && maybeNeedCount != dirList.length)) {
                    dirtyCategories[0] = 0;
                    needUpdate = true;
                }
            }

            // filterValidDirs removes invalid tietu folders before counting, so this call can
            // delete packages from storage and from the order.
            dirList = filterValidDirs(listCategoryFiles(2));
            if (categoryOrder != null && categoryOrder.size() > 0) {
                int maybeNeedCount = categoryOrder.get(2).size() - tietuCategories.length;
                if ((dirList == null && maybeNeedCount > 0) || (dirList != null && maybeNeedCount != dirList.length)) {
                    dirtyCategories[2] = 2;
                    needUpdate = true;
                }
            }
        }
        // A mismatch with async true starts forceInit; with async false nothing is started, but
        // true is still returned. When nothing is dirty, or a load is already under way, the
        // pending storage scan runs instead.
        if (needUpdate && loadState == 0) {
            if (async) {
                forceInit(async);
            }
        } else {
            needUpdate = false;
            scanExistingPackages();
        }
        return needUpdate;
    }

    /**
     * Runs only when pendingScan is set. It clears the flag, scans groups 1 and 2 on a new thread,
     * and puts what it finds into mBuffer under mLock for applyPendingChanges to merge. If storage
     * is still not ready, the flag is set again.
     */
    private void scanExistingPackages() {
        if (pendingScan) {
            pendingScan = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isStorageReady()) {
                        // A category with no directories is skipped and the scan moves on to the
                        // next category.
                        for (int categoryIndex = 0; categoryIndex < 4; categoryIndex++) {
                            File[] files = listCategoryFiles(categoryIndex);
                            if (files == null || files.length == 0) {
                                continue;
                            }
                            if (files != null && files.length > 0) {
                                synchronized (mLock) {
                                    for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                                        String pkgId = files[fileIndex].getName();
                                        TietuPkgInfo packageInfo = null;
                                        if (categoryIndex == 2) {
                                            packageInfo = readPkgInfo(mContext, pkgId);
                                        } else if (categoryIndex == 1) {
                                            packageInfo = TextSymbolManager.loadPackage(mContext,
                                                    buildPkgPath(pkgId, 1) + File.separator + pkgId, false);
                                            if (packageInfo != null) {
                                                packageInfo.mUID = pkgId;
                                            }
                                        }
                                        // 符号包中没有数据时要进行过滤
                                        if (packageInfo != null && !(packageInfo instanceof SymPkgInfo &&
                                                (((SymPkgInfo) packageInfo).mList == null || ((SymPkgInfo) packageInfo).mList
                                                .size() == 0))) {

                                            // A tietu package is only buffered with a decodable
                                            // icon, which keeps the bitmap and id lists of this
                                            // group the same length.
                                            if (categoryIndex == 2) {
                                                String path = buildPkgPath(pkgId, categoryIndex) + "/" + packageInfo.mIcon;
                                                // 如果icon不存在则跳过该分类加载
                                                if (!new File(path).exists()) {
                                                    continue;
                                                }
                                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                                if (bitmap == null) {
                                                    continue;
                                                }
                                                mBuffer.bitmaps.get(categoryIndex).add(bitmap);
                                            }
                                            mBuffer.orderIds.get(categoryIndex).add(pkgId);
                                            mBuffer.pkgInfos.get(categoryIndex).add(packageInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        pendingScan = true;
                    }
                }
            }).start();
        }
    }

    public byte getLoadState() {
        return loadState;
    }

    /**
     * Rebuilds mBuffer for every dirty group: first the built-in ids from the live order, with
     * their icons for groups 0 and 2, then every package found on storage. It only starts from
     * state 0, moves through 1 and 2, and ends at 3, after which applyPendingChanges swaps the
     * buffer in. With async false the Runnable runs on the calling thread, so the rebuild is
     * complete on return.
     */
    public void forceInit(boolean async) {
        if (loadState <= 0) {
            loadState = 1;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadState = 2;
                    synchronized (mLock) {
                        int dirties[] = dirtyCategories;
                        if (dirtyCategories == null) {
                            dirties = new int[4];
                            for (int i = 0; i < 4; i++) {
                                dirties[i] = i;
                            }
                        }
                        for (int categoryIndex : dirties) {
                            if (categoryIndex >= 0) {
                                for (int categoryItemIndex = 0; categoryItemIndex < categoryOrder
                                        .get(categoryIndex).size(); categoryItemIndex++) {
                                    String tag = categoryOrder.get(categoryIndex).get(categoryItemIndex);
                                    if (tag.length() <= 2) {
                                        mBuffer.orderIds.get(categoryIndex).add(tag);
                                        // Built-in icons are copied by the same index from
                                        // categoryIcons, which relies on that list being aligned
                                        // with the order for this group.
                                        if (categoryIndex != 1 && categoryIndex != 3) {
                                            mBuffer.bitmaps.get(categoryIndex).add(categoryIcons.get(categoryIndex).get(categoryItemIndex));
                                        }
                                    }
                                }
                                File[] files = listCategoryFiles(categoryIndex);
                                if (files != null && files.length > 0) {
                                    for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                                        String pkgId = files[fileIndex].getName();
                                        TietuPkgInfo packageInfo = null;
                                        if (categoryIndex == 2) {
                                            packageInfo = readPkgInfo(mContext, pkgId);
                                        } else if (categoryIndex == 1) {
                                            packageInfo = TextSymbolManager.loadPackage(mContext,
                                                    buildPkgPath(pkgId, 1) + File.separator + pkgId, false);
                                            if (packageInfo != null) {
                                                packageInfo.mUID = pkgId;
                                            }
                                        }
                                        if (packageInfo != null) {
                                            if (categoryIndex == 2) {
                                                String path = buildPkgPath(pkgId, categoryIndex) + "/" + packageInfo.mIcon;
                                                // 如果icon不存在则跳过该分类加载
                                                if (!new File(path).exists()) {
                                                    // During the rebuild, a tietu folder whose icon file
                                                    // is missing is deleted from storage, whereas
                                                    // scanExistingPackages only skips it.
                                                    FileUtils.delete(buildPkgPath(pkgId, categoryIndex));
                                                    continue;
                                                }
                                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                                if (bitmap == null) {
                                                    continue;
                                                }
                                                mBuffer.bitmaps.get(categoryIndex).add(bitmap);
                                            }
                                            // Symbol package ids go to index 3, after the first
                                            // three built-ins copied above: a buffer of
                                            // 9,25,26,24,... becomes 9,25,26,12345,24,... for
                                            // package 12345.
                                            if (categoryIndex == 1) {
                                                mBuffer.orderIds.get(categoryIndex).add(3, pkgId);
                                            } else {
                                                mBuffer.orderIds.get(categoryIndex).add(pkgId);
                                            }
                                            mBuffer.pkgInfos.get(categoryIndex).add(packageInfo);
                                        }
                                    }
                                }
                            }
                        }
                        orderFileMissing = false;
                        loadState = 3;
                        if (async) {
                            // Waiters in containsPkg are woken only on the asynchronous path, and
                            // notify wakes a single waiting thread.
                            mLock.notify();
                        }
                    }
                }
            });
            thread.setName("forceInit");
            if (async) {
                thread.start();
            } else {
                thread.run();
            }
        }
    }

    /**
     * Publishes buffered work into the live lists under mLock and saves the order. After a full
     * rebuild (state 3), buffered packages that are no longer installed are dropped first. Each
     * group is then replaced by its buffer if dirty, or merged otherwise, and the state returns to
     * 0. Without a rebuild, only the incremental additions from addPackage are merged. Either way
     * a fresh, empty buffer is left behind.
     */
    public void applyPendingChanges(boolean afterInstall) {
        recommendManager.reloadTabs(afterInstall);
        synchronized (mLock) {
            if (loadState == 3) {
                for (int i = 0; i < mBuffer.orderIds.size(); i++) {
                    // Walks backwards so that removing entry k does not shift entries still to be
                    // checked; the icon at the same k is removed for groups that keep icons.
                    for (int k = mBuffer.orderIds.get(i).size() - 1; k >= 0; k--) {
                        String uid = mBuffer.orderIds.get(i).get(k);
                        if (uid.length() > 2) {
                            for (TietuPkgInfo pkg : mBuffer.pkgInfos.get(i)) {
                                if (pkg.mUID.equals(uid)) {
                                    if (!pkg.isInstalled()) {
                                        mBuffer.orderIds.get(i).remove(k);
                                        mBuffer.pkgInfos.get(i).remove(pkg);
                                        if (i != 1 && i != 3) {
                                            mBuffer.bitmaps.get(i).remove(k);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // A dirty group is swapped wholesale. Bitmaps of package ids in the old live
                    // list are recycled first, while built-in icons are kept, because the buffer
                    // holds those same objects.
                    if (dirtyCategories[i] >= 0) {
                        if (i != 1 && i != 3) {
                            for (int j = 0; j < categoryOrder.get(i).size(); j++) {
                                if (categoryOrder.get(i).get(j).length() > 2) {
                                    Bitmap bmp = categoryIcons.get(i).get(j);
                                    if (bmp != null) {
                                        bmp.recycle();
                                    }
                                }
                            }
                        }
                        categoryOrder.get(i).clear();
                        categoryOrder.get(i).addAll(mBuffer.orderIds.get(i));
                        if (i != 1 && i != 3) {
                            categoryIcons.get(i).clear();
                            categoryIcons.get(i).addAll(mBuffer.bitmaps.get(i));
                        }
                        if (pkgInfosByCategory == null) {
                            pkgInfosByCategory = new ArrayList<>();
                            for (int j = 0; j < 4; j++) {
                                pkgInfosByCategory.add(new ArrayList<TietuPkgInfo>());
                            }
                        }
                        pkgInfosByCategory.get(i).clear();
                        pkgInfosByCategory.get(i).addAll(mBuffer.pkgInfos.get(i));
                    } else if ((mBuffer.bitmaps.get(i).size() != 0 || (i == 1 || i == 3))
                            && mBuffer.orderIds.get(i).size() != 0
                            && mBuffer.pkgInfos.get(i).size() != 0) {
                        // A clean group only gets the packages buffered by addPackage merged in,
                        // and each buffer list is cleared afterwards.
                        mergeOrderIds(i);
                        mBuffer.orderIds.get(i).clear();
                        mergePkgInfos(i);
                        mBuffer.pkgInfos.get(i).clear();
                        mergeBitmaps(i);
                        mBuffer.bitmaps.get(i).clear();
                    }
                    dirtyCategories[i] = -1;
                }

                mBuffer.orderIds.clear();
                mBuffer.bitmaps.clear();
                mBuffer.pkgInfos.clear();
                mBuffer = new OrderDataBuffer();
                // Returning to 0 lets a later needsResync start another rebuild.
                loadState = 0;

                saveOrder();
                updateGlobalFlags();
                return;
            }
            // Without a completed rebuild, only what addPackage queued is merged.
            mergePending();
            mBuffer = new OrderDataBuffer();
        }
        updateGlobalFlags();
        saveOrder();
    }

    /**
     * Group 2 icons go right after the two built-in icons, and other icon groups are appended;
     * groups 1 and 3 keep no icons.
     */
    private void mergeBitmaps(int category) {
        if (category != 1 && category != 3) {
            if (category == 2) {
                ArrayList<Bitmap> tietuBitmap = mBuffer.bitmaps.get(category);
                categoryIcons.get(category).addAll(tietuCategories.length, tietuBitmap);
            } else {
                categoryIcons.get(category).addAll(mBuffer.bitmaps.get(category));
            }
        }
    }

    /**
     * Group 2 package info goes to the front of the live list, while other groups append; lookups
     * search this list by uid, not by position.
     */
    private void mergePkgInfos(int category) {
        if (category == 2) {
            ArrayList<TietuPkgInfo> tietuPkgs = mBuffer.pkgInfos.get(category);
            pkgInfosByCategory.get(category).addAll(0, tietuPkgs);
        } else {
            pkgInfosByCategory.get(category).addAll(mBuffer.pkgInfos.get(category));
        }
    }

    /**
     * Uses the same insert points as elsewhere: group 2 after its two built-ins, group 1 at index
     * 3, and other groups appended. For example, live group 2 "28,29,555" plus buffered "777"
     * becomes "28,29,777,555".
     */
    private void mergeOrderIds(int category) {
        if (category == 2) {
            ArrayList<String> tietuOrderId = mBuffer.orderIds.get(category);
            categoryOrder.get(category).addAll(tietuCategories.length, tietuOrderId);
        } else if (category == 1) {
            categoryOrder.get(category).addAll(3, mBuffer.orderIds.get(category));
        } else {
            categoryOrder.get(category).addAll(mBuffer.orderIds.get(category));
        }
    }

    /**
     * Writes option values under numeric keys. The first block runs only while flag 2663 is unset
     * and type-2 recommendation tabs exist, and it then sets that flag, so it does not run again.
     * While flag 2627 is set, the second block resets ints 2599 and 2601 on every call.
     */
    private void updateGlobalFlags() {
        if (Global.option != null) {
            if (!Global.option.getFlag(2663)
                    && recommendManager.getTabs(2).size() > 0) {
                Global.option.setInt(2600, categoryOrder.get(2).size());
                Global.option.setInt(2602, 0);
                Global.option.setFlag(2663, true);
            }
            if (Global.option.getFlag(2627)) {
                Global.option.setInt(2599, 2);
                Global.option.setInt(2601, 0);
            }
        }
    }

    /**
     * Merges each group that has buffered ids and package info, plus buffered icons unless it is
     * group 1 or 3; a group 2 entry without an icon is therefore not merged.
     */
    private void mergePending() {
        for (int i = 0; i < 4; i++) {
            if ((mBuffer.bitmaps.get(i).size() != 0 || i == 1 || i == 3)
                    && mBuffer.orderIds.get(i).size() != 0
                    && mBuffer.pkgInfos.get(i).size() != 0) {
                mergeOrderIds(i);
                mergePkgInfos(i);
                mergeBitmaps(i);
            }
        }
    }

    // diy表情目录排序
    static class DIYFileComparator implements Serializable, Comparator<File> {
        private static final long serialVersionUID = 1L;

        private DIYFileComparator() {
        }

        @Override
        public int compare(File file1, File file2) {
            // Orders folders by the number before the first underscore in their names, largest
            // first. For "1700_a" and "1800_b" the difference is 100, so 1 is returned and
            // "1800_b" sorts first. Null files or empty names compare as equal.
            int result = 0;
            if (file1 == null || file2 == null) {
                return result;
            }

            String fileName1 = file1.getName();
            String fileName2 = file2.getName();

            if (fileName1 == null || fileName1.equals("") || fileName2 == null || fileName2.equals("")) {
                return result;
            }

            long clock1 = Long.valueOf(fileName1.split("_")[0]);
            long clock2 = Long.valueOf(fileName2.split("_")[0]);

            long difference = clock2 - clock1;
            if (difference > 0) {
                result = 1;
            } else if (difference < 0) {
                result = -1;
            } else {
                result = 0;
            }

            return result;
        }
    }

    /**
     * Collects preview pairs from the subfolders of .emoji/diy/gen/, with the largest-numbered
     * folders first. Each icon*.png whose demo*.gif twin exists is added as a (png, gif) pair.
     * Returns null without storage permission, and an empty list when the folder cannot be listed.
     */
    public ArrayList<Pair<File, File>> scanDiyFiles() {
        final ArrayList<Pair<File, File>> diyFileList = new ArrayList<>();

        String filesPath = null;
        try {
            filesPath = FilesManager.getInstance().getSdcardPath(".emoji/diy/gen/");
        } catch (StoragePermissionException e) {
            return null;
        }
        File filesFile = new File(filesPath);

        File[] files = filesFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }
        });

        if (files == null) {
            return diyFileList;
        }

        Arrays.sort(files, new DIYFileComparator());

        for (int i = 0; i < files.length; i++) {
            // listFiles is used only for its filter callback, which adds each pair as a side
            // effect; the returned array is ignored. Pairs within one folder follow the listing
            // order.
            files[i].listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (!name.endsWith(".png") || !name.startsWith("icon")) {
                        return false;
                    }
                    String demoName = name.replace("icon", "demo");
                    // icon_3.png becomes demo_3.png and then demo_3.gif; every "png" in the name
                    // is replaced, not only the extension.
                    File dynamicFile = new File(dir, demoName.replace("png", "gif"));
                    if (!dynamicFile.exists()) {
                        return false;
                    }
                    diyFileList.add(new Pair<>(new File(dir, name), dynamicFile));
                    return true;
                }
            });
        }
        return diyFileList;
    }

    // 保存分类顺序
    public synchronized void saveOrder() {
        // Serialises categoryOrder into the format loadCategoryOrder reads, so [[0,1],[9]] becomes
        // "0,1;9". The trailing comma of each group and the last semicolon are trimmed. Write
        // failures are ignored, and a null order writes nothing.
        StringBuilder buf = new StringBuilder();
        if (categoryOrder != null) {
            for (int i = 0; i < categoryOrder.size(); i++) {
                for (int j = 0; j < categoryOrder.get(i).size(); j++) {
                    buf.append(categoryOrder.get(i).get(j));
                    buf.append(",");
                }
                buf.deleteCharAt(buf.length() - 1);
                buf.append(";");
            }
            buf.deleteCharAt(buf.length() - 1);

            String path = mContext.getFilesDir().getPath() + "/emojiorder.txt";
            File file = new File(path);
            // Both branches write the same bytes; the second creates the file first and writes
            // nothing if creation reports false.
            if (file.exists()) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(buf.toString().getBytes());
                    fos.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            } else {
                try {
                    if (file.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(buf.toString().getBytes());
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    // 读入指定文件的信息
    private synchronized TietuPkgInfo readPkgInfo(Context mContext, String uid) {
        // Parses a tietu package folder: info.ini (JSON) gives the name, icon, flag and items;
        // id.txt gives the keyword cell id; an optional relations.ini maps code points to item
        // indexes. A missing info.ini deletes the whole folder and returns null. Bad JSON or an
        // empty Uid also return null, while a missing id.txt leaves mCellID at -1.
        TietuPkgInfo info = null;

        String filepath = buildPkgPath(uid, 2) + "/info.ini";
        byte[] data = FileSys.readFile(filepath, false);
        if (data == null) {
            FileUtils.delete(buildPkgPath(uid, 2));
            return info;
        }

        String jsonString = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            info = new TietuPkgInfo();

            info.mUID = jsonObject.optString("Uid");
            if (info.mUID == null || info.mUID.equals("")) {
                return null;
            }
            // IsWild in the file takes precedence; otherwise WildEmojiManager decides by uid.
            if (jsonObject.has("IsWild")) {
                info.isWildEmoji = jsonObject.optBoolean("IsWild");
            } else {
                info.isWildEmoji = WildEmojiManager.getInstance().isWildEmoji(info.mUID);
            }
            info.mIcon = jsonObject.optString("Icon");
            if (info.mIcon == null) {
                return null;
            }
            info.mName = jsonObject.optString("Name");
            if (info.mName == null) {
                return null;
            }
            JSONArray emojiArr = jsonObject.optJSONArray("Emoji");
            if (emojiArr == null) {
                return null;
            }

            info.mFlag = jsonObject.optInt("Flag");

            info.mTietuInfos = new ArrayList<>();
            for (int i = 0; i < emojiArr.length(); i++) {
                JSONObject emoji = emojiArr.optJSONObject(i);
                TietuInfo emojiInfo = new TietuInfo();
                emojiInfo.Name = emoji.optString("Name");
                emojiInfo.Cand = emoji.optString("Cand");
                emojiInfo.Type = emoji.optInt("Type");
                emojiInfo.Size = emoji.optString("Size");
                String desc = emoji.optString("Des");
                // Descriptions longer than six characters are cut to six plus "...", so "abcdefgh"
                // becomes "abcdef...".
                if (!TextUtils.isEmpty(desc) && desc.length() > 6) {
                    desc = desc.substring(0, 6) + "...";
                }
                emojiInfo.Des = desc;
                JSONArray submitArr = emoji.optJSONArray("Submit");
                // Only items that carry a Submit array are added to mTietuInfos, so item indexes
                // count those items only. Submit entries are keyed by App, and a later duplicate
                // App replaces an earlier one.
                if (submitArr != null) {
                    emojiInfo.submitInfo = new HashMap<>();
                    for (int k = 0; k < submitArr.length(); k++) {
                        JSONObject submitObj = submitArr.optJSONObject(k);
                        emojiInfo.submitInfo.put(
                                submitObj.optString("App"),
                                new SubmitInfo(submitObj.optString("Value"),
                                        submitObj.optString("Size", null),
                                        submitObj.optInt("Type")
                                ));
                    }
                    info.mTietuInfos.add(emojiInfo);
                }
            }

        } catch (JSONException je) {
            return null;
        }

        // 读入ID.txt文件

        data = FileSys.readFile(buildPkgPath(uid, 2) + File.separatorChar + "id.txt", false);
        int cellID = -1;
        if (data != null) {
            try {
                cellID = Integer.parseInt(new String(data));
            } catch (NumberFormatException e) {
                cellID = -1;
            }
        }
        info.mCellID = cellID;

        data = FileSys.readFile(buildPkgPath(uid, 2) + "/relations.ini", false);
        if (data == null) {
            return info;
        }
        try {
            JSONObject jsonObject = new JSONObject(new String(data));
            JSONArray emojiArr = jsonObject.optJSONArray("Emoji");
            if (emojiArr == null) {
                return info;
            }
            info.mEmojisRelations = new HashMap<>();
            for (int i = 0; i < emojiArr.length(); i++) {
                JSONObject emoji = emojiArr.optJSONObject(i);
                // Keys are hex strings, so "E001" maps code 57345 to the index of the first item
                // whose Name matches; a key with no matching item adds nothing.
                int code = Integer.parseInt(emoji.optString("Key"), 16);
                String name = emoji.optString("Name");
                for (int k = 0; k < info.mTietuInfos.size(); k++) {
                    if (name != null && name.equals(info.mTietuInfos.get(k).Name)) {
                        info.mEmojisRelations.put(code, k);
                        break;
                    }
                }
            }
        } catch (JSONException je) {
            // A malformed relations.ini discards the whole package info, not just the relations.
            info = null;
        }

        return info;
    }

    // 判断pkgname所指识别码的包是否存在
    public boolean containsPkg(String pkgname) throws InterruptedException {
        // Blocks until a rebuild has finished (state 3), releasing mLock while it waits, then
        // searches only the buffered package info for the uid. An empty name returns false after
        // the wait.
        synchronized (mLock) {
            while(loadState != 3){
                mLock.wait();
            }
            if (TextUtils.isEmpty(pkgname)) {
                return false;
            }
            for (ArrayList<TietuPkgInfo> list : mBuffer.pkgInfos) {
                if (list != null) {
                    for (TietuPkgInfo info : list) {
                        if (pkgname.equals(info.mUID)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    // 从src加入识别码为name的表情包，category 0:表情，1:符号，2:贴图
    public synchronized boolean addPackage(Context src, String name,
                                           boolean isForce, boolean isForInit, int category, boolean isForUpdate) {
        // 是否初始化
        if (isForInit) {
            // Adds one package. isForInit makes the call a no-op that reports success. With
            // isForce, the package goes straight into the live lists, as during order loading.
            // Otherwise it is queued in mBuffer until applyPendingChanges; with isForUpdate, the
            // info of an already listed package is replaced in place. Returns false only when the
            // package info cannot be read.
            return true;
        }
        // 是否添加重复包
        if (!isForce && !isForUpdate) {
            // A plain add of a uid that is already in the live order returns true without reading
            // anything.
            for (int i = 0; i < categoryOrder.get(category).size(); i++) {
                if (name.equals(categoryOrder.get(category).get(i))) {
                    return true;
                }
            }
        }
        // 读取相关资源
        TietuPkgInfo pkg = null;
        if (category == 2) {
            pkg = readPkgInfo(src, name);
        } else {
            // Every group other than 2 is read as a symbol package from the .sym path.
            pkg = TextSymbolManager.loadPackage(src, buildPkgPath(name, 1) + File.separator + name, false);
            if (pkg != null) {
                pkg.mUID = name;
            }
        }

        if (pkg == null) {
            return false;
        }
        if (pkgInfosByCategory == null) {
            pkgInfosByCategory = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                pkgInfosByCategory.add(new ArrayList<TietuPkgInfo>());
            }
        }

        // 将信息插入队列
        synchronized (mLock) {
            boolean added = false;
            if (!isForce) {
                // Where the new id is queued: a new symbol package goes to the front of the
                // buffer. A tietu package goes after the two built-ins when the buffer already
                // starts with them, as it does after forceInit, and to the front otherwise. Other
                // groups append. added records the after-built-ins case, so the icon lands at the
                // same index.
                if (category == 1) {
                    if (!isForUpdate) {
                        mBuffer.orderIds.get(category).add(0, name);
                    }
                } else if (category == 2) {
                    ArrayList<String> tempPkg = mBuffer.orderIds.get(category);
                    if (tempPkg.size() < tietuCategories.length
                            || tempPkg.get(0).length() > 2) {
                        mBuffer.orderIds.get(category).add(0, name);
                    } else {
                        added = true;
                        mBuffer.orderIds.get(category).add(tietuCategories.length, name);
                    }
                } else {
                    mBuffer.orderIds.get(category).add(name);
                }
            } else if (category == 2) {
                // A forced tietu add also checks the package's keyword cell and installs it when
                // needed.
                updateKeywordCell(name, false);
            }

            if (category == 2) {
                String path = buildPkgPath(name, category) + "/" + pkg.mIcon;
                // A missing icon file is replaced by the bundled backup drawable, which keeps
                // icons aligned with ids.
                if (!new File(path).exists()) {
                    tietuBackupBitmap = BitmapFactory.decodeResource(
                            mContext.getResources(),
                            R.drawable.emoji_tietu_bcakup_icon);
                    if (isForce) {
                        categoryIcons.get(category).add(tietuBackupBitmap);
                    } else if (added) {
                        mBuffer.bitmaps.get(category).add(tietuCategories.length, tietuBackupBitmap);
                    } else {
                        mBuffer.bitmaps.get(category).add(0, tietuBackupBitmap);
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (isForce) {
                        categoryIcons.get(category).add(bitmap);
                    } else if (added) {
                        mBuffer.bitmaps.get(category).add(tietuCategories.length, bitmap);
                    } else {
                        mBuffer.bitmaps.get(category).add(0, bitmap);
                    }
                }
            }

            // 更新详细包信息
            if (isForce) {
                pkgInfosByCategory.get(category).add(pkg);
            } else if (isForUpdate) {
                boolean buffer = true;
                for (int i = 0; i < pkgInfosByCategory.get(category).size(); i++) {
                    if (pkgInfosByCategory.get(category).get(i).mUID.equals(name)) {
                        buffer = false;
                        pkgInfosByCategory.get(category).set(i, pkg);
                    }
                }
                if (buffer) {
                    for (int i = 0; i < mBuffer.pkgInfos.get(category).size(); i++) {
                        if (mBuffer.pkgInfos.get(category).get(i).mUID.equals(name)) {
                            mBuffer.pkgInfos.get(category).set(i, pkg);
                        }
                    }
                }
            } else {
                mBuffer.pkgInfos.get(category).add(pkg);
            }

            // Non-forced adds write selection values into Global.option. Each tab count is the
            // built-in count (2 for tietu, 3 for symbols) plus any recommendation tabs of that
            // type; for example, 2 + 4 = 6.
            if (category >= 0 && category <= 2 && !isForce) {
                Global.option.setInt(2592, category);
                if (category == 2 && !isForce) {
                    int tabSize = tietuCategories.length;
                    if (recommendManager.hasTabsOfType(category)) {
                        tabSize += recommendManager.getTabs(category).size();
                    }
                    Global.option.setInt(2600, tabSize);
                    Global.option.setInt(2602, 0);
                }
                if (category == 1 && !isForUpdate) {
                    Global.option.setInt(2592, category);
                    int tabSize = 3;
                    if (recommendManager.hasTabsOfType(category)) {
                        tabSize += recommendManager.getTabs(category).size();
                    }
                    Global.option.setInt(2599, tabSize);
                    Global.option.setInt(2601, 0);
                }
            }
        }
        return true;
    }

    // 删除表情包
    public synchronized boolean removePackage(String uid, int categoryIndex) {
        // Finds the uid's position in the given group (the last match if it appears twice) and
        // removes it there; returns false when the uid is absent.
        int removeIndex = -1;
        int ctIndex = -1;
        for (int categoryIdx = 0; categoryIdx < categoryOrder.get(categoryIndex).size(); categoryIdx++) {
            if (categoryOrder.get(categoryIndex).get(categoryIdx).equals(uid)) {
                removeIndex = categoryIdx;
                ctIndex = categoryIndex;
            }
        }
        if (ctIndex >= 0 && removeIndex >= 0 && ctIndex < categoryOrder.size()
                && removeIndex < categoryOrder.get(ctIndex).size()) {
            return removePackageAt(ctIndex, removeIndex);
        }
        return false;
    }

    /**
     * Only package ids are removed; a built-in id of two characters or fewer returns false. The
     * keyword cell is uninstalled, the folder deleted, and the id, the group 2 icon and the
     * package info dropped. If a rebuilt buffer is waiting (state 3), the same package is purged
     * from it, so applyPendingChanges cannot bring it back. The order is then saved.
     */
    private synchronized boolean removePackageAt(int ctIndex, int ctItemIndex) {
        String uid = categoryOrder.get(ctIndex).get(ctItemIndex);
        if (uid.length() > 2) {
            String path = buildPkgPath(uid, ctIndex);
            if (ctIndex == 1) {
                //符号表情的删除从符号表中删除数据
                TextSymbolManager.uninstallCells(path + File.separatorChar + "id.txt");
            } else {
                byte[] data = FileSys.readFile(path + File.separatorChar + "id.txt", false);
                if (data != null) {
                    String str = new String(data);
                    Global.imeCore.PlKeywordCellUninstall(Integer.valueOf(str));
                }
            }
            FileSys.deleteFiles(path);
            categoryOrder.get(ctIndex).remove(ctItemIndex);
            // Group 2 icons share the order's index, so the icon at the same position is recycled
            // and removed.
            if (ctIndex == 2) {
                Bitmap bitmap = categoryIcons.get(ctIndex).get(ctItemIndex);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                categoryIcons.get(ctIndex).remove(ctItemIndex);
            }
            for (int i = 0; i < pkgInfosByCategory.get(ctIndex).size(); i++) {
                if (pkgInfosByCategory.get(ctIndex).get(i).mUID.equals(uid)) {
                    pkgInfosByCategory.get(ctIndex).remove(i);
                    break;
                }
            }

            if (loadState == 3) {
                for (int i = mBuffer.orderIds.get(ctIndex).size() - 1; i >= 0; i--) {
                    String category = mBuffer.orderIds.get(ctIndex).get(i);
                    if (category.length() > 2) {
                        if (category.equals(uid)) {
                            mBuffer.orderIds.get(ctIndex).remove(i);
                            if (ctIndex == 2) {
                                mBuffer.bitmaps.get(ctIndex).remove(i);
                            }
                            break;
                        }
                    }
                }
                for (TietuPkgInfo pkg : mBuffer.pkgInfos.get(ctIndex)) {
                    if (pkg.mUID.equals(uid)) {
                        mBuffer.pkgInfos.get(ctIndex).remove(pkg);
                        break;
                    }
                }
            }

            saveOrder();
            return true;
        }
        return false;
    }

    /**
     * Reloads a group 2 tab icon, but only when the current bitmap is null or recycled and the
     * package's icon file decodes. Any other case, including other groups, returns false.
     */
    public boolean reloadIcon(int categoryIdx, int idx) {
        boolean result = false;
        if (categoryIdx >= categoryOrder.size()) {
            result = false;
            return result;
        }
        if (idx >= categoryOrder.get(categoryIdx).size()) {
            result = false;
            return result;
        }
        if (categoryIdx != 2) {
            result = false;
            return result;
        }
        Bitmap bitmap = categoryIcons.get(categoryIdx).get(idx);
        String uid = categoryOrder.get(categoryIdx).get(idx);
        if (bitmap != null && !bitmap.isRecycled()) {
            result = false;
            return result;
        }
        String path = iconPath(uid);
        if (path == null || "".equals(path.trim())) {
            result = false;
            return result;
        }
        if (!new File(path).exists()) {
            result = false;
            return result;
        }
        bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            result = false;
            return result;
        }
        categoryIcons.get(categoryIdx).set(idx, bitmap);
        result = true;
        return result;
    }

    public int fillStrings(CoreString[] output, int start, int categoryIdx, int idx) {
        String uid = categoryOrder.get(categoryIdx).get(idx);
        return fillCoreStringsForPkg(output, start, uid);
    }

    /**
     * Fills output with a window of items from tietu package uid, starting at item start. Each
     * slot gets index start+i, the uid as its value and flag 8; slots past the end are set to
     * null. For 10 items, 4 slots and start 8, the slots hold 8, 9, null, null and 10 is returned.
     * An unknown package, or a start past the end, returns 0 and leaves output unchanged.
     */
    private int fillCoreStringsForPkg(CoreString[] output, int start, String uid) {
        int totalLength = 0;
        TietuPkgInfo pkg = findPkgInfo(uid, 2);
        if (output == null || pkg == null || start >= pkg.mTietuInfos.size()) {
            return totalLength;
        }
        for (int i = 0; i < output.length; i++) {
            if (start + i >= pkg.mTietuInfos.size()) {
                output[i] = null;
            } else {
                output[i] = new CoreString();
                output[i].index = start + i;
                output[i].value = pkg.mUID;
                output[i].setFlag((short) 8);
            }
        }
        totalLength = pkg.mTietuInfos.size();
        return totalLength;
    }

    /**
     * Draws with a target size of 40 scaled pixels.
     */
    public void drawTietu(String uid, int tietuIdx,
                          Canvas canvas, Paint paint, Rect region, boolean isScaleImage) {
        drawTietuSized(uid, tietuIdx, canvas, paint, region, isScaleImage,
                (int) (40 * Global.getScale()));
    }

    /**
     * Types 1 and 2 are image items: the file is decoded to at most 4/5 of the region's shorter
     * side and centred, so a 100x60 region caps the size at 48. The cache is used only when
     * isScaleImage is set. Any other type draws Cand as text, shrinking the text size one step at
     * a time until it fits the region minus padding, then restores the paint's size and alignment.
     */
    private void drawTietuSized(String uid, int tietuIdx, Canvas canvas, Paint paint,
                                Rect region, boolean isScaleImage, int size) {
        TietuPkgInfo pkg = findPkgInfo(uid, 2);
        if (pkg == null) {
            return;
        }
        TietuInfo tietu = pkg.mTietuInfos.get(tietuIdx);
        switch (tietu.Type) {
            case 1:
            case 2:
                EmojiBitmapCache cache = EmojiBitmapCache.getInstance();
                String key = buildImagePath(pkg.mUID, tietu.Name, tietu.Cand, tietu.Size);
                Bitmap bitmap = null;
                if (isScaleImage && cache != null) {
                    bitmap = cache.get(key);
                }
                if (bitmap == null) {
                    if (!new File(key).exists()) {
                        break;
                    }
                    int maxsize = Math.min(region.width(), region.height()) * 4 / 5;
                    if (size > maxsize) {
                        size = maxsize;
                    }
                    bitmap = decodeScaled(key, size, size);
                    if (bitmap != null && isScaleImage && cache != null) {
                        cache.put(key, bitmap);
                    }
                }
                if (bitmap != null) {
                    int x = region.left + ((region.width() - bitmap.getWidth()) >> 1);
                    int y = region.top + ((region.height() - bitmap.getHeight()) >> 1);
                    canvas.drawBitmap(bitmap, null,
                            new Rect(x, y, bitmap.getWidth() + x, bitmap.getHeight() + y),
                            paint);
                }
                break;
            default:
                int textSize = (int) paint.getTextSize(), text_size = textSize;
                while ((int) paint.measureText(tietu.Cand) > region.width() - (Global.textPadding << 1)) {
                    text_size--;
                    paint.setTextSize(text_size);
                }
                Align align = paint.getTextAlign();
                paint.setTextAlign(Align.CENTER);
                canvas.drawText(tietu.Cand, region.centerX(), region.centerY()
                        + text_size / 3, paint);
                paint.setTextAlign(align);
                paint.setTextSize(textSize);
                break;
        }
    }

    /**
     * Rewrites a single-character emoji candidate into a package item when a package's relations
     * map contains that character: index becomes the item position, value becomes the uid, and
     * flag 8 is set. Otherwise returns false and leaves output unchanged.
     */
    public final boolean matches(CoreString output) {
        boolean result = false;
        if (output != null && (output.isEmoji() || output.isCsEmojiLX())
                && output.value != null && output.value.length() == 1) {
            char ch = output.value.charAt(0);
            if (pkgInfosByCategory != null) {
                for (int i = 0; i < pkgInfosByCategory.size(); i++) {
                    for (int j = 0; j < pkgInfosByCategory.get(i).size(); j++) {
                        TietuPkgInfo pkg = pkgInfosByCategory.get(i).get(j);
                        if (pkg != null && pkg.mEmojisRelations != null
                                && pkg.mEmojisRelations.containsKey((int) ch)) {
                            output.index = (int) pkg.mEmojisRelations.get((int) ch);
                            output.value = pkg.mUID;
                            output.setFlag((short) 8);
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Performs the same lookup for a raw one-character string, returning a new candidate for the
     * first package found with that character, or null.
     */
    public final CoreString findCoreString(String input) {
        CoreString cs = null;
        if (input != null && input.length() == 1) {
            char ch = input.charAt(0);
            if (pkgInfosByCategory != null) {
                cs = new CoreString();
                for (int i = 0; i < pkgInfosByCategory.size(); i++) {
                    for (int j = 0; j < pkgInfosByCategory.get(i).size(); j++) {
                        TietuPkgInfo pkg = pkgInfosByCategory.get(i).get(j);
                        if (pkg != null && pkg.mEmojisRelations != null
                                && pkg.mEmojisRelations.containsKey((int) ch)) {
                            cs.index = (int) pkg.mEmojisRelations.get((int) ch);
                            cs.value = pkg.mUID;
                            cs.setFlag((short) 8);
                            return cs;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decides from the editor's app type whether an AR emoji is shared. A null action, any
     * unlisted app type, or an active search service returns false. For the listed types, the
     * guide dialog from showAcsGuide comes first, and sharing happens only if it was not shown;
     * true is returned for those types either way.
     */
    public final boolean onArEmojiAction(final AREmojiInfo info, String action) {
        boolean result = true;
        int sendAction = -1;
        // Without an action the send type stays -1, and the default branch returns
        // false.
        if (null != action) {
            sendAction = Global.appTypeDetector.getAppType(Global.getEditorPackageName());
        }
        if (Global.imeService.isSearchServiceOn()) {
            result = false;
            return result;
        }
        switch (sendAction) {
            case 2:
            case 32:
            case 93:
            case 94:
                if (showAcsGuide()) {
                    break;
                }
                if (QQSdkManager.isQqVersionSupported()) {
                    if (info.isDynamic()) {
                        Sharer.getInstance(mContext).shareImage(3, info.url, null);
                    } else {
                        Sharer.getInstance(mContext).shareImage(3, info.url, null);
                    }
                }
                break;

            case 5:
                if (!showAcsGuide()) {
                    // In test mode the experience activity is opened first, and the share only
                    // happens from its success callback.
                    if (Global.isTestMode()) {
                        IntentManager.startTarget(Global.imeService, (byte) 37, "23");
                        ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {

                            @Override
                            public void onResult(byte actionType) {
                                shareArEmoji(info);
                            }

                            @Override
                            public void onError(byte errorCode) {

                            }
                        };
                    } else {
                        shareArEmoji(info);
                    }
                }
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Shares by AR item type: 257 as a link with shareText, 258 as an image, and 259 as an image
     * after saving a JPG copy whose path is recorded for the item by name. Other types do nothing.
     */
    private void shareArEmoji(AREmojiInfo info) {
        final String url = info.url;
        final String des = info.shareText;
        switch (info.type) {
            case 257:
                ShareParam shareParam = new ShareParam().setShareType(1).setPlatform(2)
                        .setUrl(url).setDescription(des);
                Sharer.getInstance(mContext).share(shareParam);
                break;
            case 258:
                Sharer.getInstance(mContext).shareImage(1, url, null);
                break;
            case 259:
                final String filePath = WeChatManager.saveAsJpg(url);
                AREmojiManager.getInstance(mContext).updateEmojiPath(info.name, filePath);
                Sharer.getInstance(mContext).shareImage(1, url, null);
                break;
        }
    }

    /**
     * Submits item tieIdx of package tag to the target matched by token. The helper's file path
     * prefers a .gif sibling of the sized image, and its description is the path of a PNG copy
     * made by convertToPng. Event 50199 is logged after the submit starts. An unknown item returns
     * without doing anything.
     */
    public final void submitTietu(final String tag, int tieIdx, String token, SubmitTietuHelper.OnSubmitListener listener) {
        TietuInfo tietu = findTietuInfo(tag, tieIdx);
        if (null == tietu) {
            return;
        }
        final SubmitInfo submitInfo = findSubmitInfo(tietu, token);
        new SubmitTietuHelper(Global.imeService, new SubmitTietuHelper.TietuInfoGetter() {
            @Override
            public String getFilePath(TietuInfo tietuInfo) {
                return toGifPath(buildImagePath(tag, tietuInfo.Name, tietuInfo.Cand, submitInfo.mSize));
            }

            @Override
            public String getDescription(TietuInfo tietuInfo) {
                String path = buildImagePath(tag, tietuInfo.Name, tietuInfo.Cand, submitInfo.mSize);
                return convertToPng(path);
            }

            @Override
            public SubmitInfo getSubmitInfo(TietuInfo tietuInfo) {
                return submitInfo;
            }

            @Override
            public String getStatTag() {
                return tag;
            }
        }, listener).submit(tietu);
        StatisticsManager2.getInstance().addEvent(50199, tag);
    }

    /**
     * Replaces the first dot plus three word characters that end at a word boundary with .gif, and
     * returns the result only if that file exists. "/a/.emoji/7/images/x_2.png" becomes
     * ".../x_2.gif"; ".emoji" is skipped because ".emo" is followed by another letter.
     */
    public static String toGifPath(String path) {
        String gifPath = path.replaceFirst("\\.(\\w){3}\\b", ".gif");
        boolean result = FileUtils.fileExists(gifPath);
        return result ? gifPath : path;
    }

    /**
     * True when the tietu folder for uid exists and is readable; false without storage permission.
     */
    public final boolean hasResource(String uid) {
        boolean readable = false;
        String path = buildPkgPath(uid, 2);
        if (path != null) {
            File file = new File(path);
            readable = file.exists() && file.canRead();
        }
        return readable;
    }

    /**
     * Image items measure as the font's full line height (bottom minus top), text items as the
     * width of Cand; an unknown item measures 0.
     */
    private final int measureTietu(String uid, int tietuIdx, Paint paint) {
        int len = 0;
        TietuInfo tietu = findTietuInfo(uid, tietuIdx);
        if (tietu != null && tietu.Cand != null) {
            switch (tietu.Type) {
                case 1:
                case 2:
                    FontMetrics fm = paint.getFontMetrics();
                    len = (int) (fm.bottom - fm.top);
                    break;
                default:
                    len = (int) paint.measureText(tietu.Cand);
                    break;
            }
        }
        return len;
    }

    /**
     * Null when the package is not loaded in group 2.
     */
    private String iconPath(String uid) {
        TietuPkgInfo info = findPkgInfo(uid, 2);
        return null == info ? null : buildPkgPath(uid, 2) + "/" + info.mIcon;
    }

    // 将贴图信息打包
    @SuppressWarnings("unchecked")
    public final Pair<Integer, String>[] getTietuPairs(String uid) {
        // Builds one (type, value) pair per item: image items carry their sized image path, and
        // text items their Cand. Returns null for an empty uid, an unknown package or a package
        // with no items.
        Pair<Integer, String>[] output = null;
        if (uid == null || uid.length() <= 0) {
            return output;
        }
        TietuPkgInfo pkgInfo = findPkgInfo(uid, 2);
        if (pkgInfo == null) {
            return output;
        }
        List<TietuInfo> tietuInfo = pkgInfo.mTietuInfos;
        if (tietuInfo == null || tietuInfo.size() <= 0) {
            return output;
        }
        int count = tietuInfo.size();
        output = new Pair[count];
        for (int i = 0; i < count; i++) {
            TietuInfo tietu = tietuInfo.get(i);
            String value = null;
            switch (tietu.Type) {
                case 1:
                case 2:
                    value = buildImagePath(uid, tietu.Name, tietu.Cand, tietu.Size);
                    break;
                default:
                    value = tietu.Cand;
                    break;
            }
            output[i] = new Pair<>(tietu.Type, value);
        }
        return output;
    }

    /**
     * Returns descriptions in item order, already cut to six characters plus "..." by readPkgInfo;
     * null in the same cases as getTietuPairs.
     */
    public final String[] getDescriptions(String uid) {
        String[] descArr = null;
        if (uid == null || uid.length() <= 0) {
            return descArr;
        }
        TietuPkgInfo pkgInfo = findPkgInfo(uid, 2);
        if (pkgInfo == null) {
            return descArr;
        }
        List<TietuInfo> tietuInfo = pkgInfo.mTietuInfos;
        if (tietuInfo == null || tietuInfo.size() <= 0) {
            return descArr;
        }
        int count = tietuInfo.size();
        descArr = new String[count];
        for (int i = 0; i < count; i++) {
            TietuInfo tietu = tietuInfo.get(i);
            descArr[i] = tietu.Des;
        }
        return descArr;
    }

    public final boolean isWildPkg(String uid) {
        boolean isWild = false;
        if (TextUtils.isEmpty(uid)) {
            return isWild;
        }
        TietuPkgInfo pkgInfo = findPkgInfo(uid, 2);
        return pkgInfo != null && pkgInfo.isWildEmoji;
    }

    /**
     * Searches the live symbol group and casts the match to SymPkgInfo; pkgInfosByCategory must
     * already exist.
     */
    public SymPkgInfo getSymPkg(String uid) {
        if (uid == null || uid.length() <= 0) {
            return null;
        }

        for (int i = 0; i < pkgInfosByCategory.get(1).size(); i++) {
            if (pkgInfosByCategory.get(1).get(i).mUID.equals(uid)) {
                return (SymPkgInfo) pkgInfosByCategory.get(1).get(i);
            }
        }

        return null;
    }

    /**
     * -1 marks a missing item; measureEmoji then leaves the width at -1.
     */
    private int getTietuType(String uid, int tietuIndex) {
        TietuInfo tietu = findTietuInfo(uid, tietuIndex);
        return tietu != null ? tietu.Type : -1;
    }

    /**
     * Only type 0 items have text; image items return null.
     */
    public final String getTietuText(String uid, int tietuIndex) {
        String text = null;
        TietuInfo tietu = findTietuInfo(uid, tietuIndex);
        if (tietu == null || tietu.Cand == null) {
            return text;
        }
        switch (tietu.Type) {
            case 0:
                text = tietu.Cand;
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Reverse lookup in the relations map: returns the character whose code maps to tietuIndex,
     * only for packages with bit 1 set in mFlag. The code is cut to 16 bits, so code 0x1E001 comes
     * back as 0xE001. Returns 0 when nothing matches.
     */
    public final char getRelationChar(String uid, int tietuIndex) {
        TietuPkgInfo pkg = findPkgInfo(uid, 2);
        if (pkg == null || (pkg.mFlag & 1) == 0 || pkg.mEmojisRelations == null) {
            return 0;
        }
        HashMap<Integer, Integer> relations = pkg.mEmojisRelations;
        Set<Entry<Integer, Integer>> entries = relations.entrySet();
        Iterator<Entry<Integer, Integer>> it = entries.iterator();
        while (it.hasNext()) {
            Entry<Integer, Integer> entry = it.next();
            int unicode = entry.getKey();
            int index = entry.getValue();
            if (index == tietuIndex) {
                return (char) (unicode & 0xFFFF);
            }
        }
        return 0;
    }

    public int getCellId(String uid) {
        TietuPkgInfo pkg = findPkgInfo(uid, 2);
        return pkg != null ? pkg.mCellID : -1;
    }

    private final String getPkgName(String uid, int categoryIndex) {
        TietuPkgInfo pkg = findPkgInfo(uid, categoryIndex);
        return pkg != null ? pkg.mName : null;
    }

    /**
     * Built-in ids (two characters or fewer) take their name from categoryNames, which covers only
     * the basic, symbol, tietu and AR defaults. Packages use the symbol category text mCate when
     * it is non-blank, and the package name otherwise.
     */
    public final String getCategoryName(String uid, int categoryIndex) {
        if (uid == null) {
            return null;
        } else if (uid.length() <= 2) {
            return categoryNames.get(uid);
        }
        TietuPkgInfo pkg = findPkgInfo(uid, categoryIndex);
        if (pkg != null) {
            if (pkg instanceof SymPkgInfo) {
                SymPkgInfo symPkgInfo = (SymPkgInfo) pkg;
                if (symPkgInfo != null && symPkgInfo.mCate != null && symPkgInfo.mCate.trim().length() > 0) {
                    return symPkgInfo.mCate;
                }
            }
            return pkg.mName;
        }
        return null;
    }

    /**
     * Builds the delete prompt. Ids longer than one character put the package name in place of
     * "name" in the delete_emojipkg string; single-character ids get delete_extendemoji. An empty
     * id or a missing context returns the id unchanged.
     */
    public String getDeleteMessage(String categoryId, int categoryIndex) {
        if (TextUtils.isEmpty(categoryId) || mContext == null) {
            return categoryId;
        }

        if (categoryId.length() > 1) {
            String name = getPkgName(categoryId, categoryIndex);
            categoryId = mContext.getResources().getString(R.string.delete_emojipkg).replace(
                    "name", name);
        } else {
            try {
                categoryId = mContext.getResources().getString(R.string.delete_extendemoji);
            } catch (Exception e) {
            }
        }
        return categoryId;
    }

    /**
     * Linear search of the live list for one group; returns null before the lists exist or for an
     * empty uid.
     */
    private final TietuPkgInfo findPkgInfo(String uid, int categoryIndex) {
        if (pkgInfosByCategory == null || uid == null || uid.length() <= 0) {
            return null;
        }
        for (int i = 0; i < pkgInfosByCategory.get(categoryIndex).size(); i++) {
            TietuPkgInfo pkg = pkgInfosByCategory.get(categoryIndex).get(i);
            if (pkg != null && pkg.mUID.equals(uid)) {
                return pkg;
            }
        }
        return null;
    }

    /**
     * Item lookups always search group 2, the tietu packages.
     */
    public final TietuInfo findTietuInfo(String uid, int tietuIndex) {
        TietuPkgInfo pkg = findPkgInfo(uid, 2);
        return (pkg == null || pkg.mTietuInfos == null || tietuIndex >= pkg.mTietuInfos.size()) ? null
                : pkg.mTietuInfos.get(tietuIndex);
    }

    /**
     * Picks the first App key that is a non-empty substring of token, such as key "abc" for token
     * "x.abc.y". With several matches, the HashMap iteration order decides. When nothing matches,
     * the map is looked up with an empty key.
     */
    private final SubmitInfo findSubmitInfo(TietuInfo tietuInfo, String token) {
        SubmitInfo submitInfo = null;
        if (tietuInfo == null || tietuInfo.submitInfo == null) {
            return submitInfo;
        }
        HashMap<String, SubmitInfo> map = tietuInfo.submitInfo;
        Iterator<String> it = map.keySet().iterator();
        String key = "";
        while (it.hasNext()) {
            String candidate = it.next();
            if (candidate != null && !candidate.equals("") && token != null && token.contains(candidate)) {
                key = candidate;
                break;
            }
        }
        return map.get(key);
    }

    /**
     * Builds the package folder for a uid: .sym/uid for group 1 and .emoji/uid for group 2.
     * Returns null for any other group or without storage permission.
     */
    public static final String buildPkgPath(String uid, int categoryIndex) {
        String categoryPath = null;
        if (categoryIndex == 1) {
            try {
                categoryPath = FilesManager.getInstance().getSdcardPath(".sym/") + uid;
            } catch (StoragePermissionException e) {
            }
        } else if (categoryIndex == 2) {
            try {
                categoryPath = FilesManager.getInstance().getSdcardPath("/.emoji/") + uid;
            } catch (StoragePermissionException e) {
            }
        }
        return categoryPath;
    }

    public final String getTietuImagePath(TietuInfo tietu, String uid) {
        return buildImagePath(uid, tietu.Name, tietu.Cand, "");
    }

    /**
     * Builds the image path inside the package: images/name, then _size when size is non-empty,
     * then .ext. For uid 7, name a, size 2 and ext png this gives .../7/images/a_2.png. Returns
     * null if uid, name or ext is null.
     */
    private final String buildImagePath(String uid, String name, String ext, String size) {
        return uid == null || name == null || ext == null ? null
                : (buildPkgPath(uid, 2) + "/images/" + name + (size == null
                || size.equals("") ? "" : "_" + size) + "." + ext);
    }

    /**
     * Returns the same path with a .png extension, writing a PNG copy only when none exists yet;
     * the path is returned even if decoding or writing failed.
     */
    private final String convertToPng(String origPath) {
        String desPath = null;
        if (null == origPath || !origPath.contains(".")) {
            return desPath;
        }
        desPath = origPath.substring(0, origPath.lastIndexOf(".")) + ".png";
        File desFile = new File(desPath);
        Bitmap origBitmap = BitmapFactory.decodeFile(origPath);
        if (!desFile.exists()) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(desPath);
                origBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return desPath;
    }

    /**
     * Holds the last backup icon that addPackage decoded for a tietu package without an icon file.
     */
    private Bitmap tietuBackupBitmap;

    /**
     * Reinstalls the keyword cell of every package id in every group, reading emoji.bin from the
     * tietu path for each.
     */
    public final void installAllKeywordCells() {
        if (null != categoryOrder) {
            for (int i = 0; i < categoryOrder.size(); i++) {
                for (int j = 0; j < categoryOrder.get(i).size(); j++) {
                    String str = categoryOrder.get(i).get(j);
                    if (str != null && str.length() > 2) {
                        updateKeywordCell(str, true);
                    }
                }
            }
        }
    }

    /**
     * Installs the package's emoji.bin as a keyword cell and records the new id in id.txt and in
     * the package info. Forced calls always install. Otherwise id.txt must hold a cell id, the
     * core is queried for it, and installation runs only when that query returns a nonzero value.
     * No id.txt, no emoji.bin or a negative new id leaves storage unchanged.
     */
    private void updateKeywordCell(String uid, boolean forceInstall) {
        int cellId = -1;
        if (uid != null) {
            boolean installed = forceInstall;
            if (!forceInstall) {
                byte[] data = FileSys.readFile(buildPkgPath(uid, 2) + File.separatorChar
                        + "id.txt", false);
                if (data != null) {
                    try {
                        cellId = Integer.parseInt(new String(data));
                    } catch (NumberFormatException e) {
                        cellId = -1;
                    }
                }
                if (cellId != -1) {
                    KeywordInfo pKeywordInfo = new KeywordInfo();
                    int value = -1;
                    if (Global.imeCore != null) {
                        synchronized (Global.imeCore) {
                            value = Global.imeCore
                                    .PlKeywordCellInfoByCellId(pKeywordInfo, cellId);
                        }
                    }
                    installed = (value == 0) ? false : true;
                }
            }
            if (installed) {
                byte[] data = FileSys.readFile(buildPkgPath(uid, 2) + File.separatorChar
                        + "emoji.bin", false);
                if (data != null) {
                    if (Global.imeCore != null) {
                        synchronized (Global.imeCore) {
                            cellId = Global.imeCore.PlKeywordCellInstall(null, data,
                                    data.length);
                        }
                    }
                } else {
                    return;
                }
                if (cellId >= 0) {
                    FileSys.writeFile(buildPkgPath(uid, 2) + File.separatorChar
                            + "id.txt", String.valueOf(cellId).getBytes());
                    TietuPkgInfo pkgInfo = findPkgInfo(uid, 2);
                    if (pkgInfo != null) {
                        pkgInfo.mCellID = cellId;
                    }
                }
            }
        }
    }

    /**
     * Decodes an image file to fit width x height. Bounds are read first, the sample size is the
     * larger integer ratio, and the result is scaled by the smaller fit ratio unless that ratio
     * lies between 0.95 and 1.05. For a 400x300 file and a 60x60 target the ratios are 6 and 5, so
     * the sample size is 6. A 30x30 file is decoded whole and scaled by 2 to 60x60. Zero or
     * negative sizes return null.
     */
    private static final Bitmap decodeScaled(String uri, int width, int height) {
        if (uri == null || width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bmp = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, opt);
        int wSample = opt.outWidth / width;
        int hSample = opt.outHeight / height;
        if (wSample < 1 && hSample < 1) {
            bmp = BitmapFactory.decodeFile(uri);
        } else {
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = Math.max(wSample, hSample);
            bmp = BitmapFactory.decodeFile(uri, opt);
        }

        if (bmp != null) {
            float wScale = width / (float) bmp.getWidth();
            float hScale = height / (float) bmp.getHeight();
            float scale = Math.min(wScale, hScale);
            if (!(scale > 0.95f && scale <= 1.05f)) {
                Matrix mtx = new Matrix();
                mtx.postScale(scale, scale);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx,
                        true);
            }
        }

        return bmp;
    }

    /**
     * Storage counts as ready when external storage reports mounted. If querying the state throws,
     * it counts as ready when either package folder exists, and as not ready on a permission
     * failure.
     */
    public static boolean isStorageReady() {
        boolean isReady = false;
        try {
            String status = Environment.getExternalStorageState();
            if (status != null && status.equals(Environment.MEDIA_MOUNTED)) {
                isReady = true;
            }
        } catch (Exception e1) {
            String emojiPath = null;
            String symPath = null;
            try {
                emojiPath = FilesManager.getInstance().getSdcardPath("/.emoji/");
                symPath = FilesManager.getInstance().getSdcardPath(".sym/");
            } catch (StoragePermissionException e) {
                return isReady;
            }

            File emojiDir = new File(emojiPath);
            File symDir = new File(symPath);
            if (emojiDir.exists() || symDir.exists()) {
                isReady = true;
            }
        }
        return isReady;
    }

    /**
     * True for code points from 0xE001 through 0xFEFF inclusive.
     */
    public static boolean isPrivateUseChar(int unicode) {
        return unicode >= 0xE001 && unicode <= 0xFEFF;
    }

    /**
     * Returns {kind, width} for a candidate. Package candidates (flag 8) give kind 10 for text
     * items and 9 for image items; other candidates give kind 6 with the emoji frame width. Kinds
     * are set only in csMode and stay 0 otherwise. An unknown package item leaves the width at -1.
     */
    public static final int[] measureEmoji(CoreString output, boolean csMode,
                                                Paint paint, int ellipsisWidth) {
        int[] result = new int[2];
        int len = -1;
        if (output.hasFlag((short) 8) && Global.emojiPkgManager != null) {
            switch (Global.emojiPkgManager.getTietuType(output.value, output.index)) {
                case 0:
                    if (csMode) {
                        result[0] = 10;
                    }
                    String text = Global.emojiPkgManager.getTietuText(output.value, output.index);
                    len = -1;
                    if (text != null) {
                        len = (int) paint.measureText(text);
                        // Text longer than 8 characters is measured as its first 8 plus
                        // ellipsisWidth.
                        if (text.length() > 8) {
                            len = (int) paint.measureText(text.substring(0, 8))
                                    + ellipsisWidth;
                        }
                    }
                    break;
                case 1:
                case 2:
                    if (csMode) {
                        result[0] = 9;
                    }
                    len = Global.emojiPkgManager.measureTietu(output.value, output.index, paint);
                    break;
            }
        } else {
            if (csMode) {
                result[0] = 6;
            }
            len = EmojiPicsDrawer.getInstance().getFrameWidth();
        }

        result[1] = len;
        return result;
    }

    /**
     * Staging area for one rebuild or one batch of adds: four parallel per-group lists of package
     * info, order ids and icons, with ids and icons at matching positions for groups that keep
     * icons. Each applyPendingChanges replaces it with a fresh instance.
     */
    static class OrderDataBuffer {
        // 每个分类的缓存list
        public ArrayList<ArrayList<TietuPkgInfo>> pkgInfos = new ArrayList<>();
        public ArrayList<ArrayList<String>> orderIds = new ArrayList<>();
        public ArrayList<ArrayList<Bitmap>> bitmaps = new ArrayList<>();

        public OrderDataBuffer() {
            // 将数据添加到bufferlist中
            for (int i = 0; i < 4; i++) {
                pkgInfos.add(new ArrayList<TietuPkgInfo>());
                bitmaps.add(new ArrayList<Bitmap>());
                orderIds.add(new ArrayList<String>());
            }
        }
    }

    /**
     * Replaced by a new instance after each applyPendingChanges.
     */
    private OrderDataBuffer mBuffer;

    // 用于存储所有id
    public ArrayList<ArrayList<String>> categoryOrder;

    /**
     * Keeps tietu folders that have a non-empty images subfolder. Other folders are removed
     * through removePackage, which also updates the order, or deleted directly when they are not
     * in the order. Null input returns null.
     */
    private File[] filterValidDirs(File[] dirs) {
        File[] validDirs = null;
        if (dirs == null) {
            return validDirs;
        }
        ArrayList<File> dirList = new ArrayList<File>();
        for (File dir : dirs) {
            File images = new File(dir.getAbsolutePath() + File.separator + "images");
            if (images == null || !images.exists() || !images.isDirectory() ||
                    CollectionUtil.isEmpty(images.list())) {
                boolean dirRemoved = removePackage(dir.getName(), 2);
                if (!dirRemoved) {
                    FileUtils.delete(dir);
                }
            } else {
                dirList.add(dir);
            }
        }
        validDirs = dirList.toArray(new File[dirList.size()]);
        return validDirs;
    }

    /**
     * When AcsHandler reports both available and enabled, auto-send is started and the editor
     * package is logged. The guide dialog is then offered in every case, and its show result is
     * returned.
     */
    private boolean showAcsGuide() {
        boolean shown = false;
        final AcsHandler acsHandler = AcsHandler.getInstance(
                Global.imeService);
        boolean hasValidAcs = acsHandler.isAcsAvailable() && acsHandler.isAcsServiceEnabled();
        if (hasValidAcs) {
            AutoSendController.startAutoSend();
            StatisticsManager2.getInstance().addEvent(50134,
                    Global.getEditorPackageName());
        }
        AcsSendEmojiGuideDialog dialog = new AcsSendEmojiGuideDialog(Global.imeService.softKeyboardView.getRootView());
        shown = dialog.show(false);

        return shown;
    }

    public interface EmojiType {
    }

    /**
     * Fixed ids for the built-in categories; ids up to 99 are one or two characters long, and the
     * order tells built-ins from package uids by that length. TIETU_RECOMMENT_TYPE's 1000 has four
     * characters, and the tietu folder scan separately skips a folder named 1000.
     */
    public enum DefaultEmoji implements EmojiType {
        EMOJI_RECENT(0), EMOJI_HAPPY(1), EMOJI_BEAR(2), EMOJI_FOOD(3), EMOJI_ACTIVITY(4),
        EMOJI_TRAVEL(5), EMOJI_OBJECT(6), EMOJI_SYMBOL(7), EMOJI_FLAG(8), SYM_RECENT(
                9), SYM_GROUPCHAR(10), SYM_WHALE(11), SYM_CHAR_DAZHAOHU(12), SYM_CHAR_DONGWUYUAN(
                13), SYM_CHAR_GAOGUAI(14), SYM_CHAR_HAIXIU(15), SYM_CHAR_JINGYA(16), SYM_CHAR_KAIXIN(
                17), SYM_CHAR_KUNJUAN(18), SYM_CHAR_NANSHOU(19), SYM_CHAR_SHENGQI(
                20), SYM_CHAR_WUYU(21), SYM_CHAR_XIHUAN(22), TIETU_DOWNLOAD(23), SYM_CHAR_XIONGDONGDONG(
                24), SYM_CHAR_COLLECTION(25), SYM_CHAR_HOT(26), SYM_DOWNLOAD(27), TIETU_RECENT(
                28), TIETU_RECOMMEND(29), AR_RECOMMEND(30), AR_MYEMOJI(31), AR_MANAGER(32), TIETU_RECOMMENT_TYPE(
                1000);
        private final int mId;

        DefaultEmoji(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }
    }
}
