/*
 * Draws and drives the input method's candidate bar. It lays out one row of candidate words into a
 * flat int array with five entries per word, then paints them with their markers and selection
 * states, along with the logo and the paged function menu. It also routes touch, DPAD and
 * accessibility hover input. Menu paging and animation live in static fields shared by every
 * instance: advanceAnimation steps them once per frame while the draw methods read and move the
 * same offsets. bindServices must run before the input handlers are used, and layoutCandidates
 * must run before init in scaled mode. prepareCandidates clears the count that layoutCandidate
 * then rebuilds word by word, while subclasses supply the touch handlers, background layer and
 * candidate total.
 */
package com.baidu.input.ime.cand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.BitmapNightUtil;
import com.baidu.ServiceLocator3;
import com.baidu.StatisticsManager2;
import com.baidu.ThemeColors;
import com.baidu.aiboard.ImeService;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.accessibility.CandAccessibilityHelper;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputCodeHandler;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.cand.slide.CellLayoutParam;
import com.baidu.input.ime.cand.slide.CoreStringSlidingCellAdapter;
import com.baidu.input.ime.cand.slide.CoreStringSlidingCellFactory;
import com.baidu.input.ime.cand.slide.CoreStringVisitor;
import com.baidu.input.ime.cand.slide.SlidingView;
import com.baidu.input.ime.cand.slide.SlidingVisibleWindow;
import com.baidu.input.ime.cand.slide.SlidingVisibleWindowManager;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.ui.SugBarView;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.editor.popupdelegate.SceneDelegate;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIconColorType;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingCandidateGlobal;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.loginguide.LoginManager;
import com.baidu.input.ime.logoanim.CandAnimManger;
import com.baidu.input.ime.logoanim.EmojiInterpolator;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.reconstruction.presenter.CandMenuIconPresenter;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.ime.smartreply.ISmartReplyBar;
import com.baidu.input.ime.smartreply.SmartReplyCandHelper;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.diy.DiyThemeCandHandler;
import com.baidu.util.GraphicsLibrary;

import java.util.Arrays;

/**
 * Static fields below hold menu state shared by every instance; instance fields hold the current
 * page's layout, selection and touch state.
 */
