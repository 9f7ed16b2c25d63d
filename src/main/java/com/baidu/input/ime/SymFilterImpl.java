/*
 * Implements SymFilter against Global.imeService.inputEventHandler, and reads the input bar text
 * to detect a bare URL scheme.
 */
package com.baidu.input.ime;

import android.text.TextUtils;

import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.pub.Global;

/**
 * Forwards symbol commits to the IME's input handler.
 */
public class SymFilterImpl implements SymFilter {

    @Override
    public void commitChar(int codePoint) {
        Global.imeService.inputEventHandler.onCharKey(codePoint);
    }

    @Override
    public void finishComposition() {
        Global.imeService.inputEventHandler.finishComposing();
    }

    @Override
    public boolean isUrlContext() {
        InputBarState inputBarState = Global.imeService.softKeyboardView.getInputBarState();
        if (inputBarState != null) {
            String text = inputBarState.buildDisplayText(false);
            if (!TextUtils.isEmpty(text)) {
                // The text is lowercased and apostrophes are removed, so "Ht'tp" matches. Only an
                // exact whole-text match counts, so "https:" or "www" returns false.
                String textContext = text.toLowerCase().replaceAll("'", "");
                return "http".equals(textContext)
                        || "https".equals(textContext)
                        || "ftp".equals(textContext);
            }
        }
        return false;
    }
}
