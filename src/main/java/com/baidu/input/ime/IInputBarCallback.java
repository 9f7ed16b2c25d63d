package com.baidu.input.ime;

import android.graphics.Rect;

/**
 * What the quadratic input bar tells the candidate area that draws it.
 */
public interface IInputBarCallback {

    void onInvalidateRect(Rect rect);

    void onDismiss();

    void onHideInputBar();

    void onShowInputBar();

    void onInputBarStateChange(byte state);

    void onWidthChanged(int width, int maxWidth);

    void onOffsetChanged(int offset, int width);
}
