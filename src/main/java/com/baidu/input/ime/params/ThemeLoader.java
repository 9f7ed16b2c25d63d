/*
 * Holds a keyboard theme's colors, bitmaps and drawing modes. They are filled by parsing a css.ini
 * through the AbsIniLoader callbacks onSectionBegin and onIntValue, then by loading the image
 * files those values name. load chooses the source by skin id: 0 does nothing, 1 takes a custom
 * background image plus the bundled default assets, and any other id reads a theme directory.
 * Night-mode conversion follows when that config is on. The mFlag bitmask records which sections
 * and resources are present; each load step clears bits for images that fail to decode. Both load
 * paths start with clean so a previous theme's values do not carry over.
 */
package com.baidu.input.ime.params;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.NinePatchHelper;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.util.GraphicsLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 记录皮肤信息
 */
public final class ThemeLoader extends AbsIniLoader {
    // 文字颜色
    public int textColor;

    // 候选栏背景
    public Bitmap barBitmap;

    // 候选栏的显示模式
    public Rect barRect;
    /**
     * Set from bar key 27. The load steps rewrite it: 1 when bar.png loads without a rect and the
     * mode is not 3, and 10 when there is no bar.png but barPadding is nonzero.
     */
    public int barMode;
    /**
     * Four ints from bar key 42; the bar section start pre-allocates zeros so the array exists
     * even without that key.
     */
    public int[] barPaddingArray;
    /**
     * Read with readColor and converted by applyNightMode; a nonzero value keeps the bar section
     * alive when bar.png is absent.
     */
    public int barPadding;
    public byte barAlpha;

    // 功能键图标信息
    public Bitmap iconBitmap;
    /**
     * Two ints from icon key 11, pre-allocated as zeros when the icon section begins.
     */
    public int[] iconPadding;
    /**
     * icon.png is loaded only when this is above 0; clean does not reset it.
     */
    public byte iconMode;

    // 背景图信息,9表示NinePatch
    public Bitmap backBitmap;
    /**
     * Chunk built from backRect and the bitmap size when backMode is 9.
     */
    public byte[] backMask;
    public Rect backRect;
    /**
     * Parsed from background key 27 as a byte; the load steps set 10 for a colour-only background,
     * and loadBackgroundImage sets 3 or 4 by image size.
     */
    public byte backMode;
    /**
     * Read with readColor; a nonzero value keeps the background section when back.png is missing.
     */
    public int backOffset;
    public int filterColor;
    public int altFilterColor;

    // 键盘背景颜色及提示色
    public int backgroundColor;
    public int accentColor;

    // 键盘默认边距
    public Rect ninePatchPadding;

    // 按键的颜色
    public int topKeyColor;
    public int midKeyColor;
    public int lowKeyColor;
    public int keyColorA;
    public int keyColorB;
    public int keyColorC;
    public int keyColorD;
    public int keyHighlightColor;

    // 提示颜色
    public int inputBordColor;
    public int inputBackColor;
    public int inputFontColor;
    public int hintColorD;

    // 切换键颜色值
    public int shiftColorA;
    public int shiftColorB;
    public int shiftColorC;
    public int shiftColorD;

    // NinePatch资源
    public Bitmap ninePatchBitmap;
    public NinePatch ninePatch;
    public String ninePatchFileName;

    // 功能键颜色
    public byte iconAlpha;
    public int iconColor;
    public int iconAltColor;
    public int iconAltColorB;

    /**
     * 1 draws keys with the nine-patch tinted by filterColor; 0 does so only when a style is given.
     */
    public int cornerStyle;
    /**
     * 1 when the keys are drawn over a custom background image.
     */
    public byte keyAlpha;

    /**
     * Built lazily from filterColor and altFilterColor and cached until clean, so later colour
     * changes do not reach a filter that already exists.
     */
    private LightingColorFilter filter;
    private LightingColorFilter altFilter;

    // 标志位
    private int mFlag = 0;

    /**
     * Skin id 0 returns without clean or night-mode conversion, so the fields keep whatever the
     * last load left.
     */
    public final void load(int skinId) {
        if (skinId == 0) {
            return;
        } else if (skinId == 1) {  // 加载背景图
            loadBackgroundImage(FilesManager.getInstance().getFilePath("custtb"));
        } else {
            loadFromDirectory(FilesManager.getInstance().getFilePath("theme/"));
        }

        // 如果当前输入法是夜间模式, 加载深色皮肤
        if (ServiceLocator3.getConfig().isNightMode()) {
            applyNightMode();
        }
    }

