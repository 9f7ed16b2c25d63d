/*
 * Decides when to ask the input engine for a prediction after the editor selection moves, and
 * shows or hides the reply in the candidate area. onUpdateSelection filters selection events and
 * calls schedulePredict. schedulePredict either runs queryPredictor at once or debounces it by 300
 * ms on a main-thread handler. queryPredictor passes up to 15 characters before the cursor to
 * Global.imeCore, then updatePrediction checks canPredict and the candidate state. A suspend
 * counter skips one qualifying selection event per beginSuspend, and smartReplyActive records that
 * a reply was shown until reset clears it.
 */
package com.baidu.input.ime;

import android.os.Handler;
import android.os.Looper;

import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.editor.popupdelegate.EditControlManagerDelegate;
import com.baidu.input.ime.keymap.KeymapTinyVoice;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.pub.Global;
import com.baidu.input.whitelist.instance.SmartReplyWLManager;

public class SmartPredictor {
    /**
     * Number of selection events still to skip; each qualifying onUpdateSelection spends one
     * through endSuspend instead of scheduling a query.
     */
    private int suspendCount = 0;
    /**
     * Wall-clock time of the previous schedulePredict call, set on both of its paths.
     */
    private long lastScheduleTime = 0;
    /**
     * Set when updatePrediction finds candidates; only reset clears it, and dismissSmartReply
     * leaves it untouched.
     */
    private boolean smartReplyActive = false;
    private boolean enabled = true;
    /**
     * Bound to the main looper, so delayed queries run on the UI thread whichever thread scheduled
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable predictRunnable = new Runnable() {
        @Override
        public void run() {
            queryPredictor();
        }
    };

    public synchronized void beginSuspend() {
        suspendCount++;
    }

    public synchronized void endSuspend() {
        suspendCount--;
    }

    public synchronized boolean isSuspended() {
        return suspendCount != 0;
    }

    public synchronized void resumeAll() {
        suspendCount = 0;
    }

    public void onUpdateSelection(int oldBefore, int oldAfter, int newBefore, int newAfter,
                               int composingStart, int composingEnd) {
        // Proceeds only when the old selection was a bare caret and there is no composing region,
        // since both composing bounds must be negative.
        if (oldBefore == oldAfter && composingStart < 0 && composingEnd < 0) {
            if (!Global.imeService.softKeyboardView.getCandState().isCandEmpty()) {
                if (Global.featureFlags[4]) {
                    return;
                }
                // The suspend check comes before the auto-reply checks, so a suspension is used up
                // even when auto reply is off. Two beginSuspend calls skip two events.
                if (isSuspended()) {
                    endSuspend();
                } else if (!SmartReplyManager.getInstance().isAutoReplyEnabled()
                        || !SmartReplyWLManager.getInstance()
                              .isPackageAllowed(Global.getCurrentPackageName())) {
                    return;
                } else if (Global.imeService.keymapState.keymapLocked
                        && AbsSoftView.pendingKey != null
                        && AbsSoftView.pendingKey.textValueId == 0xF0024) {
                    return;
                } else if (newAfter == newBefore && newBefore == oldBefore) {
                    return;
                } else {
                    schedulePredict(false);
                }
            }
        }
    }

    public void schedulePredict(boolean immediate) {
        long now = System.currentTimeMillis();
        // A non-immediate call more than 300 ms after the previous one queries synchronously.
        // Every other call, including every immediate one, replaces any pending runnable. Example:
        // calls at t=1000, 1100 and 1250 ms run a query at 1000, post one for 1400, then move it
        // to 1550.
        if (!immediate && now - lastScheduleTime > 300) {
            queryPredictor();
        } else {
            handler.removeCallbacks(predictRunnable);
            handler.postDelayed(predictRunnable, 300);
        }
        // Updated on both paths, so calls arriving less than 300 ms apart keep pushing the query
        // back.
        lastScheduleTime = now;
    }

    private void queryPredictor() {
        // When inputType is 0x11, nothing runs, not even updatePrediction.
        if (Global.imeService.inputStat == null
                || Global.imeService.inputStat.inputType != 0x11) {
            CharSequence before = ImeInputConnHelper.getInstance().getTextBeforeCursor(15, 0);
            if (before != null && Global.imeCore != null) {
                // Locking on the engine object keeps these three engine calls together against
                // other code that locks the same object.
                synchronized (Global.imeCore) {
                    Global.imeCore.PlQueryCmd(0, 3);
                    Global.imeCore.PlQueryCmd(0, 6);
                    Global.imeCore.PlSetStrBeforeCursor(
                            before.toString().toCharArray(), before.length());
                }
            }
            // Runs even when the text before the cursor could not be read or the engine is null.
            updatePrediction();
        }
    }

    public void updatePrediction() {
        if (Global.imeService.softKeyboardView == null || !canPredict()) {
            return;
        }
        CandState candState = Global.imeService.softKeyboardView.getCandState();
        // The engine mode is set to 1 before the candidates are inspected, on every call that
        // passes canPredict.
        Global.imeService.softKeyboardView.getInputBarState().setEngineMode((byte) 1);

        // When there are candidates, the reply is marked active and featureFlags[9] is set, which
        // later lets canPredict succeed while composing. The view is then redrawn.
        if (candState.hasCandidates()) {
            smartReplyActive = true;
            if (Global.imeService.inputStat != null) {
                Global.imeService.inputStat.smartReplyState = 1;
            }
            Global.featureFlags[9] = true;
            Global.imeService.softKeyboardView.update();
        } else if (smartReplyActive) {
            dismissSmartReply();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasPending() {
        return handler.hasCallbacks(predictRunnable);
    }

    public void cancel() {
        handler.removeCallbacks(predictRunnable);
    }

    /**
     * Drops the pending query and forgets the shown reply.
     */
    public void clear() {
        cancel();
        reset();
    }

