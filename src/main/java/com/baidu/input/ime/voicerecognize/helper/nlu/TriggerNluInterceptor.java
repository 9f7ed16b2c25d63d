/*
 * Decides, for each voice recognition session, whether the spoken text begins with the configured
 * trigger word, and if it does routes the semantic result to a correction command or a person-name
 * command instead of plain text input. The caller runs reset at the start of a session,
 * isInterceptable on each partial text, interceptText on the final text and handleResult on the
 * NLU result. The first factory that yields a command becomes currentCommand, and the command's
 * result comes back through handleEvent, which replaces words, queues a correction or queries an
 * instruction. The cached final text reaches resultConsumer only after recognition is marked
 * finished, the text began with the trigger word and delivery is not suppressed.
 */
package com.baidu.input.ime.voicerecognize.helper.nlu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.common.function.Consumer;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.ime.voicerecognize.command.NluCorrectCommand;
import com.baidu.input.ime.voicerecognize.command.NluCorrectFactory;
import com.baidu.input.ime.voicerecognize.command.NluPersonCommand;
import com.baidu.input.ime.voicerecognize.command.NluPersonFactory;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.voicecard.ContactVoiceCard;
import com.baidu.input.ime.voicerecognize.voicecard.TelephoneVoiceCard;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.PersonNluElement;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 带触发词的语音拦截器：识别结果以触发词开头时，交给纠错或加人指令处理
 */
public class TriggerNluInterceptor implements NluResultCommand.CommandFunction, INluInterceptor {


    /**
     * Read from a string resource in the constructor and matched with startsWith against both
     * partial and final recognition text.
     */
    private String triggerWord; // 触发词

    /**
     * Set by reset; isInterceptable measures its 2500 ms waiting window from this moment.
     */
    private long startTime; // 识别开始时间

    /**
     * Decided at most once per session, when commandChecked flips, and then kept for every later
     * partial text.
     */
    private boolean triggerMatched; // 语音是否匹配到触发词

    private boolean commandChecked; // 前几个字是否完成了指令的检测

    private boolean suppressed; // 是否屏蔽掉最终结果

    private String composingText; // 当前识别到的语音结果

    /**
     * Final text cached by interceptText, later handed to resultConsumer or used as the query text
     * for an instruction lookup.
     */
    private String result; // 某些情况下缓存的最终结果

    /**
     * Set only by setRecognitionFinished; tryDeliverResult needs this and resultTriggered both
     * true before it passes the result on.
     */
    private AtomicBoolean recognitionFinished = new AtomicBoolean(false); // 指令结果处理是否已经结束

    private AtomicBoolean resultTriggered = new AtomicBoolean(false); // 最终结果是否以触发词开头

    /**
     * Set by handleResult and cleared by reset. It selects the handleEvent branch, is the return
     * value of interceptText and is what cancel removes.
     */
    private NluResultCommand currentCommand; // 当前的语义结果指令

    private final AIVoiceAreaHandlerHelper areaHelper;

    private final IComposingFunction composingFunction;

    private final Consumer<String> resultConsumer;

    private final Consumer<IInstructionInterpreter.Instruction> instructionConsumer;

    /**
     * Tried in array order, so a correction command takes priority over a person command built
     * from the same configuration.
     */
    private NluResultCommand.Factory[] factories;


    public TriggerNluInterceptor(AIVoiceAreaHandlerHelper areaHelper,
                                 IComposingFunction composingFunction,
                                 Consumer<String> resultConsumer,
                                 Consumer<IInstructionInterpreter.Instruction> instructionConsumer) {
        this.areaHelper = areaHelper;
        this.composingFunction = composingFunction;
        this.resultConsumer = resultConsumer;
        this.instructionConsumer = instructionConsumer;
        this.triggerWord = Global.getAppContext().getString(R.string.voice_correct_trigger_word);
        factories = new NluResultCommand.Factory[]{
                new NluCorrectFactory(),
                new NluPersonFactory()
        };
    }

