/*
 * Starts a browse share by choosing a handler from the high nibble of param.flags, and keeps that
 * handler so cancel() can reach it. A share starts only when the network type is positive and
 * param is non-null; otherwise the listener gets onShareComplete(null) at once.
 */
package com.baidu.input.search;

import android.content.Context;

import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;

import java.util.List;

public class BrowseShareUtils {
    private BaseBrowseShareHandler handler;

    public void share(Context context,
                      final AbsStoreShareUtils.OnShareListener listener,
                      final BrowseShareParam param) {
        NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
        if (Global.networkType > 0
                && param != null) {
            // the high nibble of the flags selects the handler
            if ((param.flags & 0xF0) == 0) {
                // 0x00 gives the locally built share, 0x10 the server-configured one and 0x20 the
                // page-supplied contents; for example, flags 0x21 selects BrowsePageShareHandler.
                handler = new BrowseLocalShareHandler(listener, context, param);
            } else if ((param.flags & 0xF0) == 16) {
                handler = new BrowseRemoteShareHandler(listener, context, param);
            } else if ((param.flags & 0xF0) == 32) {
                handler = new BrowsePageShareHandler(listener, context, param);
            }
            handler.startShare();
        } else {
            listener.onShareComplete(null);
        }
    }

    public void cancel() {
        // cancel only sets a flag; of these handlers, only BrowseLocalShareHandler reads it before
        // dispatching.
        if (null != handler) {
            handler.cancel();
        }
    }

    /**
     * 分享用到的参数
     */
    public static class BrowseShareParam {
        public int mId;
        public String localImagePath;
        public List<BaseBrowseShareHandler.BrowseShareContent> contents;
        public int flags;
        public String mTitle;
        public String mUrl;
        public String extra;
        /**
         * Selects the target: 1 to 5 pick one platform each, and 6 opens the multi-target picker.
         */
        public byte platform;

    }
}
