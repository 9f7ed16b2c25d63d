/*
 * Draws and drives the emoji panel of the soft keyboard: a row of page dots, a horizontally paged
 * grid of cells (picture emoji, text symbols, tietu images, AR materials and AR emoji), a hint
 * strip, and a bottom bar with a category strip and add, delete and back buttons. Selecting a tab
 * or category runs selectTabInternal, which picks a DefaultEmoji type from the category order,
 * then builds cell backgrounds, lays out cells, loads that type's data with loadTabData and binds
 * the two on-screen pages; drawPopup and drawContent paint from those pages each frame. Swipes
 * move the pixel offset mOffset, a release snaps it to a page with a short precomputed animation,
 * and overscroll at either end moves to the neighbouring category. A release on a cell commits its
 * emoji, text or image in onUppercaseKey. pageState, option bytes and mmkv preferences keep the
 * selected category and page of each of the four tabs across sessions.
 */
package com.baidu.input.ime.keymap.emoji;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import com.baidu.ActionLogger;
import com.baidu.BitmapNightUtil;
import com.baidu.LabelRecorder;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.Toast;
import com.baidu.ServiceLocator3;
import com.baidu.StatisticsManager2;
import com.baidu.ThemeColors;
import com.baidu.ThemeStatLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.EmojiBitmapCache;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.RecommendEmojiManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.data.TietuRecentManager;
import com.baidu.input.emojis.data.TietuRecommendManager;
import com.baidu.input.emojis.view.ARProgressDialog;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialType;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.EmojiPreviewDelegate;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so this same instance can be posted to longPressHandler2 as the repeating
 * delete task, and OnLongPressListener so long presses reach onLongPress for that repeat and for
 * image previews.
 */
public final class KeyMapEmoji extends KeyMap implements KeyMap.OnLongPressListener, Runnable {
    /**
     * Snap animations use eight frames, each moving the offset by a share that shrinks by the
     * factor 1.8 from one step to the next (see computeAnimOffsets).
     */
    private static final int ANIMATION_STEPS = 8;
    private static final float ANIMATION_SCALE = 1.8f;
    /**
     * The first delete repeat fires 40 ms after the long press is recognised, then every 63 ms;
     * holding for one more second therefore sends 16 deletes, at 40, 103, 166 and so on up to 985
     * ms.
     */
    private static final int LONG_PRESS_DELAY = 40;
    private static final int LONG_PRESS_INTERVAL = LONG_PRESS_DELAY + 23;
    /**
     * Preference keys for the AR module bookkeeping that ensureArModule and updateArModule read
     * and write: local and inside versions, whether the module has been copied, and the local and
     * update timestamps.
     */
    private static final String AR_MODULE_LOCAL_VERSION = "ar_module_local_version";
    private static final String AR_MODULE_HAS_COPIED = "ar_module_has_copied";
    private static final String AR_MODULE_LOCAL_TIMESTAMP = "ar_module_local_time_stamp";
    private static final String AR_MODULE_UPDATE_TIMESTAMP = "ar_module_update_time_stamp";
    private static final String AR_MODULE_INSIDE_VERSION = "ar_module_inside_version";

    /**
     * Overlay decoded on first use and drawn onto the thumbnails of video AR emoji; being static
     * it is shared by all instances, and nothing in this class clears it.
     */
    private static Bitmap videoMarkBitmap = null;

    public int panelIndex = 0;
    /**
     * Defaults from resources; outside the simple layout initColors replaces the text, back and
     * pressed colors with theme-derived ones.
     */
    public int normalTextColor = Global.getColor(R.color.color_keymapemoji_text_normal);
    public int pressedTextColor = Global.getColor(R.color.color_keymapemoji_text_pressed);
    public int normalBackColor = Global.getColor(R.color.color_keymapemoji_back_normal);
    public int backColor = normalBackColor;
    public int backTextColor = Global.getColor(R.color.color_keymapemoji_back_text_normal);
    public int pressedBackColor = 0x30FFFFFF;
    public int pressedBgColor = pressedBackColor;
    public int dividerColor = 0xFF7A7A7A;
    public Resources mResources;
    public EmojiCategory categoryView;
    public GifDrawable tietuGifDrawable;
    public GifDrawable symbolGifDrawable;
    /**
     * Bounds of the button on the empty-store view, computed by drawRecommendStore and hit-tested
     * by isSecondaryTouch and handleClick.
     */
    RectF tietuStoreRect;
    /**
     * Data loaded by loadTabData for TIETU_DOWNLOAD: the second element of each pair is the image
     * path that bindCellData decodes, and descriptions are matched to cells by the same index.
     */
    Pair<Integer, String>[] tietuItems;
    String[] tietuDescs;
    ArrayList<Pair<File, File>> tietuFilePairs;
    /**
     * Cleared by the constructor; ensureColorFilter reloads theme colors and rebuilds tintFilter
     * once, on the first drawPopup after that.
     */
    boolean colorFilterReady;
    private EmojiPkgManager.DefaultEmoji currentEmojiType;
    /**
     * currentPage is mOffset divided by the page width; pageCount comes from computePageCount for
     * fixed grids or from the size of pageList for symbol pages.
     */
    private int currentPage;
    private int pageCount;
    private boolean hasKeymap;
    private BitmapDrawable newTipsDrawable;
    /**
     * Five equal slots along the bottom strip, rebuilt by layoutRects.
     */
    private Rect[] tabRects;
    private Rect topBarRect, pageRect, hintRect, rightButtonRect, categoryRect,
            leftButtonRect, addButtonRect;
    private Drawable selectedDotDrawable, unselectedDotDrawable;
    private int dotGap, dotSize;
    private BitmapDrawable[] normalTabDrawables, pressedTabDrawables;
    private NinePatch bottomButtonPatch, selectedPanelPatch;
    private BitmapDrawable dividerDrawable, rightButtonDrawable, addDrawable, addPressedDrawable,
            deleteDrawable, cachedDrawable, cachedBackDrawable;
    private NinePatch cellPatch, tintedCellPatch;
    private GradientDrawable shadowDrawable;
    private boolean animationReversed;
    private ValueAnimator pressAnimator;
    private Rect previewRect;
    /**
     * currentTab is 0 to 3; tabIndex is the index into categoryOrder for that tab once recommend
     * tabs are taken out, while selectedIndex is the index as shown, recommend tabs included.
     */
    private int currentTab, tabIndex;
    private int leftX, rightX, contentWidth;
    private int pageWidth, pageHeight;
    private int rowCount, columnCount, cellsPerPage;
    private int cellPadX, cellPadY, cellInnerPadX, cellInnerPadY;
    private int cellWidth, cellHeight;
    private boolean selectedEffectEnabled = true;
    /**
     * One row per tab, 0 to 3: element 0 is the selected index and element 1 the page. Tabs 0 to 2
     * persist in option bytes and tab 3 in mmkv ints (see loadScrollState).
     */
    private int[][] pageState;
    private int selectedIndex;
    /**
     * Pixel offset the snap animation heads for; restorePages and startSnapAnim set it to a
     * multiple of the page width, and selectTabInternal sets it to -1 until restorePages runs.
     */
    private int scrollTarget;
    /**
     * Horizontal scroll position in pixels across all pages of the current category: the page is
     * mOffset / page width, and mOffset % page width is how far the left page is pushed off to the
     * left.
     */
    private int mOffset;
    /**
     * mOffset before the latest swipe step; startSnapAnim compares the two to tell a forward drag
     * from a backward one.
     */
    private int lastOffset;
    private SymPkgInfo symbolPkg;
    /**
     * Number of data cells in the current category, including the extra create, plus or settings
     * cells some types add; isValidCell bounds cell indices by it.
     */
    private int totalCells;
    /**
     * Set while dragging the pages or the recommend area so the next release snaps to a page and
     * checks the category edges.
     */
    private boolean needsPageSnap;
    /**
     * True on tab 2 when it has neither categories nor recommend tabs; drawContentArea then draws
     * the store invitation instead of pages, and the category highlight is turned off.
     */
    private boolean emptyStoreMode = false;
    private boolean isAnimatingScroll;
    /**
     * Offsets for each animation frame and the index of the next one; drawPages consumes one per
     * frame.
     */
    private double[] scrollAnimOffsets;
    private int animStep;
    /**
     * The two pages that can be visible: leftPage holds page currentPage and rightPage the next
     * one; updateCurrentPage swaps and rebinds them as the offset crosses page boundaries.
     */
    private IEmojiPage leftPage, rightPage;
    private Paint drawPaint, textPaint, recentHintPaint;
    private LightingColorFilter tintFilter;
    private NinePatch whalePatch;
    private Rect recentHintRect;
    /**
     * Emoji id groups indexed by DefaultEmoji.getId(), loaded once by loadTabData and replaced by
     * reloadEmojiIds.
     */
    private List<List<Integer>> emojiIdLists;
    /**
     * Prebuilt pages for the symbol types, whose cells can span 1x2 or 2x2 slots; read by the
     * paths taken while useFixedGrid is false.
     */
    private List<IEmojiPage> pageList;
    private String submitHint;
    /**
     * True for emoji, tietu and AR types, which reuse two pages refilled by bindPage; false for
     * symbol types, whose pages come from pageList.
     */
    private boolean useFixedGrid = false;
    /**
     * Set by resetSubList so the next restorePages goes back to the page saved in pageState
     * instead of the page it is given.
     */
    private boolean restorePageOnShow = false;
    private RecommendEmojiDraw recommendDraw;
    /**
     * True while the selected index falls in the tab's block of recommend tabs (see
     * applyRecommendState); cell pages, hints and several touch paths step aside then.
     */
    private boolean isRecommendShowing;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * longPressFired2 tells onUppercaseKey that the repeating delete has already run, so the
     * release does not delete one more character.
     */
    private Handler longPressHandler2;
    private boolean longPressFired2;
    /**
     * selectedCellId is the touched cell's index, -1 when none; function cells carry 0xF0000 in
     * their high bits. lastTouchX and lastTouchY keep the press point.
     */
    private int selectedCellId, lastTouchX, lastTouchY;
    private int panelBgColor, tipTextColor, labelColor;
    private float hintTextSize;
    private int strokeColor;
    private boolean isNightMode;
    private int recentHintColor;
    /**
     * Set from isWildPkg or isWildEmoji while tietu data loads; it picks the tietu layout on tab
     * 2, hides the per-cell descriptions and makes bindCellData pass isText to updateDrawRect.
     */
    private boolean tietuFlag;
    /**
     * Mirrors emptyStoreMode after each drawContentArea; isSecondaryTouch uses it to leave touches
     * on the store button alone.
     */
    private boolean tipVisible = false;
    private BitmapDrawable plusDrawable;
    private BitmapDrawable settingDrawable;
    private BitmapDrawable arCreateDrawable;
    private BitmapDrawable live2dDrawable;
    private AREmotionPanelContainer arPanelContainer;
    private AbsEmojiPicsManager emojiPicsManager;
    private ARMaterialManager arMaterialManager;
    private TietuRecommendManager tietuRecommendManager;
    private TietuRecentManager tietuRecentManager;
    private List<TietuInfo> recommendTietuList;
    private List<ARMaterial> arMaterialList;
    private List<AREmojiInfo> arEmojiList;
    private ARProgressDialog arProgressDialog;
    private int tietuUsageCount;
    /**
     * Set when onLongPress opens a preview popup; isTouchLocked uses it to make the next touch
     * close the preview.
     */
    private boolean previewShowing;
    private int unselectedHintColor, selectedHintColor;
    private final int selectedBgColor = -1315861,
            selectedStrokeColor = -2500135;

    /**
     * Construction order matters. resetPanelState fails fast when cand or panel is null,
     * before layoutRects reads cand.bounds. The bitmap cache must exist before any page binds
     * cells.
     */
    public KeyMapEmoji(byte keymapType) {
        super(keymapType);
        // Four rows, one per tab; loadScrollState fills them from saved options in resetSubList.
        pageState = new int[4][2];
        colorFilterReady = false;
        tietuUsageCount = 0;
        previewShowing = false;
        animationReversed = true;
        previewRect = new Rect();
        recommendTietuList = null;
        arMaterialList = null;
        arEmojiList = null;
        arCreateDrawable = null;
        live2dDrawable = null;
        emojiPicsManager = AbsEmojiPicsManager.getInstance();
        arMaterialManager = ARMaterialManager.create().initialize();
        tietuRecommendManager = new TietuRecommendManager();
        tietuRecentManager = new TietuRecentManager();
        resetPanelState();
        layoutRects();
        initBitmapCache();
    }

    @Override
    public boolean hasCandidateBar() {
        return false;
    }

    private final void resetPanelState() {
        list = null;
        input = null;
        keys = null;
        subKeys = null;
        if (cand == null) {
            throw new RuntimeException("cand = null!");
        }
        if (panel == null) {
            throw new RuntimeException("panel = null!");
        }
        lastKeyIndex = 0;
        panel.subKeyCount = 0;
    }

    /**
     * Chooses the text drawn in hintRect. Nothing is shown on recommend tabs, on tab 1, or when
     * the editor's app type is 5 or 2. On tab 0 a system emoji level below 14 shows the
     * extended-emoji hint. Otherwise a category name longer than two characters, which marks a
     * downloaded package rather than a numeric DefaultEmoji ordinal (see updateDefaultEmoji),
     * shows the chargroup hint.
     */
    private final void updateSubmitHint(int tab, int tabIdx) {
        if (tab < 0 || tabIdx < 0) {
            return;
        }
        submitHint = null;
        if (isRecommendShowing || currentTab == 1) {
            return;
        }
        Context context = inputEventHandler.imeService;
        int appType = -1;
        if (Global.appTypeDetector != null) {
            appType = Global.appTypeDetector.getAppType(Global.getEditorInfo());
        }
        if (currentTab == 0 && Global.systemEmojiLevel < 14) {
            submitHint = context.getString(R.string.emoji_pic_submit_extendemoji);
            return;
        }
        if (appType == 5 || appType == 2) {
            submitHint = null;
            return;
        }
        int size = Global.emojiPkgManager.categoryOrder.get(tab).size();
        if (size > 0) {
            // An index past the end is clamped to the last category: with 5 categories, index 7
            // reads entry 4.
            if (tabIdx >= size) {
                tabIdx = size - 1;
            }
            String name = Global.emojiPkgManager.categoryOrder.get(tab).get(tabIdx);
            if (name.length() > 2) {
                submitHint = context.getString(R.string.emoji_pic_submit_chargroup);
            } else {
                submitHint = null;
            }
        }
    }

    private final void reserveLayout() {
    }

    /**
     * Splits the panel below the candidate strip into a 6 % top bar for page dots, a 75 % page
     * area whose bottom 10 % doubles as the hint strip, and a bottom bar with the rest. With 1080
     * px of content width and a 600 px panel the bar is 36 px, the pages 450 px and the hint 60
     * px, and each side button is 140 px wide (1080 / 7.7).
     */
    private final void layoutRects() {
        leftX = Global.coolDownShort;
        rightX = Global.secondShort;
        contentWidth = rightX - leftX;
        // The candidate strip's height is reserved only when the candidate mode is below 2 and
        // either no candidate view exists or the bar mode is 0.
        int candTop = 0;
        if (ServiceLocator3.getState().getCandMode() < 2
                && (Global.imeService.candidateView == null || Global.candBarMode == 0)) {
            candTop = cand.bounds.height();
        }
        int panelHeight = Global.keymapHeight - candTop;
        int panelBottom = Global.keymapHeight;
        // In portrait with the mini map on, its bottom band is taken off the panel.
        if (Global.isPortrait && Global.miniMapMode > 0) {
            panelHeight -= MiniMapManager.getBottom();
            panelBottom -= MiniMapManager.getBottom();
        }
        // A zero or negative height is replaced by one padding unit so the percentage splits below
        // stay non-negative.
        if (panelHeight <= 0) {
            panelHeight = Global.paddingUnit;
        }
        int topBarH = (int) (panelHeight * 0.06f);
        topBarRect = new Rect(leftX, candTop, contentWidth + leftX, candTop + topBarH);
        int contentTop = candTop + topBarH;
        pageRect = new Rect(leftX, contentTop, contentWidth + leftX, (int) (panelHeight * 0.75f) + contentTop);
        pageWidth = pageRect.width();
        pageHeight = pageRect.height();
        int pageBottom = contentTop + (int) (panelHeight * 0.75f);
        hintRect = new Rect(leftX, pageBottom - (int) (panelHeight * 0.1f), contentWidth + leftX, pageBottom);
        int catSideMargin = (int) (contentWidth / 7.7f);
        // Updated in place when it exists, so whatever holds this Rect object, such as the
        // EmojiCategory given it in ensureCategory, sees the new bounds.
        if (categoryRect == null) {
            // Its top sits one scale unit above the page bottom, overlapping the hint strip by
            // that much.
            categoryRect = new Rect(leftX + catSideMargin, pageBottom - (int) (Global.getScale() * 1.0f), leftX + contentWidth - catSideMargin, panelBottom);
        } else {
            categoryRect.set(leftX + catSideMargin, pageBottom - (int) (Global.getScale() * 1.0f), leftX + contentWidth - catSideMargin, panelBottom);
        }
        reserveLayout();
        // Back button flush right, delete button just left of it, add button flush left, each
        // catSideMargin wide and as tall as the category strip.
        rightButtonRect = new Rect(rightX - catSideMargin, categoryRect.top, rightX, panelBottom);
        leftButtonRect = new Rect(rightButtonRect.left - catSideMargin, categoryRect.top, rightButtonRect.left, panelBottom);
        addButtonRect = new Rect(leftX, categoryRect.top, leftX + catSideMargin, panelBottom);
        // layoutByTab trims pageRect, addButtonRect and categoryRect for the current tab before
        // the tab slots are computed from categoryRect.left.
        layoutByTab();
        // Five slots of contentWidth / 5 each, from the page bottom to the panel bottom; with 1080
        // px each slot is 216 px wide.
        int tabCount = 5;
        int tabW = contentWidth / tabCount;
        tabRects = new Rect[tabCount];
        for (int i = 0; i < tabRects.length; i++) {
            tabRects[i] = new Rect();
            tabRects[i].set(categoryRect.left + i * tabW, pageBottom, categoryRect.left + (i + 1) * tabW, panelBottom);
        }
        int lastTabRight = tabRects[4].left;
    }

