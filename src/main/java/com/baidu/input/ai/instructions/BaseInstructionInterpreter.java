/*
 * Turns one AI instruction result into something the keyboard can run. The anonymous Instruction
 * from getInstruction reads the bean's status. "satisfy" goes to dispatchAction, which picks
 * doShow, doUp or doDefault from actionType, or from the bean's action string when actionType
 * decides nothing. "clarify", empty and unknown statuses end in a fallback instead. Results reach
 * the caller through InsCallback.fallback as a code (0 success, -1 fail, -2 clarify, -3 no result)
 * plus a Runnable that holds the UI work. A wrapping callback records a statistic before passing
 * each result on. Subclasses override the do* hooks, getType and release, and the UI helpers move
 * to the main thread when called off it.
 */
package com.baidu.input.ai.instructions;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

class BaseInstructionInterpreter implements IInstructionInterpreter {

    /**
     * Read once at class load. Both log and the bean dump in dispatchAction run only when it is
     * true.
     */
    protected static final boolean DEBUG = Global.isDebug();

    /**
     * The AI result text. It is logged and passed as the first argument to every showText,
     * showLoading and showCard call on the assistant manager.
     */
    protected final String result;
    protected final InstructionBean instructionBean;
    /**
     * Values 1, 2 and 4 force doShow, doUp and doDefault. Any other value lets the bean's action
     * string decide.
     */
    protected final int actionType;


    BaseInstructionInterpreter(String result, InstructionBean instructionBean, int actionType) {
        this.result = result;
        this.instructionBean = instructionBean;
        this.actionType = actionType;
    }

