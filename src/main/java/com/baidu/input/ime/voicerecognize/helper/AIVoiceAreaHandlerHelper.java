/*
 * Routes voice input through one of five area modes and an NLU interceptor that catches trigger
 * phrases and instructions. refreshMode picks a mode from the global fight, translate and
 * assistant flags unless command mode is active; switchMode stops the old mode and starts the new
 * one. Composing text, commits and NLU results go first to the interceptor (outside command mode),
 * then to the current mode, then to the base class. Instructions are interpreted online through
 * InstructionPresenter and run by the assistant manager before the view finishes. onPrepared
 * registers for bus events once, and onRetryClick undoes that, stops the mode and cancels pending
 * work.
 */
package com.baidu.input.ime.voicerecognize.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.R;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ai.wakeup.LazyWakeupManager;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.pubevent.AssistantEvent;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.pubevent.SkyHandwritingEvent;
import com.baidu.input.ime.voicerecognize.helper.nlu.INluInterceptor;
import com.baidu.input.ime.voicerecognize.helper.nlu.TriggerNluInterceptor;
import com.baidu.input.ime.voicerecognize.helper.state.AIAssistantVoiceAreaMode;
import com.baidu.input.ime.voicerecognize.helper.state.AICommandVoiceAreaMode;
import com.baidu.input.ime.voicerecognize.helper.state.AIFightingVoiceAreaMode;
import com.baidu.input.ime.voicerecognize.helper.state.AIStandardVoiceAreaMode;
import com.baidu.input.ime.voicerecognize.helper.state.AITranslateVoiceAreaMode;
import com.baidu.input.ime.voicerecognize.helper.state.IAIVoiceAreaMode;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AIVoiceAreaHandler;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

public class AIVoiceAreaHandlerHelper extends BasicVoiceAreaHandlerHelper implements IPostEvent {
    private final AIVoiceInputView voiceInputView;

    private final IAIVoiceAreaMode fightingMode;
    private final IAIVoiceAreaMode standardMode;
    private final IAIVoiceAreaMode translateMode;
    private final IAIVoiceAreaMode assistantMode;
    private final IAIVoiceAreaMode commandMode;

    /**
     * Null after onRetryClick, and briefly inside clearCurrentMode. Callers check for null and
     * then fall back to base behavior or do nothing.
     */
    private IAIVoiceAreaMode currentMode;
    private INluInterceptor nluInterceptor;

    /**
     * Makes bus registration happen once, between onPrepared and onRetryClick.
     */
    private boolean eventRegistered;

    /**
     * Outside command mode, a commit that starts with this word is treated as an instruction.
     */
    private String triggerWord;

    /**
     * Pending online instruction query, kept so that onRetryClick can unsubscribe it.
     */
    private ISubscription recognitionSubscription;

    public AIVoiceAreaHandlerHelper(AIVoiceInputView voiceInputView) {
        this.voiceInputView = voiceInputView;
        triggerWord = Global.getContext().getString(R.string.voice_correct_trigger_word);
        fightingMode = new AIFightingVoiceAreaMode(this.voiceInputView, this);
        standardMode = new AIStandardVoiceAreaMode(this.voiceInputView, this);
        translateMode = new AITranslateVoiceAreaMode(this.voiceInputView, this);
        assistantMode = new AIAssistantVoiceAreaMode(this.voiceInputView, this);
        commandMode = new AICommandVoiceAreaMode(this.voiceInputView, this);

        currentMode = standardMode;
        // The interceptor receives composing callbacks and two lambdas. The first sends text to an
        // online interpretation query; the second runs an already parsed instruction directly.
        nluInterceptor = new TriggerNluInterceptor(this, new INluInterceptor.IComposingFunction() {
            @Override
            public void clearComposingText() {
                AIVoiceAreaHandlerHelper.this.clearComposingText();
            }

            @Override
            public void finishComposing() {
                AIVoiceAreaHandlerHelper.this.finishComposingText();
            }

            @Override
            public StartParam getStartParam() {
                return AIVoiceAreaHandlerHelper.this.getStartParam();
            }
        }, nluInput -> interpretInstruction(nluInput),
                instruction -> executeInstruction(instruction));
    }

    @Override
    public StartParam getStartParam() {
        return super.getStartParam();
    }

    public void enterCommandMode() {
        switchMode(commandMode);
    }

    @Override
    public boolean isOfflineVoiceAllowed() {
        // Offline recognition is allowed only in command mode.
        return commandMode == currentMode;
    }

