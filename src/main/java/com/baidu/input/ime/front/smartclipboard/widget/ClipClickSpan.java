package com.baidu.input.ime.front.smartclipboard.widget;

import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.input.ime.front.recognition.RecognitionManager;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.recognition.SymbolResult;
import com.baidu.input.ime.front.smartclipboard.callback.ClipContentCallback;

/**
 * A recognized symbol in the clipboard text: a click performs the action of its type, such as
 * dialing a number or opening an address, and then reports the click.
 */
public class ClipClickSpan extends ClickableSpan {

    private final String text;
    private final ClipContentCallback callback;

    public ClipClickSpan(String text, ClipContentCallback callback) {
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        SymbolResult result = RecognitionManager.getInstance(widget.getContext()).recognize(text.trim());
        SymbolData data = result == null ? null : result.getBestMatch();
        if (data != null) {
            data.getType().performAction(widget.getContext(), data);
        }
        if (callback != null) {
            callback.click();
        }
    }
}
