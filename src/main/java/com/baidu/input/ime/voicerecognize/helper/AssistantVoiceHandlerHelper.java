/*
 * Drives voice input for the assistant panel. Recognized text and NLU results first go through a
 * NoTriggerNluInterceptor. Whatever it lets through is either shown as a memo keyword or sent as
 * an instruction query, and the returned instruction is run through the assistant manager. Every
 * path ends with fragment.onFinish(). startRecognition resets the interceptor so its result
 * countdown starts fresh. onRetryClick cancels both an in-flight query and the interceptor's
 * command. While the panel is stopped, the trigger word is put in front of displayed and committed
 * text.
 */
package com.baidu.input.ime.voicerecognize.helper;

import android.text.TextUtils;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.ai.utils.AssistantConst;
import com.baidu.input.ai.view.AssistantFragment;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.ime.voicerecognize.helper.nlu.INluInterceptor;
import com.baidu.input.ime.voicerecognize.helper.nlu.NoTriggerNluInterceptor;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

public class AssistantVoiceHandlerHelper extends BasicVoiceAreaHandlerHelper {

    private final AssistantFragment fragment;
    private InstructionPresenter instructionPresenter;
    private ISubscription instructionSubscription;
    /**
     * Loaded once from resources; also added to the start parameters by initLogic unless the memo
     * helper is active.
     */
    private String triggerWord;
    private INluInterceptor nluInterceptor;
    /**
     * Raw committed text without the trigger word; shown as the reply when an instruction of type
     * 1 runs.
     */
    private CharSequence lastInput;

    public AssistantVoiceHandlerHelper(AssistantFragment fragment) {
        this.fragment = fragment;
        instructionPresenter = new InstructionPresenter();
        triggerWord = Global.getAppContext().getString(R.string.voice_correct_trigger_word);
        // Text released by the interceptor goes to processInput, instructions to
        // executeInstruction and errors to finishWithError; a finished correction resets the panel
        // and ends the session.
        nluInterceptor = new NoTriggerNluInterceptor(new INluInterceptor.IComposingFunction() {
            @Override
            public void clearComposingText() {
                if (Global.imeService != null && Global.imeService.getCurrentInputConnection() != null) {
                    Global.imeService.getCurrentInputConnection().setComposingText("", 0);
                }
            }

            @Override
            public void finishComposing() {
                // Composing text is left alone while a translation is running or when there is no
                // input connection.
                if (!TranslateManager.getInstance().isTranslating()
                        && Global.imeService != null
                        && Global.imeService.getCurrentInputConnection() != null) {
                    Global.imeService.getCurrentInputConnection().finishComposingText();
                }
            }

            @Override
            public StartParam getStartParam() {
                return getVoiceHandler().getStartParam();
            }
        },
                this::processInput
                , instruction -> executeInstruction(instruction)
                , s -> finishWithError(s)
                , s -> {
                    fragment.showInitialState();
                    fragment.onFinish();
                }
        );
    }

    private void finishWithError(CharSequence text) {
        // Empty text, such as the empty string the interceptor posts for a correction without
        // text, ends the session with no error shown.
        if (TextUtils.isEmpty(text)) {
            fragment.onFinish();
        } else {
            fragment.showError(text);
            fragment.onFinish();
        }
    }

    @Override
    public void onFinish(String what, NluResult nluResult, String recResult, String voice, VoiceError errorType, int voiceRcgMode) {
        super.onFinish(what, nluResult, recResult, voice, errorType, voiceRcgMode);
    }

    @Override
    public void startRecognition() {
        TranslateManager.getInstance().beforeVoiceStart();
        fragment.onStart();
        // Reset must come before recognition starts so this session's text and NLU outcome are
        // counted from two.
        nluInterceptor.reset();
        super.startRecognition();
        TranslateManager.getInstance().afterVoiceStart();
    }

    @Override
    public void finishComposingText() {
        // intentionally empty
    }

