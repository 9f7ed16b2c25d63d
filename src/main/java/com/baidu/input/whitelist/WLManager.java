/*
 * Static front for WLStore. The register methods store data updaters and white lists by key, load
 * and update make an updater reload, and updateMap pushes a map into it. accepts and process run
 * data through a stored white list. An unregistered key makes the update methods return without
 * calling the listener, accepts return false and process return null. Async variants run on the
 * RxUtils executor and call the listener on that thread.
 */
package com.baidu.input.whitelist;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.whitelist.WLStore;
import com.baidu.input.common.whitelist.WhiteList;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.update.IUpdateListener;

import java.util.Map;

public class WLManager {

    public static void register(String key, IDataUpdater updater) {
        WLStore.putUpdater(key, updater);
    }

    public static void registerWithFunction(String name, IDataUpdater dataUpdater,
            Function function) {
        WhiteList whiteList = new WhiteList(dataUpdater, function);
        WLStore.putWhiteList(name, whiteList);
    }

    public static void load(String key) {
        update(key, false, null);
    }

    /**
     * Passes true to load in the async path and false in the sync path. The listener gets true
     * once load returns, and is not called if load throws.
     */
    public static void update(final String key, final boolean async, final IUpdateListener listener) {
        if (WLStore.getUpdater(key) == null) {
            return;
        }
        if (async) {
            RxUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The updater is looked up again when the task runs, so it uses whatever is
                    // registered under key at that moment.
                    WLStore.getUpdater(key).load(true);
                    if (listener != null) {
                        listener.onUpdate(true);
                    }
                }
            });
        } else {
            WLStore.getUpdater(key).load(false);
            if (listener != null) {
                listener.onUpdate(true);
            }
        }
    }

    public static <I> boolean accepts(String key, I data) {
        return WLStore.getWhiteList(key) != null && WLStore.getWhiteList(key).accept(data);
    }

    /**
     * The cast to R is unchecked, so a wrong R fails with ClassCastException only where the caller
     * uses the value.
     */
    public static <I, R> R process(String key, I data) {
        return WLStore.getWhiteList(key) == null ? null : (R) WLStore.getWhiteList(key).process(data);
    }

    public static void updateMap(String key, Map<String, ?> map) {
        updateMapWithListener(key, map, false, null);
    }

    /**
     * Follows the same flow as update, but calls updateData(map) instead of load.
     */
    public static void updateMapWithListener(final String key, final Map<String, ?> map, final boolean async,
            final IUpdateListener listener) {
        if (WLStore.getUpdater(key) == null) {
            return;
        }
        if (async) {
            RxUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    WLStore.getUpdater(key).updateData(map);
                    if (listener != null) {
                        listener.onUpdate(true);
                    }
                }
            });
        } else {
            WLStore.getUpdater(key).updateData(map);
            if (listener != null) {
                listener.onUpdate(true);
            }
        }
    }

    public static IDataUpdater getUpdater(String key) {
        return WLStore.getUpdater(key);
    }
}
