/*
 * Loads symbol packages (JSON objects with header fields and a "List" of named entries) from
 * assets or app files, hands their texts to callers as CoreString arrays, and keeps one shared
 * recent-symbols package. getCount loads one of three asset packages for a type code from 1 to 3
 * and caches it, fillStrings reads only what getCount cached, and reset clears that cache.
 * loadPackage picks the source by name: the recent file, which it can convert from an older binary
 * file; the collection file; the hot-symbol file, which may first be swapped with a pending cache;
 * or any other asset or path. For non-asset packages it also installs or reads keyword and idmap
 * cell ids. The static recentPkg is shared by loadPkg, addRecent, save and the binary loader,
 * while drawMoreButton paints a "more" button with icons decoded when first needed.
 */
package com.baidu.input.emojis;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: instance fields hold the cached asset packages, the context and the button icons,
 * while the recent package and all load and save helpers are static.
 */
public final class TextSymbolManager {
    /**
     * Colors for drawMoreButton: bgColor tints the icon unless it is left at white, and textColor
     * colors the label.
     */
    public static class YanMoreColor {
        public int textColor = Color.WHITE;
        public int bgColor = Color.WHITE;
        
        public static YanMoreColor create() {
            return new YanMoreColor();
        }
    }
    
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TextSymbolManager instance;
    /**
     * Context from the first getInstance call; contexts passed on later calls are ignored.
     * getCount returns 0 while it is null.
     */
    private Context mContext;
    private HashMap<String, Integer> cellIndexes;
    /**
     * Cached asset packages for type codes 2, 1 and 3. Each is null until getCount loads it, and
     * null again after reset.
     */
    private SymPkgInfo whalePkg, charGroupPkg, charLinePkg;
    
    /**
     * Decoded on the first drawMoreButton call; the pressed pair is decoded only the first time a
     * pressed button is drawn.
     */
    private BitmapDrawable moreIcon;
    private BitmapDrawable moreIconShadow;
    private BitmapDrawable moreIconPressed;
    private BitmapDrawable moreIconPressedShadow;
    
