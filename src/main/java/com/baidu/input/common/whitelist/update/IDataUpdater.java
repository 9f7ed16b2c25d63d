package com.baidu.input.common.whitelist.update;

import java.util.Map;

/**
 * The data behind a whitelist: load reads it from its store, updateData takes new values.
 */
public interface IDataUpdater {
    void load(boolean async);

    void updateData(Map data);

    Object getData();
}
