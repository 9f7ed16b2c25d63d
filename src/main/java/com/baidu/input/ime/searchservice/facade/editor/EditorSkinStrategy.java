/*
 * Search editor colours read from the loaded skin. The keymap's searchEdit parameter supplies
 * style keys, and each getter looks its key up in KeymapLoader.rootCss. The left key gives the
 * background; the right key gives the text colour (normal) and the selection colour (pressed); the
 * height key gives the cursor. A missing style yields 0.
 */
package com.baidu.input.ime.searchservice.facade.editor;

import android.graphics.Color;

import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.SearchEditParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;

/**
 * 皮肤支持
 */
class EditorSkinStrategy implements ISearchEditorFacade {

    private SearchEditParam editParam;

    /**
     * Without a keymap, editParam stays null and isAvailable returns false; the getters must not
     * be called in that case.
     */
    public EditorSkinStrategy() {
        if (Global.imeService.softKeyboardView.keymap != null) {
            editParam = Global.imeService.softKeyboardView.keymap.searchEdit;
        }
    }

    @Override
    public boolean isAvailable() {
        return editParam != null;
    }

    @Override
    public int getBackgroundColor() {
        StyleParam styleParam = KeymapLoader.rootCss.getStyle(editParam.getLeft());
        return styleParam != null ? styleParam.normalColor : 0;
    }

    @Override
    public int getTextColor() {
        StyleParam styleParam = KeymapLoader.rootCss.getStyle(editParam.getRight());
        return styleParam != null ? styleParam.normalColor : 0;
    }

    @Override
    public int getSelectionColor() {
        StyleParam styleParam = KeymapLoader.rootCss.getStyle(editParam.getRight());
        return styleParam != null ? styleParam.pressedColor : 0;
    }

    @Override
    public int getCursorColor() {
        StyleParam styleParam = KeymapLoader.rootCss.getStyle(editParam.getHeight());
        return styleParam != null ? styleParam.normalColor : 0;
    }

    @Override
    public int getHintColor() {
        int color = getBackgroundColor();
        // Halves the background alpha using integer math, for example 255 * 50 / 100 = 127, and
        // keeps the RGB channels unchanged.
        return Color.argb(Color.alpha(color) * 50 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }
}
