package com.baidu.input.ime.viewmanager;

import com.baidu.input.ime.viewmanager.size.SizeInfor;

public interface OnViewSizeChangeListener {

    void onViewSizeChanged(SizeInfor viewSize);
}