    /**
     * Must run before each session, because startTime and the once-per-session trigger check both
     * depend on it.
     */
    @Override
    public void reset() {
        triggerMatched = false;
        commandChecked = false;
        startTime = System.currentTimeMillis();
        suppressed = false;
        result = "";
        resultTriggered.set(false);
        recognitionFinished.set(false);
        currentCommand = null;
    }

    /**
     * Returns true (intercept) while fewer than 4 characters have arrived and less than 2500 ms
     * have passed. After that it returns whether the trigger word matched. For example, "ab" after
     * 1 s is intercepted, while "ab" after 3 s is let through, because the check below needs more
     * than 3 characters.
     */
    @Override
    public boolean isInterceptable(String text) {
        composingText = text;
        if (composingText.length() >= 4 || System.currentTimeMillis() - startTime >= 2500L) {
            // The trigger check runs once: on the first partial longer than 3 characters, and
            // never while the game keyboard corpus is active.
            if (!GameKeyboardManager.getInstance().isCorpusActive()
                    && !commandChecked && text.length() > 3) {
                if (composingText.startsWith(triggerWord)) {
                    // 去掉前面的触发词
                    clearComposingText();
                    // With the trigger word cleared, the whole field text is marked as the
                    // composing region and committed unchanged, which ends any composing span left
                    // in the editor.
                    if (Global.imeService != null && Global.imeService.getCurrentInputConnection() != null) {
                        InputConnection inputConnection = Global.imeService.getCurrentInputConnection();
                        ExtractedText extractedText = inputConnection.getExtractedText(
                                new ExtractedTextRequest(), 0);
                        if (extractedText != null) {
                            inputConnection.setComposingRegion(extractedText.startOffset, extractedText.startOffset + extractedText.text.length());
                            inputConnection.commitText(extractedText.text, 1);
                        }
                    }
                    triggerMatched = true;
                } else {
                    triggerMatched = false;
                }
                commandChecked = true;
            }
            if (triggerMatched) {
                // Each matching partial text is posted as a toast message on the RxBus "toast"
                // channel, and the text stays intercepted.
                RxBus.get().post("toast", new ToastMessage(true, text, -1));
                return true;
            }
            return false;
        }
        // 尚未完成触发词检测前先拦截
        return true;
    }

    /**
     * Delivers at once only if recognition has already finished. Otherwise the cached text waits
     * for setRecognitionFinished. A true return tells the caller a command now owns the result.
     */
    @Override
    public boolean interceptText(String result) {
        resultTriggered.set(result.startsWith(triggerWord));
        this.result = result;
        if (resultTriggered.get()) {
            tryDeliverResult();
        }
        return currentCommand != null;
    }

    /**
     * Tries address-book mode first, which uses the last partial text as a person name. Otherwise
     * it wraps the best NLU element together with the field text captured at start. It returns 0
     * once a factory command runs.
     */
    @Override
    public int handleResult(NluResult nluResult) {
        if (nluResult != null) {
            NluResultCommand.Factory.Configuration configuration = buildPersonConfiguration(composingText);
            if (configuration == null) {
                NluResultElement element = nluResult.getBestElement();
                if (element != null) {
                    configuration = new NluResultCommand.Factory.Configuration(
                            null,
                            element,
                            null,
                            this,
                            getStartParam() == null ? null : getStartParam().getExtractedText()
                    );
                }
            }
            if (configuration != null) {
                // The first non-null command wins. It is stored before execute so that handleEvent
                // can match its type when the result event arrives.
                Iterator<NluResultCommand.Factory> iterator = getFactories().iterator();
                while (iterator.hasNext()) {
                    NluResultCommand resultCommand = iterator.next().createCommand(configuration);
                    if (resultCommand != null) {
                        currentCommand = resultCommand;
                        resultCommand.execute();
                        return 0;
                    }
                }
            }
        }
        return Integer.MIN_VALUE; // 没有对语义结果进行处理
    }

