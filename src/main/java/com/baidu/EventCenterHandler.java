/*
 * Handler tied to a given Looper and carrying a reference to a BdSailorEventCenter; it overrides
 * no Handler methods.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventCenter;

public class EventCenterHandler extends Handler {

    final BdSailorEventCenter eventCenter;
    public EventCenterHandler(BdSailorEventCenter eventCenter, Looper looper) {
        super(looper);
        this.eventCenter = eventCenter;
    }
}
