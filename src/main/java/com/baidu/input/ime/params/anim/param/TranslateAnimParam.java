/*
 * Moves an animation target by offsetting args.currentBounds. The X and Y offsets are percents of
 * the target's size for group 0 and pixels for group 1. Start and end offsets are RandomInt pairs.
 * initRange draws one int per axis into the arrays from createRange, and transform interpolates
 * them by progress, with an optional interpolator per axis. For group 1, the setters also keep
 * pixel RandomInts built from the inputs, and applyProgress scales these by progress and writes
 * them into the working offsets. computeDirtyRect unions the bounds at two progress values.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Rect;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;

public class TranslateAnimParam extends AnimParam {

    /**
     * 开始位置偏移，若传入{@link RandomInt}类型，可以达到随机效果
     */
    private RandomInt[] startOffset;

    /**
     * 结束位置偏移，若传入{@link RandomInt}类型，可以达到随机效果
     */
    private RandomInt[] endOffset;

    /**
     * 开始位置像素偏移
     */
    private RandomInt[] pixelStartOffset;

    /**
     * 结束位置像素偏移
     */
    private RandomInt[] pixelEndOffset;

    /**
     * X轴插值器，0为使用默认插值器
     */
    private byte xInterpolator = 0;

    /**
     * Y轴插值器，0为使用默认插值器
     */
    private byte yInterpolator = 0;

    public TranslateAnimParam(byte type) {
        super(type);
        if (type != 2) throw new IllegalArgumentException(
            "TranslateAnimParam must has type TYPE_TRANSLATE");
        this.flags = 4;
    }

    /**
     * 此类动画参数须同时成功设置startOffset和endOffset时才有效
     */
    @Override
    public boolean isValid() {
        // For group 1, the pixel arrays must also exist. The setters fill them only when group is
        // already 1.
        return (startOffset != null && endOffset != null) &&
           (group != 1 || 
            (pixelStartOffset != null && pixelEndOffset != null));
    }

    @Override
    public void applyProgress(float progress) {
        // Each working range becomes the pixel range times progress, truncated, so a pixel range
        // of 10 to 30 at progress 0.5 becomes 5 to 15. The setters store the passed RandomInt
        // objects themselves in startOffset and endOffset, so these set calls change the caller's
        // objects.
        if (group == 1) { 
            if (startOffset != null) {
                // 按progress缩放像素偏移的最小值和最大值
                int x1 = (int) (pixelStartOffset[0].getMinValue() * progress);
                int x2 = (int) (pixelStartOffset[0].getMaxValue() * progress);
                startOffset[0].set(x1, x2);
                int y1 = (int) (pixelStartOffset[1].getMinValue() * progress);
                int y2 = (int) (pixelStartOffset[1].getMaxValue() * progress);
                startOffset[1].set(y1, y2);
            }
            if (endOffset != null) {
                int x1 = (int) (pixelEndOffset[0].getMinValue() * progress);
                int x2 = (int) (pixelEndOffset[0].getMaxValue() * progress);
                endOffset[0].set(x1, x2);
                int y1 = (int) (pixelEndOffset[1].getMinValue() * progress);
                int y2 = (int) (pixelEndOffset[1].getMaxValue() * progress);
                endOffset[1].set(y1, y2);
            }
        }
    }
    
    /**
     * 设置开始位置偏移。<br /> <b>至少传入2个参数，依次是X坐标、Y坐标的位移</b>
     */
    @Override
    public void setRandomStart(RandomInt... ris) {
        if (ris == null || ris.length < 2) {
            startOffset = null;
            pixelStartOffset = null;
        } else {
            startOffset = new RandomInt[2];
            startOffset[0] = ris[0];
            startOffset[1] = ris[1];
            // Pixel copies are kept only when group is already 1 when this runs. A call with too
            // few values clears them along with startOffset.
            if (group == 1) {
                if (pixelStartOffset == null) pixelStartOffset = new RandomInt[2];
                pixelStartOffset[0] = new RandomInt(ris[0]);
                pixelStartOffset[1] = new RandomInt(ris[1]);
            }
        }
    }

    /**
     * 设置结束位置偏移。<br /> <b>至少传入2个参数，依次是X坐标、Y坐标的位移</b>
     */
    @Override
    public void setRandomEnd(RandomInt... ris) {
        if (ris == null || ris.length < 2) {
            endOffset = null;
            pixelEndOffset = null;
        } else {
            endOffset = new RandomInt[2];
            endOffset[0] = ris[0];
            endOffset[1] = ris[1];
            if (group == 1) {
                if (pixelEndOffset == null) pixelEndOffset = new RandomInt[2];
                pixelEndOffset[0] = new RandomInt(ris[0]);
                pixelEndOffset[1] = new RandomInt(ris[1]);
            }
        }
    }

    @Override
    public void transform(float progress, AnimRange range, 
                  AnimArgs args) {
        if (args.bounds == null) return;

        float fraction = (xInterpolator == 0?
                          progress : getInterpolator(xInterpolator).getInterpolation(progress));
        float fraction2 = (yInterpolator == 0?
                          progress : getInterpolator(yInterpolator).getInterpolation(progress));

		int[] startF = (int[]) range.start;
		int[] endF = (int[]) range.end;
		// The cast after interpolation truncates toward zero. A start of 0 and an end of 50 at
		// fraction 0.5 give 25.
		int xOffset = (int) (startF[0]
				+ (endF[0] - startF[0]) * fraction);
        int yOffset = (int) (startF[1]
                + (endF[1] - startF[1]) * fraction2);

        // For group 0, the offset is a percent of args.bounds, not currentBounds, so size changes
        // from earlier steps do not alter the distance. For example, 25 percent of a width of 200
        // is 50 pixels.
        if (group == 0) {
        	// 目标自身相对移动
            xOffset = xOffset * (args.bounds.width()) / 100;
            yOffset = yOffset * args.bounds.height() / 100;
        }
        // The offset is added to the current bounds in place, so the result builds on whatever
        // earlier steps left there.
        args.currentBounds.offset(xOffset, yOffset);
    }

    @Override
    public void initRange(AnimRange range) {
		int[] startF = (int[]) range.start;
		int[] endF = (int[]) range.end;
        for (int i = 0; i < 2; i++) {
    		// Call this only when isValid is true, because null offset arrays make the loop throw
    		// NullPointerException.
    		startF[i] = startOffset[i].next();
    		endF[i] = endOffset[i].next();
        }
    }

    @Override
    public AnimRange createRange() {
		int[] startF = new int[2];
		int[] endF = new int[2];
		return new AnimRange(startF, endF);
    }

    @Override
    public void computeDirtyRect(float pre, float post, Rect pivotBounds,
                  Rect outRect) {
		AnimArgs args = new AnimArgs(pivotBounds);
		AnimRange range = createRange();
		initRange(range);

		transform(pre, range, args);

		// The bounds at pre and at post are unioned, so the redraw area covers both frames.
		outRect.set(args.currentBounds);
		args.reset();
		transform(post, range, args);
		outRect.union(args.currentBounds);
    }

    @Override
    public void setIntArray(int[] array) {
        if (array == null || array.length < 2) return;
        xInterpolator = (byte) array[0];
        yInterpolator = (byte) array[1];
    }
}
