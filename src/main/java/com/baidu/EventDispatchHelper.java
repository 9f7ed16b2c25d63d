/*
 * Decides whether an event should reach a listener. With no WebView in the arguments the event
 * passes, a SailorFeature listener that is disabled on that WebView is refused and logged, and
 * otherwise the listener's EventIntent decides from the WebView delegate's event data and the
 * event id.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventArgs;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;
import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * 主要完成判断是否应该处理事件
 *
 */
public final class EventDispatchHelper {

    /**
     * 判断是否应该处理本次的事件
     *
     * @param eventId  事件id
     * @param args     事件参数
     * @param listener 事件监听者
     * @param intent   事件意图
     */
    public static boolean dispatchEvent(int eventId,
                                        BdSailorEventArgs<?> args,
                                        SailorEventListener listener,
                                        EventIntent intent) {
        final BdWebView w = args.getWebView();

        // With no WebView there is no per-view state to check, so the event is allowed.
        if (null == w) {
            return true;
        }

        // 判断当前feature是否是enable状态
        if (listener instanceof SailorFeature) {
            if (!w.isFeatureEnabled((SailorFeature) listener)) {
                BdLog.d(((SailorFeature) listener).getName() + " is disable in webview: " + w);
                return false;
            }
        }

        return intent.shouldHandle(w.getViewDelegate().getEventData(), eventId);
    }

}
