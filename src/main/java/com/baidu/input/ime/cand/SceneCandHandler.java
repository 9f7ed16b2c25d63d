/*
 * Plays a 20-frame intro over the candidate bar. Frames 0 to 7 are cells of an eight-cell sprite
 * sheet, drawn a little larger than the bar. Frames 8 to 19 draw the imgParam scene bitmap on the
 * bar's bottom edge, with a keyframed height scale and upward lift. Each drawScene call advances
 * the frame by one, except that after frame 0 it holds until 70 ms have passed. startScene sets
 * the starting frame and the showing flag; after the last frame the SceneDelegate and
 * LogoAnimManager flags are cleared and the candidate view is invalidated.
 */
package com.baidu.input.ime.cand;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.R;
import com.baidu.input.ime.editor.popupdelegate.SceneDelegate;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;

public class SceneCandHandler {
    /**
     * False until the first drawScene or startScene; reset sets it back so the next draw restarts
     * at frame 0.
     */
    private boolean started = false;
    private Bitmap frameBitmap = BitmapFactory.decodeResource(Global.imeService.getResources(),
            R.drawable.scene_frames);
    private Bitmap sceneBitmap;
    /**
     * Width of one sprite cell; the sheet holds eight cells side by side.
     */
    private int width = frameBitmap.getWidth() / 8;
    private int height = frameBitmap.getHeight();
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int left = 0;
    private int top = 0;
    /**
     * Height scale factors, each reached at the frame with the same index in scaleTime.
     */
    private static final float scaleCoe[] =
            {1.07f, 0.85f, 1.12f, 0.90f, 0.95f, 1.0f};
    private static final int scaleTime[] =
            {10, 11, 13, 14, 15, 19};
    private int sceneWidth;
    private int sceneHeight;
    /**
     * Where the keyframe searches resume, so later frames do not rescan earlier keyframes.
     */
    private int scaleTimePos = 0;
    /**
     * Upward lift in pixels, each reached at the frame with the same index in yTime.
     */
    private static final int yCoe[] =
            {3, 7, 9, 1, 0};
    private static final int yTime[] =
            {9, 10, 11, 13, 19};
    private int yTimePos = 0;
    private Rect srcRect;
    private Rect dstRect;
    private long frameTime;
    private int frameCount = 0;
    private static final int totalTime = 20;