    /**
     * Returns null when no usable name comes out of the text, which lets handleResult fall back to
     * the NLU element.
     */
    private NluResultCommand.Factory.Configuration buildPersonConfiguration(String text) {
        NluResultCommand.Factory.Configuration configuration = null;
        String addressName = extractAddressName(text);
        if (!TextUtils.isEmpty(addressName)) { // 通讯录模式
            PersonNluElement personElement = PersonNluElement.fromText(addressName);
            // isDebug returns false, so this toast is not shown.
            if (isDebug()) { // toast
                ToastUtil.showText(Global.getAppContext(), "通讯录场景 element = " + personElement, Toast.LENGTH_SHORT);
            }
            configuration = new NluPersonFactory.PersonConfiguration(
                    null,
                    personElement,
                    null,
                    this,
                    true
            );
        }
        return configuration;
    }

    private boolean isDebug() {
        return false;
    }

    /**
     * Only texts of 2 to 6 characters are considered, and after trimming the name must be 2 to 5
     * characters. For example "ab，" trims to "ab" and is returned, while a 7-character text yields
     * "" without trimming.
     */
    public static String extractAddressName(String text) {
        String name = "";
        if (VoiceAddressWLManager.getInstance().isEnabled()
                && !TextUtils.isEmpty(text)
                && text.length() >= 2
                && text.length() <= 6) {
            name = trimPunctuation(text);
            if (name.length() < 2 || name.length() > 5) {
                name = "";
            }
        }
        return name;
    }

    /**
     * Strips full-width commas, full stops and exclamation marks from both ends. For example
     * "，ab！" becomes "ab", and text made only of those marks becomes "".
     */
    private static String trimPunctuation(String text) {
        if (!TextUtils.isEmpty(text)) {
            int start = 0;
            int end = text.length();
            // The trailing loop stops at end 0, so all-punctuation input leaves end 0 and the
            // leading loop never runs.
            char c = text.charAt(end - 1);
            while ((('，' == c) || '。' == c) || '！' == c) {
                end--;
                if (end == 0) {
                    break;
                }
                c = text.charAt(end - 1);
            }
            c = text.charAt(start);
            while (start < end && ((('，' == c) || '。' == c) || '！' == c)) {
                start++;
                c = text.charAt(start);
            }
            if (end > start) {
                text = text.substring(start, end);
            } else {
                text = "";
            }
        }
        return text;
    }

    /**
     * Called back by the running command to end composing through the supplied composing function.
     */
    @Override
    public void trigger() {
        composingFunction.finishComposing();
    }


