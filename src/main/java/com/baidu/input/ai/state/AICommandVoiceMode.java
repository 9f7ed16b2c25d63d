/*
 * Runs one spoken command after wake-up. onStart starts recognition with this object as the
 * VoiceView, onResult keeps the latest text and shows it as a toast, and onFinish turns the final
 * text into an action. The text goes either to the NLU interceptor, whose callbacks feed back into
 * interpretCommand, dispatchInstruction or showAndFinish, or straight to an instruction query
 * whose result the assistant manager executes. Errors are reported to the assistant instead, and
 * returnToWakeUp clears the toast and switches the IME back to the wake-up mode. onStop halts
 * recognition and cancels any pending query and the interceptor.
 */
package com.baidu.input.ai.state;

import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.AIVoicePresenter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.ime.voicerecognize.helper.nlu.INluInterceptor;
import com.baidu.input.ime.voicerecognize.helper.nlu.NoTriggerNluInterceptor;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.input.voice.view.VoiceView;

public class AICommandVoiceMode extends AIBaseVoiceMode implements VoiceView {

    private InstructionPresenter instructionPresenter = new InstructionPresenter();
    private ISubscription subscription;
    private String triggerWord;
    /**
     * Latest recognized text, written by onResult and read by onFinish. It is cleared on start and
     * stop, so a finish with no result takes the empty-text branch.
     */
    private String result;
    private AIVoicePresenter voicePresenter;
    private INluInterceptor nluInterceptor;

    public AICommandVoiceMode() {
        triggerWord = Global.getContext().getString(R.string.voice_correct_trigger_word);
        voicePresenter = new AIVoicePresenter();
        // The interceptor clears or commits the composing text through the current input
        // connection, and the commit is skipped while a translation runs. It also receives three
        // callbacks: text to interpret, a ready instruction to dispatch, and text to show before
        // returning to wake-up.
        nluInterceptor = new NoTriggerNluInterceptor(new INluInterceptor.IComposingFunction() {
            @Override
            public void clearComposingText() {
                if (Global.imeService != null && Global.imeService.getCurrentInputConnection() != null) {
                    Global.imeService.getCurrentInputConnection().setComposingText("", 0);
                }
            }

            @Override
            public void finishComposing() {
                if (!TranslateManager.getInstance().isTranslating()) {
                    if (Global.imeService != null && Global.imeService.getCurrentInputConnection() != null) {
                        Global.imeService.getCurrentInputConnection().finishComposingText();
                    }
                }
            }

            @Override
            public StartParam getStartParam() {
                return voicePresenter.getStartParam();
            }
        },
                text -> interpretCommand(text),
                instruction -> dispatchInstruction(instruction),
                text -> showAndFinish(text));

    }