    @Override
    public void clearComposingText() {
        // intentionally empty
    }

    @Override
    public void showComposingText(CharSequence text) {
        if (fragment.isStopped()) {
            fragment.updateText(triggerWord + text);
        } else {
            fragment.updateText(text);
        }
    }

    @Override
    protected int resolveAction(NluResult nluResult) {
        int interceptResult = nluInterceptor.handleResult(nluResult);
        // Any other value, such as 0 after a correction command was built and executed, becomes
        // the action without asking the base class.
        if (Integer.MIN_VALUE == interceptResult) {//拦截框架不能处理
            return super.resolveAction(nluResult);
        }
        return interceptResult;
    }

    @Override
    public boolean hasText() {
        return false;
    }

    @Override
    public void commitResult(CharSequence s) {
        lastInput = s;
        String input = s.toString();
        if (fragment.isStopped()) {
            input = triggerWord + input;
        }
        // True means a command from the NLU result is already pending, so only the animation stops
        // and the command's outcome decides what follows.
        if (nluInterceptor.interceptText(input)) {
            fragment.endAnim();
            return;
        }
        processInput(input);
    }

    public void processInput(CharSequence charSequence) {
        String input = charSequence.toString();
        // A matching memo keyword is handled by the fragment and ends the session; anything else
        // becomes an instruction query.
        if (fragment.tryShowMemoKeyword(input)) {
            fragment.onFinish();
        } else {
            requestInstruction(input);
        }
    }

    public void requestInstruction(String query){

        // Offline, the query is echoed with canned message 8 and a statistics event, and no
        // request is sent.
        if (!NetworkStateUtils.isNetworkConnected()) {//没有网络
            fragment.showReply(query);
            fragment.showSkillAnswer(query, AssistantConst.getMessage(8));
            fragment.onFinish();
            StatisticsManager2.getInstance().logEvent(50250, "not_connected");
            return;
        }
        TimeRecords.appendTimeLog("发送指令 :  " + query);
        fragment.startLoadingAnim();
        // The subscription is kept so onRetryClick can drop a query still in flight; a failure
        // shows message 4 instead.
        instructionSubscription = instructionPresenter.queryAndInterpretInstruction(query, Global.getCuid(), Global.emptyString, new Callback() {
            @Override
            public void onSuc(Object o) {
                onInstruction((IInstructionInterpreter.Instruction) o);
            }

            @Override
            public void onFail(int i, String s) {
                TimeRecords.appendTimeLog("查询错误");
                fragment.showReply(query);
                fragment.showSkillAnswer(query, AssistantConst.getMessage(4));
                fragment.onFinish();
            }

            public void onInstruction(IInstructionInterpreter.Instruction instruction) {
                executeInstruction(instruction);
            }
        });
    }

    private void executeInstruction(IInstructionInterpreter.Instruction instruction) {
        // The instruction runs only while the fragment is shown, but onFinish is called either
        // way.
        if (1 != instruction.getType()) {
            fragment.showInitialState();
        } else {
            fragment.showReply(lastInput);
        }
        TimeRecords.appendTimeLog("执行指令");
        if (fragment.isShown()) {
            Global.getAssistantManager().execute(instruction);
        }
        TimeRecords.appendTimeLog("执行结束");
        fragment.onFinish();
    }

    @Override
    public void onRetryClick() {
        super.onRetryClick();
        //取消指令发送
        if (instructionSubscription != null && !instructionSubscription.isUnsubscribed()) {
            instructionSubscription.unsubscribe();
            instructionSubscription = null;
        }
        nluInterceptor.cancel();
    }

    @Override
    protected boolean isOfflineVoiceAllowed() {
        return fragment.isStopped();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        // The trigger word is added to the start text except while the memo helper is active.
        if (!fragment.getmMemoHelper().isActive()) {
            getStartParam().setAddText(triggerWord);
        }
    }

}
