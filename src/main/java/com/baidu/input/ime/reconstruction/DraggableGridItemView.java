/*
 * A single cell of a draggable menu grid that draws a menu icon with its name underneath, plus an
 * optional background circle, a pressed nine-patch and a corner badge. onAttachedToWindow reads
 * the bitmap and name from the IMenuIcon to size iconRect and textRect. onMeasure then fits them
 * into the cell, shrinking them when they are too tall, and computes topOffset, iconLeft, textY
 * and the badge rectangle that onDraw uses. onDraw takes one of three routes by itemDrawType: two
 * hand the icon to the candidate handler's inner drawer and the default draws it here. Touches
 * feed a GestureDetector whose single tap performs the icon's click, and one icon code starts a
 * slide handler on the candidate bar that follows moves until release.
 */
package com.baidu.input.ime.reconstruction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.StatisticsManager2;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandSlideHandler;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.reconstruction.presenter.CandMenuIconPresenter;
import com.baidu.input.manager.TranslateManager;
import com.baidu.input.pub.Global;

/**
 * 可拖拽GridView的每个Item
 */
public class DraggableGridItemView extends ViewGroup implements GestureDetector.OnGestureListener {

    // 项目类型
    public enum ItemType {
        Head, Normal, Foot
    }

    // 按压状态
    enum PressState {
        ACTION_DOWN, ACTION_UP
    }

    /**
     * Supplies the bitmap, name and flags; it may be null, and each use here checks for that.
     */
    private IMenuIcon menuIcon;
    private String displayName;

    public enum ItemDrawType {
        CAND, DIY, DEF
    }

    /**
     * Scaled icon size anchored at 0,0; only its width and height are read, and onMeasure rewrites
     * right and bottom when shrinking.
     */
    private Rect iconRect;
    /**
     * Unscaled bitmap size, the base for the first rescale in onMeasure.
     */
    private Rect iconSourceRect;//原始
    private Rect textRect;
    /**
     * Final icon bounds in view coordinates; it also positions the badge.
     */
    private Rect drawRect;

    private MainParams mainParams;//参数集合对象
    private PressState pressState;
    private Rect contentRect;
    private Rect cellRect;
    /**
     * A negative value means no grid position, and onSingleTapUp reports that through
     * DraggableManager.clickWithoutPosition.
     */
    private int viewPosition = -1;

    private float animationScale;

    /**
     * Starts at 22 dp; onMeasure can only lower it, and the lowered value carries over to later
     * measures.
     */
    private int circleRadius;

    private Paint circlePaint;
    private Paint textPaint;
    private Paint iconPaint;

    private int totalWidth, textHeight, totalHeight;
    private int iconLeft, textY, topOffset;

    private boolean showMark;

    private IPressListener pressListener;

    private BitmapDrawable iconDrawable;

    private boolean textHidden = false;

    private int id;

    /**
     * When true, the press state is mirrored to the candidate handler and the badge is not drawn.
     */
    private boolean drawByCand;

    private boolean drawCircleBack;

    /**
     * Diagonal of the scaled icon, used as vertical room in the fit check; after a shrink
     * onMeasure replaces it with the height left over.
     */
    private int iconDiagonal;

    private Bitmap badgeBitmap;
    private Rect badgeRect;

    private NinePatch ninePatch;
    private Drawable backDrawable;
    private GestureDetector gestureDetector;

    private CandHandler candHandler;
    private CandHandler.CandHandlerInner candHandlerInner;
    private ItemType itemType;
    private ItemDrawType itemDrawType;

    /**
     * Set when this item started a slide handler on DOWN; MOVE events update the handler only
     * while it is set.
     */
    private boolean slideStarted;
    private boolean pressed;
    private Paint.FontMetrics fontMetrics;

    /**
     * Scale applied when the icon bitmap is drawn directly; the canvas is translated to iconLeft
     * and topOffset first.
     */
    private Matrix mMatrix;

    /**
     * DraggableGridItemView的构造器，实例化了几个参数，并进行了初始化
     *
     * @param context 上下文
     * @param menuIcon 菜单图标
     * @param mainParams 参数对象
     */

