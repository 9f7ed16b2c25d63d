/*
 * Runnable that hands its logs to logUtils.writeLogs; set both fields before calling run.
 */
package com.baidu.input.ime.voicerecognize;

import java.util.List;

class VoiceLogWriteTask implements Runnable {

    List logs;
    VoiceLogUtils logUtils;

    @Override
    public void run() {
        logUtils.writeLogs(logs);
    }
}
