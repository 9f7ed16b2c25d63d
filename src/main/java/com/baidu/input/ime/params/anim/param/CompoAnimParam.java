package com.baidu.input.ime.params.anim.param;

import android.graphics.Rect;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;

/**
 * Drives child params, each over its own start-to-end fraction of the parent's progress. Type must
 * be 7.
 */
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
     * Null or mismatched arrays leave the previous children unchanged. Each start must be below
     * its end, or the window fraction divides by zero.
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

    public void transform(float f, AnimRange animrange, AnimArgs animargs)
    {
        if(children == null)
            return;
        // Type 1 runs the children one after another; otherwise they overlap by their own time windows.
        if(type == 1)
        {
            if(childArgs == null)
                childArgs = new AnimArgs();
            childArgs.copyFrom(animargs, true);
            // Picks the first child whose window has not ended at f.
            int j = 0;
            do
            {
                if(j >= children.length)
                {
                    j = children.length - 1;
                    break;
                }
                if(f <= endFractions[j])
                    break;
                j++;
            } while(true);
            // Earlier children are applied at their final state, and that state becomes the base
            // for the next child, so their effects chain.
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

            // E.g. window 0.25 to 0.75 at f 0.5 gives 0.5.
            float f1 = (f - startFractions[j]) / (endFractions[j] - startFractions[j]);
            if(f1 > 1.0F)
                f1 = 1.0F;
            children[j].update(f1, animrange.children[j], childArgs, false);
            animargs.copyFrom(childArgs, false);
            return;
        }
        // Children before their start are skipped. Past their end the fraction is clamped to 1, so
        // window 0 to 0.5 at f 0.8 holds the final state.
        for(int i = 0; i < children.length; i++)
            if(!(f < startFractions[i]) && children[i] != null)
            {
                float f2 = (f - startFractions[i]) / (endFractions[i] - startFractions[i]);
                if(f2 > 1.0F)
                    f2 = 1.0F;
                children[i].update(f2, animrange.children[i], animargs, false);
            }

    }

    /**
     * children must be set, as isValid checks.
     */
    public void initRange(AnimRange animrange)
    {
        for(int i = 0; i < children.length; i++)
            children[i].initRange(animrange.children[i]);

    }

    public void computeDirtyRect(float f, float f1, Rect rect1, Rect rect2)
    {
        if(children == null)
            return;
        Rect rect3 = new Rect();
        AnimRange animrange = createRange();
        initRange(animrange);
        // In sequence mode each child's bounds start from where the previous child ended.
        if(type == 1)
        {
            AnimArgs animargs = new AnimArgs(rect1);
            for(int i = 0; i < children.length; i++)
            {
                children[i].mapBounds(animargs.bounds, rect2);
                if(rect3.isEmpty())
                    rect3.set(rect2);
                else
                    rect3.union(rect2);
                animargs.reset();
                children[i].update(1.0F, animrange.children[i], animargs, false);
                animargs.bounds.set(animargs.currentBounds);
            }

        } else
        {
            for(int j = 0; j < children.length; j++)
            {
                children[j].mapBounds(rect1, rect2);
                if(rect3.isEmpty())
                    rect3.set(rect2);
                else
                    rect3.union(rect2);
            }

        }
        rect2.set(rect3);
    }

    /**
     * One sub-range per child, indexed the same as children.
     */
    public AnimRange createRange()
    {
        int i = children.length;
        AnimRange aanimrange[] = new AnimRange[i];
        for(int j = 0; j < i; j++)
            aanimrange[j] = children[j].createRange();

        return new AnimRange(aanimrange);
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