    public DraggableGridItemView(Context context, IMenuIcon menuIcon, MainParams mainParams) {
        super(context);

        {//各个参数的创建和赋值
            iconRect = new Rect();
            textRect = new Rect();
            drawRect = new Rect();
            pressState = PressState.ACTION_UP;
            contentRect = new Rect();
            cellRect = new Rect();
            animationScale = 1.0f;
            circleRadius = (int) (22 * Global.getDensity());
            circlePaint = new ImeBasePaint();
            iconSourceRect = new Rect();
            badgeRect = new Rect();
            // Global.imeService.candidateView must already exist when an item is built; the
            // handler itself may be null.
            candHandler = Global.imeService.candidateView.candHandler;
            if (candHandler != null) {
                candHandlerInner = candHandler.getInnerHandler();
            }
            mMatrix = new Matrix();
            gestureDetector = new GestureDetector(context, this);
            badgeBitmap = DraggableManager.getLogoBitmap();
            mMatrix.setScale(DraggableManager.iconScale, DraggableManager.iconScale);
        }

        {
            this.menuIcon = menuIcon;
            this.mainParams = mainParams;
            iconPaint = new ImeBasePaint();
            // Paint.set copies the shared paints, so alpha and text-size changes on this item
            // leave other items untouched.
            iconPaint.set(this.mainParams.getIconPaint());
            textPaint = new ImeBasePaint();
            textPaint.set(this.mainParams.getTextPaint());
            setWillNotDraw(false);
            backDrawable = mainParams.getBackDrawable();
            ninePatch = mainParams.getPressedNinePatch();
            fontMetrics = textPaint.getFontMetrics();
            // Full line height, e.g. top −20 and bottom 5 give 25.
            textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        }

        // With animationScale at its initial 1.0, this gives the same scale as the earlier
        // setScale.
        mMatrix.setScale(animationScale * DraggableManager.iconScale, animationScale
            * DraggableManager.iconScale);
    }

    public void setPressListener(IPressListener pressListener) {
        this.pressListener = pressListener;
    }

