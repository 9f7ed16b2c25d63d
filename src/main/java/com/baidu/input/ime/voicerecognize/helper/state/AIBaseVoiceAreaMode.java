/*
 * Base voice-area mode shared by the AI modes. It records a stopped flag from the onStart/onStop
 * lifecycle, forwards beginProcess and finishProcess to the view's onStart and onFinish, and logs
 * callbacks under the subclass's simple name only in debug builds. Subclasses override the hooks
 * and call finishProcess when their work ends. By default onNluReceived leaves the NLU result
 * unhandled.
 */
package com.baidu.input.ime.voicerecognize.helper.state;

import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.NluResult;

/**
 * Ai 中语音输入区域模式
 */
public class AIBaseVoiceAreaMode implements IAIVoiceAreaMode {

    /**
     * Read once when the class loads, so it does not follow later changes in debug state.
     */
    protected static final boolean DEBUG = Global.isDebug();
    
    protected final AIVoiceInputView view;

    protected final AIVoiceAreaHandlerHelper helper;

    /**
     * Lets subclasses skip late work after onStop, as the command mode does before executing an
     * instruction.
     */
    private boolean stopped = false;


    public AIBaseVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        this.view = view;
        this.helper = helper;
    }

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

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void beginProcess() {
        log("onStartProcess");
        view.onStart();
    }

    @Override
    public void endProcess() {
        
    }

    /**
     * Not part of the interface. Subclasses call it to tell the view the current process has
     * finished.
     */
    public void finishProcess() {
        log("onStartProcess");
        view.onFinish();
    }

    @Override
    public void onComposingText(String text) {
        log("onComposingText");
    }

    @Override
    public void onComposingTextAndExecute(String text) {
        log("onComposingTextAndExecute");
    }
    
    protected void log(String msg) {
        if (DEBUG) {
            BDLog.i(getClass().getSimpleName(), msg);
        }
    }

    @Override
    public int onNluReceived(NluResult result) {
        log("onNluReceived : " + result);
        // Integer.MIN_VALUE is the value these handlers return when they did not consume the NLU
        // result.
        return Integer.MIN_VALUE;
    }
}
