/*
 * Defers a name/value pair submission: when run, it passes the captured name and value to the
 * engine's submitPair on whatever thread executes it.
 */
package com.baidu;

import com.baidu.browser.sailor.platform.monitor.BdSailorMonitorEngine;

public class PlatformCallRunnable implements Runnable {
    final BdSailorMonitorEngine platform;
    final String name;
    final String value;

    public PlatformCallRunnable(BdSailorMonitorEngine platform, String name, String value) {
        this.platform = platform;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        this.platform.submitPair(name, value);
    }
}
