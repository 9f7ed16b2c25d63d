/*
 * Scales the drawing matrix in AnimArgs about a pivot, with start and end scale percentages drawn
 * per axis from random generators. The pivot comes from two integer values. Group 0 reads them as
 * percentages of the current bounds on each transform; group 1 reads them as pixel offsets that
 * applyProgress scales with progress. setIntArray picks an optional interpolator per axis.
 * computeDirtyRect runs transform at two progress values to bound the affected area.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;

public class CanvasScaleAnimParam extends AnimParam
{

    public CanvasScaleAnimParam(byte byte0)
    {
        super(byte0);
        // Defaults to 50,50, which in group 0 puts the pivot at the centre of the bounds.
        defaultScale = (new int[] {
            50, 50
        });
        pivotPixels = null;
        xInterpolator = 0;
        yInterpolator = 0;
        if(byte0 != 4)
        {
            throw new IllegalArgumentException("CanvasScaleAnimParam must has type TYPE_CANVAS_SCALE");
        } else
        {
            flags = 16;
            return;
        }
    }

    /**
     * Needs generators for both axes, and for group 1 also the pivot created by setIntValues.
     */
    public boolean isValid()
    {
        return scaleFrom != null && scaleTo != null && (group != 1 || pivotPixels != null);
    }

    public void applyProgress(float progress)
    {
        // Group 1 moves the pivot from 0 toward the set values, e.g. 40 at progress 0.5 gives 20.
        if(group == 1 && pivotPixels != null)
        {
            pivotPixels[0] = (int)((float)defaultScale[0] * progress);
            pivotPixels[1] = (int)((float)defaultScale[1] * progress);
        }
    }

    public void setRandomStart(RandomInt... arandomint)
    {
        // Fewer than two generators clears the value, which makes isValid false; entries beyond
        // the first two are ignored.
        if(arandomint == null || arandomint.length < 2)
        {
            scaleFrom = null;
        } else
        {
            scaleFrom = (new RandomInt[] {
                arandomint[0], arandomint[1]
            });
        }
    }

    public void setRandomEnd(RandomInt... arandomint)
    {
        if(arandomint == null || arandomint.length < 2)
        {
            scaleTo = null;
        } else
        {
            scaleTo = (new RandomInt[] {
                arandomint[0], arandomint[1]
            });
        }
    }

    /**
     * group is read here, so for group 1 it must already be set when this runs, or pivotPixels
     * stays null.
     */
    public void setIntValues(int... values)
    {
        if(values != null && values.length >= 2)
        {
            defaultScale[0] = values[0];
            defaultScale[1] = values[1];
            if(group == 1)
            {
                if(pivotPixels == null)
                    pivotPixels = new int[2];
                pivotPixels[0] = values[0];
                pivotPixels[1] = values[1];
            }
        }
    }

    public void transform(float progress, AnimRange animrange, AnimArgs animargs)
    {
        if(animargs.bounds == null)
            return;
        // Group 0 treats the pivot values as percentages of the current bounds.
        if(group == 0)
        {
            if(pivotPixels == null)
                pivotPixels = new int[2];
            // Integer math: 50 with a width of 200 puts the pivot 100 pixels from the left edge.
            pivotPixels[0] = (defaultScale[0] * animargs.currentBounds.width()) / 100;
            pivotPixels[1] = (defaultScale[1] * animargs.currentBounds.height()) / 100;
        }
        int start[] = (int[])animrange.start;
        int end[] = (int[])animrange.end;
        float xFraction;
        // Interpolator code 0 means linear; any other code is looked up through getInterpolator.
        if(xInterpolator == 0)
            xFraction = progress;
        else
            xFraction = getInterpolator(xInterpolator).getInterpolation(progress);
        float yFraction;
        if(yInterpolator == 0)
            yFraction = progress;
        else
            yFraction = getInterpolator(yInterpolator).getInterpolation(progress);
        // Range values are percentages: from 50 to 150 at progress 0.5 gives a factor of 1.0.
        float xScale = ((float)start[0] + xFraction * (float)(end[0] - start[0])) / 100F;
        float yScale = ((float)start[1] + yFraction * (float)(end[1] - start[1])) / 100F;
        // Both matrices are created together on first use. The scale is post-concatenated onto
        // matrix, so it composes with what earlier params applied.
        if(animargs.initialMatrix == null)
        {
            animargs.initialMatrix = new Matrix();
            animargs.matrix = new Matrix();
        }
        // Adding the bounds' top-left corner turns the relative pivot into canvas coordinates.
        animargs.matrix.postScale(xScale, yScale, pivotPixels[0] + animargs.currentBounds.left, pivotPixels[1] + animargs.currentBounds.top);
    }

    public AnimRange createRange()
    {
        // Two int pairs, x then y, filled in by initRange.
        return new AnimRange(new int[2], new int[2]);
    }

    /**
     * Needs both generator arrays set; every call draws fresh values for both axes.
     */
    public void initRange(AnimRange animrange)
    {
        int start[] = (int[])animrange.start;
        int end[] = (int[])animrange.end;
        for(int i = 0; i < 2; i++)
        {
            start[i] = scaleFrom[i].next();
            end[i] = scaleTo[i].next();
        }

    }

    /**
     * One random draw serves both fractions, so the union covers the same range at pre and post.
     */
    public void computeDirtyRect(float pre, float post, Rect pivotBounds, Rect outRect)
    {
        AnimArgs animargs = new AnimArgs(pivotBounds);
        AnimRange animrange = createRange();
        initRange(animrange);
        transform(pre, animrange, animargs);
        outRect.set(animargs.currentBounds);
        animargs.reset();
        transform(post, animrange, animargs);
        outRect.union(animargs.currentBounds);
    }

    /**
     * Values are narrowed to byte, and only the first two entries are used.
     */
    public void setIntArray(int values[])
    {
        if(values != null && values.length >= 2)
        {
            xInterpolator = (byte)values[0];
            yInterpolator = (byte)values[1];
        }
    }

    private RandomInt scaleFrom[];
    private RandomInt scaleTo[];
    private int defaultScale[];
    private int pivotPixels[];
    private byte xInterpolator;
    private byte yInterpolator;
}