    /**
     * 在附加窗口时要执行的回调
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (menuIcon != null) {
            mainParams.applyTextStyle(textPaint, menuIcon);
            displayName = menuIcon.getDisplayName();

            //根据图标尺寸计算图标绘制区域
            if (menuIcon.getIconDrawable() != null) {
                iconRect.left = 0;
                iconRect.top = 0;
                // Example: a 60×40 bitmap with iconScale 0.5 gives iconRect 30×20 and a diagonal
                // of (int) sqrt(900 + 400) = 36.
                iconRect.right = (int) (menuIcon.getIconBitmap().getWidth() * DraggableManager
                    .iconScale);
                iconRect.bottom = (int) (menuIcon.getIconBitmap().getHeight() * DraggableManager
                    .iconScale);
                iconSourceRect.left = 0;
                iconSourceRect.top = 0;
                iconSourceRect.right = menuIcon.getIconBitmap().getWidth();
                iconSourceRect.bottom = menuIcon.getIconBitmap().getHeight();
                iconDiagonal = (int) Math.sqrt((iconRect.width() * iconRect.width()
                    + iconRect.height() * iconRect.height()));
            }

            // Only close-on-click icons backed by a BitmapDrawable are drawn through the tinted
            // drawable. Toggleable ones get 40 % of the paint alpha, e.g. 255 becomes 102; all
            // others have their style applied to iconPaint for direct bitmap drawing.
            if (menuIcon.isCloseOnClick() && menuIcon.getIconDrawable() instanceof BitmapDrawable) {
                iconDrawable = (BitmapDrawable) menuIcon.getIconDrawable();
                iconDrawable.getPaint().setColor(iconPaint.getColor());
                int alpha = Color.alpha(iconPaint.getColor());
                if (menuIcon.isToggleable()) {
                    iconDrawable.setAlpha((int) (alpha * 0.4));
                } else {
                    iconDrawable.setAlpha(alpha);
                }
                iconDrawable.setAntiAlias(true);
                iconDrawable.setFilterBitmap(true);
                iconDrawable.setColorFilter(mainParams.iconColorFilter);
            } else {
                mainParams.applyIconStyle(iconPaint, menuIcon);
            }

            // English names are drawn at three quarters of the configured size.
            if (TranslateManager.getInstance().isEnglish()) {
                textPaint.setTextSize(textPaint.getTextSize() * 0.75F);
            }

            // textRect keeps its earlier bounds, or stays empty, when there is no name.
            if (displayName != null) {
                measureText(textPaint, displayName, 0, displayName.length(), textRect);
            }
        }
        totalWidth = iconRect.width() + textRect.width();
        totalHeight = iconRect.height() + textRect.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean superEvent = false;

        short iconCode = 0;

        // iconCode stays 0 when there is no handler or id lies beyond the menu icon count.
        if (Global.imeService.candidateView.candHandler != null && id < CandMenuIconPresenter.getMenuIconCount()) {
            iconCode = Global.imeService.candidateView.candHandler.getIconCode(id);
        }

        // Events are handled only for this special icon code or when the candidate state is not in
        // slide mode; otherwise false is returned and the gesture goes unconsumed.
        if (iconCode == 3845 || Global.imeService.inputEventHandler == null
            || !Global.imeService.inputEventHandler.getCandState().isSlideMode()) {

            try {
                // The detector runs first so a tap reaches onSingleTapUp; any exception from it is
                // ignored and the switch below still runs.
                gestureDetector.onTouchEvent(event);
            } catch (Exception e) {
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressState = PressState.ACTION_DOWN;
                    pressed = true;
                    // A slide starts only for the special icon code with a non-empty name. Its
                    // start x is the touch x plus this view's x in candidate-bar coordinates, plus
                    // the mini-map left edge in mini-map mode, bounded by the menu base rect's
                    // left and right.
                    if (candHandler != null
                        && Global.imeService.inputEventHandler != null
                        && Global.imeService.inputEventHandler.getCandState() != null
                        && iconCode == 3845
                        && !TextUtils.isEmpty(displayName)) {
                        if (Global.isMiniMapMode()) {
                            candHandler.setSlideHandler(new CandSlideHandler(this, (int) (event.getX() + getX()
                                + MiniMapManager.getLeft()), candHandler.getMenuBaseRect().left,
                                candHandler.getMenuBaseRect().right, 1));
                        } else {
                            candHandler.setSlideHandler(new CandSlideHandler(this, (int) (event.getX() + getX()),
                                candHandler.getMenuBaseRect().left, candHandler.getMenuBaseRect().right,
                                1));
                        }
                        // With slide mode on, later events on items with other icon codes skip all
                        // handling here.
                        Global.imeService.inputEventHandler.getCandState().setSlideMode(true);
                        slideStarted = true;
                    }
                    if (drawByCand && candHandlerInner != null) {
                        candHandlerInner.setPressedState(pressed, id);
                    }
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pressState = PressState.ACTION_UP;
                    pressed = false;
                    if (drawByCand && candHandlerInner != null) {
                        // On release the handler receives id 0 rather than this item's id.
                        candHandlerInner.setPressedState(pressed, 0);
                    }
                    postInvalidate();
                    slideStarted = false;
                    if (candHandler != null) {
                        // The slide handler is dismissed on every release or cancel, whether or
                        // not this item started it.
                        candHandler.dismissSlideHandler();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (candHandler != null
                        && Global.imeService.inputEventHandler != null
                        && Global.imeService.inputEventHandler.getCandState() != null) {
                        if (slideStarted) {
                            if (Global.isMiniMapMode()) {
                                // The new position is computed the same way as the start position,
                                // so the slide handler sees consistent coordinates.
                                candHandler.getSlideHandler().onPositionChanged((int) (this.getX() + event.getX()
                                    + MiniMapManager.getLeft()));
                            } else {
                                candHandler.getSlideHandler().onPositionChanged((int) (this.getX() + event.getX()));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The base handler still runs for the standard press and click behaviour, and its
            // result is returned.
            superEvent = super.onTouchEvent(event);
        }
        return superEvent;
    }

    public boolean isNotFootItem() {
        if (itemType != ItemType.Foot) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 绘制方法
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (menuIcon != null) {
            // The badge flag is refreshed from the icon on every draw.
            showMark = menuIcon.isVisible();
        }

        // The circle is centred horizontally and on the icon's vertical centre, using the radius
        // clamped in onMeasure.
        if (mainParams.shouldDrawCircle()) { //绘制背景圆
            canvas.save();
            canvas.drawCircle(contentRect.centerX(), topOffset + iconRect.centerY(), circleRadius,
                circlePaint);
            canvas.restore();
        }

        if (itemDrawType == ItemDrawType.CAND && candHandlerInner != null) {//如果类型是候选，绘制候选
            // The candidate handler draws the icon and returns the x for the text. The baseline is
            // shifted by the gap between this item's topOffset and the handler's body offset.
            int textX = candHandlerInner.drawSlideItem(canvas, pressed, (short) id,
                DraggableGridView.firstBmpHeight, topOffset);//获得文字绘制的横坐标

            if (!textHidden && displayName != null) {
                canvas.drawText(displayName, textX, textY + textRect.height()
                    - (topOffset - candHandlerInner.getBodyOffset()), textPaint);
            }
        } else if (itemDrawType == ItemDrawType.DIY && candHandlerInner != null) {

            if (textHidden) {
                totalHeight = iconRect.height();
            } else {
                totalHeight = iconRect.height() + textRect.height();
            }
            // The handler draws the icon inside contentRect, whose height onMeasure took from the
            // handler's menu height for this type.
            candHandlerInner.drawInnerIcon(canvas, contentRect, pressed, menuIcon.getIconBitmap(),
                iconPaint);
            if (!textHidden && displayName != null) {
                canvas.drawText(displayName, contentRect.centerX(), textY + textRect.height(),
                    textPaint);
            }
        } else {//如果为默认情况

            if (textHidden) {
                totalHeight = iconRect.height();
            } else {
                totalHeight = iconRect.height() + textRect.height();
            }

            // The pressed nine-patch is drawn only on the default route.
            if (pressed && ninePatch != null) {
                ninePatch.draw(canvas, contentRect);
            }

            if (iconDrawable != null) {//有可着色的图标时直接绘制该图标
                // The tinted drawable draws at the bounds onMeasure set, so a measure must happen
                // before the first draw.
                iconDrawable.draw(canvas);
            } else if (menuIcon != null && menuIcon.getIconDrawable() != null) {
                canvas.save();
                canvas.translate(iconLeft, topOffset);
                canvas.drawBitmap(menuIcon.getIconBitmap(), mMatrix, iconPaint);
                canvas.restore();
            }

            if (!textHidden && displayName != null) {//在图标下显示文字，除非指定隐藏
                canvas.drawText(displayName, contentRect.centerX(), textY + textRect.height(),
                    textPaint);
            }
        }

        //绘制图标右上角的角标

        if (!drawByCand && showMark && badgeBitmap != null) {
            // Drawn outside the icon's top-right corner, in the badgeRect computed by onMeasure.
            canvas.drawBitmap(badgeBitmap, null, badgeRect, mainParams.getBadgePaint());
        }
    }

    /**
     * With alpha 0 the text fades in as alphaPer grows (0.4 gives 102); otherwise it fades out
     * (0.4 gives 153). The icon paint takes alpha as given, which does not reach the tinted
     * iconDrawable's own paint.
     */
    public void setFadeAlpha(int alpha, float alphaPer) {
        if (alpha == 0) {
            textPaint.setAlpha((int) (255 * alphaPer));
        } else {
            textPaint.setAlpha((int) (255 - 255 * alphaPer));
        }
        iconPaint.setAlpha(alpha);
    }