    /**
     * The cache is created when missing and holds 24 entries keyed by file path (see loadBitmap). clean()
     * evicts it and sets it to null.
     */
    private void initBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new LruCache<>(24);
        }
    }

    /**
     * Prepares the panel for display. Resources, paints and drawables come first because layout
     * and later drawing read them; loadScrollState must run before restoreSelectedTab, which reads
     * pageState to reopen the last tab and category; the category strip, GIF badges and DIY files
     * follow, and the long-press listener is registered last.
     */
    @Override
    protected final void resetSubList() {
        initResources();
        initBitmapCache();
        KeymapLoaderWrapper.loadKeymap(keymapType);
        keys = KeymapLoaderWrapper.getKeymapLoader(keymapType).keys;
        uppercaseEnabled = true;
        // Makes the next restorePages return to the saved page rather than the page it is passed.
        restorePageOnShow = true;
        layoutRects();
        loadScrollState();
        restoreSelectedTab();
        if (subList instanceof EmojiList) {
            ((EmojiList) subList).initBitmaps();
        }
        ensureCategory();
        initGifDrawables();
        copyDiyFiles();
        setLongPressListener(this);
    }

    /**
     * Asks tietuRecommendManager to refresh; this runs on every tab report and when the second
     * tietu category opens.
     */
    private void refreshTietuRecommend(boolean isSelectTietuTab) {
        tietuRecommendManager.refreshRecommend();
    }

    /**
     * Reopens the tab saved under option byte 2592, clamped to 0..3. If both pages already exist
     * and the tab is not 3, only the saved tab and index are written back and the hint refreshed;
     * otherwise selectTab(..., true) rebuilds the tab from pageState.
     */
    private void restoreSelectedTab() {
        byte yw = Global.option.getByte(2592);
        if (yw < 0) {
            yw = 0;
        }
        if (yw > 3) {
            yw = 3;
        }
        int selectedAt = pageState[yw][0];
        if (leftPage != null && rightPage != null && yw != 3) {
            if (yw < 0) yw = 0;
            if (selectedAt < 0) selectedAt = 0;
            Global.option.setByte(2592, yw);
            Global.option.setByte(2593, selectedAt);
            updateSubmitHint(yw, selectedAt);
        } else {
            selectTab(yw, true);
        }
    }

    /**
     * Creates the category strip lazily; the recommend drawer is made first when enabled so the
     * strip is given it, and applyRecommendState shares the same instance.
     */
    private void ensureCategory() {
        if (categoryView == null) {
            if (RecommendEmojiDraw.isEnabled() && recommendDraw == null) {
                recommendDraw = new RecommendEmojiDraw(pageRect, this);
            }
            categoryView = new EmojiCategory(categoryRect, recommendDraw);
        }
    }

    /**
     * One-shot animated badges for the add button on tabs 1 and 2, created only while flags 2784
     * and 2785 are set and GIFs are supported. They play once at double speed with the keyboard
     * view as callback so each frame redraws it; drawBitmapInRect clears a flag once its GIF is
     * done and the matching new-tip flag is set.
     */
    private void initGifDrawables() {
        if (Global.option.getFlag(2784) && tietuGifDrawable == null && GifDrawable.isSupported()) {
            tietuGifDrawable = GifDrawable.create(mResources, R.drawable.emoji_store_new);
            if (tietuGifDrawable != null) {
                tietuGifDrawable.setLoopCount(1);
                tietuGifDrawable.setSpeed(2.0f);
                tietuGifDrawable.setCallback(Global.imeService.softKeyboardView.getView());
            }
        }
        if (Global.option.getFlag(2785) && symbolGifDrawable == null && GifDrawable.isSupported()) {
            symbolGifDrawable = GifDrawable.create(mResources, R.drawable.emoji_store_new);
            if (symbolGifDrawable != null) {
                symbolGifDrawable.setLoopCount(1);
                symbolGifDrawable.setSpeed(2.0f);
                symbolGifDrawable.setCallback(Global.imeService.softKeyboardView.getView());
            }
        }
    }

    private final void initResources() {
        if (mResources == null) {
            mResources = inputEventHandler.imeService.getResources();
        }
        initPaints();
        initDrawables();
    }

    /**
     * textPaint draws tietu descriptions under cells at 11 px per screen-scale unit. Each paint is
     * created once and kept until clean.
     */
    private void initPaints() {
        if (drawPaint == null) {
            drawPaint = new ImeBasePaint();
        }
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(11 * Global.screenScale);
            textPaint.setAntiAlias(true);
        }
        // Both dot colors start white; initColors replaces them from the theme outside the simple
        // layout.
        selectedHintColor = 0xFFFFFFFF;
        unselectedHintColor = 0xFFFFFFFF;
        initColors();
        if (tintFilter == null) {
            // A LightingColorFilter with multiplier 0 drops the source RGB and adds the text
            // color's RGB, so every icon given this filter is painted in the theme text color
            // while keeping its own alpha.
            tintFilter = new LightingColorFilter(0, normalTextColor & 0xccffffff);
        }
        textPaint.setColor(labelColor);
    }

    /**
     * Loads each drawable only while its field is null, so repeated resetSubList calls reuse what
     * exists; clean nulls most of them so they are decoded again on the next show.
     */
    private void initDrawables() {
        // hasKeymap means a panel background bitmap is in use: the skin's background mode asks for
        // one or skinning is off. It is cleared again when KeymapLoader has no usable panel
        // bitmap.
        hasKeymap = KeymapLoaderWrapper.getKeymapLoader(keymapType).getBackgroundMode(keymapType) > 0
                || !ServiceLocator3.getState().isSkinEnabled();
        // isNightMode mirrors the simple-layout state; when true the dot tints and the redrawn
        // cell patches are skipped and resource bitmaps are used as they are.
        isNightMode = ServiceLocator3.getState().isSimpleLayout();
        if (hasKeymap) {
            KeymapLoaderWrapper.getKeymapLoader(keymapType).setPanelHeight((byte) 1, Global.keymapHeight);
            if (getPanelBitmap((byte) 1) == null) hasKeymap = false;
        }
        if (unselectedDotDrawable == null) {
            unselectedDotDrawable = mResources.getDrawable(R.drawable.emoji_hint_unselected);
            if (!isNightMode)
                unselectedDotDrawable.setColorFilter(unselectedHintColor, PorterDuff.Mode.SRC);
        }
        if (selectedDotDrawable == null) {
            // Under HwTheme the selected dot drawable id comes from HuaweiUtils for flag 13.
            if (!HwTheme.isEnabled()) {
                selectedDotDrawable = mResources.getDrawable(R.drawable.emoji_hint_selected);
            } else {
                int themeId = 13;
                selectedDotDrawable = mResources.getDrawable(HuaweiUtils.getFlagValue(themeId));
            }
            if (!isNightMode)
                selectedDotDrawable.setColorFilter(selectedHintColor, PorterDuff.Mode.SRC);
        }
        // Computed once. The pixel unit lets the values pass through unchanged. For
        // example, at scale 3 the dot is 12 px (capped at the top bar height) and the gap is 27
        // px.
        if (dotSize <= 0 || dotGap <= 0) {
            DisplayMetrics dm = mResources.getDisplayMetrics();
            dotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, Global.getScale() * 4, dm);
            dotSize = dotSize > topBarRect.height() ? topBarRect.height() : dotSize;
            dotGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, Global.getScale() * 9, dm);
        }
        if (bottomButtonPatch == null) {
            Bitmap b = BitmapFactory.decodeResource(mResources, R.drawable.mm_bottom_btn);
            bottomButtonPatch = new NinePatch(b, b.getNinePatchChunk(), null);
        }
        if (selectedPanelPatch == null) {
            Bitmap b = BitmapFactory.decodeResource(mResources, R.drawable.emoji_panel_selected);
            selectedPanelPatch = new NinePatch(b, b.getNinePatchChunk(), null);
        }
        if (addDrawable == null) {
            Bitmap b = BitmapFactory.decodeResource(mResources, R.drawable.emoji_add);
            addDrawable = new BitmapDrawable(mResources, b);
        }
        if (addPressedDrawable == null) {
            Bitmap b = BitmapFactory.decodeResource(mResources, R.drawable.emoji_store_press);
            addPressedDrawable = new BitmapDrawable(mResources, b);
        }
        if (dividerDrawable == null) {
            dividerDrawable = (BitmapDrawable) Global.imeService.getResources().getDrawable(R.drawable.emoji_divider);
            dividerDrawable.setColorFilter(tintFilter);
        }
        if (rightButtonDrawable == null) {
            Bitmap b = BitmapFactory.decodeResource(mResources, R.drawable.emoji_back);
            rightButtonDrawable = new BitmapDrawable(mResources, b);
        }
        int[] normalIds;
        int[] pressedIds;
        // Five tab icons in a fixed order: store, pic, sym, tietu and back, with matching pressed
        // icons below.
        if (normalTabDrawables == null) {
            normalTabDrawables = new BitmapDrawable[5];
            normalIds = new int[]{R.drawable.emoji_store, R.drawable.emoji_pic, R.drawable.emoji_sym, R.drawable.emoji_tietu, R.drawable.emoji_back};
            for (int i = 0; i < normalTabDrawables.length; i++) {
                normalTabDrawables[i] = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, normalIds[i]));
            }
        }
        if (pressedTabDrawables == null) {
            pressedTabDrawables = new BitmapDrawable[5];
            pressedIds = new int[]{R.drawable.emoji_store_press, R.drawable.emoji_pic_press, R.drawable.emoji_sym_press, R.drawable.emoji_tietu_press, R.drawable.emoji_back};
            for (int i = 0; i < normalTabDrawables.length; i++) {
                pressedTabDrawables[i] = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, pressedIds[i]));
            }
        }
        // Shadow fading from right to left, 10 scale units wide, that drawShadow places just left
        // of the rightmost visible button.
        if (shadowDrawable == null) {
            shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x18040405, 0x00040405});
            shadowDrawable.setSize((int) (Global.getScale() * 10), rightButtonRect.height());
        }
        // Starting text size for rendered symbol cells; shrinkText reduces it per cell to fit.
        hintTextSize = Global.screenScale * 15;
    }

    /**
     * Releases what belongs to the current display. The recent tietu list is saved first, the
     * long-press timer cancelled, both bitmap caches emptied and the GIFs recycled; resetSubList
     * rebuilds what it needs on the next show.
     */
    @Override
    public void clean() {
        // Flag 2810 is dropped once the tietu category counted by countTietuUsage has been opened
        // at least once.
        if (Global.option.getFlag(2810) && tietuUsageCount >= 1) {
            Global.option.setFlag(2810, false);
        }
        super.clean();
        tietuRecentManager.saveInfo();
        mResources = null;
        topBarRect = null;
        pageRect = null;
        hintRect = null;
        categoryRect = null;
        categoryView = null;
        rightButtonRect = null;
        leftButtonRect = null;
        addButtonRect = null;
        selectedDotDrawable = null;
        unselectedDotDrawable = null;
        cachedBackDrawable = null;
        drawPaint = null;
        bottomButtonPatch = null;
        selectedPanelPatch = null;
        releasePages();
        scrollAnimOffsets = null;
        cellPatch = null;
        tintedCellPatch = null;
        symbolPkg = null;
        tietuItems = null;
        tietuDescs = null;
        tietuFilePairs = null;
        submitHint = null;
        addDrawable = null;
        rightButtonDrawable = null;
        cancelLongPressTimer();
        EmojiBitmapCache.clearCache();
        if (bitmapCache != null) {
            bitmapCache.evictAll();
            bitmapCache = null;
        }
        if (subList != null && subList instanceof EmojiList) {
            ((EmojiList) subList).clean();
        }
        if (recommendDraw != null) {
            recommendDraw.clean();
        }
        newTipsDrawable = null;
        if (tietuGifDrawable != null) {
            tietuGifDrawable.recycle();
        }
        tietuGifDrawable = null;
        if (symbolGifDrawable != null) {
            symbolGifDrawable.recycle();
        }
        symbolGifDrawable = null;
        arMaterialList = null;
        arEmojiList = null;
        recommendTietuList = null;
    }

    /**
     * Only mode 1 yields a bitmap: the shared KeymapLoader panel bitmap while hasKeymap is set and
     * it is not recycled; any other case returns null.
     */
    private Bitmap getPanelBitmap(byte mode) {
        Bitmap bmp = null;
        switch (mode) {
            case 1:
                if (hasKeymap && KeymapLoader.panelBitmap != null
                        && !KeymapLoader.panelBitmap.isRecycled()) {
                    bmp = KeymapLoader.panelBitmap;
                }
                break;
            default:
                break;
        }
        return bmp;
    }

    /**
     * Each swipe callback moves mOffset by downX - curX and cancels a running snap so the finger
     * takes over; needsPageSnap makes the next release snap. A preview popup closes once the
     * finger is more than 50 units (pixels divided by screenScale) from the press point.
     */
    @Override
    protected void onSwipe(int downX, int downY, int curX, int curY) {
        lastOffset = mOffset;
        mOffset += downX - curX;
        clearScrollHold();
        isAnimatingScroll = true;
        needsPageSnap = true;
        updateCurrentPage(true);
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            int swipeDistance = (int) (Math.abs(lastTouchX - curX) / Global.screenScale);
            if (Global.keymapPopupView.getPopupHandler() instanceof EmojiPreviewDelegate && swipeDistance > 50) {
                Global.keymapPopupView.dismiss();
            }
        }
    }

    /**
     * Stops a snap animation that has not used all eight steps and drops its offsets, so a new
     * swipe or tab switch starts from the current offset.
     */
    private final void clearScrollHold() {
        if (isAnimatingScroll && animStep < ANIMATION_STEPS) {
            isAnimatingScroll = false;
            animStep = 0;
            scrollAnimOffsets = null;
        }
    }

    /**
     * Derives the page from mOffset and saves it for the tab. With updatePages, when the page
     * differs from leftPage's, the two pages trade places: going forward the old right page
     * becomes left and the other is rebound to currentPage + 1 if it exists; going back the old
     * left page becomes right and the other is rebound to currentPage. With 1000 px pages, mOffset
     * 1200 gives page 1, so the page showing 1 moves left and page 2 is bound on the right.
     */
    private final void updateCurrentPage(boolean updatePages) {
        currentPage = mOffset / pageRect.width();
        pageState[currentTab][1] = currentPage;
        saveScrollState();
        if (updatePages && leftPage != null && leftPage.getPageIndex() != currentPage) {
            if (currentPage > leftPage.getPageIndex()) {
                IEmojiPage swap = leftPage;
                leftPage = rightPage;
                rightPage = swap;
                if (currentPage < pageCount - 1) {
                    if (useFixedGrid) bindPage(rightPage, currentPage + 1);
                    else rightPage = getPage(currentPage + 1);
                }
            } else {
                IEmojiPage swap = rightPage;
                rightPage = leftPage;
                leftPage = swap;
                if (currentPage >= 0) {
                    if (useFixedGrid) bindPage(leftPage, currentPage);
                    else leftPage = getPage(currentPage);
                }
            }
        }
    }

    /**
     * Claims touches on the pages, top bar and hint strip. Touches are left alone while a
     * recommend tab shows or when they land on the store button of the empty store view; a hit on
     * the pages also records the point and finds the touched cell.
     */
    @Override
    public boolean isSecondaryTouch(int x, int y) {
        boolean hit = false;
        if (isRecommendShowing || (tipVisible && tietuStoreRect != null && tietuStoreRect.contains(x, y))) {
            return hit;
        }
        if (pageRect != null) {
            hit = pageRect.contains(x, y);
            if (hit) {
                setTouch(x, y);
                return hit;
            }
        }
        if (topBarRect != null) {
            hit = topBarRect.contains(x, y);
        }
        if (!hit && hintRect != null) {
            hit = hintRect.contains(x, y);
        }
        return hit;
    }

    /**
     * Tab 3, read from option byte 2592, gets a plain white fill and no panel; other tabs draw the
     * base content, then the bottom bar, then the night dimming over both.
     */
    @Override
    public void drawContent(Canvas canvas, Paint paint, int alpha, Rect clip) {
        int index = Global.option.getByte(2592);
        if (3 == index) {
            canvas.drawColor(-1);
        } else {
            super.drawContent(canvas, paint, alpha, clip);
            drawPanel(canvas);
            drawNightBackground(canvas);
        }
    }

    /**
     * Bottom bar parts in painting order; the shadow comes last so it lies over the category strip
     * beside the rightmost button.
     */
    private void drawPanel(Canvas canvas) {
        ensureCategory();
        categoryView.setHighlightEnabled(!emptyStoreMode);
        categoryView.draw(canvas);
        drawAddButton(canvas);
        drawRightButton(canvas);
        drawLeftButton(canvas);
        drawTopDivider(canvas);
        drawShadow(canvas);
    }

    /**
     * A 1 px line along the top of the bottom bar; outside the simple layout the text color's
     * alpha is masked to 0x19, about 10 %.
     */
    private void drawTopDivider(Canvas canvas) {
        drawPaint.reset();
        drawPaint.setStrokeWidth(1);
        if (ServiceLocator3.getState().isSimpleLayout())
            drawPaint.setColor(0xFFD5D9DF);
        else
            drawPaint.setColor(normalTextColor & 0x19FFFFFF);
        canvas.drawLine(leftX, categoryRect.top, rightX, categoryRect.top, drawPaint);
    }

    /**
     * Back button: pressed color while the down point is inside, a thin grey line on its left
     * edge, then the tinted icon centred by drawBitmapInRect.
     */
    private void drawRightButton(Canvas canvas) {
        if (rightButtonRect.contains(downX, downY))
            drawPaint.setColor(pressedBackColor);
        else
            drawPaint.setColor(normalBackColor);
        canvas.drawRect(rightButtonRect, drawPaint);
        drawPaint.setColor(0xFFCBCFD8);
        canvas.drawLine(rightButtonRect.left, rightButtonRect.top, rightButtonRect.left + 2, rightButtonRect.bottom, drawPaint);

        rightButtonDrawable.setColorFilter(tintFilter);
        drawPaint.setAntiAlias(true);
        drawBitmapInRect(canvas, rightButtonDrawable, rightButtonRect, drawPaint);
    }

    /**
     * Only tab 0 has a left (delete) button. deleteDrawable is set by loadCellDrawables for the
     * EMOJI_* types and for any type shown on tab 0.
     */
    private void drawLeftButton(Canvas canvas) {
        if (currentTab == 0) {
            if (leftButtonRect.contains(downX, downY))
                drawPaint.setColor(pressedBackColor);
            else
                drawPaint.setColor(normalBackColor);
            canvas.drawRect(leftButtonRect, drawPaint);
            drawPaint.setColor(normalBackColor);
            canvas.drawLine(leftButtonRect.left, leftButtonRect.top, leftButtonRect.left,
                    leftButtonRect.bottom, drawPaint);

            deleteDrawable.setColorFilter(tintFilter);
            drawBitmapInRect(canvas, deleteDrawable, leftButtonRect, drawPaint);
        }
    }

    /**
     * On tab 0 the shadow sits left of the delete button, on other tabs left of the back button;
     * both use leftButtonRect.bottom, which equals rightButtonRect.bottom because both rects span
     * the same rows.
     */
    private void drawShadow(Canvas canvas) {
        if (currentTab != 0) {
            shadowDrawable.setBounds(rightButtonRect.left - (int) (Global.getScale() * 10),
                    rightButtonRect.top, rightButtonRect.left, leftButtonRect.bottom);
        } else {
            shadowDrawable.setBounds(leftButtonRect.left - (int) (Global.getScale() * 10),
                    leftButtonRect.top, leftButtonRect.left, leftButtonRect.bottom);
        }
        shadowDrawable.draw(canvas);
    }

    /**
     * The pressed icon depends on the last touch point, unlike the other buttons, which use the
     * down point. On tabs 0 and 3 layoutByTab leaves this rect with zero width, so the divider is
     * skipped there.
     */
    private void drawAddButton(Canvas canvas) {
        drawPaint.setColor(normalBackColor);
        canvas.drawRect(addButtonRect, drawPaint);
        if (addButtonRect.contains(lastTouchX, lastTouchY))
            drawBitmapInRect(canvas, addPressedDrawable, addButtonRect, drawPaint);
        else {
            addDrawable.setColorFilter(tintFilter);
            drawBitmapInRect(canvas, addDrawable, addButtonRect, drawPaint);
        }
        if (addButtonRect.width() > 1) {
            dividerDrawable.setBounds(addButtonRect.right - 1, addButtonRect.top, addButtonRect.right, addButtonRect.bottom);
            dividerDrawable.draw(canvas);
        }
    }

    /**
     * Places the new badge with its bottom-left corner at the icon's horizontal centre, 30 % down
     * the icon, and shrinks it to fit between that point and the tab's right and top edges.
     * Example: a 40x30 badge with scaleRate 1.2 is first scaled by 0.84 (1.2 × 0.7) to 33x25; if
     * only 20 px remain to the right and enough above, both sides shrink by 20/33 to 20x15.
     */
    private void drawNewTips(Canvas canvas, Rect tabRect, Paint paint, Rect iconRect, float scaleRate) {
        if (iconRect == null) {
            iconRect = tabRect;
        }
        if (newTipsDrawable == null) {
            newTipsDrawable = new BitmapDrawable(mResources, BitmapFactory.decodeResource(mResources, R.drawable.emoji_store_new_tips));
        }
        if (newTipsDrawable != null && newTipsDrawable.getBitmap() != null) {
            int tipCenterX = (int) (iconRect.left + iconRect.width() * 0.5f);
            int tipCenterY = (int) (iconRect.top + iconRect.height() * 0.3f);
            float scaledRate = scaleRate;
            if (scaledRate > 1.0f) {
                scaledRate *= 0.7f;
            }
            int tipWidth = (int) (newTipsDrawable.getBitmap().getWidth() * scaledRate);
            int tipHeight = (int) (newTipsDrawable.getBitmap().getHeight() * scaledRate);
            if (tipWidth > tabRect.right - tipCenterX || tipHeight > tipCenterY - tabRect.top) {
                float ix = (float) (tabRect.right - tipCenterX) / tipWidth;
                float iy = (float) (tipCenterY - tabRect.top) / tipHeight;
                float fitRate = Math.min(ix, iy);
                tipWidth = (int) (tipWidth * fitRate);
                tipHeight = (int) (tipHeight * fitRate);
            }
            Rect tipRect = new Rect(0, 0, tipWidth, tipHeight);
            tipRect.offset(tipCenterX, tipCenterY - tipHeight);
            newTipsDrawable.setBounds(tipRect);
            newTipsDrawable.setAlpha(paint.getAlpha());
            newTipsDrawable.draw(canvas);
        }
    }

    /**
     * Paints the page area in layers: background, dots and pages or the store invitation, the hint
     * strip, then recommend content unless the store view is shown. The save and restore pair
     * undoes the REPLACE clips set by those steps.
     */
    @Override
    protected void drawPopup(Canvas canvas, int poiX) {
        canvas.save();
        ensureColorFilter();
        drawBackground(canvas);
        drawContentArea(canvas);
        drawSubmitHint(canvas);
        if (!emptyStoreMode) {
            drawRecommend(canvas);
        }
        canvas.restore();
    }

    /**
     * Runs once per keymap instance, on the first drawPopup, so icons tinted later use colors read
     * from the current theme.
     */
    private void ensureColorFilter() {
        if (!colorFilterReady) {
            initColors();
            tintFilter = new LightingColorFilter(0, normalTextColor & 0xccffffff);
            colorFilterReady = true;
        }
    }

    /**
     * Centres the drawable in rect, shrinking it when either side exceeds 60 % of the rect.
     * Example: a 120x100 bitmap in a 140x120 rect gives zoom min(0.7, 0.72) = 0.7, so it is drawn
     * 84x70 at offsets 28 and 25. The returned rect is the drawn bounds.
     */
    private Rect drawBitmapInRect(Canvas canvas, BitmapDrawable drawable, Rect rect, Paint paint) {
        Rect result = null;
        if (drawable == null || rect == null) return result;
        Bitmap bmp = drawable.getBitmap();
        float disWidth = Global.getScale() * 8;
        float bmpW = bmp.getWidth();
        float bmpH = bmp.getHeight();
        float zoomH = 0;
        float zoomW = 0;
        float rectW = rect.width();
        float rectH = rect.height();
        float zoom = 1.0f;
        if (bmpW > rectW * 0.6f || bmpH > rectH * 0.6f) {
            zoomW = (rectW / bmpW) * 0.6f;
            zoomH = (rectH / bmpH) * 0.6f;
            zoom = Math.min(zoomW, zoomH);
            bmpW = (int) (bmpW * zoom);
            bmpH = (int) (bmpH * zoom);
            disWidth = disWidth * zoom;
        }
        int left = rect.left + ((int) (rectW - bmpW) >> 1);
        int top = rect.top + ((int) (rectH - bmpH) >> 1);
        result = new Rect(left, top, (int) (left + bmpW), (int) (top + bmpH));
        drawable.setBounds(result);
        drawable.draw(canvas);
        // The add button also hosts its tab's one-shot GIF and new badge: tab 1 uses the tietu GIF
        // and tab 2 the symbol GIF. Once the GIF is missing, stopped or finished and the new-tip
        // flag (2622 or 2623) is still set, the badge is drawn and the GIF flag cleared with one
        // more redraw, so later draws skip the GIF.
        if (drawable == addDrawable || drawable == addPressedDrawable) {
            if (currentTab == 1) {
                if (Global.option.getFlag(2784) && tietuGifDrawable != null) {
                    tietuGifDrawable.setBounds(result);
                    tietuGifDrawable.draw(canvas);
                }
                if (Global.option.getFlag(2622) && (tietuGifDrawable == null
                        || !tietuGifDrawable.isRunning()
                        || tietuGifDrawable.isFinished())) {
                    drawNewTips(canvas, addButtonRect, drawPaint, result, zoom);
                    if (Global.option.getFlag(2784)) {
                        Global.imeService.softKeyboardView.invalidate();
                        Global.option.setFlag(2784, false);
                    }
                }
            } else if (currentTab == 2) {
                if (Global.option.getFlag(2785) && symbolGifDrawable != null) {
                    symbolGifDrawable.setBounds(result);
                    symbolGifDrawable.draw(canvas);
                }
                if (Global.option.getFlag(2623) && (symbolGifDrawable == null
                        || !symbolGifDrawable.isRunning()
                        || symbolGifDrawable.isFinished())) {
                    drawNewTips(canvas, addButtonRect, drawPaint, result, zoom);
                    if (Global.option.getFlag(2785)) {
                        Global.imeService.softKeyboardView.invalidate();
                        Global.option.setFlag(2785, false);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Dims everything above the bottom of the category strip while the IME night mode is on: black
     * at alpha 0x7F (about half) in the simple layout, 0x55 (about a third) otherwise.
     */
    private final void drawNightBackground(Canvas canvas) {
        if (!ImePref.nightMode || canvas == null || categoryRect == null) return;
        canvas.save();
        canvas.clipRect(leftX, 0, rightX, categoryRect.bottom);
        if (isNightMode)
            canvas.drawColor(0x7F000000);
        else
            canvas.drawColor(0x55000000);
        canvas.restore();
    }

    /**
     * Not drawn on tab 2. The text size is the smaller of the hint width per character and two
     * thirds of the strip height, less a padding unit, all in integer maths: a 1080 px wide, 60 px
     * tall strip with 18 characters gives min(60, 40) minus the padding. The strip gets a
     * translucent fill of the back color before the text.
     */
    private final void drawSubmitHint(Canvas canvas) {
        if (currentTab == 2 || submitHint == null || hintRect == null || canvas == null)
            return;
        // REPLACE discards earlier clips; drawPopup's restore undoes it.
        canvas.clipRect(hintRect, Region.Op.REPLACE);
        int alpha = drawPaint.getAlpha();
        drawPaint.setAntiAlias(true);
        drawPaint.setTextAlign(Paint.Align.LEFT);
        float ratio = Math.min(hintRect.width() / submitHint.length(), hintRect.height() * 2 / 3);
        drawPaint.setTextSize(ratio - Global.paddingUnit);
        drawPaint.setColor(0xa0ffffff & normalBackColor);
        canvas.drawRect(hintRect, drawPaint);
        drawPaint.setColor(tipTextColor);
        drawCenteredText(canvas, submitHint, hintRect, drawPaint);
        drawPaint.setAlpha(alpha);
    }

    /**
     * Dots appear on every tab but 0, where pageRect covers the top bar. In empty store mode the
     * invitation replaces the pages, and tipVisible records this for isSecondaryTouch.
     */
    private final void drawContentArea(Canvas canvas) {
        if (topBarRect != null && canvas != null && currentTab != 0) drawPageDots(canvas);
        if (emptyStoreMode) {
            drawRecommendStore(canvas);
            tipVisible = true;
        } else {
            tipVisible = false;
        }
        if (!tipVisible && pageRect != null && canvas != null) {
            canvas.save();
            canvas.clipRect(pageRect, Region.Op.REPLACE);
            drawPages(canvas);
            canvas.restore();
        }
    }

    /**
     * Lays out the empty-store invitation: an image in the left half and two intro lines plus a
     * rounded button in the right half. The image is 42 % of the content width with its aspect
     * kept, limited to 80 % of the height above the bottom bar and centred in it; e.g. 1000 px
     * width and a 300x200 image give 420x280, but with 300 px available it becomes 360x240. The
     * button is as wide as the first intro line and 13.5 % of the keymap height tall.
     */
    private void drawRecommendStore(Canvas c) {
        int pageHeightVal = categoryRect.top;
        c.clipRect(pageRect);
        Paint textPaint = new ImeBasePaint();
        Bitmap image = BitmapFactory.decodeResource(mResources, R.drawable.emoji_store_page);
        int imageW = (int) (contentWidth * 0.42);
        int imageH = image.getHeight() * imageW / image.getWidth();
        if (imageH > pageHeightVal * 0.8) {
            imageH = (int) (pageHeightVal * 0.8);
            imageW = (int) (image.getWidth() * pageHeightVal * 0.8 / image.getHeight());
        }
        Rect imageRect = new Rect(
                leftX + contentWidth / 2 - imageW, pageHeightVal / 2 - imageH / 2,
                leftX + contentWidth / 2, imageH / 2 + pageHeightVal / 2);
        c.drawBitmap(image, null, imageRect, null);

        int xOffset = (int) (contentWidth * 0.04);
        textPaint.setTextSize(15 * Global.getScale());
        textPaint.setColor(0xFF6A7685);
        if (!isNightMode)
            textPaint.setColor(normalTextColor);
        textPaint.setAntiAlias(true);
        String introText = mResources.getString(R.string.emoji_tietu_store_intro1);
        c.drawText(introText, leftX + contentWidth / 2 + xOffset, imageRect.top + textPaint.getTextSize(), textPaint);
        c.drawText(mResources.getString(R.string.emoji_tietu_store_intro2), leftX + contentWidth / 2 + xOffset, (float) (imageRect.top + textPaint.getTextSize() * 2.6), textPaint);
        float[] widths = new float[introText.length()];
        textPaint.getTextWidths(introText, widths);
        float introWidthF = 0;
        for (int i = 0; i < widths.length; i++) {
            introWidthF += widths[i];
        }
        int introWidth = (int) introWidthF;
        int btnHeight = (int) (Global.keymapHeight * 0.135);
        tietuStoreRect = new RectF(leftX + contentWidth / 2 + xOffset, imageRect.centerY(), leftX + contentWidth / 2 + xOffset + introWidth, imageRect.centerY() + btnHeight);
        if (!HwTheme.isEnabled())
            textPaint.setColor(0xFF278DEB);
        else
            textPaint.setColor(ThemeColors.getFgColor());
        textPaint.setStyle(Paint.Style.FILL);
        c.drawRoundRect(tietuStoreRect, Global.getScale() * 3, Global.getScale() * 3, textPaint);
        textPaint.setColor(-1);
        String goLabel = mResources.getString(R.string.emoji_tietu_store_go);
        drawCenteredText(c, goLabel, new Rect(leftX + contentWidth / 2 + xOffset, imageRect.centerY(), leftX + contentWidth / 2 + xOffset + introWidth, imageRect.centerY() + btnHeight), textPaint);
    }

    /**
     * Passes the position inside the recommend block: on tab 2 the fixed tietu categories are
     * subtracted from tabIndex, on other tabs 3.
     */
    private void drawRecommend(Canvas canvas) {
        if (recommendDraw != null) {
            int index;
            if (currentTab == 2) {
                index = tabIndex - EmojiPkgManager.tietuCategories.length;
            } else {
                index = tabIndex - 3;
            }
            recommendDraw.draw(canvas, index, currentTab, tabIndex, isRecommendShowing);
        }
    }

    /**
     * Fills from the top of the top bar to the bottom of the category strip with panelBgColor at
     * drawPaint's alpha.
     */
    private final void drawBackground(Canvas canvas) {
        if (canvas != null) {
            int l = topBarRect.left;
            int t = topBarRect.top;
            int r = topBarRect.right;
            int b = categoryRect.bottom;
            Paint p = new ImeBasePaint();
            p.setAlpha(drawPaint.getAlpha());
            p.setColor(panelBgColor);
            canvas.drawRect(l, t, r, b, p);
        }
    }

    /**
     * Draws one dot per page, centred in the top bar. Past 12 pages, except for
     * SYM_CHAR_COLLECTION, the count is halved (rounded up to even) and the index halved until it
     * fits: 30 pages become 16 and then 8 dots, and page 20 lights dot 5.
     */
    private final void drawPageDots(Canvas canvas) {
        if (pageCount <= 1) return;
        int cur = currentDotIndex();
        int total = pageCount;
        if (currentEmojiType != EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
            while (total > 12) {
                total = total >> 1;
                if (total % 2 != 0) total++;
                cur = cur >> 1;
            }
        }
        int totalDotsWidth = (dotSize + dotGap) * total - dotGap;
        int l = topBarRect.left + ((topBarRect.width() - totalDotsWidth) >> 1);
        int t = (topBarRect.bottom + topBarRect.top - dotSize) / 2;
        for (int i = 0; i < total; i++) {
            if (cur == i) {
                selectedDotDrawable.setBounds(l, t, l + dotSize, t + dotSize);
                selectedDotDrawable.setAlpha(drawPaint.getAlpha());
                selectedDotDrawable.draw(canvas);
            } else {
                unselectedDotDrawable.setBounds(l, t, l + dotSize, t + dotSize);
                unselectedDotDrawable.setAlpha(drawPaint.getAlpha());
                unselectedDotDrawable.draw(canvas);
            }
            l += dotSize + dotGap;
        }
    }

    /**
     * During a snap the lit dot follows the nearest page: with 1000 px pages, mOffset 1600 gives
     * (1600 + 500) / 1000 = 2.
     */
    private final int currentDotIndex() {
        int cur = currentPage;
        if (mOffset > 0 && isAnimatingScroll) {
            int w = pageRect.width();
            int off = mOffset + (w >> 1);
            cur = off / w;
        }
        return cur;
    }

    /**
     * Requests camera, audio and storage at most once: the has_ar_permission preference is set
     * right after the first request. Returns true only when that request was just made, so
     * selectTab stops there.
     */
    private boolean requestArPermission() {
        String[] permissions = {
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE",
        };
        if (!PreferenceManager.mmkvPreference.getBoolean("has_ar_permission", false) && !PermissionUtils.checkSelfPermissions(permissions)) {
            PermissionManager.getInstance().requestPermissions(permissions, 128, null, true);
            PreferenceManager.mmkvPreference.putBoolean("has_ar_permission", true).apply();
            return true;
        }
        return false;
    }

    /**
     * Switches category within a tab starting at page 0; userClick is forwarded so recommend tabs
     * can log a click.
     */
    public void selectTabAt(int tab, int tabIdx, boolean userClick) {
        selectTabInternal(tab, tabIdx, 0, false, userClick);
    }

    public void selectTab(int tab, boolean shouldRecreateKeyMap) {
        byte kb = Global.option != null ? Global.option.getByte(2592) : 0;
        // Tapping the tab already shown sends key 4, the same key the back button sends, instead
        // of reloading it; on tab 3 the AR panel is cancelled first.
        if (!shouldRecreateKeyMap && tab == kb && tab >= 0 && tab <= 3) {
            if (3 == tab && arPanelContainer != null) {
                arPanelContainer.onCancel();
            }
            inputEventHandler.handleKey(4);
            return;
        }
        // The saved index and page of the tab are the starting point.
        int tabIdx = pageState[tab][0];
        int offset = pageState[tab][1];
        // Flag 2877 is one-shot: the first time tab 0 opens with recommend tabs it shows index 1,
        // where applyRecommendState puts tab 0's first recommend tab.
        if (Global.emojiPkgManager.recommendManager.hasAnyTabs() && Global.emojiPkgManager.recommendManager.hasTabsOfType(tab) && tab == 0 && Global.option != null && Global.option.getFlag(2877)) {
            Global.option.setFlag(2877, false);
            tabIdx = 1;
        }
        // When rebuilding with recommend tabs, tab 2 jumps to index tietuCategories.length and tab
        // 1 to index 3, its first recommend tab, both at page 0; tab 0 keeps its index but also
        // restarts at page 0.
        if (shouldRecreateKeyMap && Global.emojiPkgManager.recommendManager.hasAnyTabs() && Global.emojiPkgManager.recommendManager.hasTabsOfType(tab)) {
            tabIdx = tab == 2 ? EmojiPkgManager.tietuCategories.length : tabIdx;
            offset = 0;
            tabIdx = tab == 1 ? 3 : tabIdx;
        }
        // Tab 3 is not rebuilt here: search is closed and, on the first visit without permissions,
        // the request is raised and the method returns before the tab is logged.
        if (tab == 3) {
            if (Global.imeService != null && Global.imeService.isSearchServiceOn()) {
                Global.imeService.clickSearch();
                Global.imeService.inputEventHandler.update();
            }
            if (requestArPermission()) {
                return;
            }
        } else {
            selectTabInternal(tab, tabIdx, offset, false, false);
            // After the switch the keymap view manager is reset and resized to this keymap's
            // bounds.
            Global.imeService.getKeymapViewManager().reset();
            Global.imeService.getKeymapViewManager().updateSize(new SizeInfor(Global.keyboardWidth,
                    Global.keymapTop, getKeymapBounds()));
        }
        statTab(tab);
    }

    /**
     * Decides whether an index falls in the tab's block of recommend tabs:
     * [tietuCategories.length, + count) on tab 2, [3, 3 + count) on tab 1 and [1, 1 + count) on
     * tab 0. With two recommend tabs on tab 1, indices 3 and 4 are recommend tabs and 5 is not.
     * The index itself is returned unchanged.
     */
    private int applyRecommendState(int tab, int tabIdx) {
        isRecommendShowing = false;
        if (tab == 2 && RecommendEmojiDraw.isEnabled()) {
            if (recommendDraw == null) {
                recommendDraw = new RecommendEmojiDraw(pageRect, this);
            }
            int index = tabIdx - EmojiPkgManager.tietuCategories.length;
            int size = recommendDraw.getTabCount(tab);
            if (size > 0 && index < size && index >= 0) {
                isRecommendShowing = true;
            }
        }
        if (tab == 1 && RecommendEmojiDraw.isEnabled()) {
            if (recommendDraw == null) {
                recommendDraw = new RecommendEmojiDraw(pageRect, this);
            }
            int size = recommendDraw.getTabCount(tab);
            if (size > 0 && tabIdx < size + 3 && tabIdx >= 3) {
                isRecommendShowing = true;
            }
        }
        if (tab == 0 && RecommendEmojiDraw.isEnabled()) {
            if (recommendDraw == null) {
                recommendDraw = new RecommendEmojiDraw(pageRect, this);
            }
            int size = recommendDraw.getTabCount(tab);
            if (size > 0 && tabIdx < size + 1 && tabIdx > 0) {
                isRecommendShowing = true;
            }
        }
        return tabIdx;
    }

    /**
     * Central tab and category switch. Clamps the indices, maps the displayed index to a
     * categoryOrder index, stores both with the page, then rebuilds in dependency order: the
     * DefaultEmoji type first, since layout, cell drawables, grid size and data loading all switch
     * on it; cell drawables before initPages so binding finds deleteDrawable and the patches;
     * initPages before restorePages, which binds the pages at the restored offset.
     */
    void selectTabInternal(int tab, int tabIdx, int offset, boolean lastTabLogic, boolean userClick) {
        if (tab < 0) tab = 0;
        if (tabIdx < 0) tabIdx = 0;
        if (tab >= Global.emojiPkgManager.categoryOrder.size())
            tab = Global.emojiPkgManager.categoryOrder.size() - 1;

        int selectedIdx = applyRecommendState(tab, tabIdx);
        int recommendSize = Global.emojiPkgManager.recommendManager.getTabs(tab).size();
        countTietuUsage(tab, selectedIdx);
        int pkgIdx;
        // Outside recommend tabs the displayed index skips the recommend block. On tab 1 with two
        // recommend tabs, index 6 is at least 3 + 2 and maps to package index 4, while index 2
        // stays 2. Results past the end of categoryOrder are clamped to its last entry.
        if (!isRecommendShowing) {
            int maxIdx = Global.emojiPkgManager.categoryOrder.get(tab).size();
            if (tab == 2) {
                if (selectedIdx >= EmojiPkgManager.tietuCategories.length + recommendSize) {
                    pkgIdx = selectedIdx - recommendSize;
                } else {
                    pkgIdx = selectedIdx;
                }
                if (pkgIdx >= maxIdx) pkgIdx = maxIdx - 1;
                // Opening package index 1 on tab 2 refreshes the recommend tietu list and records
                // that it has been shown.
                if (pkgIdx == 1) {
                    refreshTietuRecommend(true);
                    PreferenceManager.mmkvPreference.putBoolean("pref_key_tietu_recommend_has_shown", true);
                }
            } else {
                pkgIdx = selectedIdx;
            }
            if (tab == 1) {
                if (pkgIdx >= 3 + recommendSize) {
                    pkgIdx = pkgIdx - recommendSize;
                }
                if (pkgIdx >= maxIdx) pkgIdx = maxIdx - 1;
            }
            if (tab == 0) {
                if (pkgIdx >= 1 + recommendSize) {
                    pkgIdx = pkgIdx - recommendSize;
                }
                if (pkgIdx >= maxIdx) pkgIdx = maxIdx - 1;
                // Category 0 of tab 0 opens at page 0 whatever page was saved.
                if (pkgIdx == 0) offset = 0;
            }
        } else {
            // On a recommend tab the position in the recommend list is logged and refreshed, and
            // the displayed index is used as is.
            int realOffset = recommendOffset(tab, selectedIdx);
            reportRecommend(tab, realOffset, userClick);
            Global.emojiPkgManager.recommendManager.refreshTab(tab, realOffset);
            pkgIdx = selectedIdx;
        }
        Global.option.setByte(2592, tab);
        Global.option.setByte(2593, selectedIdx);
        pageState[tab][0] = selectedIdx;
        pageState[tab][1] = offset;
        // Scrolling is reset before the rebuild; restorePages later sets the page, offset and
        // target.
        scrollTarget = -1;
        mOffset = 0;
        clearScrollHold();
        currentTab = tab;
        tabIndex = pkgIdx;
        selectedIndex = selectedIdx;
        resetTouch();
        updateDefaultEmoji(tab, pkgIdx);
        layoutByTab();
        reportTabStat();
        updateSubmitHint(tab, pkgIdx);
        loadCellDrawables();
        initPages();
        restorePages(offset, lastTabLogic);
        cancelLongPressTimer();
        saveScrollState();
        // Decided after the rebuild: tab 2 with no categories and no recommend tabs switches to
        // the store invitation.
        if (tab == 2) {
            emptyStoreMode = Global.emojiPkgManager.categoryOrder.get(currentTab).size() <= 0
                    && !Global.emojiPkgManager.recommendManager.hasTabsOfType(currentTab);
        } else {
            emptyStoreMode = false;
        }
        reportEmojiTab(tab, currentEmojiType);
    }

    /**
     * Counts openings of index 2 on tab 1 while flag 2810 is set; clean clears the flag once the
     * count reaches one.
     */
    private void countTietuUsage(int tab, int tabIdx) {
        if (tab == 1 && tabIdx == 2 && Global.option.getFlag(2810)) {
            tietuUsageCount++;
        }
    }

    /**
     * Category names of one or two characters are ordinals into DefaultEmoji.values(), so "7"
     * selects values()[7]; longer names are downloaded packages and map to TIETU_DOWNLOAD on tab 2
     * or SYM_DOWNLOAD on tab 1. Recommend tabs use TIETU_RECOMMENT_TYPE. When no case applies, as
     * for a long name on tab 0, the previous type stays.
     */
    private void updateDefaultEmoji(int tab, int tabIdx) {
        String name = null;
        if (!isRecommendShowing && tabIdx >= 0) {
            name = Global.emojiPkgManager.categoryOrder.get(tab).get(tabIdx);
        }
        if (!TextUtils.isEmpty(name) && name.length() <= 2) {
            currentEmojiType = EmojiPkgManager.DefaultEmoji.values()[Integer.valueOf(name)];
        } else if (isRecommendShowing) {
            currentEmojiType = EmojiPkgManager.DefaultEmoji.TIETU_RECOMMENT_TYPE;
        } else if (tab == 2) {
            currentEmojiType = EmojiPkgManager.DefaultEmoji.TIETU_DOWNLOAD;
        } else if (tab == 1) {
            currentEmojiType = EmojiPkgManager.DefaultEmoji.SYM_DOWNLOAD;
        } else if (tab == 3) {
            currentEmojiType = EmojiPkgManager.DefaultEmoji.AR_RECOMMEND;
        }
    }

    /**
     * Chooses the page to open and binds the two visible pages for it. The saved page wins right
     * after resetSubList, then the last page when arriving from the next category by overscroll,
     * else the given page; each is clamped to [0, pageCount - 1] and sets mOffset and scrollTarget
     * to page × width. Nothing is done while a recommend tab shows.
     */
    private void restorePages(int page, boolean lastTab) {
        if (!isRecommendShowing) {
            if (restorePageOnShow) {
                restorePageOnShow = false;
                currentPage = pageState[currentTab][1];
                if (currentPage < 0) currentPage = 0;
                else if (currentPage > pageCount - 1) currentPage = pageCount - 1;
                mOffset = currentPage * pageRect.width();
                scrollTarget = mOffset;
            } else if (lastTab) {
                currentPage = pageCount - 1;
                if (currentPage < 0) currentPage = 0;
                else if (currentPage > pageCount - 1) currentPage = pageCount - 1;
                mOffset = currentPage * pageRect.width();
                scrollTarget = mOffset;
            } else {
                currentPage = page;
                if (currentPage < 0) currentPage = 0;
                else if (currentPage > pageCount - 1) currentPage = pageCount - 1;
                mOffset = currentPage * pageRect.width();
                scrollTarget = mOffset;
            }
            // With pageCount 0 the clamps above produce -1, so page, offset and target are forced
            // back to 0.
            if (currentPage < 0) {
                currentPage = 0;
                mOffset = 0;
                scrollTarget = 0;
            }
            if (useFixedGrid) {
                bindPage(leftPage, currentPage);
                bindPage(rightPage, currentPage + 1);
            } else {
                leftPage = getPage(currentPage);
                rightPage = getPage(currentPage + 1);
            }
        }
    }

    /**
     * Position inside the recommend list: the displayed index minus the number of categories,
     * floored at 0. With 5 categories, index 6 gives 1.
     */
    private int recommendOffset(int tab, int tabIdx) {
        int offset = tabIdx - Global.emojiPkgManager.categoryOrder.get(tab).size();
        if (offset < 0) {
            offset = 0;
        } else if (offset > Global.emojiPkgManager.recommendManager.getTabs(tab).size()) {
            offset = Global.emojiPkgManager.recommendManager.getTabs(tab).size() - 1;
        }
        return offset;
    }

    /**
     * Only entries with statType 1 are logged: a user click adds a record of kind 2, and every
     * qualifying selection one of kind 1.
     */
    private void reportRecommend(int tab, int offset, boolean userClick) {
        RecommendEmojiManager.ReCommendEmojiTab tabItem = Global.emojiPkgManager.recommendManager.getTabs(tab).get(offset);
        if (tabItem.info == null || tabItem.info.statType != 1) return;
        if (userClick) {
            LabelRecorder.getInstance().record(2, tabItem.info.statId, tabItem.info.statName, tabItem.info.statSource, tabItem.info.uid);
        }
        LabelRecorder.getInstance().record(1, tabItem.info.statId, tabItem.info.statName, tabItem.info.statSource, tabItem.info.uid);
    }

    /**
     * Tabs 0 to 2 keep index and page in option bytes, tab 3 in mmkv ints; saveScrollState writes
     * the same keys, so the two lists must change together.
     */
    private void loadScrollState() {
        pageState[0][0] = Global.option.getByte(2598);
        pageState[0][1] = Global.option.getByte(2596);
        pageState[1][0] = Global.option.getByte(2599);
        pageState[1][1] = Global.option.getByte(2601);
        pageState[2][0] = Global.option.getByte(2600);
        pageState[2][1] = Global.option.getByte(2602);
        IPreference arPref = PreferenceManager.mmkvPreference;
        pageState[3][0] = arPref.getInt("emoji_last_ar_index", 0);
        pageState[3][1] = arPref.getInt("emoji_last_ar_page", 0);
    }

    /**
     * Runs on every page change and tab switch, so the stored position follows the panel as it
     * moves.
     */
    private void saveScrollState() {
        Global.option.setByte(2598, pageState[0][0]);
        Global.option.setByte(2596, pageState[0][1]);
        Global.option.setByte(2599, pageState[1][0]);
        Global.option.setByte(2601, pageState[1][1]);
        Global.option.setByte(2600, pageState[2][0]);
        Global.option.setByte(2602, pageState[2][1]);
        IPreference arPref = PreferenceManager.mmkvPreference;
        arPref.putInt("emoji_last_ar_index", pageState[3][0]);
        arPref.putInt("emoji_last_ar_page", pageState[3][1]);
        arPref.apply();
    }

    /**
     * Tab 3 and tab 0 have no add button, so its rect collapses to zero width; tab 0 also lets the
     * pages cover the top bar and ends the category strip at the delete button. Tabs 1 and 2 start
     * the pages below the top bar and place the strip between the add and back buttons; tab 3 runs
     * the strip from the left edge to the right edge of the back button's rect.
     */
    private void layoutByTab() {
        switch (currentTab) {
            case 3:
                pageRect.set(pageRect.left, topBarRect.bottom, pageRect.right, pageRect.bottom);
                addButtonRect.set(addButtonRect.left, addButtonRect.top, addButtonRect.left, addButtonRect.bottom);
                categoryRect.set(leftX, categoryRect.top, rightButtonRect.right, rightButtonRect.bottom);
                break;
            case 0:
                pageRect.set(pageRect.left, topBarRect.top, pageRect.right, pageRect.bottom);
                addButtonRect.set(addButtonRect.left, addButtonRect.top, addButtonRect.left, addButtonRect.bottom);
                categoryRect.set(leftX, categoryRect.top, leftButtonRect.left, categoryRect.bottom);
                break;
            case 2:
            case 1:
                pageRect.set(pageRect.left, topBarRect.bottom, pageRect.right, pageRect.bottom);
                addButtonRect.set(leftX, addButtonRect.top, (int) (leftX + contentWidth / 7.7f), addButtonRect.bottom);
                categoryRect.set(addButtonRect.right, categoryRect.top, rightButtonRect.left, rightButtonRect.bottom);
                break;
            default:
                break;
        }
    }

    /**
     * Increments an option counter when an emoji category, SYM_CHAR_DAZHAOHU, SYM_GROUPCHAR or
     * SYM_WHALE opens; other types are not counted.
     */
    private final void reportTabStat() {
        int stat = -1;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_ACTIVITY:
            case EMOJI_RECENT:
            case EMOJI_HAPPY:
            case EMOJI_BEAR:
            case EMOJI_OBJECT:
            case EMOJI_TRAVEL:
            case EMOJI_FOOD:
                stat = 300;
                break;
            case SYM_CHAR_DAZHAOHU:
                stat = 316;
                break;
            case SYM_GROUPCHAR:
                stat = 308;
                break;
            case SYM_WHALE:
                stat = 304;
                break;
            default:
                break;
        }
        if (stat > 0) {
            Global.option.addCount((short) stat);
        }
    }

    /**
     * Builds the cell backgrounds and special icons for the current type. Emoji types get the
     * focus background and the delete key; text symbol types get normal and focus cell
     * backgrounds; the collection also gets the plus and settings icons that fillCells places; AR
     * types get the create icon. Tab 0 gets a delete drawable for any type because drawLeftButton
     * draws it there.
     */
    private final void loadCellDrawables() {
        clearDrawables();
        Bitmap pressBmp = null, normalBmp = null;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_ACTIVITY:
            case EMOJI_RECENT:
            case EMOJI_HAPPY:
            case EMOJI_BEAR:
            case EMOJI_OBJECT:
            case EMOJI_TRAVEL:
            case EMOJI_FOOD:
                pressBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_bg_focus);
                Bitmap delBmpEmoji = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.emoji_del));
                deleteDrawable = new BitmapDrawable(mResources, delBmpEmoji);
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
                pressBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_focus_bkg);
                normalBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_bkg);
                break;
            case SYM_CHAR_COLLECTION:
                pressBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_focus_bkg);
                normalBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_cell_bkg);
                Bitmap plusBitmap = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.sym_add_plus));
                plusDrawable = new BitmapDrawable(mResources, plusBitmap);
                plusDrawable.setColorFilter(tintFilter);
                Bitmap settingBitmap = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_setting));
                settingDrawable = new BitmapDrawable(mResources, settingBitmap);
                settingDrawable.setColorFilter(tintFilter);
                break;
            case TIETU_DOWNLOAD:
                pressBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_bg_focus);
                break;
            case AR_RECOMMEND:
                Bitmap live2dBitmap = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.live_2d));
                live2dDrawable = new BitmapDrawable(mResources, live2dBitmap);
                // fall through: the recommend page also uses the create icon and focus background
            case AR_MYEMOJI:
                pressBmp = BitmapFactory.decodeResource(mResources, R.drawable.emoji_diy_bg_focus);
                Bitmap arCreateBitmap = scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.ar_create));
                arCreateDrawable = new BitmapDrawable(mResources, arCreateBitmap);
                break;
            default:
                break;
        }
        if (currentTab == 0 && deleteDrawable == null) {
            deleteDrawable = new BitmapDrawable(mResources, scaleBitmap(BitmapFactory.decodeResource(mResources, R.drawable.emoji_del)));
        }
        applyNinePatches(normalBmp, pressBmp);
    }

    /**
     * Turns the chosen bitmaps into nine-patches. In night mode the resource bitmaps are used as
     * they are; otherwise the normal cell is redrawn as a border and the focus cell as a tint,
     * both following the theme.
     */
    private void applyNinePatches(Bitmap cellBmp, Bitmap focusBmp) {
        if (cellBmp != null) {
            if (!isNightMode) {
                Paint p = new ImeBasePaint();
                byte[] chunk = cellBmp.getNinePatchChunk();
                // Each four-byte group after the first 48 bytes of the chunk is overwritten with
                // the same fixed value before the chunk is applied to the redrawn bitmap.
                for (int i = 12 * 4; i < chunk.length; ) {
                    chunk[i++] = 1;
                    chunk[i++] = 0;
                    chunk[i++] = 0;
                    chunk[i++] = 0;
                }
                // Outside night mode the normal cell is not the resource image: it is a
                // transparent bitmap of the same size with a 2 px border in strokeColor.
                Bitmap newBmp = Bitmap.createBitmap(cellBmp.getWidth(), cellBmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(newBmp);
                Rect rc = new Rect(0, 0, cellBmp.getWidth(), cellBmp.getHeight());
                p.setColor(0x0);
                p.setStyle(Paint.Style.FILL);
                c.drawRect(rc, p);
                p.setStrokeWidth(2);
                p.setColor(strokeColor);
                p.setStyle(Paint.Style.STROKE);
                c.drawRect(rc, p);
                cellPatch = new NinePatch(newBmp, chunk, null);
            } else {
                cellPatch = new NinePatch(cellBmp, cellBmp.getNinePatchChunk(), null);
            }
        }

        if (focusBmp != null) {
            if (!isNightMode) {
                byte[] chunk = focusBmp.getNinePatchChunk();
                for (int i = 12 * 4; i < chunk.length; ) {
                    chunk[i++] = 1;
                    chunk[i++] = 0;
                    chunk[i++] = 0;
                    chunk[i++] = 0;
                }
                // The pressed patch keeps only the focus bitmap's alpha and paints it in
                // pressedBackColor.
                tintedCellPatch = new NinePatch(focusBmp.extractAlpha(), chunk, null);
                Paint tintPaint = new ImeBasePaint();
                tintPaint.setColor(pressedBackColor);
                tintedCellPatch.setPaint(tintPaint);
            } else {
                tintedCellPatch = new NinePatch(focusBmp, focusBmp.getNinePatchChunk(), null);
            }
        }
    }

    /**
     * Dropped before each type switch so a type that needs no delete key or cell patch draws none.
     */
    private void clearDrawables() {
        deleteDrawable = null;
        cachedDrawable = null;
        cachedBackDrawable = null;
        cellPatch = null;
        tintedCellPatch = null;
    }

    private void clearPageData() {
        tietuItems = null;
        tietuFilePairs = null;
        symbolPkg = null;
        tietuDescs = null;
    }

    /**
     * Only shrinks: with scale 2 and base scale 3 the ratio 0.67 turns a 90 px icon into 60 px;
     * ratios of 1 or more return the bitmap unchanged.
     */
    private final Bitmap scaleBitmap(Bitmap src) {
        if (src != null) {
            if (Global.getScale() != Global.baseScale) {
                final float ratio = Global.getScale() / Global.baseScale;
                if (!(ratio >= 1.0f)) {
                    Matrix mat = new Matrix();
                    mat.setScale(ratio, ratio);
                    src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mat, true);
                }
            }
        }
        return src;
    }

    /**
     * With 1000 px pages and mOffset 2300, the left page (page 2) is shifted 300 px left and the
     * right page drawn 700 px to the right. During a snap each frame takes the next precomputed
     * offset and asks for another frame through inputEventHandler.update(); on reaching the target
     * or the eighth step the animation state is cleared and the page recomputed without swapping
     * pages.
     */
    private final void drawPages(Canvas canvas) {
        if (leftPage == null || canvas == null) return;
        int adjustedOffset = mOffset % pageRect.width();
        drawPage(canvas, leftPage, adjustedOffset);
        // The right page is skipped when the left one is already the last page.
        if (leftPage.getPageIndex() != pageCount - 1) {
            if (rightPage != null) {
                drawPage(canvas, rightPage, adjustedOffset - pageRect.width());
            }
        }
        if (isAnimatingScroll && scrollAnimOffsets != null) {
            boolean done = mOffset == scrollTarget;
            done |= (animStep >= ANIMATION_STEPS);
            if (!done) {
                mOffset = (int) scrollAnimOffsets[animStep];
                ++animStep;
                inputEventHandler.update();
            } else {
                isAnimatingScroll = false;
                animStep = 0;
                scrollAnimOffsets = null;
                updateCurrentPage(false);
            }
        }
    }

    /**
     * At rest (offset 0 or a whole page) only the page at scrollTarget is drawn, and when that
     * page arrives with offset ±width it is drawn at 0, so a single page shows when the offset
     * sits on a page boundary.
     */
    private final void drawPage(Canvas canvas, IEmojiPage page, int offset) {
        if (offset == 0 || Math.abs(offset) == pageWidth) {
            int targetPage = scrollTarget / pageWidth;
            if (page.getPageIndex() != targetPage && offset == 0) {
                return;
            }
            if (page.getPageIndex() == targetPage && offset != 0) {
                offset = 0;
            }
        }
        // An empty recent tietu list shows a hint instead of cells; loadTabData counts it as one
        // cell so a page exists to draw on.
        if (currentEmojiType == EmojiPkgManager.DefaultEmoji.TIETU_RECENT) {
            List<TietuInfo> tietus = tietuRecentManager.getTietuInfos();
            if (tietus.size() == 0) {
                drawRecentHint(canvas);
                return;
            }
        }
        for (int i = 0; i < page.getCells().length; i++) {
            if (page.getCells()[i] == null || page.getCells()[i].drawable == null)
                continue;
            EmojiCell cell = page.getCells()[i];
            if (cell.rect == null) continue;
            Rect cellRect = new Rect(cell.drawRect);
            cellRect.offset(-offset, 0);
            // Cells lying entirely outside the content area after the shift are skipped.
            if (cellRect.right < leftX || cellRect.left > rightX) continue;
            Rect adjustedCellRect = drawCell(canvas, cell, offset);
            BitmapDrawable drawable = cell.drawable;
            if (drawable != null) {
                // When the background rect is smaller than the drawable's rect, the drawable is
                // scaled by the smaller ratio and centred: a 100x80 cell with a 120x120 image rect
                // gives min(0.83, 0.67) and an 80x80 image.
                if (adjustedCellRect != null && (adjustedCellRect.height() < cellRect.height()
                        || adjustedCellRect.width() < cellRect.width())) {
                    float ix = adjustedCellRect.width();
                    float iy = adjustedCellRect.height();
                    float ox = cellRect.width();
                    float oy = cellRect.height();
                    ix = ix / ox;
                    iy = iy / oy;
                    float fitRate = Math.min(ix, iy);
                    int newOx = (int) (ox * fitRate);
                    int newOy = (int) (fitRate * oy);
                    cellRect.left = (int) ((ox - newOx) / 2.0f + cellRect.left);
                    cellRect.right = newOx + cellRect.left;
                    cellRect.top = (int) (cellRect.top + (oy - newOy) / 2.0f);
                    cellRect.bottom = newOy + cellRect.top;
                }
                drawable.setBounds(cellRect);
                drawable.draw(canvas);
                if (!TextUtils.isEmpty(cell.desc) && !tietuFlag) {
                    // The baseline sits 5 scale units below the cell background plus the negated
                    // ascent, so the text's top starts 5 units under the cell.
                    float descTop = cell.rect.bottom + 5 * Global.getScale() - textPaint.getFontMetrics().ascent;
                    canvas.drawText(cell.desc, cellRect.centerX(), descTop, textPaint);
                }
                // Live2D materials get a badge at the top-right corner with three quarters of its
                // width inside the image rect.
                if (currentEmojiType == EmojiPkgManager.DefaultEmoji.AR_RECOMMEND
                        && cell.loaded && live2dDrawable != null) {
                    int intrinsicWidth = live2dDrawable.getIntrinsicWidth();
                    int right = cellRect.right - intrinsicWidth / 4 * 3;
                    int top = (int) (cellRect.top + 4 * Global.screenScale);
                    live2dDrawable.setBounds(right, top, right + intrinsicWidth, intrinsicWidth + top);
                    live2dDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * The hint box spans the page width and 140 scale units down from the page top; paint and rect
     * are built on first use and reused.
     */
    private void drawRecentHint(Canvas canvas) {
        if (recentHintPaint == null) {
            recentHintPaint = new Paint();
            recentHintPaint.setAntiAlias(true);
            recentHintPaint.setTextAlign(Paint.Align.CENTER);
            recentHintPaint.setColor(recentHintColor);
            recentHintPaint.setTextSize(Global.getScale() * 16);
        }
        if (recentHintRect == null) {
            int h = (int) (Global.getScale() * 70 * 2);
            recentHintRect = new Rect(pageRect.left, pageRect.top, pageRect.right, h + pageRect.top);
        }
        drawCenteredText(canvas, Global.getAppContext().getResources().getString(R.string.tietu_recent_hint), recentHintRect, recentHintPaint);
    }

    /**
     * Splits text into lines of a fixed character count: rect width divided by the average
     * character width plus one. Twenty characters measuring 400 px give 21 px each, so a 210 px
     * rect holds 10 per line; lines step down by 17/15 of the text size.
     */
    public final void drawWrappedText(Canvas canvas, String text, Paint paint, Rect fixRect) {
        if (canvas == null) return;
        paint.setTextAlign(Paint.Align.LEFT);
        int length = text.length();
        int charPerLine = (int) (paint.measureText(text) / length) + 1;
        charPerLine = fixRect.width() / charPerLine;
        int textOffset = (int) (paint.getTextSize() * 9 / 10.0f);
        for (int i = 0; i < length; ) {
            int end = i + charPerLine;
            if (end > length) {
                end = length;
            }
            canvas.drawText(text.substring(i, end), fixRect.left, fixRect.top + textOffset, paint);
            textOffset = (int) (textOffset + paint.getTextSize() * 17 / 15.0f);
            i = end;
        }
    }

    private final Bitmap renderText(String text, Rect rect) {
        return rect != null && text != null ? renderTextBitmap(text, rect.width(), rect.height()) : null;
    }

    /**
     * Renders a symbol's text, possibly several lines, into a bitmap that bindCell turns into the
     * cell's drawable. The text starts at hintTextSize and is shrunk so the widest line fits the
     * cell width; if that leaves the line under half its first width, the bold face is used. The
     * height is lines × text size × 16/15. Whale symbols get a nine-patch background, black text
     * at 80 % size and a shift right by half the text size.
     */
    private final Bitmap renderTextBitmap(String text, int width, int height) {
        if (text == null) return null;
        Bitmap b = null;
        String longestLine = "";
        Paint tempPaint = null;
        String[] lines = text.split("\n", 0);
        float longSideLength = 0;
        tempPaint = new ImeBasePaint();
        tempPaint.setTextSize(hintTextSize);
        tempPaint.setTextAlign(Paint.Align.LEFT);
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(0xFF000000);
        if (!isNightMode)
            tempPaint.setColor(normalTextColor & 0xCCFFFFFF);
        tempPaint.setTypeface(Typeface.DEFAULT);
        for (String line : lines) {
            float len2 = tempPaint.measureText(line);
            if (len2 > longSideLength) {
                longSideLength = len2;
                longestLine = line;
            }
        }
        shrinkText(width, longSideLength, tempPaint);
        int size = (int) tempPaint.measureText(longestLine);
        if (longSideLength > (size << 1)) {
            tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        float tWidth = size;
        float tHeight = tempPaint.getTextSize() * lines.length * 16.0f / 15.0f;
        Rect rect = new Rect(0, 0, (int) (tWidth) + 1, (int) (tHeight) + 1);
        if (rect.width() > 0 && rect.height() > 0) {
            b = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            int offsetY = (int) (tempPaint.getTextSize() * 9 / 10.0f);
            int offsetX = (int) ((rect.width() - hintTextSize * tWidth / hintTextSize) / 2.0f);
            if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                if (whalePatch == null) {
                    Bitmap whaleBkg = BitmapFactory.decodeResource(mResources, R.drawable.emoji_clip_whalebkg);
                    whalePatch = new NinePatch(whaleBkg, whaleBkg.getNinePatchChunk(), null);
                }
                whalePatch.draw(c, new Rect(0, 0, (int) (tWidth), (int) (tHeight)));
                tempPaint.setColor(-16777216);
                tempPaint.setTextSize(tempPaint.getTextSize() * 0.8f);
                offsetX = (int) (offsetX + tempPaint.getTextSize() / 2.0f);
            }
            for (String line : lines) {
                c.drawText(line, offsetX, offsetY, tempPaint);
                offsetY = (int) (offsetY + tempPaint.getTextSize() * 16.0f / 15.0f);
            }
            c.save();
            c.restore();
        }
        return b;
    }

    /**
     * Scales the text size by target / current and subtracts 1, truncated: size 45, target 200 and
     * width 300 give 29.
     */
    private final void shrinkText(int targetSize, float nowSize, Paint tempPaint) {
        if (nowSize > targetSize) {
            tempPaint.setTextSize((int) (tempPaint.getTextSize() * targetSize / nowSize - 1));
        }
    }

    private final void resetTouch() {
        lastTouchX = -1;
        lastTouchY = -1;
        selectedCellId = -1;
    }

    private final void setTouch(int x, int y) {
        lastTouchX = x;
        lastTouchY = y;
        findTouchedCell();
    }

    /**
     * The touch x is moved into page coordinates by adding the part of mOffset inside the current
     * page; the page searched is whichever of the two shows currentPage.
     */
    private final void findTouchedCell() {
        int offset = mOffset % pageRect.width();
        int adjustedX = lastTouchX + offset;
        int adjustedY = lastTouchY;
        if (leftPage == null) return;
        IEmojiPage curPage = leftPage.getPageIndex() == currentPage ? leftPage : rightPage;
        for (EmojiCell cell : curPage.getCells()) {
            if (cell == null || cell.rect == null) continue;
            if (cell.rect.contains(adjustedX, adjustedY)) {
                selectedCellId = cell.index;
                break;
            }
        }
    }

    /**
     * Draws the cell background and returns the cell's rect shifted by the page offset, which
     * drawPage uses to fit the drawable. AR recommend cells get a filled and stroked circle whose
     * diameter is the rect width; otherwise the touched cell gets the pressed patch while press
     * effects are on, and other cells the plain patch.
     */
    private final Rect drawCell(Canvas canvas, EmojiCell cell, int offset) {
        if (cell == null || cell.rect == null) return null;
        Rect cellRect = new Rect(cell.rect);
        cellRect.offset(-offset, 0);
        if (currentEmojiType == EmojiPkgManager.DefaultEmoji.AR_RECOMMEND) {
            int cx = cellRect.left + cellRect.width() / 2;
            int cy = cellRect.top + cellRect.height() / 2;
            float radius = 1.0f * cellRect.width() / 2;
            drawPaint.setColor(selectedBgColor);
            Paint.Style style = drawPaint.getStyle();
            drawPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius, drawPaint);
            drawPaint.setColor(selectedStrokeColor);
            drawPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, drawPaint);
            drawPaint.setStyle(style);
        } else if (ImePref.pressEffectEnabled
                && (selectedCellId > -1 && cell.index == selectedCellId && selectedEffectEnabled)) {
            // function cells (0xF0000 | code) get no pressed background
            if (tintedCellPatch != null && (selectedCellId & 0xff0000) != 983040) {
                tintedCellPatch.draw(canvas, cellRect);
            }
        } else {
            if (cellPatch != null) {
                cellPatch.draw(canvas, cellRect);
            }
        }
        return cellRect;
    }

    /**
     * Rebuilds the pages for the current type. Grid size and padding come before loadTabData
     * because computePageCount reads cellsPerPage, and loadTabData decides useFixedGrid. Fixed
     * grids get two blank pages laid out once and filled later by bindPage; otherwise the first
     * two prebuilt pages are taken from pageList at currentPage, which loadTabData has reset to 0.
     */
    private final void initPages() {
        releasePages();
        initGridSize();
        initCellPadding();
        loadTabData();
        if (useFixedGrid) {
            EmojiCell[] cells = new EmojiCell[cellsPerPage];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new EmojiCell();
            }
            leftPage = new EmojiPageInfo(cells);
            layoutCells(leftPage);
            cells = new EmojiCell[cellsPerPage];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new EmojiCell();
            }
            rightPage = new EmojiPageInfo(cells);
            layoutCells(rightPage);
        } else {
            if (!pageList.isEmpty()) {
                leftPage = pageList.get(currentPage);
                layoutPage(leftPage);
                if (pageList.size() > currentPage + 1) {
                    rightPage = pageList.get(currentPage + 1);
                    layoutPage(rightPage);
                } else {
                    rightPage = null;
                }
            }
        }
    }

    /**
     * Emoji use 8 columns by 4 rows in portrait and 11 by 3 in landscape, text symbols 4 by 4, and
     * AR and all other types 4 columns by 2 rows.
     */
    private final void initGridSize() {
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_FOOD:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_ACTIVITY:
                if (Global.isPortrait) {
                    rowCount = 4;
                    columnCount = 8;
                } else {
                    rowCount = 3;
                    columnCount = 11;
                }
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                rowCount = 4;
                columnCount = 4;
                break;
            case AR_RECOMMEND:
            case AR_MYEMOJI:
            case AR_MANAGER:
                rowCount = 2;
                columnCount = 4;
                break;
            default:
                rowCount = 2;
                columnCount = 4;
                break;
        }
        cellsPerPage = rowCount * columnCount;
    }

    /**
     * Padding is a share of the page size; a 1080x450 portrait page gives SYM_CHAR_* cells 36 px
     * across and 20 px down. The default branch, used by emoji, pads both ways by 2 % of the page
     * width in portrait.
     */
    private final void initCellPadding() {
        cellPadX = 0;
        cellPadY = 0;
        cellInnerPadX = 0;
        cellInnerPadY = 0;
        switch (currentEmojiType) {
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                if (Global.isPortrait) {
                    cellPadX = (int) (pageWidth * 0.034f);
                    cellPadY = (int) (pageHeight * 0.045f);
                } else {
                    cellPadX = (int) (pageWidth * 0.035f);
                    cellPadY = (int) (pageHeight * 0.028f);
                }
                break;
            case SYM_GROUPCHAR:
                cellPadX = (int) (pageWidth * 0.05f);
                cellPadY = (int) (pageHeight * 0.05f);
                break;
            case SYM_WHALE:
                if (Global.isPortrait) {
                    cellPadX = (int) (pageWidth * 0.06f);
                    cellPadY = (int) (pageHeight * 0.07f);
                } else {
                    cellPadX = (int) (pageWidth * 0.05f);
                    cellPadY = (int) (pageHeight * 0.03f);
                }
                break;
            case TIETU_DOWNLOAD:
            case AR_MYEMOJI:
                cellPadX = (int) (pageWidth * 0.03f);
                cellPadY = (int) (pageHeight * 0.03f);
                cellInnerPadX = (int) (pageWidth * 0.02f);
                cellInnerPadY = (int) (pageHeight * 0.02f);
                break;
            default:
                if (Global.isPortrait) {
                    cellPadX = (int) (pageWidth * 0.02f);
                    cellPadY = cellPadX;
                } else {
                    cellPadX = (int) (pageWidth * 0.015f);
                    cellPadY = (int) (pageHeight * 0.015f);
                }
                break;
        }
    }

    /**
     * Empties both page objects and marks them with index -1 before dropping them, so a page
     * shared with pageList no longer claims a position.
     */
    private final void releasePages() {
        if (leftPage != null) {
            leftPage.clear();
            leftPage.setCells(null);
            leftPage.setPageIndex(-1);
        }
        if (rightPage != null) {
            rightPage.clear();
            rightPage.setCells(null);
            rightPage.setPageIndex(-1);
        }
        leftPage = null;
        rightPage = null;
    }

    /**
     * For pages built by PagesDivider the grid unit is page width / columns by page height / rows;
     * each cell starts at its position times the unit and spans as many units as its CellType has
     * columns and rows. On a 1080x440 page with a 4x4 grid, a 2x2 cell at position (2, 1) covers x
     * 540 to 1080 and y 110 to 330 from the page origin.
     */
    private final void layoutPage(IEmojiPage page) {
        if (page instanceof EmojiPageInfo4X4) {
            int startLeft = pageRect.left;
            int startTop = pageRect.top;
            cellWidth = pageRect.width() / columnCount;
            cellHeight = pageRect.height() / rowCount;

            EmojiPageInfo4X4 p = (EmojiPageInfo4X4) page;
            EmojiCell[] cells = p.getCells();
            Position[] positions = p.getPositions();

            for (int i = 0; i < cells.length; i++) {
                int cWid = cells[i].getCellType().getCol();
                int cHei = cells[i].getCellType().getRow();

                int left = positions[i].getX() * cellWidth + startLeft;
                int top = positions[i].getY() * cellHeight + startTop;

                page.getCells()[i].rect = new Rect(
                        left,
                        top,
                        cWid * cellWidth + left,
                        cHei * cellHeight + top);
            }
        }
    }

    /**
     * Tabs 2 and 3 use square-cell layouts reaching into the top bar. Other tabs split the page
     * into equal slots and inset each cell by its padding on every side: 1080 px across 8 columns
     * with 21 px padding gives 135 px slots and 93 px cells, the next cell starting 42 px after
     * the previous one ends.
     */
    private final void layoutCells(IEmojiPage page) {
        if (page == null) return;
        if (currentTab == 2) {
            if (tietuFlag) {
                layoutTietuCells(page);
            } else {
                layoutDefaultCells(page);
            }
        } else if (currentTab == 3) {
            if (tabIndex == 0) {
                layoutSymbolCells(page);
            } else if (tabIndex == 1) {
                layoutDefaultCells(page);
            } else {
                layoutDefaultCells(page);
            }
        } else {
            int horizontalDis = cellPadX + cellInnerPadX;
            int verticalDis = cellPadY + cellInnerPadY;

            int left = pageRect.left + horizontalDis;
            int top = pageRect.top + verticalDis;
            cellWidth = pageRect.width() / columnCount - (horizontalDis << 1);
            cellHeight = pageRect.height() / rowCount - (verticalDis << 1);
            for (int i = 0; i < page.getCells().length; i++) {
                page.getCells()[i] = new EmojiCell();
                page.getCells()[i].rect = new Rect(
                        left,
                        top,
                        cellWidth + left,
                        cellHeight + top);
                left = left + cellWidth + (horizontalDis << 1);
                if (i % columnCount == (columnCount - 1)) {
                    left = pageRect.left + horizontalDis;
                    top = top + cellHeight + (verticalDis << 1);
                }
            }
        }
    }

    /**
     * Square cells for wild tietu packages, sized from a height that includes the top bar.
     * Example: a 1000 px page with 500 px of height gives side margins 39, gaps 56, top 45, row
     * gap 54 and bottom 44, so cells of 188x178; the wider side is cut to 178 and the 5 px
     * difference on each side is added to the margins and gaps.
     */
    private void layoutTietuCells(IEmojiPage page) {
        if (page == null) {
            return;
        }
        int top = topBarRect.top;
        int height = pageRect.height() + topBarRect.height();
        int horizontalDis = (int) (pageRect.width() * 0.039f);
        int verticalDis = (int) (height * 0.091f);
        int horizontalSpace = (int) (pageRect.width() * 0.056f);
        int verticalSpace = (int) (height * 0.108f);
        int left = pageRect.left + horizontalDis;
        top = top + verticalDis;
        int paddingHeight = (int) (height * 0.089f);
        cellWidth = (pageRect.width() - 2 * horizontalDis - 3 * horizontalSpace) / columnCount;
        cellHeight = (height - verticalDis - verticalSpace - paddingHeight) / rowCount;
        if (cellWidth > cellHeight) {
            int horizontalPadding = (cellWidth - cellHeight) / 2;
            cellWidth = cellHeight;
            left = left + horizontalPadding;
            horizontalDis = horizontalDis + horizontalPadding;
            horizontalSpace = horizontalSpace + horizontalPadding * 2;
        } else {
            int verticalPadding = (cellHeight - cellWidth) / 2;
            cellHeight = cellWidth;
            top = top + verticalPadding;
            verticalSpace = verticalSpace + verticalPadding * 2;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            page.getCells()[i] = new EmojiCell();
            page.getCells()[i].rect = new Rect(
                    left,
                    top,
                    cellWidth + left,
                    cellHeight + top);
            left = cellWidth + left + horizontalSpace;
            if (i % columnCount == (columnCount - 1)) {
                left = pageRect.left + horizontalDis;
                top = cellHeight + top + verticalSpace;
            }
        }
    }

    /**
     * Same square-cell scheme with wider margins and gaps; used for other tietu packages on tab 2
     * and for AR indices other than 0 on tab 3.
     */
    private void layoutDefaultCells(IEmojiPage page) {
        if (page == null) {
            return;
        }
        int top = topBarRect.top;
        int height = pageRect.height() + topBarRect.height();
        int horizontalDis = (int) (pageRect.width() * 0.049f);
        int verticalDis = (int) (height * 0.06f);
        int horizontalSpace = (int) (pageRect.width() * 0.0745f);
        int verticalSpace = (int) (height * 0.158f);
        int left = pageRect.left + horizontalDis;
        top = top + verticalDis;
        int paddingHeight = (int) (height * 0.137f);
        cellWidth = (pageRect.width() - 2 * horizontalDis - 3 * horizontalSpace) / columnCount;
        cellHeight = (height - verticalDis - verticalSpace - paddingHeight) / rowCount;
        if (cellWidth > cellHeight) {
            int horizontalPadding = (cellWidth - cellHeight) / 2;
            cellWidth = cellHeight;
            left = left + horizontalPadding;
            horizontalDis = horizontalDis + horizontalPadding;
            horizontalSpace = horizontalSpace + horizontalPadding * 2;
        } else {
            int verticalPadding = (cellHeight - cellWidth) / 2;
            cellHeight = cellWidth;
            top = top + verticalPadding;
            verticalSpace = verticalSpace + verticalPadding * 2;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            page.getCells()[i] = new EmojiCell();
            page.getCells()[i].rect = new Rect(
                    left,
                    top,
                    cellWidth + left,
                    cellHeight + top);
            left = cellWidth + left + horizontalSpace;
            if (i % columnCount == (columnCount - 1)) {
                left = pageRect.left + horizontalDis;
                top = cellHeight + top + verticalSpace;
            }
        }
    }

    /**
     * Same square-cell scheme with equal top and bottom margins and no extra bottom padding; used
     * for AR index 0 on tab 3.
     */
    private void layoutSymbolCells(IEmojiPage page) {
        if (page == null) {
            return;
        }
        int top = topBarRect.top;
        int height = pageRect.height() + topBarRect.height();
        int horizontalDis = (int) (pageRect.width() * 0.043f);
        int horizontalSpace = (int) (pageRect.width() * 0.063f);
        int verticalDis = (int) (height * 0.1f);
        int verticalSpace = (int) (height * 0.105f);
        int left = pageRect.left + horizontalDis;
        top = top + verticalDis;
        cellWidth = (pageRect.width() - 2 * horizontalDis - 3 * horizontalSpace) / columnCount;
        cellHeight = (height - verticalDis * 2 - verticalSpace) / rowCount;
        if (cellWidth > cellHeight) {
            int horizontalPadding = (cellWidth - cellHeight) / 2;
            cellWidth = cellHeight;
            left = left + horizontalPadding;
            horizontalDis = horizontalDis + horizontalPadding;
            horizontalSpace = horizontalSpace + horizontalPadding * 2;
        } else {
            int verticalPadding = (cellHeight - cellWidth) / 2;
            cellHeight = cellWidth;
            top = top + verticalPadding;
            verticalSpace = verticalSpace + verticalPadding * 2;
        }
        for (int i = 0; i < page.getCells().length; i++) {
            page.getCells()[i] = new EmojiCell();
            page.getCells()[i].rect = new Rect(
                    left,
                    top,
                    cellWidth + left,
                    cellHeight + top);
            left = cellWidth + left + horizontalSpace;
            if (i % columnCount == (columnCount - 1)) {
                left = pageRect.left + horizontalDis;
                top = cellHeight + top + verticalSpace;
            }
        }
    }

    /**
     * Returns the prebuilt page at pageIndex, or null at or past pageCount. Its cells are laid out
     * on first use, and every cell is bound, which renders symbol text into bitmaps.
     */
    private final IEmojiPage getPage(int pageIndex) {
        IEmojiPage page = null;
        if (pageCount > pageIndex)
            page = pageList.get(pageIndex);
        if (page != null) {
            if (page.getCells() != null && page.getCells().length != 0 && page.getCells()[0].rect == null) {
                layoutPage(page);
            }
            page.setPageIndex(pageIndex);
            for (int i = 0; i < page.getCells().length; i++) {
                bindCell(page.getCells()[i], i, pageIndex);
            }
        }
        return page;
    }

    /**
     * Fills one cell of a prebuilt page from its own content; cellIndex is the position within the
     * page.
     */
    private void bindCell(EmojiCell cell, int cellIndex, int pageIndex) {
        Bitmap bitmap = null;
        boolean isText = false;
        int descColor = 0;
        int cellID = cell.index;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_FOOD:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_ACTIVITY:
                if ((cellIndex % cellsPerPage == (cellsPerPage - 1))) {
                    // last cell of each page is the delete key
                    cell.drawable = deleteDrawable;
                    // 983076 is 0xF0000 | 36, so onUppercaseKey masks it back to key 36, the key
                    // the delete button sends.
                    cell.index = 983076;
                } else {
                    bitmap = EmojiPicsDrawer.getInstance().loadBitmap(cellID);
                    if (bitmap != null) {
                        // Ids at or beyond the manager's name count keep whatever the cell held.
                        if (cellID < AbsEmojiPicsManager.getInstance().getNameCount()) {
                            cell.drawable = new BitmapDrawable(mResources, bitmap);
                            cell.index = cellID;
                        }
                    } else {
                        cell.reset();
                    }
                }
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                if (cell.content != null) {
                    // Text is rendered to a bitmap the size of the cell rect; cells without
                    // content keep a preset drawable, such as the collection's plus and settings
                    // cells.
                    bitmap = renderText(cell.content.text, cell.rect);
                    if (bitmap != null) {
                        cell.index = cellID;
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                    } else {
                        cell.reset();
                    }
                } else if (cell.drawable == null) {
                    cell.reset();
                }
                if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                    // Whale cells pass paddingUnit × 4 as the descColor argument of
                    // updateDrawRect.
                    descColor = Global.paddingUnit * 4;
                }
                break;
            case TIETU_DOWNLOAD:
                if (tietuItems == null || tietuItems.length == 0) {
                    return;
                }
                if (cellID < tietuItems.length && tietuItems[cellID].second != null) {
                    bitmap = loadBitmap(tietuItems[cellID].second);
                    if (bitmap != null) {
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                        cell.index = cellID;
                        if (!CollectionUtil.isEmpty(tietuDescs)) {
                            if (cellID < tietuDescs.length) {
                                cell.desc = tietuDescs[cellID];
                            } else {
                                cell.desc = null;
                            }
                        } else {
                            cell.desc = null;
                        }
                    } else {
                        cell.reset();
                    }
                } else {
                    cell.reset();
                }
                if (tietuFlag) {
                    isText = true;
                }
                break;
            default:
                break;
        }
        if (cell != null) {
            cell.updateDrawRect(bitmap, descColor, isText, currentEmojiType);
        }
    }

    /**
     * Centres the text box vertically: baseline = top + (height − text height) / 2 − font top. A
     * 60 px rect at y 0 with metrics top −30 and bottom 8 gives 11 + 30 = 41.
     */
    private void drawCenteredText(Canvas c, String s, Rect r, Paint p) {
        Paint.FontMetricsInt fmi = p.getFontMetricsInt();
        int baseline = r.top + (r.bottom - r.top - fmi.bottom + fmi.top) / 2 - fmi.top;
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(s, r.centerX(), baseline, p);
    }

    /**
     * Fills a reused page with cellsPerPage consecutive data indices starting at firstCellIndex,
     * resetting each cell first so nothing of the page shown before remains. With 8 cells per
     * page, AR_MYEMOJI page 0 covers indices −1 to 6 and page 1 covers 7 to 14.
     */
    private final void bindPage(IEmojiPage page, int pageIndex) {
        page.setPageIndex(pageIndex);
        int i = firstCellIndex(pageIndex), iEnd = i + cellsPerPage, n = 0;
        for (; i < iEnd; i++, n++) {
            if (page.getCells()[n] == null) {
                page.getCells()[n] = new EmojiCell();
            } else {
                page.getCells()[n].reset();
            }
            bindCellData(page.getCells()[n], i, iEnd, n, pageIndex);
        }
    }

    /**
     * Resolves a data index, which may be −1 or past the end, into the cell's drawable and index;
     * indices with no data leave the cell reset.
     */
    private void bindCellData(EmojiCell cell, int cellIndex, int indexEnd, int cellListIndex, int pageIndex) {
        Bitmap bitmap = null;
        boolean isText = false;
        int descColor = 0;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_FOOD:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_ACTIVITY:
                // For emoji the data index picks an id from the group of the current type, and the
                // cell's index becomes that emoji id.
                if (cellIndex < (emojiIdLists != null && currentEmojiType.getId() < emojiIdLists.size() ? emojiIdLists.get(currentEmojiType.getId()).size(
                ) : 0)) {
                    int cellID = emojiIdLists.get(currentEmojiType.getId()).get(cellIndex);
                    bitmap = EmojiPicsDrawer.getInstance().loadBitmap(cellID);
                    if (bitmap != null) {
                        if (cellIndex < AbsEmojiPicsManager.getInstance().getNameCount()) {
                            cell.drawable = new BitmapDrawable(mResources, bitmap);
                            cell.index = cellID;
                        }
                    } else {
                        cell.reset();
                    }
                }
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_DOWNLOAD:
            case SYM_CHAR_COLLECTION:
                if (cell.content != null) {
                    bitmap = renderText(cell.content.text, cell.rect);
                    if (bitmap != null) {
                        cell.index = cellIndex;
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                    } else {
                        cell.reset();
                    }
                } else if (cell.drawable == null) {
                    cell.reset();
                }
                if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                    descColor = Global.paddingUnit * 4;
                }
                break;
            case TIETU_DOWNLOAD:
                if (tietuItems == null || tietuItems.length == 0) {
                    return;
                }
                if (cellIndex < tietuItems.length && tietuItems[cellIndex].second != null) {
                    bitmap = loadBitmap(tietuItems[cellIndex].second);
                    if (bitmap != null) {
                        cell.drawable = new BitmapDrawable(mResources, bitmap);
                        cell.index = cellIndex;
                        if (!CollectionUtil.isEmpty(tietuDescs)) {
                            if (cellIndex < tietuDescs.length) {
                                cell.desc = tietuDescs[cellIndex];
                            } else {
                                cell.desc = null;
                            }
                        } else {
                            cell.desc = null;
                        }
                    } else {
                        cell.reset();
                    }
                } else {
                    cell.reset();
                }
                if (tietuFlag) {
                    isText = true;
                }
                break;
            // Thumbnails are decoded from the material's thumbnail path through the LRU cache;
            // loaded marks Live2D materials for the badge in drawPage.
            case AR_RECOMMEND:
                if (cellIndex >= 0 && cellIndex < arMaterialList.size()) {
                    String path = ARMaterialManager.getThumbnailUrl(arMaterialList.get(cellIndex));
                    bitmap = loadBitmap(path);
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = cellIndex;
                    cell.loaded = (arMaterialList.get(cellIndex).getType() == ARMaterialType.LIVE2D);
                } else {
                    cell.reset();
                }
                break;
            case AR_MYEMOJI:
                if (cellIndex == -1) {
                    // index -1 is the leading "create" cell
                    cell.drawable = arCreateDrawable;
                    // 983169 is 0xF0000 | 129, so onUppercaseKey treats it as a function cell and
                    // starts the AR module flow.
                    cell.index = 983169;
                    break;
                }
                if (cellIndex >= 0 && cellIndex < arEmojiList.size()) {
                    AREmojiInfo emoji = arEmojiList.get(cellIndex);
                    bitmap = loadBitmap(emoji.thumbPath);
                    // Video emoji get the video mark drawn at the thumbnail's bottom-right corner.
                    if (emoji.isVideo() && bitmap != null) {
                        if (videoMarkBitmap == null) {
                            videoMarkBitmap = BitmapFactory.decodeResource(Global.getAppContext().getResources(), R.drawable.aremoji_video_mark);
                        }
                        bitmap = BitmapNightUtil.overlay(bitmap, videoMarkBitmap, bitmap.getWidth() - videoMarkBitmap.getWidth(), bitmap.getHeight() - videoMarkBitmap.getHeight());
                    }
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = cellIndex;
                } else {
                    cell.reset();
                }
                break;
            case TIETU_RECENT:
                List<TietuInfo> recentTietus = tietuRecentManager.getTietuInfos();
                if (cellIndex >= 0 && cellIndex < recentTietus.size()) {
                    TietuInfo tietuItem = recentTietus.get(cellIndex);
                    String imagePath = tietuRecentManager.getImagePath(tietuItem);
                    cell.desc = tietuItem.Des;
                    bitmap = loadBitmap(imagePath);
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = cellIndex;
                } else {
                    cell.reset();
                }
                break;
            case TIETU_RECOMMEND:
                if (cellIndex >= 0 && cellIndex < recommendTietuList.size()) {
                    TietuInfo tietuItem = recommendTietuList.get(cellIndex);
                    cell.desc = tietuItem.Des;
                    String imagePath = tietuRecommendManager.getImageFilePath(tietuItem);
                    bitmap = loadBitmap(imagePath);
                }
                if (bitmap != null) {
                    cell.drawable = new BitmapDrawable(mResources, bitmap);
                    cell.index = cellIndex;
                } else {
                    cell.reset();
                }
                break;
            default:
                break;
        }
        if (cell != null) {
            cell.updateDrawRect(bitmap, descColor, isText, currentEmojiType);
        }
    }

    /**
     * Looks the path up in the LRU cache and decodes the file on a miss; failed decodes are not
     * cached, so they are tried again on the next bind.
     */
    private final Bitmap loadBitmap(String fullPathName) {
        Bitmap bitmap = null;
        if (fullPathName == null) {
            return bitmap;
        }
        bitmap = bitmapCache.get(fullPathName);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(fullPathName);
            if (bitmap != null) {
                bitmapCache.put(fullPathName, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Loads the data for the current type, sets totalCells and then lets buildPages turn it into
     * pages. currentPage is reset to 0 here.
     */
    private final void loadTabData() {
        currentPage = 0;
        totalCells = 0;
        clearPageData();
        ImeService context = inputEventHandler.imeService;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_FOOD:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_ACTIVITY:
                // The id groups are loaded once and shared by all emoji types.
                if (emojiIdLists == null) {
                    if (emojiPicsManager == null) {
                        emojiPicsManager = AbsEmojiPicsManager.getInstance();
                    }
                    emojiIdLists = emojiPicsManager.loadGroups();
                }
                if (emojiIdLists != null && currentEmojiType.getId() < emojiIdLists.size()) {
                    totalCells = emojiIdLists.get(currentEmojiType.getId()).size();
                }
                break;
            case SYM_CHAR_DAZHAOHU:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/dazhaohu", true);
                break;
            case SYM_GROUPCHAR:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/chargroup", true);
                break;
            case SYM_WHALE:
                // Screens with scale below 1.5 use the whaleL set, others whaleH.
                String fileName = Global.screenScale < 1.5 ? "syms/whaleL" : "syms/whaleH";
                symbolPkg = TextSymbolManager.loadPkg(context, fileName, true);
                break;
            case SYM_RECENT:
                symbolPkg = TextSymbolManager.loadPkg(context, "sym_recent", true);
                break;
            case SYM_CHAR_KAIXIN:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/kaixin", true);
                break;
            case SYM_CHAR_DONGWUYUAN:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/dongwuyuan", true);
                break;
            case SYM_CHAR_GAOGUAI:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/gaoguai", true);
                break;
            case SYM_CHAR_HAIXIU:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/haixiu", true);
                break;
            case SYM_CHAR_JINGYA:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/jingya", true);
                break;
            case SYM_CHAR_KUNJUAN:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/kunjuan", true);
                break;
            case SYM_CHAR_NANSHOU:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/nanshou", true);
                break;
            case SYM_CHAR_SHENGQI:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/shengqi", true);
                break;
            case SYM_CHAR_WUYU:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/wuyu", true);
                break;
            case SYM_CHAR_XIHUAN:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/xihuan", true);
                break;
            case SYM_CHAR_XIONGDONGDONG:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/xiongdongdong", true);
                break;
            case SYM_CHAR_HOT:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/hot_sym", false);
                break;
            case SYM_DOWNLOAD:
                String name = Global.emojiPkgManager.categoryOrder.get(currentTab).get(tabIndex);
                symbolPkg = Global.emojiPkgManager.getSymPkg(name);
                break;
            case SYM_CHAR_COLLECTION:
                symbolPkg = TextSymbolManager.loadPkg(context, "collection", false);
                break;
            case TIETU_DOWNLOAD:
                if (tabIndex >= 0) {
                    String tieName = Global.emojiPkgManager.categoryOrder.get(currentTab).get(tabIndex);
                    tietuItems = Global.emojiPkgManager.getTietuPairs(tieName);
                    tietuDescs = Global.emojiPkgManager.getDescriptions(tieName);
                    tietuFlag = Global.emojiPkgManager.isWildPkg(tieName);
                    totalCells = tietuItems == null ? 0 : tietuItems.length;
                }
                break;
            case AR_RECOMMEND:
                if (arMaterialList == null) {
                    arMaterialList = arMaterialManager.getMaterialsByCategory(ARMaterialCategroyList.ARMaterialCategroy.createRecommendCategory());
                }
                totalCells = arMaterialList.size();
                break;
            case AR_MYEMOJI:
                if (arEmojiList == null) {
                    // queryEmojisSync's callback assigns arEmojiList, and its size is read right
                    // after, so the list must be set by the time the call returns.
                    AREmojiManager.getInstance(Global.getAppContext()).queryEmojisSync(list -> arEmojiList = list);
                }
                final int arEmojiSize = arEmojiList.size();
                PreferenceManager.mmkvPreference.putInt("ar_emoji_count", arEmojiSize).apply();
                // One extra cell for the create entry at index −1.
                totalCells = arEmojiSize + 1;
                break;
            case AR_MANAGER:
                break;
            case TIETU_RECENT:
                final int recentSize = tietuRecentManager.getTietuInfos().size();
                // An empty recent list still counts as one cell so a page exists to show the hint.
                totalCells = recentSize == 0 ? 1 : recentSize;
                tietuFlag = false;
                break;
            case TIETU_RECOMMEND:
                if (recommendTietuList == null || recommendTietuList.size() == 0) {
                    recommendTietuList = tietuRecommendManager.getTietuInfos();
                }
                tietuFlag = tietuRecommendManager.isWildEmoji();
                totalCells = recommendTietuList.size();
                break;
            case TIETU_RECOMMENT_TYPE:
                symbolPkg = null;
                break;
            default:
                symbolPkg = TextSymbolManager.loadPkg(context, "syms/dazhaohu", true);
                break;
        }
        // For symbol packages the count is the package size; built-in packages get the shared cell
        // id that onUppercaseKey passes to adjustEmojiRelation.
        if (symbolPkg != null) {
            totalCells = symbolPkg.mList != null ? symbolPkg.mList.size() : 0;
            if (currentEmojiType != EmojiPkgManager.DefaultEmoji.SYM_DOWNLOAD) {
                symbolPkg.mCellID = EmojiPkgManager.symCellId;
            }
        }
        // The collection adds the plus cell, and the settings cell too when it has symbols: 0
        // symbols give 1 cell, 5 symbols give 7.
        if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
            if (totalCells == 0) {
                totalCells += 1;
            } else {
                totalCells += 2;
            }
        }
        buildPages(totalCells);
    }

    /**
     * Symbol types get prebuilt, variable-size pages from fillCells; every other type uses the
     * fixed grid, whose page count is the ceiling of totalCells / cellsPerPage. The cells array is
     * sized to totalCells.
     */
    private void buildPages(int totalCells2) {
        EmojiCell[] cells = new EmojiCell[totalCells2];
        boolean bFillAll = true;
        useFixedGrid = false;
        switch (currentEmojiType) {
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_CHAR_COLLECTION:
                useFixedGrid = false;
                break;
            case AR_RECOMMEND:
            case AR_MYEMOJI:
            case AR_MANAGER:
                bFillAll = false;
                useFixedGrid = true;
                break;
            default:
                useFixedGrid = true;
                bFillAll = false;
                break;
        }
        if (useFixedGrid) {
            computePageCount();
        }
        if (bFillAll) {
            fillCells(cells);
        }
    }

    /**
     * Ceiling division: 100 cells at 32 per page give 3 full pages plus one for the remaining 4.
     */
    private void computePageCount() {
        pageCount = totalCells / cellsPerPage;
        if ((totalCells % cellsPerPage) != 0) {
            pageCount++;
        }
    }

    /**
     * Builds the cell list for symbol types and splits it into pages. The collection puts the plus
     * cell at 0 and, with more than two cells, the settings cell last, shifting symbols up by one:
     * 5 symbols give plus, s0 to s4, settings.
     */
    private void fillCells(EmojiCell[] cells) {
        int start = 0, end = cells.length;
        if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION) {
            start = 1;
            cells[0] = new EmojiCell(CellType.OneXOne);
            cells[0].index = 983158;
            cells[0].drawable = plusDrawable;
            cells[0].setPositionType(PositionType.First);
            if (end > 2) {
                cells[cells.length - 1] = new EmojiCell(CellType.OneXOne);
                cells[cells.length - 1].index = 983159;
                cells[cells.length - 1].drawable = settingDrawable;
                cells[cells.length - 1].setPositionType(PositionType.Last);
                end = cells.length - 2;
            } else {
                end = cells.length - 1;
            }
        }
        pageList = new ArrayList<>();
        for (int i = 0; i < end; i++) {
            CellType cellType = CellType.OneXOne;
            // Text with a line break takes a 2x2 cell, text longer than 10 characters 1x2,
            // anything else 1x1.
            if (symbolPkg.mList.get(i).text.indexOf("\n") != -1) {
                cellType = CellType.TwoXTwo;
            } else {
                if (symbolPkg.mList.get(i).text.length() > 10) {
                    cellType = CellType.OneXTwo;
                }
            }
            cells[i + start] = new EmojiCell(cellType);
            cells[i + start].index = i;
            cells[i + start].content = symbolPkg.mList.get(i);
        }
        if (cells != null && cells.length != 0) {
            PagesDivider<EmojiCell> divider = new PagesDivider<>(EmojiCell.class);
            // SYM_RECENT and SYM_CHAR_COLLECTION pass 4 to the divider, other types 0; pageCount
            // is then the number of pages produced.
            int packageSize = currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_RECENT ? 4 : 0;
            packageSize = currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION ? 4 : packageSize;
            pageList.addAll(divider.divide(cells, packageSize));
        }
        pageCount = pageList.size();
    }

    /**
     * Data index of a page's first cell: page × cellsPerPage, one less for SYM_CHAR_COLLECTION and
     * AR_MYEMOJI so page 0 starts at −1; emoji types start at 0 when no emojiPicsManager is set.
     */
    private final int firstCellIndex(int pageIndex) {
        int first;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_FOOD:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_ACTIVITY:
            case EMOJI_RECENT:
                first = 0;
                if (emojiPicsManager != null) {
                    first = pageIndex * cellsPerPage;
                }
                break;
            case SYM_CHAR_COLLECTION:
                first = pageIndex * cellsPerPage - 1;
                break;
            case AR_MYEMOJI:
                first = pageIndex * cellsPerPage - 1;
                break;
            default:
                first = pageIndex * cellsPerPage;
                break;
        }
        return first;
    }

    /**
     * handleClick returns false on each of its paths, so after any click action it performs, the
     * else branch clears the touch, reverses the press animation and, after a swipe, snaps to a
     * page.
     */
    @Override
    protected void onRelease() {
        cancelLongPressTimer();
        if (!touchInSubList && handleClick()) {
            inputEventHandler.update();
        } else {
            resetTouch();
            if (subList != null) {
                subList.clearFocus();
            }
            reverseAnim();
            if (!needsPageSnap) {
                isAnimatingScroll = false;
            } else {
                needsPageSnap = false;
                snapPage();
            }
        }
    }

    /**
     * The snap target is set before checkTabEdge, which may switch category and reset scrolling
     * altogether.
     */
    private void snapPage() {
        startSnapAnim();
        checkTabEdge();
    }

    /**
     * Starts a snap only when the offset is between pages. With 1000 px pages at mOffset 2300 on
     * page 2, a forward drag targets 3000 if page 3 exists and otherwise keeps the old target; a
     * backward drag targets 2000.
     */
    private void startSnapAnim() {
        boolean changePage = mOffset % pageRect.width() > 0;
        if (changePage) {
            if (mOffset > lastOffset) {
                if ((currentPage + 1) * pageRect.width() <= (pageCount - 1) * pageRect.width()) {
                    scrollTarget = (currentPage + 1) * pageRect.width();
                }
            } else {
                scrollTarget = currentPage * pageRect.width();
            }
            animStep = 0;
            computeAnimOffsets();
        }
    }

    /**
     * Overscroll before the first page opens the previous category at its last page (offset −1
     * with lastTabLogic true); overscroll past the last page opens the next category at page 0. At
     * the first or last category the offset is clamped instead. maxTabIdx counts recommend tabs,
     * and an index beyond it falls back to 0.
     */
    private void checkTabEdge() {
        boolean lastTab = false;
        boolean firstTab;
        int maxTabIdx = Global.emojiPkgManager.categoryOrder.get(currentTab).size() - 1;
        if (recommendDraw != null) {
            maxTabIdx += recommendDraw.getTabCount(currentTab);
        }
        if (selectedIndex > maxTabIdx) {
            selectedIndex = 0;
        }
        if (selectedIndex == 0) {
            if (mOffset < 0) mOffset = 0;
            firstTab = true;
        } else {
            if (mOffset < 0) {
                selectTabInternal(currentTab, selectedIndex - 1, -1, true, false);
                categoryView.scrollToSelected();
            }
            firstTab = false;
        }
        if (selectedIndex == maxTabIdx) {
            if (mOffset > (pageCount - 1) * pageRect.width() && pageCount > 0)
                mOffset = (pageCount - 1) * pageRect.width();
            lastTab = true;
        } else {
            if (mOffset > (pageCount - 1) * pageRect.width() && pageCount > 0) {
                // On tab 3, overscroll from index 1 does not move on to index 2.
                if (currentTab == 3 && selectedIndex + 1 == 2) {
                    return;
                }
                selectTabAt(currentTab, selectedIndex + 1, false);
                categoryView.scrollToSelected();
            }
        }
        updateRecommendFocusAll(firstTab, lastTab);
    }

    /**
     * Records the down point as the touch, re-enables the press highlight and animates the pressed
     * cell on tietu and AR tabs. A press on the tab 0 delete button sends key 36 at once; the
     * category strip and the recommend area receive their own down events.
     */
    @Override
    protected void onKeyPressed() {
        lastTouchX = downX;
        lastTouchY = downY;
        selectedEffectEnabled = true;
        if (!isRecommendShowing && (currentTab == 2 || currentTab == 3)) {
            EmojiCell cell = findCell(downX, downY);
            if (isValidCell(cell)) {
                animatePress(cell);
            }
        }
        if (currentTab == 0 && leftButtonRect != null && leftButtonRect.contains(lastTouchX, lastTouchY)) {
            inputEventHandler.handleKey(36);
        } else if (categoryRect != null && categoryRect.contains(downX, downY)) {
            categoryView.onTouchDown(downX, downY);
        } else if (isRecommendShowing && recommendDraw.contains(downX, downY)) {
            recommendDraw.onDown(downX, downY);
        }
    }

    /**
     * Moves go to the category strip or, on recommend tabs, the recommend area; scrolling the
     * latter also marks a snap as needed on release.
     */
    @Override
    protected void onAfterMove() {
        if (categoryRect != null && categoryRect.contains(downX, downY)) {
            categoryView.onTouchMove(downX, downY);
        } else if (isRecommendShowing && recommendDraw.contains(downX, downY)) {
            recommendDraw.onScroll(downX, downY);
            needsPageSnap = true;
        }
    }

    /**
     * Jumps to the last frame before stopping, so the GIF shows its final frame and the badge
     * logic in drawBitmapInRect sees it as stopped.
     */
    private void stopGif(GifDrawable drawable) {
        if (drawable != null) {
            drawable.seekToFrame(drawable.getNumberOfFrames() - 1);
            drawable.stop();
        }
    }

    /**
     * Runs the action for a tap that went down and came up on the same bottom-bar button; the
     * store button needs only the down point. The add button logs action 104 and then opens target
     * 59 on tab 0, sends key 113 on tab 2 or key 120 on tab 1, stopping that tab's GIF and
     * clearing its GIF and badge flags. An accepted touch up on the category strip leaves empty
     * store mode.
     */
    private final boolean handleClick() {
        if (touchInSubList || touchInCandArea) {
            return false;
        }
        if (rightButtonRect != null && rightButtonRect.contains(downX, downY)
                && rightButtonRect.contains(lastTouchX, lastTouchY)) {
            inputEventHandler.handleKey(4);
        } else if (tietuStoreRect != null && tietuStoreRect.contains(downX, downY)) {
            inputEventHandler.handleKey(113);
        } else if (addButtonRect != null && addButtonRect.contains(downX, downY)
                && addButtonRect.contains(lastTouchX, lastTouchY)) {
            ActionLogger.getInstance().log(104);
            if (currentTab == 0) {
                IntentManager.startTarget(inputEventHandler.imeService, (byte) 59, null);
            } else if (currentTab == 2) {
                if (symbolGifDrawable != null && symbolGifDrawable.isRunning()) {
                    stopGif(symbolGifDrawable);
                    Global.option.setFlag(2785, false);
                }
                inputEventHandler.handleKey(113);
                Global.option.setFlag(2623, false);
            } else if (currentTab == 1) {
                if (tietuGifDrawable != null && tietuGifDrawable.isRunning()) {
                    stopGif(tietuGifDrawable);
                    Global.option.setFlag(2784, false);
                }
                inputEventHandler.handleKey(120);
                Global.option.setFlag(2622, false);
            }
        } else if (!needsPageSnap) {
            updateRecommendFocusAll(false, false);
        }
        if (categoryRect != null && categoryView.isInRange(downX, downY) && categoryView.onTouchUp(downX, downY)) {
            emptyStoreMode = false;
        }
        return false;
    }

    /**
     * Forwards a release to the recommend area when it shows and contains the down point, along
     * with whether the first or last category is selected.
     */
    private void updateRecommendFocusAll(boolean firstTab, boolean lastTab) {
        if (isRecommendShowing && recommendDraw.contains(downX, downY)) {
            recommendDraw.onRelease(downX, downY, firstTab, lastTab);
        }
    }

    @Override
    public boolean isInSubList(int x, int y) {
        if (rightButtonRect != null && rightButtonRect.contains(x, y)) return false;
        return false;
    }

    /**
     * Precomputes eight offsets from mOffset to scrollTarget with steps shrinking by 1.8: step i
     * moves 1.8^(7−i) / 136.5 of the distance, 136.5 being (1.8^8 − 1) / 0.8, the sum of all
     * weights. A 1000 px move starts with about 449 px and ends with about 8 px. Half a pixel is
     * added in the direction of travel and each value is clamped so the target is not passed.
     */
    private final void computeAnimOffsets() {
        scrollAnimOffsets = new double[ANIMATION_STEPS];
        double offset = scrollTarget - mOffset;
        double dependsOnPageWidth = (Math.pow(ANIMATION_SCALE, ANIMATION_STEPS) - 1) / (ANIMATION_SCALE - 1.0);
        double originOffset = mOffset;
        if (dependsOnPageWidth > 0) {
            for (int i = 0; i < ANIMATION_STEPS; ++i) {
                double increment = Math.pow(ANIMATION_SCALE, ANIMATION_STEPS - i - 1) * offset / dependsOnPageWidth;
                if (increment > 0) {
                    originOffset += increment + 0.5;
                    if (originOffset > scrollTarget) {
                        originOffset = scrollTarget;
                    }
                } else if (increment < 0) {
                    originOffset += increment - 0.5;
                    if (originOffset < scrollTarget) {
                        originOffset = scrollTarget;
                    }
                } else {
                    scrollAnimOffsets[i] = scrollTarget;
                    continue;
                }
                scrollAnimOffsets[i] = originOffset;
            }
        }
    }

    /**
     * Acts on a release over a cell: commits the emoji name, symbol text, tietu or AR emoji, or
     * runs the function a function cell encodes. Symbol and AR emoji commits and unmatched cases
     * end with key 4 and a redraw via backToKeyboard; emoji commits and successful tietu submits
     * stay on the panel.
     */
    @Override
    protected void onUppercaseKey(int code, int keyCount) {
        boolean backToKeyboard = false;
        if (currentEmojiType == null || selectedCellId < 0) return;
        ImeService context = inputEventHandler.imeService;
        switch (currentEmojiType) {
            case EMOJI_SYMBOL:
            case EMOJI_FLAG:
            case EMOJI_FOOD:
            case EMOJI_TRAVEL:
            case EMOJI_OBJECT:
            case EMOJI_BEAR:
            case EMOJI_HAPPY:
            case EMOJI_RECENT:
            case EMOJI_ACTIVITY:
                // selectedCellId is an emoji id here; committing also updates single-character
                // relations, the recent ids and a usage counter.
                if (selectedCellId <= emojiPicsManager.getNameCount()) {
                    String tempName = emojiPicsManager.getEmojiName(selectedCellId, (byte) 4);
                    if (emojiPicsManager.isSingleChar(tempName) && Global.imeCore != null) {
                        Global.imeCore.adjustEmojiRelation(emojiPicsManager.firstChar(tempName), 0);
                    }
                    String emojiName = emojiPicsManager.getEmojiName(selectedCellId, (byte) 1);
                    Global.emojiCommitted = true;
                    inputEventHandler.handleEmojiInput(emojiName);
                    Global.lastCommitText = null;
                    emojiPicsManager.updateRecentIds(emojiIdLists, selectedCellId);
                    if (!Global.option.getFlag(2595)) {
                        Global.option.setFlag(2595, true);
                    }
                    Global.option.addCount((short) 302);
                    break;
                }
                // function cells carry 0xF0000 | key code
                if ((selectedCellId & 0xff0000) == 983040) {
                    int keyValue = selectedCellId & 0xffff;
                    // A release after the delete repeat has fired sends nothing more; key 128
                    // opens target 59, the same target the add button opens on tab 0.
                    if (keyValue != 36 || !longPressFired2) {
                        if (keyValue == 128) {
                            IntentManager.startTarget(inputEventHandler.imeService, (byte) 59, null);
                        } else {
                            inputEventHandler.handleKey(keyValue);
                            cancelLongPressTimer();
                        }
                    }
                }
                break;
            case SYM_CHAR_DAZHAOHU:
            case SYM_CHAR_KAIXIN:
            case SYM_CHAR_DONGWUYUAN:
            case SYM_RECENT:
            case SYM_CHAR_JINGYA:
            case SYM_CHAR_KUNJUAN:
            case SYM_CHAR_NANSHOU:
            case SYM_CHAR_SHENGQI:
            case SYM_CHAR_WUYU:
            case SYM_CHAR_XIHUAN:
            case SYM_CHAR_GAOGUAI:
            case SYM_CHAR_HAIXIU:
            case SYM_CHAR_XIONGDONGDONG:
            case SYM_CHAR_HOT:
            case SYM_DOWNLOAD:
            case SYM_GROUPCHAR:
            case SYM_WHALE:
            case SYM_CHAR_COLLECTION:
                // The collection's plus cell (983158) and settings cell (983159) mask to keys 118
                // and 119.
                if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION
                        && (selectedCellId & 0xff0000) == 983040) {
                    int keyValue = selectedCellId & 0xffff;
                    if (keyValue == 118) {
                        boolean needBuy;
                        // needBuy is true below 10 pages, and at exactly 10 pages when the last
                        // page's cells cover less than a full page by area; above 10 it is false.
                        // True opens target 75, otherwise target 74 with "true".
                        if (pageCount >= 10) {
                            IEmojiPage lastPage = pageList.get(pageCount - 1);
                            if (pageCount == 10) {
                                EmojiCell[] cells = lastPage.getCells();
                                int len = 0;
                                for (EmojiCell cell : cells) {
                                    len += cell.cellType.getArea();
                                }
                                needBuy = len < cellsPerPage;
                            } else {
                                needBuy = false;
                            }
                        } else {
                            needBuy = true;
                        }
                        ActionLogger.getInstance().log(208);
                        if (needBuy) {
                            IntentManager.startTarget(context, (byte) 75, null);
                            return;
                        }
                        IntentManager.startTarget(context, (byte) 74, "true");
                        return;
                    }
                    if (keyValue == 119) {
                        ActionLogger.getInstance().log(212);
                        IntentManager.startTarget(context, (byte) 74, null);
                        backToKeyboard = true;
                        break;
                    }
                }

                // Indices past the package size commit nothing but still return to the keyboard.
                if (selectedCellId < symbolPkg.mList.size()) {
                    if (symbolPkg.mList.get(selectedCellId).id >= 0 && Global.imeCore != null) {
                        Global.imeCore.adjustEmojiRelation((char) symbolPkg.mList.get(selectedCellId).id, symbolPkg.mCellID);
                    }
                    inputEventHandler.commitText(symbolPkg.mList.get(selectedCellId).text);
                    // Group chars are followed by a line break; whale symbols are not added to the
                    // recent list, and each kind bumps its own counter.
                    if (currentEmojiType.equals(EmojiPkgManager.DefaultEmoji.SYM_GROUPCHAR)) {
                        inputEventHandler.commitText("\r\n");
                    }
                    if ((currentEmojiType != EmojiPkgManager.DefaultEmoji.SYM_WHALE)) {
                        TextSymbolManager.addRecent(context, symbolPkg.mList.get(selectedCellId));
                        Global.option.setFlag(2594, true);
                    }
                    if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_GROUPCHAR) {
                        Global.option.addCount((short) 310);
                    } else if (currentEmojiType == EmojiPkgManager.DefaultEmoji.SYM_WHALE) {
                        Global.option.addCount((short) 306);
                    } else {
                        Global.option.addCount((short) 318);
                    }
                    Global.lastCommitText = null;
                }
                backToKeyboard = true;
                break;
            case TIETU_DOWNLOAD:
                // The recent list is updated from the submit callback, once the tietu has been
                // submitted.
                if (selectedCellId < tietuItems.length) {
                    String tieName = Global.emojiPkgManager.categoryOrder.get(currentTab).get(tabIndex);
                    int tieIndex = selectedCellId;
                    Global.emojiPkgManager.submitTietu(tieName, tieIndex, Global.getEditorPackageName(), () -> {
                        TietuInfo tempItem = Global.emojiPkgManager.findTietuInfo(tieName, tieIndex);
                        String imagePath = Global.emojiPkgManager.getTietuImagePath(tempItem, tieName);
                        tietuRecentManager.saveRecent(tempItem, imagePath);
                    });
                    break;
                }
                backToKeyboard = true;
                break;
            case AR_RECOMMEND:
                ActionLogger.getInstance().log(758);
                ensureArModule(selectedCellId);
                break;
            case AR_MYEMOJI:
                if ((selectedCellId & 0xff0000) == 983040) {
                    ActionLogger.getInstance().log(764);
                    ensureArModule(selectedCellId);
                    break;
                }
                if (arEmojiList != null && selectedCellId >= 0 && selectedCellId < arEmojiList.size()) {
                    AREmojiInfo arEmoji = arEmojiList.get(selectedCellId);
                    StatisticsManager2.getInstance().addEvent(50182, arEmoji.type == 259
                            ? "gif" : (arEmoji.type == 257 ? "png" : "mp4"));
                    if (!Global.emojiPkgManager.onArEmojiAction(arEmoji, Global.getEditorPackageName())) {
                        String desc = arEmojiList.get(selectedCellId).shareText;
                        if (TextUtils.isEmpty(desc)) {
                            inputEventHandler.commitText(mResources.getString(R.string.aremoji_pic_submit_text));
                        } else {
                            inputEventHandler.commitText(desc);
                        }
                    }
                    backToKeyboard = true;
                    break;
                }
                if (!EmojiPkgManager.isStorageReady()) {
                    ToastUtil.showTextRes(context, R.string.sdcard_removed, Toast.LENGTH_SHORT);
                    return;
                }
                backToKeyboard = true;
                break;
            case TIETU_RECENT:
                List<TietuInfo> recentTietus = tietuRecentManager.getTietuInfos();
                if (selectedCellId < recentTietus.size()) {
                    TietuInfo info = recentTietus.get(selectedCellId);
                    String imagePath = tietuRecentManager.getCachePath(info);
                    tietuRecentManager.submit2(recentTietus.get(selectedCellId), () -> {
                        tietuRecentManager.saveRecent(info, imagePath);
                    });
                    break;
                }
                backToKeyboard = true;
                break;
            case TIETU_RECOMMEND:
                if (selectedCellId < recommendTietuList.size()) {
                    TietuInfo info = recommendTietuList.get(selectedCellId);
                    String imagePath = tietuRecommendManager.getImagePath(info);
                    tietuRecommendManager.submitTietu(recommendTietuList.get(selectedCellId), () -> {
                        tietuRecentManager.saveRecent(info, imagePath);
                    });
                    break;
                }
                backToKeyboard = true;
                break;
            default:
                backToKeyboard = true;
                break;
        }
        // Function cells are not reported as emoji use.
        if ((selectedCellId & 0xff0000) != 983040) {
            reportEmojiCell(currentTab, currentEmojiType, selectedCellId);
        }
        if (backToKeyboard) {
            inputEventHandler.handleKey(4);
            inputEventHandler.update();
        }
    }

    /**
     * Makes sure the AR module is present before opening the camera. If it was copied and its
     * directory exists, updateArModule decides whether to download. Otherwise missing files reset
     * the local version and timestamp to 0; when the inside version is newer than the local one, a
     * progress dialog shows while clearCache runs, and a true result stores the inside version as
     * local and marks the module copied. With nothing newer the camera opens directly.
     */
    @Deprecated
    private void ensureArModule(final int index) {
        boolean hasCopied = PreferenceManager.mmkvPreference.getBoolean(AR_MODULE_HAS_COPIED, false);
        boolean localExist = FileUtils.fileExists(ARModuleManager.getModuleDir());

        if (hasCopied && localExist) {
            updateArModule(index);
        } else {
            if (!localExist) {
                PreferenceManager.mmkvPreference
                        .putLong(AR_MODULE_LOCAL_VERSION, 0L)
                        .putLong(AR_MODULE_LOCAL_TIMESTAMP, 0L)
                        .apply();
            }

            long insideVersion = PreferenceManager.mmkvPreference.getLong(AR_MODULE_INSIDE_VERSION, 0L);
            long localVersion = PreferenceManager.mmkvPreference.getLong(AR_MODULE_LOCAL_VERSION, 0L);
            long localTimeStamp = PreferenceManager.mmkvPreference.getLong(AR_MODULE_LOCAL_TIMESTAMP, 0L);
            long updateTimeStamp = PreferenceManager.mmkvPreference.getLong(AR_MODULE_UPDATE_TIMESTAMP, 0L);

            if (insideVersion > localVersion) {
                showArProgress();
                AREmojiManager.getInstance(Global.getAppContext())
                        .clearCache(new IResultCallback() {
                            @Override
                            public void onResult(Object data) {
                                handleCopyResult((Boolean) data);
                            }

                            public void handleCopyResult(Boolean aBoolean) {
                                if (aBoolean) {
                                    PreferenceManager.mmkvPreference
                                            .putLong(AR_MODULE_LOCAL_VERSION, insideVersion)
                                            .putBoolean(AR_MODULE_HAS_COPIED, true)
                                            .apply();
                                } else {
                                    ThemeStatLogger.reportError(1795, "copy module error");
                                }

                                // The follow-up runs on the main thread: with no pending update
                                // the dialog is hidden and the camera opened, otherwise
                                // updateArModule handles the download.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (updateTimeStamp <= localTimeStamp) {
                                            hideArProgress();
                                            openArCamera(index);
                                        } else {
                                            updateArModule(index);
                                        }
                                    }
                                });
                            }
                        });
            } else {
                openArCamera(index);
            }
        }
    }

    /**
     * Downloads a module update when the update timestamp is newer than the local one, otherwise
     * opens the camera at once. The local version is sent with the download request.
     */
    @Deprecated
    private void updateArModule(final int index) {
        long localVersion = PreferenceManager.mmkvPreference.getLong(AR_MODULE_LOCAL_VERSION, 0L);
        long localTimeStamp = PreferenceManager.mmkvPreference.getLong(AR_MODULE_LOCAL_TIMESTAMP, 0L);
        long updateTimeStamp = PreferenceManager.mmkvPreference.getLong(AR_MODULE_UPDATE_TIMESTAMP, 0L);

        // if no need update, open ar screen
        if (updateTimeStamp <= localTimeStamp) {
            openArCamera(index);
        } else {
            final String moduleDir = ARModuleManager.getModuleDir();
            ARModuleManager.getModuleDir();
            showArProgress();

            AREmojiManager.getInstance(Global.getAppContext())
                    .downloadModule(new ProgressListener() {
                        @Override
                        public void onProgress(long read, long total, boolean done) {
                        }
                    }, new Callback<Downloader.Result>() {
                        @Override
                        public void onSuc(Downloader.Result result) {

                        }

                        @Override
                        public void onFail(int code, String reason) {
                            // A failed download reports the error, deletes the module directory,
                            // opens the camera on the main thread and stores the update timestamp
                            // as local, so the next call sees no pending update and does not
                            // request it again.
                            ThemeStatLogger.reportError(1796, "update module error" + reason);

                            FileUtils.delete(moduleDir);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideArProgress();
                                    openArCamera(index);
                                }
                            });
                            PreferenceManager.mmkvPreference
                                    .putLong(AR_MODULE_LOCAL_VERSION, localVersion)
                                    .putLong(AR_MODULE_LOCAL_TIMESTAMP, updateTimeStamp)
                                    .apply();
                        }
                    }, new IResultCallback() {
                        @Override
                        public void onResult(Object o) {
                            handleSubscription((ISubscription) o);
                        }

                        public void handleSubscription(ISubscription subscription) {
                        }
                    }, localVersion);
        }
    }

    /**
     * The dialog is created once, on the keyboard view, and reused.
     */
    private void showArProgress() {
        if (arProgressDialog == null) {
            arProgressDialog = new ARProgressDialog(Global.imeService
                    .softKeyboardView
                    .getView());
        }
        arProgressDialog.show();
    }

    private void hideArProgress() {
        if (arProgressDialog != null) {
            arProgressDialog.dismiss();
        }
    }

    /**
     * Opens the AR capture target, with the material id for recommend materials or null for the
     * create cell and missing ids. When the camera permission is missing the request is made and
     * the method returns without leaving the panel; the target then opens from the permission
     * callback. Otherwise key 4 returns to the keyboard.
     */
    private void openArCamera(int index) {
        final Context context = inputEventHandler.imeService;
        switch (currentEmojiType) {
            case AR_RECOMMEND:
                if (arMaterialList != null && index < arMaterialList.size()) {
                    final int materialId = getMaterialId(index);
                    if (!PermissionUtils.checkSelfPermission("android.permission.CAMERA")) {
                        PermissionManager.getInstance()
                                .requestPermission("android.permission.CAMERA", 0x10, new IPermissionListener() {
                                    @Override
                                    public void onPermissonChecked(boolean[] permissionAllGrant, int requestCode) {
                                        if (requestCode == 0 && permissionAllGrant.length == 1 && permissionAllGrant[0]) {
                                            IntentManager.startTarget(context, (byte) 95, materialId == -1 ? null : "" + materialId);
                                        }
                                    }
                                }, true);
                        return;
                    }
                    IntentManager.startTarget(context, (byte) 95, materialId == -1 ? null : "" + materialId);
                }
                break;
            case AR_MYEMOJI:
                // if no permission
                if (!PermissionUtils.checkSelfPermission("android.permission.CAMERA")) {
                    PermissionManager.getInstance()
                            .requestPermission("android.permission.CAMERA", 0x10, new IPermissionListener() {
                                @Override
                                public void onPermissonChecked(boolean[] permissionAllGrant, int requestCode) {
                                    if (requestCode == 0 && permissionAllGrant.length == 1 && permissionAllGrant[0]) {
                                        IntentManager.startTarget(context, (byte) 95, null);
                                    }
                                }
                            }, true);
                    return;
                }
                IntentManager.startTarget(context, (byte) 95, null);
                break;
            default:
                break;
        }

        inputEventHandler.handleKey(4);
        inputEventHandler.update();
    }

    /**
     * Returns −1 when the list is missing, the index is past the end or the entry is null.
     */
    private int getMaterialId(int index) {
        int materialId = -1;
        if (arMaterialList != null
                && index < arMaterialList.size()) {
            ARMaterial material = arMaterialList.get(index);
            materialId = material == null ? -1 : material.getId();
        }
        return materialId;
    }

    @Override
    protected void updateKeyState() {
        if (selectedCellId > -1)
            currentAction.code = 983149;
    }

    /**
     * Returns −1 while a cell, the back button or the category strip is under the finger,
     * otherwise 0.
     */
    @Override
    protected int getPressedKeyIndex() {
        if (selectedCellId >= 0
                || (rightButtonRect != null
                && rightButtonRect.contains(downX, downY))
                || (categoryRect != null
                && categoryRect.contains(downX, downY))
        ) {
            return -1;
        }
        return 0;
    }

    /**
     * Keeps the delete repeating every 63 ms until cancelLongPressTimer removes the callback.
     */
    private final void repostLongPressTimer() {
        if (longPressHandler2 != null) {
            longPressHandler2.postDelayed(this, LONG_PRESS_INTERVAL);
        }
    }

    /**
     * A Handler is created on demand for the calling thread's looper, and the fired flag is
     * cleared before the first tick.
     */
    private final void startLongPressTimer() {
        if (longPressHandler2 == null) {
            longPressHandler2 = new Handler();
        }
        longPressFired2 = false;
        longPressHandler2.postDelayed(this, LONG_PRESS_DELAY);
    }

    /**
     * Removing this Runnable and dropping the Handler ends the repeat; onRelease, tab switches,
     * symbol key handling and clean all call it.
     */
    private final void cancelLongPressTimer() {
        if (longPressHandler2 != null) {
            longPressHandler2.removeCallbacks(this);
        }
        longPressHandler2 = null;
        longPressFired2 = false;
    }

    /**
     * Each tick sends key 36, the delete key, marks the repeat as fired and schedules the next
     * tick.
     */
    @Override
    public void run() {
        inputEventHandler.handleKey(36);
        longPressFired2 = true;
        repostLongPressTimer();
    }

    /**
     * Logs one action id per tab opened through selectTab.
     */
    private void statTab(int index) {
        switch (index) {
            case 0:
                ActionLogger.getInstance().log(92);
                break;
            case 1:
                ActionLogger.getInstance().log(106);
                break;
            case 2:
                ActionLogger.getInstance().log(96);
                break;
            case 3:
                ActionLogger.getInstance().log(760);
                break;
            default:
                break;
        }
    }

    /**
     * Every tab switch also refreshes the recommend tietu list before logging event 50003 as tab
     * and type id, such as "2_5".
     */
    private void reportEmojiTab(int category, EmojiPkgManager.DefaultEmoji type) {
        refreshTietuRecommend(false);
        reportEmojiTabId(category, type.getId());
    }

    private void reportEmojiTabId(int category, int tabId) {
        StatisticsManager2.getInstance().addEvent(50003, category + "_" + tabId);
    }

    private void reportEmojiCell(int category, EmojiPkgManager.DefaultEmoji type, int id) {
        StatisticsManager2.getInstance().addEvent(50004, category + "_" + type.getId());
    }

    public String getString(int resId) {
        return mResources.getString(resId);
    }

    /**
     * Copies built-in DIY files from assets once: R.array.copycustom holds pairs of asset source
     * and target name under .emoji/diy/gen/ on external storage, and existing targets are left
     * alone. Flag 2858 is set only after the loop, so a storage permission failure returns early
     * and the copy runs again on the next resetSubList.
     */
    private void copyDiyFiles() {
        if (Global.option == null || Global.option.getFlag(2858)) {
            return;
        }
        String[] fileNames = Global.getAppContext().getResources().getStringArray(R.array.copycustom);
        for (int i = 0; fileNames != null && i < fileNames.length; i += 2) {
            String srcFile = fileNames[i];
            String dstFile;
            try {
                dstFile = FilesManager.getInstance().getSdcardPath(".emoji/diy/gen/")
                        + fileNames[i + 1];
            } catch (StoragePermissionException e) {
                return;
            }
            File file = new File(dstFile);
            if (!file.exists()) {
                FileUtils.copyAssetToFile(Global.imeService, srcFile, dstFile);
            }
        }
        Global.option.setFlag(2858, true);
    }

    /**
     * While a preview is open, the next touch only closes it: the popup is dismissed, the press
     * highlight turned off, the touch reset and onRelease run, and true is returned.
     */
    @Override
    protected boolean isTouchLocked() {
        boolean locked = false;
        if (previewShowing) {
            Global.keymapPopupView.dismiss();
            previewShowing = false;
            selectedEffectEnabled = false;
            resetTouch();
            onRelease();
            locked = true;
        }
        return locked;
    }

    /**
     * A long press on the tab 0 delete button starts the repeating delete. On tabs 2 and 3 outside
     * recommend tabs it previews the cell: tietu images prefer a .gif next to the file, tab 3
     * index 0 copies the material thumbnail, and AR emoji use a static or GIF drawable or, for
     * type 258 with no drawable, a video. Bitmap drawables are passed with false, others with
     * true. It returns false in every case.
     */
    @Override
    public boolean onLongPress(int poiX, int poiY) {
        if (currentTab == 0 && leftButtonRect != null
                && leftButtonRect.contains(poiX, poiY)) {
            startLongPressTimer();
        } else if ((currentTab == 2 || currentTab == 3)
                && !isRecommendShowing) {
            EmojiCell cell = findCell(poiX, poiY);
            if (isValidCell(cell)) {
                String videoPath = null;
                Drawable drawable = null;
                switch (currentTab) {
                    case 2:
                        if (tabIndex == 0) {
                            TietuInfo tietuItem = tietuRecentManager.getTietuInfos().get(cell.index);
                            String imagePath = tietuRecentManager.getCachePath(tietuItem);
                            drawable = getRecentDrawable(cell, imagePath);
                        } else if (tabIndex == 1) {
                            TietuInfo recommendTietu = recommendTietuList.get(cell.index);
                            String imagePath = tietuRecommendManager.getImagePath(recommendTietu);
                            drawable = getRecentDrawable(cell, imagePath);
                        } else {
                            drawable = getTietuDrawable(cell);
                        }
                        break;
                    case 3:
                        if (tabIndex == 0) {
                            drawable = cell.drawable.getConstantState().newDrawable();
                        } else if (tabIndex == 1) {
                            drawable = getArDrawable(cell);
                            if (drawable == null) {
                                AREmojiInfo emoji = arEmojiList.get(cell.index);
                                if (emoji.type == 258) {
                                    videoPath = emoji.url;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                EmojiPreviewDelegate emojiPreviewDelegate;
                if (drawable != null) {
                    emojiPreviewDelegate = new EmojiPreviewDelegate(Global.keymapPopupView, previewRect, false);
                    if (drawable instanceof BitmapDrawable) {
                        emojiPreviewDelegate.setPreviewDrawable(drawable, false);
                    } else {
                        emojiPreviewDelegate.setPreviewDrawable(drawable, true);
                    }
                    if (Global.keymapPopupView != null) {
                        Global.keymapPopupView.dismiss();
                        Global.keymapPopupView.setPopupHandler(emojiPreviewDelegate);
                        Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getContainer());
                        previewShowing = true;
                    }
                } else if (!TextUtils.isEmpty(videoPath)) {
                    emojiPreviewDelegate = new EmojiPreviewDelegate(Global.keymapPopupView, previewRect, true);
                    emojiPreviewDelegate.setVideoPath(videoPath);
                    if (Global.keymapPopupView != null) {
                        Global.keymapPopupView.dismiss();
                        // Hardware layers are used for video previews.
                        Global.keymapPopupView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        Global.keymapPopupView.setPopupHandler(emojiPreviewDelegate);
                        Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getContainer());
                        previewShowing = true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts cells with a drawable and an index from 0 to totalCells; the create cell at −1 is
     * rejected, as are function cells whenever totalCells is below their 0xF0000-based index.
     */
    private boolean isValidCell(EmojiCell cell) {
        return cell != null && cell.index <= totalCells && cell.index >= 0 && cell.drawable != null;
    }

    /**
     * Same coordinate mapping as findTouchedCell but returns the cell itself; leftPage must be
     * set.
     */
    private EmojiCell findCell(int poiX, int poiY) {
        if (pageRect != null) {
            int offset = mOffset % pageRect.width();
            int adjustedX = poiX + offset;
            int adjustedY = poiY;
            IEmojiPage curPage = leftPage.getPageIndex() == currentPage ? leftPage : rightPage;
            for (EmojiCell cell : curPage.getCells()) {
                if (cell != null && cell.rect != null) {
                    if (cell.rect.contains(adjustedX, adjustedY)) {
                        return cell;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The regex swaps the first dot plus three word characters ending at a word boundary for .gif,
     * so /a/b.png becomes /a/b.gif; if that file exists it is opened as a GIF, otherwise the
     * cell's bitmap is copied. An unreadable GIF leaves null.
     */
    private Drawable getTietuDrawable(EmojiCell cell) {
        Drawable drawable = null;
        if (tietuItems != null && cell.index < tietuItems.length) {
            String fileName = tietuItems[cell.index].second;
            String previewImageName = fileName.replaceFirst("\\.(\\w){3}\\b", ".gif");
            if (new File(previewImageName).exists()) {
                try {
                    drawable = new GifDrawable(previewImageName);
                } catch (IOException ignored) {
                }
            } else {
                drawable = cell.drawable.getConstantState().newDrawable();
            }
        }
        return drawable;
    }

    /**
     * Same .gif lookup for a given path; returns null when the GIF exists but cannot be opened.
     */
    private Drawable getRecentDrawable(EmojiCell cell, String imagePath) {
        String previewImageName = imagePath.replaceFirst("\\.(\\w){3}\\b", ".gif");
        if (FileUtils.fileExists(previewImageName)) {
            try {
                return new GifDrawable(previewImageName);
            } catch (IOException ignored) {
            }
        } else {
            return cell.drawable.getConstantState().newDrawable();
        }
        return null;
    }

    /**
     * Type 257, labelled png in the statistics event, previews a copy of the thumbnail; type 259,
     * labelled gif, opens the GIF at the emoji's url when the file exists. Other types return
     * null.
     */
    private Drawable getArDrawable(EmojiCell cell) {
        Drawable drawable = null;
        if (arEmojiList != null && cell.index < arEmojiList.size() && cell.index >= 0) {
            AREmojiInfo emoji = arEmojiList.get(cell.index);
            if (emoji.type == 257) {
                drawable = cell.drawable.getConstantState().newDrawable();
            } else if (emoji.type == 259) {
                String imagePath = emoji.url;
                if (new File(imagePath).exists()) {
                    try {
                        drawable = new GifDrawable(imagePath);
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * previewRect keeps the full rect for the preview popup. The animation insets drawRect by up
     * to 5 % of its width on each side, 4 px for an 80 px cell, redrawing the keyboard each step,
     * and starts only when no press animation is running. The listener keeps the original edges,
     * so reverseAnim brings the rect back to them.
     */
    private void animatePress(EmojiCell cell) {
        previewRect.set(cell.drawRect);
        float densePixel = cell.drawRect.width() * 0.05f;
        int top = cell.drawRect.top;
        int left = cell.drawRect.left;
        int right = cell.drawRect.right;
        int bottom = cell.drawRect.bottom;
        if (pressAnimator == null || !pressAnimator.isRunning()) {
            animationReversed = false;
            pressAnimator = ValueAnimator.ofFloat(0.0f, densePixel);
            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float data = (Float) animation.getAnimatedValue();
                    int t = (int) (top + data);
                    int l = (int) (left + data);
                    int r = (int) (right - data);
                    int b = (int) (bottom - data);
                    if (cell.drawRect != null) {
                        cell.drawRect.set(l, t, r, b);
                        Global.imeService.softKeyboardView.invalidate();
                    }
                }
            });
            pressAnimator.start();
        }
    }

    /**
     * Plays the press animation backwards at most once per press, restoring the cell rect.
     */
    private void reverseAnim() {
        if (pressAnimator != null && !animationReversed) {
            pressAnimator.reverse();
            animationReversed = true;
        }
    }

    /**
     * Replaces the cached emoji id groups, so the next emoji page binds from fresh data.
     */
    public void reloadEmojiIds() {
        emojiIdLists = AbsEmojiPicsManager.getInstance().loadGroups();
    }

    public RecommendEmojiDraw getRecommendDraw() {
        return recommendDraw;
    }

    /**
     * In the simple layout a fixed light palette is set and the theme-based fields keep their
     * values. Otherwise colors come from the theme, using its key colors when a theme is loaded
     * and computed ones when those are 0, then alpha-masked variants: a text color 0xFF333333
     * gives stroke 0x19333333 (about 10 %), unselected dots at alpha 0x96 and tips at 0x68. Theme
     * type 1 keeps the panel opaque, other themes cap it at alpha 0xB2, about 70 %.
     */
    private void initColors() {
        if (ServiceLocator3.getState().isSimpleLayout()) {
            panelBgColor = 0xFFF5F7FA;
            tipTextColor = 0xFF808080;
            labelColor = 0xFF7B8B9E;
            recentHintColor = 0xFFA6B3C3;
        } else {
            backColor = ThemeColors.computeBgColor();
            pressedBgColor = 0x30FFFFFF;
            if (KeymapLoader.themeType > 0) {
                normalTextColor = KeymapLoader.themeLoader.lowKeyColor;
                if (normalTextColor == 0) {
                    normalTextColor = ThemeColors.computePressedColor();
                }

                pressedTextColor = KeymapLoader.themeLoader.midKeyColor;
                if (pressedTextColor == 0) {
                    pressedTextColor = ThemeColors.computeFgColor();
                }
                strokeColor = normalTextColor & 0x19FFFFFF;
                if (KeymapLoader.themeType == 1) {
                    panelBgColor = backColor & (0xFFFFFFFF);
                } else {
                    panelBgColor = backColor & (0xB2FFFFFF);
                }
            } else {
                normalTextColor = ThemeColors.computePressedColor();
                pressedTextColor = ThemeColors.computeFgColor();

                strokeColor = normalTextColor & 0x19FFFFFF;
                panelBgColor = backColor;
            }
            selectedHintColor = pressedTextColor;
            unselectedHintColor = normalTextColor & 0x96FFFFFF;
            tipTextColor = normalTextColor & 0x68FFFFFF;
            labelColor = normalTextColor;
            recentHintColor = normalTextColor;
            normalBackColor = backColor;
            pressedBackColor = pressedBgColor;
        }
    }

    /**
     * True on tab 3 while the search service is on; showPanel and hidePanel then leave the panel
     * as it is.
     */
    private boolean isCategoryTab() {
        return Global.option.getByte(2592) == 3 && Global.imeService.isSearchServiceOn();
    }

    @Override
    public void showPanel() {
        if (!isCategoryTab()) {
            super.showPanel();
        }
    }

    @Override
    public void hidePanel() {
        if (!isCategoryTab()) {
            super.hidePanel();
        }
    }
}