    @Override
    public final IInstructionInterpreter.Instruction getInstruction() {
        return new Instruction() {
            @Override
            public int getType() {
                return BaseInstructionInterpreter.this.getType();
            }

            @Override
            public void execute() {
                this.interpret(new InsCallback() {
                    @Override
                    public void onStart() {
                        if (1 == getType()) {
                            showLoading();
                        }
                    }

                    @Override
                    public void fallback(int resultCode, @NonNull Runnable op) {
                        op.run();
                    }
                });
            }

            @Override
            public void interpret(final InsCallback callback) {
                InsCallback realCallback = new InsCallback() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void fallback(int resultCode, @NonNull Runnable op) {
                        if (resultCode == 0) {
                            StatisticsManager2.getInstance().record(
                                    50249,
                                    instructionBean.getIntent()
                            );
                        } else {
                            StatisticsManager2.getInstance().record(
                                    50250,
                                    getResultName(resultCode)
                            );
                        }
                        callback.fallback(resultCode, op);
                    }
                };
                log("text : " + result);
                // The status, not the intent, picks the branch. It is lowercased before the
                // switch, so "SATISFY" also dispatches.
                String intent = instructionBean.getStatus();
                // A null or empty status is handled like an unknown one: code -1, with an op that
                // shows the fallback text.
                if (TextUtils.isEmpty(intent)) {
                    log("onFailure");
                    onFail2(realCallback);
                } else {
                    switch (intent.toLowerCase()) {
                        case "satisfy":
                            dispatchAction(realCallback);
                            break;
                        case "clarify":
                            log("clarify");
                            onClarify(realCallback);
                            break;
                        default:
                            log("onFailure");
                            onFail2(realCallback);
                    }
                }
            }

            @Override
            public void release() {
                BaseInstructionInterpreter.this.release();
            }
        };
    }

    /**
     * Maps result codes to statistics labels. For example, -3 gives "no_result". Any other code, 0
     * included, gives an empty string.
     */
    private String getResultName(int resultCode) {
        String resultStr = "";
        switch (resultCode) {
            case -1:
                resultStr = "fail";
                break;
            case -2:
                resultStr = "clarify";
                break;
            case -3:
                resultStr = "no_result";
                break;
            case -4:
                resultStr = "other";
                break;
            default:
                break;
        }
        return resultStr;
    }

    /**
     * Type 2 here. Show interpreters return 1, which makes execute show loading, and the chat
     * interpreters return 4.
     */
    protected int getType() {
        return 2;
    }

    private void showFallbackText() {
        // Requires getFallback() to be non-null. The text shown is the fallback message carried in
        // the bean.
        String errorText = instructionBean.getFallback().getText();
        showText(errorText);
    }

    protected void showText(final String text) {
        // Assistant manager calls run on the main thread. On the main thread the call is made
        // directly; otherwise it is posted to the main executor and happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Global.getAssistantManager().showText(result, text);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Global.getAssistantManager().showText(result, text);
                }
            };
            RxUtils.mainExecutor().execute(runnable);
        }
    }

    protected void showLoading() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Global.getAssistantManager().showLoading(result);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Global.getAssistantManager().showLoading(result);
                }
            };
            RxUtils.mainExecutor().execute(runnable);
        }
    }

    protected void showNoResult() {
        String text = Global.getAppContext().getString(R.string.search_interpreter_right_no_result);
        showText(text);
    }

    /**
     * Reports -2 with an op that does nothing, so a clarify status shows no UI from this class.
     */
    private void onClarify(InsCallback callback) {
        callback.fallback(-2, new Runnable() {
            @Override
            public void run() {
                noop();
            }
        });
    }

    /**
     * Reports -1. The bean's fallback text appears only if the callback runs the op.
     */
    protected void onFail2(InsCallback callback) {
        callback.fallback(-1, new Runnable() {
            @Override
            public void run() {
                showFallbackText();
            }
        });
    }

    /**
     * Reports -3. The op calls showNoResult, which subclasses may override to show their own text.
     */
    protected void onNoResult(InsCallback callback) {
        callback.fallback(-3, new Runnable() {
            @Override
            public void run() {
                showNoResult();
            }
        });
    }

    /**
     * Success carries the subclass's own op with code 0. The callback decides whether that op
     * runs.
     */
    protected void onSuccess2(InsCallback callback, Runnable op) {
        callback.fallback(0, op);
    }


    /**
     * Whether the card is showing is checked on the main thread at run time, not when this method
     * is called.
     */
    protected void dismissCard() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Global.getAssistantManager().isShowing()) {
                Global.getAssistantManager().dismiss();
            }
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (Global.getAssistantManager().isShowing()) {
                        Global.getAssistantManager().dismiss();
                    }
                }
            };
            RxUtils.mainExecutor().execute(runnable);
        }
    }

    protected void showSwitchSuccessToast() {
        KeyboardToastCompat.show(R.string.ai_switch_instruction_success, false);
    }

    private void noop() {

    }

    /**
     * Reached only for status "satisfy". notifyStart comes first, so loading can appear before any
     * async work in the do* hooks begins.
     */
    private void dispatchAction(InsCallback callback) {
        notifyStart(callback);
        if (DEBUG) {
            if (instructionBean != null) {
                log("instructionBean = " + instructionBean);
            }
        }
        // Example: actionType 2 calls doUp even when the bean's action says "show". Only values
        // other than 1, 2 and 4 consult getAction, and there an empty or unknown action falls to
        // doDefault.
        if (actionType == 1) {
            log("doActionShow");
            doShow(callback);
        } else if (actionType == 2) {
            log("doActionUp");
            doUp(callback);
        } else if (actionType == 4) {
            log("doActionDefault");
            doDefault(callback);
        } else {
            String action = instructionBean.getAction();
            if (TextUtils.isEmpty(action)) {
                log("doActionDefault");
                doDefault(callback);
            } else {
                switch (action.toLowerCase()) {
                    case "show":
                        log("doActionShow");
                        doShow(callback);
                        break;
                    case "up":
                        log("doActionUp");
                        doUp(callback);
                        break;
                    default:
                        log("doActionDefault");
                        doDefault(callback);
                }
            }
        }
    }

    protected void notifyStart(InsCallback callback) {
        log("onStart");
        callback.onStart();
    }

    /**
     * Empty by default. A bean routed here reports no result code unless a subclass overrides it.
     */
    protected void doShow(InsCallback callback) {

    }

    protected void doUp(InsCallback callback) {
        try {
            // Reads body_content from the first item. A null items list, an empty array, a missing
            // key or a non-object element throws, and the catch reports -1.
            String textContent = instructionBean.getItems().get(0).getAsJsonObject().get("body_content").getAsString();
            if (!TextUtils.isEmpty(textContent)) {
                // Writes the text as composing text directly; no success code is reported on this
                // path.
                setComposingText2(textContent);
            } else {
                onFail2(callback);
            }
        } catch (Exception e) {
            onFail2(callback);
        }
    }

    protected void setComposingText2(CharSequence text) {
        if (text != null) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text.toString());
            spannableString.setSpan(null, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Replaces the current composing region with the text. Cursor position 1 places the
            // cursor just after the new text.
            Global.imeService.getCurrentInputConnection().setComposingText(spannableString, 1);
        }
    }

    protected void doDefault(InsCallback callback) {

    }

    protected void release() {

    }

    /**
     * Tags entries with the runtime subclass name, so logs show which interpreter wrote them.
     */
    protected void log(String msg) {
        if (DEBUG) {
            BDLog.i(getClass().getSimpleName(), msg);
        }
    }

}
