package com.baidu.input.meeting.ui.view;

public interface OnContentPointListener {
    void onTouchPoint(int x, int y);
}
