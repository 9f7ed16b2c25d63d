/*
 * Strategy contract used by KeymapRender. init receives the loader on each show, release runs on
 * hide, draw paints the key layer, and isCacheable decides whether per-key insect redraws happen.
 */
package com.baidu.input.ime.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.enumtype.FacadeState;

public interface IKeymapRenderStrategy
{
    void draw(Canvas canvas, Paint paint);

    void init(KeymapLoader loader);

    void release();

    boolean isCacheable();

    interface IRenderState
    {
        boolean isKeyVisible(int index);

        FacadeState getFacadeState(KeyParam key);
    }
}