public abstract class CandHandler extends CandRender {
    /**
     * Shared collaborators copied from the service by bindServices; they stay null until that
     * call, and initialize, init and the draw code use them.
     */
    protected static InputCodeHandler inputCodeHandler;
    protected static InputEventHandler inputEventHandler;
    protected static KeymapMac keymapMac;
    /**
     * Horizontal shift of the menu slot strip inside menuRect; restoreMenuOffset and init set it
     * to minus the left edge of the current page's first slot, so page 1 gives a negative value.
     */
    public static int menuOffset;
    /**
     * Direction request read once by advanceAnimation: when nonzero it starts a menu scroll in
     * that direction (1 back to page 0, 2 to page 1) and is then cleared to 0.
     */
    public static byte pendingMenuMode;
    /**
     * Mode of the bar's current motion: 0 idle, 7 and 8 the menu opening and closing, 11 a menu
     * page scroll, 5 and 6 a candidate drag with positive or negative offset, and -2, -1, 1, 2
     * timed page slides; drawMode and drawMenuBar switch on it.
     */
    protected static int menuMode;
    /**
     * Compared with 1 and 2 when a drag resolves or a slide finishes; it decides whether the
     * finished slide posts a page action and whether the current page is drawn beside the
     * snapshot.
     */
    public static byte menuDirection;
    /**
     * Set while a mode 11 menu scroll moves the offset; it lets advanceAnimation step slideStep
     * through MENU_ANIM_STEPS, and resetCandidateState clears it.
     */
    public static boolean menuAnimating;
    public static Bitmap menuBadgeBitmap;
    /**
     * Copy of the select icon's rect, reset from iconRects on each init and menu draw; static, so
     * the inner class reads the same rect.
     */
    protected static Rect menuRect;
    protected static int menuReserved;
    protected static boolean slideFlag;
    /**
     * 0 while the menu strip shows its icons, 1 while it is expanded to the notification title;
     * toggleMenu flips it.
     */
    private static byte menuState;
    /**
     * Seven slot rects relative to menuRect's top-left, each as wide as menuRect divided by the
     * presenter's icon count and laid side by side; slot i starts at i times that width, and page
     * p begins at slot 4p.
     */
    private static Rect[] menuItemRects;
    /**
     * Menu page index, 0 or 1; moveMenu caps it at 1 only when hasMenuExtraPage holds, otherwise
     * forces 0.
     */
    private static int menuPage;
    /**
     * Progress of the open or close slide in pixels, from 0 to menuRect's width; drawMenuIcons
     * paints the strip background only when it is 0.
     */
    private static int menuScrollX;
    /**
     * When true, drawMenuBar moves the offset by width/36 per frame instead of width/16;
     * startMenuAnim sets it for directed scrolls, which also get 36 frames instead of 16.
     */
    private static boolean menuFastScroll;
    /**
     * Meaning depends on menuMode: the scroll target in mode 11, the finger's drag distance in
     * modes 5 and 6, and the computed slide position in the timed page modes; it returns to 0 when
     * a mode ends.
     */
    private static int menuTargetOffset;
    /**
     * Frames left in a frame-counted animation; advanceAnimation decrements it each call and ends
     * the mode at 0, and the draw code sets it to 1 so the mode ends on the next call.
     */
    private static byte animCounter;
    /**
     * 1 while a timed page slide runs; advanceAnimation clears it once menuAnimTimes[3]
     * milliseconds have passed since menuAnimTimes[2].
     */
    private static int menuAnimFlag;
    /**
     * Pixel delta of the last moveMenu call; its sign picks the fling direction in
     * updateMenuScroll and its size feeds isSlideBeyondThreshold.
     */
    private static int lastSlideDelta;
    private static Bitmap menuIconBitmap;
    private static Bitmap menuIconPressedBitmap;
    private static Bitmap inAppBadgeBitmap;
    private static Bitmap redDotBitmap;
    public static final byte[] MENU_PAGE_FLAGS = {1, 1, 2, 2, 2, 0, 0};
    /**
     * Six density-independent pixels converted to pixels for the current display, computed once
     * when the class loads.
     */
    public static final int MENU_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F,
            Global.getAppContext().getResources().getDisplayMetrics());
    /**
     * Seventeen steps, so slideStep, which advances every 100 ms in advanceAnimation, runs from 0
     * up to 16 and stops there.
     */
    private static final byte[] MENU_ANIM_STEPS = {0, 1, 2, 3, 4, 3, 2, 1, 0, 1, 2, 3, 4, 3, 2, 1, 0};
    public static boolean badgeAltStyle = false;
    /**
     * Timing slots for menu motion: index 1 is read as the time of the last slide and compared
     * with a 271 ms window, index 2 holds the timed slide's start and index 3 its duration in
     * milliseconds.
     */
    protected static long[] menuAnimTimes = new long[4];
    /**
     * True until prepareCandidates finds candidates; while true, DPAD up and left return 0 instead
     * of leaving the page.
     */
    public boolean candEmpty;
    /**
     * Action code left for the caller after touch or animation handling; this class writes 0, 8,
     * 9, 15, 17 and 18.
     */
    protected byte candPendingAction;
    /**
     * Index of the pressed menu slot; -1 means none and -2 the expanded menu as a whole.
     */
    protected int selectedMenuIndex;
    protected CandGradientCover coverEffect;
    private short lastSelectedIndex;
    /**
     * Pixel width of "..." at the candidate font size, stored as a byte and handed to emoji
     * measuring.
     */
    private byte ellipsisWidth;
    /**
     * Passed to the renderer as the hover index and cleared with the other touch state; the inner
     * class saves and restores it around single-icon drawing.
     */
    private int slideDirectionState;
    private byte slideStep;
    private long slideStartTime;
    private Rect hintRect;
    private boolean hintVisible;
    public SceneCandHandler sceneCand;
    private VirtualIcon hoveredVirtualIcon;
    /**
     * X of the previous touch event, handed to onTouchMove so subclasses can compute the move
     * delta.
     */
    private int lastTouchX;
    private CandHandlerInner innerHandler;
    /**
     * Selected candidate on the current page, -1 for none; DPAD, hover and touch code move it and
     * drawing highlights it.
     */
    public short selectedIndex;
    /**
     * Set by init and cleared by prepareCandidates; while true DPAD down and right are not handled
     * and the selection border is not drawn.
     */
    public boolean atFirstPage;
    /**
     * Bit 0 is set when DPAD center confirms a usable selection and cleared by
     * resetCandidateState; other bits are left untouched.
     */
    public byte scrollStep;
    /**
     * When true each candidate gets a digit 1 to 9, with 0 for the tenth, and the selected one an
     * underline if key highlighting is off.
     */
    public boolean showIndexNumbers;
    public short pressedIconIndex; // 按下的按钮索引值，0 表示无按钮
    /**
     * Code of the key whose candidate a letter key picked (see matchKey); 0 when none.
     */
    public int highlightCode;
    public int hoveredMenuIndex;
    public MinorCandHandler minorCandHandler;
    protected boolean pressedFlag;
    protected boolean closeButtonPressed;
    protected boolean dragging;
    protected boolean touchInWords;
    protected boolean enterTouched;
    protected int touchDownX;
    protected int candGap;
    public static boolean moreEmojiPopupShown;
    public static boolean menuFlagR;
    /**
     * Number of candidates laid out on this page, each owning five ints in candLayout; an
     * overflowing last candidate may be counted too, which getVisibleCount leaves out.
     */
    protected int candidateCount;
    /**
     * candFontSize is the main candidate size, shrunkFontSize the smallest size drawTextEllipsis
     * tries and fontSizeStep the step at which its size search stops; init derives the last two
     * from the content height.
     */
    protected short candFontSize;
    protected short shrunkFontSize;
    protected short fontSizeStep;
    protected short currentTextSize;
    /**
     * Left edge of the logo icon and right edge of the delete icon, captured as those icons are
     * drawn.
     */
    private int menuLeftX;
    private int menuRightX;
    private CandSlideHandler slideHandler;
    private SmartReplyCandHelper smartReplyHelper;
    private SlidingVisibleWindowManager slidingWindowManager;
    private boolean slideActive;
    /**
     * Snapshot of the previous page's words and layout, taken before a drag or page switch so
     * drawMode can draw the old page sliding beside the new one.
     */
    private CoreString[] displayCandidates;
    private int[] displayLayout;
    /**
     * Icon recorded at press time; endMenuPress compares it with the pressed icon at release.
     */
    private short pendingMenuIcon;
    /**
     * Cached background for the selected "more" button; 0 means not yet computed.
     */
    private int yanCachedColor = 0;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Factor applied to menu icon bitmaps, derived from the drag scale and candidate-bar scale in
     * setScale and initialize.
     */
    private float iconScale = 1.0F;
    /**
     * Touch area of the last hover event: 0 none, 1 candidates, 2 elsewhere.
     */
    private byte hoverState = 0;
    private int hoverCandIndex = -1;
    /**
     * Owner of the current gesture, chosen on ACTION_DOWN: 1 sends the rest of the gesture to the
     * minor handler, anything else to this handler.
     */
    private byte touchMode = 0;
    private Rect spareRect = new Rect();
    /**
     * Logo animation state written by animator callbacks and read while drawing: shift and
     * rotation for the menu-icon wiggle, and translate, scale and rotation for the intro.
     */
    private float logoOffsetX = 0.0F;
    private float logoRotation = 0.0F;
    private AnimatorSet logoAnimSet = null;
    private int[] logoTranslate = new int[2];
    private float[] logoScale = {1.0F, 1.0F};
    private float[] logoRotateArr = new float[1];
    private CandMenuIconPresenter menuIconPresenter = new CandMenuIconPresenter();
    /**
     * Scratch array for the current page's words; sixteen entries match the eighty ints (sixteen
     * times five) of candLayout, so a page holds at most sixteen candidates.
     */
    private CoreString[] visibleStrings = new CoreString[16];
    private int displayCount = 0;
    /**
     * Candidate state owned by the input event handler; this handler reads words and flags from it
     * instead of keeping its own list.
     */
    public CandState cand = Global.imeService.inputEventHandler.getCandState();
    /**
     * Five ints per laid-out candidate: left edge, right edge, width available for the text, draw
     * format code, and the inset from the left edge to the text.
     */
    protected int[] candLayout;

    /**
     * Picks the system TextPaint or the app's own paint by paint mode, turns on bitmap filtering,
     * clears the candidate strings and sizes candLayout for sixteen candidates.
     */
    public CandHandler() {
        if (Global.isSystemPaintMode()) {
            paint = new TextPaint();
        } else {
            paint = new ImeBasePaint();
        }
        paint.setFilterBitmap(true);
        cand.resetCandStrings();
        candLayout = new int[80];
    }

    /**
     * Copies the code handler, keymap state and event handler into static fields; must run before
     * initialize, init or any drawing, which use them without null checks.
     */
    public static final void bindServices(ImeService imeService) {
        inputCodeHandler = ImeService.inputCodeHandler;
        keymapMac = imeService.keymapState;
        inputEventHandler = imeService.inputEventHandler;
    }

    /**
     * Sliding layout needs the feature switch and a compact-mode candidate parameter; a null
     * parameter gives false.
     */
    public static boolean isSlideEnabled(CandParam candParam) {
        return isSlidingFeatureOn() && candParam != null && candParam.isCompactMode();
    }

    /**
     * On only when the keyboard type is not 2, preference entry 218 equals 1 and the game
     * keyboard's corpus is not active.
     */
    private static boolean isSlidingFeatureOn() {
        return Global.keyboardType != 2 && PreferenceManager.defaultPreference.getInt(218, 0) == 1
                && !GameKeyboardManager.getInstance().isCorpusActive();
    }

    /**
     * Draws text centered, shrunk as needed to fit the rect's full width.
     */
    public static void drawTextFitted(Canvas canvas, String string, Rect rect, Paint paint, boolean center) {
        drawTextFittedScaled(canvas, string, rect, 1.0F, paint, center);
    }

    /**
     * Shrinks the text size in proportion so the text fits scale times the rect width, centers the
     * glyph box vertically from the font metrics, and restores the old size and alignment
     * afterwards. For example, a 150 px wide string at size 30 in a 100 px rect at scale 1 is
     * drawn at size 20.
     */
    public static void drawTextFittedScaled(Canvas canvas, String string, Rect rect, float scale, Paint paint,
            boolean center) {
        float tw = paint.measureText(string);
        float max = rect.width() * scale;
        float size = paint.getTextSize();
        boolean needResume = false;
        if (tw > max) {
            paint.setTextSize(max / tw * size);
            needResume = true;
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        Paint.Align before = paint.getTextAlign();
        if (center) {
            paint.setTextAlign(Paint.Align.CENTER);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
        }
        // metrics.top is negative, so this places the glyph box's top at half the spare height and
        // shifts down by -top to the baseline; a rect from 0 to 60 with top -30 and bottom 8 gives
        // y = (60 - 38) / 2 + 30 = 41.
        int y = rect.top + (rect.bottom - rect.top - metrics.bottom + metrics.top) / 2 - metrics.top;
        canvas.drawText(string, rect.centerX(), y, paint);
        paint.setTextAlign(before);
        if (needResume) {
            paint.setTextSize(size);
        }
    }

    /**
     * Draws the plain value, or for words with pinyin holders each holder's pinyin followed by its
     * short pinyin in half-size letters raised by half the font size, with a tone mark on one
     * letter; x advances by each measured piece. A null word, value, paint or canvas draws
     * nothing.
     */
    public static final void drawPinyinString(CoreString word, Canvas canvas, int x, int y, Paint paint) {
        if (word == null || word.value == null || paint == null || canvas == null) {
            return;
        }

        final PinyinHolder[] holders = word.chcor;
        if (holders == null) {
            canvas.drawText(word.value, x, y, paint);
        } else {
            for (int i = 0; i < holders.length; i++) {
                canvas.drawText(holders[i].pinyin, x, y, paint);
                x += (int) paint.measureText(holders[i].pinyin);

                // 连写拼音的显示
                if (holders[i].shortPinyin == null) {
                    continue;
                }

                // The short pinyin uses half the current size; the full size is restored after
                // each holder.
                int size = (int) paint.getTextSize();
                paint.setTextSize(size >> 1);
                for (int k = 0; k < holders[i].shortPinyin.length(); k++) {
                    char showCh = holders[i].shortPinyin.charAt(k);
                    int accent = 0;
                    // startPos selects the toned letter and endPos holds the tone 1 to 4; other
                    // endPos values leave the letter unmarked.
                    if (k == holders[i].startPos) { // 带音调
                        // 对i字母上方的点按音调进行修改
                        if (showCh == 'i') {
                            switch (holders[i].endPos) {
                            case 1:
                                showCh = '\u012b';
                                break;
                            case 2:
                                showCh = '\u00ed';
                                break;
                            case 3:
                                showCh = '\u01d0';
                                break;
                            case 4:
                                showCh = '\u00ec';
                                break;
                            default:
                                break;
                            }
                        } else {
                            // Letters other than 'i' keep their glyph and get a separate mark
                            // character drawn centered over them.
                            switch (holders[i].endPos) {
                            case 1:
                                accent = 713;
                                break;
                            case 2:
                                accent = 714;
                                break;
                            case 3:
                                accent = 711;
                                break;
                            case 4:
                                accent = 715;
                                break;
                            default:
                                break;
                            }
                        }
                    }

                    // The raised line sits half the full size above the main baseline, lowered by
                    // one padding unit.
                    canvas.drawText(String.valueOf(showCh), x, y - (size >> 1) + Global.paddingUnit, paint);
                    int tw = (int) paint.measureText(String.valueOf(showCh));
                    if (0 != accent) {
                        paint.setTextAlign(Paint.Align.CENTER);
                        // The mark is centered over the letter at x + tw/2; alignment goes back to
                        // left at once so the following letters stay left-aligned.
                        canvas.drawText(String.valueOf((char) accent), x + (tw >> 1), y - (size >> 1)
                                + Global.paddingUnit, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    }
                    x += tw;
                }
                paint.setTextSize(size);
            }
        }
    }

    /**
     * Measures what drawPinyinString draws: the plain value, or each holder's pinyin at full size
     * plus its short pinyin at half size; tone marks add no width. Returns 0 for a null word,
     * value or paint.
     */
    public static final int measurePinyinString(CoreString word, Paint paint) {
        int len = 0;

        if (word == null || word.value == null || paint == null) {
            return len;
        }

        final PinyinHolder[] holders = word.chcor;
        if (holders == null) {
            len = (int) paint.measureText(word.value);
        } else {
            for (int i = 0; i < holders.length; i++) {
                len += (int) paint.measureText(holders[i].pinyin);

                // 连写拼音的显示
                if (holders[i].shortPinyin == null) {
                    continue;
                }

                int size = (int) paint.getTextSize();
                paint.setTextSize(size >> 1);
                len += (int) paint.measureText(holders[i].shortPinyin);
                paint.setTextSize(size);
            }
        }

        return len;
    }

    public static final boolean isMenuExpanded() {
        return menuState == 1;
    }

    /**
     * Collapses the menu, clears the open/close progress and returns the bar to idle mode 0.
     */
    public static final void resetMenuState() {
        menuState = 0;
        menuScrollX = 0;
        setMenuMode(0);
    }

    /**
     * True when the last menu slide moved more than 16 base-scaled pixels either way.
     */
    public static final boolean isSlideBeyondThreshold() {
        return Math.abs(lastSlideDelta) > 16.0F * Global.baseScale;
    }

    /**
     * Puts the strip back on the current page's first slot (index page times four); does nothing
     * before init has built the slots.
     */
    public static final void restoreMenuOffset() {
        if (menuItemRects != null) {
            menuOffset = 0 - menuItemRects[menuPage << 2].left;
        }
    }

    /**
     * A second menu page needs three ids when 3848 is among them and four otherwise; ids {a, b,
     * 3848} give true, {a, b, c} give false.
     */
    public static boolean hasMenuExtraPage() {
        short[] ids = FLauncherManager.getInstance().getMenuIds();
        boolean found = false;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 3848) {
                found = true;
            }
        }
        return (found && ids.length >= 3) || (!found && ids.length >= 4);
    }

    /**
     * Drops the cached menu bitmaps; init reloads the badge pair only while menuBadgeBitmap is
     * null, and the red dot when notifications call for it.
     */
    public static final void clearBitmaps() {
        menuIconBitmap = null;
        menuIconPressedBitmap = null;
        menuBadgeBitmap = null;
        inAppBadgeBitmap = null;
        redDotBitmap = null;
    }

    public static void setMenuMode(int mode) {
        CandHandler.menuMode = mode;
    }

    public void setSuggestedWords(SuggestedWords suggestedWords) {
        cand.setSuggestedWords(suggestedWords);
    }

    /**
     * Moves the bar and, in scaled mode, the minor handler with it, so both stay aligned.
     */
    @Override
    public final void setOffset(int offset) {
        super.setOffset(offset);
        if (scaled) {
            minorCandHandler.setOffset(offset);
        }
    }

    /**
     * Re-initializes from the current theme loader and theme type with refresh on.
     */
    public void loadCandParam(CandParam param) {
        initialize(param, KeymapLoader.themeLoader, KeymapLoader.themeType, true);
    }

    /**
     * Menu icon scale from drag scale times ratio: shrinking below 1.25 pins it at 1.0625, growing
     * past 1.0 pins it at 0.85, otherwise it is 0.85 of the scale. A drag scale of 1.2, ratio 1
     * and a negative direction give 1.0625.
     */
    public void setScale(float ratio) {
        float scale = DraggableManager.getScaleRatio() * ratio;
        if (DraggableManager.scaleDirection < 0 && scale < 1.25) {
            iconScale = 1.0625F;
        } else if (DraggableManager.scaleDirection > 0 && scale > 1.0F) {
            iconScale = 0.85F;
        } else {
            iconScale = scale * 0.85F;
        }
    }

    /**
     * The render initialisation must run first, because everything below reads scaled and candParam after it.
     */
    public final void initialize(CandParam cp, ThemeLoader loader, byte themeType, boolean refresh) {
        super.initialize(new CandRender.CandInitParam(cp, loader, themeType, isSlidingFeatureOn(), refresh));
        // A drag in progress uses setScale's pinned values; otherwise the scale is 0.85 of drag
        // scale times candidate scale, the same in scaled and plain mode.
        if (DraggableManager.scaleDirection != 0) {
            setScale(ServiceLocator3.getState().getCandScale());
        } else if (scaled) {
            iconScale = DraggableManager.getScaleRatio() * 0.85F * 1.0F * ServiceLocator3.getState().getCandScale();
        } else {
            iconScale = DraggableManager.getScaleRatio() * 0.85F * ServiceLocator3.getState().getCandScale();
        }
        // Scaled mode is published to shared state, but DiyThemeCandHandler instances never report
        // it.
        ServiceLocator3.getState().setScaledMode(scaled && !DiyThemeCandHandler.class.isInstance(this));

        // Font size comes from the loader's candidate style and is saved before the mode's font
        // setting adjusts it, so the stored option holds the unadjusted size.
        if (cp.loader != null) {
            if (cp.loader.getStyleParam() != null) {
                short candStyleIndex = cp.loader.getStyleParam().styleId;
                StyleParam styleParam = KeymapLoader.rootCss.getStyle(candStyleIndex);
                if (styleParam != null) {
                    candFontSize = styleParam.textSize;
                    saveFontSize();
                }
            }

            candFontSize = (scaled ? new AcgFontSizeSetting() : new ClassicFontSizeSetting())
                    .adjustByFontSize(candFontSize);
        }

        // Hands the new parameters to the suggestion bar so it follows this bar's theme.
        inputEventHandler.candParamWrapper = new SugBarView.CandParamWrapper(candParam, loader, themeType);
        if (inputEventHandler.sugBarView != null) {
            inputEventHandler.sugBarView.setCandParam(inputEventHandler.candParamWrapper);
        }
    }

    /**
     * Stores the candidate font size in option slot 28.
     */
    protected void saveFontSize() {
        Global.option.setShort(28, candFontSize);
    }

    /**
     * After the render layout, publishes inset and content offset globally, records the horizontal
     * bounds for mini-map display, and either creates the minor handler in scaled mode or releases
     * it and resets the input bar view.
     */
    @Override
    public boolean layoutCandidates(int preferredWidth) {
        boolean result = super.layoutCandidates(preferredWidth);

        Global.candInset = getInset();
        Global.candContentOffset = getContentOffset();

        if (ServiceLocator3.getState().getDisplayMode() == 2 && Global.isMiniMapMode()) {
            // In display mode 2 with the mini map, the bar's left and right bounds go to these
            // globals; fillRects later subtracts coolDownShort from the rects it fills.
            Global.coolDownShort = (short) bounds.left;
            Global.secondShort = (short) bounds.right;
        }

        // The minor handler must exist before init or resetCandidateState run in scaled mode,
        // since both call it without a null check.
        if (scaled) {
            if (minorCandHandler == null) {
                minorCandHandler = new MinorCandHandler(this);
            }

            minorCandHandler.syncInputBar();
            minorCandHandler.setBounds(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom);
        } else {
            if (minorCandHandler != null) {
                minorCandHandler.release();
            }
            inputEventHandler.switchInputBarView((byte) 0);

            minorCandHandler = null;
        }
        return result;
    }

    /**
     * Prepares the bar for a session: resets menu and candidate state, derives font sizes,
     * configures the paint, rebuilds the menu slot rects, loads badge bitmaps and, on soft
     * keyboards, builds the sliding window. In scaled mode it must follow layoutCandidates, which
     * creates the minor handler.
     */
    public final void init() {
        super.setVisible(true);

        resetMenuState();
        resetCandidateState(true);

        if (coverEffect != null) {
            coverEffect.reset();
        }

        short candStyleIndex = candParam.loader.getStyleParam().styleId;
        StyleParam candStyleParam = KeymapLoader.rootCss.getStyle(candStyleIndex);
        // In scaled mode the font is capped at content height minus two padding units.
        if (scaled) {
            candFontSize = (short) Math.min(candFontSize, contentRect.height() - (Global.paddingUnit << 1));
        }

        // Shrunk size is half the content height minus one padding unit, kept below the main size,
        // and the step is an eighth of their gap but at least 1. Height 60, padding 3 and size 60
        // give shrunk 27 and step 4; size 20 gives shrunk 17 and step 1.
        shrunkFontSize = (short) ((contentRect.height() >> 1) - Global.paddingUnit);
        if (shrunkFontSize >= candFontSize) {
            shrunkFontSize = (short) (candFontSize - Global.paddingUnit);
        }
        fontSizeStep = (short) Math.max((candFontSize - shrunkFontSize) / 8, 1);
        candGap = Global.paddingUnit << 1;
        paint.setTextSize(candFontSize);
        if (candStyleParam != null) {
            paint.setColor(candStyleParam.normalColor);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Width of the ellipsis at the configured size, reused for emoji measuring.
        ellipsisWidth = (byte) (int) paint.measureText("...");

        pressedIconIndex = 0;
        resetSelection();
        menuAnimFlag = 0;

        candEmpty = true;
        atFirstPage = true;

        // The menu rect copies the select icon and is split into equal slots; menuRect and the
        // seven-slot array are created once and shared by all instances.
        if (hasSelectIcon()) {
            if (menuRect == null) {
                menuRect = new Rect();
                menuItemRects = new Rect[7];
            }

            menuRect.set(iconRects[selectIconIndex]);

            int width = menuRect.width() / CandMenuIconPresenter.getIconCount();
            int height = menuRect.height();
            for (int i = 0; i < 7; i++) {
                menuItemRects[i] = new Rect(i * width, 0, 0, height);
                menuItemRects[i].right = menuItemRects[i].left + width;
            }

            // When the keymap asks to restore the menu, the strip returns to the saved page only
            // if Global.menuPageRestore is set, otherwise to page 0; the flag is cleared
            // afterwards so restoring happens once.
            if (keymapMac.menuRestore) {
                int index = menuPage * 4;
                if (Global.menuPageRestore && index < 7) {
                    menuOffset = -menuItemRects[index].left;
                } else {
                    menuPage = 0;
                    menuOffset = 0;
                }
            }
            Global.menuPageRestore = false;
        }

        // Badge bitmaps load once and stay until clearBitmaps.
        if (menuBadgeBitmap == null) {
            menuBadgeBitmap = KeymapLoaderWrapper.loadBitmap((byte) 65);
            inAppBadgeBitmap = KeymapLoaderWrapper.loadBitmap((byte) 64);
        }

        // The red dot is dropped when notification count 1 is not positive and option flag 2480 is
        // set, and loaded lazily otherwise.
        if (Global.notiCounts[1] <= 0 && Global.option.getFlag(2480)) {
            redDotBitmap = null;
        } else if (redDotBitmap == null) {
            redDotBitmap = KeymapLoaderWrapper.loadBitmap((byte) 76);
        }
        // A fresh inner handler snapshots the icon and slot rects as they stand now, which is why
        // it is built after the slots above.
        innerHandler = new CandHandlerInner();

        if (smartReplyHelper != null) {
            smartReplyHelper.updateColors(this);
        }

        // Only soft keyboards get a sliding window manager; drawLogoBackground and onTouchDownMenu
        // use it on that path without null checks.
        if (Global.isSoftKeyboardMode()) {
            CoreStringVisitor source = Global.imeService.candidateView.coreStringVisitor;
            SlidingVisibleWindow window = new SlidingVisibleWindow<>(contentRect.width(),
                    new CoreStringSlidingCellFactory(Global.imeService.candidateView.coreStringVisitor));
            SlidingView view = new SlidingView(Global.getAppContext(), contentRect, window, null);
            slidingWindowManager = new SlidingVisibleWindowManager(source, window, view);
        }
    }

    /**
     * onTouchEvent feeds the sliding window only when this holds, by default on soft keyboards;
     * subclasses may override.
     */
    protected boolean isMenuSupported() {
        return Global.isSoftKeyboardMode();
    }

    public final void resetSelection() {
        selectedMenuIndex = -1;
        hoveredMenuIndex = -1;
    }

    /**
     * Clears the selection, pressed icon, bit 0 of scrollStep, hover and slide steps, and
     * optionally the laid-out count; in scaled mode it also resets the minor handler.
     */
    public final void resetCandidateState(boolean includeCount) {
        selectedIndex = -1;
        pressedIconIndex = 0;
        scrollStep = MathUtils.andNot(scrollStep, (byte) 1);
        if (includeCount) {
            candidateCount = 0;
        }
        slideDirectionState = 0;
        slideStep = 0;
        menuAnimating = false;

        if (scaled) {
            minorCandHandler.reset();
        }
    }

    /**
     * Ends candidate sliding so touch goes back to the plain row.
     */
    public void clearSlidingState() {
        slideActive = false;
        if (slidingWindowManager != null) {
            slidingWindowManager.reset();
        }
    }

    public void initSlidingWindow() {
        if (slidingWindowManager != null) {
            slidingWindowManager.init();
        }
    }

    /**
     * Clears gesture flags; true arguments keep the selection, or the pending action together with
     * the pressed icon and menu selection.
     */
    public void resetFlags(boolean preserveSelection, boolean preserveAction) {
        if (preserveSelection == false) {
            selectedIndex = -1;
            if (scaled) {
                minorCandHandler.reset();
            }
        }
        if (preserveAction == false) {
            candPendingAction = 0;
            pressedIconIndex = 0;
            resetSelection();
        }
        pressedFlag = false;
        dragging = false;
        closeButtonPressed = false;
        slideFlag = false;
        lastSlideDelta = 0;
    }

    public void drawCandidates(Canvas canvas, Rect candidateRect) {
        super.draw(canvas, candidateRect);
    }

    /**
     * Dims the bar once every candidate is laid out, except during input type 33 with a nonempty
     * list, and passes pressed icon, hover, cursor and highlight settings; the selection layer is
     * drawn only in scaled mode and never for emoji candidates.
     */
    @Override
    protected void fillParams(CandRender.CandRenderParams p) {
        p.setDimmed(candidateCount >= cand.getCount()
                && (inputEventHandler.inputStat.inputType != 33 || cand.getCount() == 0))
                .setPressedIndex(pressedIconIndex).setHoverIndex(slideDirectionState).setFrame(true)
                .setShowCursor(cand.isComposing()).setHovering(Global.forceShowCand).setEnabled(ImePref.keyHighlight)
                .setDrawSelection(scaled && !EmojiCand.class.isInstance(this));
    }

    /**
     * Background first, then the icons and, when the slide area is not hidden, the candidate row.
     */
    @Override
    public void drawBeforeIcons(Canvas canvas, Rect paintRect) {
        drawBackgroundLayer(canvas);
        if (showsExtras()) {
            drawIcons(canvas);
            if (isSlideHidden()) {
                drawCandOrSpace(canvas, paintRect);
            }
        }
    }

    /**
     * While the scene logo shows, asks for another redraw in 70 ms so its frames keep advancing.
     */
    @Override
    public void drawAfterIcons(Canvas canvas, Rect paintRect) {
        if (SceneDelegate.sceneShowing) {
            Global.imeService.candidateView.postInvalidateDelayed(70L);
        }
    }

    /**
     * Draws the in-app hint badge (value -1 selects the in-app bitmap) when not composing, the
     * hint is on and no scene is showing.
     */
    @Override
    public void drawEnd(Canvas canvas, Rect paintRect) {
        if (!cand.isComposing() && hintVisible && hintRect != null && !SceneDelegate.sceneShowing) {
            drawBadgeOnRect(canvas, hintRect, -1);
        }
    }

    /**
     * Selection drawing belongs to the minor handler, which exists only in scaled mode.
     */
    @Override
    public final void drawSelection(Canvas canvas, Rect paintRect) {
        minorCandHandler.draw(canvas, paintRect);
    }

    private void drawCandOrSpace(Canvas canvas, Rect paintRect) {
        if (!cand.isSlideMode()) {
            drawCandidateRow(canvas, paintRect);
        } else {
            int keyboardHeight = (null == paintRect) ? canvas.getHeight() : paintRect.height();
            drawSlideCandidates(canvas, keyboardHeight);
        }
    }

    /**
     * The OCR view has priority, then the smart reply bar over a cleared area, then the candidate
     * words.
     */
    @Override
    public final void drawHighlight(Canvas canvas, Rect paintRect) {
        if (OcrCandView.getInstance().isOcrActive()) {
            OcrCandView.getInstance().draw(canvas);
        } else if (SmartReplyManager.getInstance().isReplyShowing()) {
            RenderUtils.clearRect(canvas, paintRect, paintRect);

            ISmartReplyBar bar = SmartReplyManager.getInstance().getBar();
            if (bar != null)
                bar.draw(canvas);
        } else {
            drawMode(canvas, paintRect);
        }
    }

    /**
     * The cursor-move hint of a slide started on the bar, drawn over the keymap at y.
     */
    public void drawFlash(Canvas canvas, Paint paint, int y) {
        if (slideHandler != null && Global.statusRect != null) {
            slideHandler.drawSlide(canvas, y, Global.statusRect);
        }
    }

    /**
     * Forwards to the slide handler when both it and the select icon rect exist.
     */
    public void drawSlideCandidates(Canvas canvas, int height) {
        if (iconRects[selectIconIndex] != null && slideHandler != null) {
            slideHandler.drawSlide(canvas, height, Global.statusRect);
        }
    }

    /**
     * Icons are disabled while a smart reply is shown or active, unless Global.isSupported holds.
     */
    @Override
    protected final boolean isIconEnabled(IconParam entry) {
        if (Global.isSupported()
                || !(SmartReplyManager.getInstance().isReplyShowing() || Global.imeService.getSmartPredictor()
                        .isSmartReplyActive())) {
            return super.isIconEnabled(entry);
        }
        return false;
    }

    protected boolean isSmartReplyShown() {
        return SmartReplyManager.getInstance().isReplyShowing();
    }

    /**
     * Places the reply close button over the enter icon's column, or the delete icon's when enter
     * is missing, spanning the content height.
     */
    protected void drawSmartReplyBar(Canvas canvas, Paint paint) {
        Rect btnRect = null;
        if (iconRects != null) {
            if (enterIconIndex >= 0 && enterIconIndex < iconRects.length) {
                btnRect = iconRects[enterIconIndex];
            }
            if (btnRect == null && deleteIconIndex >= 0 && deleteIconIndex < iconRects.length) {
                btnRect = iconRects[deleteIconIndex];
            }
        }

        if (btnRect != null && contentRect != null) {
            tmpRect.set(btnRect.left, contentRect.top, btnRect.right, contentRect.bottom);
            getSmartReplyHelper().drawCloseButton(canvas, paint, tmpRect, keyStyle, closeButtonPressed);
        }
    }

    /**
     * Created on first use with this bar's colors; init refreshes the colors of an existing
     * helper.
     */
    private SmartReplyCandHelper getSmartReplyHelper() {
        if (smartReplyHelper == null) {
            smartReplyHelper = new SmartReplyCandHelper();
            smartReplyHelper.updateColors(this);
        }
        return smartReplyHelper;
    }

    /**
     * Draws the menu row, or in slide mode the slide view sized to paintRect or, without one, to
     * the canvas.
     */
    @Override
    public final void drawCursor(Canvas canvas, Rect paintRect) {
        if (!cand.isSlideMode()) {
            drawCandidateRow(canvas, paintRect);
        } else {
            int keyboardHeight = (null == paintRect) ? canvas.getHeight() : paintRect.height();
            drawSlideCandidates(canvas, keyboardHeight);
        }
    }

    protected final void drawCandidateRow(Canvas canvas, Rect paintRect) {
        drawMenuBar(canvas, paintRect, KeymapLoader.themeLoader, KeymapLoader.themeType);
    }

    /**
     * Draws the menu area by mode: open and close slide the expanded background by an eighth of
     * the width per frame, mode 11 moves the strip toward its target, and otherwise the expanded
     * background or the icons are drawn. Nothing is drawn when the select icon is missing or
     * disabled.
     */
    protected final void drawMenuBar(Canvas canvas, Rect paintRect, ThemeLoader theme, byte themeType) {
        if (!hasSelectIcon() || !iconEnabled[selectIconIndex]) {
            return;
        }

        tmpRect.set(iconRects[selectIconIndex]);
        menuRect.set(iconRects[selectIconIndex]);

        switch (menuMode) {
        case 7:
            // 展开菜单
            drawCandidatesBackground(canvas, menuScrollX, paintRect);
            // Eight frames of width/8 reach the full width; clamping sets animCounter to 1 so
            // advanceAnimation ends the mode on its next call. A 320 px menu moves 40 px per
            // frame.
            menuScrollX += menuRect.width() >> 3;
            if (menuScrollX > menuRect.width()) {
                menuScrollX = menuRect.width();
                animCounter = 1;
            }
            break;

        case 8:
            // 收起菜单
            drawCandidatesBackground(canvas, menuScrollX, paintRect);
            menuScrollX -= menuRect.width() >> 3;
            if (menuScrollX < 0) {
                menuScrollX = 0;
                animCounter = 1;
            }
            break;

        case 11:
            // 菜单滚动动画
            if (menuOffset < menuTargetOffset) {
                if (menuFastScroll) {
                    menuOffset += menuRect.width() / 36;
                } else {
                    menuOffset += menuRect.width() / 16;
                }

                if (menuOffset >= menuTargetOffset) {
                    menuOffset = menuTargetOffset;
                    animCounter = 1;
                }

                menuAnimating = true;

                // Reaching offset 0 resets the timer that paces slideStep.
                if (menuOffset == 0) {
                    slideStartTime = System.currentTimeMillis();
                }
            } else if (menuOffset > menuTargetOffset) {
                if (menuFastScroll) {
                    menuOffset -= menuRect.width() / 36;
                } else {
                    menuOffset -= menuRect.width() / 16;
                }

                if (menuOffset <= menuTargetOffset) {
                    menuOffset = menuTargetOffset;
                    animCounter = 1;
                }
            }

            drawMenuIcons(canvas, menuRect.left, menuRect.top, theme, themeType);
            break;

        default:
            switch (menuState) {
            case 1:
                drawCandidatesBackground(canvas, menuScrollX, paintRect);
                break;

            default:
                drawMenuIcons(canvas, menuRect.left, menuRect.top, theme, themeType);
                break;
            }
            break;
        }
    }

    /**
     * Width of theme bitmap 7, or 0 when the theme lacks it; widens the area cleared behind the
     * candidates.
     */
    private final int getLogoWidth() {
        Bitmap bitmap = KeymapLoader.getBitmap((byte) 7);
        if (bitmap != null) {
            return bitmap.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Skipped when nothing is laid out and neither forced display nor feature flag 9 is set;
     * otherwise clears the content plus the logo width and lets the sliding window draw.
     */
    private void drawLogoBackground(Canvas canvas, Rect paintRect) {
        if (candidateCount <= 0 && !Global.forceShowCand && !Global.featureFlags[9]) {
            return;
        }
        RenderUtils.clearArea(canvas, paintRect, contentRect.left, contentRect.top, contentRect.right + getLogoWidth(),
                contentRect.bottom);
        currentTextSize = candFontSize;
        paint.setTextAlign(Paint.Align.LEFT);

        Global.featureFlags[61] = false;
        slidingWindowManager.draw(canvas);
    }

    /**
     * 绘制候选区，包括翻页时的横向滚动动画
     */
    protected void drawMode(Canvas canvas, Rect paintRect) {
        // Soft keyboards draw through the sliding window instead of the paged row.
        if (Global.isSoftKeyboardMode()) {
            drawLogoBackground(canvas, paintRect);
            return;
        }

        if (candidateCount <= 0 && !Global.forceShowCand && !Global.featureFlags[9]) {
            return;
        }

        // The listed modes draw the snapshot page and the current page side by side; mode 0 and
        // all other modes draw just the current page.
        switch (menuMode) {
        case -2:
        case -1:
        case 1:
        case 2:
        case 5:
        case 6: {
            int x0 = 0;
            int width = getMenuWidth(menuMode);

            if (menuMode != 5 && menuMode != 6) {
                // Position in a timed slide: elapsed time over duration times page width; width
                // 300, duration 400 ms and 200 ms elapsed give 150. Drag modes 5 and 6 keep x0 at
                // 0 and use the drag offset already in menuTargetOffset.
                x0 = (int) ((System.currentTimeMillis() - menuAnimTimes[2]) * width / menuAnimTimes[3]);
            }

            // Shortens the remaining duration by 12 ms per drawn frame, so the slide speeds up as
            // it runs.
            menuAnimTimes[3] -= 12L;

            // Turns x0 into an offset: mode 1 runs 0 to width, -2 width to 0, -1 0 to -width, 2
            // -width to 0; an x0 outside 0..width takes the end value. With x0 150 of 300, modes 1
            // and -2 give 150 and modes -1 and 2 give -150.
            switch (menuMode) {
            case -2:
                if (x0 >= 0 && x0 <= width) {
                    menuTargetOffset = width - x0;
                } else {
                    menuTargetOffset = 0;
                }
                break;

            case -1:
                if (x0 >= 0 && x0 <= width) {
                    menuTargetOffset = 0 - x0;
                } else {
                    menuTargetOffset = 0 - width;
                }
                break;

            case 1:
                if (x0 >= 0 && x0 <= width) {
                    menuTargetOffset = x0;
                } else {
                    menuTargetOffset = width;
                }
                break;

            case 2:
                if (x0 >= 0 && x0 <= width) {
                    menuTargetOffset = x0 - width;
                } else {
                    menuTargetOffset = 0;
                }
                break;

            default:
                break;
            }

            // pos is where the snapshot page starts; the current page sits one width to its left
            // for -2, 1 and 5 and one width to its right for the others. clear says whether the
            // current page is drawn too, skipped when menuDirection is 1 or 2 respectively.
            int pos = contentRect.left + menuTargetOffset;
            int lastWidth = 0;
            boolean clear;

            switch (menuMode) {
            case -2:
            case 1:
            case 5:
                lastWidth = pos - width;
                clear = menuDirection != 1;
                break;

            case -1:
            case 2:
            case 6:
                lastWidth = pos + width;
                clear = menuDirection != 2;
                break;

            default:
                clear = false;
                break;
            }
            // The ranges are passed left to right, whichever page comes first.
            if (pos < lastWidth) {
                drawCandRange(canvas, paintRect, pos, contentRect.top, lastWidth, contentRect.bottom);

                if (clear) {
                    fillCandRange(canvas, paintRect, lastWidth, contentRect.top, contentRect.right,
                            contentRect.bottom);
                }
            } else {
                drawCandRange(canvas, paintRect, pos, contentRect.top, contentRect.right, contentRect.bottom);

                if (clear) {
                    fillCandRange(canvas, paintRect, lastWidth, contentRect.top, pos, contentRect.bottom);
                }
            }
            RenderUtils.clearArea(canvas, paintRect, 0, 0, Global.keyboardWidthDefault, Global.keyboardHeight);
            break;
        }

        default:
            // 绘制当前页候选词
            RenderUtils.clearRect(canvas, paintRect, contentRect);
            drawCandidateStrings(canvas, contentRect.left, contentRect.top, 255);
            break;
        }
    }

    /**
     * Clears the range clipped to the content and draws the snapshot words with their own layout
     * from left.
     */
    private void drawCandRange(Canvas canvas, Rect paintRect, int left, int top, int right, int bottom) {
        RenderUtils.clearArea(canvas, paintRect, Math.max(left, contentRect.left), top,
                Math.min(right, contentRect.right), bottom);
        drawCandidateList(canvas, left, top, 255, displayCandidates, displayLayout, displayCount);
    }

    /**
     * Clears the range clipped to the content and draws the current page with candLayout from
     * left.
     */
    private void fillCandRange(Canvas canvas, Rect paintRect, int left, int top, int right, int bottom) {
        RenderUtils.clearArea(canvas, paintRect, Math.max(left, contentRect.left), top,
                Math.min(right, contentRect.right), bottom);
        drawCandidateStrings(canvas, left, top, 255);
    }

    /**
     * Page count without a last candidate whose right edge, less its inset, passes the content
     * width; layoutCandidate counts such a candidate in some rejection paths.
     */
    int getVisibleCount() {
        return isLastOverflow(candidateCount - 1) ? candidateCount - 1 : candidateCount;
    }

    private boolean isLastOverflow(int i) {
        return isOverflowAt(i, candLayout);
    }

    /**
     * Overflow test for one slot: right edge minus text inset beyond the content width. A negative
     * index, as for an empty page, never overflows.
     */
    private boolean isOverflowAt(int index, int[] layout) {
        return index >= 0 && layout[index * 5 + 1] - layout[index * 5 + 4] > contentRect.width();
    }

    /**
     * 取当前页宽度
     */
    private int getMenuWidth(int mode) {
        int w;
        switch (mode) {
        case -2:
        case 1:
        // Slides bringing in the current page use its last candidate's left edge when that
        // candidate overflows, otherwise the full content width; the other group measures the
        // snapshot the same way.
        case 5: {
            int last = candidateCount - 1;
            int index = clampIndex(candLayout, last * 5 + 0);
            w = candLayout[index];
            if (!isOverflowAt(last, candLayout)) {
                w = contentRect.width();
            }
            break;
        }

        case -1:
        case 2:
        case 6: {
            int last = displayCount - 1;
            int index = clampIndex(displayLayout, last * 5 + 0);
            w = displayLayout[index];
            if (!isOverflowAt(last, displayLayout)) {
                w = contentRect.width();
            }
            break;
        }

        default:
            w = contentRect.width();
            break;
        }
        return w;
    }

    /**
     * Keeps index inside the array: an empty page gives -5, which becomes 0, and with 80 entries
     * 85 becomes 79.
     */
    private int clampIndex(int[] layout, int index) {
        if (index >= layout.length && layout.length > 0) {
            index = layout.length - 1;
        }
        return index < 0 ? 0 : index;
    }

    /**
     * Returns all menu motion to idle without touching the page or offset.
     */
    public final void resetMenuAll() {
        menuScrollX = 0;
        animCounter = 0;
        setMenuMode(0);
        menuTargetOffset = 0;
        menuState = 0;
    }

    /**
     * 切换菜单展开和收起
     */
    public final void toggleMenu() {
        // Nine frames cover the eight width/8 steps of drawMenuBar plus the frame that ends the
        // mode.
        animCounter = 9;
        if (menuState == 1) {
            setMenuMode(8);
            menuState = 0;
        } else {
            setMenuMode(7);
            menuState = 1;
        }
    }

    /**
     * Starts a mode 11 scroll: direction 1 jumps the strip past slot 3 and scrolls back to page 0,
     * direction 2 scrolls from 0 to that point as page 1, both over 36 frames, and 0 scrolls to
     * the given offset in 16 frames. Keymap state flag 1 marks the animation; nothing happens
     * without a select icon.
     */
    private final void startMenuAnim(int targetOffset, byte menuDir) {
        if (hasSelectIcon()) {
            menuFastScroll = menuDir != 0;

            switch (menuDir) {
            case 1:
                menuPage = 0;
                menuTargetOffset = 0;
                menuOffset = 0 - menuItemRects[3].right;
                animCounter = 36;
                break;

            case 2:
                menuPage = 1;
                menuTargetOffset = 0 - menuItemRects[3].right;
                menuOffset = 0;
                animCounter = 36;
                break;

            default:
                menuTargetOffset = targetOffset;
                animCounter = 16;
                break;
            }
            setMenuMode(11);
            keymapMac.setStateFlag((byte) 1, true);
        }
    }

    /**
     * Snapshots the current page before starting the slide so drawMode can show it leaving.
     */
    public void switchMode(byte menuDir) {
        prepareMenuSnapshot();
        setMenuAnim(menuDir);
    }

    /**
     * Starts a timed slide, or with type 0 stops any. Duration is density times 60 plus 340 ms
     * (520 ms at density 3), and the start is moved back so the slide continues from the drag
     * offset: type 1 with width 300 and offset 100 moves it back 173 ms, so x0 starts at 100.
     */
    public final void setMenuAnim(int type) {
        setMenuMode(type);

        if (type == 0) {
            menuAnimFlag = 0;
            keymapMac.setStateFlag((byte) 1, false);
            return;
        }

        int width = getMenuWidth(menuMode);
        menuAnimTimes[2] = System.currentTimeMillis();
        menuAnimTimes[3] = (int) (Global.getDensity() * 60.0F) + 340;

        switch (type) {
        case -2:
            menuAnimTimes[2] -= (width - menuTargetOffset) * menuAnimTimes[3] / width;
            break;

        case -1:
            menuAnimTimes[2] -= (0 - menuTargetOffset) * menuAnimTimes[3] / width;
            break;

        case 1:
            menuAnimTimes[2] -= menuTargetOffset * menuAnimTimes[3] / width;
            break;

        case 2:
            menuAnimTimes[2] -= (menuTargetOffset + width) * menuAnimTimes[3] / width;
            break;

        default:
            break;
        }

        menuAnimFlag = 1;
        keymapMac.setStateFlag((byte) 1, true);
        // Adds one to option counter 170 for each started slide.
        Global.option.addCount((short) 170);
    }

    /**
     * Steps one frame and reports whether more frames are needed. Only the first matching stage
     * runs: frame-counted modes, then a timed slide, then a pending menu direction, then the 100
     * ms slide steps, and otherwise the minor handler's own animation in scaled mode.
     */
    public final boolean advanceAnimation() {
        boolean animating = true;

        if (animCounter > 0) {
            animCounter--;
            if (animCounter <= 0) {
                animCounter = 0;
                if (11 == menuMode) {
                    menuOffset = menuTargetOffset;
                }
                setMenuMode(0);
                menuTargetOffset = 0;
                keymapMac.setStateFlag((byte) 1, false);
            }
        } else if (menuAnimFlag > 0) {
            if (System.currentTimeMillis() - menuAnimTimes[2] > menuAnimTimes[3]) {
                menuAnimFlag = 0;
            }

            // A finished slide posts 9 after a -2 slide unless menuDirection is 1, 8 after a 2
            // slide unless it is 2, leaving the action as it was in those cases, and 0 after other
            // modes; the snapshot is dropped either way.
            if (menuAnimFlag == 0) {
                switch (menuMode) {
                case -2:
                    if (menuDirection != 1) {
                        candPendingAction = 9;
                    }
                    break;

                case 2:
                    if (menuDirection != 2) {
                        candPendingAction = 8;
                    }
                    break;

                default:
                    candPendingAction = 0;
                    break;
                }
                setMenuMode(0);
                clearMenuSnapshot();
                menuTargetOffset = 0;

                // 动画结束后重新计算当前页
                if (candPendingAction != 0) {
                    // With an action pending, the keymap flag is cleared and the handler updates,
                    // and returning false stops the frame loop.
                    keymapMac.setStateFlag((byte) 1, false);
                    inputEventHandler.update();
                    animating = false;
                }
            }
        } else if (pendingMenuMode != 0) {
            // Directed menu scrolls run only when shared state enables menu animation; the request
            // is dropped either way.
            if (ServiceLocator3.getState().isMenuAnimEnabled()) {
                startMenuAnim(0, pendingMenuMode);
            }
            pendingMenuMode = 0;
        } else if (menuAnimating && slideStep < MENU_ANIM_STEPS.length - 1) {
            long now = System.currentTimeMillis();
            if (now - slideStartTime > 100L) {
                slideStep++;
                slideStartTime = now;
            }
        } else {
            animating = scaled ? minorCandHandler.isAnimating() : false;
        }
        return animating;
    }

    /**
     * Colors for the "more" button. Text starts at the pressed color. With delegate colors only p
     * changes the text; otherwise p uses the selected text color over the border color, the key
     * style's average color, or the normal color with alpha masked to 0xC4, and without p the text
     * takes the computed background color over the pressed color.
     */
    private TextSymbolManager.YanMoreColor buildYanColor(boolean p) {
        TextSymbolManager.YanMoreColor color = TextSymbolManager.YanMoreColor.create();

        color.textColor = pressedColor;
        if (ServiceLocator3.getState().useDelegateColors()) {
            if (p) {
                color.textColor = MoreEmojiIconDisplayDelegate.sDefaultTextColor;
            }
        } else if (p) {
            color.textColor = selectedColor;
            if (0 != selectedBorderColor) {
                color.bgColor = selectedBorderColor;
            } else {
                if (null != keyStyle && 0 == yanCachedColor) {
                    yanCachedColor = keyStyle.getAverageColor();
                }
                if (0 == yanCachedColor) {
                    yanCachedColor = normalColor & 0xC4FFFFFF;
                    color.textColor = normalColor;
                }
                color.bgColor = yanCachedColor;
            }
        } else {
            color.textColor = ThemeColors.computeBgColor();
            color.bgColor = pressedColor;
        }

        return color;
    }

    /**
     * Adds one view of a cloud result under counter 50177 when in association, 50175 otherwise.
     */
    private void logStat(boolean isInAssociate, int id) {
        if (isInAssociate) {
            StatisticsManager2.getInstance().addCount(50177, id);
        } else {
            StatisticsManager2.getInstance().addCount(50175, id);
        }
    }

    /**
     * Collects the current page's words into visibleStrings and draws them with candLayout.
     */
    private final void drawCandidateStrings(Canvas canvas, int left, int top, int alpha) {
        for (int i = 0; i < candidateCount; i++) {
            visibleStrings[i] = cand.getCandString(i);
        }

        drawCandidateList(canvas, left, top, alpha, visibleStrings, candLayout, candidateCount);
    }

    /**
     * Draws count words with five layout ints per word: background, selection, content by format
     * code, trailing marker bitmap and optional index digit. The same code draws the current page
     * and the snapshot, so callers pass matching word and layout arrays.
     */
    private final void drawCandidateList(Canvas canvas, int left, int top, int alpha, CoreString[] candidates,
            int[] layout, int count) {
        CloudOutputService yanResult;
        int yanChosen;
        // yanChosen picks the index that takes the first color of each pair: 1 when the first slot
        // is a format 15 cloud entry showing a type 6 result through the yan selection, else 0.
        if (layout[3] == 15 && YanLxManager.getInstance().isYanLxSelected()
                && (yanResult = CloudDataManager.getInstance().getResult()) != null && yanResult.type == 6) {
            yanChosen = 1;
        } else {
            yanChosen = 0;
        }
        int size = candFontSize >> 1;
        int idx = 0;
        // Baseline at half of content height plus font size, offset by top and raised one padding
        // unit; height 60, size 40 and padding 3 put it 47 below top.
        int y = (contentRect.height() + candFontSize >> 1) + top - Global.paddingUnit;
        currentTextSize = candFontSize;
        paint.setTextAlign(Paint.Align.LEFT);
        Global.featureFlags[61] = false;
        Bitmap connBitmap = null;

        for (int i = 0; i < count; i++) {
            CoreString word = candidates[i];
            // Empty entries consume no layout slot; hidden words still consume their five ints so
            // later words line up.
            if (word == null || !word.isOccupted()) {
                continue;
            }
            if (!word.isVisible()) {
                idx += 5;
                continue;
            }
            int x0 = layout[idx + 0] + left;
            String string = word.value;
            // ok marks the selected word while key highlighting is on and the bar is idle.
            boolean ok = selectedIndex == i && ImePref.keyHighlight && menuMode == 0 && string != null;

            tmpRect.set(x0, top, layout[idx + 1] + left, contentRect.height() + top);

            // The last word's background reaches the content's right edge so no gap shows after
            // it; the rect's right edge is put back for the content drawing.
            if (null != keyStyle) {
                if ((i + 1) == count) {
                    tmpRect.right = contentRect.width();
                    keyStyle.drawState(canvas, paint, tmpRect, FacadeState.NORMAL,
                            KeymapLoader.themeType != 0 ? (byte) 1 : (byte) 0);
                    tmpRect.right = layout[idx + 1] + left;
                } else {
                    keyStyle.drawState(canvas, paint, tmpRect, FacadeState.NORMAL,
                            KeymapLoader.themeType != 0 ? (byte) 1 : (byte) 0);
                }
            }

            if (ok) {
                int swc = (0 == i) ? selectedBorderColor : selectedBorderColor;
                // Words with flag 128 and a format 15 slot with a type 7 cloud result get no
                // pressed background.
                boolean clickable = !word.hasFlag((short) 128);
                CloudOutputService cloudOutputService = CloudDataManager.getInstance().getResult();
                boolean drawPressed = clickable
                        && (layout[idx + 3] != 15 || cloudOutputService == null || cloudOutputService.type != 7);
                if (0 == swc) {
                    if (null != keyStyle && drawPressed) {
                        keyStyle.drawState(canvas, paint, tmpRect, FacadeState.PRESSED, (byte) 0);
                    }
                } else if (drawPressed) {
                    paint.setColor(swc);
                    canvas.drawRect(tmpRect, paint);
                }
            }
            // Selected words use the selected or normal color, others the pressed colors; the
            // yanChosen index takes the first of each pair.
            int tc;
            if (ok) {
                tc = (i == yanChosen) ? selectedColor : normalColor;
            } else {
                tc = (i == yanChosen) ? selectedPressedColor : pressedColor;
            }

            paint.setColor(tc);
            paint.setAntiAlias(true);

            int x = x0 + layout[idx + 4];
            paint.setTextSize(candFontSize);

            // Cloud entry -18 gets the requested alpha.
            if (word.index == -18) {
                paint.setAlpha(alpha);
            }

            int tw;
            // Format codes from layoutCandidate: 1 shrinks or wraps long text, 3 cuts at eight
            // characters, 5 and 15 draw the cloud result, 6 emoji pictures, 9 and 10 a sticker
            // image or its text, 13 the "more" button, 16 an inverted word, anything else plain
            // text. tw is the width after which a marker bitmap may follow.
            switch (layout[idx + 3]) {
            case 1:
                tw = drawTextEllipsis(canvas, string, idx, x, y, top, layout);
                break;

            case 3:
                canvas.drawText((string.length() > 8 ? string.substring(0, 8) : string) + "...", x, y, paint);
                tw = 0;
                break;

            case 5:
            case 15: {
                // Only cloud indexes -28 and -18 draw the cloud result, and not while a type 6
                // result shows through the yan selection.
                if (-28 != word.index && -18 != word.index) {
                    tw = 0;
                    break;
                }
                CloudOutputService cloudResult = CloudDataManager.getInstance().getResult();
                if (cloudResult != null && (cloudResult.type != 6 || !YanLxManager.getInstance().isYanLxSelected())) {
                    cloudResult.draw(canvas, x, y, new Rect(layout[idx + 0] + left + layout[idx + 4], top,
                            layout[idx + 1] + left - layout[idx + 4], contentRect.height()), paint, ok,
                            selectedPressedColor);
                    paint.setColorFilter(null);
                }
                tw = 0;
                break;
            }

            case 6:
                EmojiPicsDrawer.getInstance().draw(word.index, canvas, paint, tmpRect);
                tw = 0;
                break;

            case 9:
                Global.emojiPkgManager.drawTietu(word.value, word.index, canvas, paint, tmpRect, false);
                tw = 0;
                break;

            case 10: {
                String content = Global.emojiPkgManager.getTietuText(word.value, word.index);
                if (content != null) {
                    if (content.length() > 8) {
                        content = content.substring(0, 8) + "...";
                    }
                    canvas.drawText(content, x, y, paint);
                }
                tw = 0;
                break;
            }

            case 13: {
                float oldTextSize = paint.getTextSize();
                boolean compact = ok && MoreEmojiIconDisplayDelegate.sCompactMode;
                TextSymbolManager.YanMoreColor yanMoreColor = buildYanColor(compact);
                Rect moreButtonRect = new Rect();
                // A 36 by 24 dp button centered vertically; the first word starts at the text
                // inset, the others at the cell's left edge.
                int newLeft = (i == 0) ? x : tmpRect.left;
                moreButtonRect.set(newLeft, tmpRect.top + (tmpRect.height() - (int) (24.0F * Global.getDensity())) / 2,
                        (int) (36.0F * Global.getDensity()) + newLeft,
                        tmpRect.top + (tmpRect.height() - (int) (24.0F * Global.getDensity())) / 2
                                + (int) (24.0F * Global.getDensity()));
                TextSymbolManager.getInstance(inputEventHandler.imeService).drawMoreButton(canvas, paint,
                        moreButtonRect, yanMoreColor, compact, 1.0F);
                paint.setTextSize(oldTextSize);
                connBitmap = null;
                tw = 0;
                break;
            }

            case 16:
                EmojiInvertManager.drawInvertWord(word, tmpRect, paint, canvas);
                tw = 0;
                break;

            default:
                // For the first word the committed length keeps the committed part opaque and dims
                // the rest; yan words are fitted into the cell and top pinyin words drawn with
                // their pinyin.
                if (!word.isTopKp() && !word.isTopChChor()) {
                    int selectIndex = inputEventHandler.getInputBarState().getCommittedLength();
                    if (i == 0 && selectIndex >= 0) {
                        drawTextWithAlpha(canvas, string, x, y, 0, selectIndex, selectIndex);
                    } else if (!word.isYan() && !word.isYanLX()) {
                        canvas.drawText(string, x, y, paint);
                    } else {
                        drawTextFitted(canvas, string, new Rect(layout[idx + 0] + left + layout[idx + 4], top,
                                layout[idx + 1] + left - layout[idx + 4], contentRect.height()), paint, true);
                    }
                } else {
                    drawPinyinString(word, canvas, x, y, paint);
                }

                // 连写拼音的显示
                if (word.hasFlag((short) 2)) {
                    // The pinyin follows the word at half size, raised by half the font size;
                    // pys[10] holds its length, pys[11] the tone 1 to 4 and pys[12] the toned
                    // position. tw ends as the pinyin width.
                    x += (int) paint.measureText(string);
                    byte[] pys = word.getPinyin();
                    paint.setTextSize(candFontSize >> 1);
                    tw = 0;
                    int accent = 0;
                    int accentStart = 0;

                    for (byte k = 0; k < pys[10]; k++) {
                        char ch = (char) pys[k];
                        if (pys[11] > 0 && pys[11] <= 4 && k == pys[12]) {
                            // 对i字母上方的点按音调进行修改
                            if (ch == 'i') {
                                switch (pys[11]) {
                                case 1:
                                    ch = '\u012b';
                                    break;
                                case 2:
                                    ch = '\u00ed';
                                    break;
                                case 3:
                                    ch = '\u01d0';
                                    break;
                                case 4:
                                    ch = '\u00ec';
                                    break;
                                default:
                                    break;
                                }
                            } else {
                                switch (pys[11]) {
                                case 1:
                                    accent = 713;
                                    break;
                                case 2:
                                    accent = 714;
                                    break;
                                case 3:
                                    accent = 711;
                                    break;
                                case 4:
                                    accent = 715;
                                    break;
                                default:
                                    break;
                                }
                            }
                            accentStart = tw;
                        }

                        String cs = String.valueOf(ch);
                        canvas.drawText(cs, x + tw, y - (candFontSize >> 1) + Global.paddingUnit, paint);
                        tw += (int) paint.measureText(cs);
                        // The mark is centered between the toned letter's start and end widths and
                        // then cleared, so only that letter gets it.
                        if (0 != accent) {
                            String accentText = String.valueOf((char) accent);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(accentText, (tw + accentStart >> 1) + x,
                                    y - (candFontSize >> 1) + Global.paddingUnit, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                            accent = 0;
                        }
                    }
                    break;
                }
                // Words without a marker reason (flag 1, contract association, top prediction,
                // cloud index -18 or -13, gram flag, cloud-cache mark) report 0; the rest report
                // their text or pinyin width so the marker follows the text.
                if (!word.hasFlag((short) 1) && !word.isContractAssociate() && !word.isTopPred()
                        && word.index != -18 && !word.isGramCJ() && word.index != -13
                        && !word.need2MarkCloudCache()) {
                    tw = 0;
                    break;
                }
                if (!word.isTopKp() && !word.isTopChChor()) {
                    tw = (int) paint.measureText(string);
                    break;
                }
                tw = measurePinyinString(word, paint);
                break;
            }

            // Operating candidate -27: draw type 0 centers a bitmap in the cell, type 1 draws a
            // nine-patch tinted with the text color, sized to the measured candidate and clamped
            // to the cell, with its title inset by the chunk's x1.
            if (-27 == word.index) {
                if (OperatingCandidateGlobal.hasCurrentBean()) {
                    if (OperatingCandidateGlobal.getCurrentDrawType() == 0) {
                        Bitmap b = OperatingCandidateGlobal.loadScaledBitmap(OperatingCandidateGlobal
                                .getCurrentBean());
                        if (b != null && !b.isRecycled()) {
                            canvas.drawBitmap(b, tmpRect.left + (tmpRect.width() - b.getWidth()) / 2, tmpRect.top
                                    + (tmpRect.height() - b.getHeight()) / 2, new ImeBasePaint());
                        }
                    } else if (1 == OperatingCandidateGlobal.getCurrentDrawType()) {
                        OperatingBean bean = OperatingCandidateGlobal.getCurrentBean();
                        if (bean != null) {
                            Bitmap b = OperatingCandidateGlobal.loadBitmapChecked(bean);
                            if (b != null && !b.isRecycled()) {
                                OperatingBean.Chunk chunk = bean.getChunk();
                                NinePatch patch = null;
                                if (chunk != null && chunk.isValid()) {
                                    patch = makeNinePatch(b,
                                            ImginiLoader.buildNinePatchChunk(chunk.getX1(), chunk.getX2(), chunk.getY1(),
                                                    chunk.getY2(), chunk.getW(), chunk.getH()), tc);
                                }
                                if (patch != null) {
                                    Rect r = new Rect();
                                    float bTextSize = paint.getTextSize();
                                    float textSize = bTextSize - 0.0F * Global.getDensity() / Global.baseScale;
                                    paint.setTextSize(textSize);
                                    int toDrawWidth = OperatingCandidateGlobal.measureCandidateWidth(paint);
                                    int toDrawHeight = OperatingCandidateGlobal.measureCandidateHeight(paint);
                                    if (toDrawWidth > tmpRect.width()) {
                                        toDrawWidth = tmpRect.width();
                                    }
                                    if (toDrawHeight > tmpRect.height()) {
                                        toDrawHeight = tmpRect.height();
                                    }
                                    int left1 = tmpRect.left + (tmpRect.width() - toDrawWidth) / 2;
                                    int top1 = tmpRect.top + (tmpRect.height() - toDrawHeight) / 2;
                                    r.set(left1, top1, left1 + toDrawWidth, top1 + toDrawHeight);
                                    patch.draw(canvas, r);
                                    String drawTitle = OperatingCandidateGlobal.getDisplayTitle();
                                    float titleY = r.top + (r.height() + textSize) / 2.0F - Global.paddingUnit;
                                    canvas.drawText(drawTitle,
                                            r.left + chunk.getX1() * Global.getDensity() / Global.baseScale,
                                            titleY, paint);
                                    paint.setTextSize(bTextSize);
                                }
                            }
                        }
                    }
                }
            } else if (!word.hasFlag((short) 1) && !word.isContractAssociate()) {
                if (word.need2MarkCloudCache()) {
                    connBitmap = KeymapLoader.getBitmap((byte) 0);
                    if (connBitmap != null) {
                        x += tw;
                    }
                } else {
                    connBitmap = null;
                }
            } else {
                connBitmap = KeymapLoader.getBitmap((byte) 7);
                if (connBitmap != null) {
                    x += tw;
                }
            }

            // The bitmap chosen above is 7 for flag 1 or contract associations and 0 for
            // cloud-cache words, null otherwise; x moved past the text only when a bitmap exists.
            if (connBitmap != null) {
                // 在词条后绘制标记图
                canvas.drawBitmap(connBitmap, x, (int) Global.getDensity() + top, paint);
            }

            // The digit sits half the inset minus a quarter of the half size from the left edge;
            // the tenth word shows 0.
            if (showIndexNumbers) {
                paint.setTextSize(size);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(tc);
                String strIndex = i == 9 ? String.valueOf(0) : String.valueOf(i + 1);
                int px = (layout[idx + 4] >> 1) + x0 - (size >> 2);
                canvas.drawText(strIndex, px, y, paint);

                // Without key highlighting the selection is an underline two padding units below
                // the baseline, up to the text's right edge.
                if (!ImePref.keyHighlight && selectedIndex == i) {
                    int lineY = (Global.paddingUnit << 1) + y;
                    canvas.drawLine(px, lineY, layout[idx + 1] + left - layout[idx + 4], lineY, paint);
                }
            }
            idx += 5;
        }
    }

    /**
     * Draws one sliding-row cell the way drawCandidateList draws a slot, with position and format
     * from layoutParam shifted by startPosition. highlightIndex plays the part of yanChosen, and
     * selected replaces the selectedIndex test except for the "more" button, which still compares
     * selectedIndex.
     */
    public void drawCandidateCell(Canvas canvas, CoreString word, CellLayoutParam layoutParam, int startPosition,
            int top, int index, int highlightIndex, boolean selected) {
        if (word == null || !word.isOccupted() || !word.isVisible()) {
            return;
        }
        int size = candFontSize >> 1;
        int y = (contentRect.height() + candFontSize >> 1) + top - Global.paddingUnit;
        int x0 = layoutParam.getStart() + startPosition;
        String string = word.value;
        boolean ok = selected && ImePref.keyHighlight && menuMode == 0 && string != null;

        tmpRect.set(x0, top, layoutParam.getEnd() + startPosition, contentRect.height() + top);

        if (null != keyStyle) {
            keyStyle.drawState(canvas, paint, tmpRect, FacadeState.NORMAL,
                    KeymapLoader.themeType != 0 ? (byte) 1 : (byte) 0);
        }

        if (ok) {
            int swc = (0 == index) ? selectedBorderColor : selectedBorderColor;
            boolean clickable = !word.hasFlag((short) 128);
            CloudOutputService cloudOutputService = CloudDataManager.getInstance().getResult();
            boolean drawPressed = clickable && (layoutParam.getFormat() != 15 || cloudOutputService == null
                    || cloudOutputService.type != 7);
            if (0 == swc) {
                if (null != keyStyle && drawPressed) {
                    keyStyle.drawState(canvas, paint, tmpRect, FacadeState.PRESSED, (byte) 0);
                }
            } else if (drawPressed) {
                paint.setColor(swc);
                canvas.drawRect(tmpRect, paint);
            }
        }

        int tc;
        if (ok) {
            tc = (index == highlightIndex) ? selectedColor : normalColor;
        } else {
            tc = (index == highlightIndex) ? selectedPressedColor : pressedColor;
        }
        paint.setColor(tc);
        paint.setAntiAlias(true);
        int x = x0 + layoutParam.getGap();
        paint.setTextSize(candFontSize);
        if (word.index == -18) {
            paint.setAlpha(255);
        }
        int tw;
        Bitmap connBitmap;
        switch (layoutParam.getFormat()) {
        case 1:
            // Format 1 reads its width limit from the first row slot of candLayout, not from
            // layoutParam.
            tw = drawTextEllipsis(canvas, string, 0, x, y, top, candLayout);
            connBitmap = null;
            break;
        case 3:
            canvas.drawText((string.length() > 8 ? string.substring(0, 8) : string) + "...", x, y, paint);
            tw = 0;
            connBitmap = null;
            break;
        case 5:
        case 15: {
            if (-28 != word.index && -18 != word.index) {
                tw = 0;
                connBitmap = null;
                break;
            }
            CloudOutputService cloudResult = CloudDataManager.getInstance().getResult();
            if (cloudResult != null && (cloudResult.type != 6 || !YanLxManager.getInstance().isYanLxSelected())) {
                cloudResult.draw(canvas, x, y, new Rect(layoutParam.getStart() + startPosition + layoutParam.getGap(),
                        top, layoutParam.getEnd() + startPosition - layoutParam.getGap(), contentRect.height() + top),
                        paint, ok, selectedPressedColor);
                paint.setColorFilter(null);
            }
            tw = 0;
            connBitmap = null;
            break;
        }
        case 6:
            EmojiPicsDrawer.getInstance().draw(word.index, canvas, paint, tmpRect);
            tw = 0;
            connBitmap = null;
            break;
        case 9:
            Global.emojiPkgManager.drawTietu(word.value, word.index, canvas, paint, tmpRect, false);
            tw = 0;
            connBitmap = null;
            break;
        case 10: {
            String content = Global.emojiPkgManager.getTietuText(word.value, word.index);
            if (content != null) {
                canvas.drawText(content.length() > 8 ? content.substring(0, 8) + "..." : content, x, y, paint);
            }
            tw = 0;
            connBitmap = null;
            break;
        }
        case 13: {
            float oldTextSize = paint.getTextSize();
            boolean compact = selectedIndex == index && ImePref.keyHighlight && menuMode == 0 && string != null
                    && MoreEmojiIconDisplayDelegate.sCompactMode;
            TextSymbolManager.YanMoreColor yanMoreColor = buildYanColor(compact);
            Rect moreButtonRect = new Rect();
            int newLeft = (index == 0) ? x : tmpRect.left;
            moreButtonRect.set(newLeft, tmpRect.top + (tmpRect.height() - (int) (24.0F * Global.getDensity())) / 2,
                    (int) (36.0F * Global.getDensity()) + newLeft,
                    tmpRect.top + (tmpRect.height() - (int) (24.0F * Global.getDensity())) / 2
                            + (int) (24.0F * Global.getDensity()));
            TextSymbolManager.getInstance(inputEventHandler.imeService).drawMoreButton(canvas, paint,
                    moreButtonRect, yanMoreColor, compact, 1.0F);
            paint.setTextSize(oldTextSize);
            tw = 0;
            connBitmap = null;
            break;
        }
        case 16:
            EmojiInvertManager.drawInvertWord(word, tmpRect, paint, canvas);
            tw = 0;
            connBitmap = null;
            break;
        default:
            if (!word.isTopKp() && !word.isTopChChor()) {
                int selectIndex = inputEventHandler.getInputBarState().getCommittedLength();
                if (index == 0 && selectIndex >= 0) {
                    drawTextWithAlpha(canvas, string, x, y, 0, selectIndex, selectIndex);
                } else if (!word.isYan() && !word.isYanLX()) {
                    canvas.drawText(string, x, y, paint);
                } else {
                    drawTextFitted(canvas, string, new Rect(layoutParam.getStart() + startPosition
                            + layoutParam.getGap(), top, layoutParam.getEnd() + startPosition
                            - layoutParam.getGap(), contentRect.height() + top), paint, true);
                }
            } else {
                drawPinyinString(word, canvas, x, y, paint);
            }
            // 连写拼音的显示
            if (word.hasFlag((short) 2)) {
                x += (int) paint.measureText(string);
                byte[] pys = word.getPinyin();
                paint.setTextSize(candFontSize >> 1);
                tw = 0;
                int accent = 0;
                int accentStart = 0;
                for (byte k = 0; k < pys[10]; k++) {
                    char ch = (char) pys[k];
                    if (pys[11] > 0 && pys[11] <= 4 && k == pys[12]) {
                        // 对i字母上方的点按音调进行修改
                        if (ch == 'i') {
                            switch (pys[11]) {
                            case 1:
                                ch = '\u012b';
                                break;
                            case 2:
                                ch = '\u00ed';
                                break;
                            case 3:
                                ch = '\u01d0';
                                break;
                            case 4:
                                ch = '\u00ec';
                                break;
                            default:
                                break;
                            }
                        } else {
                            switch (pys[11]) {
                            case 1:
                                accent = 713;
                                break;
                            case 2:
                                accent = 714;
                                break;
                            case 3:
                                accent = 711;
                                break;
                            case 4:
                                accent = 715;
                                break;
                            default:
                                break;
                            }
                        }
                        accentStart = tw;
                    }

                    String cs = String.valueOf(ch);
                    canvas.drawText(cs, x + tw, y - (candFontSize >> 1) + Global.paddingUnit, paint);
                    tw += (int) paint.measureText(cs);

                    if (0 != accent) {
                        String accentText = String.valueOf((char) accent);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(accentText, (tw + accentStart >> 1) + x,
                                y - (candFontSize >> 1) + Global.paddingUnit, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                        accent = 0;
                    }
                }
                connBitmap = null;
                break;
            }
            if (!word.hasFlag((short) 1) && !word.isContractAssociate() && !word.isTopPred()
                    && word.index != -18 && !word.isGramCJ() && word.index != -13
                    && !word.need2MarkCloudCache()) {
                tw = 0;
                connBitmap = null;
                break;
            }
            if (!word.isTopKp() && !word.isTopChChor()) {
                tw = (int) paint.measureText(string);
                connBitmap = null;
                break;
            }
            tw = measurePinyinString(word, paint);
            connBitmap = null;
            break;
        }
        if (-27 == word.index) {
            if (OperatingCandidateGlobal.hasCurrentBean()) {
                if (OperatingCandidateGlobal.getCurrentDrawType() == 0) {
                    Bitmap b = OperatingCandidateGlobal.loadScaledBitmap(OperatingCandidateGlobal.getCurrentBean());
                    if (b != null && !b.isRecycled()) {
                        canvas.drawBitmap(b, tmpRect.left + (tmpRect.width() - b.getWidth()) / 2, tmpRect.top
                                + (tmpRect.height() - b.getHeight()) / 2, new ImeBasePaint());
                    }
                } else if (1 == OperatingCandidateGlobal.getCurrentDrawType()) {
                    OperatingBean bean = OperatingCandidateGlobal.getCurrentBean();
                    if (bean != null) {
                        Bitmap b = OperatingCandidateGlobal.loadBitmapChecked(bean);
                        if (b != null && !b.isRecycled()) {
                            OperatingBean.Chunk chunk = bean.getChunk();

                            NinePatch patch = null;
                            if (chunk != null && chunk.isValid()) {
                                patch = makeNinePatch(b,
                                        ImginiLoader.buildNinePatchChunk(chunk.getX1(), chunk.getX2(), chunk.getY1(),
                                                chunk.getY2(), chunk.getW(), chunk.getH()), tc);
                            }
                            if (patch != null) {
                                Rect r = new Rect();
                                float bTextSize = paint.getTextSize();
                                float textSize = bTextSize - 0.0F * Global.getDensity() / Global.baseScale;
                                paint.setTextSize(textSize);
                                int toDrawWidth = OperatingCandidateGlobal.measureCandidateWidth(paint);
                                int toDrawHeight = OperatingCandidateGlobal.measureCandidateHeight(paint);
                                if (toDrawWidth > tmpRect.width()) {
                                    toDrawWidth = tmpRect.width();
                                }
                                if (toDrawHeight > tmpRect.height()) {
                                    toDrawHeight = tmpRect.height();
                                }
                                int left1 = tmpRect.left + (tmpRect.width() - toDrawWidth) / 2;
                                int top1 = tmpRect.top + (tmpRect.height() - toDrawHeight) / 2;
                                r.set(left1, top1, left1 + toDrawWidth, top1 + toDrawHeight);
                                patch.draw(canvas, r);
                                String drawTitle = OperatingCandidateGlobal.getDisplayTitle();
                                float titleY = r.top + (r.height() + textSize) / 2.0F - Global.paddingUnit;
                                canvas.drawText(drawTitle,
                                        r.left + chunk.getX1() * Global.getDensity() / Global.baseScale,
                                        titleY, paint);
                                paint.setTextSize(bTextSize);
                            }
                        }
                    }
                }
            }
        } else if (!word.hasFlag((short) 1) && !word.isContractAssociate()) {
            // Unlike the row, top predictions and gram hints on the first two cells take bitmap 8;
            // cloud-cache words take bitmap 0 and flag 1 or contract associations bitmap 7.
            if (word.isTopPred()) {
                connBitmap = KeymapLoader.getBitmap((byte) 8);
                if (connBitmap != null) {
                    x += tw;
                }
            } else if (index != 0 && index != 1 || !Global.gramHintEnabled || !word.isGramCJ()) {
                if (word.need2MarkCloudCache()) {
                    connBitmap = KeymapLoader.getBitmap((byte) 0);
                    if (connBitmap != null) {
                        x += tw;
                    }
                } else {
                    connBitmap = null;
                }
            } else {
                connBitmap = KeymapLoader.getBitmap((byte) 8);
                if (connBitmap != null) {
                    x += tw;
                }
            }
        } else {
            connBitmap = KeymapLoader.getBitmap((byte) 7);
            if (connBitmap != null) {
                x += tw;
            }
        }

        if (connBitmap != null) {
            // 在词条后绘制标记图
            canvas.drawBitmap(connBitmap, x, (int) Global.getDensity() + top, paint);
        }

        if (showIndexNumbers) {
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(tc);
            String strIndex = index == 9 ? String.valueOf(0) : String.valueOf(index + 1);
            int px = (layoutParam.getGap() >> 1) + x0 - (size >> 2);
            canvas.drawText(strIndex, px, y, paint);

            if (!ImePref.keyHighlight && selected) {
                int lineY = (Global.paddingUnit << 1) + y;
                canvas.drawLine(px, lineY, layoutParam.getEnd() + startPosition - layoutParam.getGap(), lineY, paint);
            }
        }
    }

    /**
     * Builds a tinted copy of b: its alpha mask is drawn as a nine-patch in overlay at alpha 204
     * into a new ARGB bitmap of the same size, which is wrapped with the same chunk. A new bitmap
     * is made on every call.
     */
    private NinePatch makeNinePatch(Bitmap b, byte[] chunk, int overlay) {
        int w = b.getWidth();
        int h = b.getHeight();
        Paint alphaPaint = new ImeBasePaint();
        alphaPaint.setColor(overlay);
        alphaPaint.setAlpha(204);
        NinePatch patch = new NinePatch(b.extractAlpha(), chunk, null);
        patch.setPaint(alphaPaint);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        patch.draw(new Canvas(out), new RectF(0.0F, 0.0F, w, h));
        return new NinePatch(out, chunk, null);
    }

    /**
     * Draws the first start characters at alpha 0x88, the next end characters opaque and the rest
     * at 0x88, then resets alpha to full; length at or below 0 draws everything opaque. Callers
     * pass start 0 and the committed length, so "nihao" with 2 committed draws "ni" opaque and
     * "hao" dimmed.
     */
    private final void drawTextWithAlpha(Canvas canvas, String string, int x, int y, int start, int end, int length) {
        int x0 = x;

        if (length <= 0) {
            paint.setAlpha(255);
            canvas.drawText(string, x0, y, paint);
        } else {
            if (start > 0 && start < string.length()) {
                String prs = string.substring(0, start);
                paint.setAlpha(0x88);
                canvas.drawText(prs, x0, y, paint);
                x0 = (int) (paint.measureText(prs) + x0);
                string = string.substring(start);
            }

            // end counts within what remains after the start part; an end past the string draws it
            // all opaque.
            if (end > 0 && end < string.length()) {
                String pel = string.substring(0, end);
                paint.setAlpha(0xff);
                canvas.drawText(pel, x0, y, paint);
                int x1 = (int) (paint.measureText(pel) + x0);
                String prs = string.substring(end);
                paint.setAlpha(0x88);
                canvas.drawText(prs, x1, y, paint);
            } else if (end >= string.length()) {
                paint.setAlpha(0xff);
                canvas.drawText(string, x0, y, paint);
            } else {
                paint.setAlpha(0x88);
                canvas.drawText(string, x0, y, paint);
            }

            paint.setAlpha(0xff);
        }
    }

    /**
     * 在限定宽度内绘制候选词：先调整字号，仍放不下时分两行显示并省略中间部分
     */
    private int drawTextEllipsis(Canvas canvas, String string, int layoutIndex, int x0, int y0, int top,
            int[] layout) {
        int size = shrunkFontSize;
        currentTextSize = shrunkFontSize;
        paint.setTextSize(size);
        int tw = (int) paint.measureText(string);
        int candWidthLimit = layout[layoutIndex + 2];

        // When the shrunk size fits, grow by step while the text fits and on overshoot back off
        // and halve the step, until the step reaches fontSizeStep; a final overshoot backs off one
        // step but not below the shrunk size. With shrunk 27, main 40 and step 6, a fitting word
        // tries 33 and 39, and on overshoot returns to 33 with step 3 and tries 36.
        if (tw < candWidthLimit) {
            int step = Math.max(Math.abs(candFontSize - shrunkFontSize) >> 1, fontSizeStep);
            while (step > fontSizeStep) {
                if (tw < candWidthLimit) {
                    size += step;
                } else {
                    if (tw <= candWidthLimit) {
                        break;
                    }
                    size -= step;
                    step >>= 1;
                }

                currentTextSize = (short) size;
                paint.setTextSize(size);
                tw = (int) paint.measureText(string);
            }

            if (tw > candWidthLimit) {
                size = Math.max(size - step, shrunkFontSize);
                currentTextSize = (short) size;
                paint.setTextSize(size);
                tw = (int) paint.measureText(string);
            }
        }

        int selectIndex = inputEventHandler.getInputBarState().getCommittedLength();

        // Still too wide at the smallest size, so the text wraps onto two lines; ASCII letters are
        // measured and every other character counts as one wide reference character.
        if (tw > candWidthLimit) {
            int charWidth = (int) paint.measureText(String.valueOf('\u7530'));
            int currentWidth = 0;
            int totalWidth = 0;

            StringBuilder sb = new StringBuilder();
            int y = (contentRect.height() >> 1) + top - Global.paddingUnit;

            char[] ce = new char[1];

            // right is chosen when half the text plus one wide character exceeds the limit: the
            // tail then goes on the lower line and the upper line shows "..." plus the characters
            // just before the tail, leaving out the beginning. Otherwise the head fills the upper
            // line and the remainder goes below.
            boolean right = (tw >> 1) + charWidth > candWidthLimit;
            int k;
            if (right) {
                y += size;
                k = string.length() - 1;
            } else {
                k = 0;
            }

            // A character measured in the previous round is added only if it still fits, so the
            // first round only measures; k stops at either end of the string.
            while (totalWidth + currentWidth < candWidthLimit) {
                totalWidth += currentWidth;

                if (ce[0] != '\0') {
                    if (right) {
                        sb.insert(0, ce[0]);
                        k--;
                    } else {
                        sb.append(ce[0]);
                        k++;
                    }
                }

                ce[0] = string.charAt(k);
                if (ce[0] > '\0' && ce[0] < '\u0080') {
                    currentWidth = (int) paint.measureText(ce, 0, 1);
                } else {
                    currentWidth = charWidth;
                }

                if (right) {
                    if (k == 0) {
                        break;
                    }
                } else if (k == string.length() - 1) {
                    break;
                }
            }

            // For the first word the committed part stays opaque; in the tail-first layout the end
            // index is shifted by the characters left out.
            if (layoutIndex == 0 && selectIndex >= 0) {
                drawTextWithAlpha(canvas, sb.toString(), x0, y, 0, right ? selectIndex - k - 1 : selectIndex,
                        selectIndex);
            } else {
                canvas.drawText(sb.toString(), x0, y, paint);
            }
            String drawn = sb.toString();
            StringBuilder rest = new StringBuilder();
            int restY;
            if (right) {
                restY = y - size;
                // The upper line starts its budget at one wide character, leaving room for the
                // "..." prefix.
                int width = charWidth;
                while (width + currentWidth < candWidthLimit) {
                    width += currentWidth;
                    if (ce[0] != '\0') {
                        rest.insert(0, ce[0]);
                        k--;
                    }
                    if (k < 0) {
                        break;
                    }

                    ce[0] = string.charAt(k);
                    if (ce[0] > '\0' && ce[0] < '\u0080') {
                        currentWidth = (int) paint.measureText(ce, 0, 1);
                        continue;
                    }
                    currentWidth = charWidth;
                }
                rest.insert(0, "...");
                drawn = rest.toString();
            } else {
                rest.append(string.substring(k));
                restY = y + size;
            }
            if (layoutIndex == 0 && selectIndex >= 0) {
                int start = right ? "...".length() : 0;
                int end = right ? selectIndex - k - 1 : selectIndex - drawn.length();
                drawTextWithAlpha(canvas, rest.toString(), x0, restY, start, end, selectIndex);
            } else {
                canvas.drawText(rest.toString(), x0, restY, paint);
            }
            // Returns the upper line's width in both layouts so a marker can follow it.
            return (int) paint.measureText(drawn);
        }
        if (layoutIndex == 0 && selectIndex >= 0) {
            drawTextWithAlpha(canvas, string, x0, y0, 0, selectIndex, selectIndex);
        } else {
            canvas.drawText(string, x0, y0, paint);
        }
        return tw;
    }

    /**
     * DPAD handling. Returns 0 when not handled, 4 for a move within the page, and 8, 9, 2 or 3 when
     * the key leaves the page in that direction.
     */
    protected final byte handleKey(int keyCode) {
        int result = 4;

        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            if (candEmpty) {
                result = 0;
                break;
            }
            selectedIndex = 0;
            selectCurrent();
            result = 8;
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (atFirstPage) {
                result = 0;
                break;
            }
            selectedIndex = 0;
            selectCurrent();
            result = 9;
            break;

        // Left and right move within the page first; only at the page edge do they return 2 or 3
        // with the selection reset to 0.
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (selectedIndex > 0) {
                selectedIndex--;
                selectCurrent();
                break;
            }
            if (candEmpty) {
                result = 0;
                break;
            }
            selectedIndex = 0;
            selectCurrent();
            result = 2;
            break;

        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (selectedIndex + 1 < candidateCount) {
                selectedIndex++;
                selectCurrent();
                break;
            }
            if (atFirstPage) {
                result = 0;
                break;
            }
            selectedIndex = 0;
            selectCurrent();
            result = 3;
            break;

        // Center confirms by setting bit 0 of scrollStep when the selection is usable and returns
        // 4 either way.
        case KeyEvent.KEYCODE_DPAD_CENTER:
            if (canMoveSelection()) {
                scrollStep = MathUtils.or(scrollStep, (byte) 1);
            }
            break;

        default:
            result = 0;
            break;
        }

        return (byte) result;
    }

    /**
     * A selection is usable when it is set and, outside sliding, within the laid-out count.
     */
    protected boolean canMoveSelection() {
        if (selectedIndex < 0) {
            return false;
        }
        if (!isSlideActive() && selectedIndex >= candidateCount) {
            return false;
        }
        return true;
    }

    /**
     * Makes the selected word the current one in the candidate state.
     */
    private final void selectCurrent() {
        if (canMoveSelection()) {
            CoreString word = getSelectedCandidate();
            if (word != null) {
                cand.setCurrentString(word);
            }
        }
    }

    /**
     * Sliding uses the window manager's index space, the plain row the candidate list's.
     */
    public CoreString getSelectedCandidate() {
        return isSlideActive() ? slidingWindowManager.getString(selectedIndex) : cand.getCandString(selectedIndex);
    }

    /**
     * Lays out one word at boundary into candLayout[start..start+4] and returns its right edge, or
     * -1 when the word is unavailable, fails emoji measuring or does not fit; start is the slot
     * index times five. A positive minGap rounds widths to its multiples and reserves marker
     * widths, otherwise the gap is candGap plus maxLimit.
     */
    protected final int layoutCandidate(int start, int boundary, CoreString word, int maxLimit, int minGap) {
        int end;
        candLayout[start + 0] = boundary;
        if (word.isAvailable()) {
            // Hidden words take zero width with format 14 but still count.
            if (!word.isVisible()) {
                candLayout[start + 0] = boundary;
                candLayout[start + 1] = boundary;
                candLayout[start + 2] = 0;
                candLayout[start + 3] = 14;
                candLayout[start + 4] = 0;

                candidateCount++;
                end = candLayout[start + 1];
            } else {
                int textWidth;
                // Width by kind: flag 128 is the 36 dp "more" button (format 13), flag 512 an
                // inverted word (16), emoji as measured, cloud indexes -28 and -18 the cloud
                // result (15), and everything else its text (0).
                if (word.hasFlag((short) 128)) {
                    candLayout[start + 3] = 13;
                    textWidth = (int) (36.0F * Global.getDensity());
                } else if (word.hasFlag((short) 512)) {
                    candLayout[start + 3] = 16;
                    textWidth = EmojiInvertManager.measureInvertWord(word, paint, null);
                } else if (word.isEmoji()) {
                    int[] a = EmojiPkgManager.measureEmoji(word, true, paint, ellipsisWidth);
                    candLayout[start + 3] = a[0];
                    textWidth = a[1];
                    if (textWidth == -1) {
                        return -1;
                    }
                } else if (-28 != word.index && -18 != word.index) {
                    String string = word.value;
                    if (!word.isTopKp() && !word.isTopChChor()) {
                        if (!word.isYan() && !word.isYanLX()) {
                            textWidth = (int) paint.measureText(string);
                        } else {
                            // 颜文字按缩小的字号测量
                            float oldTS = paint.getTextSize();
                            // Yan text is measured at 0.7 of the size, which is restored
                            // afterwards.
                            paint.setTextSize(0.7F * oldTS);
                            textWidth = (int) paint.measureText(string);
                            paint.setTextSize(oldTS);
                        }
                        if (word.hasFlag((short) 2)) {
                            // Written pinyin adds half of the '(' width times the pinyin length:
                            // 10 px and 5 letters give 25.
                            textWidth += (int) paint.measureText(String.valueOf('(')) * word.getPinyin()[10] >> 1;
                        }
                    } else {
                        textWidth = measurePinyinString(word, paint);
                    }

                    if (-27 == word.index && OperatingCandidateGlobal.hasCurrentBean()) {
                        if (1 == OperatingCandidateGlobal.getCurrentDrawType()) {
                            float bTextSize = paint.getTextSize();
                            float textSize = bTextSize - 0.0F * Global.getDensity() / Global.baseScale;
                            paint.setTextSize(textSize);
                            textWidth += OperatingCandidateGlobal.measureCandidateWidth(paint);
                            paint.setTextSize(bTextSize);
                        } else if (OperatingCandidateGlobal.getCurrentDrawType() == 0) {
                            textWidth += OperatingCandidateGlobal.getCandidateWidth();
                        }
                    }
                    // With a positive minGap, room is reserved for the trailing marker bitmap.
                    if (minGap > 0) {
                        if (!word.hasFlag((short) 1) && !word.isContractAssociate()) {
                            if (word.index == -18) {
                                textWidth += KeymapLoader.getBitmap((byte) 0).getWidth();
                            } else if (word.need2MarkCloudCache()) {
                                textWidth += KeymapLoader.getBitmap((byte) 0).getWidth();
                            }
                        } else {
                            textWidth += KeymapLoader.getBitmap((byte) 7).getWidth();
                        }
                    }
                    candLayout[start + 3] = 0;
                } else {
                    CloudOutputService cloudOutputService = CloudDataManager.getInstance().getResult();
                    candLayout[start + 3] = 15;
                    if (cloudOutputService != null) {
                        if (cloudOutputService.type == 6 && YanLxManager.getInstance().isYanLxSelected()) {
                            textWidth = 0;
                        } else {
                            textWidth = cloudOutputService.getDrawingAreaWidth(paint, contentRect);
                        }
                    } else {
                        textWidth = 0;
                    }
                }

                candLayout[start + 2] = textWidth;
                int gap;
                // minGap rounds up to the next multiple, always adding at least one: 50 with
                // minGap 20 becomes 60 (gap 10), and 40 also becomes 60. The text sits half the
                // gap in.
                if (textWidth > 0) {
                    if (minGap > 0) {
                        textWidth = (textWidth / minGap + 1) * minGap;
                        gap = textWidth - candLayout[start + 2];
                    } else {
                        gap = candGap + maxLimit;
                        textWidth += gap;
                    }
                } else {
                    gap = 0;
                }

                end = boundary + textWidth;
                candLayout[start + 4] = gap >> 1;
                candLayout[start + 1] = end;
                // Past the content width: limitable non-English words fit only as a first Chinese
                // slot and plain words only as the first slot, clamped to the width with format 1
                // so drawTextEllipsis shrinks or wraps them. Cloud word -18 is clamped too but in
                // a later slot gets format 8 and is rejected uncounted; other rejections count in
                // some paths.
                if (end > contentRect.width()) {
                    int minWidth;
                    if (minGap > 0) {
                        minWidth = Global.paddingUnit << 1;
                    } else {
                        minWidth = candGap;
                    }
                    if (word.canLimit() && !word.isEn()) {
                        if (start != 0 || !word.isCh()) {
                            if (minGap > 0) {
                                return -1;
                            }
                            candidateCount++;
                            return -1;
                        }
                        end = contentRect.width();
                        candLayout[start + 1] = end;
                        candLayout[start + 2] = end - boundary - minWidth;
                        if (minGap > 0 && word.index == -18) {
                            candLayout[start + 2] -= KeymapLoader.getBitmap((byte) 0).getWidth();
                        }
                        candLayout[start + 4] = minWidth >> 1;
                        candLayout[start + 3] = 1;
                    } else if (word.index == -18) {
                        end = contentRect.width();
                        candLayout[start + 1] = end;
                        if (start != 0) {
                            candLayout[start + 3] = 8;
                            return -1;
                        }
                        candLayout[start + 2] = end - boundary - minWidth;
                        if (minGap > 0) {
                            candLayout[start + 2] -= KeymapLoader.getBitmap((byte) 0).getWidth();
                        }
                        candLayout[start + 4] = minWidth >> 1;
                        candLayout[start + 3] = 5;
                    } else {
                        if (start != 0) {
                            candidateCount++;
                            return -1;
                        }
                        end = contentRect.width();
                        candLayout[start + 1] = end;
                        // A format 15 cloud entry keeps its format and text width when clamped.
                        if (candLayout[start + 3] != 15) {
                            candLayout[start + 2] = end - boundary - minWidth;
                            candLayout[start + 4] = minWidth >> 1;
                            candLayout[start + 3] = 1;
                        }
                    }
                }

                candidateCount++;

                // Each laid-out cloud word logs one view.
                if (-1 != end && (-28 == word.index || -18 == word.index)) {
                    CloudOutputService cloudOutputService = CloudDataManager.getInstance().getResult();
                    if (null != cloudOutputService) {
                        logStat(cloudOutputService.isInAssociate, cloudOutputService.id);
                    }
                }
            }
        } else {
            end = -1;
        }
        return end;
    }

    private CellLayoutParam newCellParam(int type, int start, int end, int width, int gap) {
        return new CellLayoutParam(type, start, end, width, gap);
    }

    /**
     * 滑动候选单元的布局
     */
    public final CellLayoutParam createCellParam(int start, CoreString word, int maxLimit, int minGap) {
        CellLayoutParam cellParam = null;
        int gap = 0;
        if (null == word) {
            return cellParam;
        }

        // Measures like layoutCandidate but with no width limit and no count change; null for a
        // null or unavailable word or a failed emoji measure. Gram hints and top predictions also
        // reserve bitmap 8 here.
        paint.setTextSize(candFontSize);
        if (word.isAvailable()) {
            if (!word.isVisible()) {
                cellParam = newCellParam(14, start, start, 0, 0);
            } else {
                int type;
                int textWidth;
                if (word.hasFlag((short) 128)) {
                    type = 13;
                    textWidth = (int) (36.0F * Global.getDensity());
                } else if (word.hasFlag((short) 512)) {
                    type = 16;
                    textWidth = EmojiInvertManager.measureInvertWord(word, paint, null);
                } else if (word.isEmoji()) {
                    int[] a = EmojiPkgManager.measureEmoji(word, true, paint, ellipsisWidth);
                    type = a[0];
                    textWidth = a[1];
                    if (textWidth == -1) {
                        return cellParam;
                    }
                } else if (-28 != word.index && -18 != word.index) {
                    String string = word.value;
                    if (!word.isTopKp() && !word.isTopChChor()) {
                        if (!word.isYan() && !word.isYanLX()) {
                            textWidth = (int) paint.measureText(string);
                        } else {
                            // 颜文字按缩小的字号测量
                            float oldTS = paint.getTextSize();
                            paint.setTextSize(0.7F * oldTS);
                            textWidth = (int) paint.measureText(string);
                            paint.setTextSize(oldTS);
                        }
                        if (word.hasFlag((short) 2)) {
                            textWidth += (int) paint.measureText(String.valueOf('(')) * word.getPinyin()[10] >> 1;
                        }
                    } else {
                        textWidth = measurePinyinString(word, paint);
                    }

                    if (-27 == word.index && OperatingCandidateGlobal.hasCurrentBean()) {
                        if (1 == OperatingCandidateGlobal.getCurrentDrawType()) {
                            float bTextSize = paint.getTextSize();
                            float textSize = bTextSize - 0.0F * Global.getDensity() / Global.baseScale;
                            paint.setTextSize(textSize);
                            textWidth += OperatingCandidateGlobal.measureCandidateWidth(paint);
                            paint.setTextSize(bTextSize);
                        } else if (OperatingCandidateGlobal.getCurrentDrawType() == 0) {
                            textWidth += OperatingCandidateGlobal.getCandidateWidth();
                        }
                    }

                    if (minGap > 0) {
                        if (!word.hasFlag((short) 1) && !word.isContractAssociate()) {
                            if (word.index == -18) {
                                textWidth += KeymapLoader.getBitmap((byte) 0).getWidth();
                            } else if (Global.gramHintEnabled && word.isGramCJ()) {
                                textWidth += KeymapLoader.getBitmap((byte) 8).getWidth();
                            } else if (word.isTopPred()) {
                                textWidth += KeymapLoader.getBitmap((byte) 8).getWidth();
                            } else if (word.need2MarkCloudCache()) {
                                textWidth += KeymapLoader.getBitmap((byte) 0).getWidth();
                            }
                        } else {
                            textWidth += KeymapLoader.getBitmap((byte) 7).getWidth();
                        }
                    }
                    type = 0;
                } else {
                    CloudOutputService cloudOutputService = CloudDataManager.getInstance().getResult();
                    type = 15;
                    textWidth = cloudOutputService != null
                            ? cloudOutputService.type == 6 && YanLxManager.getInstance().isYanLxSelected() ? 0
                                    : cloudOutputService.getDrawingAreaWidth(paint, contentRect)
                            : 0;
                }

                // Same rounding as layoutCandidate; zero-width words keep width 0 and gap 0.
                int cellWidth;
                if (textWidth > 0) {
                    if (minGap > 0) {
                        cellWidth = (textWidth / minGap + 1) * minGap;
                        gap = cellWidth - textWidth;
                    } else {
                        gap = candGap + maxLimit;
                        cellWidth = textWidth + gap;
                    }
                } else {
                    cellWidth = textWidth;
                }

                int end = start + cellWidth;
                int halfGap = gap >> 1;
                if (-1 != end && (-28 == word.index || -18 == word.index)) {
                    CloudOutputService cloudOutputService = CloudDataManager.getInstance().getResult();
                    if (null != cloudOutputService) {
                        logStat(cloudOutputService.isInAssociate, cloudOutputService.id);
                    }
                }
                cellParam = newCellParam(type, start, end, textWidth, halfGap);
            }
        }

        return cellParam;
    }

    /**
     * 根据云候选白名单和词条标志更新子面板的动画模式
     */
    public final void updateCloudWhitelist(int speedup) {
        int max = 3;
        int j = 0;

        // The saved back state is read once and cleared; in cloud states 2 and -1 it gives
        // animation mode 2 when it was 2, and other states use mode 0.
        byte back2inputState = Global.cloudBackState;
        Global.cloudBackState = 0;
        if (Global.cloudState != 2 && Global.cloudState != -1) {
            if (scaled) {
                minorCandHandler.setAnimMode((byte) 0);
            }
        } else if (scaled) {
            minorCandHandler.setAnimMode(back2inputState == 2 ? (byte) 2 : (byte) 0);
        }
        // With no speedup and cloud state 1, the scaled bar checks up to the first three
        // candidates against the core's cloud whitelist, each core call under the core lock.
        if (speedup == 0 && Global.cloudState == 1) {
            if (scaled) {
                boolean whitelistValid;
                synchronized (Global.imeCore) {
                    whitelistValid = Global.imeCore.PlCellGetCloudWhiteVer() > 0;
                }

                boolean needTrigger = false;
                boolean foundCloudWord = false;
                boolean markedWord = false;

                if (whitelistValid && !cand.isCandEmpty()) {
                    int limit = cand.getCount() > 3 ? 3 : cand.getCount();
                    for (int index = 0; index < limit; index++) {
                        CoreString candidate = cand.getCandString(index);
                        if (candidate != null) {
                            int flag;
                            synchronized (Global.imeCore) {
                                flag = Global.imeCore.PlGetExFlag(candidate.index);
                            }

                            // Ex flag bit 1 marks a cloud word, bit 4 a trigger and bit 2 a word
                            // to mark: the first word with bit 2 gets extra 0 set to 1 if a
                            // trigger was seen so far, else 2, and the scan stops.
                            if (MathUtils.containsFlag(flag, 1)) {
                                if (MathUtils.containsFlag(flag, 4)) {
                                    needTrigger = true;
                                }
                                if (MathUtils.containsFlag(flag, 2)) {
                                    candidate.putExtra(0, needTrigger ? (byte) 1 : (byte) 2);
                                    markedWord = true;
                                    foundCloudWord = true;
                                    break;
                                }
                                foundCloudWord = true;
                            }
                        }
                    }
                }

                // Animation mode 1 is chosen for feature flag 9 after back state 2, or when a
                // cloud word was seen with no mark and no trigger.
                if (Global.featureFlags[9]) {
                    if (back2inputState == 2) {
                        minorCandHandler.setAnimMode((byte) 1);
                    }
                } else if (foundCloudWord && !markedWord && !needTrigger) {
                    minorCandHandler.setAnimMode((byte) 1);
                }
            } else if (!cand.isCandEmpty()) {
                if (cand.getCount() <= 3) {
                    max = cand.getCount();
                }
                synchronized (Global.imeCore) {
                    for (; j < max && (cand.getCandString(j) == null
                            || !MathUtils.containsFlag(Global.imeCore.PlGetExFlag(cand.getCandString(j).index), 2)); j++) {
                    }
                }
            }
        }
    }

    /**
     * Starts a new page layout: clears the count and press state and returns the subclass total,
     * or 0 when there are no candidates or the bar has no width.
     */
    public final int prepareCandidates() {
        int result = 0;
        if (!isCandEmpty() && bounds.width() > 0) {
            candidateCount = 0;
            pendingMenuIcon = -1;
            lastSelectedIndex = -1;
            paint.setTextSize(candFontSize);
            candEmpty = false;
            atFirstPage = false;
            result = getTotalCandidates();
        }
        return result;
    }

    private boolean isCandEmpty() {
        return cand.isCandEmpty();
    }

    public int getCandidateCount() {
        return cand.getCount();
    }

    /**
     * Maps a mouse position to selectedIndex by the laid-out x ranges, or by the sliding window's
     * cells when sliding; returns false on every path.
     */
    public boolean updateHoverIndex(int mouseX, int mouseY) {
        this.selectedIndex = -1;
        pressedIconIndex = 0;
        if (!Global.isSoftKeyboardMode() || !isSlideActive()) {
            int xPos = mouseX - contentRect.left;
            int start = 0;
            for (short i = 0; i < candidateCount; i++) {
                if (candLayout[start + 0] < xPos && xPos < candLayout[start + 1]) {
                    this.selectedIndex = i;
                    return false;
                }
                start += 5;
            }
            return false;
        }
        CoreStringSlidingCellAdapter cellAdapter = (CoreStringSlidingCellAdapter) slidingWindowManager.findCellAt(
                mouseX, mouseY);
        if (null != cellAdapter) {
            this.selectedIndex = (short) cellAdapter.getIndex();
        }
        return false;
    }

    public final int getMenuLeftX() {
        return menuLeftX;
    }

    public final int getMenuRightX() {
        return menuRightX;
    }

    /**
     * Action 15 keeps the pressed selection; 18 when nothing was selected.
     */
    protected final void markPressedSelection() {
        if (selectedIndex < 0) {
            lastSelectedIndex = -1;
            candPendingAction = 18;
        } else {
            lastSelectedIndex = selectedIndex;
            candPendingAction = 15;
        }
    }

    /**
     * At press: no icon posts action 18, an icon posts 17 and, for the select icon, updates the
     * keymap switcher's selection.
     */
    public final void beginMenuPress() {
        if (pressedIconIndex <= 0) {
            pendingMenuIcon = 0;
            candPendingAction = 18;
        } else {
            pendingMenuIcon = pressedIconIndex;
            candPendingAction = 17;
            if (selectIconIndex == pressedIconIndex) {
                KeyMapSwitcher.updateSelection(selectedMenuIndex);
            }
        }
    }

    /**
     * At release: the same icon clears the action, a different one after an icon press posts 18.
     */
    protected final void endMenuPress() {
        if (pressedIconIndex == pendingMenuIcon) {
            candPendingAction = 0;
        } else if (pendingMenuIcon > 0) {
            pendingMenuIcon = 0;
            candPendingAction = 18;
        } else {
            candPendingAction = 0;
        }

        if (selectIconIndex == pressedIconIndex) {
            KeyMapSwitcher.updateSelection(selectedMenuIndex);
        }
    }

    public final int getMinorIndex() {
        return scaled ? minorCandHandler.getPressedIndex() : -1;
    }

    public final CoreString getMinorCandidate(int i) {
        return scaled ? minorCandHandler.getCandString(i) : null;
    }

    public final IconParam getPressedIcon() {
        return pressedIconIndex < 0 ? null : candParam.loader.getIcon(pressedIconIndex);
    }

    public final int getPressedMenuIndex() {
        return hasSelectIcon() ? selectedMenuIndex : -1;
    }

    public final void setPressedIcon(short icon) {
        pendingMenuIcon = icon;
    }

    /**
     * Searches icons 1..iconCount for the first enabled one containing the point with a nonzero
     * key code and records it as both pressed and pending.
     */
    protected final boolean hitTestIcon(int x, int y) {
        for (short i = 1; i <= iconCount; i++) {
            if (iconRects[i] != null && iconEnabled[i] && iconRects[i].contains(x, y)
                    && candParam.loader.getIcon(i).keyCode != 0) {
                pressedIconIndex = i;
                setPressedIcon(i);
                return true;
            }
        }
        pressedIconIndex = 0;
        return false;
    }

    /**
     * 坐标是否落在空格图标上
     */
    public boolean isIconHit(int x, int y) {
        for (short i = 1; i <= iconCount; i++) {
            if (iconRects[i] != null && iconEnabled[i] && iconRects[i].contains(x, y) && spaceIconIndex == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes a copy of the logo icon rect as the status rect, active only in display mode 2,
     * and clears notification count 3 with its two option entries. Returns false without a logo
     * icon or rect.
     */
    public final boolean handleIconClick() {
        if (spaceIconIndex > 0) {
            if (iconRects[spaceIconIndex] != null) {
                Global.statusRect = new Rect(iconRects[spaceIconIndex]);
                Global.statusRectActive = ServiceLocator3.getState().getDisplayMode() == 2;

                slideDirectionState = 0;
                pressedIconIndex = 0;

                // 点击后清除通知红点
                if (Global.notiCounts[3] > 0) {
                    Global.notiCounts[3] = 0;
                    Global.option.setInt(2150, 0);
                    Global.option.setInt(2151, 0);
                }
                return true;
            }
            slideDirectionState = 0;
            pressedIconIndex = 0;
        }

        return false;
    }

    /**
     * Places the status rect over menu slot menuIndex in bar coordinates; slots on the other page
     * get zero width. With an icon count of 4 and menuIndex 5 on page 1, left is slot 5's left
     * plus menuRect.left minus one menu width.
     */
    public final void updateHighlightRect(int menuIndex) {
        if (Global.statusRect == null) {
            Global.statusRect = new Rect();
        }
        if (menuRect == null) {
            Global.statusRect.setEmpty();
        } else {
            Global.statusRect.top = menuRect.top;
            Global.statusRect.bottom = menuRect.bottom;
            int x = menuRect.left - menuIndex / CandMenuIconPresenter.getIconCount() * menuRect.width();

            if (menuIndex / CandMenuIconPresenter.getIconCount() == menuPage) {
                Global.statusRect.left = menuItemRects[menuIndex].left + x;
                Global.statusRect.right = x + menuItemRects[menuIndex].right;
            } else {
                Global.statusRect.left = 0;
                Global.statusRect.right = 0;
            }
        }
        Global.statusRectActive = true;
    }

    public void setHighlightToIcon() {
        if (Global.statusRect == null) {
            Global.statusRect = new Rect();
        }
        if (iconRects != null && spaceIconIndex >= 0 && spaceIconIndex < iconRects.length
                && iconRects[spaceIconIndex] != null) {
            Global.statusRect.set(iconRects[spaceIconIndex]);
        }
    }

    /**
     * Draws the side button background and a downward triangle of horizontal lines: half the style
     * text size in lines, starting one pixel wide below center and growing two pixels per line
     * upward. Skipped on the first page or with no candidates.
     */
    protected final void drawSelectionBorder(Canvas canvas) {
        if (atFirstPage || candidateCount == 0) {
            return;
        }

        paint.setAntiAlias(false);
        if (null != keyStyle) {
            FacadeState facadeState = (pressedFlag && ImePref.keyHighlight) ? FacadeState.PRESSED : FacadeState.NORMAL;
            keyStyle.drawState(canvas, paint, sideRect, facadeState, (byte) 0);
        }

        short cssIndex = candParam.loader.getStyleParam().styleId;
        StyleParam cssParam = KeymapLoader.rootCss.getStyle(cssIndex);
        if (null != cssParam) {
            if (pressedFlag && ImePref.keyHighlight) {
                paint.setColor(cssParam.pressedColor);
            } else {
                paint.setColor(cssParam.normalColor);
            }
            int lineCount = cssParam.textSize >> 1;

            int x1 = sideRect.centerX();
            int y1 = (lineCount >> 1) + sideRect.centerY();
            byte step = 0;
            int x2 = x1 + 1;
            // 逐行绘制三角箭头
            while (step < lineCount) {
                canvas.drawLine(x1, y1, x2, y1, paint);
                step++;
                x2++;
                y1--;
                x1--;
            }
        }
    }

    /**
     * 绘制菜单图标
     */
    public final void drawMenuIcons(Canvas canvas, int offsetX, int offsetY, ThemeLoader theme, byte themeType) {
        int x2 = offsetX + menuRect.width();

        tmpRect.left = offsetX;
        tmpRect.bottom = menuRect.height() + offsetY;
        tmpRect.top = offsetY;
        tmpRect.right = x2;

        // The strip background is drawn only while the menu is not sliding open.
        if (menuScrollX == 0) {
            StyleParam iconBackParam;
            if (candParam.loader.getIcon(selectIconIndex).bgStyle != null) {
                iconBackParam = candParam.loader.getIcon(selectIconIndex).bgStyle.getStyleParam();
            } else {
                iconBackParam = null;
            }

            if (useCustomPainter) {
                KeymapLoader.drawBackgroundWith(theme, canvas, paint, tmpRect, false, iconBackParam);
            } else if (null != iconBackParam) {
                iconBackParam.drawState(canvas, paint, tmpRect, FacadeState.NORMAL,
                        themeType != 0 ? (byte) 1 : (byte) 0);
            }
        }

        KeymapLoader.rootCss.getStyle(candParam.loader.levelStyleIndex);
        StyleParam iconBack = KeymapLoader.rootCss.getStyle(candParam.loader.iconBackStyleIndex);
        StyleParam iconParam = KeymapLoader.rootCss.getStyle(candParam.loader.iconStyleIndex);
        StyleParam textParam = KeymapLoader.rootCss.getStyle(candParam.loader.textStyleIndex);

        if (iconBack != null) {
            paint.setAntiAlias(iconBack.order == 1);
        }

        paint.setTextAlign(Paint.Align.CENTER);

        boolean pressed = false;
        int color = 0;
        // Only slots overlapping the strip are drawn, and slots without an icon type are skipped.
        for (int i = 0; i < CandMenuIconPresenter.getIconCount(); i++) {
            tmpRect.set(menuItemRects[i]);
            tmpRect.offset(offsetX, offsetY);

            if (tmpRect.left < x2 && tmpRect.right > 0) {
                short iconType = menuIconPresenter.getIconType(i);
                if (iconType <= 0) {
                    continue;
                }
                if (ImePref.keyHighlight) {
                    pressed = selectedMenuIndex == i || hoveredMenuIndex == i;
                }
                // During a guide, icons 3844 and 3846 never show pressed.
                if (Global.guideState != 0 && (iconType == 3844 || iconType == 3846)) {
                    pressed = false;
                }
                // Unpressed icons take the highlight color at alpha 0x88 in bitmap and custom
                // themes; style themes use the text style's colors.
                if (useBitmapTheme) {
                    if (pressed) {
                        KeymapLoader.drawPressedBackground(theme, canvas, paint, tmpRect, iconParam);
                        color = theme.iconAltColor;
                    } else {
                        color = highlightColor & 0x00FFFFFF | 0x88000000;
                    }
                } else if (useCustomPainter) {
                    if (pressed) {
                        KeymapLoader.drawBackgroundWith(theme, canvas, paint, tmpRect, true, iconParam);
                        color = theme.accentColor;
                    } else {
                        color = highlightColor & 0x00FFFFFF | 0x88000000;
                    }
                } else {
                    if (null != iconParam) {
                        FacadeState facadeState = pressed ? FacadeState.PRESSED : FacadeState.NORMAL;
                        iconParam.drawState(canvas, paint, tmpRect, facadeState,
                                !pressed && themeType != 0 ? (byte) 1 : (byte) 0);
                    }
                    if (textParam != null) {
                        color = pressed ? textParam.pressedColor : highlightColor;
                    }
                }

                Bitmap bitmap;
                // 3841 and 3842 show the keymap type chosen for slots 1 and 2 and take the text
                // color while their slot is active; other icons come from the draggable manager.
                switch (iconType) {
                case 3841: {
                    int index = KeyMapSwitcher.getTypeIndex(0, candParam.loader.nameMode);
                    bitmap = menuIconPresenter.getModeBitmap(index);
                    if (KeyMapSwitcher.isActiveSlot(1)) {
                        color = textColor;
                    }
                    break;
                }

                case 3842: {
                    int index = KeyMapSwitcher.getTypeIndex(1, candParam.loader.nameMode);
                    bitmap = menuIconPresenter.getModeBitmap(index);
                    if (KeyMapSwitcher.isActiveSlot(2)) {
                        color = textColor;
                    }
                    break;
                }

                default:
                    bitmap = DraggableManager.getMenuIconBitmap(iconType);
                    break;
                }

                // Logo icons fade to alpha 0x30, highlight icons are tinted with the foreground
                // color, and normal icons with the slot color.
                if (bitmap != null) {
                    if (isLogoIcon(iconType)) {
                        color = color & 0x00FFFFFF | 0x30000000;
                    } else if (isHighlightIcon(iconType)) {
                        color = ThemeColors.computeFgColor();
                        paint.setColorFilter(new LightingColorFilter(0, color));
                    } else if (isNormalColorIcon(iconType)) {
                        paint.setColorFilter(new LightingColorFilter(0, color));
                    }
                    paint.setColor(color);
                    srcRect.left = 0;
                    srcRect.top = 0;
                    srcRect.right = bitmap.getWidth();
                    srcRect.bottom = bitmap.getHeight();
                    dstRect.left = 0;
                    dstRect.top = 0;
                    dstRect.right = dstRect.left + (int) (bitmap.getWidth() * iconScale);
                    dstRect.bottom = dstRect.top + (int) (bitmap.getHeight() * iconScale);
                    int marginX;
                    int marginY;
                    // Fits the scaled bitmap into the slot: centered at its own size if it fits,
                    // else scaled to the slot's height or width by aspect ratio and centered the
                    // other way. A 60x40 icon in a 50x50 slot gets the full width and height 33,
                    // placed 8 px from the top.
                    if (dstRect.height() <= tmpRect.height() && dstRect.width() <= tmpRect.width()) {
                        marginX = (tmpRect.width() - dstRect.width()) / 2;
                        marginY = (tmpRect.height() - dstRect.height()) / 2;
                        dstRect.left = tmpRect.left + marginX;
                        dstRect.top = tmpRect.top + marginY;
                        dstRect.right = tmpRect.right - marginX;
                        dstRect.bottom = tmpRect.bottom - marginY;
                    } else if (dstRect.height() * tmpRect.width() > dstRect.width() * tmpRect.height()) {
                        // 按宽高比缩放到按钮区域内
                        int nw = dstRect.width() * tmpRect.height() / dstRect.height();
                        dstRect.top = tmpRect.top;
                        dstRect.bottom = tmpRect.bottom;
                        marginX = (tmpRect.width() - nw) / 2;
                        marginY = 0;
                        dstRect.left = tmpRect.left + marginX;
                        dstRect.right = tmpRect.right - marginX;
                    } else {
                        int nh = dstRect.height() * tmpRect.width() / dstRect.width();
                        dstRect.left = tmpRect.left;
                        dstRect.right = tmpRect.right;
                        marginX = 0;
                        marginY = (tmpRect.height() - nh) / 2;
                        dstRect.top = tmpRect.top + marginY;
                        dstRect.bottom = tmpRect.bottom - marginY;
                    }
                    // For the icon whose function is animating, a 2 s shift by half its width and
                    // 90 degree turn runs once; the set is built on first draw, stamps option 2868
                    // at start and clears itself at the end.
                    boolean animate = CandAnimManger.getInstance().hasAnimation
                            && CandAnimManger.getInstance().animFunction == LogoMenuDataUtil.getFunction(iconType);
                    if (animate) {
                        canvas.save();
                        canvas.translate(logoOffsetX, 0.0F);
                        canvas.rotate(logoRotation, dstRect.width() / 2 + dstRect.left,
                                dstRect.height() / 2 + dstRect.top);
                        if (logoAnimSet == null) {
                            logoAnimSet = new AnimatorSet();
                            ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0.0F,
                                    (dstRect.right - dstRect.left) / 2);
                            valueAnimator1.setDuration(2000L);
                            valueAnimator1.setInterpolator(new EmojiInterpolator());
                            valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    CandHandler.this.logoOffsetX = (Float) animation.getAnimatedValue();
                                    Global.imeService.candidateView.invalidate();
                                }
                            });
                            ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.0F, 90.0F);
                            valueAnimator2.setDuration(2000L);
                            valueAnimator2.setInterpolator(new EmojiInterpolator());
                            valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    CandHandler.this.logoRotation = (Float) animation.getAnimatedValue();
                                    Global.imeService.candidateView.invalidate();
                                }
                            });
                            logoAnimSet.play(valueAnimator1).with(valueAnimator2);
                            logoAnimSet.addListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    Global.option.setLong((short) 2868, System.currentTimeMillis());
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    CandAnimManger.getInstance().stopAnimation();
                                    CandHandler.this.logoAnimSet = null;
                                }
                            });
                            logoAnimSet.start();
                        }
                    }
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                    if (animate) {
                        canvas.restore();
                    }
                    // Active keymap slots get a badge beside the icon.
                    if (iconType == 3841 && KeyMapSwitcher.isActiveSlot(1)
                            || iconType == 3842 && KeyMapSwitcher.isActiveSlot(2)) {
                        drawBadge(canvas, offsetX, offsetY, dstRect.width());
                    }
                    drawExtras(canvas, bitmap, iconType, marginX, marginY);
                    paint.setColorFilter(null);
                }
            }
        }

        // Gives the inner handler the menu top and a bitmap height of the menu height over 0.85.
        innerHandler.setBodyMetrics(menuRect.top, (int) (menuRect.height() / 0.85F));
    }

    /**
     * Draws the badge scaled by iconScale, centered vertically in the current slot, starting half
     * the icon's drawn width plus one density pixel right of the slot center; srcRect serves as
     * the destination.
     */
    private final void drawBadge(Canvas canvas, int offsetX, int offsetY, int rw) {
        Bitmap bitmap;
        if (badgeAltStyle) {
            bitmap = menuIconPresenter.getBadgeBitmap(7);
        } else {
            bitmap = menuIconPresenter.getBadgeBitmap(6);
        }

        if (null != bitmap) {
            srcRect.left = offsetX;
            srcRect.top = offsetY;
            srcRect.right = offsetX + rw;
            srcRect.bottom = srcRect.top + (int) (bitmap.getHeight() * iconScale);
            int y = tmpRect.centerY() - srcRect.height() / 2;
            int x = (int) (tmpRect.centerX() + srcRect.width() / 2 + Global.getDensity());
            srcRect.left = x;
            srcRect.top = y;
            srcRect.right = srcRect.left + (int) (bitmap.getWidth() * iconScale);
            srcRect.bottom = srcRect.top + (int) (bitmap.getHeight() * iconScale);
            canvas.drawBitmap(bitmap, null, srcRect, paint);
        }
    }

    /**
     * 为通知与礼物图标绘制红点
     */
    protected void drawExtras(Canvas canvas, Bitmap bitmap, short iconType, int offsetX, int offsetY) {
        int minY = 0;
        // Icon 3846 gets the dot while notification count 1 is positive, icon 3847 while option
        // flag 2480 is unset; the dot sits past the bitmap width plus the given margin, raised by
        // half its height but not above 0.
        if (iconType == 3846 && Global.notiCounts[1] > 0 && redDotBitmap != null) {
            offsetY -= redDotBitmap.getHeight() >> 1;
            if (offsetY < 0) {
                offsetY = 0;
            }
            canvas.drawBitmap(redDotBitmap, bitmap.getWidth() + offsetX, offsetY, paint);
        }

        if (redDotBitmap != null && iconType == 3847 && !Global.option.getFlag(2480)) {
            int drawY = offsetY - (redDotBitmap.getHeight() >> 1);
            int y = drawY >= 0 ? drawY : minY;
            canvas.drawBitmap(redDotBitmap, bitmap.getWidth() + offsetX, y, paint);
        }
    }

    public final Rect getMenuRect() {
        return hasSelectIcon() && iconEnabled[selectIconIndex] ? menuRect : null;
    }

    /**
     * Points the status rect at the pressed icon and activates it.
     */
    protected final void highlightFocus() {
        if (iconRects != null && pressedIconIndex >= 0 && pressedIconIndex < iconRects.length) {
            if (Global.statusRect == null) {
                Global.statusRect = new Rect();
            }
            Global.statusRect.set(iconRects[pressedIconIndex]);
            Global.statusRectActive = true;
        }
    }

    public final Rect getTouchRect() {
        return hasEnterIcon && iconRects[enterIconIndex] != null ? iconRects[enterIconIndex] : null;
    }

    /**
     * 根据触摸x坐标更新菜单选中项
     */
    protected final void updateMenuPressed(int touchX) {
        hoveredMenuIndex = -1;
        // With the menu collapsed, the slot under x at the strip's vertical center wins, after
        // undoing menuOffset; expanded, the whole area counts as -2.
        switch (menuState) {
        case 0:
            if (hasSelectIcon()) {
                int hy = menuRect.centerY();
                if (menuRect.contains(touchX, hy)) {
                    int hx = touchX - menuRect.left - menuOffset;
                    int ry = hy - menuRect.top;
                    for (int i = 0; i < 7; i++) {
                        if (menuItemRects[i].contains(hx, ry)) {
                            selectedMenuIndex = i;
                            break;
                        }
                    }
                }
            }
            break;

        case 1:
            selectedMenuIndex = -2;
            break;

        default:
            break;
        }
    }

    /**
     * On release after a menu slide, a slide within 271 ms counts as a fling and picks the page
     * half a menu width further; the strip then snaps to that page's first slot, adding to counter
     * 120 or 122. Returns 21 when a snap starts, 0 when already aligned.
     */
    protected final byte updateMenuScroll() {
        int fireEvent = 0;
        if (System.currentTimeMillis() - menuAnimTimes[1] <= 271L) {
            if (lastSlideDelta < 0) {
                moveMenu(0 - menuRect.width() >> 1);
            } else if (lastSlideDelta > 0) {
                moveMenu(menuRect.width() >> 1);
            }
        }

        int firstPage = 0 - menuItemRects[menuPage * 4].left;

        if (menuOffset < firstPage) {
            Global.option.addCount((short) 120);
        } else if (menuOffset > firstPage) {
            Global.option.addCount((short) 122);
            Global.option.setInt(2476, -128);
        }
        if (menuOffset != firstPage) {
            startMenuAnim(firstPage, (byte) 0);
            fireEvent = 21;
        }

        return (byte) fireEvent;
    }

    /**
     * On soft keyboards returns 4 while the window scrolls or the touched cell differs from the
     * selection. Elsewhere a drag in mode 5 or 6 resolves into a slide: back with -2 or 2 when
     * menuDirection points that way or under a third of the width was dragged more than 271 ms
     * after the last slide, forward with 1 or -1 otherwise.
     */
    protected final byte onTouchDownMenu(int touchx, int touchy) {
        int action;
        if (Global.isSoftKeyboardMode()) {
            if (slidingWindowManager.isScrolling()) {
                action = 4;
            } else {
                CoreStringSlidingCellAdapter adapter = (CoreStringSlidingCellAdapter) slidingWindowManager.findCellAt(
                        touchx, touchy);
                int startIndex = (null != adapter) ? adapter.getIndex() : -1;
                action = (startIndex == selectedIndex) ? 0 : 4;
            }
        } else {
            switch (menuMode) {
            case 5:
                if (menuDirection == 1) {
                    setMenuAnim(-2);
                } else if (menuTargetOffset < contentRect.width() / 3) {
                    if (System.currentTimeMillis() - menuAnimTimes[1] > 271L) {
                        setMenuAnim(-2);
                    } else {
                        setMenuAnim(1);
                    }
                } else {
                    setMenuAnim(1);
                }
                action = 4;
                break;

            case 6:
                if (menuDirection == 2) {
                    setMenuAnim(2);
                } else if (0 - menuTargetOffset < contentRect.width() / 3) {
                    if (System.currentTimeMillis() - menuAnimTimes[1] > 271L) {
                        setMenuAnim(2);
                    } else {
                        setMenuAnim(-1);
                    }
                } else {
                    setMenuAnim(-1);
                }
                action = 4;
                break;

            default:
                action = 0;
                break;
            }
        }
        return (byte) action;
    }

    /**
     * 绘制展开状态下的菜单背景和通知标题
     */
    protected void drawCandidatesBackground(Canvas canvas, int scrollX, Rect paintRect) {
        StyleParam iconStyle;
        if (candParam.loader.getIcon(selectIconIndex).bgStyle != null) {
            iconStyle = candParam.loader.getIcon(selectIconIndex).bgStyle.getStyleParam();
        } else {
            iconStyle = null;
        }

        RenderUtils.clearRect(canvas, paintRect, menuRect);
        if (useCustomPainter) {
            KeymapLoader.drawBackground(canvas, paint, menuRect, false, iconStyle);
        } else if (null != iconStyle) {
            iconStyle.drawState(canvas, paint, menuRect, FacadeState.NORMAL, (byte) 0);
        }

        int offsetX = menuRect.left;

        StyleParam textParam = KeymapLoader.rootCss.getStyle(candParam.loader.textStyleIndex);

        if (textParam != null) {
            short textSize = textParam.textSize;
            paint.setAntiAlias(textParam.order == 1);

            // While sliding, the icon strip is drawn shifted right by scrollX and the title is
            // placed one width to the left of it.
            if (menuScrollX < menuRect.width()) {
                int x = offsetX + scrollX;
                tmpRect.top = menuRect.top + Global.paddingUnit;
                tmpRect.bottom = menuRect.bottom - Global.paddingUnit;
                tmpRect.left = Global.paddingUnit + x;
                tmpRect.right = menuRect.right - Global.paddingUnit;
                RenderUtils.clearRect(canvas, paintRect, tmpRect);

                drawMenuIcons(canvas, x, menuRect.top, KeymapLoader.themeLoader, KeymapLoader.themeType);

                tmpRect.left = menuRect.left + Global.paddingUnit;
                tmpRect.right = x - Global.paddingUnit;
                RenderUtils.clearRect(canvas, paintRect, tmpRect);
                offsetX = x - menuRect.width();
            }

            // Title source: the notification report's title, then the login logo description, then
            // the notification center string with badge value -1.
            String string = null;
            if (Global.notiReport != null) {
                string = Global.notiReport.getTitle();
            }

            if (null == string) {
                string = LoginManager.logoDescription;
            }
            int val;
            if (null == string) {
                string = inputEventHandler.imeService.getString(R.string.noti_center);
                val = -1;
            } else {
                val = Global.notiCounts[0];
            }

            paint.setTextSize(textSize);
            if (textColor != 0) {
                // Dimmed to 0x88 unless the title is the logo description or has a positive count,
                // in which case it is opaque with room reserved for the badge.
                int available = menuRect.width() - (Global.paddingUnit << 1);
                int offsetButton = 0;
                paint.setColor(pressedColor);

                if (!string.equals(LoginManager.logoDescription) && val <= 0) {
                    paint.setAlpha(0x88);
                } else {
                    paint.setAlpha(0xff);
                    offsetButton = menuBadgeBitmap.getWidth();
                }

                int tw = (int) paint.measureText(string);
                int subWidth = available - offsetButton;
                // Too-long titles keep as many wide characters as fit, less one, plus "...": 200
                // px at 20 px per character keeps 9.
                if (tw > subWidth) {
                    int chars = subWidth / (int) paint.measureText(String.valueOf('\u7530')) - 1;
                    string = (chars > 0 && chars < string.length() ? string.substring(0, chars) : string) + "...";
                    tw = (int) paint.measureText(string);
                }

                int total = tw + offsetButton;
                int textX = offsetX + (menuRect.width() - total >> 1);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(string, textX, menuRect.centerY() + (textSize >> 1) - Global.paddingUnit, paint);

                int textEnd = textX + tw;
                // A positive count gets a numbered badge right after the title.
                if (!string.equals(LoginManager.logoDescription) && val > 0) {
                    tmpRect.left = textEnd + (menuBadgeBitmap.getWidth() >> 1);
                    tmpRect.top = menuRect.top + Global.paddingUnit;
                    tmpRect.right = menuRect.right;
                    tmpRect.bottom = menuRect.centerY() - (textSize >> 1);
                    drawBadgeOnRect(canvas, tmpRect, val);
                }
            }

            // Without custom painting, the select icon's cover style is drawn over the whole menu
            // rect last.
            if (!useCustomPainter) {
                StyleParam borderParam;
                if (candParam.loader.getIcon(selectIconIndex).coverStyle != null) {
                    borderParam = candParam.loader.getIcon(selectIconIndex).coverStyle.getStyleParam();
                } else {
                    borderParam = null;
                }

                if (null != borderParam) {
                    RenderUtils.clearRect(canvas, paintRect, menuRect);
                    borderParam.drawState(canvas, paint, menuRect, FacadeState.NORMAL, (byte) 0);
                }
            }
        }
    }

    /**
     * Draws a badge, in night colors when night mode is on; value -1 uses the in-app bitmap
     * shifted half its width right and 4 px lower, kept inside the rect's right and top edges.
     * Positive values print one digit for 1 to 9 and 'N' above that on screens of density 1 or
     * more; 0 or a missing menu badge draws nothing.
     */
    private final void drawBadgeOnRect(Canvas canvas, Rect rect, int val) {
        if (null == menuBadgeBitmap || 0 == val) {
            return;
        }

        int alpha = paint.getAlpha();
        paint.setAlpha(0xff);
        Bitmap bkg = (val < 0) ? inAppBadgeBitmap : menuBadgeBitmap;
        int ww;
        int toDrawX;
        int toDrawY;
        if (null != bkg) {
            if (ImePref.nightMode) {
                bkg = BitmapNightUtil.toNightMode(bkg);
            }
            ww = bkg.getWidth() >> 1;
            int wh = bkg.getHeight() >> 1;

            int x = rect.left;
            int bottom = rect.bottom;
            if (val < 0) {
                x += ww;
                bottom += 4;
            }
            if (x + ww > rect.right) {
                toDrawX = rect.right - (ww << 1);
            } else {
                toDrawX = x - ww;
            }

            toDrawY = bottom - wh;
            if (toDrawY < rect.top) {
                toDrawY = rect.top;
            }

            canvas.drawBitmap(bkg, toDrawX, toDrawY, paint);
        } else {
            ww = 0;
            toDrawY = 0;
            toDrawX = 0;
        }

        if (val > 0) {
            char vc = val > 0 && val < 10 ? (char) (val + 48) : 'N';
            // Text size is the badge height minus 12.
            int txtSize = menuBadgeBitmap.getHeight() - 12;
            int txtColor = ImePref.nightMode ? GraphicsLibrary.changeToNightMode(-1) : -1;
            paint.setColor(txtColor);
            paint.setAntiAlias(true);
            paint.setTextSize(txtSize);
            paint.setTextAlign(Paint.Align.CENTER);
            int tx = toDrawX + ww;
            int ty = txtSize + 4 - txtSize / 6 + toDrawY;
            if (Global.getDensity() >= 1.0F) {
                canvas.drawText(String.valueOf(vc), tx, ty, paint);
            }
        }

        paint.setAlpha(alpha);
    }

    public final void reapplyTheme() {
        applyTheme(KeymapLoader.themeLoader, KeymapLoader.themeType, CandRender.avgBitmap);
    }

    /**
     * Only the minor handler reapplies parameters here, in scaled mode.
     */
    public final void applyTheme(ThemeLoader theme, byte themeType, Bitmap bitmap) {
        if (scaled) {
            minorCandHandler.applyParams(candParam, theme, themeType);
        }
    }

    /**
     * True when the composing string at candidate size, plus half the divider and the gap in modes
     * other than 0, fits with the first slot's right edge inside the content width; true when
     * nothing is composing.
     */
    public final boolean isCandTextFitting() {
        if (Global.coreString != null) {
            String s = Global.coreString.value;
            if (s != null && s.length() > 0) {
                paint.setTextSize(candFontSize);
                int tw = (int) paint.measureText(s);
                return (candParam.mode != 0 ? tw + (candParam.loader.getStyleParam().dividerWidth >> 1) + candGap : tw)
                        + candLayout[1] <= contentRect.width();
            }
        }
        return true;
    }

    /**
     * Turns a horizontal drag into page motion. Idle drags start only past Global.slideThreshold
     * at plus or minus that threshold, snapshotting and returning 11 or 10; threshold 20 and dx
     * -35 give offset -20, mode 6, 10. During a drag, crossing 0 flips the mode, returning 9 or
     * 13, or 8 or 12. Soft keyboards always get 4.
     */
    protected final byte handleMenuDrag(int dx) {
        int action = 4;
        if (!Global.isSoftKeyboardMode()) {
            switch (menuMode) {
            case 5:
                menuTargetOffset += dx;
                if (menuTargetOffset < 0) {
                    setMenuMode(6);
                    action = menuDirection == 1 ? 9 : 13;
                }
                break;

            case 6:
                menuTargetOffset += dx;
                if (menuTargetOffset > 0) {
                    setMenuMode(5);
                    action = menuDirection == 2 ? 8 : 12;
                }
                break;

            default:
                if (dx < 0 - Global.slideThreshold) {
                    menuTargetOffset = 0 - Global.slideThreshold;
                } else {
                    if (dx <= Global.slideThreshold) {
                        break;
                    }
                    menuTargetOffset = Global.slideThreshold;
                }

                selectedIndex = -1;
                prepareMenuSnapshot();

                if (dx < 0) {
                    setMenuMode(6);
                    action = 10;
                    break;
                }
                setMenuMode(5);
                action = 11;
                break;
            }
        }
        return (byte) action;
    }

    /**
     * Copies the current page's words and five layout ints each into the snapshot arrays, which
     * are sized for sixteen words.
     */
    private void prepareMenuSnapshot() {
        if (displayCandidates == null) {
            displayCandidates = new CoreString[16];
        }
        if (displayLayout == null) {
            displayLayout = new int[80];
        }
        Arrays.fill(displayCandidates, null);
        Arrays.fill(displayLayout, 0);

        for (int i = 0; i < candidateCount; i++) {
            displayCandidates[i] = cand.getCandString(i);
            displayCount = candidateCount;
            for (int j = 0; j < 5; j++) {
                displayLayout[i * 5 + j] = candLayout[i * 5 + j];
            }
        }
    }

    private void clearMenuSnapshot() {
        if (displayCandidates != null) {
            Arrays.fill(displayCandidates, null);
        }
        if (displayLayout != null) {
            Arrays.fill(displayLayout, 0);
        }
        displayCount = 0;
    }

    /**
     * Finds the page that menuOffset plus position would show, from the slot under the strip's
     * center, and records the delta; returns the new offset without applying it. A 400 px strip
     * with 100 px slots, offset -200 and delta 0 puts the center at 400, slot 4, page 1.
     */
    protected final int moveMenu(int position) {
        int dx = menuOffset + position;
        lastSlideDelta = position;

        int m = (menuRect.width() >> 1) - dx;
        int w;
        if (m > 0) {
            for (w = 0; w < 7 && !menuItemRects[w].contains(m, 1); w++) {
            }
        } else {
            w = 0;
        }

        menuPage = w / 4;
        if (menuPage >= 0 && hasMenuExtraPage()) {
            if (menuPage > 1) {
                menuPage = 1;
            }
        } else {
            menuPage = 0;
        }
        return dx;
    }

    /**
     * Rebuilds the seven slot rects from the current menu rect, reusing existing objects.
     */
    public void relayoutMenu() {
        if (hasSelectIcon() && menuRect != null) {
            int width = menuRect.width() / CandMenuIconPresenter.getIconCount();
            int height = menuRect.height();
            for (int i = 0; i < 7; i++) {
                if (menuItemRects[i] == null) {
                    menuItemRects[i] = new Rect(i * width, 0, 0, height);
                } else {
                    menuItemRects[i].set(i * width, 0, 0, height);
                }

                menuItemRects[i].right = menuItemRects[i].left + width;
            }
        }
    }

    /**
     * 返回当前页第一个可上屏的候选词
     */
    public final CoreString getCommittableWord() {
        CoreString word;
        if (!Global.isSoftKeyboardMode()) {
            // The plain row scans only while the laid-out count does not exceed the list; soft
            // keyboards ask the candidate view's visitor.
            for (int i = 0; i < candidateCount && candidateCount <= cand.getCount(); i++) {
                word = cand.getCandString(i);
                if (word != null && word.isCommittableWord()) {
                    return word;
                }
            }
            return null;
        }
        word = Global.imeService.candidateView.coreStringVisitor.getCommittedWord();
        return word;
    }

    /**
     * ACTION_DOWN stops a running logo animation and decides who owns the gesture: the minor
     * handler first in scaled non-emoji bars, then this handler. Later events go to the minor
     * handler only when it took the down.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean processed = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (logoAnimSet != null) {
                logoAnimSet.end();
                Global.option.setFlag(2782, false);
                logoAnimSet = null;
            }
            touchMode = 0;

            if (scaled && !EmojiCand.class.isInstance(this)) {
                processed = minorCandHandler.onTouchEvent(event);
                if (processed) {
                    touchMode = 1;
                }
            }

            if (!processed) {
                processed = onTouchEvent(event);
                if (processed) {
                    touchMode = 2;
                }
            }
        } else if (scaled && touchMode == 1) {
            processed = minorCandHandler.onTouchEvent(event);
        } else {
            processed = onTouchEvent(event);
        }
        return processed;
    }

    /**
     * OCR and smart reply take touches first. On soft keyboards a down inside the content turns
     * sliding on for the gesture, and every event is also fed to the sliding window; anything but
     * down and move counts as up.
     */
    private boolean onTouchEvent(MotionEvent ev) {
        if (OcrCandView.getInstance().isOcrActive()) {
            return OcrCandView.getInstance().onTouchEvent(ev);
        }

        if (SmartReplyManager.getInstance().isReplyShowing()) {
            ISmartReplyBar bar = SmartReplyManager.getInstance().getBar();
            if (null != bar) {
                return bar.onTouchEvent(ev);
            }
        }

        boolean processed;
        int touchX = (int) ev.getX();
        int touchY = (int) ev.getY();

        if (isMenuSupported()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                slideActive = false;
                if (cand.hasCandidates() && contentRect != null) {
                    slideActive = contentRect.contains(touchX, touchY);
                }
            }

            if (isSlideActive()) {
                slidingWindowManager.onTouchEvent(ev);
            }
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            processed = onTouchDown(touchX, touchY);
            break;
        case MotionEvent.ACTION_MOVE:
            processed = onTouchMove(touchX, touchY, lastTouchX);
            break;
        default:
            processed = onTouchUp(touchX, touchY);
            break;
        }
        lastTouchX = touchX;

        return processed;
    }

    public void clearFlag() {
        useCustomPainter = false;
    }

    /**
     * Shown only while composing, in display modes below 2, with a nonzero height.
     */
    public boolean canShowCandidateBar() {
        return cand.isComposing() && ServiceLocator3.getState().getDisplayMode() < 2 && bounds.height() > 0;
    }

    public CandSlideHandler getSlideHandler() {
        return slideHandler;
    }

    public void setSlideHandler(CandSlideHandler slideHandler) {
        this.slideHandler = slideHandler;
    }

    /**
     * Leaves slide mode and destroys the slide handler; non-Chinese languages then reload the
     * count from the core once the keymap switcher is ready. Returns whether a handler existed.
     */
    public boolean dismissSlideHandler() {
        boolean dismissed = false;
        if (getSlideHandler() != null) {
            cand.setSlideMode(false);
            getSlideHandler().destroy();
            setSlideHandler((CandSlideHandler) null);
            if (Global.isNonChineseLanguage() && KeymapSwitcherFactory.getInstance().isInitialized()) {
                cand.refreshCountFromCore();
            }
            dismissed = true;
        }

        return dismissed;
    }

    private boolean isSlideHidden() {
        return false;
    }

    public Rect getMenuBaseRect() {
        return menuRect;
    }

    /**
     * Looks at the entry right after the laid-out ones to see whether another page follows.
     */
    public boolean hasNextCandidate() {
        CoreString next = cand.getCandString(candidateCount);
        return next != null && next.isOccupted();
    }

    public final Rect getCandidateRect() {
        return contentRect;
    }

    /**
     * Draws the logo icon by state: disabled when menu or logo is off, the intro animation or its
     * scene, the menu logo animation, the scene logo, or the plain icon with a permission hint;
     * each path records menuLeftX from tmpRect.
     */
    private void drawIconState(Canvas canvas, IconParam itemParam, FacadeState facadeState) {
        if (Global.menuDisabled || Global.logoDisabled) {
            super.drawIconState(canvas, paint, iconRects[spaceIconIndex], spaceIconIndex, itemParam,
                    FacadeState.DISABLED);
            menuLeftX = tmpRect.left;
        } else if (LogoAnimManager.getInstance().introShowing) { // 引导出现动画
            drawIconBack(canvas, paint, iconRects[spaceIconIndex], itemParam, facadeState);
            prepareFacade(tmpRect, iconRects[spaceIconIndex], itemParam, facadeState);
            menuLeftX = tmpRect.left;

            if (ServiceLocator3.getState().isSceneEnabled()) {
                if (sceneCand == null) {
                    SceneDelegate.sceneShowing = true;
                    sceneCand = new SceneCandHandler();
                }

                if (!tmpRect.isEmpty()) {
                    StyleParam scene = (itemParam.coverStyle == null) ? null : itemParam.coverStyle.getStyleParam();
                    if (scene != null) {
                        StyleIndex selectIndex = scene.getStyleIndex(facadeState);
                        ImgParam iconParam = (selectIndex == null) ? null : selectIndex.getImgParam();
                        sceneCand.drawScene(tmpRect, canvas, scene, paint, iconParam);
                        Global.option.setFlag(2710, true);
                    }
                }
            } else {
                canvas.save();

                // The intro animation starts once; its callbacks store transform values and
                // invalidate, and its end sets option flag 2710 and hides the intro.
                if (!LogoAnimManager.getInstance().isAnimating()) {
                    LogoAnimManager.getInstance().startIntro(new LogoAnimManager.OnLogoAnimUpdateListener() {

                        @Override
                        public void onLogoAnimUpdate(int translateX, int translateY, float scale1, float scale2,
                                float rotate) {
                            CandHandler.this.logoTranslate[0] = translateX;
                            CandHandler.this.logoTranslate[1] = translateY;
                            CandHandler.this.logoScale[0] = scale1;
                            CandHandler.this.logoScale[1] = scale2;
                            CandHandler.this.logoRotateArr[0] = rotate;
                            Global.imeService.candidateView.invalidate();
                        }
                    }, new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            Global.option.setFlag(2710, true);
                            LogoAnimManager.getInstance().introShowing = false;
                        }
                    });
                }

                // Both scale axes use the first scale value; rotation pivots at the icon's bottom
                // center.
                canvas.translate(logoTranslate[0], logoTranslate[1]);
                canvas.scale(logoScale[0], logoScale[0]);
                canvas.rotate(logoRotateArr[0], tmpRect.centerX(), tmpRect.bottom);

                super.drawIconState(canvas, paint, iconRects[spaceIconIndex], spaceIconIndex, itemParam, facadeState);

                canvas.restore();
            }
        } else if (LogoAnimManager.getInstance().menuLogoShowing) { // 菜单图标出现动画
            if (null != candParam && null != candParam.loader && facadeState == FacadeState.PRESSED) {
                StyleParam iconParam = KeymapLoader.rootCss.getStyle(candParam.loader.iconStyleIndex);
                if (null != iconParam) {
                    iconParam.drawState(canvas, paint, iconRects[spaceIconIndex], facadeState, (byte) 0);
                }
            }
            prepareFacade(tmpRect, iconRects[spaceIconIndex], itemParam, facadeState);
            menuLeftX = tmpRect.left;
            if (!tmpRect.isEmpty()) {
                LogoAnimManager.getInstance().drawLogo(tmpRect, canvas, paint, facadeState == FacadeState.PRESSED);
            }
            if (SceneDelegate.sceneShowing) {
                SceneDelegate.sceneShowing = false;
            }
        } else if (SceneDelegate.sceneShowing && ServiceLocator3.getState().isSceneEnabled()) {
            if (sceneCand == null) {
                sceneCand = new SceneCandHandler();
            }
            drawIconBack(canvas, paint, iconRects[spaceIconIndex], itemParam, facadeState);
            prepareFacade(tmpRect, iconRects[spaceIconIndex], itemParam, facadeState);
            menuLeftX = tmpRect.left;

            if (!tmpRect.isEmpty()) {
                StyleParam scene = (itemParam.coverStyle == null) ? null : itemParam.coverStyle.getStyleParam();
                if (scene != null) {
                    StyleIndex selectIndex = scene.getStyleIndex(facadeState);
                    ImgParam iconParam = (selectIndex == null) ? null : selectIndex.getImgParam();
                    sceneCand.drawScene(tmpRect, canvas, scene, paint, iconParam);
                }
            }
        } else {
            // Leaving the scene resets and drops its handler.
            if (!SceneDelegate.sceneShowing && sceneCand != null) {
                sceneCand.reset();
                sceneCand = null;
            }

            super.drawIconState(canvas, paint, iconRects[spaceIconIndex], spaceIconIndex, itemParam, facadeState);
            menuLeftX = tmpRect.left;

            if (LogoAnimManager.getInstance().hintLogoShowing) {
                prepareFacade(tmpRect, iconRects[spaceIconIndex], itemParam, facadeState);
                if (!tmpRect.isEmpty()) {
                    LogoAnimManager.getInstance().drawPermissionHint(tmpRect, canvas, true);
                }
            } else if (LogoAnimManager.getInstance().needsPermissionPrompt()) {
                prepareFacade(tmpRect, iconRects[spaceIconIndex], itemParam, facadeState);
                if (!tmpRect.isEmpty()) {
                    LogoAnimManager.getInstance().drawPermissionHint(tmpRect, canvas, false);
                }
            }
        }
    }

    /**
     * The logo slot draws through drawLogoIcon and records its left edge; the delete icon's rect
     * becomes the side rect and gives menuRightX.
     */
    @Override
    protected void drawIcon(Canvas canvas, Paint paint, Rect rect, int iconIndex, IconParam param, boolean strict) {
        if (iconIndex == spaceIconIndex) {
            drawLogoIcon(canvas, paint, rect, param, strict);
            tmpRect.set(rect);
            // Moves the top down by half the spare height: a 60 px slot with a 40 px icon gains
            // 10.
            tmpRect.top += tmpRect.height() - KeymapLoader.getIconHeight() >> 1;
            menuLeftX = tmpRect.left;
        } else {
            super.drawIcon(canvas, paint, rect, iconIndex, param, strict);

            if (iconIndex == deleteIconIndex) {
                sideRect.set(tmpRect);
                menuRightX = tmpRect.right;
            }
        }
    }

    /**
     * Logo drawing without a facade state: the intro animation, the menu logo animation, or the
     * key label with a permission hint.
     */
    private void drawLogoIcon(Canvas canvas, Paint paint, Rect rect, IconParam param, boolean strict) {
        if (LogoAnimManager.getInstance().introShowing) { // 引导出现动画
            if (!LogoAnimManager.getInstance().isAnimating()) {
                LogoAnimManager.getInstance().startIntro(new LogoAnimManager.OnLogoAnimUpdateListener() {

                    @Override
                    public void onLogoAnimUpdate(int translateX, int translateY, float scale1, float scale2,
                            float rotate) {
                        CandHandler.this.logoTranslate[0] = translateX;
                        CandHandler.this.logoTranslate[1] = translateY;
                        CandHandler.this.logoScale[0] = scale1;
                        CandHandler.this.logoScale[1] = scale2;
                        CandHandler.this.logoRotateArr[0] = rotate;
                        Global.imeService.candidateView.invalidate();
                    }
                }, new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Global.option.setFlag(2710, true);
                        LogoAnimManager.getInstance().introShowing = false;
                    }
                });
            }
            canvas.save();

            canvas.translate(logoTranslate[0], logoTranslate[1]);
            canvas.scale(logoScale[0], logoScale[0]);
            canvas.rotate(logoRotateArr[0], rect.centerX(), rect.bottom);

            super.drawIcon(canvas, paint, rect, spaceIconIndex, param, strict);

            canvas.restore();
        } else if (LogoAnimManager.getInstance().menuLogoShowing) { // 菜单图标出现动画
            LogoAnimManager.getInstance().drawLogo(rect, canvas, paint, strict);
        } else {
            KeymapLoader.drawKeyLabel(canvas, paint, rect, null, param);
            if (LogoAnimManager.getInstance().hintLogoShowing) {
                LogoAnimManager.getInstance().drawPermissionHint(rect, canvas, true);
            } else if (LogoAnimManager.getInstance().needsPermissionPrompt()) {
                LogoAnimManager.getInstance().drawPermissionHint(rect, canvas, false);
            }
        }
    }

    @Override
    public void drawIconState(Canvas canvas, Paint paint, Rect rect, int iconIndex, IconParam param,
            FacadeState facadeState) {
        if (iconIndex == spaceIconIndex) {
            drawIconState(canvas, param, facadeState);
        } else if (iconIndex == deleteIconIndex) {
            super.drawIconState(canvas, paint, rect, iconIndex, param, facadeState);
            sideRect.set(tmpRect);
            menuRightX = tmpRect.right;
        } else {
            super.drawIconState(canvas, paint, rect, iconIndex, param, facadeState);
        }
    }

    /**
     * 触摸区域：1 候选区，2 其他
     */
    protected byte getTouchState(int x, int y) {
        return cand.isComposing() && contentRect.contains(x, y) ? (byte) 1 : (byte) 2;
    }

    /**
     * Sends hover events to candidate or icon handling by area; touch state 0 goes nowhere.
     */
    protected void dispatchHoverEvent(AccessibilityHelper ah, MotionEvent event, byte touchState,
            AccessibilityHelper.MutableBoolean changed) {
        switch (touchState) {
        case 1: {
            handleCandHover((CandAccessibilityHelper) ah, event);
            break;
        }

        case 2: {
            handleIconHover((CandAccessibilityHelper) ah, event, changed);
            break;
        }

        default:
            break;
        }
    }

    /**
     * On an area change the old area gets a copied exit event and the new one an enter event
     * before the current event is dispatched.
     */
    @TargetApi(14)
    protected void updateHoverState(AccessibilityHelper ah, MotionEvent event, byte touchState) {
        // 触摸区域变化时，先对旧区域发送退出事件，再对新区域发送进入事件
        if (hoverState != touchState) {
            MotionEvent backup = AccessibilityUtil.copyEvent(event);
            backup.setAction(MotionEvent.ACTION_HOVER_EXIT);
            dispatchHoverEvent(ah, backup, hoverState, null);
            backup.setAction(MotionEvent.ACTION_HOVER_ENTER);
            dispatchHoverEvent(ah, backup, touchState, null);
            backup.recycle();
            hoverState = touchState;
        }

        dispatchHoverEvent(ah, event, touchState, null);
    }

    /**
     * Hover exit also forgets the last area; every event is reported handled.
     */
    @TargetApi(14)
    public boolean onHoverEvent(View candView, CandAccessibilityHelper ah, MotionEvent event,
            AccessibilityHelper.MutableBoolean changed) {
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_HOVER_MOVE:
            updateHoverState(ah, event, getTouchState(x, y));
            break;

        case MotionEvent.ACTION_HOVER_ENTER:
            dispatchHoverEvent(ah, event, getTouchState(x, y), changed);
            break;

        case MotionEvent.ACTION_HOVER_EXIT:
            dispatchHoverEvent(ah, event, getTouchState(x, y), changed);
            hoverState = 0;
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * 找到触摸x位置上的候选词
     */
    protected final int findCandidateAt(int touchX) {
        int index = 0;
        for (int i = 0; i < candidateCount; i++) {
            // Edges are exclusive, so a point on a slot boundary matches no candidate.
            if (candLayout[index + 0] < touchX && touchX < candLayout[index + 1] && cand.getCandString(i) != null) {
                return i;
            }
            index += 5;
        }

        return -1;
    }

    protected boolean isValidIndex(int index) {
        return index >= 0 && index < candidateCount;
    }

    /**
     * A letter key picks the candidate at its offset from 'A'. The key is accepted only when that
     * candidate exists, and its code is then kept in highlightCode.
     */
    public boolean matchKey(int index, int keyWeight) {
        highlightCode = isValidIndex(index) ? keyWeight : 0;
        return highlightCode != 0;
    }

    public void hideHints() {
        hintVisible = false;
    }

    /**
     * The shortcut key acts as a click on the menu's special icon.
     */
    public void onShortcutClick() {
        int index = menuIconPresenter.getSpecialIconIndex();
        if (index > -1) {
            selectedMenuIndex = index;
            Global.imeService.candidateView.handleCandidateClick();
        }
    }

    /**
     * Keeps one hovered candidate: moving to another sends exit for the old and enter then move
     * for the new; leaving all candidates sends exit and forgets it.
     */
    @TargetApi(14)
    protected boolean handleCandHover(CandAccessibilityHelper ah, MotionEvent event) {
        final int action = event.getAction();
        final int validIndex = findCandidateAt((int) event.getX() - contentRect.left);

        if (isValidIndex(validIndex)) {
            CoreString candidate = cand.getCandString(validIndex);
            switch (action) {
            case MotionEvent.ACTION_HOVER_MOVE:
                if (hoverCandIndex == validIndex) {
                    ah.onCandHover(cand.getMode(), candidate, action);
                    break;
                }
                if (isValidIndex(hoverCandIndex)) {
                    ah.onCandHover(cand.getMode(), cand.getCandString(hoverCandIndex),
                            MotionEvent.ACTION_HOVER_EXIT);
                }
                hoverCandIndex = validIndex;
                ah.onCandHover(cand.getMode(), candidate, MotionEvent.ACTION_HOVER_ENTER);
                ah.onCandHover(cand.getMode(), candidate, MotionEvent.ACTION_HOVER_MOVE);
                break;

            case MotionEvent.ACTION_HOVER_ENTER:
                hoverCandIndex = validIndex;
                ah.onCandHover(cand.getMode(), candidate, action);
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                hoverCandIndex = -1;
                ah.onCandHover(cand.getMode(), candidate, action);
                break;

            default:
                break;
            }
        } else {
            if (isValidIndex(hoverCandIndex)) {
                ah.onCandHover(cand.getMode(), cand.getCandString(hoverCandIndex), MotionEvent.ACTION_HOVER_EXIT);
            }
            hoverCandIndex = -1;
        }

        return true;
    }

    /**
     * Same protocol for icons, comparing VirtualIcon values with equals; the exit may carry a null
     * previous icon.
     */
    @TargetApi(14)
    protected boolean handleIconHover(CandAccessibilityHelper ah, MotionEvent event,
            AccessibilityHelper.MutableBoolean changed) {
        final int action = event.getAction();
        VirtualIcon icon = findVirtualIcon((int) event.getX(), (int) event.getY());
        switch (action) {
        case MotionEvent.ACTION_HOVER_MOVE:
            if (hoveredVirtualIcon != null && hoveredVirtualIcon.equals(icon)) {
                ah.onIconHover(this, icon, action, changed);
                break;
            }
            ah.onIconHover(this, hoveredVirtualIcon, MotionEvent.ACTION_HOVER_EXIT, changed);
            hoveredVirtualIcon = icon;
            ah.onIconHover(this, icon, MotionEvent.ACTION_HOVER_ENTER, changed);
            ah.onIconHover(this, icon, MotionEvent.ACTION_HOVER_MOVE, changed);
            break;

        case MotionEvent.ACTION_HOVER_ENTER:
            hoveredVirtualIcon = icon;
            ah.onIconHover(this, icon, action, changed);
            break;

        case MotionEvent.ACTION_HOVER_EXIT:
            hoveredVirtualIcon = null;
            ah.onIconHover(this, icon, action, changed);
            break;

        default:
            break;
        }

        return true;
    }

    /**
     * The side button area counts as a blank icon when candidates exist; otherwise the first
     * enabled icon with a nonzero key code wins, the select icon resolving to a menu slot. Null
     * when nothing matches.
     */
    public VirtualIcon findVirtualIcon(int touchX, int touchY) {
        VirtualIcon tag;
        if (hasSideIcon && candidateCount > 0 && sideRect.contains(touchX, touchY)) {
            tag = VirtualIcon.ofBlank();
        } else {
            for (int i = 0; i <= iconCount; i++) {
                if (iconRects[i] != null && iconEnabled[i] && iconRects[i].contains(touchX, touchY)) {
                    IconParam iconParam = candParam.loader.getIcon(i);
                    if (iconParam != null && iconParam.keyCode != 0) {
                        return hasSelectIcon() && i == selectIconIndex ? getMenuVirtualIcon(touchX)
                                : VirtualIcon.ofIconParam(iconParam);
                    }
                }
            }
            tag = null;
        }

        return tag;
    }

    /**
     * Collapsed menu: the slot under x at the strip center, or null; expanded: the whole menu as
     * index -2.
     */
    private VirtualIcon getMenuVirtualIcon(int touchX) {
        switch (menuState) {
        case 0: {
            int hy = menuRect.centerY();
            if (menuRect.contains(touchX, hy)) {
                int hx = touchX - menuRect.left - menuOffset;
                int ry = hy - menuRect.top;
                for (int i = 0; i < 7; i++) {
                    if (menuItemRects[i].contains(hx, ry)) {
                        return VirtualIcon.ofMenuIndex(i);
                    }
                }
            }
            break;
        }

        case 1:
            return VirtualIcon.ofMenuIndex(-2);

        default:
            break;
        }

        return null;
    }

    public CandHandlerInner getInnerHandler() {
        return innerHandler;
    }

    /**
     * Rect of the special menu slot in keyboard coordinates, or null when there is none.
     */
    public Rect getAnchorRect() {
        return toKeyboard(getMenuItemRect(menuIconPresenter.getSpecialIconIndex()));
    }

    /**
     * Same as getAnchorRect, but only in system paint mode.
     */
    public Rect getAltAnchorRect() {
        return Global.isSystemPaintMode() ? toKeyboard(getMenuItemRect(menuIconPresenter.getSecondIconIndex())) : null;
    }

    /**
     * Shifts in place from bar to keyboard coordinates by keyboard height less the float and top
     * offsets.
     */
    private static Rect toKeyboard(Rect rect) {
        if (rect != null) {
            rect.offset(0, Global.keyboardHeight - Global.floatOffset - Global.topOffset);
        }
        return rect;
    }

    /**
     * A menu slot shifted by the menu left, in candidate-bar coordinates. Null when the index is
     * out of range. A new Rect on every call.
     */
    public Rect getMenuItemRect(int index) {
        Rect rect = null;
        if (menuItemRects != null && index > -1 && index < menuItemRects.length && menuItemRects[index] != null) {
            rect = new Rect(menuItemRects[index]);
            rect.offset(menuRect.left, 0);
        }
        return rect;
    }

    /**
     * The highlight tint applies only with logo version 0 and a function colored HIGHLIGHT.
     */
    private boolean isHighlightIcon(short iconType) {
        boolean highlight = false;
        if (DraggableManager.getLogoVersion() == 0) {
            MenuFunction function = LogoMenuDataUtil.getFunction(iconType);
            if (function != null && function.getColorType() == MenuIconColorType.HIGHLIGHT) {
                highlight = true;
            }
        }
        return highlight;
    }

    /**
     * Any logo version but 1 tints, unless the function is known and colored NULL.
     */
    private boolean isNormalColorIcon(short iconType) {
        boolean normal = false;
        if (DraggableManager.getLogoVersion() != 1) {
            MenuFunction function = LogoMenuDataUtil.getFunction(iconType);
            if (function == null || function.getColorType() != MenuIconColorType.NULL) {
                normal = true;
            }
        }
        return normal;
    }

    /**
     * These three icon types fade only while the menu is disabled.
     */
    public boolean isLogoIcon(short iconType) {
        return Global.menuDisabled && (iconType == 3847 || iconType == 3849 || iconType == 3846);
    }

    public short getIconCode(int index) {
        return menuIconPresenter.getIconType(index);
    }

    public boolean isSlideActive() {
        return slideActive;
    }

    /**
     * Subclass hooks: move gets the previous x, down and up handle the rest of the gesture,
     * getTotalCandidates is what prepareCandidates returns, and getKeyAction maps a pressed index
     * to an action.
     */
    public abstract boolean onTouchMove(int touchX, int touchY, int lastX);

    protected abstract void drawBackgroundLayer(Canvas canvas);

    protected abstract int getTotalCandidates();

    public abstract boolean onTouchDown(int touchX, int touchY);

    public abstract boolean onTouchUp(int touchX, int touchY);

    public abstract byte getKeyAction(int pressedIndex);

    /**
     * Draws single menu slots and icons outside the bar, as in slide drawing; it snapshots slot
     * and menu rects when built and maps item indexes 0 to 3 to menu slots, 4 to the logo icon and
     * 5 to the enter icon.
     */
    public class CandHandlerInner {
        private int savedIconIndex;
        private int savedFlag;
        private int bodyTop;
        private int bmpHeight;
        private int bodyOffset;
        private Rect innerRect;
        private Rect innerRectB;
        private Rect innerRectC;
        private Paint innerPaint;
        private Rect[] savedMenuRects;
        private Rect[] itemRects;
        private int[] itemIndexes;

        public CandHandlerInner() {
            innerRect = new Rect();
            innerRectB = new Rect();
            innerRectC = new Rect();
            innerPaint = new ImeBasePaint();

            DraggableManager.updateScale();

            if (CandHandler.this.iconRects != null) {
                savedMenuRects = new Rect[CandHandler.this.iconRects.length];
            }
            if (CandHandler.menuItemRects != null) {
                itemRects = new Rect[CandHandler.menuItemRects.length];

                for (int i = 0; i < itemRects.length; i++) {
                    itemRects[i] = new Rect();
                    if (CandHandler.menuItemRects[i] != null) {
                        itemRects[i].set(CandHandler.menuItemRects[i]);
                    }
                }
            }

            if (CandHandler.menuRect != null) {
                innerRect.set(CandHandler.menuRect);
            }

            itemIndexes = new int[6];

            for (int i = 0; i < 4; i++) {
                itemIndexes[i] = i;
            }
            itemIndexes[4] = CandHandler.this.spaceIconIndex;
            itemIndexes[5] = CandHandler.this.enterIconIndex;
        }

        public int getBodyTop() {
            return bodyTop;
        }

        /**
         * bodyTop is the menu's top in keyboard coordinates plus bodyOffset: keyboard height less
         * input bar height and top offset, plus menuRect.top.
         */
        public void setBodyMetrics(int bodyOffset, int bmpHeight) {
            this.bodyOffset = bodyOffset;
            bodyTop = Global.keyboardHeight - Global.inputBarHeight - Global.topOffset + CandHandler.menuRect.top
                    + bodyOffset;
            this.bmpHeight = bmpHeight;
        }

        public int getBodyOffset() {
            return bodyOffset;
        }

        public int getBmpHeight() {
            return bmpHeight;
        }

        /**
         * When the special icon is among the first four slots the limit is 5 and indexes past it
         * shift down by one. Indexes at or past the limit draw a bar icon alone, with iconRects
         * rewritten so only that icon sits at the origin and restored afterwards; lower indexes
         * draw menu slots. Returns the slot's half width, or 0.
         */
        public int drawSlideItem(Canvas canvas, boolean pressed, int idx, int bodyOffset, int bodyTop) {
            int result = 0;
            int specialIndex = CandHandler.this.menuIconPresenter.getSpecialIconIndex();

            int limit;
            if (specialIndex > -1 && specialIndex < 4) {
                limit = 5;
            } else {
                limit = 4;
            }

            if (idx >= limit) {
                if (limit == 5) {
                    idx--;
                }
                backupMenuRects(idx);
                if (pressed) {
                    CandHandler.this.pressedIconIndex = (short) itemIndexes[idx];
                } else {
                    CandHandler.this.pressedIconIndex = 0;
                }

                CandHandler.this.drawIcons(canvas);

                restore(idx);
            } else {
                result = drawInnerItem(canvas, idx, bodyOffset, bodyTop);
            }
            return result;
        }

        /**
         * Marks slot idx as hovered and, for slots up to 4, moves the status rect onto it;
         * unpressed clears the hover.
         */
        public void setPressedState(boolean pressed, int idx) {
            if (pressed) {
                CandHandler.this.hoveredMenuIndex = (short) idx;
                if (idx <= 4) {
                    CandHandler.this.updateHighlightRect(idx);
                }
            } else {
                CandHandler.this.hoveredMenuIndex = -1;
            }
        }

        /**
         * Translates the canvas so slot idx starts at the origin and draws the slide view or the
         * menu icons there; returns the slot's half width.
         */
        private int drawInnerItem(Canvas canvas, int idx, int bodyOffset, int bmpTop) {
            int x = 0;

            if (CandHandler.menuItemRects != null) {
                x = CandHandler.menuItemRects[idx].centerX() - CandHandler.menuItemRects[idx].left;

                if (CandHandler.this.cand.isSlideMode()) {
                    canvas.save();
                    canvas.translate(-CandHandler.menuItemRects[idx].left - CandHandler.menuRect.left, 0.0F);
                    canvas.getClipBounds(CandHandler.this.tmpRect);
                    CandHandler.this.drawSlideCandidates(canvas, CandHandler.this.tmpRect.height());
                    canvas.restore();
                } else {
                    canvas.save();
                    canvas.translate(-CandHandler.menuItemRects[idx].left, 0.0F);
                    CandHandler.this.drawMenuIcons(canvas, 0, 0, KeymapLoader.themeLoader, KeymapLoader.themeType);
                    canvas.restore();
                }
            }

            return x;
        }

        /**
         * Saves the pressed icon, hover state and every icon rect, then moves the chosen icon's
         * rect to the origin and empties the others so drawIcons paints only it; restore undoes
         * this.
         */
        private void backupMenuRects(int idx) {
            savedIconIndex = CandHandler.this.pressedIconIndex;
            savedFlag = CandHandler.this.slideDirectionState;

            if (CandHandler.this.iconRects != null) {
                for (int i = 0; i < savedMenuRects.length; i++) {
                    savedMenuRects[i] = new Rect();
                    if (CandHandler.this.iconRects[i] != null) {
                        savedMenuRects[i].set(CandHandler.this.iconRects[i]);
                    }
                }

                for (int i = 0; i < CandHandler.this.iconRects.length; i++) {
                    if (CandHandler.this.iconRects[i] != null) {
                        if (i == itemIndexes[idx]) {
                            CandHandler.this.iconRects[i].right = CandHandler.this.iconRects[i].right
                                    - CandHandler.this.iconRects[i].left;
                            CandHandler.this.iconRects[i].left = 0;
                            CandHandler.this.iconRects[i].bottom = CandHandler.this.iconRects[i].bottom
                                    - CandHandler.this.iconRects[i].top;
                            CandHandler.this.iconRects[i].top = 0;
                        } else {
                            CandHandler.this.iconRects[i].set(0, 0, 0, 0);
                        }
                    }
                }
            }
        }

        /**
         * Draws one menu icon centered in rect at its scaled size, with the color rules of
         * drawMenuIcons; compact mode or disabled highlighting never shows pressed, and compact
         * mode fades the color to alpha 0x88.
         */
        public final void drawInnerIcon(Canvas canvas, Rect rect, boolean pressed, Bitmap bitmap, Paint p) {
            ThemeLoader themeLoader = KeymapLoader.themeLoader;
            byte themeType = KeymapLoader.themeType;

            StyleParam iconBack = KeymapLoader.rootCss.getStyle(CandHandler.this.candParam.loader.iconBackStyleIndex);
            StyleParam iconParam = KeymapLoader.rootCss.getStyle(CandHandler.this.candParam.loader.iconStyleIndex);
            StyleParam textParam = KeymapLoader.rootCss.getStyle(CandHandler.this.candParam.loader.textStyleIndex);

            if (iconBack != null) {
                p.setAntiAlias(iconBack.order == 1);
            }

            p.setTextAlign(Paint.Align.CENTER);

            if (DraggableManager.isCompactMode() || !ImePref.keyHighlight) {
                pressed = false;
            }
            int color;
            if (CandHandler.this.useBitmapTheme) {
                if (pressed) {
                    color = themeLoader.iconAltColor;
                } else {
                    color = CandHandler.this.highlightColor & 0x00FFFFFF | 0x88000000;
                }
            } else if (CandHandler.this.useCustomPainter) {
                if (pressed) {
                    color = themeLoader.accentColor;
                } else {
                    color = CandHandler.this.highlightColor & 0x00FFFFFF | 0x88000000;
                }
            } else {
                if (null != iconParam) {
                    iconParam.drawState(canvas, p, rect, pressed ? FacadeState.PRESSED : FacadeState.NORMAL,
                            !pressed && themeType != 0 ? (byte) 1 : (byte) 0);
                }

                if (textParam != null) {
                    color = pressed ? textParam.pressedColor : CandHandler.this.highlightColor;
                } else {
                    color = 0;
                }
            }

            if (DraggableManager.isCompactMode()) {
                color = color & 0x00FFFFFF | 0x88000000;
            }

            if (null != bitmap) {
                if (DraggableManager.getLogoVersion() == 0) {
                    p.setColorFilter(new LightingColorFilter(0, color));
                }
                p.setColor(color);
                CandHandler.this.srcRect.left = 0;
                CandHandler.this.srcRect.top = 0;
                CandHandler.this.srcRect.right = bitmap.getWidth();
                CandHandler.this.srcRect.bottom = bitmap.getHeight();
                CandHandler.this.dstRect.left = 0;
                CandHandler.this.dstRect.top = 0;
                CandHandler.this.dstRect.right = CandHandler.this.dstRect.left
                        + (int) (bitmap.getWidth() * CandHandler.this.iconScale);
                CandHandler.this.dstRect.bottom = CandHandler.this.dstRect.top
                        + (int) (bitmap.getHeight() * CandHandler.this.iconScale);
                int tx = rect.left + (rect.width() - CandHandler.this.dstRect.width()) / 2;
                int ty = rect.top + (rect.height() - CandHandler.this.dstRect.height()) / 2;

                CandHandler.this.dstRect.left = tx;
                CandHandler.this.dstRect.top = ty;
                // right and bottom still hold the scaled size here, so adding the origin gives the
                // far edges.
                CandHandler.this.dstRect.right = tx + CandHandler.this.dstRect.right;
                CandHandler.this.dstRect.bottom = ty + CandHandler.this.dstRect.bottom;
                canvas.drawBitmap(bitmap, CandHandler.this.srcRect, CandHandler.this.dstRect, p);
                p.setColorFilter(null);
            }
        }

        private void restore(int idx) {
            CandHandler.this.pressedIconIndex = (short) savedIconIndex;
            CandHandler.this.slideDirectionState = (short) savedFlag;

            if (CandHandler.this.iconRects != null) {
                for (int i = 0; i < savedMenuRects.length; i++) {
                    if (CandHandler.this.iconRects[i] != null) {
                        CandHandler.this.iconRects[i].set(savedMenuRects[i]);
                    }
                }
            }
        }

        public int getMenuHeight() {
            return CandHandler.menuRect != null ? CandHandler.menuRect.height() : 0;
        }

        /**
         * Fills rects in bar coordinates: four entries get the first four menu slots; six or more
         * get the logo icon, slots 0 to length-3 and the enter icon, all shifted left by
         * Global.coolDownShort. Other lengths, a short array or missing rects leave it untouched.
         */
        public void fillRects(Rect[] rects, int length) {
            if (rects == null || rects.length < length || CandHandler.this.iconRects == null
                    || CandHandler.menuItemRects == null) {
                return;
            }

            if (length == 4) {
                for (int i = 0; i < length; i++) {
                    if (rects[i] == null) {
                        rects[i] = new Rect();
                    }
                }

                for (int i = 0; i < length; i++) {
                    if (CandHandler.menuItemRects[i] != null) {
                        rects[i].set(CandHandler.menuItemRects[i].left + CandHandler.menuRect.left,
                                CandHandler.menuItemRects[i].top + CandHandler.menuRect.top,
                                CandHandler.menuItemRects[i].right + CandHandler.menuRect.left,
                                CandHandler.menuItemRects[i].bottom + CandHandler.menuRect.top);
                    }
                }
            } else if (length >= 6) {
                for (int i = 0; i < length; i++) {
                    if (rects[i] == null) {
                        rects[i] = new Rect();
                    }
                }
                if (CandHandler.this.spaceIconIndex >= 0
                        && CandHandler.this.spaceIconIndex < CandHandler.this.iconRects.length
                        && CandHandler.this.iconRects[CandHandler.this.spaceIconIndex] != null) {
                    rects[0].set(CandHandler.this.iconRects[CandHandler.this.spaceIconIndex].left - Global.coolDownShort,
                            CandHandler.this.iconRects[CandHandler.this.spaceIconIndex].top,
                            CandHandler.this.iconRects[CandHandler.this.spaceIconIndex].right - Global.coolDownShort,
                            CandHandler.this.iconRects[CandHandler.this.spaceIconIndex].bottom);
                }

                for (int i = 1; i < length - 1; i++) {
                    if (CandHandler.menuItemRects[i - 1] != null) {
                        rects[i].set(CandHandler.menuItemRects[i - 1].left + CandHandler.menuRect.left
                                - Global.coolDownShort, CandHandler.menuItemRects[i - 1].top + CandHandler.menuRect.top,
                                CandHandler.menuItemRects[i - 1].right + CandHandler.menuRect.left
                                        - Global.coolDownShort,
                                CandHandler.menuItemRects[i - 1].bottom + CandHandler.menuRect.top);
                    }
                }

                if (CandHandler.this.enterIconIndex >= 0
                        && CandHandler.this.enterIconIndex < CandHandler.this.iconRects.length
                        && CandHandler.this.iconRects[CandHandler.this.enterIconIndex] != null) {
                    rects[length - 1].set(CandHandler.this.iconRects[CandHandler.this.enterIconIndex].left
                            - Global.coolDownShort,
                            CandHandler.this.iconRects[CandHandler.this.enterIconIndex].top,
                            CandHandler.this.iconRects[CandHandler.this.enterIconIndex].right - Global.coolDownShort,
                            CandHandler.this.iconRects[CandHandler.this.enterIconIndex].bottom);
                }
            }
        }
    }

    public static class VirtualIcon {
        private String iconName;
        private IconParam iconParam;
        private byte iconType;
        private int menuIndex;
        private int key;

        public static VirtualIcon ofIconParam(IconParam iconParam) {
            VirtualIcon icon = new VirtualIcon();
            icon.iconType = 16;
            icon.key = iconParam.keyCode;
            icon.iconName = iconParam.text;
            icon.iconParam = iconParam;

            return icon;
        }

        public static VirtualIcon ofBlank() {
            VirtualIcon icon = new VirtualIcon();
            icon.iconType = 1;

            return icon;
        }

        public static VirtualIcon ofMenuIndex(int index) {
            VirtualIcon icon = new VirtualIcon();
            icon.iconType = 16;
            icon.key = 983054;
            icon.menuIndex = index;

            return icon;
        }

        public byte getIconType() {
            return iconType;
        }

        public int getKey() {
            return key;
        }

        public String getIconName() {
            return iconName;
        }

        public int getMenuIndex() {
            return menuIndex;
        }

        public IconParam getIconParam() {
            return iconParam;
        }

        /**
         * Equal when type, key, slot index, name and icon parameter all match; hashCode uses the
         * same fields, so hover comparisons and hashing agree.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            VirtualIcon that = (VirtualIcon) o;

            if (iconType != that.iconType) return false;
            if (key != that.key) return false;
            if (menuIndex != that.menuIndex) return false;
            if (iconName != null ? !iconName.equals(that.iconName) : that.iconName != null) return false;
            return iconParam != null ? iconParam.equals(that.iconParam) : that.iconParam == null;
        }

        @Override
        public int hashCode() {
            int result = iconType;
            result = 31 * result + key;
            result = 31 * result + (iconName != null ? iconName.hashCode() : 0);
            result = 31 * result + menuIndex;
            result = 31 * result + (iconParam != null ? iconParam.hashCode() : 0);
            return result;
        }
    }
}
