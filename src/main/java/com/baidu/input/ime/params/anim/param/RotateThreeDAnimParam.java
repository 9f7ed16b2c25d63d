/*
 * Rotates an animation target around three axes by turning an android.graphics.Camera and copying
 * its projection into args.matrix, shifted so the turn happens about a pivot point. Start and end
 * angles are set per axis as RandomInt. initRange draws one int per axis into the arrays made by
 * createRange, and transform interpolates those ints by progress on each frame. All instances
 * share one Camera through a static weak reference, and each instance also holds it strongly, so
 * the Camera is kept while any instance lives. computeDirtyRect reuses createRange, initRange and
 * transform to find the area to redraw.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;

import java.lang.ref.WeakReference;

/**
 * 基于Camera的三维旋转动画
 */
public class RotateThreeDAnimParam extends AnimParam {

    /**
     * 缓存的Camera
     */
    private static WeakReference<Camera> cachedCamera;

    /**
     * 起始角度，以度为单位
     */
    private RandomInt[] startAngles;     // x, y, z in turn

    /**
     * 终点角度，以度为单位
     */
    private RandomInt[] endAngles;       // x, y, z in turn

    /**
     * 旋转中心点的相对位置，以目标区域宽高的百分比为百分点
     */
    private int[] pivotPercent = {50, 50};   // x, y

    /**
     * This is the shared Camera. transform wraps its rotations in save and restore so that no
     * instance leaves the camera rotated for the next one.
     */
    private Camera camera;

    /**
     * 旋转中心点的绝对位置，以像素为单位
     */
    private int[] pixelPivot;

    public RotateThreeDAnimParam(byte type) {
        super(type);
        if (type != 5) throw new IllegalArgumentException(
            "Rotate3DAnimParam must has type TYPE_3D_ROTATE");
        this.flags = 32;
        // A new Camera is made and cached only when none exists yet or the weak reference has been
        // cleared.
        if (cachedCamera == null || cachedCamera.get() == null) {
            Camera c = new Camera();
            cachedCamera = new WeakReference<Camera>(c);
            camera = c;
        } else {
            camera = cachedCamera.get();
        }
    }

    /**
     * 此类动画参数成功设置startAngles和endAngles时才有效
     */
    @Override
    public boolean isValid() {
        // When group is 1, the pivot is taken from pixelPivot instead of pivotPercent, so
        // pixelPivot must already exist.
        return startAngles != null && endAngles != null
            && (group != 1 || pixelPivot != null);
    }

    /**
     * 设置起始角度，传入{@link RandomInt}. <br /> <b>至少传入3个参数，分别对应X, Y, Z轴。</b>
     */
    @Override
    public void setRandomStart(RandomInt... objs) {
        // Fewer than three values clears both angle arrays, not just the start array, so isValid
        // stays false until both setters succeed again.
        if (objs == null || objs.length < 3) {
            startAngles = null;
            endAngles = null;
        } else {
            startAngles = new RandomInt[3];
            startAngles[0] = objs[0];
            startAngles[1] = objs[1];
            startAngles[2] = objs[2];
        }
    }

    /**
     * 设置结束角度，传入{@link RandomInt}. <br /> <b>至少传入3个参数，分别对应X, Y, Z轴。</b>
     */
    @Override
    public void setRandomEnd(RandomInt... objs) {
        if (objs == null || objs.length < 3) {
            startAngles = null;
            endAngles = null;
        } else {
            endAngles = new RandomInt[3];
            endAngles[0] = objs[0];
            endAngles[1] = objs[1];
            endAngles[2] = objs[2];
        }
    }

    /**
     * <b>至少传入两个参数，依次是X, Y轴上的相对中心点位置</b>
     */
    @Override
    public void setIntValues(int... objs) {
        if (objs == null || objs.length < 2) return;
        pivotPercent[0] = objs[0];
        pivotPercent[1] = objs[1];
    }

