package com.baidu.input.layout.widget.onbottomload;

public interface IOnBottomLoadListener {
    void onBottomLoad();
}
