/*
 * Base for the keyboard's popups: it sets up paints, nine-patch backgrounds and an arrow that
 * points at the candidate strip, and places the popup relative to the keyboard. The constructor
 * fixes shared scale values and paints, and forwards layout changes so a showing popup updates.
 * init() loads the backgrounds, arrow bitmaps and button paints and computes the popup's vertical
 * bounds, calling the subclass hooks initSizes, computeArrowTop and updateLayout in that order.
 * drawPopup and onTouchEvent do nothing until init has finished its full branch, and release turns
 * that off again. The static fields are shared by every delegate, so whichever one last
 * constructs, inits or releases sets them for all.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.NinePatchHelper;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.accessibility.IAccessibilityView;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

import java.io.InputStream;

public abstract class AbsPopupDelegate implements IAccessibilityView {

    /**
     * Alpha-only arrow mask loaded by init; it is drawn with fillPaint, so it takes the popup's
     * fill colour. Any delegate's release nulls it for all.
     */
    public static Bitmap arrowBitmap;

    /**
     * Arrow outline drawn over arrowBitmap; when the arrow points up it is drawn with mLinePaint,
     * whose colour filter turns it into borderColor.
     */
    public static Bitmap arrowBorderBitmap;

    /**
     * Popup fill colour, read once when the class loads; init replaces it only when useAltColors
     * returns true.
     */
    protected static int normalColor = ThemeColors.getBgColor();

    protected static int pressedColor = ThemeColors.getFgColor();

    /**
     * borderColor's RGB at alpha 0x99, set by init; for example borderColor 0xff112233 gives
     * 0x99112233.
     */
    public static int lineColor;

    protected static int borderColor = ThemeColors.getPressedColor();

    /**
     * Six density-independent pixels, truncated, and recomputed by every constructor; used to
     * offset a centred arrow and to clamp the arrow in drawArrowAndSplitLine.
     */
    public static int arrowWidth;

    /**
     * Scale used to pick the asset directory and size the margins; see the constructor for how it
     * is chosen.
     */
    public static float density;

    protected KeymapPopupView popupView;

    /**
     * Four values read from the nine-patch chunk; index 0 feeds the left margin and left clamp, 1
     * the top, 2 the right and 3 the bottom.
     */
    protected int[] ninePatchPadding;

    /**
     * True by default; it selects which arrow assets init loads, whether the arrow sits above or
     * below the background, and whether a shadow may be drawn.
     */
    protected boolean arrowUp;

    protected Rect popupRect;

    /**
     * init sets top and bottom only when useDefaultPlacement returns true; left and right come
     * from subclasses. The arrow clamping reads all four sides.
     */
    protected Rect popupBounds;

    /**
     * Copied from popupBounds on the first background draw and then kept, so later changes to
     * popupBounds do not move the background unless this field is edited or nulled.
     */
    protected Rect backgroundRect;

    /**
     * Dim area over the keyboard, built on the first shadow draw and then cached, so it keeps the
     * yOffset in force at that moment.
     */
    protected Rect shadowRect;

    protected NinePatch topNinePatch;

    protected NinePatch borderNinePatch;

    /**
     * Band one strip height tall directly above the keyboard, spanning its width; built at the end
     * of init.
     */
    protected Rect splitLineRect;

    protected Paint borderStrokePaint;

    protected int marginLeft;

    protected int marginRight;

    protected int marginTop;

    public int viewWidth;

    public int viewHeight;

    /**
     * Index of the pressed item; -1 means nothing is pressed.
     */
    protected int pressedIndex;

    /**
     * When true, init always takes the full setup branch, even if featureFlags[4] is set.
     */
    protected boolean disabled;

    protected boolean drawSplitLine;

    protected boolean centerArrow;

    protected boolean drawArrow;

    protected Paint mLinePaint;

    protected Paint fillPaint;

    protected Paint normalPaint;

    protected NinePatch normalButton;

    protected NinePatch pressedButton;

    protected Paint pressedPaint;

    /**
     * Starts at the status area's centre in init and is shifted there; the draw methods then clamp
     * it in place, so the field keeps its clamped value between frames.
     */
    protected int arrowX;

    /**
     * Added to popupTop when the arrow points down; a subclass sets it, normally in initSizes or
     * computeArrowTop.
     */
    protected int arrowOffset;

    /**
     * Set only at the end of init's full branch and cleared by release; it gates drawPopup and
     * onTouchEvent.
     */
    private boolean initialized;

    /**
     * The offset last passed to drawPopup; the shadow rectangle is measured up from the screen
     * bottom by it.
     */
    protected int yOffset;

    protected AccessibilityHelper accessibilityHelper;

    protected int popupLeft;

    protected int popupWidth;

    protected int hoverIndex;

    protected ImeService imeService;

    protected InputEventHandler inputHandler;

    /**
     * Only fields and paints are set up here; init must run before the popup draws or takes
     * touches.
     */
    public AbsPopupDelegate(KeymapPopupView view) {
        this.arrowUp = true;
        this.marginTop = 0;
        this.marginLeft = 0;
        this.marginRight = 0;
        this.drawSplitLine = false;
        this.centerArrow = false;
        this.drawArrow = false;

        arrowWidth = (int) (6 * Global.density);

        popupView = view;

        imeService = popupView.getIMEService();
        inputHandler = imeService.inputEventHandler;

        popupBounds = new Rect();
        pressedIndex = -1;
        disabled = false;

        // In portrait with a custom density, keymapType 36 scales by screen width over the default
        // keyboard width (for example baseScale 1, 1080 over 720 gives 1.5), and other keymaps
        // scale by keyboard height over screen height times 1.4.
        if (Global.useCustomDensity() && !Global.isLandscape){
            if (imeService.inputStat.keymapType == 36) {
                density = Global.baseScale * Global.screenWidth
                        / Global.keyboardWidthDefault;
            } else {
                density = Global.baseScale * 1.4f * Global.keyboardHeight
                        / Global.screenHeight;
            }
        } else {
            density = Global.density;
        }

        borderStrokePaint = new ImeBasePaint();
        borderStrokePaint.setColor(0x339ea3a9);
        borderStrokePaint.setStyle(Paint.Style.STROKE);
        borderStrokePaint.setStrokeWidth(1f);
        borderStrokePaint.setAntiAlias(true);

        mLinePaint = new ImeBasePaint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(1f);
        mLinePaint.setAntiAlias(true);

        fillPaint = new ImeBasePaint();
        // This runs from the base constructor before any subclass constructor body, so an override
        // must not rely on fields that the subclass constructor sets; fillPaint has to exist
        // first.
        initPaints();

        // Layout changes from the popup window come back through onLayoutChanged, which subclasses
        // may override.
        popupView
                .setSoftViewLayoutChangedListener(new FloatPopupWindow.OnLayoutChangedListener() {

                    @Override
                    public void onLayoutChanged() {
                        AbsPopupDelegate.this.onLayoutChanged();
                    }
                });
    }

    public abstract boolean isInteractive();

    protected abstract void initSizes();

    protected abstract void initPaints();

    protected abstract void updateLayout();

    /**
     * The value returned is used by init as the popup's content height, both for popupBounds and
     * for placing a downward arrow; its argument is the height left below the status area.
     */
    protected abstract int computeArrowTop(int availableHeight);

    protected abstract void drawContent(Canvas c);

    protected abstract void releaseResources();

    /**
     * It only re-lays out a popup that is showing; a hidden one picks up changes when it is next
     * shown.
     */
    protected void onLayoutChanged() {
        if (popupView.isShowing()) {
            popupView.update();
        }
    }

    /**
     * Clearing initialized first stops drawing and touch handling until init runs again. The arrow
     * bitmaps are static, so this also removes them from other delegates. The subclass hook runs
     * before popupRect is dropped, so it can still read popupRect.
     */
    public final void release() {
        initialized = false;
        arrowBitmap = null;
        arrowBorderBitmap = null;
        topNinePatch = null;
        borderNinePatch = null;
        releaseResources();
        popupRect = null;
    }

    public void init() {
        // With feature flag 4 set and the delegate enabled, init only refreshes the candidate view
        // in mode 1; initialized is left unchanged, so the popup neither draws nor takes touches.
        if (Global.featureFlags[4]
                && !disabled) {
            if (imeService != null && imeService.candidateView != null
                    && imeService.candidateView.candHandler != null) {
                imeService.candidateView.candHandler.init();
            }
            if (imeService != null && imeService.candidateView != null) {
                Global.candidateMode = 1;
                imeService.candidateView.update();
            }
        } else {
            if (useAltColors()) {
                normalColor = ThemeColors.getCachedBgColor();
                borderColor = ThemeColors.computePressedColor();
                pressedColor = ThemeColors.computeFgColor();
            }
            // 基本背景
            Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.float_back);

            // From byte 0x30 to the end of the chunk, each four-byte group is rewritten as 1, 0,
            // 0, 0. The same edited chunk then serves both the top and the border nine-patch.
            byte[] chunk = bitmap.getNinePatchChunk();
            for (int i = 0x30; i < chunk.length; ) {
                chunk[i++] = 1;
                chunk[i++] = 0;
                chunk[i++] = 0;
                chunk[i++] = 0;
            }

            // extractAlpha keeps only the shape, so the background is painted in fillPaint's
            // colour.
            topNinePatch = new NinePatch(bitmap.extractAlpha(), chunk, null);

            // 边框
            bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.float_border);
            borderNinePatch = new NinePatch(bitmap, chunk, null);
            lineColor = (0x99 << 24) | (borderColor & 0xffffff);

            ninePatchPadding = new int[4];

            // Each value is a little-endian 16-bit number; for example bytes 0x10 and 0x00 give
            // 16.
            ninePatchPadding[0] = (chunk[12] & 0xff) | ((chunk[13] & 0xff) << 8);
            ninePatchPadding[2] = (chunk[16] & 0xff) | ((chunk[17] & 0xff) << 8);
            ninePatchPadding[1] = (chunk[20] & 0xff) | ((chunk[21] & 0xff) << 8);
            ninePatchPadding[3] = (chunk[24] & 0xff) | ((chunk[25] & 0xff) << 8);

            // Margins are 4 scaled pixels less the chunk's padding; for example density 3 with
            // padding 8 gives 4 on that side.
            marginLeft = (int) (4 * density - ninePatchPadding[0]);
            marginRight = (int) (4 * density - ninePatchPadding[2]);
            marginTop = (int) (4 * density - ninePatchPadding[1]);

            // initSizes runs after the margins and padding are known, so subclasses can size
            // themselves from them.
            initSizes();

            int keyboardPartTop = Global.screenHeight - Global.keyboardHeight;

            // With no status rectangle yet, an empty one is used, so its top, bottom and centre
            // all read as 0.
            if (Global.statusRect == null) {
                Global.statusRect = new Rect();
            }

            int remainingHeightBeforeCandidateView = Global.statusRect.bottom;

            int statusHeight = Global.statusRect.top;

            int candidateHeightSliver;

            if (Global.topOffsetEnabled) {
                keyboardPartTop = Global.screenHeight
                        - Global.keyboardHeight - Global.topOffset;
                candidateHeightSliver = Global.topOffset
                        - remainingHeightBeforeCandidateView + Global.keyboardHeight;
            } else {
                // Example: keyboardHeight 800 and statusRect.bottom 120 give 680 for the subclass
                // to size within.
                candidateHeightSliver = Global.keyboardHeight
                        - remainingHeightBeforeCandidateView;
            }

            arrowX = Global.statusRect.centerX();

            // The subclass's content height, given the height left below the status area.
            int contentHeight = computeArrowTop(candidateHeightSliver);

            String strDirectory = SysIO.getDensityDir(density);

            int popupTop;

            // An upward arrow puts the popup just below the status area, lowered by the border
            // arrow's height and raised by the top padding. For example keyboardPartTop 1500,
            // status bottom 120, a border arrow 24 high and padding 8 give 1636. If the border
            // asset fails to load, popupTop falls back to 0.
            if (arrowUp) {
                // 加载箭头
                String strFile = strDirectory + "pop_arrow_up.png";
                InputStream is = FileUtils.openAsset(imeService,
                        strFile);
                arrowBitmap = BitmapFactory.decodeStream(is);
                IOUtils.closeQuietly(is);
                if (null != arrowBitmap) {
                    arrowBitmap = arrowBitmap.extractAlpha();
                }
                strFile = strDirectory + "pop_arrow_up_border.png";
                is = FileUtils.openAsset(imeService, strFile);
                arrowBorderBitmap = BitmapFactory
                        .decodeStream(is);
                IOUtils.closeQuietly(is);
                if (null != arrowBorderBitmap) {
                    popupTop = keyboardPartTop
                            + remainingHeightBeforeCandidateView
                            + arrowBorderBitmap.getHeight() - ninePatchPadding[1];
                } else {
                    popupTop = 0;
                }
            } else {
                // 加载箭头
                String strFile = strDirectory + "pop_arrow_down.png";
                InputStream is = FileUtils.openAsset(imeService,
                        strFile);

                arrowBitmap = BitmapFactory.decodeStream(is);
                IOUtils.closeQuietly(is);

                // A downward arrow puts the popup above the status top: it is raised by the
                // content height and the arrow height, then lowered by arrowOffset and the bottom
                // padding. For example 1500 + 40 - 300 - 24 + 0 + 8 gives 1224.
                if (null != arrowBitmap) {
                    arrowBitmap = arrowBitmap.extractAlpha();
                    popupTop = keyboardPartTop + statusHeight
                            - contentHeight
                            - arrowBitmap.getHeight() + arrowOffset
                            + ninePatchPadding[3];
                } else {
                    popupTop = 0;
                }

                strFile = strDirectory + "pop_arrow_down_border.png";
                is = FileUtils.openAsset(imeService,
                        strFile);
                arrowBorderBitmap = BitmapFactory.decodeStream(is);
                IOUtils.closeQuietly(is);
            }

            fillPaint.setColor(normalColor);
            // The simple layout paints opaquely; otherwise theme type 1 uses alpha 244 and other
            // themes 242.
            if (ServiceLocator3.getState().isSimpleLayout()) {
                fillPaint.setAlpha(255);
            } else {
                if (KeymapLoader.themeType == 1) {
                    fillPaint.setAlpha(244);
                } else {
                    fillPaint.setAlpha(242);
                }
            }
            topNinePatch.setPaint(fillPaint);
            borderNinePatch.setPaint(fillPaint);

            mLinePaint.setColor(lineColor);
            // A LightingColorFilter with multiplier 0 discards the source RGB and adds
            // borderColor, so anything drawn with this paint takes borderColor's colour while
            // keeping its alpha.
            mLinePaint
                    .setColorFilter(new LightingColorFilter(0, borderColor));

            bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.btn_normal);
            normalButton = NinePatchHelper.createNinePatchFromChunk(bitmap,
                    SkinStatus.isInputSkinActive()
                            ? ImePref.nightMode : true);
            bitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.btn_pressed);
            pressedButton = NinePatchHelper.createNinePatchFromChunk(bitmap, true);
            pressedPaint = new ImeBasePaint();
            normalPaint = new ImeBasePaint();

            // The first two branches tint both buttons, the night branch uses night-mode colours,
            // and the last branch tints only the pressed button, leaving normalButton with the
            // paint it was created with.
            if (GameKeyboardManager.getInstance().isCorpusActive()) {
                pressedPaint.setColor(0xffffffff);
                pressedPaint.setAlpha(26);
                pressedButton.setPaint(pressedPaint);
                normalPaint.setColor(borderColor);
                normalButton.setPaint(normalPaint);
            } else if (!SkinStatus.isInputSkinActive()) {
                pressedPaint.setColor(pressedColor);
                pressedPaint.setAlpha(51);
                pressedButton.setPaint(pressedPaint);
                normalPaint.setColor(borderColor);
                normalButton.setPaint(normalPaint);
            } else if (ImePref.nightMode) {
                pressedPaint.setColor(GraphicsLibrary.changeToNightMode(0xffe9edf1));
                pressedButton.setPaint(pressedPaint);
                normalPaint.setColor(GraphicsLibrary.changeToNightMode(0xa5cad5e3));
                normalButton.setPaint(normalPaint);
            } else {
                pressedPaint.setColor(0x19384459);
                pressedButton.setPaint(pressedPaint);
            }

            // Without centring, the arrow's middle lines up with the status area's centre (a
            // 30-pixel bitmap moves it 15 left); when centred, it moves left by arrowWidth
            // instead.
            if (!centerArrow && arrowBitmap != null) {
                arrowX -= (arrowBitmap.getWidth() >> 1);
            } else if (centerArrow) {
                arrowX -= arrowWidth;
            }
            // When a subclass places itself, popupBounds keeps whatever that subclass set.
            if (useDefaultPlacement()) {
                popupBounds.top = popupTop;
                popupBounds.bottom = popupTop + contentHeight;
            }

            // The view size is read before updateLayout so the subclass can lay out against it.
            viewWidth = getViewWidth();
            viewHeight = getViewHeight();

            updateLayout();

            splitLineRect = new Rect();
            splitLineRect.left = Global.keyboardLeft;
            splitLineRect.right = Global.keyboardRight;
            // The band sits one strip height above the keyboard's top edge.
            splitLineRect.top = Global.screenHeight - Global.keyboardHeight - Global.stripHeight;
            splitLineRect.bottom = splitLineRect.top + Global.stripHeight;

            // This is set last, so a failure earlier in init leaves drawing and touches disabled.
            initialized = true;
        }
    }

    /**
     * It draws either a dim shadow over the keyboard or the border nine-patch, then the top
     * nine-patch and the arrow, and returns the cached background rectangle for the subclass to
     * draw into.
     */
    protected final Rect drawPopupBackground(Canvas c) {
        if (backgroundRect == null) {
            backgroundRect = new Rect();
            backgroundRect.set(popupBounds);
        }
        // 绘制带有阴影的背景
        if (shouldDrawShadow()) {
            if (shadowRect == null) {
                shadowRect = new Rect();
                shadowRect.left = Global.keyboardLeft;
                shadowRect.right = Global.keyboardRight;
                int offset;
                if (Global.topOffsetEnabled) {
                    // With a top offset, the shadow starts one strip height higher when the status
                    // area ends above the strip; otherwise it starts at the keyboard top. Without
                    // one, it starts at the status area's bottom measured up from the screen
                    // bottom.
                    offset = Global.statusRect.bottom < Global.topOffset - Global.stripHeight ?
                            (Global.screenHeight - Global.keyboardHeight - yOffset - Global.stripHeight)
                            : (Global.screenHeight - yOffset - Global.keyboardHeight);
                } else {
                    offset = Global.screenHeight - yOffset
                            - Global.statusRect.bottom;
                }
                shadowRect.top = offset;
                // miniMapMode>0 显示 mini 地图时, shadowRect.bottom 应该设置为 mini 地图位置
                if (Global.isLandscape && Global.miniMapMode > 0) {
                    shadowRect.bottom = Global.screenHeight - yOffset - MiniMapManager.getBottom();
                } else {
                    shadowRect.bottom = Global.screenHeight - yOffset;
                }
            }
            drawDimRect(c, shadowRect);
        } else {
            borderNinePatch.draw(c, backgroundRect);
        }
        topNinePatch.draw(c, backgroundRect);
        // The arrow is drawn only when both bitmaps loaded.
        if (null != arrowBitmap && arrowBorderBitmap != null) {
            // The arrow is kept inside the padded bounds; for example left 100, padding 8 and
            // arrowX 90 become 108.
            if (arrowX < popupBounds.left + ninePatchPadding[0]) {
                arrowX = popupBounds.left + ninePatchPadding[0];
            } else if (arrowX + arrowBitmap.getWidth() > popupBounds.right - ninePatchPadding[2]) {
                arrowX = popupBounds.right - ninePatchPadding[2] - arrowBitmap.getWidth();
            }
            if (arrowUp) {
                // The upward arrow overlaps the background by the top padding so it joins the
                // nine-patch edge.
                int top = backgroundRect.top - arrowBitmap.getHeight() + ninePatchPadding[1];
                mLinePaint.setAlpha(255);
                c.drawBitmap(arrowBitmap, arrowX,
                        top, fillPaint);
                c.drawBitmap(arrowBorderBitmap, arrowX, top, mLinePaint);
            } else {
                int top = backgroundRect.bottom - ninePatchPadding[3];
                c.drawBitmap(arrowBitmap, arrowX, top, fillPaint);
                c.drawBitmap(arrowBorderBitmap, arrowX, top, fillPaint);
            }
        }
        return backgroundRect;
    }

    /**
     * 当前绘制状态是否绘制阴影
     */
    protected boolean shouldDrawShadow() {
        return !SkinStatus.isInputSkinActive() && arrowUp
                && SkinStatus.isCandHandlerReady();
    }

    /**
     * This variant fills a plain rectangle instead of the nine-patches, draws the arrow only when
     * a top offset is in use, and places it flush with the rectangle's edge. Its shadow test is
     * written out here, so overriding shouldDrawShadow does not affect it.
     */
    protected final Rect drawPopupBackgroundWithArrow(Canvas c,
            int extraHeight) {
        if (backgroundRect == null) {
            backgroundRect = new Rect();
            backgroundRect.set(popupBounds);
        }
        // 绘制带有阴影的背景
        if (!SkinStatus.isInputSkinActive() && arrowUp &&
                SkinStatus.isCandHandlerReady()) {
            if (shadowRect == null) {
                shadowRect = new Rect();
                shadowRect.left = Global.keyboardLeft;
                shadowRect.right = Global.keyboardRight;
                int offset;
                if (Global.topOffsetEnabled) {
                    offset = Global.statusRect.bottom < Global.topOffset - Global.stripHeight ?
                            (Global.screenHeight - Global.keyboardHeight - yOffset - Global.stripHeight)
                            : (Global.screenHeight - yOffset - Global.keyboardHeight);
                } else {
                    offset = Global.screenHeight - yOffset
                            - Global.statusRect.bottom;
                }
                shadowRect.top = offset;
                // miniMapMode>0 显示 mini 地图时, shadowRect.bottom 应该设置为 mini 地图位置
                if (Global.isLandscape && Global.miniMapMode > 0) {
                    shadowRect.bottom = Global.screenHeight - yOffset - MiniMapManager.getBottom();
                } else {
                    shadowRect.bottom = Global.screenHeight - yOffset;
                }
            }
            drawDimRect(c, shadowRect);
        }

        c.drawRect(backgroundRect, fillPaint);
        if (null != arrowBitmap && arrowBorderBitmap != null && Global.topOffset > 0) {
            if (arrowX < popupBounds.left + ninePatchPadding[0]) {
                arrowX = popupBounds.left + ninePatchPadding[0];
            } else if (arrowX + arrowBitmap.getWidth() > popupBounds.right - ninePatchPadding[2]) {
                arrowX = popupBounds.right - ninePatchPadding[2] - arrowBitmap.getWidth();
            }
            if (arrowUp) {
                int top = backgroundRect.top - arrowBitmap.getHeight();
                mLinePaint.setAlpha(255);
                c.drawBitmap(arrowBitmap, arrowX,
                        top, fillPaint);
                c.drawBitmap(arrowBorderBitmap, arrowX, top, mLinePaint);
            } else {
                int top = backgroundRect.bottom;
                c.drawBitmap(arrowBitmap, arrowX, top, fillPaint);
                c.drawBitmap(arrowBorderBitmap, arrowX, top, fillPaint);
            }
        }
        return backgroundRect;
    }

    /**
     * 绘制一个黑色带透明度的矩形
     *
     * @param c    Canvas
     * @param rect {@link Rect}
     */
    protected final void drawDimRect(Canvas c, Rect rect) {
        // Black at alpha 64 of 255, about a quarter opacity; a new paint is made on every call.
        Paint paint = new ImeBasePaint();
        paint.setColor(0xFF000000);
        paint.setAlpha(64);
        paint.setAntiAlias(true);
        c.drawRect(rect, paint);
    }

    /**
     * Split line, then content, then the arrow's split line, so later layers draw over earlier
     * ones.
     */
    public final void drawPopup(int offset, Canvas canvas) {
        if (!initialized) {
            return;
        }

        yOffset = offset;

        if (drawSplitLine) {
            drawSplitLine(canvas);
        }

        drawContent(canvas);

        if (drawArrow && Global.topOffset > 0) {
            drawArrowAndSplitLine(canvas);
        }
    }

    /**
     * The clip limits the stroke and the translucent fill to the band, and restore removes the
     * clip before anything else draws.
     */
    protected void drawSplitLine(Canvas canvas) {
        canvas.save();
        canvas.clipRect(splitLineRect);
        canvas.drawRect(splitLineRect, borderStrokePaint);
        canvas.drawColor(0x3d2c343d);
        canvas.restore();
    }

    public final void onTouchEvent(MotionEvent me) {

        if (!initialized) {
            return;
        }

        int x = (int) me.getX();
        int y = (int) me.getY();

        // Masking removes the pointer index from the action. The default branch takes moves and
        // every other action, sending them to the multi-touch hook when more than one pointer is
        // down.
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(me);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(me);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(me);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(me);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(me);
                break;
            default:
                if (me.getPointerCount() > 1) {
                    onMultiTouchMove(me);
                } else {
                    onOtherTouch(me);
                }
                break;
        }
    }

    /**
     * The coordinate hooks below do nothing by default; subclasses override only the ones they
     * need.
     */
    protected void onOtherTouch(MotionEvent me) {
        onTouchMoveAt((int) me.getX(), (int) me.getY());
    }

    protected void onTouchDown(MotionEvent me) {
        onTouchDownAt((int) me.getX(), (int) me.getY());
    }

    protected void onTouchUp(MotionEvent me) {
        onTouchUpAt((int) me.getX(), (int) me.getY());
    }

    protected void onTouchCancel(MotionEvent me) {

    }

    protected void onTouchDownAt(int x, int y) {

    }

    protected void onPointerDown(MotionEvent me) {

    }

    protected void onTouchMoveAt(int x, int y) {

    }

    protected void onMultiTouchMove(MotionEvent me) {

    }

    protected void onTouchUpAt(int x, int y) {

    }

    protected void onPointerUp(MotionEvent me) {

    }

    public boolean isClickable() {
        return true;
    }

    public boolean isTouchable() {
        return true;
    }

    /**
     * A popup that any keyboard touch dismisses.
     */
    public boolean isDraggable() {
        return false;
    }

    /**
     * A keyboard touch while the popup shows: a popup that any touch dismisses is dismissed and
     * the touch goes on; any other popup takes the touch.
     */
    public boolean handleOutsideTouch() {
        if (isDraggable()) {
            popupView.dismiss();
            return false;
        }
        return true;
    }

    /**
     * Shown where the keyboard first placed it; later updates change only its size.
     */
    public boolean isFixedPosition() {
        return false;
    }

    /**
     * The popup's own child views take the touches, so none reach onTouchEvent.
     */
    public boolean dispatchesToChildren() {
        return false;
    }

    /**
     * When false, updateLayout places the popup alone and init leaves popupBounds as it was.
     */
    public boolean useDefaultPlacement() {
        return true;
    }

    public boolean isScrollable() {
        return false;
    }

    @Override
    public View getView() {
        return popupView;
    }

    @Override
    public void setHelper(AccessibilityHelper helper) {
        this.accessibilityHelper = helper;
    }

    @Override
    public AccessibilityHelper getHelper() {
        return accessibilityHelper;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setHoverListener(View.OnHoverListener listener) {
        popupView.setOnHoverListener(listener);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void clearHoverListener() {
        popupView.setOnHoverListener(null);
    }

    @Override
    public boolean handleAccessibilityEvent(View view,
            AccessibilityHelper helper, MotionEvent event) {
        // Hover events are passed on to the accessibility utility, and the event is always
        // reported as handled.
        AccessibilityUtil.sendHoverEvent(view, event);
        return true;
    }

    /**
     * The hover listener is dropped when the view detaches.
     */
    @Override
    public void onDetached() {
        clearHoverListener();
    }

    protected boolean useAltColors() {
        return false;
    }

    public boolean isVisibleOnScreen() {
        return true;
    }

    /**
     * Defaults to the full screen; init copies this into viewWidth, and overrides change the
     * layout area.
     */
    protected int getViewWidth() {
        return Global.screenWidth;
    }

    protected int getViewHeight() {
        return Global.screenHeight;
    }

    public int getExtraHeight() {
        return 0;
    }

    /**
     * Leaves a gap in the line from arrowX, one bitmap width wide (none without a bitmap), for
     * the arrow.
     */
    protected void drawArrowAndSplitLine(Canvas canvas) {
        // The arrow is clamped using arrowWidth here, but the gap is measured with the bitmap
        // width, so the two can differ.
        if (arrowX < popupBounds.left + ninePatchPadding[0]) {
            arrowX = popupBounds.left + ninePatchPadding[0];
        } else if (arrowX + arrowWidth > popupBounds.right - ninePatchPadding[2]) {
            arrowX = popupBounds.right - ninePatchPadding[2] - arrowWidth;
        }
        // 绘制分割线
        mLinePaint.setAlpha(0x99);
        canvas.drawLine(popupBounds.left, splitLineRect.bottom, arrowX,
                splitLineRect.bottom, mLinePaint);
        canvas.drawLine(arrowX + (arrowBitmap != null ? arrowBitmap.getWidth() : 0), splitLineRect.bottom,
                popupBounds.right, splitLineRect.bottom, mLinePaint);
    }


    public int getBottomOffset() {
        // The popup's bottom rests on the keyboard's bottom in the window, popupBaseY + topOffset.
        // Example: a base of 800 and topOffset 100 with the default viewHeight of 2340 give -1440.
        return Global.popupBaseY + Global.topOffset
                - getViewHeight();
    }
}
