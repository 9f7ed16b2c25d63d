/*
 * Draws a full-screen guide that teaches the edge-slide gesture: it dims the screen and draws the
 * slide strip and target area as nine-patches, a hand and an arrow, vertical and horizontal hint
 * text, and a dismiss button. updateLayout computes every rectangle and text position and must be
 * called before the first draw, since onDraw reads slipAreaRect, directionHint and, outside offset
 * mode, rightAreaRect. For right-to-left guides the strip pieces and bitmaps are mirrored with a
 * scale of -1 around the slide area's right edge. Touches go to a KnownHandler, which calls back
 * onTouchConfirmed to close the guide through FloatWindowManager.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.front.KnownHandler;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;

public class FloatSlipGuideView extends View implements KnownHandler.ITouchKnown {

    /**
     * Sizes and offsets scaled from density-independent values; e.g. at density 2 textSize is 28
     * and knownWidth 160. updateLayout builds a fresh one each time because it overwrites
     * slipTextX, handX and hintTextX.
     */
    class PositionParam {
        public int slipTextX;
        public int textSize;
        public int handX;
        public int knownWidth;
        public int knownHeight;
        public int hintTextX;

        public PositionParam() {
            slipTextX = (int) (8 * Global.density);
            textSize = (int) (14 * Global.density);
            handX = (int) (42 * Global.density);
            knownWidth = (int) (80 * Global.density);
            knownHeight = (int) (30 * Global.density);
            hintTextX = (int) (15 * Global.density);
        }
    }

    private Context mContext;

    private PositionParam positions;
    // 滑动区域
    private Rect slipAreaRect;
    // 滑+未选中区域
    private Rect hintRect;
    // 打开浮+区域， 选中区域
    private Rect rightAreaRect;
    // 已知道按钮区域
    private Rect knownButtonRect;

    private Paint paint;

    private String slipAreaHint;
    private String directionHint;
    private String openMenuHint;
    private String knownHint;

    /**
     * In offset mode the highlighted strip is only offsetHeight tall and sits slipOffsetY below
     * the top of the slide area; otherwise it spans the full height and no vertical text is drawn
     * only when this is set.
     */
    private boolean isLeftToRight;
    private boolean isOffsetMode;
    private int slipHeight;
    private int slipOffsetY;

    private Matrix matrix;
    private Bitmap handBitmap;
    private Bitmap arrowBitmap;

    /**
     * The left patch is decoded in the constructor, the right one lazily in updateLayout.
     */
    private NinePatch leftAreaPatch;
    private NinePatch rightAreaPatch;

    private KnownHandler knownHandler;

    public FloatSlipGuideView(Context context) {
        super(context);

        mContext = context;

        paint = new ImeBasePaint();
        paint.setAntiAlias(true);

        positions = new PositionParam();
        paint.setTextSize(positions.textSize);

        slipAreaHint = mContext.getResources()
                               .getString(R.string.float_hint_slip_area);
        openMenuHint = mContext.getResources()
                               .getString(R.string.float_hint_open_menu);
        knownHint = mContext.getResources().getString(R.string.float_hint_kown);

        matrix = new Matrix();

        // hand Bitmap
        handBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                                  R.drawable.float_slip_hint_hand);
        // arrow Bitmap
        arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                                   R.drawable.float_slip_hint_arrow);
        // left NinePath
        Bitmap bitmapLeftP = BitmapFactory.decodeResource(mContext.getResources(),
                                                          R.drawable.float_slip_hint_area1);
        leftAreaPatch = new NinePatch(bitmapLeftP,
                                      bitmapLeftP.getNinePatchChunk(), null);

        // This view is passed as the handler's callback, which receives onTouchConfirmed.
        knownHandler = new KnownHandler(mContext, this);
    }

    /**
     * kbHeight is used as the top y of the slide area, height as its full height and width as the
     * strip's width.
     */
    public void updateLayout(boolean isLeft2Right, int kbHeight, int width,
        int height, int offsetHeight, int offset, boolean isOffsetMode) {
        this.isOffsetMode = isOffsetMode;
        positions = new PositionParam();
        if (!this.isOffsetMode) {
            this.slipHeight = height;
            this.slipOffsetY = 0;
        } else {
            this.slipHeight = offsetHeight;
            this.slipOffsetY = offset;

            // The offset is clamped into [0, height - offsetHeight] so the strip stays inside the
            // area; e.g. height 300, offsetHeight 100, offset 250 becomes 200.
            this.slipOffsetY = this.slipOffsetY < 0 ? 0 : this.slipOffsetY;
            this.slipOffsetY = this.slipOffsetY > (height - offsetHeight) ? (height -
                offsetHeight) : this.slipOffsetY;
        }

        // The top is clamped between 0 and screenHeight - height - status bar height; e.g. 1920 -
        // 300 - 60 caps it at 1560.
        if (kbHeight < 0) {
            kbHeight = 0;
        } else if (kbHeight > Global.screenHeight - height - FrontUtils.getStatusBarHeight(mContext)) {
            kbHeight = Global.screenHeight - height - FrontUtils.getStatusBarHeight(mContext);
        }
        isLeftToRight = isLeft2Right;

        slipAreaRect = new Rect(0, kbHeight, Global.keyboardWidthDefault,
                                kbHeight + height);
        hintRect = new Rect(0, slipOffsetY + kbHeight, 0 + width,
                            slipOffsetY + kbHeight + slipHeight);

        // direction hint
        directionHint = mContext.getResources()
                                .getString(isLeftToRight ? R.string.float_hint_left_to_right
                                        : R.string.float_hint_right_to_left);

        // The button starts at the area's horizontal centre for left-to-right and ends there
        // otherwise, 14dp below the vertical centre.
        int x = (isLeftToRight ? slipAreaRect.centerX() : slipAreaRect.centerX() -
                                                          positions.knownWidth);
        int y = (int) (slipAreaRect.centerY() + 14 * Global.density);
        knownButtonRect = new Rect(x, y, x + positions.knownWidth, y +
                                                                   positions.knownHeight);

        // hand && text
        positions.slipTextX += hintRect.width();
        // slipTextX, already moved past the strip width, and handX are mirrored from the right
        // edge for right-to-left; e.g. right 1080 and slipTextX 76 give 1004.
        if (!isLeft2Right) {
            positions.slipTextX = slipAreaRect.right - positions.slipTextX;
            positions.handX = slipAreaRect.right - positions.handX;
        }

        // right NinePath
        if (rightAreaPatch == null) {
            // Decoded only once and kept across later layout calls.
            Bitmap bitmapRightP = BitmapFactory.decodeResource(getResources(),
                                                               R.drawable.float_slip_hint_area2);
            rightAreaPatch = new NinePatch(bitmapRightP,
                                           bitmapRightP.getNinePatchChunk(),
                                           null);
        }
        // 浮+区域
        x = hintRect.right;
        // The target area sits just right of the strip at the same offset and height; mirrored
        // drawing places it on the left for right-to-left.
        y = slipAreaRect.top + slipOffsetY;
        rightAreaRect = new Rect(x, y,
                                 x + rightAreaPatch.getWidth(),
                                 y + slipHeight);

        x = slipAreaRect.centerX();
        // With left-aligned text the hint starts 15dp left of the centre; with right-aligned text
        // it ends 15dp right of it.
        positions.hintTextX = (isLeft2Right ? -positions.hintTextX
                                            : positions.hintTextX) + x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xd8000000);
        // left区域, NinePatch
        if (!isLeftToRight) {
            // The canvas is flipped so x maps to right - x, letting both nine-patches use
            // left-to-right rectangles; the matching restore below undoes it before text is drawn.
            canvas.save();
            // 水平镜像
            matrix.setScale(-1f, 1f);
            matrix.postTranslate(slipAreaRect.right, 0);
            canvas.setMatrix(matrix);
        }
        if (hintRect != null && leftAreaPatch != null) {
            leftAreaPatch.draw(canvas, hintRect, paint);
        }

        // right区域，NinePatch
        if (rightAreaRect != null && rightAreaPatch != null) {
            rightAreaPatch.draw(canvas, rightAreaRect, paint);
        }

        if (!isLeftToRight) {
            canvas.restore();
        }

        // 滑入文本，垂直文本
        if (!isOffsetMode) {
            drawSlipText(canvas);
        }

        // 绘制手Bitmap
        if (handBitmap != null && !handBitmap.isRecycled()) {
            // The hand is drawn at handX, vertically centred on the slide area, and mirrored for
            // right-to-left.
            if (!isLeftToRight) {
                matrix.setScale(-1f, 1f);
                matrix.postTranslate(positions.handX, slipAreaRect.centerY() -
                                                      (handBitmap.getHeight() >>
                                                       1));
            } else {
                matrix.setTranslate(positions.handX, slipAreaRect.centerY() -
                                                     (handBitmap.getHeight() >> 1));
            }
            canvas.drawBitmap(handBitmap, matrix, paint);
        }

        // 绘制箭头Bitmap
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            // Outside offset mode the arrow is centred on the whole area; in offset mode on the
            // offset strip's middle, slipAreaRect.top + slipOffsetY + slipHeight / 2.
            if (!isOffsetMode) {
                if (!isLeftToRight) {
                    matrix.setScale(-1f, 1f);
                    matrix.postTranslate(slipAreaRect.right, slipAreaRect.centerY() -
                                                             (arrowBitmap.getHeight() >>
                                                              1));
                } else {
                    // 左到右
                    matrix.setTranslate(0, slipAreaRect.centerY() -
                                           (arrowBitmap.getHeight() >> 1));
                }
                canvas.drawBitmap(arrowBitmap, matrix, paint);
            } else {
                if (!isLeftToRight) {
                    matrix.setScale(-1f, 1f);
                    matrix.postTranslate(slipAreaRect.right, slipAreaRect.top +
                                                             slipOffsetY +
                                                             (slipHeight >> 1) -
                                                             (arrowBitmap.getHeight() /
                                                              2));
                } else {
                    // 左到右
                    matrix.setTranslate(0, slipAreaRect.top + slipOffsetY +
                                           (slipHeight >> 1) -
                                           (arrowBitmap.getHeight() / 2));
                }
                canvas.drawBitmap(arrowBitmap, matrix, paint);
            }
        }

        paint.setColor(0xffffffff);
        paint.setTextAlign(isLeftToRight ? Paint.Align.LEFT : Paint.Align.RIGHT);

        // direction hint
        canvas.drawText(directionHint, positions.hintTextX,
                        slipAreaRect.centerY() - (positions.textSize << 2) +
                        (positions.textSize >> 1), paint);
        // open menu
        canvas.drawText(openMenuHint, positions.hintTextX,
                        slipAreaRect.centerY() - positions.textSize, paint);
        // known 按钮，arroundbutton
        knownHandler.drawMark(canvas, knownHint, knownButtonRect,
                              positions.textSize, paint);
    }

    /**
     * 滑入文字，垂直文本
     *
     * @param canvas
     */
    private void drawSlipText(Canvas canvas) {
        // Each character of slipAreaHint is drawn as its own line in blue at slipTextX, forming
        // vertical text.
        paint.setColor(0xff4392db);
        paint.setTextAlign(isLeftToRight ? Paint.Align.LEFT : Paint.Align.RIGHT);

        // 9patch区域的中心点-->文本的第一个字
        int startY = rightAreaRect.centerY() - (positions.textSize << 1);
        // The first baseline is 1.5 textSize above the target area's centre; e.g. centre 600 and
        // size 28 give 558, then 586, 614 and so on.
        int curY = startY + (positions.textSize >> 1);
        if (slipAreaHint != null) {
            for (int i = 0; i < slipAreaHint.length(); i++) {
                // 每个字绘制一次
                canvas.drawText(slipAreaHint.substring(i, i + 1),
                                positions.slipTextX, curY, paint);
                curY += positions.textSize;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch is consumed; the handler uses knownButtonRect to decide whether it confirms
        // dismissal.
        knownHandler.handleTouch(me, this, knownButtonRect);
        return true;
    }

    /**
     * Recycles both bitmaps, drops the patches and releases the handler; the draw code skips
     * recycled bitmaps and null patches.
     */
    public void onDestory() {
        recycleBitmap(handBitmap);
        recycleBitmap(arrowBitmap);
        rightAreaPatch = null;
        leftAreaPatch = null;
        if (knownHandler != null) knownHandler.release();
    }

    private void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * Dismissal closes the guide, hides the content panel and restores the window layout.
     */
    @Override
    public void onTouchConfirmed() {
        FloatWindowManager.getInstance(mContext).hideSlipGuide();
        FloatWindowManager.getInstance(mContext).hideContent();
        FloatWindowManager.getInstance(mContext).updateLayout();
    }
}