    /**
     * The unlocked check skips the lock once the instance exists, and the second check under the
     * lock stops two racing threads from both constructing one.
     */
    public static final TextSymbolManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TextSymbolManager.class) {
                if (instance == null) {
                    instance = new TextSymbolManager(context);
                }
            }
        }
        return instance;
    }
    
    private TextSymbolManager(Context context) {
        mContext = context;
        // Starts from the same empty cache state that reset leaves.
        reset();
    }
    
    /**
     * Maps type 1 to syms/chargroup, 2 to syms/whaleH and 3 to syms/charline, and loads each from
     * assets on first use. Any other type, a null context or a failed load gives 0. A failed load
     * leaves the field null, so the next call tries again.
     */
    public final int getCount(byte type) {
        int count = 0;
        if (mContext != null) {
            switch (type) {
                case 1: 
                    if (charGroupPkg == null)
                        charGroupPkg = loadPkg(mContext, "syms/chargroup", true);
                    if (charGroupPkg != null && charGroupPkg.mList != null) 
                        count = charGroupPkg.mList.size();
                    break;
                case 2:
                    if (whalePkg == null)
                        whalePkg = loadPkg(mContext, "syms/whaleH", true);
                    if (whalePkg != null && whalePkg.mList != null) 
                        count = whalePkg.mList.size();
                    break;
                case 3:
                    if (charLinePkg == null) 
                        charLinePkg = loadPkg(mContext, "syms/charline", true);
                    if (charLinePkg != null && charLinePkg.mList != null) 
                        count = charLinePkg.mList.size();
                    break;
            }
        }
        return count;
    }
    
    /**
     * Drops the cached packages so the next getCount reloads them from assets.
     */
    public final void reset() {
        whalePkg = null;
        charGroupPkg = null;
        charLinePkg = null;
        if (cellIndexes != null) {
            cellIndexes.clear();
            cellIndexes = null;
        }
    }
    
    public static void clearHotSymCache() {
        Global.option.setLong((short) 2628, 0L);
        
        File hotSymFile = new File(FilesManager.getInstance().getFilePath("hot_sym"));
        if (hotSymFile.exists()) {
            hotSymFile.delete();
        }
    }
    
    /**
     * Copies texts from the cached package for type into strings, beginning at list position
     * startIndex, and tags each with the type's cell index (-22, -21 or -25). Example: a list of
     * 10, startIndex 8 and an array of 4 fill slots 0 and 1 from items 8 and 9 and set slots 2 and
     * 3 to null.
     */
    public final int fillStrings(byte type, CoreString[] strings, int startIndex) {
        List<SymPkgInfo.Content> list = null;
        int cellIndex = 0;
        switch (type) {
            case 1:
                if (charGroupPkg != null) {
                    list = charGroupPkg.mList;
                }
                cellIndex = -22;
                break;
            case 2:
                if (whalePkg != null) {
                    list = whalePkg.mList;
                }
                cellIndex = -21;
                break;
            case 3:
                if (charLinePkg != null) {
                    list = charLinePkg.mList;
                }
                cellIndex = -25;
                break;
        }
        if (list != null) {
            // size is the number of items left from startIndex. If startIndex passes the end of
            // the list, size is negative and every slot becomes null.
            int size = list.size() - startIndex;
            int len = strings != null ? strings.length : 0;
            for (int i = 0; i < len; i++) {
                if (i < size) {
                    strings[i] = new CoreString();
                    strings[i].value = list.get(startIndex + i).text;
                    strings[i].index = cellIndex;
                } else {
                    strings[i] = null;
                }
            }
        }
        // Returns the full list size, not the number of slots filled. This method never loads a
        // package, so getCount must run first or the result is 0 and strings is left
        // unchanged.
        return list != null ? list.size() : 0; 
    }
    
    /**
     * Static so that the static helpers and every instance share one list. initRecent gives it an
     * empty list when it is null.
     */
    private static SymPkgInfo recentPkg;

    // Reads the older binary format: a little-endian count followed by
    // length-prefixed UTF-16LE strings.
    private static final SymPkgInfo loadBinaryPkg(Context context, String name, boolean fillList)
    {
        // Always returns recentPkg and creates it first if needed. A missing file, a file of 4
        // bytes or less, or a read error returns it unchanged.
        String[] list = null;
        if (recentPkg == null)
            initRecent();
        int len = 0;
        byte[] buffer = null;
        InputStream is = null;
        try {
            File file = new File(FilesManager.getInstance().getFilePath(name));
            if (!file.exists()) {
                return recentPkg;
            }
            is = new java.io.FileInputStream(file);
            if (is != null && is.available() <= 4) {
                return recentPkg;
            }
            buffer = new byte[is.available()];
            len = is.read(buffer);
            
        } catch (Exception ex) {
            
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                    
                }
            }
        }
        
        if (len > 4 && buffer != null) {
            // The first four bytes are a little-endian entry count; for example, bytes 03 00 00 00
            // give 3.
            int count = (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8) | 
                ((buffer[2] & 0xFF) << 16) | ((buffer[3] & 0xFF) << 24);
            if (count > 32) { // 超出数量给出保护
                return recentPkg;
            } else if (count > 0) {
                // Each entry is a 4-byte little-endian byte length followed by that many UTF-16LE
                // bytes, so "ab" is stored with length 4. The loop stops after count entries or at
                // the end of the buffer.
                list = new String[count];
                
                String key;
                int i = 0, j = 0, start = 4, charLen = 0;
                while (start < len && j < count) {
                    charLen = (buffer[start + 0] & 0xFF) | ((buffer[start + 1] & 0xFF) << 8)
                        | ((buffer[start + 2] & 0xFF) << 16) | ((buffer[start + 3] & 0xFF) << 24);
                    start += 4;
                    try {
                        key = new String(buffer, start, charLen, "UTF-16LE");
                        list[i] = key;
                        i++; // 成功
                    } catch (Exception ex) {
                        i++;
                    } finally {
                        start += charLen;
                        j++;
                    }
                }
            }
        }
        
        // The recent list is replaced only when fillList is set and a count was read. Slots the
        // loop never reached add entries with null text.
        if (fillList && list != null && list.length > 0) {
            if (recentPkg.mList != null) {
                recentPkg.mList.clear();
            }
            for (int i = 0; i < list.length; i++) {
                SymPkgInfo.Content item = new SymPkgInfo.Content();;
                item.text = list[i];
                recentPkg.mList.add(item);
            }
        }
        return recentPkg;
    }
    
    /**
     * For sym_recent, a non-empty result becomes the shared recentPkg. An empty one leaves the
     * earlier recentPkg in place.
     */
    public static final SymPkgInfo loadPkg(Context context, String name, boolean assets) {
        SymPkgInfo pkg = loadPackage(context, name, assets);
        if (pkg == null) {
            return null;
        } else if (name.equals("sym_recent")) {
            if (pkg.mList != null && pkg.mList.size() > 0) {
                recentPkg = pkg;
            }
        }
        return pkg;
    }
    
    /**
     * Reads a whole JSON package into memory from a source chosen by name, parses it, and for
     * non-asset loads attaches cell ids. Returns null on any I/O failure, or when the collection
     * file or the hot-symbol file is unavailable.
     */
    public static SymPkgInfo loadPackage(Context context, String name, boolean assets) {
        byte[] buf = null;
        InputStream is = null;
        File file = null;
        try {
            if ("sym_recent".equals(name)) {
                file = new File(FilesManager.getInstance().getFilePath(name));
                if (file.exists()) {
                    // While option 2613 is 0, the existing recent file is checked once. Afterwards
                    // the option is set to 1 and saved, so later loads skip the check.
                    if (Global.option.getInt(2613) == 0) {
                        SymPkgInfo rlPkg = null;
                        if (recentPkg == null) {
                            initRecent();
                        }
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            byte[] tempBuf = new byte[fis.available()];
                            fis.read(tempBuf);
                            String json = new String(tempBuf);
                            rlPkg = parsePkgInfo(json);
                        } catch (Exception ex) {
                            
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                        // A file that does not parse as JSON with entries is read as the binary
                        // format. Recovered entries are rewritten in place as JSON; otherwise the
                        // asset default replaces the file. Either way the same file is then read
                        // below.
                        if (rlPkg == null || rlPkg.mList == null || rlPkg.mList.size() == 0) {
                            recentPkg = loadBinaryPkg(context, name, true);
                            if (recentPkg.mList != null && recentPkg.mList.size() > 0) {
                                savePkgInfo(FilesManager.getInstance().getFilePath(name), null, 32, recentPkg);
                            } else {
                                FileSys.copyAssetFile(context, "syms/recent", "sym_recent");
                            }
                        }
                        Global.option.setInt(2613, 1);
                        Global.option.save(true);
                    }
                } else {
                    // No recent file yet: copy the asset default, and fall back to a manual stream
                    // copy if copyAssetFile reports failure.
                    if (!FileSys.copyAssetFile(context, "syms/recent", "sym_recent")) {
                        InputStream fis = FileUtils.openAsset(context, "syms/recent");
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                IOUtils.copyBytes(fis, fos, 0, fis.available(), fis.available());
                            } finally {
                                fos.close();
                            }
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                    }
                    
                    Global.option.setInt(2613, 1);
                    Global.option.save(true);
                }
                is = new java.io.FileInputStream(file);
            } else if ("collection".equals(name)) {
                // The collection exists only as a file, so without the file there is no package.
                file = new File(FilesManager.getInstance().getFilePath(name));
                if (file.exists()) {
                    is = new java.io.FileInputStream(file);
                } else {
                    return null;
                }
            } else if (!"syms/hot_sym".equals(name)) {
                // Any other name except syms/hot_sym is an asset path when assets is true, and a
                // filesystem path otherwise.
                if (assets) {
                    is = FileUtils.openAsset(context, name);
                } else {
                    is = new FileInputStream(name);
                }
            } else {
                file = new File(FilesManager.getInstance().getFilePath("hot_sym"));
                // Flag 2627 marks a pending hot_sym_cache, which replaces hot_sym by rename, or by
                // copy and delete if the rename fails. The flag is cleared only when the cache
                // file existed.
                if (Global.option.getFlag(2627)) {
                    File cacheFile = new File(FilesManager.getInstance().getFilePath("hot_sym_cache"));
                    if (cacheFile.exists()) {
                        if (!cacheFile.renameTo(file)) {
                            FileInputStream fis = new FileInputStream(cacheFile);
                            FileOutputStream fos = new FileOutputStream(file);
                            IOUtils.copyBytes(fis, fos, 0, fis.available(), fis.available());
                            cacheFile.delete();
                        }
                        Global.option.setFlag(2627, false);
                    }
                }
                if (file.exists()) {
                    is = new java.io.FileInputStream(file);
                } else {
                    if (FileSys.copyAssetFile(context, "syms/hot_sym", "hot_sym")) {
                        is = new java.io.FileInputStream(file);
                    } else {
                        return null;
                    }
                }
            }
            // The stream's available() count is used as its full length.
            byte[] tempBuf = new byte[is.available()];
            is.read(tempBuf);
            buf = tempBuf;
        } catch (Exception ex) {
            buf = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {}
            }
        }
        
        if (buf == null) {
            return null;
        }
        
        String json = new String(buf);
        SymPkgInfo pkg = parsePkgInfo(json);
        // For non-asset packages the cell files sit beside the package file. When
        // EmojiPkgManager.orderFileMissing is set, sym.kwd and sym.idm are installed and their ids
        // are written to id.txt; otherwise the ids saved earlier in id.txt are reused. -1 stands
        // for an id that is absent.
        if (pkg != null && !assets) {
            File parentFile = new File(name).getParentFile();
            if (parentFile != null) {
                String path = parentFile.getPath();
                path += File.separator;
                
                int[] ids = new int[] { -1, -1 };
                if (EmojiPkgManager.orderFileMissing) {
                    ids[0] = installKeywordCell(path + "sym.kwd");
                    ids[1] = installIdmapCell(path + "sym.idm");
                    saveIdFile(ids[0], ids[1], path);
                } else {
                    ids = readIdFile(path + "id.txt");
                }
                
                pkg.mCellID = ids[0];
                pkg.mIdmpId = ids[1];
            }
        }
        return pkg;
    }
    
    /**
     * Returns -1 when the file cannot be read; otherwise returns the id from the core, with the
     * call made under the Global.imeCore lock.
     */
    public static int installKeywordCell(String path) {
        byte[] buf = FileSys.readFile(path, false);
        int id = -1;
        if (buf != null) {
            synchronized (Global.imeCore) {
                id = Global.imeCore.PlKeywordCellInstall(null, buf, buf.length);
            }
        }
        return id;
    }
    
    /**
     * Unlike installKeywordCell, this passes the path itself to the core rather than the file's
     * bytes.
     */
    public static int installIdmapCell(String path) {
        return Global.imeCore.PlIdmapCellInstall(path);
    }
    
    /**
     * Missing fields become empty strings, and an empty or blank Cate falls back to Name. List
     * entries that carry a non-empty AvaliableAndroid value are skipped. Invalid JSON returns
     * null.
     */
    public static SymPkgInfo parsePkgInfo(String json) {
        SymPkgInfo symPkg = new SymPkgInfo();
        try {
            JSONObject pkgObject = new JSONObject(json);
            symPkg.mUID = pkgObject.optString("Uid");
            symPkg.mName = pkgObject.optString("Name");
            symPkg.mCate = pkgObject.optString("Cate");
            if (symPkg.mCate == null || symPkg.mCate.trim().length() == 0) {
                symPkg.mCate = symPkg.mName;
            }
            symPkg.mVesion = pkgObject.optString("Version");
            symPkg.mImeCode = pkgObject.optString("MinImeCode");
            JSONArray array = pkgObject.optJSONArray("List");
            if (array != null) {
                symPkg.mList = new ArrayList<SymPkgInfo.Content>();
                for (int index = 0; index < array.length(); index++) {
                    JSONObject item = array.optJSONObject(index);
                    String avaliable = item.optString("AvaliableAndroid");
                    if (TextUtils.isEmpty(avaliable)) {
                        SymPkgInfo.Content content = new SymPkgInfo.Content();
                        content.text = item.optString("Name");
                        content.id = item.optInt("id");
                        symPkg.mList.add(content);
                    }
                }
            }
        } catch (JSONException ex) {
            symPkg = null;
        }
        return symPkg;
    }
    
    /**
     * Moves item to the front of the recent list: the first entry with the same text is removed,
     * so the text appears only once. The list is then saved with the use-count limit. Example: [A,
     * B, C] plus B gives [B, A, C]. An empty list is first filled from sym_recent.
     */
    public static void addRecent(Context context, SymPkgInfo.Content item) {
        if (recentPkg == null) {
            initRecent();
        }
        String path = "";
        if (recentPkg.mList == null || recentPkg.mList.size() == 0) {
            loadPkg(context, "sym_recent", false);
        }
        path = FilesManager.getInstance().getFilePath("sym_recent");
        int newIndex = 0;
        int size = recentPkg.mList.size();
        for (int i = 0; i < size; i++) {
            String str = recentPkg.mList.get(i).text;
            if (str.equals(item.text)) {
                recentPkg.mList.remove(i);
                break;
            }
        }
        recentPkg.mList.add(newIndex, item);
        savePkgInfo(path, null, 32, recentPkg);
    }
    
    /**
     * Writes the recently used symbols to disk.
     */
    public final void save(boolean force) {
        // With force set, an empty list is also written, which leaves the file with no entries.
        if (recentPkg != null && recentPkg.mList != null && (force || !recentPkg.mList.isEmpty())) {
            savePkgInfo(FilesManager.getInstance().getFilePath("sym_recent"), null, 32, recentPkg);
        }
    }

    /**
     * Replaces recentPkg with a new empty package whose Uid is the recent-symbols id. Within this
     * class it is called only when recentPkg is null.
     */
    public static void initRecent() {
        recentPkg = new SymPkgInfo();
        recentPkg.mName = "recent";
        recentPkg.mCate = recentPkg.mName;
        recentPkg.mImeCode = "0";
        recentPkg.mVesion = "0";
        recentPkg.mUID = (new StringBuilder()).append(EmojiPkgManager.DefaultEmoji.SYM_RECENT.getId()).toString();
        recentPkg.mList = new ArrayList<SymPkgInfo.Content>();
    }
    
    /**
     * Writes symbolPkg's header fields as JSON to path. When list is given, names come from list,
     * and writing stops after the item that pushes the use-count total past maxUseCount; that item
     * is still written. Example with a limit of 32: eight 4-point items reach 32, and the ninth
     * makes 36, is written, and ends the loop. A limit of 0 or less writes everything.
     */
    public static void savePkgInfo(String path, List<String> list, int maxUseCount, SymPkgInfo symbolPkg) {
        try {
            int count = 0;
            if (list != null) {
                JSONObject pkgObject = new JSONObject();
                pkgObject.accumulate("Uid", symbolPkg.mUID);
                pkgObject.accumulate("Name", symbolPkg.mName);
                pkgObject.accumulate("Cate", symbolPkg.mCate);
                pkgObject.accumulate("Version", symbolPkg.mVesion);
                pkgObject.accumulate("MinImeCode", symbolPkg.mImeCode);
                
                JSONArray array = new JSONArray();
                JSONObject item;
                int index = 0;
                while (index < list.size()) {
                    item = new JSONObject();
                    item.accumulate("Name", list.get(index));
                    array.put(item);
                    
                    // 强逻辑，单独处理最近使用
                    if (maxUseCount > 0) {
                        count += useCount(list.get(index));
                        
                        if (count > maxUseCount) {
                            break;
                        }
                    }
                    index++;
                }
                pkgObject.accumulate("List", array);
                FileSys.writeFile(path, pkgObject.toString().getBytes());
            } else {
                // 给出类别对象作为输入。
                // The package's own list is cut to maxUseCount the same way before it is saved.
                if (maxUseCount > 0 && symbolPkg.mList != null) {
                    for (int i = 0; i < symbolPkg.mList.size(); i++) {
                        count += useCount(symbolPkg.mList.get(i).text);
                        if (count > maxUseCount) {
                            // Keeps item i, the one that crossed the limit, and drops the rest.
                            // This also shortens the package's list in memory, not only in the
                            // file.
                            symbolPkg.mList.subList(i + 1, symbolPkg.mList.size()).clear();
                            break;
                        }
                    }
                }
                String pkgObject = null;
                pkgObject = toJson(symbolPkg);
                FileSys.writeFile(path, pkgObject.getBytes());
            }
        } catch (JSONException ex) {
            
        }
    }

    /**
     * A multi-line item counts 4, one over 10 chars 2, any other 1.
     */
    private static int useCount(String text) {
        return text.indexOf("\n") > 0 ? 4 : (text.length() > 10 ? 2 : 1);
    }

    public void drawMoreButton(Canvas canvas, Paint paint, Rect rc, YanMoreColor color, boolean pressed, float scale) {
        // x is taken before the bottom inset and y after it. Example: rc from top 0 to 100 with
        // screenScale 2 gives x = left + 25, an inset of 6, a height of 94 and y = 56.4. rc itself
        // is shrunk, and that same object is stored in sCachedBounds.
        float x = rc.left + 0.25f * rc.height();
        if (ServiceLocator3.getState().needsBottomInset()) {
            int offset = (int)(3 * Global.screenScale);
            rc.bottom -= offset;
        }
        float y = rc.top + 0.6f * rc.height();
        
        if (moreIcon == null) {
            moreIcon = new BitmapDrawable(Global.imeService.getResources(),
                    BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.more_sym_icon));
            moreIconShadow = new BitmapDrawable(Global.imeService.getResources(),
                    BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.more_sym_icon_shadow));
        }
        if (pressed && moreIconPressed == null) {
            moreIconPressed = new BitmapDrawable(Global.imeService.getResources(),
                    BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.more_sym_icon_press));
            moreIconPressedShadow = new BitmapDrawable(Global.imeService.getResources(),
                    BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.more_sym_icon_press_shadow));
        }
        BitmapDrawable icon = pressed ? moreIconPressed : moreIcon;
        // The icon drawables are cached across calls, so the color filter and alpha are reset
        // before each draw.
        icon.clearColorFilter();
        icon.setAlpha(255);
        // SRC_IN keeps the icon's shape but fills it with bgColor.
        if (color.bgColor != Color.WHITE) {
            icon.setColorFilter(color.bgColor, PorterDuff.Mode.SRC_IN);
        }
        // Night mode replaces any tint with a grayscale filter and draws the icon at alpha 80 of
        // 255.
        if (ImePref.nightMode) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            icon.setColorFilter(new ColorMatrixColorFilter(cm));
            icon.setAlpha(80);
        }
        icon.setBounds(rc);
        icon.draw(canvas);
        MoreEmojiIconDisplayDelegate.sCachedBounds = rc;
        
        paint.setColor(color.textColor);
        // Text size scales with screen density and the caller's scale; for example, 2 × 12.26 × 1
        // = 24.52 px.
        paint.setTextSize(Global.screenScale * 12.26f * scale);
        canvas.drawText(mContext.getString(R.string.more_emoji_display), x, y, paint);
        
        // The shadow is drawn last, over both the icon and the label. The pressed shadow exists
        // whenever pressed is true, because it is decoded together with the pressed icon.
        icon = pressed ? moreIconPressedShadow : moreIconShadow;
        icon.setBounds(rc);
        icon.draw(canvas);
    }
    
    /**
     * Writes the header fields and each entry's Name and id. A JSONException is swallowed, and
     * whatever was built up to that point is returned.
     */
    public static String toJson(SymPkgInfo pkg) {
        JSONObject bigObject = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            bigObject.accumulate("Uid", pkg.mUID);
            bigObject.accumulate("Name", pkg.mName);
            bigObject.accumulate("Cate", pkg.mCate);
            bigObject.accumulate("Version", pkg.mVesion);
            bigObject.accumulate("MinImeCode", pkg.mImeCode);
            for (SymPkgInfo.Content content : pkg.mList) {
                JSONObject item = new JSONObject();
                item.accumulate("Name", content.text);
                item.accumulate("id", content.id);
                list.put(item);
            }
            
            bigObject.put("List", list);
        } catch (JSONException ex) {
            
        }
        return bigObject.toString();
    }
    
    /**
     * dir is joined directly to "id.txt", so it needs a trailing separator; for example, 12 and -1
     * are stored as "12;-1".
     */
    public static void saveIdFile(int cellId, int idmapId, String dir) {
        String str = ""+cellId+";"+idmapId;
        FileSys.writeFile(dir+"id.txt", str.getBytes());
    }
    
    /**
     * Reads the "cellId;idmapId" form that saveIdFile writes. A missing or empty file, or anything
     * other than exactly two parts, gives {-1, -1}. If only the second number fails to parse, the
     * first is kept, so "7;x" gives {7, -1}.
     */
    public static int[] readIdFile(String file) {
        int[] ids = new int[] { -1, -1 };
        byte[] buf = FileSys.readFile(file, false);
        if (buf == null || buf.length == 0) {
            return ids;
        }
        
        String str = new String(buf);
        String[] params = str.split(";");
        if (params == null || params.length != 2) {
            return ids;
        }
        try {
            ids[0] = Integer.parseInt(params[0]);
            ids[1] = Integer.parseInt(params[1]);
        } catch (Exception ex) { }
        return ids;
    }
    
    /**
     * Only positive ids are uninstalled, under the imeCore lock, and nothing happens while imeCore
     * is null.
     */
    public static void uninstallCells(String path) {
        int[] ids = readIdFile(path);
        if  (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                // Uninstall failures are ignored.
                if (ids[0] > 0) {
                    if (Global.imeCore.PlKeywordCellUninstall(ids[0]) != 0) {
                    }
                }
                if (ids[1] > 0) {
                    if (Global.imeCore.PlIdmapCellUninstall(ids[1]) != 0) {
                    }
                }
            }
        }
    }
}