    /**
     * The old mode gets no onStop call here. refreshMode then starts a mode chosen from the global
     * flags, because null never equals commandMode.
     */
    public void clearCurrentMode() {
        currentMode = null;
        refreshMode();
    }

    public void switchMode(IAIVoiceAreaMode mode) {
        // Ignoring null and the current mode means repeated refreshMode calls do not restart an
        // active mode.
        if (mode == null || currentMode == mode) {
            return;
        }
        if (currentMode != null) {
            currentMode.onStop();
        }
        currentMode = mode;
        currentMode.onStart();
    }

    @Override
    public void startRecognition() {
        // beginProcess and endProcess wrap the base startRecognition. Outside command mode, the
        // interceptor is reset so state from an earlier recognition is not carried over.
        if (currentMode != null) {
            currentMode.beginProcess();
        }

        if (currentMode != commandMode) {
            nluInterceptor.reset();
        }
        super.startRecognition();

        if (currentMode != null) {
            currentMode.endProcess();
        }
    }

    @Override
    public void onFinish(String bestResult, NluResult nluResult, String recognitionResult, String fullResult,
                         VoiceError error, int state) {
        super.onFinish(bestResult, nluResult, recognitionResult, fullResult, error, state);
    }

    @Override
    protected int resolveAction(NluResult nluResult) {
        // Integer.MIN_VALUE means "not handled". The interceptor is asked first (outside command
        // mode), then the mode (only for a non-null result), then the base class.
        int ret;
        if (currentMode != commandMode) {
            ret = nluInterceptor.handleResult(nluResult);
            if (Integer.MIN_VALUE != ret) {
                return ret;
            }
        }

        if (currentMode != null && nluResult != null) {
            ret = currentMode.onNluReceived(nluResult);
            if (Integer.MIN_VALUE != ret) {
                return ret;
            }
        }
        ret = super.resolveAction(nluResult);
        return ret;
    }

    @Override
    public void showComposingText(CharSequence text) {
        if (currentMode != commandMode) {
            String str = text.toString();
            // Outside command mode, interceptable text is never shown. Otherwise the mode receives
            // it, or the base class does when there is no mode.
            if (nluInterceptor.isInterceptable(str)) {
                return;
            }
        }
        if (currentMode != null) {
            currentMode.onComposingText(text.toString());
        } else {
            super.showComposingText(text);
        }
    }

    /**
     * Bypasses both the interceptor and the current mode.
     */
    public void updateComposingDirect(CharSequence text) {
        super.showComposingText(text);
    }

    /**
     * Commits straight through the base class, skipping the interceptor and the mode.
     */
    public void commitTextDirect(CharSequence text) {
        super.commitResult(text);
    }

    @Override
    public void commitResult(CharSequence text) {
        String str = text.toString();
        if (currentMode != commandMode) {
            if (nluInterceptor.interceptText(str)) {
                return;
            }

            // If the trigger word is "XY", a commit of "XYabc" clears the composing text and
            // interprets "abc" as an instruction, committing nothing.
            if (str.startsWith(triggerWord)) {
                clearComposingText();
                interpretInstruction(str.substring(triggerWord.length()));
                return;
            }
        }
        // With no current mode, the commit is dropped.
        if (currentMode != null) {
            currentMode.onComposingTextAndExecute(text.toString());
        }
    }

    private void interpretInstruction(final String text) {
        // Without a network, the text is reported with code 8 and the view finishes without any
        // query.
        if (!NetworkStateUtils.isNetworkConnected()) {
            commitLocalResult(text);
            voiceInputView.onFinish();
            return;
        }
        // On success the instruction is executed. On failure the text is reported with code 4 and
        // the view finishes.
        recognitionSubscription =
                new InstructionPresenter().queryAndInterpretInstruction(
                        text, Global.getEditorPackageName(),
                        Global.emptyString, new Callback() {

                            @Override
                            public void onSuc(Object result) {
                                handleInstruction((IInstructionInterpreter.Instruction) result);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                reportFailure(text);
                                voiceInputView.onFinish();
                            }

                            public void handleInstruction(IInstructionInterpreter.Instruction result) {
                                executeInstruction(result);
                            }
                        });
    }

    private void executeInstruction(IInstructionInterpreter.Instruction instruction) {
        resetModeViews();

        // The instruction runs only when a mode exists and has not stopped. The view finishes in
        // every case.
        if (currentMode != null) {
            if (!currentMode.isStopped()) {
                Global.getAssistantManager().execute(instruction);
            }
        }
        voiceInputView.onFinish();
    }

