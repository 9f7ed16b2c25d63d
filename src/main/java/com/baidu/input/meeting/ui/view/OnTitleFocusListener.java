package com.baidu.input.meeting.ui.view;

public interface OnTitleFocusListener {
    void onTitleFocusChange(boolean focus);
}
