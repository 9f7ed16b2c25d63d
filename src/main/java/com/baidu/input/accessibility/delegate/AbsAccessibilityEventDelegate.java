/*
 * Stamps an accessibility event with enabled state, the host view's class name and the input
 * service's package name, then asks the host's parent to dispatch it; a null host or event is
 * dropped.
 */
package com.baidu.input.accessibility.delegate;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.input.pub.Global;

public abstract class AbsAccessibilityEventDelegate {

    final void sendAccessibilityEvent(View host, AccessibilityEvent event) {
        if (host == null || event == null) {
            return;
        }

        event.setEnabled(true);
        event.setClassName(host.getClass().getName());
        event.setPackageName(Global.imeService.getPackageName());

        host.getParent().requestSendAccessibilityEvent(host, event);
    }
}
