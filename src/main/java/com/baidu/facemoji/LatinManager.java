package com.baidu.facemoji;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.input.settings.UserSettings;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.facemoji.keyboard.external.KeyboardExtManager;

/**
 * The Latin input of the overseas keyboard: letters typed on a KeyExt gather as composing text
 * in the editor, a picked suggestion replaces them, and clearing finishes what is composed.
 */
public class LatinManager {

    private final LatinListener listener;
    private final UserSettings userSettings;
    private final Object dictionaryProxy;
    private KeyboardExtManager keyboardManager;
    private final StringBuilder composing = new StringBuilder();

    private LatinManager(Builder builder) {
        listener = builder.listener;
        userSettings = builder.userSettings;
        dictionaryProxy = builder.dictionaryProxy;
    }

    public void onCreate() {
        keyboardManager = new KeyboardExtManager(listener.getInputMethodService());
    }

    public void onDestroy() {
        composing.setLength(0);
        if (keyboardManager != null) {
            keyboardManager.reset();
            keyboardManager = null;
        }
    }

    public void onStartInputView(EditorInfo info, boolean restarting) {
        composing.setLength(0);
        if (keyboardManager != null) {
            keyboardManager.setEditorInfo(info);
        }
    }

    public void onFinishInputView() {
        onComposingTextClear();
    }

    public KeyboardExt getMoreKeyboard(KeyExt key, KeyboardExt parent, int width, int height, Paint paint) {
        return keyboardManager == null ? null
                : keyboardManager.getMoreKeyboard(key, parent, width, height, paint);
    }

    public void onInput(KeyExt key, int x, int y, boolean isRepeat) {
        if (key == null || key.isFunctionKey()) {
            return;
        }
        String text = key.getOutputText();
        if (text == null) {
            text = new String(Character.toChars(key.mCode));
        }
        compose(text);
    }

    /**
     * The hint label of a key (its long-press character) is typed as the key's text.
     */
    public void onHintInput(String hint) {
        compose(hint);
    }

    private void compose(String text) {
        InputConnection ic = listener.getInputMethodService().getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        composing.append(text);
        ic.setComposingText(composing, 1);
    }

    public void onPressKey(int code, int repeatCount, boolean isSinglePointer) {
    }

    public void onReleaseKey(int code, boolean withSliding) {
    }

    public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo info) {
        InputConnection ic = listener.getInputMethodService().getCurrentInputConnection();
        composing.setLength(0);
        if (ic != null) {
            ic.commitText(info.mWord, 1);
        }
    }

    /**
     * What is composed is finished where it stands, since the input view is laid out again.
     */
    public void onOrientationChange(Configuration newConfig) {
        if (composing.length() > 0) {
            onComposingTextClear();
        }
    }

    /**
     * A selection, or a cursor away from the end of the composing text, means the editor moved
     * it: the composition ends there.
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int candidatesStart,
            int candidatesEnd, int newSelStart, int newSelEnd) {
        if (composing.length() > 0
                && (newSelStart != newSelEnd || newSelEnd != candidatesEnd)) {
            onComposingTextClear();
        }
    }

    public void onComposingTextClear() {
        composing.setLength(0);
        InputConnection ic = listener.getInputMethodService().getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public static class Builder {
        private final LatinListener listener;
        private UserSettings userSettings;
        private Object dictionaryProxy;

        public Builder(LatinListener listener) {
            this.listener = listener;
        }

        public Builder userSettings(UserSettings userSettings) {
            this.userSettings = userSettings;
            return this;
        }

        public Builder dictionaryProxy(Object dictionaryProxy) {
            this.dictionaryProxy = dictionaryProxy;
            return this;
        }

        public LatinManager build() {
            return new LatinManager(this);
        }
    }
}
