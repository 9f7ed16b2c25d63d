/*
 * Holds the state behind the draggable logo menu: process-wide static settings such as icon scale,
 * per-orientation collapse flags and height limits, cached logo bitmaps and the operating icons
 * fetched from FLauncherManager, plus per-instance menu contents, listeners and drawing
 * parameters. ensureInitialized loads the logo version once and seeds the three icon sources, and
 * resetLogoCache clears them so the next call reloads. Each instance builds its menu in onInit
 * through rebuildMenu, which merges the user's saved codes with the current operating icons and
 * stores the menu flag. Paint and colour calls are forwarded to a MainParams created in onInit,
 * and the layout helpers derive margins and heights from the screen and keyboard sizes in Global.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.BitmapNightUtil;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.ime.editor.popupdelegate.logomenu.OperatingIcon;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.LogoLoader;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.DualCandSkinConverter;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.reconstruction.factory.MenuIconFactory;
import com.baidu.input.ime.reconstruction.factory.OperatingIconFactory;
import com.baidu.input.ime.reconstruction.presenter.LogoMenuIconPresenter;
import com.baidu.input.ime.reconstruction.source.CandIconSource;
import com.baidu.input.ime.reconstruction.source.DefLogoIconSource;
import com.baidu.input.ime.reconstruction.source.LogoIconSource;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DraggableManager {
    /**
     * Set by updateScale: 1.33 above density 4.0, otherwise the value SysIO.densityScale returns
     * for the current density.
     */
    public static float iconScale;
    /**
     * Gap of 20 density-independent pixels, added to the candidate bar height when getExtraHeight
     * and getTopMargin work out the space above the keyboard.
     */
    public static int topPadding;
    public static boolean fullWidthLayout;
    public static boolean clickWithoutPosition;
    public static int scaleDirection;
    private static float densityScale;

    /**
     * -1 means not loaded yet; loadLogoVersion replaces it once with the LogoLoader version, and
     * resetLogoCache sets it back to -1.
     */
    private static final AtomicInteger logoVersion = new AtomicInteger(-1);
    private MainParams mainParams;
    /**
     * The icons shown in this instance's menu, in display order; rebuildMenu clears and refills
     * it.
     */
    private MenuIconList menuIcons = new MenuIconList();


    /**
     * Captured from Global.topOffset when the instance is created, so later changes to
     * Global.topOffset do not move this base.
     */
    private int baseOffset = Global.topOffset;

    private Rect bounds = new Rect();
    private List<ISwitchListener> mSwitchListeners = new ArrayList<ISwitchListener>();
    private List<IScrollFinishListener> mFinishListeners = new ArrayList<IScrollFinishListener>();
    private LogoMenuIconPresenter presenter = new LogoMenuIconPresenter();
    private int mWidth;

    private Object mlock = new Object();

    /**
     * Volatile so the unlocked first check in ensureInitialized sees a write made by another
     * thread inside the synchronized block.
     */
    private static volatile boolean mInitSuccess = false;

    public static boolean isInitialized() {
        return mInitSuccess;
    }

    /**
     * Double-checked locking on the class object: the logo version is loaded first, because
     * refreshIcons passes it to the icon sources as their row. resetLogoCache locks the same
     * object, so a reset cannot interleave with an initialisation.
     */
    public static void ensureInitialized() {
        if (!mInitSuccess) {
            synchronized (DraggableManager.class) {
                if (!mInitSuccess) {
                    loadLogoVersion();
                    refreshIcons(logoVersion.get());
                    mInitSuccess = true;
                }
            }
        }
    }

    private static void loadLogoVersion() {
        if (logoVersion.get() == -1) {
            synchronized (logoVersion) {
                if (logoVersion.get() == -1) {
                    LogoLoader loader = new LogoLoader();
                    loader.init();
                    logoVersion.set(loader.getVersion());
                }
            }
        }
    }

    public static int getLogoVersion() {
        return logoVersion.get();
    }

    /**
     * Reads the icon flag stored under preference key 218, the same key rebuildMenu writes. When
     * the game keyboard's corpus is active both the row and the flag are forced to 0 before the
     * three sources are initialised.
     */
    private static void refreshIcons(int row) {
        updateScale();

        int icons = PreferenceManager.defaultPreference.getInt(218, 0);
        if (GameKeyboardManager.getInstance().isCorpusActive()) {
            icons = 0;
            row = 0;
        }

        LogoIconSource.getInstance().init(row, icons);
        CandIconSource.getInstance().init(row, icons);
        DefLogoIconSource.getInstance().init(row, icons);

    }

    /**
     * Example: in float mode in portrait, a screen density of 2.0 at floatScalePercent 80 gives
     * 2.0 × 1.32 × 0.8 = 2.112 as the popup density. In every other case the popup density is
     * Global.getDensity().
     */
    public static void updateScale() {
        if (Global.isFloatMode() && !Global.isLandscape) {
            AbsPopupDelegate.density = Global.screenDensity * 1.32f * Global.floatScalePercent / 100f;
        } else {
            AbsPopupDelegate.density = Global.getDensity();
        }
        densityScale = AbsPopupDelegate.density;

        // Above 4.0 the icon scale is capped at 1.33 instead of going through SysIO.densityScale.
        if (AbsPopupDelegate.density > 4.0f) {
            iconScale = 1.33f;
        } else {
            iconScale = SysIO.densityScale(AbsPopupDelegate.density, true);
        }
        topPadding = (int) (20.0f * Global.getDensity());
    }

    /**
     * Loads the logo version lazily if needed. Version 1 always gives 1. Otherwise the ratio is
     * the base scale over the rounded density: a base of 2 with densityScale 3.5 (rounded to 3)
     * gives 0.667, while a base of 2 with density 2.75 (rounded to 2) gives 1.
     */
    public static float getScaleRatio() {
        if (logoVersion.get() == -1) {
            loadLogoVersion();
        }

        if (logoVersion.get() == 1) {
            return 1;
        } else {
            return getBaseScale() / roundScale(densityScale);
        }
    }

    /**
     * Snaps a density down to the nearest of 3, 2, 1.5 or 1, and anything below 1 becomes 0.75.
     */
    private static float roundScale(float scale) {
        if (scale >= 3) {
            return 3;
        } else if (scale >= 2) {
            return 2;
        } else if (scale >= 1.5f) {
            return 1.5f;
        } else if (scale >= 1) {
            return 1;
        }

        return 0.75f;
    }

    /**
     * Both branches end in one of the buckets 1, 1.5, 2 or 3. With screen density the bucket comes
     * from Global.screenDensity. Otherwise it comes from the active panel's width, and a nonzero
     * rootCss.baseWidth replaces that width; with no panel the width passed in is 0.
     */
    private static float getBaseScale() {
        float scale = 0f;
        if (ServiceLocator3.getState().useScreenDensity()) {
            if (Global.screenDensity < 1.5f) {
                scale = 1f;
            } else if (Global.screenDensity < 2.0f) {
                scale = 1.5f;
            } else if (Global.screenDensity < 3.0f) {
                scale = 2f;
            } else {
                scale = 3f;
            }
        } else {
            PanelParam param = null;
            if (KeymapLoader.activeInstance != null) {
                param = KeymapLoader.activeInstance.panel;
            }

            int width = 0;
            if (param != null && param.bounds != null) {
                width = param.bounds.width();
            }

            scale = SysInfo.getScale(width, Global.isLandscape);

            if (KeymapLoader.rootCss != null && KeymapLoader.rootCss.baseWidth != 0) {
                scale = SysInfo.getScale(KeymapLoader.rootCss.baseWidth, true);
            }

            if (scale < 1.5f) {
                scale = 1f;
            } else if (scale < 2.0f) {
                scale = 1.5f;
            } else if (scale < 3.0f) {
                scale = 2f;
            } else {
                scale = 3f;
            }
        }

        return scale;
    }

    public List<IMenuIcon> getMenuIcons() {
        return menuIcons.getIcons();
    }

    /**
     * Recycles both logo bitmaps and nulls them, so the next getLogoBitmap decodes them again
     * instead of handing out recycled bitmaps.
     */
    public static void onExit() {
        LogoIconSource.getInstance().release();

        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
            logoBitmap = null;
        }

        if (nightLogoBitmap != null && !nightLogoBitmap.isRecycled()) {
            nightLogoBitmap.recycle();
            nightLogoBitmap = null;
        }
    }

    /**
     * The context is not kept; all setup happens in onInit.
     */
    public DraggableManager(Context context) {
        onInit();
    }

    /**
     * 获取候选信息高度
     */
    public static int getCandHeight() {
        return Global.imeService.candidateView != null
                ? Global.imeService.candidateView.getCandHeight() : 0;
    }

    public static int getCandOffset() {
        // The candidate bar counts toward the offset only while candidate info is shown; otherwise
        // it adds 0.
        if (ImePref.showCandInfo) {
            return getCandHeight();
        } else {
            return 0;
        }
    }

    public static int getKeyboardGap() {
        return Global.topOffset - Global.baseTopOffset;
    }

    /**
     * 39 density-independent pixels, e.g. 117 pixels at density 3. DraggableLinearLayout uses this
     * to split its height.
     */
    public static int getBarHeight() {
        return (int) (39.0f * Global.getDensity());
    }

    public static boolean isCompactMode() {
        return ImePref.compactMode;
    }

    public static int getMiniMapHeight() {
        return Global.miniMapMode > 0 ? MiniMapManager.getBottom() : 0;
    }

    public static int getAvailableHeight() {
        return Global.screenHeight - getMiniMapHeight();
    }

    public static int getMaxHeight() {
        return Global.isLandscape ? maxHeightLandscape : maxHeightPortrait;
    }

    public static void setMaxHeight(int height) {
        if (Global.isLandscape) {
            maxHeightLandscape = height;
        } else {
            maxHeightPortrait = height;
        }
    }

    public static boolean isCollapsed() {
        // Compact mode is never reported as collapsed; otherwise the flag for the current
        // orientation is returned, as written by setCollapsed.
        return isCompactMode() ? false : (Global.isLandscape ? flagLandscape : flagPortrait);
    }

    public static void setCollapsed(boolean flag) {
        if (Global.isLandscape) {
            flagLandscape = flag;
        } else {
            flagPortrait = flag;
        }
    }

    public static int getMenuOffset() {
        // 0 when the keyboard has no top offset, otherwise 4. rearrangeMenu uses this as the first
        // slot for operating icons.
        if (Global.topOffset == 0) {
            return 0;
        } else {
            return 4;
        }
    }

    public static Bitmap getIcon(short code) {
        return getMenuIconBitmap(code);
    }

    public static String getKey(short code) {
        return getMenuTitle(code);
    }

    /**
     * Initialises the icon sources on first use. Codes that map to CLICK_INDEX_OTHER are operating
     * icons and are looked up in the cached list; all other codes are drawn by MenuIconFactory.
     */
    public static Bitmap getMenuIconBitmap(short code) {
        if (!mInitSuccess) {
            ensureInitialized();
        }

        Bitmap bm = null;
        MenuFunction function = LogoMenuDataUtil.toMenuFunction(code);
        if (function == MenuFunction.CLICK_INDEX_OTHER) {
            bm = getOperatingIconBitmap(code);
        } else {
            bm = MenuIconFactory.createIcon(function);
        }
        return bm;
    }

    /**
     * Releases the three icon sources, drops the cached operating icons and clears both the
     * version and the init flag. The next ensureInitialized or getScaleRatio call therefore
     * reloads from scratch.
     */
    public static void resetLogoCache() {
        synchronized (DraggableManager.class) {
            LogoIconSource.getInstance().release();
            DefLogoIconSource.getInstance().release();
            CandIconSource.getInstance().release();

            if (operatingIconList != null) {
                operatingIconList.clear();
            }

            logoVersion.set(-1);
            mInitSuccess = false;
        }
    }

    /**
     * Collapse flags and maximum heights are kept separately for portrait and landscape, and the
     * accessors pick one by Global.isLandscape.
     */
    private static boolean flagPortrait;
    private static boolean flagLandscape;
    private static int maxHeightLandscape;
    private static int maxHeightPortrait;
    /**
     * Lazily created cache of operating icons, shared by all instances and refilled by
     * loadOperatingIcons.
     */
    private static List<IMenuIcon> operatingIconList;
    private static Bitmap logoBitmap;
    private static Bitmap nightLogoBitmap;
    private static Rect logoBounds;
    private static int panelTopHeight = (int) (50.0f * Global.getDensity());
    private static int panelBottomHeight = (int) (60.0f * Global.getDensity());
    private static boolean forceHide = false;
    public static byte menuState = 0;
    private static boolean dragging;

    /**
     * Reuses the existing list object after clearing it, so code holding a reference keeps seeing
     * the current contents. A null result from FLauncherManager leaves the list empty, and icons
     * the factory rejects are skipped.
     */
    private static void loadOperatingIcons() {
        if (operatingIconList == null) {
            operatingIconList = new ArrayList<IMenuIcon>();
        }
        operatingIconList.clear();

        List<OperatingIcon> list = FLauncherManager.getInstance()
            .getOperatingIcons();
        if (list == null) {
            return;
        }

        // operating icons get codes starting at 7936
        for (int index = 0; index < list.size(); ++index) {
            OperatingIcon icon = OperatingIconFactory.create(list.get(index),
                    (short) (index + 7936));
            if (icon == null) {
                continue;
            }

            insertOperatingIcon(operatingIconList, icon);
        }
    }

    /**
     * Inserts before the first operating icon whose position is less than or equal to the new one,
     * which keeps the list in descending position order. Example: inserting positions 1, then 3,
     * then 2 yields 3, 2, 1; an equal position goes ahead of the earlier icon.
     */
    private static void insertOperatingIcon(List<IMenuIcon> list,
            OperatingIcon icon) {
        int i = 0;
        for (; i < list.size(); i++) {
            IMenuIcon imenuicon = list.get(i);
            if (imenuicon instanceof OperatingIcon
                    && icon.position >= ((OperatingIcon) imenuicon).getPosition()) {
                break;
            }
        }
        list.add(i, icon);
    }

    /**
     * Decodes and scales the logo with the popup density only when no usable bitmap is cached; the
     * night variant is made from it at the same moment. Which of the two is returned depends on
     * ImePref.nightMode at the time of the call.
     */
    public static Bitmap getLogoBitmap() {
        if (logoBitmap == null || logoBitmap.isRecycled()) {
            logoBitmap = KeymapLoaderWrapper.loadBitmapScaled(
                    (byte) 80, AbsPopupDelegate.density);
            if (logoBitmap != null) {
                logoBounds = new Rect();
                logoBounds.set(0, 0, logoBitmap.getWidth(),
                        logoBitmap.getHeight());

                nightLogoBitmap = BitmapNightUtil.toNight(logoBitmap);
            }
        }

        return ImePref.nightMode ? nightLogoBitmap : logoBitmap;
    }

    public static boolean isDragging() {
        return dragging;
    }

    public static void setDragging(boolean flag) {
        dragging = flag;
    }

    public static boolean isSideBarShown() {
        return Global.sideBarState > 0;
    }

    public static int getClickThreshold() {
        return unusedCounter;
    }

    public static boolean isMenuStateOn() {
        // Only the value 1 counts as on.
        return menuState == 1;
    }

    public static void setMenuState(byte state) {
        menuState = state;
    }

    public static String getMenuTitle(short code) {
        MenuFunction function = LogoMenuDataUtil.toMenuFunction(code);
        if (function == MenuFunction.CLICK_INDEX_OTHER) {
            return getOperatingIconName(code);
        }
        return MenuIconFactory.getIconKey(function);
    }

    /**
     * Loads operating icons when the cache is missing or empty. If no code matches, or the list is
     * empty, the read at the final index throws, and the catch returns the logo source's default
     * icon.
     */
    public static Bitmap getOperatingIconBitmap(short code) {
        if (operatingIconList == null || operatingIconList.isEmpty()) {
            loadOperatingIcons();
        }

        List<IMenuIcon> icons = operatingIconList;
        int i = 0;
        try {
            for (; i < icons.size(); i ++) {
                if (icons.get(i).getCode() == code) {
                    return icons.get(i).getIconBitmap();
                }
            }
            return icons.get(i).getIconBitmap();
        } catch (Exception e) {
            return LogoIconSource.getInstance().getDefaultIcon();
        }
    }

    /**
     * Same lookup as getOperatingIconBitmap, but when no icon matches the exception path returns
     * null.
     */
    public static IMenuIcon getOperatingIcon(short code) {
        if (operatingIconList == null || operatingIconList.isEmpty()) {
            loadOperatingIcons();
        }
        IMenuIcon bm = null;
        try {
            List<IMenuIcon> icons = operatingIconList;
            int i = 0;
            for (; i < icons.size(); i ++) {
                if (icons.get(i).getCode() == code) {
                    return icons.get(i);
                }
            }
            return icons.get(i);
        } catch (Exception e) {
            return bm;
        }
    }

    /**
     * Falls back to the default menu icon name both when no icon has the code and when the lookup
     * throws.
     */
    public static String getOperatingIconName(short code) {
        if (operatingIconList == null || operatingIconList.isEmpty()) {
            loadOperatingIcons();
        }
        try {
            for (int i = 0; i < operatingIconList.size(); i++) {
                if (operatingIconList.get(i).getCode() == code) {
                    return operatingIconList.get(i).getDisplayName();
                }
            }
            return MenuIconFactory.getString(R.string.menu_icon_name_default);
        } catch (Exception e) {
            return MenuIconFactory.getString(R.string.menu_icon_name_default);
        }
    }

    /**
     * 30 density-independent pixels in landscape and 28 in portrait, e.g. 90 and 84 pixels at
     * density 3.
     */
    public static int getMenuIconSize() {
        int iconSize = 0;
        if (Global.isLandscape) {
            iconSize = (int) (30 * Global.getDensity());
        } else {
            iconSize =  (int) (28 * Global.getDensity());
        }
        return iconSize;
    }

    /**
     * Returns how far the candidate area plus topPadding reaches past the draggable base. Example:
     * a candidate height of 120 with topPadding 60 gives 180; against a base of 150 that is 30
     * extra, and a base of 180 or more gives 0. A zero base or a missing candidate handler also
     * gives 0.
     */
    public int getExtraHeight() {
        int base = getDraggableBase();
        int i = 0;
        if(base == 0 || Global.imeService.softKeyboardView.candHandler == null){
            return 0;
        }
        i = Global.imeService.softKeyboardView.candHandler.candParam.bounds.height() + topPadding;
        if(base <= i){
            return i - base;
        }else{
            return 0;
        }
    }

    public Bitmap backgroundBitmap;
    public Drawable backgroundDrawable;
    public void setDrawCircleBack(boolean change) {
        // mainParams is created in onInit, so this and the other forwarding methods work only
        // after the constructor has run.
        this.mainParams.setDrawCircleBack(change);
    }

    /**
     * The operating icons are reloaded before the saved codes are compared with them. Saved codes
     * of 7936 and above are stripped when there are no operating icons or when the two sets
     * differ. What is left is mapped to icons, rearranged unless the corpus keyboard is active,
     * and the flag is stored under key 218.
     */
    public void rebuildMenu(int menuIconFlag, boolean isNotify) {
        menuIcons.clear();

        List<Short> userData = presenter.getMenuCodes();
        loadOperatingIcons();
        if (CollectionUtil.isEmpty(operatingIconList)) {
            removeOperatingCodes(userData);
        } else {
            List<Short> iconCodes = new ArrayList<Short>();
            for (int index = 0; index < operatingIconList.size(); ++index) {
                iconCodes.add(Short.valueOf(operatingIconList.get(index).getCode()));
            }

            boolean same = isSameOperatingSet(userData, iconCodes);
            if (!same) {
                removeOperatingCodes(userData);
            }
        }

        IPreference menuPref = PreferenceManager.defaultPreference;
        for (int index = 0; index < userData.size(); ++index) {
            short code = userData.get(index);
            IMenuIcon icon = null;
            MenuFunction function = LogoMenuDataUtil.toMenuFunction(code);
            // Codes below 3865 and codes between 3865 and 7935 both go through MenuIconFactory;
            // only codes of 7936 and above are matched against the operating icons.
            if (code < 3865) {
                menuIcons.append(MenuIconFactory.getMenuIcon(function));
            } else if (code >= 7936) {
                try {
                    for (int i = 0; i < operatingIconList.size(); i++) {
                        icon = operatingIconList.get(i);
                        if (icon.getCode() == code) {
                            menuIcons.append(icon);
                        }
                    }
                } catch (Exception e) {
                    // remove is called with an int index, so it drops the code at that position,
                    // and the index steps back so the next code is not skipped.
                    userData.remove(index);
                    --index;
                }
            } else {
                menuIcons.append(MenuIconFactory.getMenuIcon(function));
            }
        }

        // The codes list is handed over after any removals in the loop, so it lines up with the
        // icons that were appended.
        menuIcons.setCodes(userData);
        if (!GameKeyboardManager.getInstance().isCorpusActive()) {
            rearrangeMenu();
        }

        if(isNotify){
            notifySwitchListeners();
        }

        menuPref.putInt(218, menuIconFlag);
        menuPref.apply();

        DualCandSkinConverter.releaseKeymapLoader();
    }


    /**
     * 删除运营位图标
     */
    private void removeOperatingCodes(List<Short> userData) {
        if (CollectionUtil.isEmpty(userData)) {
            return;
        }

        // Removal goes through the iterator, so the list can shrink while it is being walked
        // without a ConcurrentModificationException.
        Iterator<Short> iterator = userData.iterator();
        while (iterator.hasNext()) {
            short code = iterator.next();
            if (code >= 7936) {
                iterator.remove();
            }
        }
    }

    /**
     * Resets the static per-orientation collapse flags and the panel heights for the current
     * density. It then recalculates the scale, replaces mainParams, recycles any previous
     * background and rebuilds the menu from the stored flag without notifying listeners.
     */
    public void onInit() {
        flagPortrait = false;
        flagLandscape = false;
        panelTopHeight = (int) (50.0f * Global.getDensity());
        panelBottomHeight = (int) (60.0f * Global.getDensity());
        forceHide = false;

        updateScale();

        mainParams = new MainParams();
        onClose();
        rebuildMenu(PreferenceManager.defaultPreference.getInt(218, 0), false);
    }

    public void onClose() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    public int getDraggableBase() {
        // baseOffset plus the candidate height when candidate info is shown. Example: 100 plus a
        // 120-pixel candidate bar gives 220.
        return baseOffset + getCandOffset();
    }

    public void applyPaintStyle(Paint paint) {
        mainParams.applyPaintStyle(paint);
    }

    public void applyPaintColor(Paint paint) {
        mainParams.applyPaintColor(paint);
    }

    public void applyPaintGlow(Paint paint) {
        mainParams.applyPaintGlow(paint);
    }

    public MainParams getMainParams() {
        return mainParams;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        mainParams.setColorFilter(colorFilter);
    }

    public void setAltColorFilter(ColorFilter colorFilter) {
        mainParams.setAltColorFilter(colorFilter);
    }

    public int getBackColor() {
        return mainParams.getBackColor();
    }

    public void setBackColor(int color) {
        mainParams.setBackColor(color);
    }

    public int getForeColor() {
        return mainParams.getForeColor();
    }

    public void setForeColor(int color) {
        mainParams.setForeColor(color);
    }

    public int getStrokeColor() {
        return mainParams.getStrokeColor();
    }

    public void setStrokeColor(int color) {
        mainParams.setStrokeColor(color);
    }

    public ImeService getImeService() {
        return Global.imeService;
    }

    public void setNinePatch(NinePatch nineBlock) {
        mainParams.setNinePatch(nineBlock);
    }

    /**
     * Width and height are turned into right and bottom edges, e.g. (10, 20, 300, 50) gives a Rect
     * from (10, 20) to (310, 70).
     */
    public void setBounds(int x, int y, int width, int height) {
        bounds.left = x;
        bounds.top = y;
        bounds.right = bounds.left + width;
        bounds.bottom = bounds.top + height;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Keyboard height less the mini-map strip, plus the draggable base and any overhang from
     * getExtraHeight.
     */
    public int getMinHeight() {
        return Global.keyboardHeight - getMiniMapHeight() + getDraggableBase() + getExtraHeight();
    }

    public static int extraTopMargin;
    public static boolean hasExtraMargin = false;

    public static int reservedPadding;

    public int getBaseWidth() {
        return baseOffset;
    }

    public void setLogoHidden(boolean flag) {
        forceHide = flag;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public static int unusedCounter = 0;
    public static boolean unusedFlagA = false;
    public static boolean unusedFlagB = false;
    public static boolean unusedFlagC = false;

    /**
     * Removes the feedback and developer-mode icons and inserts the operating icons
     * that are not yet in the menu.
     */
    private void rearrangeMenu() {
        if (menuIcons != null && operatingIconList != null) {
            MenuIcon feedbackIcon = MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_FEEDBACK);
            int feedbackIndex = menuIcons.indexOf(feedbackIcon);
            if (feedbackIndex != -1) {
                menuIcons.removeAt(feedbackIndex);
                presenter.notifyIconChanged(false, feedbackIndex);
            }

            MenuIcon developerIcon = MenuIconFactory.getMenuIcon(MenuFunction.CLICK_INDEX_DEVELOPER_MODE);
            int developerIndex = menuIcons.indexOf(developerIcon);
            if (developerIndex != -1) {
                menuIcons.removeAt(developerIndex);
                presenter.notifyIconChanged(false, developerIndex);
            }

            if (operatingIconList.size() != 0 && !Global.isOperationDisabled()) {
                int offset;
                // If the developer icon had sat at the first operating slot, the insertion offset
                // moves one place further.
                if (developerIndex != getMenuOffset()) {
                    offset = getMenuOffset();
                } else {
                    offset = getMenuOffset() + 1;
                }

                for (int i = 0; i < operatingIconList.size(); i++) {
                    IMenuIcon icon = operatingIconList.get(i);
                    int position;
                    if (icon instanceof OperatingIcon) {
                        position = ((OperatingIcon) icon).position;
                    } else {
                        position = 0;
                    }
                    // An icon already in the menu keeps its place. Each new one goes to offset
                    // plus its own position, e.g. offset 4 and position 1 puts it at index 5, and
                    // the presenter is told that index.
                    if (!menuIcons.contains(icon)) {
                        menuIcons.insert(offset + position, icon);
                        presenter.notifyIconChanged(true, position + offset);
                    }
                }
            }
        }
    }

    public void setLogoPosition(int marginLeft, int marginTop) {
        presenter.setPosition(marginLeft, marginTop);
    }

    /**
     * An empty local list never matches. Otherwise the number of codes of 7936 and above must be
     * equal in both lists, and every remote code must appear in the local list.
     */
    private boolean isSameOperatingSet(List<Short> local, List<Short> remote) {
        if (CollectionUtil.isEmpty(local)) {
            return false;
        }

        int remoteSize = 0;
        if (!CollectionUtil.isEmpty(remote)) {
            for (Short code : remote) {
                if (code >= 7936) {
                    ++remoteSize;
                }
            }
        }

        int localSize = 0;
        for (Short code : local) {
            if (code >= 7936) {
                ++localSize;
            }
        }

        return localSize == remoteSize && local.containsAll(remote);
    }

    public void addScrollFinishListener(IScrollFinishListener listener) {
        // Duplicate registrations are ignored here, so each scroll listener is called once per
        // update.
        if (!mFinishListeners.contains(listener)) {
            mFinishListeners.add(listener);
        }
    }

    public void notifyScrollUpdate(int offset) {
        for (int index = 0; index < mFinishListeners.size(); ++index) {
            mFinishListeners.get(index).update(offset);
        }
    }

    public void notifyScrollFinish() {
        for (int index = 0; index < mFinishListeners.size(); ++index) {
            mFinishListeners.get(index).onFinishScroll();
        }
    }

    /**
     * Linear search for the first icon with the given function; returns -1 when none matches.
     */
    int indexOfMenuFunction(MenuFunction function) {
        int index = -1;
        if (menuIcons == null) {
            return -1;
        }

        int size = menuIcons.size();
        for (int i = 0; i < size; i++) {
            IMenuIcon icon = menuIcons.get(i);
            if (icon.getMenuFunction() == function) {
                return i;
            }
        }

        return index;

    }

    /**
     * Without a candidate handler the lookup throws and the candidate height counts as 0. A
     * nonzero base is raised to at least the candidate height plus padding. Example: screen 2000,
     * keyboard 800 and base 180 return 1020. extraTopMargin is then set to that value plus the
     * candidate offset, less 16 dp in portrait when hasExtraMargin is set and the menu is not
     * collapsed.
     */
    public int getTopMargin() {
        int base = getDraggableBase();
        int i = 0;
        try{
            i = Global.imeService.softKeyboardView.candHandler.candParam.bounds.height() + topPadding;
        }catch(Exception e){
        }
        if(base == 0){
        }else{
            base = base <= i ? i : base;
        }
        int value = Global.screenHeight - Global.keyboardHeight - base;

        extraTopMargin = value + getCandOffset();
        if (hasExtraMargin && !isCollapsed() && !Global.isLandscape) {
            extraTopMargin -= (int) (16.0f * Global.getDensity());
        }

        return value;
    }

    public int getBottomMargin() {
        return Global.miniMapMode > 0 ? MiniMapManager.getBottom() : 0;
    }

    public void addSwitchListener(ISwitchListener listener) {
        // Unlike addScrollFinishListener this does not check for duplicates, so a listener added
        // twice is notified twice.
        mSwitchListeners.add(listener);
    }

    private void notifySwitchListeners() {
        // The keyboard view is asked to redraw before the listeners are told about the switch.
        Global.imeService.softKeyboardView.postInvalidate();
        for (int index = 0; index < mSwitchListeners.size(); ++index) {
            mSwitchListeners.get(index).update(Global.imeService);
        }
    }

    public void refresh() {
        refreshBackground();
    }

    public void refreshBackground() {
        if (!GameKeyboardManager.getInstance().isCorpusActive()) {
            loadBackground();
        }
    }

    /**
     * The first decode reads only the image size, so the sample size can be chosen before any
     * pixels are loaded. Example: a 1200-pixel-high image on an 800-pixel keyboard gives 1200 × 2
     * / 800 = 3, which the decoder may round down to a power of two.
     */
    private void loadBackground() {
        if (SkinStatus.isInputSkinVisible()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(Global.getAppContext().getResources(),
                    R.drawable.logo_bg_def, opts);
            opts.inSampleSize = (opts.outHeight * 2) / Global.keyboardHeight;
            opts.inJustDecodeBounds = false;
            backgroundBitmap = BitmapFactory.decodeResource(Global
                    .getAppContext().getResources(), R.drawable.logo_bg_def, opts);

            if (backgroundBitmap != null) {
                Drawable bd =
                        new BitmapDrawable(Global.imeService.getResources(), backgroundBitmap);
                if (ImePref.nightMode) {
                    // The lighting filter multiplies each channel by the night-mode white and adds
                    // nothing, which darkens the image.
                    final int PRIMARY_COLOR_NIGHT =
                            GraphicsLibrary.changeToNightMode(0xffffffff);
                    ColorFilter filter =
                            new LightingColorFilter(PRIMARY_COLOR_NIGHT, 0x00000000);
                    bd.setColorFilter(filter);
                }
                backgroundDrawable = bd;
            } else {
                // The alpha byte is forced to 0xff, so the fallback colour is always fully opaque.
                backgroundDrawable =
                        new ColorDrawable(0xff000000 | ThemeColors.computeBgColor());
            }
        } else {
            backgroundDrawable =
                    new ColorDrawable(0xff000000 | ThemeColors.computeBgColor());
        }
    }
}
