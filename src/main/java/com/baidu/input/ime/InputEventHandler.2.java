package com.baidu.input.ime;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.ThemeOrnView;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.searchservice.frame.HardKeyboardCandState;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.pub.Global;

public final class InputEventHandler implements InputConnectionServiceInterface {
    public InputStatMac inputStat;
    private KeymapMac keymap;
    public ImeService imeService;
    private CandState candState;
    private InputBarState inputBarState;
    private InputCodeHandler inputCodeHandler;
    public ThemeOrnView themeOrnView;
    public IInputBarView inputBarView;
    public OperationHintDetector hintDetector = null;
    public String composingText = null;
    private boolean capsLocked = false;
    private String mLastSuggestion;
    private boolean inPhraseMode = false;

    public final void resetState() {
        if (imeService.softKeyboardView.hintPopup != null) {
            // The hint popup is dismissed only when flag 55 is set and flag 56 is not.
            if (Global.featureFlags[55] && !Global.featureFlags[56]) {
                imeService.softKeyboardView.hintPopup.dismiss();
            }
        }
        if (hintDetector != null) {
            hintDetector.reset();
        }

        Global.featureFlags[4] = false;
        capsLocked = false;

        Global.featureFlags[10] = false;
        // Flag 11 takes over whatever flag 56 holds.
        Global.featureFlags[11] = Global.featureFlags[56];

        // Composing text is cleared only while no pointer is down, and not when keyboardId is 17
        // with subMode 2, so that combination keeps its composition through a reset.
        if (!keymap.pointerDown && composingText != null
                && (inputStat.keyboardId != 17 || inputStat.subMode != 2)) {
            setComposingString(null);
        }

        // 结束编辑游戏语料
        if (GameCorpusSetting.getEditLayout() != null
                && GameCorpusSetting.getEditLayout().getVisibility() == View.VISIBLE
                && getCandState().isEditingGameCorpus()) {
            // While a game corpus is being edited, the composition is cleared even if the check
            // above skipped it.
            setComposingString(null);
        }

        // The checks above read composingText before this point, so this clearing must stay after
        // them.
        composingText = null;
        inputCodeHandler.reset();
        getCandState().onResetState();
        OcrCandView.getInstance().clear();
        SmartReplyManager.getInstance().reset();
        Global.imeService.getSmartPredictor().reset();
        if (imeService.cloudRequester != null) imeService.cloudRequester.stop(true);
        clearSuggestions();

        if (keymap.keymapReady && !Global.isKeymapSwitchable())
            imeService.candidateView.setDirty(true);

        // Keyboard types other than 1 and 2 get no refresh here.
        switch (Global.keyboardType) {
            case 1:
                if (imeService.moreCandidateView.isShowing()) {
                    imeService.moreCandidateView.refresh(null);
                } else {
                    imeService.softKeyboardView.refresh(null);
                }
                imeService.candidateView.setState((byte) 0, true);
                break;
            case 2:
                imeService.candidateView.refresh(null);
                imeService.candidateView.setState((byte) 0, true);
                break;
        }

        // Only the branch without auto-capitalization syncs inputStat. The other branch sets shift
        // state 1 unless flag 2 is set.
        if (!tryAutoCapitalize()) {
            if (Global.featureFlags[1]) {
                if (Global.keyboardType == 2) {
                    imeService.handleShiftStat();
                } else {
                    resetComposition();
                }
            }
            inputStat.sync(this);
        } else {
            if (!Global.featureFlags[2]) {
                inputStat.setShiftState((byte) 1);
                if (Global.keyboardType == 1) {
                    keymap.useFactory = true;
                }
            }
        }
        imeService.changeCandState(false);
        // The composition is finished before the candidate state goes idle.
        if (!candState.isIdle()) {
            finishComposing();
            candState.enterIdle();
        }

        // This must run before inputMode is set to 0 further down, because commitPendingText acts
        // only when inputMode is 3.
        if (Global.pendingCommit) {
            commitPendingText();
        }

        if (!TextUtils.isEmpty(Global.traceText)) {
            InputConnection ic = imeService.getCurrentInputConnection();
            if (ic != null) {
                // Up to two characters before the cursor are read, and only the first is kept when
                // exactly two come back, so "xy" becomes "x". A shorter result becomes empty, and
                // null stays null.
                CharSequence t = ImeInputConnHelper.getInstance().getTextBeforeCursor(ic, 2, 0);      // get symbol before cursor
                if (t != null) {
                    if (t.length() == 2) {
                        t = t.subSequence(0, 1);
                    } else {
                        t = "";
                    }
                }
                CharSequence t2 = ImeInputConnHelper.getInstance().getTextAfterCursor(ic, 1, 0);
                TraceHelper.traceCommit(Global.traceText, t, t2);
            }
        }
        // The trace globals are cleared even when no trace was sent because the input connection
        // was null.
        Global.traceText = null;
        Global.cachedLocation = null;
        Global.traceExtra = null;
        Global.pendingCommit = false;

        if (imeService != null && imeService.hardkeyAdapter != null) {
            imeService.hardkeyAdapter.onReset();
        }
        mLastSuggestion = null;
        inPhraseMode = false;
        // This cleanup runs on the IO executor, so it may finish after resetState returns.
        RxUtils.ioExecutor().execute(() -> {
            CloudDataManager.getInstance().clearItems();
            CloudDataManager.lastSubmitWords = null;
        });

        YanLxManager.getInstance().reset();

        switch (Global.keyboardType) {
            case 1:
                imeService.softKeyboardView.resetKeyLabels(null);
                if (inputStat.needsKeyReset()) {
                    KeyMap.hotLetterEnabled = true;
                    handleKey(4);
                }
                break;
            case 2:
                if (Global.pendingKeyReset)
                    handleKey(4);
                break;
            default:
                break;
        }
        // Cleared on every keyboard type, whether or not handleKey(4) ran.
        Global.pendingKeyReset = false;
        Global.featureFlags[9] = false;
        OcrCandView.getInstance().clear();
        SmartReplyManager.getInstance().reset();
        if (Global.imeService.candidateView != null
                && Global.imeService.candidateView.candHandler != null) {
            Global.imeService.candidateView.candHandler.resetCandidates();
        }
        inputStat.inputMode = 0;

        // 清除表情反查结果
        if (ServiceLocator3.getState().isEmojiInvertOn()) {
            if (imeService.candidateView.candHandler != null
                    && imeService.candidateView.candHandler.emojiInvertPanel != null) {
                imeService.candidateView.candHandler.emojiInvertPanel.setInvertResult(null);
                EmojiInvertManager.clear();
            }
        }

        candState.updateInputBar(false, inputBarState);
        clearSugBar();

        PanelEasterEggHandler.getInstance().playEggs();
        // The cast relies on a state of type 6 being a HardKeyboardCandState.
        if (Global.imeService.getCurentState() != null
                && Global.imeService.getCurentState().getType() == 6) {
            HardKeyboardCandState hardKeyboardCandState =
                    (HardKeyboardCandState) Global.imeService.getCurentState();
            hardKeyboardCandState.getHardKeyboardManager().dismiss();
        }
    }

    /**
     * True only if the bar is in mode 2, is composing, and has a view that is showing.
     */
    public final boolean isInputBarShowing() {
        return inputBarState.getMode() == 2
                && inputBarState.isComposing() && inputBarView != null
                && inputBarView.isShowing();
    }

    /**
     * Commits the pending candidate when the input mode is 3 and the core still holds one.
     */
    public final void commitPendingText() {
        // A null core or any other input mode makes this a no-op.
        if (inputStat.inputMode == 3
                && Global.imeCore != null) {
            matchCandidateInfo(0, true);
            // The handwriting query runs only if the core still reports entries after the
            // candidate match.
            if (Global.imeCore.PlCount(0) > 0) {
                Global.queryHandWritingCmd();
            }
        }
    }

    /**
     * Each popup is null-checked, but the float bar path expects softKeyboardView to be present.
     */
    public void dismissPopups() {
        if (inputBarView != null)
            inputBarView.hide();
        if (themeOrnView != null)
            themeOrnView.dismiss();

        if (Global.imeService.softKeyboardView.floatBar != null) {
            Global.imeService.softKeyboardView.floatBar.hide();
        }
    }

}
