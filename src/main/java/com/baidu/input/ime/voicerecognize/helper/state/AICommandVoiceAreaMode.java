/*
 * Voice command mode that turns recognized speech into assistant instructions. Final text first
 * goes to a NoTriggerNluInterceptor, and only if that interceptor declines is an instruction query
 * sent. The interceptor acts on the editor through an IComposingFunction bound to the current
 * input connection. It calls back here with text to query, an instruction to execute, or an error
 * message to show. beginProcess resets the interceptor and notifies TranslateManager. onStop
 * unsubscribes any pending query and cancels the interceptor's command. Both the query path and
 * the execution path end with finishProcess.
 */
package com.baidu.input.ime.voicerecognize.helper.state;

import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.helper.nlu.INluInterceptor;
import com.baidu.input.ime.voicerecognize.helper.nlu.NoTriggerNluInterceptor;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

public class AICommandVoiceAreaMode extends AIBaseVoiceAreaMode {

    /**
     * Holds the pending instruction query so onStop can unsubscribe it. It is replaced by each new
     * request.
     */
    private ISubscription subscription;

    private INluInterceptor nluInterceptor;

    /**
     * Prefixed to partial text in the toast, so live feedback shows the trigger word even though
     * the interceptor here uses no trigger.
     */
    private String triggerWord = Global.getAppContext().getString(
            R.string.voice_correct_trigger_word);

    public AICommandVoiceAreaMode(AIVoiceInputView view, AIVoiceAreaHandlerHelper helper) {
        super(view, helper);
        // The three lambdas route interceptor output back into this mode: text becomes a query, an
        // instruction is executed, and an error message is shown before finishing.
        this.nluInterceptor = new NoTriggerNluInterceptor(new INluInterceptor.IComposingFunction() {
            @Override
            public void clearComposingText() {
                if (Global.imeService != null
                        && Global.imeService.getCurrentInputConnection() != null) {
                    Global.imeService.getCurrentInputConnection().setComposingText(
                            "", 0);
                }
            }

            @Override
            public void finishComposing() {
                // Finishing the composing text is skipped while a translation is running.
                if (!TranslateManager.getInstance().isTranslating()) {
                    if (Global.imeService != null
                            && Global.imeService.getCurrentInputConnection() != null) {
                        Global.imeService.getCurrentInputConnection().finishComposingText();
                    }
                }
            }

            @Override
            public StartParam getStartParam() {
                return helper.getStartParam();
            }
        }, text -> sendInstructionRequest(text), instruction -> executeInstruction(instruction), errorMsg -> showErrorOrFinish(errorMsg));
    }

    /**
     * An empty message only ends the process. Otherwise the error is shown first.
     */
    private void showErrorOrFinish(CharSequence errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            finishProcess();
        } else {
            view.showError(errorMsg);
            finishProcess();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        nluInterceptor.cancel();
    }

    @Override
    public void beginProcess() {
        super.beginProcess();
        TranslateManager.getInstance().onVoiceStart();
        // Resetting at each begin clears the interceptor's per-session state before new
        // recognition text arrives.
        nluInterceptor.reset();
    }

    @Override
    public void endProcess() {
        super.endProcess();
        TranslateManager.getInstance().onVoiceEnd();
    }

    @Override
    public void onComposingText(String text) {
        // Only posts a toast of trigger word plus partial text. It does not call super, so nothing
        // is logged here.
        RxBus.get().post("toast", new ToastMessage(true, triggerWord + text, -1));
    }

    @Override
    public int onNluReceived(NluResult result) {
        // The interceptor's return value passes straight through, so Integer.MIN_VALUE still means
        // the NLU result was not handled.
        return nluInterceptor.handleResult(result);
    }

    @Override
    public void onComposingTextAndExecute(String text) {
        // A false return means the interceptor took no ownership of the final text, so the raw
        // text is sent as an instruction query.
        if (!nluInterceptor.interceptText(text)) {
            sendInstructionRequest(text);
        }
    }

    private void sendInstructionRequest(final CharSequence text) {
        final String content = text.toString();
        // Without a network connection no query is made. The failure is reported with code 8 and
        // the process ends.
        if (!NetworkStateUtils.isNetworkConnected()) {
            logNoNetwork(content);
            finishProcess();
        } else {
            TimeRecords.appendTimeLog("发送指令");
            subscription = new InstructionPresenter()
                    .queryAndInterpretInstruction(content, Global.getEditorPackageName(), Global.emptyString,
                            new Callback() {
                                @Override
                                public void onSuc(Object o) {
                                    handleInstruction((IInstructionInterpreter.Instruction) o);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    // A failed query is reported with code 4 and ends the process
                                    // without showing an error on the view.
                                    TimeRecords.endTimeLog("查询错误");
                                    logQueryError(content);
                                    finishProcess();
                                }

                                public void handleInstruction(final IInstructionInterpreter.Instruction instruction) {
                                    executeInstruction(instruction);
                                }
                            });
        }
    }

    /**
     * Popups close before execution. The assistant runs the instruction only while the mode is not
     * stopped, but finishProcess runs either way.
     */
    private void executeInstruction(IInstructionInterpreter.Instruction instruction) {
        closePopupViews();
        TimeRecords.appendTimeLog("执行指令");
        if (!isStopped()) {
            Global.getAssistantManager().execute(instruction);
        }
        TimeRecords.appendTimeLog("执行结束");
        finishProcess();
    }


    private void closePopupViews() {
        view.closePopupViews();
    }

    private void logNoNetwork(String content) {
        Global.getAssistantManager().reportError(content, 8);
    }

    private void logQueryError(String content) {
        Global.getAssistantManager().reportError(content, 4);
    }

}