    /**
     * 从指定目录加载模板资源
     */
    public final void loadFromDirectory(String dir) {
        clean();

        // parseIni drives onSectionBegin and onIntValue, so the flags, ninePatchFileName and the
        // rects used below exist only after this call.
        fileData = FileUtils.readFileToBytes(dir + "css.ini");
        parseIni(fileData, true);

        if (ninePatchFileName != null && ninePatchFileName.length() > 0) {
            final String ninePatchPath = dir + ninePatchFileName;
            if (new File(ninePatchPath).exists()) {
                ninePatchBitmap = decodeFile(ninePatchPath);
                if (ninePatchBitmap != null) {
                    if (ninePatchPadding == null) {
                        // Without a padding rect from the ini, a centred nine-patch is built
                        // instead.
                        ninePatch = NinePatchHelper.createCenterNinePatch(ninePatchBitmap, true);
                    } else {
                        ninePatch = NinePatchHelper.createNinePatch(ninePatchBitmap, ninePatchPadding, true);
                    }

                    // 释放不再使用的Bitmap
                    ninePatchBitmap.recycle();
                    ninePatchBitmap = null;
                }
            }
        }

        // 加载背景
        if (hasFlag(32)) {
            // Flag 32 means a background section was seen and flag 16 that it gave a mode. If
            // back.png fails to decode, flag 16 is cleared. Example: mode 9, back.png missing and
            // backOffset 0 clears both flags.
            if (hasFlag(16)) {
                backBitmap = decodeFile(dir + "back.png");
                if (backBitmap == null) {
                    setFlag(16, false);
                } else {
                    // Mode 9 expects the section to have supplied backRect (key 25).
                    if (backMode == 9) {
                        backMask = ImginiLoader.buildNinePatchChunk(backRect.left, backRect.right, backRect.top, backRect.bottom,
                                backBitmap.getWidth(), backBitmap.getHeight());
                    }
                }
            }

            if (!hasFlag(16)) {
                if (backOffset == 0) {
                    setFlag(32, false);
                } else {
                    backMode = 10;
                }
            }
        }

        // 加载候选栏
        if (hasFlag(2)) {
            // Flag 2 marks the bar section and flag 4 a bar mode key; with no rect, mode 3 uses
            // the whole bitmap and any other mode becomes 1.
            if (hasFlag(4)) {
                barBitmap = decodeFile(dir + "bar.png");
                if (barBitmap == null) {
                    setFlag(4, false);
                } else {
                    if (barRect == null) {
                        if (barMode == 3) {
                            barRect = new Rect(0, 0, barBitmap.getWidth(), barBitmap.getHeight());
                        } else {
                            barMode = 1;
                        }
                    }
                }
            }
            if (!hasFlag(4)) {
                if (barPadding == 0) {
                    setFlag(2, false);
                } else {
                    barMode = 10;
                }
            }

            // 加载设置图标
            if (hasFlag(8)) {
                // In this path the icon is only considered inside the bar block, so without a bar
                // section icon.png is not loaded and flag 8 keeps its parsed value.
                if (iconMode > 0) {
                    iconBitmap = decodeFile(dir + "icon.png");
                    if (iconBitmap == null) {
                        setFlag(8, false);
                    }
                }
            } else {
                setFlag(8, false);
            }
        }

        // 检查是否使用白色的文字
        if (GraphicsLibrary.isDarkClr(backgroundColor) > 127) {
            // An isDarkClr result above 127 picks black text, otherwise white; textColor is not
            // reset by clean, so both load paths recompute it here.
            textColor = 0xFF000000;
        } else {
            textColor = 0xFFFFFFFF;
        }

        // A theme without a highlight colour falls back to the middle key colour.
        if (keyHighlightColor == 0) {
            keyHighlightColor = midKeyColor;
        }
    }

