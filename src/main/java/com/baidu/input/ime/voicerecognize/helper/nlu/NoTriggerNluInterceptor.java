/*
 * Decides whether a session's NLU result becomes a correction or an assistant instruction instead
 * of plain text. In handleResult, the first factory that builds a command runs it. The command
 * reports back through trigger and handleEvent, and its outcome goes to the correction,
 * instruction or error consumer. Text from interceptText is held, and is released to the result
 * consumer only after both the text and an unhandled NLU outcome have arrived. reset must be
 * called at the start of each session to set up that countdown.
 */
package com.baidu.input.ime.voicerecognize.helper.nlu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedTextRequest;

import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.common.function.Consumer;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.ime.voicerecognize.command.NluCorrectCommand;
import com.baidu.input.ime.voicerecognize.command.NluCorrectFactory;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.voiceparam.StartParam;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于处理不带触发词的校正语句、助手指令
 */
public class NoTriggerNluInterceptor implements NluResultCommand.CommandFunction, INluInterceptor {

    private final IComposingFunction composingFunction;
    private final Consumer<CharSequence> resultConsumer;
    private final Consumer<IInstructionInterpreter.Instruction> instructionConsumer;
    private final Consumer<CharSequence> errorConsumer;
    private final Consumer<CharSequence> correctConsumer;

    /**
     * Tried in order by handleResult; only an NluCorrectFactory is set up.
     */
    private NluResultCommand.Factory[] factories;

    /**
     * reset sets this to 2, and the text and an unhandled NLU outcome each take one off. It goes
     * to -1 after a flush, so later arrivals never emit again.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);//尚未到达的结果数
    /**
     * When true at flush time the held text is dropped; only reset and markDone set it.
     */
    private boolean suppressed;
    private String result;//暂存文字结果。
    private NluResultCommand currentCommand;

    public NoTriggerNluInterceptor(IComposingFunction composingFunction, Consumer<CharSequence> resultConsumer, Consumer<IInstructionInterpreter.Instruction> instructionConsumer, Consumer<CharSequence> errorConsumer, Consumer<CharSequence> correctConsumer) {
        this.composingFunction = composingFunction;
        this.resultConsumer = resultConsumer;
        this.instructionConsumer = instructionConsumer;
        this.errorConsumer = errorConsumer;
        this.correctConsumer = correctConsumer;
        factories = new NluResultCommand.Factory[]{
                new NluCorrectFactory()
        };
    }

    public NoTriggerNluInterceptor(IComposingFunction composingFunction, Consumer<CharSequence> resultConsumer, Consumer<IInstructionInterpreter.Instruction> instructionConsumer, Consumer<CharSequence> errorConsumer) {
        // Without a correction consumer, corrected results are reported through the error
        // consumer.
        this(composingFunction, resultConsumer, instructionConsumer, errorConsumer, null);
    }

    @Override
    public void reset() {
        this.suppressed = false;
        this.result = "";
        this.pendingCount.set(2);
        this.currentCommand = null;
    }

    @Override
    public boolean isInterceptable(String s) {
        return false;
    }

    @Override
    public boolean interceptText(String s) {
        // Returns true whenever handleResult already built a command this session, whatever that
        // command's outcome.
        result = s;
        pendingCount.addAndGet(-1);
        flushResult();
        return currentCommand != null;
    }

