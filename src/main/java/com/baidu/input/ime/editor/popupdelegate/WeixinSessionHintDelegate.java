/*
 * Draws a full-screen canvas hint over a dimmed background: a title, three numbered steps and a
 * button image. The texts come from the wx_session_hint array, using index 0 for the title, 1–3
 * for the steps and 4 for the button label. initPaints computes the scaled sizes, loads the
 * nine-patch and the two bitmaps and creates the paint lazily. drawContent then calls drawTitle,
 * drawItems and drawKnowButton in that order, each advancing the shared currentY. A press counts
 * only if it starts inside knowRect and never leaves it. Releasing such a press, like
 * releaseResources, writes option 1703 = 3.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

public class WeixinSessionHintDelegate extends AbsPopupDelegate {

    private KeymapPopupView popupView2;

    private int paddingH;           //  选项的左右边距
    private int itemSpacing;        //  选项之前的间距
    private int itemGap;            //  编号图片和文字之间的间距
    private int itemHeight;         //  选项的高度
    private int circleRadius;       //  圆圈半径

    private Rect itemRect;
    private NinePatch itemBackground;              //  选项的背景图片

    private Paint paint;          //  文字画笔

    private String[] hints;

    private void drawTitle(Canvas canvas) {
        // currentY restarts from startY on every frame, so repeated draws don't drift downward.
        currentY = startY;
        paint.setColor(0xffffffff);
        paint.setTextSize(18 * Global.screenScale);
        // The title is centred on half the keyboard width. This relies on the CENTER alignment set
        // when the paint was created or left behind by drawKnowButton on the previous frame.
        canvas.drawText(hints[0], Global.keyboardWidthDefault >> 1, currentY, paint);
        currentY += paint.getTextSize() - Global.textBaselineOffset;
    }

    private void drawItems(Canvas canvas) {
        // The gap below the title is 40 scaled px, and items start 60 scaled px from the left.
        currentY += (int) (40 * Global.screenScale);
        paint.setColor(0xff00ff00);
        paint.setTextSize(18 * Global.screenScale);
        int selectLeft = (int) (60 * Global.screenScale) ;
        int hintIndex = 0;
        for (int i = 1; i <= 3; i ++) {
            // hintIndex always equals i, so items 1–3 show hints[1]..hints[3] next to the digits
            // 1–3.
            hintIndex = i - 1 + 1;
            currentY = drawHintItem(canvas, hints[hintIndex], i, selectLeft, currentY);
        }
    }

    private int drawHintItem(Canvas canvas, String hint, Integer number, int left, int offsetY) {
        int top = offsetY;
        // The item width is 2 × paddingH + itemGap + 2 × circleRadius + text width. At scale 1
        // with a 100 px text that is 36 + 10 + 22 + 100 = 168.
        int square = (paddingH << 1) + itemGap + circleRadius * 2 + (int) paint.measureText(hint);
        itemRect.set(left, top, left + square, top + itemHeight);

        itemBackground.draw(canvas, itemRect);      //  绘制背景

        int cx = left + paddingH;
        cx += circleRadius;
        // The number circle sits 6 unscaled px above the item's vertical centre.
        int cy = itemRect.centerY() - 6;

        // The baseline is half the text size below the circle centre, minus the baseline offset,
        // so the digit is vertically centred in the circle.
        int textCy = cy + (((int) paint.getTextSize()) >> 1);
        textCy -= Global.textBaselineOffset;

        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, circleRadius, paint);

        // The circle is first filled white, then outlined with a 2-scaled-px stroke. The stroke
        // width is restored afterwards so the paint's later users keep their width.
        paint.setColor(0xff699700);
        paint.setStyle(Paint.Style.STROKE);
        float old = paint.getStrokeWidth();
        paint.setStrokeWidth(2 * Global.screenScale);
        canvas.drawCircle(cx, cy, circleRadius, paint);
        paint.setStrokeWidth(old);

        paint.setTextAlign(Paint.Align.CENTER);
        // The style goes back to FILL before the digit, because the ring above left it as STROKE.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(number.toString(), cx, textCy, paint);

        // cx moves from the circle centre to its right edge plus itemGap, which is where the
        // left-aligned hint text starts.
        cx += (circleRadius + itemGap);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xff415e00);
        canvas.drawText(hint, cx, textCy, paint);

        //  绘制图片
        if (number.intValue() == 3) {
            // The hand bitmap on item 3 is centred horizontally on the item's right edge, with its
            // top at the item's vertical centre.
            canvas.drawBitmap(handBitmap, itemRect.right - (handBitmap.getWidth() >> 1),
                    itemRect.centerY(), null);
        }

        // The return value is the next item's top: with itemHeight 52 and itemSpacing 20 each item
        // moves currentY down by 72.
        return top + itemHeight + itemSpacing;
    }

    private int currentY;
    private int startY;                             //  开始绘制的位置
    private boolean pressed;                        //  是否处在点击状态
    private Bitmap handBitmap;
    private Bitmap knowBitmap;
    private Rect knowRect;

    private void drawKnowButton(Canvas canvas) {
        currentY += (int) (40 * Global.screenScale);
        // The button's left edge sits 120 scaled px in from the keyboard width.
        int centerX = Global.keyboardWidthDefault - (int) (120 * Global.screenScale);
        // If the button would run past the screen bottom, it is pulled up to end 5 scaled px above
        // the bottom.
        if (currentY + knowBitmap.getHeight() > Global.screenHeight) {
            currentY = Global.screenHeight - knowBitmap.getHeight() - (int) (5 * Global.screenScale);
        }
        paint.setTextSize(15 * Global.screenScale);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawBitmap(knowBitmap, centerX, currentY, null);
        // The label is centred on the bitmap, with its baseline at 70% of the bitmap height plus
        // half the text size, minus the baseline offset.
        canvas.drawText(hints[4], centerX + (knowBitmap.getWidth() >> 1), currentY + knowBitmap.getHeight() * 0.7f +
                        (((int) paint.getTextSize()) >> 1) - Global.textBaselineOffset, paint);
        // knowRect is built once, from the first frame's position, and the touch handlers keep
        // reusing it after that.
        if (knowRect == null) {
            knowRect = new Rect(centerX, currentY, centerX + knowBitmap.getWidth(),
                    currentY + knowBitmap.getHeight());
        }
    }

    public WeixinSessionHintDelegate(KeymapPopupView popupView) {
        super(popupView);
        this.popupView2 = popupView;
    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The translucent black fill dims everything under the hint before any content is drawn.
        canvas.drawColor(0xb2000000);
        drawTitle(canvas);
        drawItems(canvas);
        drawKnowButton(canvas);
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        if (knowRect != null && knowRect.contains(x, y)) {
            pressed = true;
        }
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        // Dismissal needs a press that started in the button, a release inside it, a popup
        // reference and Global.option; if the option is null nothing happens.
        if (knowRect != null && knowRect.contains(x, y) && popupView2 != null && pressed) {
            if (Global.option != null) {
                Global.option.setInt(1703, 3);
                popupView2.dismiss();
                pressed = false;
            }
        }
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {
        if (knowRect != null) {
            // Moving outside the button cancels the press, so a release after sliding back in does
            // not dismiss.
            if (!knowRect.contains(x, y)) {
                pressed = false;
            }
        }
    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected final void initPaints() {
        //  初始化一些参数
        paddingH = (int) (18 * Global.screenScale);
        itemSpacing = (int) (20 * Global.screenScale);
        itemGap = (int) (10 * Global.screenScale);
        itemHeight = (int) (52 * Global.screenScale);
        circleRadius = (int) (11 * Global.screenScale);

        itemRect = new Rect();
        // startY centres a block of 4.5 item slots vertically. At scale 1 with a 1920 screen:
        // (1920 − 72 × 4.5) = 1596, shifted right once gives 798. The int cast comes before the
        // shift.
        startY = (int) (Global.screenHeight - (itemHeight + itemSpacing) * 4.5f) >> 1;
        pressed = false;
        // The hints load only when null; releaseResources nulls them, so they are read again after
        // a release.
        if (hints == null) {
            hints = Global.getAppContext().getResources().getStringArray(R.array.wx_session_hint);
        }

        //  初始化背景
        Bitmap itemBackgroundBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.wxhint_item);
        // The nine-patch chunk comes from the decoded bitmap, so the item background stretches to
        // each itemRect width.
        itemBackground = new NinePatch(itemBackgroundBitmap, itemBackgroundBitmap.getNinePatchChunk(), null);
        handBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.wxhint_hand);
        knowBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.wxhint_know);

        //  如果画笔没有初始化，则初始化画笔
        if (paint == null) {
            paint = new ImeBasePaint();
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * Global.getDensity());
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
    }

    @Override
    protected void initSizes() {
        //  最终绘制在KeymapPopupView上
    }

    @Override
    protected void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int y) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        itemBackground = null;
        hints = null;
        // Both bitmaps are recycled here, and initPaints decodes new ones before they are drawn
        // again.
        handBitmap.recycle();
        knowBitmap.recycle();

        if (Global.option != null) {
            Global.option.setInt(1703, 3);
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
}
