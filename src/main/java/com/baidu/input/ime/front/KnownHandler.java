/*
 * Draws a nine-patch badge with centred white text inside a caller-supplied rectangle and turns
 * touches on that rectangle into a confirmed tap. handleTouch updates the shared pressed flag and
 * invalidates the rectangle, so the next drawMark call picks the pressed or normal background.
 * Both backgrounds are decoded lazily on first use and kept until release clears them.
 */
package com.baidu.input.ime.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class KnownHandler {
    private Context mContext;
    protected ITouchKnown touchListener;
    protected boolean pressed = false;
    private NinePatch pressedMarkPatch;
    private NinePatch downloadMarkPatch;

    public KnownHandler(Context context, ITouchKnown listener) {
        mContext = context;
        touchListener = listener;
    }

    /**
     * Draws nothing when fajiMarkRect is null; otherwise the background choice follows the pressed
     * state left by handleTouch.
     */
    public void drawMark(Canvas canvas, String fajiText, Rect fajiMarkRect,
            int tx, Paint pt) {
        if (fajiMarkRect != null) {
            if (pressed) {
                // Decoded once and cached, so later frames reuse the same NinePatch instead of
                // decoding the resource again.
                if (null == pressedMarkPatch) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext
                            .getResources(), R.drawable.theme_mark_background_pressed);
                    pressedMarkPatch = new NinePatch(bitmap, bitmap
                            .getNinePatchChunk(), null);
                }
                pressedMarkPatch.draw(canvas, fajiMarkRect);
            } else {
                if (null == downloadMarkPatch) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext
                            .getResources(), R.drawable.theme_mark_background_download);
                    downloadMarkPatch = new NinePatch(bitmap, bitmap
                            .getNinePatchChunk(), null);
                }
                downloadMarkPatch.draw(canvas, fajiMarkRect);
            }
            // Centre alignment makes the x passed to drawText the middle of the text, matching
            // centerX of the rectangle.
            pt.setTextAlign(Paint.Align.CENTER);
            pt.setColor(Color.WHITE);
            // The baseline is centerY plus half of tx minus Global.textBaselineOffset; centerY 40, tx 20,
            // offset 3 gives 47.
            canvas.drawText(fajiText, fajiMarkRect.centerX(), fajiMarkRect
                    .centerY()
                    + (tx >> 1) - Global.textBaselineOffset, pt);
        }
    }

    /**
     * Edges count as inside, unlike Rect.contains, which excludes right and bottom: with left 0
     * and right 100, x equal to 100 is accepted here.
     */
    private boolean contains(Rect rect, float x, float y) {
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) {
            return false;
        }
        return true;
    }

    /**
     * fajiMarkRect must not be null, because it is tested on every action and used for the
     * invalidate at the end.
     */
    public void handleTouch(MotionEvent e, View view, Rect fajiMarkRect) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = contains(fajiMarkRect, e.getX(), e.getY());
            break;
        case MotionEvent.ACTION_UP:
            // A tap is confirmed only when the press began inside the rectangle and also ends
            // inside it.
            pressed = pressed && contains(fajiMarkRect, e.getX(), e.getY());
            if (pressed && touchListener != null) {
                touchListener.onTouchConfirmed();
            }
            // Reset after every release so the badge returns to its normal background on redraw.
            pressed = false;
            break;
        default:
            // Moves are re-checked only while pressed, so once the finger leaves, returning inside
            // does not restore the pressed state.
            if (pressed) {
                pressed = contains(fajiMarkRect, e.getX(), e.getY());
            }
        }
        // Only the badge area is invalidated, so drawMark reflects the new state.
        view.postInvalidate(fajiMarkRect.left, fajiMarkRect.top,
                fajiMarkRect.right, fajiMarkRect.bottom);
    }

    public interface ITouchKnown {
        void onTouchConfirmed();
    }

    /**
     * After this, drawMark decodes the backgrounds again on demand and a confirmed tap notifies
     * nobody.
     */
    public void release() {
        downloadMarkPatch = null;
        pressedMarkPatch = null;
        touchListener = null;
    }
}
