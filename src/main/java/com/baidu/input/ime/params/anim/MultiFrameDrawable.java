/*
 * Plays a sequence of bitmaps as a frame animation, timed by posting itself as a Runnable on a
 * main-looper Handler. start() shows frame 0 and schedules run(). Each run() advances one frame
 * and schedules the next after that frame's duration, counting loops and optionally playing back
 * and forth. When the loop count is reached, it stops, marks itself finished and calls every
 * listener. draw() paints the current bitmap scaled into the drawable's bounds.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.input.gif.AnimationListener;
import com.baidu.input.gif.FrameDrawable;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MultiFrameDrawable extends FrameDrawable
        implements Runnable {
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private Bitmap currentBitmap;
    private FrameResourceSet frames/* 图片 */ = new FrameResourceSet();
    private int currentFrame = -1/* 当前帧 */;
    private boolean running = false;
    private boolean finished = false;
    /**
     * Loops counted so far; in reverse mode an odd value means the backward pass.
     */
    private int loopsDone;

    public boolean isFinished() {
        return finished;
    }

    /**
     * reset() clears running first, so the following start() is not skipped.
     */
    public void restart() {
        reset();
        start();
    }

    @Override
    public void reset() {
        stop();
        finished = false;
        currentFrame = -1;
        loopsDone = 0;
    }

    public MultiFrameDrawable() {
    }

    @Override
    public void removeListener(AnimationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean addListener(AnimationListener listener) {
        return listeners.add(listener);
    }

    /**
     * A concurrent queue, so listeners can be added or removed while advanceFrame iterates over
     * it.
     */
    final ConcurrentLinkedQueue<AnimationListener> listeners /* 监听 */ =
            new ConcurrentLinkedQueue<AnimationListener>();

    @Override
    public boolean isRecycled() {
        return frames.isRecycled();
    }

    @Override
    public void recycle() {
        frames.recycle();
    }

    private boolean infinite = false;
    /**
     * Loops to play before finishing when not infinite; setLoopCount only accepts positive values.
     */
    public int mLoopCount = 1;
    public boolean reverse = false;

    @Override
    public void start() {
        // Ignored while running. With a single frame, frame 0 is shown but nothing is scheduled,
        // so running stays false.
        if (!isRunning()) {
            finished = false;
            currentFrame = -1;
            loopsDone = 0;
            showFrame(0, false, frames.getChildCount() > 1);
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Static, so setAlpha and setColorFilter on any instance change the paint that every instance
     * draws with.
     */
    private static Paint sPaint = new Paint(Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);

    @Override
    public void draw(Canvas canvas) {
        if (currentBitmap != null) {
            canvas.drawBitmap(currentBitmap, null, getBounds(), sPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        sPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        sPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void run() {
        advanceFrame(false);
    }

    @Override
    public void advanceFrame() {
        advanceFrame(false);
    }

    @Override
    public boolean isPlaying() {
        return running && !finished;
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        // Clearing running here means stop() and reset() both end the running state through this
        // method.
        running = false;
        sHandler.removeCallbacks(what);
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // postAtTime expects an uptimeMillis-based time, matching the SystemClock.uptimeMillis()
        // used in showFrame.
        sHandler.postAtTime(what, when);
    }

    /**
     * Example with 3 frames and mLoopCount 1: start shows frame 0, then runs show frames 1 and 2,
     * and frame 2 counts loop 1. The next run finds loopsDone equal to mLoopCount and finishes, so
     * the last frame stays up for its full duration. With reverse on and mLoopCount 2, frames go
     * 0, 1, 2, 1, 0 before finishing.
     */
    private void advanceFrame(boolean resetFirst) {
        boolean end = false;
        if (loopsDone == mLoopCount && !infinite) {
            unscheduleSelf(this);
            finished = true;
            for (AnimationListener listener : listeners) {
                listener.onAnimationStep();
            }
            end = true;
        }
        if (!end) {
            int next = currentFrame;
            int count = frames.getChildCount();
            // On the backward pass of odd loops, reaching frame 0 completes a loop; infinite mode
            // resets the count to 0 so the next pass runs forward.
            if (reverse && loopsDone % 2 != 0) {
                -- next;
                if (next == 0) {
                    ++loopsDone;
                    if (infinite) {
                        loopsDone = 0;
                    }
                }
            } else {
                ++next;
                // Reaching the last index completes a forward loop. Infinite mode pins loopsDone
                // to 1, so with reverse the next pass goes backward; without reverse, the next
                // step reaches count and wraps to 0.
                if (next == count -1) {
                    ++loopsDone;
                    if (infinite) {
                        loopsDone = 1;
                    }
                } else if (next == count) {
                    next = 0;
                }
            }
            showFrame(next, resetFirst, true);
        }
    }

    /**
     * Removes any pending run() before posting the next, so at most one callback is queued; the
     * delay is the duration of the frame just shown. An id past the end only unschedules, and only
     * when autoNext is false.
     */
    private void showFrame(int id, boolean resetFirst, boolean autoNext) {
        if (id >= frames.getChildCount()) {
            if (!autoNext) {
                unscheduleSelf(this);
            }
        } else {
            selectDrawable(id);
            if (resetFirst || autoNext) {
                unscheduleSelf(this);
            }
            if (autoNext) {
                running = true;
                scheduleSelf(this, SystemClock.uptimeMillis()
                          + frames.frameDurations[id]);
            }
        }
    }

    /**
     * Returns false without invalidating when idx is already current. An out-of-range idx clears
     * the bitmap and sets currentFrame to -1, so draw() paints nothing.
     */
    public boolean selectDrawable(int idx) {
        if (idx == currentFrame) {
            return false;
        }
        if (idx >= 0 && idx < frames.mFrameCount) {
            currentBitmap = frames.getFrame(idx);
            currentFrame = idx;
        } else {
            currentBitmap = null;
            currentFrame = -1;
        }
        invalidateSelf();
        return true;
    }

    static class FrameResourceSet {/* 帧区集合 */
        private int mFrameCount = 0;
        private int frameTotal = 0;
        private Bitmap[] frameBitmaps;
        private int[] frameDurations;

        private FrameResourceSet() {
        }

        private boolean isRecycled() {
            return false;
        }

        private void recycle() {
        }

        private final int getChildCount() {
            return frameTotal;
        }

        private final Bitmap getFrame(int idx) {
            if (idx < 0 || idx >= frameTotal) {
                return null;
            }
            return frameBitmaps[idx];
        }

        /**
         * Null arrays are ignored and the previous frames kept. When the lengths differ, the
         * bitmap count wins: 3 bitmaps with 2 durations give durations [d0, d1, 0], and surplus
         * durations are dropped.
         */
        private void setFrames(Bitmap[] bitmaps, int[] durations) {
            if (bitmaps == null || durations == null) {
                return;
            }
            int total1 = bitmaps.length;
            int total2 = durations.length;
            if (total1 == total2) {
                frameBitmaps = bitmaps;
                frameDurations = durations;
                mFrameCount = total1;
                frameTotal = total2;
            } else {
                frameBitmaps = bitmaps;
                frameDurations = new int[total1];
                for (int i = 0; i < total1; i++) {
                    if (i < total2) {
                        frameDurations[i] = durations[i];
                    }
                }
                mFrameCount = total1;
                frameTotal = total1;
            }
        }
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public void setLoopCount(int count) {
        if (count > 0) {
            mLoopCount = count;
        }
    }

    public void setReverse(boolean value) {
        reverse = value;
    }
    public void setFrames(Bitmap[] bitmaps, int[] durations)/* 设置帧集合 */ {
        frames.setFrames(bitmaps, durations);
    }
}