    /**
     * 加载背景图
     */
    public void loadBackgroundImage(String path) {
        clean();

        // Sets flag 32 and keyAlpha 1 when the custom image decodes; otherwise clears flag 32.
        backBitmap = decodeFile(path);
        if (backBitmap == null) {
            setFlag(32, false);
        } else {
            setFlag(32, true);
            keyAlpha = 1;
            // Example: a 120x800 image counts as small (mode 3) because one side is below 150.
            if (isSmallImage(backBitmap.getWidth(), backBitmap.getHeight())) {
                backMode = 3;
            } else {
                backMode = 4;
            }
        }

        // The default ini is parsed after the custom image, so it can still change any field it
        // names, including the background fields set above.
        loadDefaultAssets();

        // 检查是否使用白色的文字
        if (GraphicsLibrary.isDarkClr(backgroundColor) > 127) {
            textColor = 0xFF000000;
        } else {
            textColor = 0xFFFFFFFF;
        }

        if (keyHighlightColor == 0) {
            keyHighlightColor = midKeyColor;
        }
    }

    /**
     * True when either dimension is below 150 pixels.
     */
    public static final boolean isSmallImage(int width, int height) {
        return (width < 150 || height < 150 ? true : false);
    }

    private void loadDefaultAssets() {
        Context context = ServiceLocator3.getContext();

        String[] fileList = null;
        try {
            // An IOException leaves fileList null, so the ini and nine-patch steps below are
            // skipped; bar and icon decoding still run and just yield null.
            fileList = context.getAssets().list("diytheme/default");
        } catch (IOException e) {
        }

        if (containsName(fileList, "css.ini")) {
            fileData = AssetsManager.readAsset(context, "diytheme/default" + File.separator + "css.ini");
            parseIni(fileData, true);
        }

        // ninePatchFileName comes from the default ini just parsed; if it is null, containsName
        // returns false.
        if (containsName(fileList, ninePatchFileName)) {
            ninePatchBitmap = decodeAsset("diytheme/default" + File.separator + ninePatchFileName);
            if (ninePatchBitmap != null) {
                if (ninePatchPadding == null) {
                    ninePatch = NinePatchHelper.createCenterNinePatch(ninePatchBitmap, true);
                } else {
                    ninePatch = NinePatchHelper.createNinePatch(ninePatchBitmap, ninePatchPadding, true);
                }

                // 释放不再使用的Bitmap
                ninePatchBitmap.recycle();
                ninePatchBitmap = null;
            }
        }

        // 加载候选栏
        if (hasFlag(2)) {
            // Same bar rules as loadFromDirectory, reading bar.png from the bundled default
            // assets.
            if (hasFlag(4)) {
                barBitmap = decodeAsset("diytheme/default" + File.separator + "bar.png");
                if (barBitmap == null) {
                    setFlag(4, false);
                } else {
                    if (barRect == null) {
                        if (barMode == 3) {
                            barRect = new Rect(0, 0, barBitmap.getWidth(), barBitmap.getHeight());
                        } else {
                            barMode = 1;
                        }
                    }
                }
            }
            if (!hasFlag(4)) {
                if (barPadding == 0) {
                    setFlag(2, false);
                } else {
                    barMode = 10;
                }
            }
        }

        // 加载设置图标
        if (hasFlag(8)) {
            // Unlike loadFromDirectory, the icon here is handled even when no bar section was
            // seen.
            if (iconMode > 0) {
                iconBitmap = decodeAsset("diytheme/default" + File.separator + "icon.png");
                if (iconBitmap == null) {
                    setFlag(8, false);
                }
            } else {
                setFlag(8, false);
            }
        }
    }

    private boolean containsName(String[] fileList, String fileName) {
        // False for a null list or name, so callers need no separate null checks.
        return fileList != null && fileName != null && Arrays.asList(fileList).contains(fileName);
    }