    /**
     * The checks run in order: auto reply and whitelist, the enabled flag, featureFlags[4], the
     * composing state, the editing popup, then voice keymaps.
     */
    private boolean canPredict() {
        if (!SmartReplyManager.getInstance().isAutoReplyEnabled()
                || !SmartReplyWLManager.getInstance()
                      .isPackageAllowed(Global.getCurrentPackageName())) {
            return false;
        }
        if (!enabled) {
            return false;
        }
        CandState candState = Global.imeService.softKeyboardView.getCandState();
        if (Global.featureFlags[4]) {
            return false;
        }
        // While composing, prediction is allowed if featureFlags[9] is set. Otherwise, if a reply
        // is showing, this check resets SmartReplyManager as a side effect and still returns true.
        if (candState.isComposing()) {
            if (Global.featureFlags[9]) {
                return true;
            }
            if (SmartReplyManager.getInstance().isReplyShowing()) {
                SmartReplyManager.getInstance().reset();
                return true;
            }
            return false;
        }
        if (Global.keymapPopupView != null) {
            if (Global.keymapPopupView.getPopupHandler() instanceof EditControlManagerDelegate) {
                return false;
            }
        }
        // The tiny voice keymap always blocks prediction; the full voice keymap blocks it only
        // while voice is active.
        if (Global.imeService.softKeyboardView.keymap instanceof KeymapTinyVoice) {
            return false;
        }
        if (Global.imeService.softKeyboardView.keymap instanceof KeymapVoice
                && ((KeymapVoice) Global.imeService.softKeyboardView.keymap).isVoiceActive()) {
            return false;
        }
        return true;
    }

    public void reset() {
        smartReplyActive = false;
    }

    /**
     * Our own commit changes the editor text too; that change must not start a prediction.
     */
    public void onTextCommitted() {
        beginSuspend();
    }

    /**
     * Typing goes on, so a query still waiting would read stale text.
     */
    public void onComposingChanged() {
        cancel();
    }

    /**
     * A delete while a reply is shown only hides the reply.
     */
    public boolean consumeDelete() {
        if (!smartReplyActive) {
            return false;
        }
        // Dismissing and then resetting means a second delete right after returns false.
        dismissSmartReply();
        reset();
        return true;
    }

    public boolean isSmartReplyActive() {
        return smartReplyActive;
    }

    public void dismissSmartReply() {
        // Without a keyboard view nothing is changed.
        if (Global.imeService.softKeyboardView != null) {
            Global.imeService.changeCandState(false);
        }
    }
}
