/*
 * Plays an eight-frame strip animation across the keyboard width. Frames are cut from one asset
 * image, a daemon Timer advances frameIndex every 200 ms and posts redraws, and drawAnimation
 * tiles the frames from keyboardLeft to keyboardRight. start sets running while the skin is
 * enabled, the timer task pauses itself once cycleCount reaches 3, pause cancels the timer and
 * resets state, and stop also recycles the bitmaps. frameIndex and cycleCount are written on the
 * timer thread and read while drawing, and run chooses between pause and start from three feature
 * flags.
 */
package com.baidu.input.ime.params.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.baidu.ColorMatrixConstants;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;

import java.util.Timer;
import java.util.TimerTask;

public class SkinAnimationUtil implements Runnable {

    /**
     * Current frame id.
     */
    private byte frameIndex;
    /**
     * Playback cycle.
     */
    private byte cycleCount = 0;
    /**
     * Indicates whether the animation is running.
     */
    private boolean running;

    private View view;
    private Paint paint;

    private Bitmap[] frames;
    private Timer timer;
    private TimerTask animTask;

    public SkinAnimationUtil(View parent) {
        super();
        view = parent;
        paint = new ImeBasePaint();
    }

    private void decodeFrameBitmaps() throws Exception {
        // The asset is read as a vertical strip of 8 equal frames; a 240x800 image yields 240x100
        // slices before scaling.
        Bitmap[] decoded = new Bitmap[8];
        Bitmap aniBg = FileUtils.decodeAsset(Global.imeService,
                "720/skin_ani" + SkinPathUtil.exts[4]);

        // Calculate scale
        Matrix mtx = null;
        if (aniBg != null) {
            // The scale is half of Global.getScale(), so a getScale of 3.0 draws each frame at
            // 1.5x; createBitmap applies the matrix to each slice.
            float scale = Global.getScale() / 2.0f;
            if (mtx == null) {
                mtx = new Matrix();
            }
            mtx.setScale(scale, scale);

            int width = aniBg.getWidth();
            int height = aniBg.getHeight() / decoded.length;

            for (int i = 0; i < decoded.length; ++i) {
                decoded[i] = Bitmap.createBitmap(aniBg, 0, height * i, width, height, mtx, false);
            }
            // frames is assigned only after every slice is built, and it is left as it was when
            // the asset decodes to null.
            frames = decoded;
        }
    }