    /**
     * Any exception, such as a missing file, yields null; BitmapFactory also returns null for
     * undecodable data. The stream is closed in every case.
     */
    private final Bitmap decodeFile(String path) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Same contract as decodeFile, reading from the app's assets.
     */
    public final Bitmap decodeAsset(String path) {
        InputStream stream = null;
        try {
            stream = FileUtils.openAsset(ServiceLocator3.getContext(), path);
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    // 各段开始时设置对应的标志位
    @Override
    protected final void onSectionBegin(int section) {
        // Each recognised section id sets its presence bit. The bar and icon sections also
        // allocate zeroed padding arrays that later keys may replace.
        switch (section) {
            case 4407630:
                setFlag(1, true);
                break;
            case 4804176:
                setFlag(256, true);
                break;
            case 4999502:
                setFlag(64, true);
                break;
            case 4999507:
                setFlag(131072, true);
                break;
            case 5259598:
                setFlag(32, true);
                break;
            case 4342098:
                setFlag(2, true);
                barPaddingArray = new int[4];
                break;
            case 4801359:
                setFlag(8, true);
                iconPadding = new int[2];
                break;
            default:
                break;
        }
    }

    // 按段和键的编号读取属性值
    @Override
    protected final void onIntValue(int section, int key, int value) {
        // value is handed to readColor, readRect, readInts or parseIntValue depending on the key.
        // Colour keys also set group bits: background and accent 2097152, filters 1048576, key
        // colours A/B 16777216 and C/D 33554432, icon colour 4194304, alt icon colours 8388608,
        // shiftColorD 65536.
        switch (section) {
            case 4932953: {
                switch (key) {
                    case 125:
                        try {
                            // Here value is the byte length of the name in valueBuffer. Any
                            // exception leaves ninePatchFileName unchanged.
                            ninePatchFileName = new String(valueBuffer, 0, value, "UTF-8");
                        } catch (Exception e) {
                        }
                        break;
                    case 25:
                        ninePatchPadding = readRect(value);
                        break;
                    case 49:
                        backgroundColor = readColor(value);
                        setFlag(2097152, true);
                        break;
                    case 50:
                        accentColor = readColor(value);
                        setFlag(2097152, true);
                        break;
                    case 47:
                        filterColor = readColor(value);
                        setFlag(1048576, true);
                        break;
                    case 48:
                        altFilterColor = readColor(value);
                        setFlag(1048576, true);
                        break;
                }
                break;
            }
            case 5066578: {
                switch (key) {
                    case 47:
                        keyColorA = readColor(value);
                        setFlag(16777216, true);
                        break;
                    case 48:
                        keyColorB = readColor(value);
                        setFlag(16777216, true);
                        break;
                    case 49:
                        keyColorC = readColor(value);
                        setFlag(33554432, true);
                        break;
                    case 50:
                        keyColorD = readColor(value);
                        setFlag(33554432, true);
                        break;
                }
                break;
            }
            case 5461833: {
                switch (key) {
                    case 4:
                        // The byte cast wraps values outside -128..127; for example 300 becomes
                        // 44.
                        iconAlpha = (byte) parseIntValue(value);
                        break;
                    case 48:
                        iconColor = readColor(value);
                        setFlag(4194304, true);
                        break;
                    case 49:
                        iconAltColorB = readColor(value);
                        setFlag(8388608, true);
                        break;
                    case 50:
                        iconAltColor = readColor(value);
                        setFlag(8388608, true);
                        break;
                }
                break;
            }
            case 4407630: {
                switch (key) {
                    case 48:
                        topKeyColor = readColor(value);
                        break;
                    case 49:
                        midKeyColor = readColor(value);
                        break;
                    case 50:
                        lowKeyColor = readColor(value);
                        break;
                    case 63:
                        keyHighlightColor = readColor(value);
                        break;
                }
                break;
            }
            case 4804176: {
                switch (key) {
                    case 47:
                        inputBordColor = readColor(value);
                        break;
                    case 49:
                        inputBackColor = readColor(value);
                        break;
                    case 60:
                        inputFontColor = readColor(value);
                        break;
                }
                break;
            }
            case 4999502: {
                if (key == 49) {
                    hintColorD = readColor(value);
                }
                break;
            }
            case 4999507: {
                switch (key) {
                    case 48:
                        shiftColorA = readColor(value);
                        break;
                    case 49:
                        shiftColorB = readColor(value);
                        break;
                    case 50:
                        shiftColorC = readColor(value);
                        break;
                    case 60:
                        shiftColorD = readColor(value);
                        setFlag(65536, true);
                        break;
                }
                break;
            }
            case 4342098: {
                switch (key) {
                    case 27:
                        // Only this mode key sets flag 4, so bar.png is loaded only when the ini
                        // gives a bar mode.
                        barMode = (byte) parseIntValue(value);
                        setFlag(4, true);
                        break;
                    case 25:
                        barRect = readRect(value);
                        break;
                    case 91:
                        barPadding = readColor(value);
                        break;
                    case 42:
                        barPaddingArray = readInts(value, 4);
                        break;
                    case 4:
                        barAlpha = (byte) parseIntValue(value);
                        break;
                }
                break;
            }
            case 5259598: {
                switch (key) {
                    case 27:
                        setFlag(16, true);
                        // Flag 16 is set only by this key, which gates loading back.png.
                        backMode = (byte) parseIntValue(value);
                        break;
                    case 25:
                        backRect = readRect(value);
                        break;
                    case 47:
                        backOffset = readColor(value);
                        break;
                }
                break;
            }
            case 4801359: {
                switch (key) {
                    case 61:
                        iconMode = (byte) parseIntValue(value);
                        break;
                    case 11:
                        iconPadding = readInts(value, 2);
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 将颜色转换为夜间模式
     */
    public final void applyNightMode() {
        // Includes textColor, so it must run after a load path has chosen the text colour, as load
        // does; filters already cached keep their earlier colours.
        shiftColorD = GraphicsLibrary.changeToNightMode(shiftColorD);
        filterColor = GraphicsLibrary.changeToNightMode(filterColor);
        altFilterColor = GraphicsLibrary.changeToNightMode(altFilterColor);
        backgroundColor = GraphicsLibrary.changeToNightMode(backgroundColor);
        accentColor = GraphicsLibrary.changeToNightMode(accentColor);
        keyColorA = GraphicsLibrary.changeToNightMode(keyColorA);
        keyColorB = GraphicsLibrary.changeToNightMode(keyColorB);
        keyColorC = GraphicsLibrary.changeToNightMode(keyColorC);
        keyColorD = GraphicsLibrary.changeToNightMode(keyColorD);
        textColor = GraphicsLibrary.changeToNightMode(textColor);
        barPadding = GraphicsLibrary.changeToNightMode(barPadding);
        iconColor = GraphicsLibrary.changeToNightMode(iconColor);
        iconAltColorB = GraphicsLibrary.changeToNightMode(iconAltColorB);
        iconAltColor = GraphicsLibrary.changeToNightMode(iconAltColor);
    }

    public LightingColorFilter getFilter() {
        if (filter == null) {
            filter = new LightingColorFilter(0, filterColor);
        }
        return filter;
    }

    public LightingColorFilter getAltFilter() {
        if (altFilter == null) {
            altFilter = new LightingColorFilter(0, altFilterColor);
        }
        return altFilter;
    }

    /**
     * Drops bitmap references without recycling them and clears every flag. textColor, iconMode
     * and iconAlpha are left as they were.
     */
    public final void clean() {
        mFlag = 0;
        keyColorA = 0;
        keyColorB = 0;
        keyColorC = 0;
        keyColorD = 0;
        topKeyColor = 0;
        midKeyColor = 0;
        lowKeyColor = 0;
        keyHighlightColor = 0;
        iconColor = 0;
        iconAltColor = 0;
        iconAltColorB = 0;
        inputBordColor = 0;
        inputBackColor = 0;
        inputFontColor = 0;
        hintColorD = 0;
        shiftColorA = 0;
        shiftColorB = 0;
        shiftColorC = 0;
        shiftColorD = 0;

        backMode = 0;
        backRect = null;
        backBitmap = null;
        backMask = null;
        backOffset = 0;

        barMode = 0;
        barRect = null;
        barBitmap = null;
        barPadding = 0;
        barPaddingArray = null;

        ninePatch = null;
        ninePatchBitmap = null;
        ninePatchFileName = null;
        ninePatchPadding = null;

        backgroundColor = 0;
        accentColor = 0;
        filterColor = 0;
        altFilterColor = 0;

        barAlpha = 0;

        iconBitmap = null;
        iconPadding = null;

        filter = null;
        altFilter = null;
        cornerStyle = 0;
        keyAlpha = 0;
    }

    public final boolean hasFlag(int mask) {
        // True if any bit of mask is set. Example: mFlag 0b110 with mask 0b011 gives true here but
        // false in hasAllFlags.
        return (mFlag & mask) != 0;
    }

    public final boolean hasAllFlags(int mask) {
        // True only when every bit of mask is set; a zero mask is always true.
        return (mFlag & mask) == mask;
    }

    public final void setFlag(int mask, boolean value) {
        if (value) {
            mFlag |= mask;
        } else {
            mFlag &= ~mask;
        }
    }
}