    public void resetModeViews() {
        // On the main thread, views reset immediately. From any other thread the reset is posted
        // to the main looper, and currentMode is read when it runs, not when it was posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (currentMode == fightingMode) {
                ((AIFightingVoiceAreaMode) currentMode).removeEmotionView();
            }

            if (currentMode == standardMode) {
                ((AIStandardVoiceAreaMode) currentMode).resetViews();
            }
            voiceInputView.closePopupViews();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (currentMode == fightingMode) {
                        ((AIFightingVoiceAreaMode) currentMode).removeEmotionView();
                    }

                    if (currentMode == standardMode) {
                        ((AIStandardVoiceAreaMode) currentMode).resetViews();
                    }
                    voiceInputView.closePopupViews();
                }
            });
        }
    }

    private void commitLocalResult(String text) {
        Global.getAssistantManager().reportError(text, 8);
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        // In command mode, the trigger word is passed to the start parameters through setAddText.
        if (currentMode == commandMode) { //command模式
            String trigger = Global.getContext().getString(R.string.voice_correct_trigger_word);
            getStartParam().setAddText(trigger);
        }
    }

    private void reportFailure(String text) {
        Global.getAssistantManager().reportError(text, 4);
    }

    @Subscribe
    public void onFightingVoiceEvent(FightingVoiceEvent event) {
        refreshMode();
    }

    @Subscribe
    public void onAssistantEvent(final AssistantEvent event) {
        // Enabling the assistant stops lazy wakeup, and disabling it clears the wakeup listener.
        // Both cases then refresh the mode.
        if (event.isEnabled()) {
            ((AIVoiceAreaHandler) getVoiceHandler()).stopLazyWakeup();
        } else {
            ((AIVoiceAreaHandler) getVoiceHandler())
                    .setLazyWakeupListener(
                            (LazyWakeupManager.LazyWakeupListener) null);
        }
        refreshMode();
    }

    @Subscribe
    public void onSkyHandwritingEvent(final SkyHandwritingEvent event) {
        // Same wakeup handling as the assistant event, but the mode is not refreshed.
        if (event.isEnabled()) {
            ((AIVoiceAreaHandler) getVoiceHandler()).stopLazyWakeup();
        } else {
            ((AIVoiceAreaHandler) getVoiceHandler())
                    .setLazyWakeupListener((LazyWakeupManager.LazyWakeupListener) null);
        }
    }

    @Override
    public void onEvent(IEvent event) {
        // Only a LangChangeEvent triggers a refresh.
        if (event instanceof LangChangeEvent) {
            refreshMode();
        }
    }

    private void refreshMode() {
        // Command mode is sticky: refreshMode never leaves it. Only clearCurrentMode, onRetryClick
        // or a direct switchMode can.
        if (currentMode == commandMode) {
            return;
        }

        // Priority order: fight mode, then translate, then a showing assistant, and standard
        // otherwise.
        if (FightVoiceManager.isFightMode()) {
            switchMode(fightingMode);
        } else if (TranslateManager.getInstance().isTranslateEnabled()) {
            switchMode(translateMode);
        } else if (Global.getAssistantManager().isShowing()) {
            switchMode(assistantMode);
        } else {
            switchMode(standardMode);
        }
    }

    public void onError(CharSequence errorMsg) {
        // A null or empty message finishes without showing an error.
        if (TextUtils.isEmpty(errorMsg)) {
            voiceInputView.onFinish();
        } else {
            voiceInputView.showError(errorMsg);
            voiceInputView.onFinish();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // The mode is refreshed on every prepare, so a null mode left by onRetryClick is replaced
        // here.
        refreshMode();

        // LangChangeEvent is delivered to onEvent through InnerEventBus, and RxBus delivers to the
        // @Subscribe methods.
        if (!eventRegistered) {
            InnerEventBus.getInstance().register(this, LangChangeEvent.class,
                    false, 0, ThreadMode.PostThread);

            RxBus.get().register(this);
            eventRegistered = true;
        }
    }

    @Override
    public void onRetryClick() {
        super.onRetryClick();
        // Cancels any pending instruction query before stopping the mode.
        if (recognitionSubscription != null && !recognitionSubscription.isUnsubscribed()) {
            recognitionSubscription.unsubscribe();
            recognitionSubscription = null;
        }
        // The mode is stopped and cleared without a replacement; the next onPrepared chooses one
        // again.
        if (currentMode != null) {
            currentMode.onStop();
            currentMode = null;
        }

        if (eventRegistered) {
            RxBus.get().unregister(this);
            InnerEventBus.getInstance().unregister(this, LangChangeEvent.class);
            eventRegistered = false;
        }

        nluInterceptor.cancel();
    }
}
