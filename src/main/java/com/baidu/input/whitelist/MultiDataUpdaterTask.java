/*
 * Runnable that looks up the updater registered under key, casts it to IMultiDataUpdater, passes
 * it the map and then reports true to the listener if one is set.
 */
package com.baidu.input.whitelist;

import com.baidu.input.common.whitelist.WLStore;
import com.baidu.input.common.whitelist.update.IMultiDataUpdater;
import com.baidu.input.common.whitelist.update.IUpdateListener;

import java.util.Map;

final class MultiDataUpdaterTask implements Runnable {
    String key;
    Map map;
    IUpdateListener listener;

    /**
     * The cast throws ClassCastException when the updater under key is not an IMultiDataUpdater.
     * The listener is called only after updateMultiData returns without throwing.
     */
    @Override
    public void run() {
        ((IMultiDataUpdater) WLStore.getUpdater(key)).updateMultiData(map);
        if (null != listener) {
            listener.onUpdate(true);
        }
    }
}