    /**
     * Goes back to wake-up first, then shows the text as a keyboard toast unless it is null or
     * empty.
     */
    private void showAndFinish(CharSequence text) {
        returnToWakeUp();
        if (!TextUtils.isEmpty(text)) {
            KeyboardToastCompat.showToast(text.toString(), false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TranslateManager.getInstance().prepare();
        result = "";
        voicePresenter.start(this);
        nluInterceptor.reset();
    }

    @Override
    public void onStop() {
        super.onStop();
        voicePresenter.stop();
        TranslateManager.getInstance().finish();
        result = "";
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        nluInterceptor.cancel();
    }

    @Override
    public void onReady() {
        if (DEBUG) {
            log("onReady");
        }
    }

    @Override
    public void onBegin(String sn) {
        if (DEBUG) {
            log("onBegin sn = " + sn);
        }
    }

    @Override
    public void onPcmData(byte[] bytes, int start, int length) {
        if (DEBUG) {
            log("onPcmData");
        }
    }

    @Override
    public void onVolume(int volumePercent, int volume) {
        if (DEBUG) {
            log("onVolume");
        }
    }

    @Override
    public void onEnd(String sn) {
        if (DEBUG) {
            log("onEnd sn = " + sn);
        }
    }

    @Override
    public void onResult(String sn, String result, int type) {
        if (DEBUG) {
            log("onResult sn = " + sn + " ,result = " + result + ", type = " + type);
        }
        // Each call overwrites the stored text, so onFinish sees only the last result.
        this.result = result;
        String hint;
        // The toast always begins with the trigger word. Text that already starts with it is shown
        // as is; otherwise the word is prefixed.
        if (result.startsWith(triggerWord)) {
            hint = result;
        }else{
            hint = triggerWord + result;
        }
        RxBus.get().post("toast", new ToastMessage(true, hint,-1));
    }

    private void returnToWakeUp() {
        if (DEBUG) {
            log("onFinished");
        }
        // Posts a toast message with false and empty text, the counterpart of the true message
        // that onResult sends, before the IME switches to the wake-up mode.
        RxBus.get().post("toast", new ToastMessage(false,"", -1));
        Global.imeService.startAIVoiceMode(Global.imeService.getAiWakeUpVoiceMode());
    }

    @Override
    public void onFinish(String sn, NluResult nluResult, String thirdResult, String voicePrint, VoiceError voiceError, int type) {
        if (DEBUG) {
            log("onFinished sn = " + sn + " ,nluResult = " + nluResult +
                    ", thirdResult = " + thirdResult + " ,voicePrint = " + voicePrint
                    + ", error = " + voiceError + ", type = " + type);
        }
        // The checks run in order. No network reports code 8, empty text opens the assistant
        // guide, and a non-zero type reports code 4; each of these goes back to wake-up. Only
        // after that is the NLU result offered to the interceptor: any value other than
        // Integer.MIN_VALUE hands the text to the interceptor, and otherwise the text is
        // interpreted directly.
        if (!NetworkStateUtils.isNetworkConnected()) {
            goToAssistantNoNetwork(result);
            returnToWakeUp();
        } else if (TextUtils.isEmpty(result)) {
            goToAssistantGuide();
            returnToWakeUp();
        } else if (type != 0) {
            goToAssistantError(result);
            returnToWakeUp();
        } else if (Integer.MIN_VALUE != nluInterceptor.handleResult(nluResult)) {
            nluInterceptor.interceptText(result);
        } else {
            interpretCommand(result);
        }
    }

    private void interpretCommand(CharSequence text) {
        String result = text.toString();
        // The subscription is kept so that onStop can cancel the query. On failure, the text is
        // reported with code 4 and the mode returns to wake-up. The local result shadows the
        // field.
        subscription = instructionPresenter.queryAndInterpretInstruction(result, Global.getEditorPackageName(), Global.emptyString,
                new Callback<IInstructionInterpreter.Instruction>() {
                    @Override
                    public void onSuc(IInstructionInterpreter.Instruction instruction) {
                        dispatchInstruction(instruction);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        goToAssistantError(result);
                        returnToWakeUp();
                    }
                });
    }

    private void dispatchInstruction(IInstructionInterpreter.Instruction instruction) {
        // Once the mode has been stopped, the instruction is dropped, but the switch back to
        // wake-up still happens.
        if (!isStopped()) {
            Global.getAssistantManager().execute(instruction);
        }
        returnToWakeUp();
    }

    @Override
    public void onExit() {
        if (DEBUG) {
            log("onExit");
        }
    }

    @Override
    public void setIsUsingOfflineVoice(boolean useOfflineEngine) {
        if (DEBUG) {
            log("setIsUsingOfflineVoice " + useOfflineEngine);
        }
    }


    private void goToAssistantNoNetwork(String text) {
        if (DEBUG) {
            log("go2AssistantError");
        }
        Global.getAssistantManager().reportError(text, 8);
    }

    private void goToAssistantError(String text) {
        if (DEBUG) {
            log("go2AssistantError");
        }
        Global.getAssistantManager().reportError(text, 4);
    }


    private void goToAssistantGuide() {
        if (DEBUG) {
            log("go2AssistantGuide");
        }
        Global.getAssistantManager().openAssistant();
    }

}
