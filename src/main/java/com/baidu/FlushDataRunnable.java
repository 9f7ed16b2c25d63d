/*
 * Logs every saved record of the given monitor engine, then hands them to the engine's flush;
 * exceptions from logging or flushing are caught and logged instead of propagating.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.monitor.BdSailorMonitorEngine;

public class FlushDataRunnable implements Runnable {
    final BdSailorMonitorEngine platform;

    public FlushDataRunnable(BdSailorMonitorEngine platform) {
        this.platform = platform;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < BdSailorMonitorEngine.getRecordList(this.platform).size(); ++i) {
                BdLog.d(BdSailorMonitorEngine.getTag(),
                        (String) BdSailorMonitorEngine.getRecordList(this.platform).get(i));
            }
            BdSailorMonitorEngine.flushRecords(this.platform);
        } catch (Exception e) {
            BdLog.a(e);
        }
    }
}
