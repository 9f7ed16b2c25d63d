/*
 * Public entry point for search editor colours: it picks a strategy once, during construction, and
 * forwards every colour getter to that strategy.
 */
package com.baidu.input.ime.searchservice.facade.editor;

import com.baidu.input.ime.searchservice.facade.AbsSearchServiceFacade;

public class SearchEditorFacade extends AbsSearchServiceFacade implements ISearchEditorFacade {

    /**
     * Assigned by initStrategy from the superclass constructor. Giving this field an initializer
     * would overwrite that choice, because field initializers run after the super constructor.
     */
    ISearchEditorFacade strategy;

    @Override
    protected void initStrategy() {
        strategy = new EditorSkinStrategy();
        // The skin strategy is kept only when its keymap supplied a searchEdit parameter;
        // otherwise the default colours are used.
        if (!strategy.isAvailable()) {
            strategy = new EditorDefaultStrategy();
        }
    }

    @Override
    public int getBackgroundColor() {
        return strategy.getBackgroundColor();
    }

    @Override
    public int getTextColor() {
        return strategy.getTextColor();
    }

    @Override
    public int getSelectionColor() {
        return strategy.getSelectionColor();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getCursorColor() {
        return strategy.getCursorColor();
    }

    @Override
    public int getHintColor() {
        return strategy.getHintColor();
    }
}