    /**
     * Casts event to the result type that matches the current command's type code. Contact,
     * telephone and person results return the outcome of applyNames directly. Every other path
     * returns false.
     */
    @Override
    public boolean handleEvent(Object event) {
        boolean trigger = false;
        if (currentCommand != null) {
            switch (currentCommand.getCommandType()) {
                case 1:
                    // Type 1 expects a ContactResult and type 3 a TelephoneResult. Both feed a
                    // single query/match pair into applyNames.
                    ContactVoiceCard.ContactResult contactResult = (ContactVoiceCard.ContactResult) event;
                    if (contactResult.queryName != null && contactResult.matchedName != null) {
                        return handleContactResult(contactResult.queryName, contactResult.matchedName);
                    }
                    break;
                case 3:
                    TelephoneVoiceCard.TelephoneResult telephoneResult = (TelephoneVoiceCard.TelephoneResult) event;
                    if (telephoneResult.inputText != null && telephoneResult.matchedName != null) {
                        return handleContactResult(telephoneResult.inputText, telephoneResult.matchedName);
                    }
                    break;
                case 7:
                    NluCorrectCommand.CorrectResult correctResult = (NluCorrectCommand.CorrectResult) event;
                    if (correctResult != null) {
                        if (correctResult.corrected && getStartParam() != null
                                && Global.imeService != null
                                && Global.imeService.getCurrentInputConnection() != null) { // 纠错结果
                            // A successful correction is queued, when a start parameter and an input
                            // connection exist, together with the field text captured at start and
                            // the field text as it is now.
                            NluCorrectCommand.VoiceCorrectQueue.getInstance().enqueue((NluCorrectCommand) currentCommand, getStartParam().getExtractedText(), Global.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0));
                        }
                        // A correction or an instruction query keeps trigger true, which leaves
                        // recognition unfinished, so the cached final text is not delivered as
                        // plain input.
                        if (correctResult.corrected) {
                            // 完成纠错，结束本次流程
                            trigger = true;
                            showOnMainThread(correctResult.message);
                        } else if (correctResult.needQueryInstruction) {
                            trigger = true;
                            // 否则走文字查指令
                            InstructionPresenter instructionPresenter = new InstructionPresenter();
                            // The instruction is looked up from the cached final text. Its
                            // interpreter's fallback code 0 hands the instruction to
                            // instructionConsumer, and any other code or a failed query shows the
                            // correction message.
                            instructionPresenter.queryAndInterpretInstruction(result, Global.getEditorPackageName(), Global.emptyString, new Callback() {
                                @Override
                                public void onSuc(Object o) {
                                    handleInstruction((IInstructionInterpreter.Instruction) o);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    showOnMainThread(correctResult.message);
                                }

                                public void handleInstruction(final IInstructionInterpreter.Instruction instruction) {
                                    instruction.interpret(new IInstructionInterpreter.InsCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void fallback(int code, Runnable runnable) {
                                            if (code == 0) {
                                                instructionConsumer.accept(instruction);
                                            } else {
                                                showOnMainThread(correctResult.message);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                    break;
                case 8:
                    NluPersonCommand.PersonResult personResult = (NluPersonCommand.PersonResult) event;
                    // Person results apply only when the replaced and replacing arrays pair up one
                    // to one.
                    if (personResult.replacedWords != null
                            && personResult.replacingWords != null
                            && personResult.replacedWords.length == personResult.replacingWords.length) {
                        return applyNames(personResult.replacedWords, personResult.replacingWords);
                    }
                    break;
                default:
                    break;
            }
        }
        // Any event not consumed above marks recognition finished unsuppressed, which may release
        // the cached final text.
        if (!trigger) {
            setRecognitionFinished(false);
        }
        return false;
    }

    private boolean handleContactResult(String queryName, String matchedName) {
        return applyNames(new String[]{queryName}, new String[]{matchedName});
    }

    /**
     * Replaces words and finishes composing regardless of whether the replacement succeeded. It
     * then posts an empty message and returns the success flag.
     */
    private boolean applyNames(String[] names, String[] realNames) {
        boolean succeed = areaHelper.replaceWords(names, realNames);
        areaHelper.finishComposingText();
        showOnMainThread("");
        return succeed;
    }

    /**
     * Posts areaHelper.onError to the main looper, so the helper runs on the UI thread whatever
     * thread delivered the result.
     */
    private void showOnMainThread(final CharSequence message) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> areaHelper.onError(message));
    }

    private void clearComposingText() {
        composingFunction.clearComposingText();
    }

    private StartParam getStartParam() {
        return composingFunction.getStartParam();
    }

    /**
     * Sets the finished flag before tryDeliverResult, which covers the case where interceptText
     * already cached a triggered result.
     */
    private void setRecognitionFinished(boolean suppressed) {
        this.suppressed = suppressed;
        recognitionFinished.set(true);
        tryDeliverResult();
    }

    /**
     * Delivery needs all four conditions: recognition finished, the final text starting with the
     * trigger word, no suppression, and a non-empty cached result.
     */
    private void tryDeliverResult() {
        if (recognitionFinished.get() && resultTriggered.get() && !suppressed && !TextUtils.isEmpty(result)) {
            resultConsumer.accept(result);
        }
    }


    /**
     * Removes only the command created in this session. With no command it does nothing.
     */
    @Override
    public void cancel() {
        if (currentCommand != null) {
            currentCommand.remove();
        }
    }

    private List<NluResultCommand.Factory> getFactories() {
        return Arrays.asList(factories);
    }

}
