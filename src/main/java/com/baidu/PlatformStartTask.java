/*
 * Calls a() on the BdSailorPlatform static object only when BdSailor.sInstance is set and that
 * static object exists; otherwise it does nothing.
 */
package com.baidu;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;

public class PlatformStartTask implements Runnable {
    final BdSailor sailor;

    public PlatformStartTask(BdSailor sailor) {
        this.sailor = sailor;
    }

    @Override
    public void run() {
        if (BdSailor.sInstance == null) {
            return;
        }
        if (BdSailorPlatform.getStatic() != null) {
            BdSailorPlatform.getStatic().a();
        }
    }
}
