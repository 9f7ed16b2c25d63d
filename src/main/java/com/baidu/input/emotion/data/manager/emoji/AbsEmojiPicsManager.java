/*
 * Loads the emoji name table and group table from assets, choosing the asset set by system level,
 * and builds a per-subtype list of EmojiBean objects whose image paths point at PNG assets. It
 * also resolves names, one-based indices and paths, tracks the recently used group persisted in
 * the "emoji_recent" file, and decodes scaled emoji bitmaps. A single instance is built lazily:
 * the constructor runs initData before loadGroups so that mSize and the name table exist first,
 * and loadGroups caches its result for later calls. Group 0 is the recent group, read from the
 * file or seeded from the first asset line.
 */
package com.baidu.input.emotion.data.manager.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.inputmethod.InputConnection;

import android.support.v4.util.ArrayMap;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.greendao.gen.EmojiBean;
import com.baidu.input.emotion.data.manager.EmotionConstant;
import com.baidu.input.emotion.data.tab.SubtypeBean;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbsEmojiPicsManager {
    /**
     * Counts per system tier; emojiCount7 equals emojiCount6 (1281) and emojiCount8 is 1281 + 81 =
     * 1362, both fixed at class initialisation.
     */
    public static int emojiCountDefault = 471;
    public static int emojiCount6 = 1281;
    public static int emojiCount7 = emojiCount6;
    public static int emojiCount8 = emojiCount6 + 81;

    private static volatile AbsEmojiPicsManager instance = null;

    /**
     * Deferred commit-then-paste posted by commitWithPaste; fields are captured when constructed
     * and null-checked only when run.
     */
    static class WeixinPasterRunner implements Runnable {
        private String text;
        private InputConnection inputConnection;

        WeixinPasterRunner(String text, InputConnection inputConnection) {
            this.text = text;
            this.inputConnection = inputConnection;
        }

        @Override
        public void run() {
            if (inputConnection == null || text == null) {
                return;
            }

            // The batch edit groups the commit and the paste so the editor applies them as one
            // change.
            inputConnection.beginBatchEdit();
            inputConnection.commitText(text, 1);
            inputConnection.performContextMenuAction(android.R.id.paste);
            inputConnection.endBatchEdit();
        }
    }

    /**
     * Number of emoji for the current tier, also the length of each block in the name table.
     */
    protected int mSize;
    protected byte panelType;
    protected Context mContext;
    /**
     * Maps each first-block name to its zero-based position; null when the name table failed to
     * load.
     */
    private ArrayMap<String, Integer> nameIndex;
    /**
     * Keyed by SubtypeBean.getId(); entry 0 is the recent list that addRecentEmoji updates.
     */
    private ArrayMap<Integer, List<EmojiBean>> emojisBySubtype;
    private List<List<Integer>> groupCache = null;
    private String[] emojiNames;

    /**
     * For each subtype, the group line with the same id supplies the emoji ids, so there must be
     * at least as many group lines as subtype ids.
     */
    private AbsEmojiPicsManager(Context context) {
        mContext = context;
        panelType = 1;
        emojisBySubtype = new ArrayMap<Integer, List<EmojiBean>>();
        initData();
        loadGroups();
        List<SubtypeBean> emotionSubTypeGroups = buildSubtypes();
        for (SubtypeBean emotionSubTypeGroup : emotionSubTypeGroups) {
            // Returns the cached groups filled two lines above, not a fresh read.
            List<Integer> list = loadGroups().get(emotionSubTypeGroup.getId());
            List<EmojiBean> emojis = new ArrayList<EmojiBean>(list.size());
            for (int id : list) {
                emojis.add(new EmojiBean(id, getPngPath(id)));
            }
            emojisBySubtype.put(emotionSubTypeGroup.getId(), emojis);
        }
    }

    /**
     * Double-checked locking on the volatile field; the instance is always built with
     * Emotion.getContext().
     */
    public static AbsEmojiPicsManager getInstance() {
        if (instance == null) {
            synchronized (AbsEmojiPicsManager.class) {
                if (instance == null)
                    instance = new AbsEmojiPicsManager(Emotion.getContext());
            }
        }
        return instance;
    }

    public void initData() {
        // On systems older than KitKat, stored boolean option 2825 is reset to false when it is
        // set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && PreferenceManager.optionLogPreference.getBoolean(2825, false)) {
            PreferenceManager.optionLogPreference.putBoolean(2825, false);
        }
        emojiNames = loadEmojiNames();
        // Count and names use the same tier checks, so mSize matches the loaded table's block
        // length.
        mSize = getEmojiCount();
        nameIndex = buildNameIndex();
    }

    private String[] loadEmojiNames() {
        byte[] data;
        if (RomUtil.isSdkAtLeast26()) {
            data = AssetsManager.readAsset(mContext, "newEmoji/emoji8");
        } else if (RomUtil.isSdkAtLeast24()) {
            data = AssetsManager.readAsset(mContext, "newEmoji/emoji7");
        } else if (RomUtil.isSdkAtLeast19()) {
            data = AssetsManager.readAsset(mContext, "newEmoji/emoji6");
        } else {
            data = AssetsManager.readAsset(mContext, "emojis/emoji");
        }
        return SysIO.splitLines(data);
    }

    /**
     * Indexes only the first mSize names, which is the first block.
     */
    private ArrayMap<String, Integer> buildNameIndex() {
        ArrayMap<String, Integer> index = null;
        if (emojiNames != null) {
            index = new ArrayMap<String, Integer>();
            for (int i = 0; i < mSize; i++) {
                index.put(emojiNames[i], i);
            }
        }
        return index;
    }

    /**
     * Checked from highest level down; for example API 25 fails the 26 check and returns
     * emojiCount7, 1281.
     */
    public static int getEmojiCount() {
        if (RomUtil.isSdkAtLeast26()) {
            return emojiCount8;
        } else if (RomUtil.isSdkAtLeast24()) {
            return emojiCount7;
        } else if (RomUtil.isSdkAtLeast19()) {
            return emojiCount6;
        } else {
            return emojiCountDefault;
        }
    }

    /**
     * Only the below-API-19 count changes; the other tiers keep their values.
     */
    public static void setEmojiCountDefault(int emojiCountDefault) {
        AbsEmojiPicsManager.emojiCountDefault = emojiCountDefault;
    }

    /**
     * Unlisted ids fall back to 1, the constructor's default; type 8 is the only one that enables
     * commitWithPaste and changes getEmojiName's offset.
     */
    public final void setPanelType(int selpanelID) {
        switch (selpanelID) {
        case 2:
        case 31:
        case 32:
            panelType = 0;
            break;
        case 3:
        case 33:
            panelType = 3;
            break;
        case 4:
        case 34:
            panelType = 2;
            break;
        case 5:
            panelType = 8;
            break;
        case 6:
            panelType = 6;
            break;
        case 7:
            panelType = 7;
            break;
        case 78:
        case 79:
            panelType = 4;
            break;
        case 80:
            panelType = 5;
            break;
        default:
            panelType = 1;
            break;
        }
    }

    /**
     * Each asset line is one group of comma-separated ids; empty, negative and non-numeric entries
     * are skipped, so a group can be an empty list.
     */
    public List<List<Integer>> loadGroups() {
        if (groupCache != null) {
            return groupCache;
        }
        List<List<Integer>> result = new ArrayList<List<Integer>>();
        boolean loadDefault = false;
        byte[] data;
        if (RomUtil.isSdkAtLeast26()) {
            data = AssetsManager.readAsset(mContext, "newEmoji/emojigroup8");
        } else if (RomUtil.isSdkAtLeast24()) {
            data = AssetsManager.readAsset(mContext, "newEmoji/emojigroup7");
        } else if (RomUtil.isSdkAtLeast19()) {
            data = AssetsManager.readAsset(mContext, "newEmoji/emojigroup6");
        } else {
            data = AssetsManager.readAsset(mContext, "emojis/emojigroup");
        }
        String[] tGroups = new String(data).split("\n");
        for (int i = 0; i < tGroups.length; i++) {
            List<Integer> list = new ArrayList<Integer>();
            String[] idStringArray;
            // The first group comes from the recent file when it exists; otherwise the asset's
            // first line is used and also written to the file as its seed.
            if (i == 0) {
                byte[] tRecent = SysIO.readFile(FilesManager.getInstance().getFilePath("emoji_recent"), loadDefault);
                if (tRecent == null) {
                    idStringArray = tGroups[i].split(",");
                    SysIO.writeFile(FilesManager.getInstance().getFilePath("emoji_recent"), tGroups[i].getBytes());
                } else {
                    idStringArray = new String(tRecent).split(",");
                }
            } else {
                idStringArray = tGroups[i].split(",");
            }
            for (int j = 0; j < idStringArray.length; j++) {
                try {
                    if (idStringArray[j] != null && !idStringArray[j].equals("")) {
                        int id = Integer.valueOf(idStringArray[j]);
                        if (id < 0) {
                            continue;
                        }
                        list.add(id);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            result.add(list);
        }
        groupCache = result;
        return result;
    }

    /**
     * Moves emojiId to the front of group 0 and saves it; for example [5,9,3] with id 9 becomes
     * [9,5,3] and writes "9,5,3". Only the first 46 ids (indices 0 to 45) are written.
     */
    public void updateRecentIds(List<List<Integer>> groups, int emojiId) {
        if (emojiId < 0) {
            return;
        }
        if (groups.get(0).contains(emojiId)) {
            // Integer.valueOf makes this remove by value rather than by index.
            groups.get(0).remove(Integer.valueOf(emojiId));
        }
        StringBuilder builder = new StringBuilder();
        groups.get(0).add(0, emojiId);
        for (int i = 0; i < groups.get(0).size(); i++) {
            if (i > 45) {
                groups.get(0).remove(i);
            } else {
                builder.append(groups.get(0).get(i));
                builder.append(',');
            }
        }
        // Drops the trailing comma; the builder is never empty because emojiId was just added.
        builder.deleteCharAt(builder.length() - 1);
        SysIO.writeFile(FilesManager.getInstance().getFilePath("emoji_recent"), builder.toString().getBytes());
    }

    /**
     * Same move-to-front for the bean list, capped at 30; this list and group 0 from loadGroups
     * are separate lists writing the same file, so the file reflects whichever was updated last.
     */
    public void addRecentEmoji(EmojiBean emojiBean) {
        List<EmojiBean> emojiBeans = emojisBySubtype.get(0);// recently used group
        removeEmojiById(emojiBeans, emojiBean);
        emojiBeans.add(0, emojiBean);
        trimRecent(emojiBeans);

        StringBuilder txt = new StringBuilder();
        for (EmojiBean bean : emojiBeans) {
            txt.append(bean.getId()).append(",");
        }
        txt.deleteCharAt(txt.length() - 1);
        SysIO.writeFile(FilesManager.getInstance().getFilePath("emoji_recent"), txt.toString().getBytes());
    }

    private void removeEmojiById(List<EmojiBean> beans, EmojiBean emoji) {
        for (Iterator<EmojiBean> iterator = beans.iterator(); iterator.hasNext(); ) {
            EmojiBean bean = iterator.next();
            // Matches by id rather than by object, and stops after the first match.
            if (bean.getId() == emoji.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    private void trimRecent(List<EmojiBean> beans) {
        // Removes from the end so the 30 newest entries remain.
        while (beans.size() > 30) {
            int index = beans.size() - 1;
            beans.remove(index);
        }
    }

    public final byte getPanelType() {
        return panelType;
    }

    public int getNameCount() {
        // Returns mSize once names are loaded, not the table's actual length.
        if (emojiNames == null) {
            return 0;
        }
        return mSize;
    }

    /**
     * str must be non-null and non-empty.
     */
    public final char firstChar(String str) {
        return str.charAt(0);
    }

    public final boolean isSingleChar(String str) {
        return str != null && str.length() == 1;
    }

    /**
     * index is one-based, as returned by getIndex and getPathIndex. sel picks a block: default is
     * block 0, 3 is block 1, 1 is block 2, 2 is block 3. For example with mSize 1281, index 1 and
     * sel 2 give position 3843. Out-of-range results return null.
     */
    public final String getEmojiName(int index, byte sel) {
        index = index - 1;
        if (index > -1 && index < mSize) {
            int position = index;
            // the names table holds several blocks of mSize entries, one per display mode
            switch (sel) {
                case 1:
                    position = mSize * 2 + index;
                    // Before KitKat with panel type 8, sel 1 reads block 3 shifted by one; with
                    // mSize 471 and index 10 this gives 1413 + 9 + 1 = 1423.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && panelType == 8) {
                        position = mSize * 3 + index + 1;
                    }
                    break;
                case 2:
                    position = mSize * 3 + index;
                    break;
                case 3:
                    position = mSize + index;
                    break;
                default:
                    break;
            }
            if (emojiNames != null && position > -1 && position < emojiNames.length) {
                return emojiNames[position];
            }
        }
        return null;
    }

    /**
     * Searches block 1 (positions mSize to 2*mSize-1) linearly and returns a one-based index; a
     * match at emojiNames[mSize + 4] returns 5.
     */
    public final int getPathIndex(String path) {
        if (path == null || path.equals("/") || !path.startsWith("/")) {
            return -1;
        }
        for (int i = 0; i < mSize; i++) {
            if (emojiNames[mSize + i].equals(path)) {
                return i + 1;
            }
        }
        return -1;
    }

    public int getIndex(String str) {
        // Only single-character strings are looked up; the zero-based position becomes one-based.
        if (nameIndex != null && str != null && str.length() == 1) {
            Integer index = nameIndex.get(str);
            return index != null ? index + 1 : -1;
        }
        return -1;
    }

    /**
     * Whether the name is one of the core's emoji codes (the first block).
     */
    public boolean contains(String name) {
        // getIndex returns at least 1 on a match and -1 otherwise.
        return getIndex(name) > 0;
    }

    /**
     * The core's code of an emoji name of the first block.
     */
    public char getCode(String name) {
        // Returns the first character without checking contains; name must be non-empty.
        return firstChar(name);
    }

    // Clears the clipboard, then commits the text and triggers a paste action
    public final void commitWithPaste(String text, InputConnection inputConnection) {
        // Acts only for panel type 8.
        if (panelType != 8 || text == null || text.length() <= 0 || inputConnection == null) {
            return;
        }
        try {
            ClipboardManager clipboardManager =
                    (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence cache = clipboardManager.getText();
            // If the clipboard holds anything other than a single space, it is set to a space and
            // the paste is delayed 200 ms on a Handler of the calling thread's looper; otherwise
            // the paste happens at once.
            if (cache != null && !cache.equals(" ")) {
                clipboardManager.setText(" ");
                new Handler().postDelayed(new WeixinPasterRunner(text, inputConnection), 200);
            } else {
                clipboardManager.setText(" ");
                inputConnection.beginBatchEdit();
                inputConnection.commitText(text, 1);
                inputConnection.performContextMenuAction(android.R.id.paste);
                inputConnection.endBatchEdit();
            }
        } catch (Exception e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }
    }

    /**
     * Builds one SubtypeBean per entry of the array from getSubtypeIds, in array order, passing
     * its position and that entry.
     */
    public List<SubtypeBean> buildSubtypes() {
        List<SubtypeBean> subtypeGroups = new ArrayList<SubtypeBean>();
        int[] subtypeIds = getSubtypeIds();
        for (int i = 0; i < subtypeIds.length; i++) {
            SubtypeBean group = new SubtypeBean(i, subtypeIds[i], null);
            subtypeGroups.add(group);
        }
        return subtypeGroups;
    }

    public List<EmojiBean> getEmojisForSubtype(SubtypeBean group) {
        return emojisBySubtype.get(group.getId());
    }

    /**
     * Below API 19 the code goes through EmojiCompatibility first; unmapped, code 12 gives
     * "newEmoji/emojipngs/12.png".
     */
    private String getPngPath(int code) {
        return "newEmoji/emojipngs/" +
                (EmojiCompatibility.getInstance(Emotion.getContext()).isMappingEnabled()
                        ? EmojiCompatibility.getInstance(Emotion.getContext()).mapCode(code) : code) + ".png";
    }

    private int[] getSubtypeIds() {
        return RomUtil.isSdkAtLeast19() ? EmotionConstant.emojiCategoryIcons :
                EmotionConstant.emojiTabIcons;
    }

    /**
     * Returns null for a missing context, an out-of-range index, a non-positive scale, a missing
     * asset or a failed decode; the stream is always closed in finally.
     */
    public final Bitmap loadBitmap(int index, float scale) {
        int limit = getEmojiCount();
        if (mContext == null || index < 0 || index > limit || scale <= 0.0f) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            inputStream = openEmojiStream(index);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    bitmap = scaleBitmap(bitmap, scale);
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    if (Macro.DEBUG) {
                        BDLog.i(e);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * divisor starts at 2/scale. Scale 2 gives 1, inside (0.88, 1.05), so it is returned
     * unchanged. Scale 1 gives 2 and halves the image. Scale 3 gives 0.667, which is replaced by
     * 2.25/3 = 0.75, enlarging it by 1.33.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap != null) {
            float divisor = 2 / scale;
            if (!(divisor > 0.88f && divisor < 1.05f)) {
                if (divisor <= 0.88f) {
                    divisor = 2.25f / scale;
                }
                int newWidth = (int) (bitmap.getWidth() / divisor);
                // Skips creating a bitmap when the rounded width would not change.
                if (bitmap.getWidth() != newWidth) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(1.0f / divisor, 1.0f / divisor);
                    Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    // The input bitmap is recycled when a new one replaces it, so callers must use
                    // only the returned bitmap.
                    if (scaleBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = scaleBitmap;
                }
            }
        }
        return bitmap;
    }

    private InputStream openEmojiStream(int num) {
        // Applies the same range check as loadBitmap before building the asset path.
        if (mContext == null || num < 0 || num > getEmojiCount()) {
            return null;
        }
        String url = getPngPath(num);
        return FileUtils.openAsset(mContext, url);
    }
}