    /**
     * 确定View大小，并根据边界尺寸确定背景、文字等的大小、位置
     * @param widthMeasureSpec widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as given, whatever the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        contentRect.left = 0;
        contentRect.top = 0;
        contentRect.right = width;
        // DIY items are only as tall as the handler's menu; the rest of the cell stays outside
        // contentRect.
        if (itemDrawType == ItemDrawType.DIY && candHandlerInner != null) {
            contentRect.bottom = candHandlerInner.getMenuHeight();
        } else {
            contentRect.bottom = height;
        }
        // 如果高度不足，按比例缩小图标和文字
        if (iconRect.height() / 2 + iconDiagonal + textHeight > height) {
            float scale = (float) height
                / (float) (iconRect.height() / 2 + iconDiagonal + textHeight);
            try {
                iconRect.right = (int) (iconSourceRect.width() * DraggableManager.iconScale * scale);
                iconRect.bottom = (int) (iconSourceRect.height() * DraggableManager.iconScale * scale);

                mMatrix.reset();
                mMatrix.setScale(scale * DraggableManager.iconScale, scale
                    * DraggableManager.iconScale);
                // The text size is only truncated to a whole number here, not scaled, and the
                // metrics and bounds below are re-read at that size.
                textPaint.setTextSize((int) textPaint.getTextSize());
                if (menuIcon != null) {
                    fontMetrics = textPaint.getFontMetrics();
                    if (displayName != null) {
                        measureText(textPaint, menuIcon.getDisplayName(), 0,
                            menuIcon.getDisplayName().length(), textRect);
                    }
                    textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                }
            } catch (Exception e) {
            }
            // In the example the diagonal becomes 60 − 8 − 25 = 27, so the same check on the next
            // measure gives exactly 60 and does not shrink again.
            iconDiagonal = height - iconRect.height() / 2 - textHeight;
        }

        if (textHidden) {
            totalHeight = iconRect.height();
        } else {
            totalHeight = iconRect.height() + textHeight;
        }
        // Centring: content height 60 and total 16 + 25 = 41 give topOffset 9, and width 80 with
        // icon width 25 gives iconLeft 27.
        topOffset = (contentRect.height() - totalHeight) >> 1;
        iconLeft = (contentRect.width() - iconRect.width()) >> 1;
        int delt = 0;
        // delt is the smaller of half the width and the distance from the top to the icon centre.
        // In the example min(40, 9 + 8) = 17, so a radius of 44 (22 dp at density 2) is clamped to
        // 17.
        if ((contentRect.width()) / 2 > (topOffset + (iconRect.height() >> 1))) {
            delt = (topOffset + (iconRect.height() >> 1));
        } else {
            delt = (contentRect.width() / 2);
        }
        if (circleRadius > delt) {
            circleRadius = delt;
        }
        // The text baseline sits one circle radius below the icon centre: 9 + 17 + 8 = 34 in the
        // example.
        textY = topOffset + (circleRadius) + iconRect.centerY();
        // 隐藏文字时不计文字高度
        if (textHidden) {
            textHeight = 0;
        }
        // 文字超出View高度时，按比例缩小图标和文字
        if (textY + textHeight > height) {
            try {
                float scale = (float) height / (float) (textY + textHeight);
                iconRect.right = (int) (iconRect.width() * scale);
                iconRect.bottom = (int) (iconRect.height() * scale);
                textHeight = (int) (textHeight * scale);
                if (textHidden) {
                    totalHeight = iconRect.height();
                } else {
                    totalHeight = iconRect.height() + textHeight;
                }
                topOffset = (contentRect.height() - totalHeight) >> 1;
                iconLeft = (contentRect.width() - iconRect.width()) >> 1;
            } catch (Exception e) {
            }
            textY = height - textHeight;
        }

        //计算绘制图标的左上和右下坐标
        drawRect.set(iconLeft, topOffset, iconLeft + iconRect.width(), topOffset + iconRect.height());

        //设置图标的绘制范围
        if (iconDrawable != null) {
            iconDrawable.setBounds(drawRect);
        }

        //角标位于图标右上角
        if (badgeBitmap != null) {
            // The badge's left edge is the icon's right edge and its bottom is the icon's top, so
            // it sits just outside the corner.
            int itemX = drawRect.right;
            int itemY = drawRect.top - badgeBitmap.getHeight();
            badgeRect.set(itemX, itemY, itemX + badgeBitmap.getWidth(), itemY
                + badgeBitmap.getHeight());
        }
    }

    public int getTextTop() {
        // Matches the y used for the text on the DIY and default draw routes.
        return textY + textRect.height();
    }

    //获得文字范围
    private void measureText(Paint textPaint, String text, int start, int end, Rect textRect) {
        // For English the vertical bounds come from "Fg", which has both a tall letter and a
        // descender, so every English name gets the same top and bottom whatever its letters.
        if (TranslateManager.getInstance().isEnglish()) {
            textPaint.getTextBounds("Fg", 0, "Fg".length(), textRect);
            int top = textRect.top, bottom = textRect.bottom;
            textPaint.getTextBounds(text, start, end, textRect);
            textRect.top = top;
            textRect.bottom = bottom;
        } else {
            textPaint.getTextBounds(text, start, end, textRect);
        }
    }

    public float getTextSize() {
        if (textPaint != null) {
            return textPaint.getTextSize();
        }
        return 0;
    }

    public int getBmpHeight() {
        if (iconRect != null) {
            return iconRect.height();
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * 排除SDK版本兼容影响，设置背景
     * @param drawable 背景
     */
    @SuppressLint("NewApi")
    private void setBackDrawable(Drawable drawable) {
        // Below Jelly Bean the older setter is used; on newer versions the drawable is cast to
        // NinePatchDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground((NinePatchDrawable) drawable);
        }
    }

    /**
     * @return viewPosition
     */
    public int getmViewPosition() {
        return viewPosition;
    }

    /**
     * @param viewPosition
     *  viewPosition
     */
    public void setmViewPosition(int viewPosition) {
        this.viewPosition = viewPosition;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The shared static flag records whether the tapped item had a grid position.
        if (viewPosition < 0) {
            DraggableManager.clickWithoutPosition = true;
        } else {
            DraggableManager.clickWithoutPosition = false;
        }
        if (menuIcon != null) {
            if (!TextUtils.isEmpty(menuIcon.getDisplayName())) {
                // A different statistics event is sent depending on whether the menu is collapsed,
                // each carrying the icon's name.
                if (DraggableManager.isCollapsed()) {
                    StatisticsManager2.getInstance().addEvent(50058,
                        menuIcon.getDisplayName());
                } else {
                    StatisticsManager2.getInstance().addEvent(50057,
                        menuIcon.getDisplayName());
                }
            }
            menuIcon.performClick();
        }

        // Returning false does not stop onTouchEvent, which ignores the detector's result.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The redraw happens only during a slide this item started; pressed is cleared either way,
        // without telling the candidate handler.
        if (candHandlerInner != null
            && slideStarted
            && Global.imeService.inputEventHandler != null
            && Global.imeService.inputEventHandler.getCandState() != null) {
            postInvalidate();
        }
        pressed = false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void layoutItem(int l, int t, int r, int b, boolean isDraged) {
        // A dragged item is not relaid out here, so its drag position is not overwritten.
        if (!isDraged) {
            layout(l, t, r, b);
        }
    }

    /**
     * @return mAnimationScale
     */
    public float getmAnimationScale() {
        return animationScale;
    }

    /**
     * @param mAnimationScale
     *  mAnimationScale
     */
    public void setmAnimationScale(float mAnimationScale) {
        this.animationScale = mAnimationScale;
    }

    /**
     * 各个项的回调接口
     */
    public interface IPressListener {

    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * 设置TextView可见状态
     *
     * @param visibility
     *  visibility
     */
    public void setTextViewVisibility(int visibility) {
        // This changes the whole view's visibility, not just the text, and only when it differs.
        if (visibility != getVisibility()) {
            setVisibility(visibility);
        }
    }

    /**
     * 给textHidden变量赋值，变量代表是否隐藏文字。
     *
     * @param value
     * value is 0 标记位显示文字，否则为隐藏
     */
    public void setTextHidden(int value) {
        if (value == 0) {
            // onMeasure zeroes textHeight while text is hidden, so unhiding restores it from the
            // font metrics; the change shows on the next measure.
            if (textHidden) {
                textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
            }
            textHidden = false;
        } else {
            textHidden = true;
        }
    }

    public void setDrawCircleBack(boolean drawCircleBack) {
        this.drawCircleBack = drawCircleBack;
    }

    public void setViewId(int id) {
        this.id = id;
    }

    public void setDrawByCand(boolean drawByCand) {
        this.drawByCand = drawByCand;
    }

    public void setItemDrawType(ItemDrawType itemDrawType) {
        this.itemDrawType = itemDrawType;
    }

    public void setPressedState(boolean b) {
        pressed = b;
    }

}
