package com.baidu.facemoji;

import android.inputmethodservice.InputMethodService;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.keyboard.external.KeyboardExt;

/**
 * What the Latin input engine asks of the input method service that hosts it.
 */
public interface LatinListener {
    InputMethodService getInputMethodService();

    void invalidateKeyboard(int keyboardId, KeyboardExt keyboard);

    void showSuggestionStrip(SuggestedWords suggestedWords);

    void showGesturePreviewAndSuggestionStrip(SuggestedWords suggestedWords,
            boolean dismissGestureFloatingPreviewText);

    void showEmojiKeyboard();
}