    @Override
    public int handleResult(NluResult nluResult) {
        // A null result, no best element, or no factory accepting it gives Integer.MIN_VALUE; a
        // built command is stored, run at once and 0 is returned.
        if (nluResult == null) {
            return Integer.MIN_VALUE;
        }
        NluResultElement nluResultElement = nluResult.getBestElement();
        if (nluResultElement != null) {
            //拦截框架，构建拦截结构
            NluResultCommand.Factory.Configuration configuration
                    = new NluResultCommand.Factory.Configuration(
                    null,
                    nluResultElement,
                    null,
                    this,
                    getStartParam() != null ? getStartParam().getExtractedText() : null
            );

            for (NluResultCommand.Factory factory : getFactories()) {
                final NluResultCommand command = factory.createCommand(configuration);
                if (command != null) {
                    //存命令
                    currentCommand = command;
                    //执行命令
                    currentCommand.execute();
                    return 0;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public void trigger() {
        composingFunction.finishComposing();
    }

    @Override
    public boolean handleEvent(Object event) {
        boolean processEnd = false;
        // Only type 7 commands are read, as a CorrectResult. No command, another type, a null
        // result or neither flag set falls through to markDone(false); the return is always false.
        if (currentCommand != null) {
            switch (currentCommand.getCommandType()) {
                case 7:
                    NluCorrectCommand.CorrectResult correctResult = (NluCorrectCommand.CorrectResult) event;
                    if (correctResult != null) {
                        if (correctResult.corrected == true) {
                            // Queues the correction with the session's start-parameter text and
                            // the editor's current extracted text from Global.imeService.
                            NluCorrectCommand.VoiceCorrectQueue.getInstance().enqueue(
                                    (NluCorrectCommand) currentCommand,
                                    getStartParam() != null ? getStartParam().getExtractedText() : null,
                                    Global.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0)
                            );
                        }
                        if (correctResult.corrected == true) {
                            if (correctResult.corrected == true && correctConsumer != null) {
                                correctConsumer.accept(correctResult == null ? null : correctResult.text);
                                processEnd = true;
                            } else {
                                postCorrectError(correctResult);
                                processEnd = true;
                            }
                        } else if (correctResult.needQueryInstruction == true) {
                            (new InstructionPresenter()).queryAndInterpretInstruction(result, Global.getCuid(), Global.emptyString, new Callback() {
                                @Override
                                public void onSuc(Object o) {
                                    onInstruction((IInstructionInterpreter.Instruction) o);
                                }

                                @Override
                                public void onFail(int i, String s) {
                                    postCorrectError(correctResult);
                                }

                                public void onInstruction(IInstructionInterpreter.Instruction instruction) {
                                    instruction.interpret(new IInstructionInterpreter.InsCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void fallback(int code, Runnable runnable) {
                                            if (code == 0) {
                                                instructionConsumer.accept(instruction);
                                            } else {
                                                postCorrectError(correctResult);
                                            }
                                        }
                                    });
                                }
                            });
                            // Set on both branches so the held text is not also flushed as plain
                            // input.
                            processEnd = true;
                        }
                    }
                    break;
            }
        }
        if (!processEnd) {
            markDone(false);
        }
        return false;
    }

    private void postCorrectError(NluCorrectCommand.CorrectResult correctResult) {
        (new Handler(Looper.getMainLooper())).post(() -> {
            if (correctResult != null && correctResult.text != null) {
                errorConsumer.accept(correctResult.text);
            } else {
                errorConsumer.accept("");
            }
        });

    }

    private StartParam getStartParam() {
        return composingFunction.getStartParam();
    }

    private void markDone(boolean suppressed) {
        this.suppressed = suppressed;
        pendingCount.addAndGet(-1);
        flushResult();
    }

    /**
     * 当文本有效并且文字、结果状态都已到达时，flush文本。
     */
    private void flushResult() {
        // After reset: interceptText takes the count to 1 and markDone to 0, and this
        // compare-and-set moves it to -1 and emits once. Empty text is never emitted.
        if (pendingCount.compareAndSet(0, -1)) {
            if (!suppressed) {
                if (!TextUtils.isEmpty(result)) {
                    resultConsumer.accept(result);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Leaves the countdown and held text untouched until the next reset.
        if (currentCommand != null) {
            currentCommand.remove();
        }
    }

    private List<NluResultCommand.Factory> getFactories() {
        return Arrays.asList(factories);
    }

}
