/*
 * Draws the whole key layer live each frame by passing the loader the shift state and a render
 * state whose isKeyVisible reports false for missing, special and ready-to-draw keys. It is not
 * cacheable, which turns off KeymapRender's per-key insect redraw.
 */
package com.baidu.input.ime.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.enumtype.FacadeState;

public class RealTimeRenderStrategy extends AbsKeymapRenderStrategy
{
    public RealTimeRenderStrategy(byte keymapType, KeymapRender render)
    {
        super(keymapType, render);
    }

    @Override
    public void release()
    {
        // With the loader dropped, draw does nothing until init supplies a loader again.
        loader = null;
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        if (loader != null) {
            loader.drawAll(canvas, paint, render.isShifted(), getRenderState());
        }
    }

    @Override
    public boolean isCacheable()
    {
        return false;
    }

    @Override
    protected IRenderState createRenderState()
    {
        return new IRenderState()
        {
            @Override
            public boolean isKeyVisible(int index)
            {
                // Evaluated on every call, so it follows the render's current key array and
                // special-key indexes.
                KeyParam key = render.getKey(index);
                return key != null
                        && !render.isSpecialKey(index)
                        && !key.isReadyToDraw();
            }

            @Override
            public FacadeState getFacadeState(KeyParam key)
            {
                return key.getFacadeState();
            }
        };
    }
}
