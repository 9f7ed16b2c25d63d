/*
 * Base voice mode that holds a stopped flag, cleared by onStart and set by onStop, which
 * subclasses read through isStopped. log writes under the runtime class's simple name, and only in
 * debug builds.
 */
package com.baidu.input.ai.state;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.pub.Global;

public class AIBaseVoiceMode implements IAIVoiceMode {
    protected static final boolean DEBUG = Global.isDebug();
    private boolean stopped = false;

    @Override
    public void onStart() {
        log("onStart");
        stopped = false;
    }

    @Override
    public void onStop() {
        log("onStop");
        stopped = true;
    }

    public boolean isStopped(){
        return stopped;
    }

    protected void log(String log) {
        if (DEBUG) {
            BDLog.i(getClass().getSimpleName(),log);
        }
    }
}
