/*
 * Combines child animation params, each running over a start and end fraction of the parent's
 * progress. In type 1, transform chains the children in order, each starting from the state the
 * earlier ones left. Otherwise it runs them over overlapping windows on one AnimArgs. The range is
 * a tree: createRange and initRange build and fill one child range per child, and transform passes
 * each back to that child's update. computeDirtyRect unions the children's mapped bounds,
 * following the chained bounds in type 1.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Rect;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;

public class CompoAnimParam extends AnimParam
{


    public CompoAnimParam(byte byte0)
    {
        super(byte0);
        children = null;
        startFractions = null;
        endFractions = null;
        childArgs = null;
        if(byte0 != 7)
            throw new IllegalArgumentException("CompoAnimParam must has type TYPE_COMPO");
        else
            return;
    }

    public int getCategory()
    {
        return 1;
    }

    /**
     * Null arrays or unequal lengths make the call a no-op and keep earlier children. The arrays
     * are stored by reference.
     */
    public void setChildTimings(AnimParam aanimparam[], float af[], float af1[])
    {
        if(aanimparam == null || af == null || af1 == null || aanimparam.length != af.length || aanimparam.length != af1.length)
        {
            return;
        } else
        {
            children = aanimparam;
            startFractions = af;
            endFractions = af1;
            return;
        }
    }

    public void transform(float progress, AnimRange animrange, AnimArgs animargs)
    {
        if(children == null)
            return;
        // Type 1 runs the children one after another; otherwise they overlap by their own time windows.
        if(type == 1)
        {
            // childArgs is created once and reused; every call seeds it from the caller's args.
            if(childArgs == null)
                childArgs = new AnimArgs();
            childArgs.copyFrom(animargs, true);
            // Picks the first child whose window has not ended at progress.
            int j = 0;
            do
            {
                if(j >= children.length)
                {
                    // Past every window, the last child is used, and its fraction is clamped to 1
                    // below.
                    j = children.length - 1;
                    break;
                }
                if(progress <= endFractions[j])
                    break;
                j++;
            } while(true);
            // Earlier children are replayed to their end state, and that state becomes the
            // starting alpha, bounds and matrix of the next child. Example: with windows ending at
            // 0.3 and 0.6, at progress 0.5 child 0 replays at 1 and child 1 runs at its own
            // fraction.
            for(int k = 0; k < j; k++)
            {
                childArgs.reset();
                children[k].update(1.0F, animrange.children[k], childArgs, false);
                childArgs.initialAlpha = childArgs.alpha;
                if(childArgs.bounds != null)
                    childArgs.bounds.set(childArgs.currentBounds);
                if(childArgs.initialMatrix != null)
                    childArgs.initialMatrix.set(childArgs.matrix);
            }

            // E.g. window 0.25 to 0.75 at progress 0.5 gives 0.5.
            float fraction = (progress - startFractions[j]) / (endFractions[j] - startFractions[j]);
            if(fraction > 1.0F)
                fraction = 1.0F;
            children[j].update(fraction, animrange.children[j], childArgs, false);
            // Copied back so the caller sees the output of the current child after all earlier
            // ones.
            animargs.copyFrom(childArgs, false);
            return;
        }
        // Children before their start are skipped. Past their end the fraction is clamped to 1, so
        // window 0 to 0.5 at progress 0.8 holds the final state.
        for(int i = 0; i < children.length; i++)
            if(!(progress < startFractions[i]) && children[i] != null)
            {
                float fraction = (progress - startFractions[i]) / (endFractions[i] - startFractions[i]);
                if(fraction > 1.0F)
                    fraction = 1.0F;
                // Every running child writes into the same args, so later children apply on top of
                // earlier ones.
                children[i].update(fraction, animrange.children[i], animargs, false);
            }

    }

    /**
     * Needs children set and a range from createRange, so the child ranges line up by index.
     */
    public void initRange(AnimRange animrange)
    {
        for(int i = 0; i < children.length; i++)
            children[i].initRange(animrange.children[i]);

    }

    public void computeDirtyRect(float pre, float post, Rect pivotBounds, Rect outRect)
    {
        if(children == null)
            return;
        Rect dirtyUnion = new Rect();
        AnimRange animrange = createRange();
        initRange(animrange);
        // In type 1, each child maps the bounds where the previous child left them, then runs to
        // its end to move the bounds on for the next one.
        if(type == 1)
        {
            AnimArgs animargs = new AnimArgs(pivotBounds);
            for(int i = 0; i < children.length; i++)
            {
                children[i].mapBounds(animargs.bounds, outRect);
                if(dirtyUnion.isEmpty())
                    dirtyUnion.set(outRect);
                else
                    dirtyUnion.union(outRect);
                animargs.reset();
                children[i].update(1.0F, animrange.children[i], animargs, false);
                animargs.bounds.set(animargs.currentBounds);
            }

        } else
        {
            // Otherwise every child is mapped from the same pivot bounds.
            for(int j = 0; j < children.length; j++)
            {
                children[j].mapBounds(pivotBounds, outRect);
                if(dirtyUnion.isEmpty())
                    dirtyUnion.set(outRect);
                else
                    dirtyUnion.union(outRect);
            }

        }
        // If every child maps to an empty area, outRect ends empty.
        outRect.set(dirtyUnion);
    }

    public AnimRange createRange()
    {
        // Needs children set; each child builds its own range, which is null for params such as
        // ColorAnimParam.
        int i = children.length;
        AnimRange childRanges[] = new AnimRange[i];
        for(int j = 0; j < i; j++)
            childRanges[j] = children[j].createRange();

        return new AnimRange(childRanges);
    }

    public boolean isValid()
    {
        return children != null;
    }

    private AnimParam children[] = null;
    private float startFractions[] = null;
    private float endFractions[] = null;
    private AnimArgs childArgs = null;
}
