/*
 * Shared base for keymap strategies: it holds the keymap type and the owning render, takes the
 * loader in init, and builds its render state once in the constructor.
 */
package com.baidu.input.ime.render;

import com.baidu.input.ime.params.KeymapLoader;

/**
 * 抽象keymap渲染策略
 */
abstract class AbsKeymapRenderStrategy implements IKeymapRenderStrategy
{
    protected final byte type;
    protected final KeymapRender render;

    protected KeymapLoader loader;
    private IRenderState renderState;

    /**
     * createRenderState runs here after type and render are set but before any subclass field
     * initializers run, so overrides can rely only on those two fields.
     */
    public AbsKeymapRenderStrategy(byte keymapType, KeymapRender render)
    {
        this.type = keymapType;
        this.render = render;
        this.renderState = createRenderState();
    }

    protected abstract IRenderState createRenderState();

    @Override
    public void init(KeymapLoader loader)
    {
        this.loader = loader;
    }

    protected IRenderState getRenderState()
    {
        return renderState;
    }
}
