/*
 * Rotates an animation target in the plane by adding a rotation about a pivot onto args.matrix.
 * The start and end angles are RandomInt values that default to RandomInt.ZERO. initRange draws
 * one int each into the boxed Integers that createRange provides, and transform interpolates
 * between them by progress. For group 0 the pivot is a percent of the current bounds; for group 1
 * it is a pixel offset set by setIntValues and rescaled by applyProgress. computeDirtyRect runs
 * transform at two progress values on a scratch AnimArgs and unions the mapped bounds.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;

/**
 * 二维旋转动画
 */
public class RotationAnimParam extends AnimParam {

    /**
     * 旋转起始角度，以度为单位
     */
    private RandomInt startAngle = RandomInt.ZERO;

    /**
     * 旋转终止角度，以度为单位
     */
    private RandomInt endAngle = RandomInt.ZERO;

    /**
     * 指定的旋转中心点，相对于目标的宽高百分比
     */
    private int[] pivotPercent = {50, 50};  // [x,y]，以百分比值保存

    /**
     * 指定的旋转中心点，绝对位置
     */
    private int[] pixelPivot = null;

    public RotationAnimParam(byte type) {
        super(type);
        if (type != 1) throw new IllegalArgumentException(
            "RotateAnimParam must has type TYPE_ROTATE");
        this.flags = 2;
    }

    @Override
    public boolean isValid() {
        // Both angles always have defaults, so the only invalid case is a group-1 instance with no
        // pixel pivot.
        return group != 1 || pixelPivot != null;
    }

    @Override
    public void applyProgress(float progress) {
        // The pixel pivot is rebuilt from the stored percentages and truncated. A pivotPercent of
        // 40 at progress 0.5 gives 20.
        if (group == 1 && pixelPivot != null) {
            pixelPivot[0] = (int) (pivotPercent[0] * progress);
            pixelPivot[1] = (int) (pivotPercent[1] * progress);
        }
    }
    

    /**
     * 设置起始角度，传入{@link RandomInt}.
     */
    @Override
    public void setRandomStart(RandomInt... objs) {
        if (objs == null || objs.length < 1) return;
        startAngle = objs[0];
    }

    /**
     * 设置结束角度，传入{@link RandomInt}.
     */
    @Override
    public void setRandomEnd(RandomInt... objs) {
        if (objs == null || objs.length < 1) return;
        endAngle = objs[0];
    }

    /**
     * 至少传入两个参数，依次是X, Y轴上的中心点位置
     */
    @Override
    public void setIntValues(int... objs) {
        if (objs == null || objs.length < 2) return;
        pivotPercent[0] = objs[0];
        pivotPercent[1] = objs[1];
        // pixelPivot is created only if group is already 1 when this runs. If group is set
        // afterwards, pixelPivot stays null and isValid returns false.
        if (group == 1) {
            if (pixelPivot == null) pixelPivot = new int[2];
            pixelPivot[0] = objs[0];
            pixelPivot[1] = objs[1];
        }
    }

    @Override
    public void transform(float progress, AnimRange range, 
                  AnimArgs args) {
        if (args.bounds == null) return;

        if (group == 0) {
            if (pixelPivot == null) pixelPivot = new int[2];
            pixelPivot[0] = pivotPercent[0] * args.currentBounds.width() / 100;
            pixelPivot[1] = pivotPercent[1] * args.currentBounds.height() / 100;
        }

        int start = (Integer) range.start;
        int end = (Integer) range.end;
        // For example, a start of 0 and an end of 360 at progress 0.25 give 90 degrees.
        float degree = start + (end - start) * progress;

        if (args.initialMatrix == null) {
            args.initialMatrix = new Matrix();
            args.matrix = new Matrix();
        }
        Matrix m = args.matrix;
        // postRotate adds to what args.matrix already holds instead of replacing it. Earlier
        // transforms in the matrix are kept, and this rotation is applied after them.
        m.postRotate(degree, pixelPivot[0] + args.currentBounds.left,
            pixelPivot[1] + args.currentBounds.top);
    }

    @Override
    public void initRange(AnimRange range) {
        range.start = startAngle.next();
        range.end = endAngle.next();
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
        outRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        
        rect.set(pivotBounds);
        args.reset();
        args.bounds = pivotBounds;
        args.currentBounds = pivotBounds;
        transform(post, range, args);
        args.matrix.mapRect(rect);
        outRect.union((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

	@Override
	public AnimRange createRange() {
		return new AnimRange(Integer.valueOf(0), Integer.valueOf(0));
	}
}
