/*
 * Builds and lays out a single row of menu icon views over the candidate bar and draws the
 * background strip beneath it. initParams prepares paints, the layered background and the
 * centering offsets. initViews fills the row with a head view, the menu icons and a trailing hide
 * or DIY view. onMeasure then derives the item width and calls computeLayout to get the
 * candidate-bar rects and slide targets, and onLayout places each child at its interpolated draw
 * rect. The rect arrays, mCellWidth and the static cellCount are state shared by these steps; when
 * cellCount is zero nothing is built, and animation callbacks report start and end to the
 * DraggableManager.
 */
package com.baidu.input.ime.reconstruction;

import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.CLICK_INDEX_CLOSE_LOGOMENU;
import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.CLICK_INDEX_HIDE_SOFTVIEW;
import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.CLICK_INDEX_INPUT_MANAGER;
import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.CLICK_INDEX_LOGOMENU_DIY;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.baidu.ServiceLocator3;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.ime.reconstruction.DraggableGridItemView.ItemDrawType;
import com.baidu.input.ime.reconstruction.DraggableGridItemView.ItemType;
import com.baidu.input.ime.reconstruction.source.CandIconSource;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

public class DraggableCandView extends IParentView implements Animation.AnimationListener,
        IScrollFinishListener {

    /**
     * Number of cells in the row as last returned by checkOrientation: 7, 6, or 0 when no row is
     * built. It is static, so every instance reads the value the latest call wrote.
     */
    public static int cellCount = 7;

    /**
     * Width of each of the four evenly spaced slots that middle cells slide to; onMeasure sets it
     * from the measured width.
     */
    private int itemWidth;
    /**
     * Margin that centers four slots and three gaps in the available width.
     */
    private int leftOffset, rightOffset;

    /**
     * Cell width in the resting layout; applyRects and onAnimationEnd restore mCellWidth to it.
     */
    private int defaultCellWidth;

    /**
     * onDraw and drawSplitLine draw nothing while this is false; every animation end sets it back
     * to true.
     */
    private boolean drawEnabled = true;

    private Paint drawPaint;

    /**
     * Resting cell rects filled from the candidate bar by fillRects, one per cell.
     */
    private Rect[] currentRects;

    /**
     * Rects each cell slides to: the first goes off the left edge, the last off the right, and the
     * rest into the four centered slots.
     */
    private Rect[] targetRects;

    /**
     * Rects the children are laid out at: the chosen base rects shifted by slideOffsets times
     * slideRatio.
     */
    private Rect[] drawRects;

    private Paint backgroundPaint;

    private LightingColorFilter lightingFilter;

    private Paint tintPaint;

    /**
     * Fraction of each slide offset that applyRects adds; at 0 the draw rects equal the base
     * rects.
     */
    public float slideRatio;

    /**
     * Guards onAnimationStart so the scroll update is sent only once until onAnimationEnd clears
     * it.
     */
    private boolean animating;

    private Bitmap logoBitmap;

    /**
     * Strip at the bottom of the top area, as tall as CandRender.avgBitmap, filled
     * half-transparent by drawSplitLine.
     */
    private Rect bottomRect;

    private Paint matrixPaint;

    private Shader gradientShader;

    /**
     * Per-cell horizontal distance from the resting left edge to the target left edge.
     */
    private int[] slideOffsets;

    private Paint mLinePaint;

    private Matrix mMatrix;

    private CandHandler candHandler;

    private CandHandler.CandHandlerInner candHandlerInner;

    private SplitLineView splitLineView;

    /**
     * Registers itself with the manager and clears the shared flag, so onDraw and computeLayout
     * take their plain branches until that flag is set.
     */
    public DraggableCandView(Context context, DraggableManager draggableManager) {
        super(context, draggableManager);
        DraggableManager.unusedFlagC = false;
        draggableManager.addScrollFinishListener(this);
    }

    @Override
    protected void initParams(Context context) {
        // Without a candidate handler the method returns before super.initParams, so no paints or
        // offsets are set up.
        candHandler = Global.imeService.candidateView.candHandler;
        if (candHandler == null)
        {
            return;
        }
        super.initParams(context);
        cellCount = checkOrientation();
        if (cellCount != 0) {
            matrixPaint = new ImeBasePaint();
            ColorMatrix cm = new ColorMatrix();
            // Scales R, G, B and alpha by 0.3 in night mode and adds 10 to each colour channel,
            // e.g. a red value of 200 becomes 200*0.3+10 = 70.
            float scale = ImePref.nightMode ? 0.3f : 1.0f;
            float[] array = {
                    scale, 0, 0, 0, 10,
                    0, scale, 0, 0, 10,
                    0, 0, scale, 0, 10,
                    0, 0, 0, scale, 0
            };
            cm.set(array);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            matrixPaint.setColorFilter(cf);

            bottomRect = new Rect();

            mMatrix = new Matrix();
            mMatrix.setScale(DraggableManager.iconScale, DraggableManager.iconScale);

            candHandlerInner = candHandler.getInnerHandler();
            drawPaint = new ImeBasePaint();
            drawPaint.setAlpha(255);

            backgroundPaint = new ImeBasePaint();
            // Vertical gradient from the back colour at alpha 0x80 at the top to the same RGB at
            // alpha 0 at topOffset, mirrored beyond it.
            gradientShader = new LinearGradient(
                    0, 0,
                    0, Global.topOffset, 0x80000000 | (draggableManager.getBackColor() & 0xFFFFFF),
                    (draggableManager.getBackColor() & 0xFFFFFF), Shader.TileMode.MIRROR);
            backgroundPaint.setColor(0x80000000 | (draggableManager.getBackColor() & 0xFFFFFF));

            Bitmap rectBm = null;
            // The strip is built only from the candidate bar bitmap and not while the game corpus
            // is active; otherwise the background falls back to the solid back colour.
            if (CandRender.avgBitmap != null && !GameKeyboardManager.getInstance().isCorpusActive()) {
                bottomRect.set(0, Global.topOffset - CandRender.avgBitmap.getHeight(),
                        Global.secondShort - Global.coolDownShort, Global.topOffset);
                try {
                    // The bitmap is as wide as the span between coolDownShort and secondShort and
                    // is topOffset tall. The matching slice of avgBitmap goes into its bottom rows
                    // so it lines up with bottomRect, and any failure here is swallowed.
                    rectBm = Bitmap.createBitmap(Global.secondShort
                            - Global.coolDownShort, Global.topOffset, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(rectBm);
                    c.drawColor(Color.TRANSPARENT);
                    c.drawBitmap(CandRender.avgBitmap,
                            new Rect(Global.coolDownShort, 0, Global.secondShort,
                                    CandRender.avgBitmap.getHeight()),
                            new Rect(0, Global.topOffset - CandRender.avgBitmap.getHeight(),
                                    rectBm.getWidth(), rectBm.getHeight()), drawPaint);
                } catch (Exception e) {
                }
            }

            Drawable[] drawables = new Drawable[2];
            if (rectBm == null)
                drawables[0] = new ColorDrawable(draggableManager.getBackColor());
            else
                drawables[0] = new BitmapDrawable(rectBm);

            int[] colors = new int[2];
            colors[0] = draggableManager.getMainParams().getBackgroundColor() & 0xFFFFFF;
            colors[1] = draggableManager.getMainParams().getBackgroundColor();

            // Top-to-bottom fade from the main background colour at alpha 0 to the same colour at
            // its own alpha, layered over the strip or the solid colour.
            drawables[1] = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            setBackgroundDrawable(new LayerDrawable(drawables));

            tintPaint = new ImeBasePaint();
            tintPaint.setAntiAlias(true);
            tintPaint.setFilterBitmap(true);

            // ANDs the alpha byte with 0x99, so an opaque fore colour gets alpha 0x99. The
            // lighting filter multiplies by 0 and adds this colour, painting every pixel in its
            // RGB.
            int tintcolor = draggableManager.getForeColor() & 0x99FFFFFF;
            tintPaint.setColor(tintcolor);
            lightingFilter = new LightingColorFilter(0, tintcolor);
            tintPaint.setColorFilter(lightingFilter);

            mLinePaint = new ImeBasePaint();
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setStrokeWidth(1.0f);
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(AbsPopupDelegate.lineColor);
            mLinePaint.setAlpha(0x99);

            mCellHeight = draggableManager.getBaseWidth();
            padding = 20;

            defaultCellWidth = itemWidth = mCellWidth;

            // Centers four cells and three gaps, e.g. width 1000, cellGap 10 and mCellWidth 200
            // give (1000-30-800)/2 = 85 on each side; onMeasure recomputes this from the measured
            // width.
            leftOffset = rightOffset = ((Global.secondShort
                    - Global.coolDownShort - cellGap * 3) - mCellWidth * 4) / 2;
        }
    }

    @Override
    public void initViews(Context context) {
        // When checkOrientation gives 0 or there are no menu icons, the existing children stay as
        // they are.
        cellCount = checkOrientation();
        if (menuIcons == null || cellCount == 0)
            return;
        removeAllViews();

        MenuIcon menuIcon = new MenuIcon(CLICK_INDEX_CLOSE_LOGOMENU, null, null);

        DraggableGridItemView logoView = DraggableGridItemViewFactory.create(context, menuIcon,
                draggableManager.getMainParams());
        logoView.setClickable(true);
        logoView.setTextHidden(View.GONE);
        logoView.setItemType(ItemType.Head);
        logoView.setItemDrawType(ItemDrawType.CAND);
        // Child order, not view id, decides which cell rect each child gets in onMeasure and
        // onLayout: this head view is child 0 but carries id cellCount-2.
        logoView.setViewId(cellCount - 2);

        addView(logoView);

        // index tracks view ids and moves one ahead of i for each extra input-manager view added
        // below.
        int index = 0;
        for (int i = 0; i < DraggableManager.getMenuOffset(); ++i, ++index) {
            if (menuIcons.get(i).getMenuFunction() == CLICK_INDEX_INPUT_MANAGER) {
                MenuIcon inputmIcon =
                        new MenuIcon(CLICK_INDEX_INPUT_MANAGER, null, null);
                DraggableGridItemView view2 = DraggableGridItemViewFactory.create(context,
                        inputmIcon, draggableManager.getMainParams());
                view2.setClickable(true);
                view2.setItemType(ItemType.Head);
                view2.setItemDrawType(ItemDrawType.CAND);
                view2.setTextHidden(View.GONE);
                view2.setDrawByCand(true);
                view2.setViewId(index);

                addView(view2);

                // When this icon index is between 0 and 3, a second input-manager view is added
                // with the next id, so the row holds one more child.
                int menuIndex = FLauncherManager.getInstance().getIconIndex((short) 3848);
                if (menuIndex > -1 && menuIndex < 4) {
                    view2 = DraggableGridItemViewFactory.create(context,
                            new MenuIcon(CLICK_INDEX_INPUT_MANAGER, null, null),
                            draggableManager.getMainParams());
                    view2.setClickable(true);
                    view2.setItemType(ItemType.Head);
                    view2.setItemDrawType(ItemDrawType.CAND);
                    view2.setTextHidden(View.GONE);
                    view2.setDrawByCand(true);
                    view2.setViewId(++index);

                    addView(view2);
                }
            } else {
                DraggableGridItemView view2 = DraggableGridItemViewFactory.create(context,
                        menuIcons.get(i), draggableManager.getMainParams());
                view2.setClickable(true);
                view2.setItemType(ItemType.Head);
                view2.setItemDrawType(ItemDrawType.CAND);
                view2.setTextHidden(View.GONE);
                view2.setDrawByCand(true);
                view2.setViewId(index);
                addView(view2);
            }
        }

        try {
            // Failures from the icon source are ignored, and the bundled asset for the current
            // density is decoded instead.
            logoBitmap = CandIconSource.getInstance().getIcon(8);
        } catch (Exception e) {
        }

        if (logoBitmap == null) {
            logoBitmap = FileUtils.decodeAsset(context,
                            SysIO.getDensityDir(AbsPopupDelegate.density, true) + "logo_diy_normal.png");
        }

        // The trailing view takes id cellCount-1 in both branches: hide-soft-view when the keymap
        // is switchable, otherwise DIY drawn with the DIY type.
        if (Global.isKeymapSwitchable()) {
            MenuIcon hideSIcon =
                    new MenuIcon(CLICK_INDEX_HIDE_SOFTVIEW, "", logoBitmap);
            DraggableGridItemView view2 = DraggableGridItemViewFactory.create(context,
                    hideSIcon, draggableManager.getMainParams());
            view2.setClickable(true);
            view2.setTextHidden(View.GONE);
            view2.setViewId(cellCount - 1);
            view2.setItemType(ItemType.Head);
            view2.setItemDrawType(ItemDrawType.CAND);
            addView(view2);
        } else {
            MenuIcon demoIcon =
                    new MenuIcon(CLICK_INDEX_LOGOMENU_DIY, "", logoBitmap);
            DraggableGridItemView view2 = DraggableGridItemViewFactory.create(context,
                    demoIcon, draggableManager.getMainParams());
            view2.setClickable(true);
            view2.setTextHidden(View.GONE);
            view2.setViewId(cellCount - 1);
            view2.setItemType(ItemType.Head);
            view2.setItemDrawType(ItemDrawType.DIY);
            addView(view2);
        }

        // The previous split line is destroyed before it is replaced, so each rebuild holds only
        // one.
        if (splitLineView != null) {
            splitLineView.onDestroy();
        }
        splitLineView = new SplitLineView(context, true, draggableManager.getBackColor()
                & 0xFFFFFF | 0x80000000, draggableManager.getForeColor());
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * Reused by onDraw on every frame instead of allocating new rects.
     */
    private Rect srcRect = new Rect(), dstRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!drawEnabled
                || CandRender.avgBitmap == null)
            return;

        // Only mini-map mode with the shared flag set copies the visible slice of the candidate
        // bitmap, stretched to the full default keyboard width; every other case draws the split
        // line.
        if (Global.miniMapMode > 0)
        {
            if (DraggableManager.unusedFlagC)
            {
                srcRect.set(Global.coolDownShort, 0, Global.secondShort,
                        CandRender.avgBitmap.getHeight());
                dstRect.set(0, 0, Global.keyboardWidthDefault, CandRender.avgBitmap.getHeight());
                canvas.drawBitmap(CandRender.avgBitmap, srcRect, dstRect, drawPaint);
            } else
            {
                drawSplitLine(canvas);
            }
        } else
        {
            drawSplitLine(canvas);
        }
    }

    /**
     * Needs splitLineView from initViews. Translates so the split line's arrow ends at topOffset,
     * then fills bottomRect with the half-transparent back colour on top.
     */
    private void drawSplitLine(Canvas canvas) {
        if (!drawEnabled
                || CandRender.avgBitmap == null)
            return;

        canvas.save();
        canvas.translate(0, Global.topOffset - splitLineView.getArrowHeight());
        splitLineView.draw(canvas);
        canvas.restore();

        canvas.drawRect(bottomRect, backgroundPaint);
    }

    /**
     * Reallocates the arrays only when cellCount has changed and keeps their Rect objects
     * otherwise, then asks the candidate handler for the resting rects. candHandlerInner must
     * already have been set by initParams.
     */
    private void computeLayout() {
        cellCount = checkOrientation();

        if (currentRects == null || currentRects.length != cellCount) {
            currentRects = new Rect[cellCount];
        }

        if (slideOffsets == null || slideOffsets.length != cellCount) {
            slideOffsets = new int[cellCount];
        }

        for (int i = 0; i < cellCount; ++i)
            if (currentRects[i] == null)
                currentRects[i] = new Rect();

        if (Global.miniMapMode > 0)
        {
            if (DraggableManager.unusedFlagC)
            {
                candHandlerInner.fillRects(currentRects, cellCount);

                int totalWidth = 0;
                for (int i = 0; i < currentRects.length; ++i)
                {
                    totalWidth += currentRects[i].width();
                }
                // Spreads the cells over the default keyboard width, e.g. width 1080 and cells
                // totalling 710 give (1080-710)/7 = 52. The first cell then starts at 52, and each
                // later one starts 52 after the previous right edge. This local gap hides the
                // field cellGap.
                int cellGap = (Global.keyboardWidthDefault - totalWidth) / 7;

                int left = cellGap;
                for (int i = 0; i < currentRects.length; ++i)
                {
                    int width = currentRects[i].width();
                    currentRects[i].left = left;
                    currentRects[i].right = currentRects[i].left + width;

                    left = currentRects[i].right + cellGap;
                }
            } else
            {
                candHandlerInner.fillRects(currentRects, cellCount);
            }
        } else
        {
            candHandlerInner.fillRects(currentRects, cellCount);
        }

        if (targetRects == null || targetRects.length != cellCount) {
            targetRects = new Rect[cellCount];
        }

        for (int i = 0; i < cellCount; ++i) {
            if (targetRects[i] == null)
                targetRects[i] = new Rect();

            // Cell 0 ends exactly at x=0, so a full slide moves it off the left edge; the last
            // cell starts at keyboardWidthDefault, off the right edge.
            if (i == 0) {
                targetRects[i].left = -currentRects[i].width();
                targetRects[i].top = currentRects[i].top;
                targetRects[i].right = 0;
                targetRects[i].bottom = currentRects[i].bottom;
            } else if (i == cellCount - 1) {
                targetRects[i].left = Global.keyboardWidthDefault;
                targetRects[i].top = currentRects[i].top;
                targetRects[i].right = Global.keyboardWidthDefault
                        + currentRects[i].width();
                targetRects[i].bottom = currentRects[i].bottom;
            } else {
                // Middle cell i goes to slot i-1, shifted by half the width difference, e.g.
                // leftOffset 85, itemWidth 200, cellGap 10, i=2 and width 120 give 85+210+40 = 335
                // to 535.
                int width = currentRects[i].width();
                targetRects[i].left = leftOffset + (itemWidth + cellGap)
                        * (i - 1) - (width - itemWidth) / 2;
                targetRects[i].top = currentRects[i].top;
                targetRects[i].right = targetRects[i].left
                        + itemWidth;
                targetRects[i].bottom = currentRects[i].bottom;
            }

        }

        // Offsets are measured from the resting left edges, so applying them to currentRects at
        // ratio 1 puts each left edge on its target.
        for (int i = 0; i < cellCount; ++i) {
            slideOffsets[i] = targetRects[i].left - currentRects[i].left;
        }

        if (drawRects == null || drawRects.length != cellCount) {
            drawRects = new Rect[cellCount];
        }
        // Layout always starts from the resting rects.
        applyRects(false);
    }

    /**
     * cellRects is pointed at the chosen array, not copied, so later writes through
     * getCoorFromIndex change currentRects or targetRects.
     */
    private void applyRects(boolean useTarget) {
        if (useTarget) {
            cellRects = targetRects;
            mCellWidth = itemWidth;
        } else {
            cellRects = currentRects;
            mCellWidth = defaultCellWidth;
        }
        for (int i = 0; i < drawRects.length; ++i) {
            if (drawRects[i] == null)
                drawRects[i] = new Rect();

            // The cast truncates toward zero, e.g. offset 215 at ratio 0.5 gives 107.
            int offset = (int) (slideOffsets[i] * slideRatio);
            drawRects[i].left = cellRects[i].left + offset;
            drawRects[i].top = cellRects[i].top;
            drawRects[i].right = cellRects[i].right + offset;
            drawRects[i].bottom = cellRects[i].bottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Four slots with five gaps, e.g. width 1080 and cellGap 20 give itemWidth (1080-100)/4 =
        // 245 and leftOffset (1080-60-980)/2 = 20, so the outer margins match the gap.
        itemWidth = (width - cellGap * 5) / 4;
        leftOffset = rightOffset = ((width - cellGap * 3) - itemWidth * 4) / 2;

        defaultCellWidth = mCellWidth;

        // Makes mCellWidth + padding equal itemWidth, which is the column step getCoorFromIndex
        // uses.
        padding = itemWidth - defaultCellWidth;

        mCellHeight = draggableManager.getBaseWidth();

        computeLayout();

        // Child i is measured with the width of cell rect i; children beyond the rect count are
        // not measured.
        for (int i = 0; i < getChildCount() && i < cellRects.length; ++i) {
            getChildAt(i).measure(
                    cellRects[i].width(),
                    DraggableGridView.lastCellHeight);
        }
        setMeasuredDimension(width, DraggableGridView.lastCellHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // drawRects is built in onMeasure, so layout must follow a measure pass. Each child's
        // bottom is extended by lastCellHeight.
        for (int i = 0; i < getChildCount() && i < drawRects.length; ++i) {
            View childView = getChildAt(i);
            if (childView instanceof DraggableGridItemView) {
                childView.layout(
                        drawRects[i].left,
                        drawRects[i].top,
                        drawRects[i].right,
                        drawRects[i].bottom + DraggableGridView.lastCellHeight);
            }
        }
    }

    /**
     * Places index in column index % orientation with step mCellWidth + padding, e.g. leftOffset
     * 20, step 245 and column 2 give 510 to 755, with height mCellHeight. It writes into the
     * shared cellRects array and replaces the array when its length no longer matches cellCount.
     */
    @Override
    protected Rect getCoorFromIndex(int index) {
        if (cellRects == null || cellRects.length != cellCount) {
            cellRects = new Rect[cellCount];
        }
        if (cellRects[index] == null) {
            cellRects[index] = new Rect();
        }
        int column = index % orientation;
        cellRects[index].left = leftOffset
                + (mCellWidth + padding) * column;
        cellRects[index].top = 0;
        cellRects[index].right = leftOffset + (mCellWidth + padding)
                * (column + 1);
        cellRects[index].bottom = mCellHeight;
        return cellRects[index];
    }

    @Override
    public void update(int arg) {
    }

    /**
     * Rebuilds the children first, changes visibility only when it differs, then always tells the
     * manager the scroll finished.
     */
    public void showWithVisibility(int flags) {
        initViews(getContext());
        if (getVisibility() != flags) {
            setVisibility(flags);
        }
        draggableManager.notifyScrollFinish();
    }

    /**
     * Sends INVISIBLE to the manager's scroll listeners once per animation run.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (!animating) {
            animating = true;
            draggableManager.notifyScrollUpdate(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        // A collapsed end hides this row and sends VISIBLE. Otherwise the resting rects and the
        // default cell width come back before the finish is reported.
        if (DraggableManager.isCollapsed()) {
            setVisibility(View.INVISIBLE);
            draggableManager.notifyScrollUpdate(View.VISIBLE);
            drawEnabled = true;
        } else {
            cellRects = currentRects;
            mCellWidth = defaultCellWidth;
            drawEnabled = true;
            draggableManager.notifyScrollFinish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Returns 0 unless the reported orientation is 2. Then it returns 7 when the icon index falls
     * within the first getMenuOffset menu entries, else 6. A 0 makes initParams and initViews
     * build nothing.
     */
    @Override
    protected int checkOrientation() {
        if (ServiceLocator3.getState().getOrientation() == 2)
        {
            int menuIndex = FLauncherManager.getInstance().getIconIndex((short) 3848);
            if (menuIndex > -1 && menuIndex < DraggableManager.getMenuOffset()) {
                return 7;
            } else
            {
                return 6;
            }
        } else
        {
            return 0;
        }
    }

    /**
     * Drops the logo bitmap reference and destroys the split line.
     */
    public void onDestroy() {
        logoBitmap = null;
        if (splitLineView != null)
        {
            splitLineView.onDestroy();
        }
    }

    /**
     * Called through the listener registered in the constructor; it does no work here.
     */
    @Override
    public void onFinishScroll() {
    }

}
