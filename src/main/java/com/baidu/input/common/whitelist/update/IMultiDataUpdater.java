package com.baidu.input.common.whitelist.update;

import java.util.Map;

public interface IMultiDataUpdater extends IDataUpdater {
    void updateMultiData(Map data);
}
