/*
 * Animates a colour through four channel values fixed when the generators are set, with night-mode
 * conversion applied at that moment. transform blends each channel linearly and passes the packed
 * ARGB result to setColor. No AnimRange is used, so createRange returns null and initRange does
 * nothing.
 */
package com.baidu.input.ime.params.anim.param;

import android.graphics.Color;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.anim.AnimArgs;
import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.AnimRange;
import com.baidu.input.ime.params.anim.RandomInt;
import com.baidu.util.GraphicsLibrary;

public class ColorAnimParam extends AnimParam
{

    public ColorAnimParam(byte byte0)
    {
        super(byte0);
        if(byte0 != 6)
        {
            throw new IllegalArgumentException("ColorAnimParam must has type TYPE_COLOR");
        } else
        {
            flags = 64;
            return;
        }
    }

    public void setRandomStart(RandomInt... arandomint)
    {
        // Exactly four generators are needed; any other count keeps earlier colours. Each value is
        // drawn once here, so later runs repeat the same colours until this is called again.
        if(arandomint != null && arandomint.length == 4)
        {
            startColors = new int[4];
            for(int i = 0; i < 4; i++)
            {
                int j = arandomint[i].next();
                // Night mode is read when the colours are set, so a later mode change leaves the
                // stored values as they are.
                if(ServiceLocator3.getConfig().isNightMode())
                    j = GraphicsLibrary.changeToNightMode(j);
                startColors[i] = j;
            }

        }
    }

    public void setRandomEnd(RandomInt... arandomint)
    {
        if(arandomint != null && arandomint.length == 4)
        {
            endColors = new int[4];
            for(int i = 0; i < 4; i++)
            {
                int j = arandomint[i].next();
                if(ServiceLocator3.getConfig().isNightMode())
                    j = GraphicsLibrary.changeToNightMode(j);
                endColors[i] = j;
            }

        }
    }

    public boolean isValid()
    {
        return startColors != null && endColors != null;
    }

    // Channels 0-2 are red, green, blue; channel 3 is alpha.
    public void transform(float f, AnimRange animrange, AnimArgs animargs)
    {
        // Example: a red start of 0 and end of 255 at progress 0.5 gives 127.5, stored as 127.
        int i = (int)((float)startColors[0] + (float)(endColors[0] - startColors[0]) * f);
        int j = (int)((float)startColors[1] + (float)(endColors[1] - startColors[1]) * f);
        int k = (int)((float)startColors[2] + (float)(endColors[2] - startColors[2]) * f);
        int l = (int)((float)startColors[3] + (float)(endColors[3] - startColors[3]) * f);
        animargs.setColor(Color.argb(l, i, j, k));
    }

    public void initRange(AnimRange animrange)
    {
    }

    public AnimRange createRange()
    {
        return null;
    }

    int startColors[];
    int endColors[];
}