    /**
     * 三维旋转变换
     *
     * @param progress 当前进度
     * @param range    动画起始结束参数
     * @param args     动画作用目标
     */
    @Override
    public void transform(float progress, AnimRange range,
                     AnimArgs args) {
        if (args.bounds == null) return;

        // For group 0, the pivot is recomputed on every frame with integer division. A width of
        // 200 and a height of 101 at 50 percent give 100 and 50.
        if (group == 0) {
            if (pixelPivot == null) pixelPivot = new int[2];
            pixelPivot[0] = pivotPercent[0] * args.currentBounds.width() / 100;
            pixelPivot[1] = pivotPercent[1] * args.currentBounds.height() / 100;
        }

        // The pivot is relative to the target, so left and top are added. A pivot of 100, 50 with
        // bounds starting at 10, 20 gives a turn centre of 110, 70.
        float px = pixelPivot[0] + args.currentBounds.left;  // 旋转中心点X坐标
        float py = pixelPivot[1] + args.currentBounds.top;   // 旋转中心点Y坐标

        int[] startF = (int[]) range.start;
        int[] endF = (int[]) range.end;
        // Each axis is interpolated linearly. A start of 0 and an end of 90 at progress 0.5 give
        // 45 degrees.
        float degreeX = startF[0] + (endF[0] - startF[0]) * progress;
        float degreeY = startF[1] + (endF[1] - startF[1]) * progress;
        float degreeZ = startF[2] + (endF[2] - startF[2]) * progress;

        if (args.initialMatrix == null) {
            args.initialMatrix = new Matrix();
            args.matrix = new Matrix();
        }

        Camera camera = this.camera;
        Matrix m = args.matrix;
        camera.save();
        camera.rotateX(degreeX);   //让camera在x轴方向上旋转degreeX
        camera.rotateY(degreeY);   //让camera在y轴方向上旋转degreeY
        camera.rotateZ(degreeZ);   //让camera在z轴方向上旋转degreeZ
        // getMatrix overwrites m, so anything args.matrix held before is replaced rather than
        // combined.
        camera.getMatrix(m);  //将旋转变换作用到matrix上
        camera.restore();
        
        // The camera rotates about the origin. Moving the pivot to the origin first and back
        // afterwards makes the rotation happen about px, py.
        m.preTranslate(-px, -py);  //以旋转中心点为中心进行变换
        m.postTranslate(px, py);
    }

    @Override
    public AnimRange createRange() {
        int[] startF = new int[3];
        int[] endF = new int[3];
        return new AnimRange(startF, endF);
    }


    /**
     * 为旋转动画生成start, end参数
     */
    @Override
    public void initRange(AnimRange range) {
        int[] startF = (int[]) range.start;
        int[] endF = (int[]) range.end;
        for (int i = 0; i < 3; i++) {
            // Call this only when isValid is true, because a null angle array makes the loop throw
            // NullPointerException. Each call draws new random values.
            startF[i] = startAngles[i].next();
            endF[i] = endAngles[i].next();
        }
    }

    /**
     * 输出特定参数的前后两幅图，并合起来判断需要的刷新区域
     */
    @Override
    public void computeDirtyRect(float pre, float post, Rect pivotBounds,
                  Rect outRect) {
        AnimArgs args = new AnimArgs();
        args.initialMatrix = new Matrix();
        args.matrix = new Matrix();
        args.bounds = pivotBounds;
        args.currentBounds = pivotBounds;
        RectF rect = new RectF(pivotBounds);

        AnimRange range = createRange();
        initRange(range);
        
        transform(pre, range, args);
        
        args.matrix.mapRect(rect);
        // The mapped corners are truncated to ints. The second pass, at post, is then unioned in,
        // so one rect covers both frames.
        outRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        
        rect.set(pivotBounds);
        args.reset();
        args.bounds = pivotBounds;
        args.currentBounds = pivotBounds;
        transform(post, range, args);
        args.matrix.mapRect(rect);
        outRect.union((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }
}
