/*
 * Fallback search editor colours, built from fixed ARGB constants, a theme foreground and a colour
 * resource. Each colour is converted for night mode when ImePref.nightMode is set. This strategy
 * always reports itself available, so the facade can use it whenever the skin strategy cannot.
 */
package com.baidu.input.ime.searchservice.facade.editor;

import android.support.v4.content.ContextCompat;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

class EditorDefaultStrategy implements ISearchEditorFacade {

    @Override
    public int getBackgroundColor() {
        return applyNightMode(0xFF000000);
    }

    @Override
    public int getTextColor() {
        return applyNightMode(0xFF888888);
    }

    @Override
    public int getSelectionColor() {
        int color = 0xFF444444;
        return ImePref.nightMode ? GraphicsLibrary.changeToNightMode(color) : color;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getCursorColor() {
        // With HwTheme enabled, the cursor follows the theme foreground instead of the fixed
        // constant, and both go through the night-mode conversion.
        if (HwTheme.isEnabled()) {
            return applyNightMode(ThemeColors.getFgColor());
        }
        return applyNightMode(0xFF478CFF);
    }

    @Override
    public int getHintColor() {
        return applyNightMode(ContextCompat.getColor(Global.getAppContext(), R.color.searchEditorHint));
    }

    private int applyNightMode(int color) {
        return ImePref.nightMode ? GraphicsLibrary.changeToNightMode(color) : color;
    }
}