    /**
     * Mode 0 decodes only when no frames are cached, mode 1 always decodes again, and other modes
     * do nothing; any decode exception is swallowed, leaving frames unchanged.
     */
    public void loadFrames(byte mode) {
        try {
            switch (mode) {
                case 0:
                    if (frames == null) {
                        decodeFrameBitmaps();
                    }
                    break;
                case 1:
                    decodeFrameBitmaps();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    public boolean isAnimationEnabled() {
        // Check skin status.
        return (Global.imeService.skinStatus != null)
                ? Global.imeService.skinStatus.skinEnabled : false;
    }

    public boolean canAnimate() {
        return running && isAnimationEnabled();
    }

    public void drawAnimation(Canvas canvas, int top, int bottom) {
        ensureTimerRunning();
        drawFrames(canvas, top, bottom);
    }

    private void updatePaintAlpha() {
        // On the third cycle (cycleCount 2) alpha fades with frameIndex: frames 0-1 give 192, 2-3
        // give 129, 4-5 give 66 and 6-7 give 3; other cycles draw fully opaque.
        if (cycleCount == 2) {
            if (paint != null) {
                paint.setAlpha(255 - 63 * ((frameIndex / 2) + 1));
            }
        } else {
            paint.setAlpha(255);
        }
    }

    private void drawFrames(Canvas canvas, int top, int bottom) {
        if (frames != null && frameIndex < frames.length) {
            updatePaintAlpha();

            // The night-mode filter is created once in KeymapLoader's static field and shared with
            // every user of that field.
            if (ImePref.nightMode) {
                if (KeymapLoader.colorFilter == null) {
                    KeymapLoader.colorFilter =
                            new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
                }
                paint.setColorFilter(KeymapLoader.colorFilter);
            } else {
                paint.setColorFilter(null);
            }

            // Clips horizontally to the keyboard area and vertically from 0 down to bottom.
            canvas.clipRect(Global.keyboardLeft, 0, Global.keyboardRight,
                    bottom);
            int position = Global.keyboardLeft;
            int i = 0;
            for (; position < Global.keyboardRight; ++i) {
                // Tiles start two frames ahead and step one frame per tile: with frameIndex 7 they
                // use frames 1, 2, 3 and so on, so the pattern shifts as frameIndex grows.
                int index = (frameIndex + i + 2) % frames.length;
                Bitmap bmp = frames[index];

                if (bmp != null && !bmp.isRecycled()) {
                    canvas.drawBitmap(frames[index], position, top, paint);
                }

                // Each tile advances by the first frame's width, since all slices share one width.
                position += frames[0].getWidth();
            }
        }
    }

    public void ensureTimerRunning() {
        loadFrames((byte) 0);
        if (frames != null) {
            // A timer is built only when none is active; frameIndex restarts at 0, but cycleCount
            // keeps whatever start or pause last set.
            if (timer == null || animTask == null) {
                timer = new Timer(true);
                frameIndex = 0;
                animTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Copies frames into a local because stop may clear the field while the
                        // timer thread runs; the modulo then uses the same array that was checked.
                        Bitmap[] current = frames;
                        if (current == null) {
                            return;
                        }
                        frameIndex++;
                        frameIndex %= current.length;
                        if (frameIndex == 0) {
                            cycleCount++;
                        }
                        invalidateViews();
                        // After frameIndex wraps to 0 three times, the task pauses itself, which
                        // cancels this timer and resets cycleCount.
                        if (cycleCount >= 3) {
                            pause();
                        }
                    }
                };
                // The first tick fires at once, then every 200 ms, so one eight-frame cycle lasts
                // 1.6 s.
                timer.schedule(animTask, 0, 200);
            }
        }
    }

    private void invalidateViews() {
        if (view != null) {
            view.postInvalidate();
        }
        // postInvalidate is used because this runs on the timer thread as well as on the caller's
        // thread; the theme ornament view is redrawn along with the owning view.
        if (Global.imeService.inputEventHandler.themeOrnView != null) {
            Global.imeService.inputEventHandler.themeOrnView.postInvalidate();
        }
    }

    /**
     * Only sets the running flag and resets cycles; the timer itself is created by the next
     * drawAnimation call through ensureTimerRunning.
     */
    public void start() {
        // Check skin status.
        if (isAnimationEnabled()) {
            running = true;
            cycleCount = 0;
        }
    }

    /**
     * Cancels and drops both the task and the timer, so the next ensureTimerRunning builds new
     * ones, then requests a redraw.
     */
    public void pause() {
        if (animTask != null) {
            animTask.cancel();
        }
        animTask = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        running = false;
        cycleCount = 0;
        invalidateViews();
    }

    /**
     * Stops the animation and recycles the frame bitmaps.
     */
    public void stop() {
        pause();
        recycleFrames();
    }

    /**
     * frames is set to null, so the next loadFrames call decodes the asset again.
     */
    private void recycleFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.length; ++i) {
                if (frames[i] != null) {
                    if (!frames[i].isRecycled()) {
                        frames[i].recycle();
                    }
                }
            }
        }
        frames = null;
    }

    @Override
    public void run() {
        // Any of feature flags 4, 59 or 9 pauses playback; otherwise start runs and a redraw is
        // requested.
        if (Global.featureFlags[4]
                || Global.featureFlags[59]
                || Global.featureFlags[9]) {
            pause();
        } else {
            start();
            invalidateViews();
        }
    }

}
