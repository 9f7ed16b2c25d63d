/*
 * Runs the free-flow check while holding the helper's lock, trying up to three times with
 * ten-second pauses. It then stores whether the final code was 0 in the helper's freeFlowAvailable
 * flag.
 */
package com.baidu.input.network.freenetflow;

import java.io.IOException;

import org.json.JSONException;

/**
 * 检测是否可以对应免流量功能。
 */

class FreeNetFlowCheckTask implements Runnable {

    /**
     * Must be set before run(), which reads this helper's lock and writes its flag.
     */
    FreeNetFlowHelper helper;

    @Override
    public void run() {
        helper.lock.lock();
        try {
            int result = -1;
            try {
                // Codes 0 and 1 are final answers; any other code (2 to 4 from the helper) starts
                // another try.
                for (int retry = 0; retry < 3; retry++) {
                    result = helper.requestFreeFlowState();

                    if (result == 0 || result == 1) {
                        break;
                    }

                    //休眠10秒
                    Thread.sleep(10000);
                }
            } catch (IOException
                     | JSONException
                     | InterruptedException e) {
                // Any failure, including an interrupt during the sleep, marks free flow as
                // unavailable.
                helper.freeFlowAvailable = false;
                return;
            }

            // 0 表示可以使用免流量，1 表示无法使用免流量，其余值表示发生错误
            helper.freeFlowAvailable = result == 0;

        } finally {
            helper.lock.unlock();
        }
    }
}
