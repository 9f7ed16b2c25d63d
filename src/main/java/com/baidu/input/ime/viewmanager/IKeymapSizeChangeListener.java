package com.baidu.input.ime.viewmanager;

import com.baidu.input.ime.viewmanager.size.SizeInfor;

public interface IKeymapSizeChangeListener {

    void updateCandSize(SizeInfor candSize);

    void updateSoftSize(SizeInfor softSize);
}
