/*
 * Animates alpha by drawing random start and end values and blending between them linearly. The
 * values are fixed when a range is created or initialized. transform then maps each progress value
 * to an alpha in AnimArgs.
 */
package com.baidu.input.ime.params.anim.param;

import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;

public class AlphaAnimParam extends AnimParam
{

    public AlphaAnimParam(byte byte0)
    {
        super(byte0);
        alphaStart = new RandomInt(255);
        alphaEnd = new RandomInt(255);
        if(byte0 != 0)
        {
            throw new IllegalArgumentException("AlphaAnimParam must has type TYPE_ALPHA");
        } else
        {
            flags = 1;
            return;
        }
    }

    /**
     * Only a single generator is accepted; any other count leaves the current one in place.
     */
    public void setRandomStart(RandomInt... arandomint)
    {
        if(arandomint != null && arandomint.length == 1)
            alphaStart = arandomint[0];
    }

    public void setRandomEnd(RandomInt... arandomint)
    {
        if(arandomint != null && arandomint.length == 1)
            alphaEnd = arandomint[0];
    }

    public void transform(float f, AnimRange animrange, AnimArgs animargs)
    {
        int i = ((Integer)animrange.start).intValue();
        // Linear blend truncated to int: start 0 and end 255 at progress 0.5 gives 127.5, stored
        // as 127.
        animargs.alpha = (int)((float)i + (float)(((Integer)animrange.end).intValue() - i) * f);
    }

    public void initRange(AnimRange animrange)
    {
        // Draws fresh values on each call, so every run can get a different start and end.
        animrange.set(alphaStart.next(), alphaEnd.next());
    }

    public AnimRange createRange()
    {
        return new AnimRange(Integer.valueOf(alphaStart.next()), Integer.valueOf(alphaEnd.next()));
    }

    RandomInt alphaStart;
    RandomInt alphaEnd;
}
