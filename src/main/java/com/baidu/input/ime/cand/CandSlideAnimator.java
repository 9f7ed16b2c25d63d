/*
 * Draws a center cursor icon flanked by three left and three right arrows whose brightness ripples
 * outward, and keeps the animation alive by asking the target view to redraw after 150 ms.
 * loadBitmaps prepares bitmaps and rectangles centred on x 0; the first draw shifts them to the
 * caller's centre, and each draw both paints a frame and schedules the next invalidate through
 * run. advanceFrame steps the ripple and, after three full cycles, holds it still.
 */
package com.baidu.input.ime.cand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.BitmapNightUtil;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class CandSlideAnimator implements Runnable {
    /**
     * Maps a frame plus an arrow index to a fade level, 0 being opaque and 3 faintest. At frame 0
     * the arrows from outer to inner use levels 2, 1, 0, so the inner one is brightest; by frame 2
     * they use 0, 1, 2 and the brightest has moved outward.
     */
    private static final int[] frameSequence = {2, 1, 0, 1, 2, 3};
    private Bitmap centerBitmap;
    private Rect centerRect;
    private Context context;
    private int frameIndex = 0;
    private int cycleCount = 0;
    private Rect[] leftRects;
    private Bitmap[] leftBitmaps;
    private Handler handler;
    private boolean scheduled = false;
    private Rect[] rightRects;
    private Bitmap[] rightBitmaps;
    private float scale;
    private View targetView;

    public CandSlideAnimator(View targetView, int initialPos) {
        this.targetView = targetView;
        this.context = targetView.getContext();
        this.scale = (Global.screenScale / Global.baseScale);
        this.handler = new Handler(Looper.getMainLooper());
        loadBitmaps();
    }

    private void loadBitmaps() {
        this.centerBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cand_cursor_move_center);
        this.leftBitmaps = new Bitmap[4];
        this.rightBitmaps = new Bitmap[4];
        this.leftBitmaps[0] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cand_cursor_move_left);
        this.rightBitmaps[0] = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cand_cursor_move_right);
        int red;
        int green;
        int blue;
        if (ServiceLocator3.getState().isSimpleLayout()) {
            red = Color.red(-4275253);
            green = Color.green(-4275253);
            blue = Color.blue(-4275253);
        } else {
            int pressedColor = ThemeColors.computePressedColor();
            red = Color.red(pressedColor);
            green = Color.green(pressedColor);
            blue = Color.blue(pressedColor);
            this.centerBitmap = BitmapNightUtil.tint(this.centerBitmap, pressedColor);
            this.leftBitmaps[0] = BitmapNightUtil.tint(this.leftBitmaps[0], Color.argb(255, red, green, blue));
            this.rightBitmaps[0] = BitmapNightUtil.tint(this.rightBitmaps[0], Color.argb(255, red, green, blue));
        }
        // Levels 1 to 3 are the level-0 arrows tinted at alpha 153, 76 and 25, using the fixed
        // color in the simple layout and the pressed color otherwise.
        this.leftBitmaps[1] = BitmapNightUtil.tint(this.leftBitmaps[0], Color.argb(153, red, green, blue));
        this.rightBitmaps[1] = BitmapNightUtil.tint(this.rightBitmaps[0], Color.argb(153, red, green, blue));
        this.leftBitmaps[2] = BitmapNightUtil.tint(this.leftBitmaps[0], Color.argb(76, red, green, blue));
        this.rightBitmaps[2] = BitmapNightUtil.tint(this.rightBitmaps[0], Color.argb(76, red, green, blue));
        this.leftBitmaps[3] = BitmapNightUtil.tint(this.leftBitmaps[0], Color.argb(25, red, green, blue));
        this.rightBitmaps[3] = BitmapNightUtil.tint(this.rightBitmaps[0], Color.argb(25, red, green, blue));
        int centerWidth = (int) (this.centerBitmap.getWidth() * this.scale);
        int centerHeight = (int) (this.centerBitmap.getHeight() * this.scale);
        int arrowWidth = (int) (this.leftBitmaps[0].getWidth() * this.scale);
        int arrowHeight = (int) (this.leftBitmaps[0].getHeight() * this.scale);
        int gap = (int) (22.0F * Global.density * this.scale);
        int step = (int) (12.0F * Global.density * this.scale);
        // Index 0 is the outermost arrow: with gap 44 and step 24, leftRects[2] ends at x -68 and
        // leftRects[0] at -116, and the right side is mirrored.
        this.centerRect = new Rect(-centerWidth >> 1, 0, centerWidth >> 1, centerHeight);
        this.leftRects = new Rect[3];
        this.rightRects = new Rect[3];
        for (int i = 0; i < this.rightRects.length; i++) {
            this.leftRects[i] = new Rect(-gap - step * (this.leftRects.length - i) - arrowWidth, 0, -gap - step * (this.leftRects.length - i), arrowHeight);
            this.rightRects[i] = new Rect(step * (this.rightRects.length - i) + gap, 0, step * (this.rightRects.length - i) + gap + arrowWidth, arrowHeight);
        }
    }

    private void showAnimation() {
        if (this.scheduled) {
            return;
        }
        this.scheduled = true;
        // The scheduled flag keeps at most one run pending, so repeated draws do not stack
        // callbacks; run clears it after invalidating, and the draw that follows schedules the
        // next one.
        this.handler.postDelayed(this, 150L);
    }

    public void draw(Canvas canvas, int centerX, int height, boolean advance) {
        // A top of 0 marks rectangles not yet placed, so the offset is applied once. A computed
        // top of 0 is bumped to 1 so this check fails next time, and later calls ignore new
        // centerX or height values.
        if (this.centerRect.top == 0) {
            int centerRectHeight = this.centerRect.height();
            int centerTop = height - centerRectHeight >> 1;
            if (centerTop == 0)
                centerTop = 1;
            this.centerRect.offset(centerX, centerTop);
            int k = 0;
            while (true) {
                if (k >= this.rightRects.length)
                    break;
                this.leftRects[k].offset(centerX, height - this.leftRects[k].height() >> 1);
                this.rightRects[k].offset(centerX, height - this.rightRects[k].height() >> 1);
                k++;
            }
        }
        canvas.drawBitmap(this.centerBitmap, null, this.centerRect, null);
        // Frame 4 shows only the centre icon, giving a pause between ripples; frames 0 to 3 index
        // frameSequence up to position 5, its last entry.
        if (this.frameIndex != 4) {
            int n = 0;
            while (n < this.rightRects.length) {
                canvas.drawBitmap(this.leftBitmaps[frameSequence[(this.frameIndex + n)]], null, this.leftRects[n], null);
                canvas.drawBitmap(this.rightBitmaps[frameSequence[(this.frameIndex + n)]], null, this.rightRects[n], null);
                n++;
            }
        }
        if (advance)
            advanceFrame();
        showAnimation();
    }

    public void advanceFrame() {
        // Frames run 0 to 4 and then wrap, counting a cycle; once cycleCount is 3 the frame stops
        // at 1 and stays there.
        if (this.frameIndex == 4) {
            this.frameIndex = 0;
            this.cycleCount = (1 + this.cycleCount);
        } else if ((this.cycleCount != 3) || (this.frameIndex != 1)) {
            this.frameIndex = (1 + this.frameIndex);
        }
    }

    public void release() {
        this.targetView = null;
        this.centerBitmap = null;
        this.leftBitmaps[0] = null;
        this.leftBitmaps[1] = null;
        this.leftBitmaps[2] = null;
        this.rightBitmaps[0] = null;
        this.rightBitmaps[1] = null;
        this.rightBitmaps[2] = null;
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        this.targetView.invalidate();
        this.scheduled = false;
    }
}
