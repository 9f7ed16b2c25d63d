package com.baidu.input.emotion.widget.fabmenu;

public interface OnFabStateListener {

    void onFabOpened();

    void onFabClosed();
}