    public void drawScene(Rect candRect,
                          Canvas canvas,
                          StyleParam styleParam,
                          Paint paint,
                          ImgParam imgParam) {

        float per;
        long goonTime;

        // After startScene, started is already true, so the frame it chose is kept.
        if (!started) {
            scaleTimePos = 0;
            yTimePos = 0;
            frameCount = 0;
            frameTime = System.currentTimeMillis();
            started = true;
        }

        // within 70 ms of the last frame the frame index is held
        goonTime = System.currentTimeMillis();
        // The decrement cancels the increment at the end of the draw, so the same frame is
        // redrawn.
        if (frameCount != 0 && !(goonTime - frameTime > 70.0f)) {
            --frameCount;
        } else {
            frameTime = goonTime;
        }

        if (frameBitmap == null || frameBitmap.isRecycled()) {
            frameBitmap = BitmapFactory.decodeResource(Global.imeService.getResources(),
                    R.drawable.scene_frames);
        }
        if (sceneBitmap == null || sceneBitmap.isRecycled()) {
            // The scene bitmap is taken from imgParam only when none is held, so its size is read
            // once per bitmap.
            sceneBitmap = imgParam.bitmap;
            if (sceneBitmap != null && !sceneBitmap.isRecycled()) {
                sceneWidth = sceneBitmap.getWidth();
                sceneHeight = sceneBitmap.getHeight();
            }
        }

        if (frameBitmap == null || frameBitmap.isRecycled()) {
        } else {
            // Fraction of the whole run, e.g. frame 12 gives 0.6; it drives every interpolation
            // below.
            per = (float) (1.0 * (float) frameCount / totalTime);// frameCount可能为0，所以可能为0
            if (frameCount < totalTime) {
                if (srcRect == null) {
                    srcRect = new Rect();
                }

                if (dstRect == null) {
                    dstRect = new Rect();
                }

                if (frameCount < 8) {
                    // Example: a 430x38 bar gives a 600x44 frame, offset 85 px left and 4 px up.
                    frameWidth = candRect.width() * 60 / 43;
                    frameHeight = candRect.height() * 44 / 38;

                    int extraW = candRect.width() - frameWidth;
                    left = candRect.left + (extraW >> 1);// 这个右移导致extraW向下取整
                    top = candRect.top + (candRect.height() - frameHeight) * 2 / 3;

                    // Cell frameCount of the sheet is the source.
                    srcRect.set(width * frameCount, 0, width * (frameCount + 1), height);
                    dstRect.set(left, top, left + frameWidth, top + frameHeight);
                    canvas.drawBitmap(frameBitmap, srcRect, dstRect, paint);
                } else {
                    float coefficient = 1.0f;

                    frameWidth = candRect.width();
                    frameHeight = candRect.height();
                    left = candRect.left + ((candRect.width() - frameWidth) >> 1);// 不会丢失精度
                    top = candRect.top;

                    int scalePos;
                    // Finds the first keyframe at or after frameCount; within frames 8 to 19 the
                    // loop always stops inside the table.
                    for (scalePos = scaleTimePos; scalePos < 6; ++scalePos) {
                        if (frameCount <= scaleTime[scalePos])
                            break;
                    }

                    if (frameCount == scaleTime[scalePos]) {
                        coefficient = scaleCoe[scalePos];
                    } else {
                        float startCoe;
                        float endCoe;
                        if (scalePos <= 0) {
                            startCoe = 1.0f;
                            endCoe = scaleCoe[0];
                        } else if (scalePos >= 6) {
                            startCoe = scaleCoe[5]; //最后一个系数
                            endCoe = 1.0f;//结束系数
                        } else {
                            startCoe = scaleCoe[scalePos - 1];
                            endCoe = scaleCoe[scalePos];
                            --scalePos;
                            scaleTimePos = scalePos;
                        }
                        // Example: frame 12 lands between keyframes 11 and 13, giving 0.85 + (1.12
                        // - 0.85) * 0.6 = 1.012.
                        coefficient = startCoe + (endCoe - startCoe) * per;
                    }

                    int end;
                    int start;
                    int yPos;
                    for (yPos = yTimePos; yPos < 5; ++yPos) {
                        if (frameCount <= yTime[yPos])
                            break;
                    }

                    if (frameCount == yTime[yPos]) {
                        end = yCoe[yPos];
                    } else {
                        if (yPos <= 0) {
                            start = 0;
                            end = yCoe[0];
                        } else if (yPos >= 5) {
                            start = yCoe[4];
                            end = 0;
                        } else {
                            start = yCoe[yPos - 1];
                            end = yCoe[yPos];
                            --yPos;
                            yTimePos = yPos;
                        }
                        // Example: frame 12 lies between lifts 9 and 1, giving (int) (9 - 8 * 0.6)
                        // = 4 px.
                        end = (int) (start + (end - start) * per);
                    }

                    srcRect.set(0, 0, sceneWidth, sceneHeight);

                    int y = candRect.height() + top;
                    // The bitmap's bottom sits end pixels above the bar's bottom, and its height
                    // is the bar height times coefficient.
                    dstRect.set(left, (int) (y - end - coefficient * frameHeight),
                            left + frameWidth, y - end);

                    if (sceneBitmap != null && !sceneBitmap.isRecycled()) {
                        canvas.drawBitmap(sceneBitmap, srcRect, dstRect, paint);
                    }
                }

                // Reaching frame 20 ends the intro; the invalidate lets the candidate view redraw.
                if (++frameCount >= totalTime) {
                    SceneDelegate.sceneShowing = false;
                    LogoAnimManager.getInstance().introShowing = false;
                    Global.imeService.candidateView.invalidate();
                }
            }
        }
    }

    public int getSceneType() {
        // Gives 0 when no scene handler exists.
        return Global.imeService.sceneHandler == null ? 0 : Global.imeService.sceneHandler.getSceneValue();
    }

    /**
     * Restarts the intro at the given frame; the next drawScene plays on from there.
     */
    public void startScene(byte frame) {
        // The search positions are reset so the keyframe lookups start from the first entry again.
        scaleTimePos = 0;
        yTimePos = 0;
        frameCount = frame;
        frameTime = System.currentTimeMillis();
        started = true;
        SceneDelegate.sceneShowing = true;
    }

    public void reset() {
        started = false;
        // The sprite sheet is recycled; drawScene decodes it again when it is next needed.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (sceneBitmap != null && !sceneBitmap.isRecycled()) {
            // The scene bitmap is the same object as imgParam.bitmap, so it is only dropped, not
            // recycled.
            sceneBitmap = null;
        }
    }
}
