/*
 * Scales an animation target's current bounds about a pivot, using separate X and Y factors given
 * as percents, where 100 keeps the size. Start and end values are RandomInt pairs. initRange draws
 * one int per axis into the arrays from createRange, and transform interpolates them by progress,
 * optionally reshaped per axis by interpolators chosen through setIntArray. transform rewrites
 * args.currentBounds in place and does not touch a matrix. computeDirtyRect unions the bounds at
 * two progress values.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Rect;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;

/**
 * 二维焦点缩放动画，TYPE_SCALE
 */
public class SaleAnimParam extends AnimParam {

    /**
     * 动画开始缩放率，value/100
     */
    private RandomInt[] startScale;

    /**
     * 动画结束缩放率，value/100
     */
    private RandomInt[] endScale;

    /**
     * 指定的缩放中心点，相对于目标的宽高百分比
     */
    private int[] pivotPercent = {50, 50};  // [x,y]

    /**
     * 指定的缩放中心点，绝对位置
     */
    private int[] pixelPivot = null;

    /**
     * X轴插值器，0为使用默认插值器
     */
    private byte xInterpolator = 0;

    /**
     * Y轴插值器，0为使用默认插值器
     */
    private byte yInterpolator = 0;

    public SaleAnimParam(byte type) {
        super(type);
        if (type != 3)
        	throw new IllegalArgumentException("ScaleAnimParam must has type TYPE_SCALE");
        this.flags = 8;
    }

    /**
     * 此类动画参数成功设置startScale和endScale时才有效
     */
    @Override
    public boolean isValid() {
        // Both scale arrays must be set. A group-1 instance also needs the pixel pivot that
        // setIntValues creates.
        return startScale != null && endScale != null
                && (group != 1 || pixelPivot != null);
    }

    @Override
    public void applyProgress(float progress) {
        if (group == 1 && pixelPivot != null) {
            pixelPivot[0] = (int) (pivotPercent[0] * progress);
            pixelPivot[1] = (int) (pivotPercent[1] * progress);
        }
    }

    /**
     * 设置起始缩放率，传入{@link RandomInt}. <br /> <b>至少传入2个参数，依次是X轴、Y轴上的缩放率</b>
     */
    @Override
    public void setRandomStart(RandomInt... ris) {
        // Fewer than two values clears only startScale, which makes isValid false. Any values
        // after the first two are ignored.
        if (ris == null || ris.length < 2) {
            startScale = null;
        } else {
            startScale = new RandomInt[2];
            startScale[0] = ris[0];
            startScale[1] = ris[1];
        }
    }

    /**
     * 设置结束缩放率，传入{@link RandomInt}. <br /> <b>至少传入2个参数，依次是X轴、Y轴上的缩放率</b>
     */
    @Override
    public void setRandomEnd(RandomInt... ris) {
        if (ris == null || ris.length < 2) {
            endScale = null;
        } else {
            endScale = new RandomInt[2];
            endScale[0] = ris[0];
            endScale[1] = ris[1];
        }
    }

    /**
     * 至少传入两个参数，依次是X, Y轴上的缩放中心点位置
     */
    @Override
    public void setIntValues(int... ris) {
        if (ris == null || ris.length < 2) return;
        pivotPercent[0] = ris[0];
        pivotPercent[1] = ris[1];
        // The pixel pivot is created only if group is already 1 when this runs.
        if (group == 1) {
            if (pixelPivot == null) pixelPivot = new int[2];
            pixelPivot[0] = ris[0];
            pixelPivot[1] = ris[1];
        }
    }

    @Override
    public void transform(float progress, AnimRange range, 
                  AnimArgs args) {
        if (args.bounds == null) return;
        int pivotX, pivotY;
		// For group 0, the pivot is a percent of the current bounds, using integer division.
		// Otherwise pixelPivot is a pixel offset from the top-left corner of the bounds and must
		// not be null.
		if (group == 0) {
			pivotX = pivotPercent[0] * args.currentBounds.width() / 100
					+ args.currentBounds.left;
			pivotY = pivotPercent[1] * args.currentBounds.height() / 100
					+ args.currentBounds.top;
		} else {
			pivotX = pixelPivot[0] + args.currentBounds.left;
			pivotY = pixelPivot[1] + args.currentBounds.top;
		}

        // An interpolator id of 0 uses progress unchanged. Any other id goes through
        // getInterpolator, so each axis can have its own easing.
        float fraction = (xInterpolator == 0?
        		progress : getInterpolator(xInterpolator).getInterpolation(progress));
        float fraction2 = (yInterpolator == 0?
        		progress : getInterpolator(yInterpolator).getInterpolation(progress));

		int[] startF = (int[]) range.start;
		int[] endF = (int[]) range.end;
		float xSpeed = startF[0] + (endF[0] - startF[0]) * fraction;
        // Dividing by 100 turns the percent into a factor, so 50 becomes 0.5.
        xSpeed /= 100f;
        float ySpeed = startF[1] + (endF[1] - startF[1]) * fraction2;
        ySpeed /= 100f;
        
        // Each edge keeps its side of the pivot, and its distance from the pivot is multiplied by
        // the factor and truncated toward zero. Bounds of 0, 0, 200, 100 with the pivot at 100, 50
        // and a factor of 0.5 become 50, 25, 150, 75.
        int newX1 = pivotX + (int) ((args.currentBounds.left - pivotX) * xSpeed);    // left
        int newX2 = pivotX + (int) ((args.currentBounds.right - pivotX) * xSpeed);   // right
        int newY1 = pivotY + (int) ((args.currentBounds.top - pivotY) * ySpeed);     // top
        int newY2 = pivotY + (int) ((args.currentBounds.bottom - pivotY) * ySpeed);  // bottom
        args.currentBounds.set(newX1, newY1, newX2, newY2);
    }

	@Override
    public void initRange(AnimRange range) {
		int[] startF = (int[]) range.start;
		int[] endF = (int[]) range.end;
        for (int i = 0; i < 2; i++) {
    		startF[i] = startScale[i].next();
    		endF[i] = endScale[i].next();
        }
    }

    /**
     * 输出特定参数的前后两幅图，并合起来判断需要的刷新区域
     */
    @Override
    public void computeDirtyRect(float pre, float post, Rect pivotBounds,
                  Rect outRect) {
		AnimArgs args = new AnimArgs(pivotBounds);
		AnimRange range = createRange();
		initRange(range);

		transform(pre, range, args);

		outRect.set(args.currentBounds);
		args.reset();
		transform(post, range, args);
		outRect.union(args.currentBounds);
    }

    @Override
    public void setIntArray(int[] array) {
        if (array == null || array.length < 2) return;
        // Both values are cast to byte, so only their low eight bits are kept.
        xInterpolator = (byte) array[0];
        yInterpolator = (byte) array[1];
    }

	@Override
	public AnimRange createRange() {
		int[] startF = new int[2];
		int[] endF = new int[2];
		return new AnimRange(startF, endF);
	}
}
