package com.baidu.input.ime;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.AbsCloudStrategy;
import com.baidu.input.ime.cloudinput.manage.CandidateStrategy;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.CloudInputReq;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.corethread.CoreThread;
import com.baidu.input.ime.corethread.CoreThreadKeyAction;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.AlphaUtils;
import com.baidu.StatsReporter;

import java.util.ArrayList;

public final class InputEventHandler implements InputConnectionServiceInterface {
    public boolean mCommitted;
    public String composingText;
    private int lastStatusIcon;
    public byte commitMode;
    private boolean directInput;
    public boolean mFloatingMode;
    private boolean capsLocked;
    private SymFilterHelper mSymFilterHelper;
    public ArrayList<CoreThreadKeyAction> mKeyActions = new ArrayList<>();
    public ImeService imeService;
    private KeymapMac keymap;
    private InputBarState inputBarState;
    private CandState candState;
    private ListState listState;
    public InputStatMac inputStat;
    private InputCodeHandler inputCodeHandler;
    public KeyAction currentKey;
    private CoreThread coreThread;
    public InputBarState inputBarCopy;
    public CoreThread.CoreInput coreInput;

    /**
     * Returns true when the key was consumed here. Stats are always recorded from currentKey
     * first, while the dispatch below uses the key argument.
     */
    private final boolean dispatchKey(KeyAction key) {
        if (currentKey.actionType == 2) {
            Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 1, (byte) currentKey.keyCode);
        } else {
            Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 2, (byte) currentKey.keyCode);
        }
        // Detailed key records are kept for key codes above 128, or on keyboard type 1 when key
        // tracing or key stats are on. An empty raw input marks the start of a new input.
        if (currentKey.keyCode > 128 || (Global.keyboardType == 1
                && (ServiceLocator3.getState().isKeyTraceEnabled() || ImePref.keyStatsEnabled))) {
            if (inputBarState.getRawLength() == 0) {
                Stats.get(StatsReporter.class).markInputStart();
            }
            byte pressureLevel = AlphaUtils.toLevel(currentKey.pressure);
            byte sizeLevel = AlphaUtils.toLevel(currentKey.touchSize);
            Stats.get(StatsReporter.class).beginRecord((byte) 37);
            Stats.get(StatsReporter.class)
                    .recordKeyDetail((byte) 37, (byte) 15, new String(new char[]{(char) currentKey.keyCode}),
                            ImePref.isCzuMode ? (byte) 1 : (byte) 0,
                            (short) currentKey.touchX, (short) currentKey.touchY, pressureLevel, sizeLevel);
        }
        int keyCode = key.keyCode;
        // On keyboard type 2, a real digit key is offered to the candidate view first. A letter
        // clears digitLock and then carries on.
        if (Global.keyboardType == 2 && !key.isSynthetic) {
            if (keyCode >= '0' && keyCode <= '9') {
                if (imeService.candidateView.handleDigit(keyCode)) {
                    return true;
                }
            } else if (Global.digitLock && keyCode >= 'a' && keyCode <= 'z') {
                Global.digitLock = false;
            }
        }
        switch (inputStat.mode) {
            case 1:
                if (isCommittable(key)) {
                    adjustKeyCode(key);
                    handleKeyWithFlag(key, true);
                    return true;
                }
                if (inputStat.engineType == 38 && key.actionType == 2 && keyCode >= 44 && keyCode <= 122) {
                    handleKey(key);
                    return true;
                }
                if (keyCode > 0 && keyCode < 128 && handleCompositionKey(key)) {
                    return true;
                }
                break;
            case 2:
                if (Global.featureFlags[1]) {
                    resetComposition();
                }
                if (keyCode >= 'a' && keyCode <= 'z') {
                    // Modifier bit 1 turns a lowercase ASCII letter into uppercase, for example
                    // 'a' (97) - 32 = 'A' (65). The new code is written back to the key.
                    if ((key.modifiers & 1) != 0) {
                        keyCode -= 32;
                        key.keyCode = keyCode;
                    }
                    break;
                }
                // The two '.' branches differ only in commitMode and in which period list is
                // shown. Flag 63 is checked first, so it wins when both flags are set.
                if (keyCode == '.' && inputStat.compState == 2) {
                    if (Global.featureFlags[63]) {
                        commitMode = 2;
                        inputBarState.setEngineMode((byte) 2);
                        candState.showPeriodCandidates();
                        Global.composingActive = true;
                        Global.composingString = String.valueOf('.');
                        setComposingString(String.valueOf('.'));
                        refreshInputState();
                        if (imeService.cloudRequester.isSugWhiteListed()) {
                            SugStrategy strategy = new SugStrategy(2, Global.imeService.inputEventHandler, null, null);
                            imeService.cloudRequester.request(strategy);
                        }
                        return true;
                    }
                    if (Global.featureFlags[57]) {
                        commitMode = 3;
                        inputBarState.setEngineMode((byte) 2);
                        candState.showPeriodSymbols();
                        Global.composingActive = true;
                        Global.composingString = String.valueOf('.');
                        setComposingString(String.valueOf('.'));
                        refreshInputState();
                        if (imeService.cloudRequester.isSugWhiteListed()) {
                            SugStrategy strategy = new SugStrategy(2, Global.imeService.inputEventHandler, null, null);
                            imeService.cloudRequester.request(strategy);
                        }
                        return true;
                    }
                }
                break;
            case 3:
                // In mode 3, a synthetic key always finishes input, whatever its code.
                if (key.isSynthetic) {
                    if (Global.featureFlags[1]) {
                        resetComposition();
                    }
                    finishInput(key, (byte) 2);
                    return true;
                }
                if (keyCode >= '0' && keyCode <= '9') {
                    if (Global.featureFlags[4]) {
                        finishInput(key, (byte) 2);
                        return true;
                    }
                } else if (keyCode >= 'a' && keyCode <= 'z') {
                    if (Global.featureFlags[1]) {
                        resetComposition();
                    }
                    finishInput(key, (byte) 2);
                    return true;
                } else if (keyCode == '\'') {
                    if (Global.featureFlags[4]) {
                        finishInput(key, (byte) 2);
                        return true;
                    }
                } else if (keyCode > 0 && keyCode < 128) {
                    if (handleCompositionKey(key)) {
                        return true;
                    }
                }
                break;
            case 4:
                if ((key.modifiers & 1) != 0 && keyCode >= 'a' && keyCode <= 'z') {
                    keyCode -= 32;
                    key.keyCode = keyCode;
                }
                if (Global.keyboardType == 1 && inputStat.hasComposition
                        && currentKey.actionType == 2) {
                    inputCharAsync((char) key.keyCode);
                    if (imeService.cloudRequester.isSugWhiteListed()) {
                        SugStrategy strategy = new SugStrategy(2, Global.imeService.inputEventHandler, null, null);
                        imeService.cloudRequester.request(strategy);
                    }
                    return true;
                }
                break;
            // Modes not listed above go through the symbol filter, which is created on first use.
            default:
                if (mSymFilterHelper == null) {
                    mSymFilterHelper = new SymFilterHelper();
                }
                return mSymFilterHelper.filter(key);
        }
        return false;
    }

    private final boolean handleCompositionKey(KeyAction key) {
        // A comma is excluded from this handling while commaAsSymbol is set.
        if (Global.featureFlags[4] && inputStat.compState == 2
                && (key.keyCode != ',' || !Global.commaAsSymbol)) {
            switch (inputStat.compMode) {
                case 16:
                    if (inputStat.subState == 1) {
                        finishInput(key, (byte) 2);
                        return true;
                    }
                    break;
                case 32:
                    if (inputStat.engineType == 33 && !ImePref.isCzuMode) {
                        handleKeyWithCount(key, (byte) 1, true);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * The order matters: UI and cloud state are cleared and the engine mode is set before the key
     * is queued. Pending work is cleared after queueing. The thread is started only when it is not
     * alive; otherwise requestWork is called.
     */
    public final void startSugInput(KeyAction key, byte engineMode) {
        candState.clearCandidates();
        OcrCandView.getInstance().resetOcr();
        SmartReplyManager.getInstance().reset();
        if (Global.imeService.candidateView != null && Global.imeService.candidateView.popupView != null) {
            Global.imeService.candidateView.popupView.dismissPopup();
        }
        imeService.getSmartPredictor().reset();
        CandHandler.setState(0);
        clearComposing(true);
        inputStat.pendingStep = 1;
        if (Global.featureFlags[9]) {
            CloudDataManager.getInstance().clearItems();
        }
        Global.featureFlags[9] = false;
        YanLxManager.getInstance().reset();
        inputBarState.setEngineMode(engineMode);
        queueCoreInput(key);
        coreThread.clearPending();
        if (!coreThread.isAlive()) {
            coreThread.start();
        } else {
            coreThread.requestWork();
        }
        directInput = true;
        mFloatingMode = true;
    }

    /**
     * Copies the key before queueing it, so changes callers make to their KeyAction afterwards
     * (dispatchKey rewrites keyCode for shifted letters) never reach the queued action. A null key
     * queues nothing but still refreshes the cloud and input settings on coreInput.
     */
    private void queueCoreInput(KeyAction key) {
        KeyAction copy = null;
        if (key != null) {
            copy = new KeyAction();
            copy.copyFrom(key);
        }
        boolean isSugEnable = imeService.cloudRequester.isSugWhiteListed();
        if (isSugEnable) {
            updateSugBar();
        }

        boolean clearEmoji = ServiceLocator3.getState().isEmojiEnabled() ? EmojiInvertManager.clearIfEnabled() : false;
        // mKeyActions, coreInput and inputBarCopy are changed only while holding the inputBarCopy
        // lock. capsLocked is false only between finishInput and the next queued key, and it is
        // set back to true after the lock is released.
        synchronized (inputBarCopy) {
            // the input bar is copied only for the first key queued since the last finishInput
            boolean inputBarNeedUpdate = !capsLocked;
            if (copy != null) {
                mKeyActions.add(new CoreThreadKeyAction(copy, inputBarNeedUpdate));
            }

            // When suggestions are whitelisted, cloud input is forced on with mode 2. Otherwise it
            // is on only when the requester allows cloud, cloud input is switched on, and flags 14
            // and 5 are both clear, and it uses mode 1. The trigger level is 1 either way.
            if (isSugEnable) {
                coreInput.getCloudInput().setCloudEnabled(true);
                coreInput.getCloudInput().getCloudStatus().setMode((byte) 2);
                coreInput.getCloudInput().getCloudStatus().setTriggerLevel(1);
            } else {
                coreInput.getCloudInput().setCloudEnabled(CloudRequester.isCloudEnabled()
                        && !Global.featureFlags[14]
                        && !Global.featureFlags[5]
                        && CloudRequester.isCloudInputOn());
                coreInput.getCloudInput().getCloudStatus().setMode((byte) 1);
                coreInput.getCloudInput().getCloudStatus().setTriggerLevel(1);
            }
            coreInput.setFlushRequested(clearEmoji);
            coreInput.setInputState(inputStat.engineType);
            if (Global.imeService.softKeyboardView != null) {
                coreInput.setHotLetterRequested(
                        Global.imeService.softKeyboardView.isHotLetterOn());
            }
            if (inputBarNeedUpdate) {
                inputBarCopy.copy(inputBarState);
            }
        }
        capsLocked = true;
    }

    /**
     * capsLocked is cleared first, so the next queueCoreInput copies the input bar again. With a
     * null key, the key-adding block is skipped entirely. When addKey rejects the key, the method
     * returns after clearing candidates and setting the mode, without selecting a candidate or
     * refreshing.
     */
    private final void finishInput(KeyAction key, byte newInputBarMode) {
        capsLocked = false;
        candState.clearCandidates();
        if (Global.featureFlags[9]) {
            CloudDataManager.getInstance().clearItems();
        }
        YanLxManager.getInstance().reset();
        inputBarState.setEngineMode(newInputBarMode);
        CandHandler.setState(0);
        if (key != null) {
            clearComposing(true);
            inputStat.pendingStep = 1;
            listState.setSelectedIndex(0);
            inputBarState.setLimitsForMode(newInputBarMode);
            // In engine 35, when candidates are shown and the input bar is full, the current
            // candidate is committed before the key counts. addKey still runs first, and its
            // result is checked only after the commit, so the commit happens even when the key is
            // rejected.
            if (inputStat.engineType == 35 && candState.hasCandidates() && inputBarState.isMaxReached()) {
                inputCodeHandler.reset();
                boolean lastKeyAdded = inputBarState.addKey(key);
                String str = lookupAlternateValue(candState.getCandidateString());
                commitCandidateText(str == null ? candState.getCandidateString().value : str);
                if (!lastKeyAdded) return;
            } else if (!inputBarState.addKey(key)) {
                return;
            }
        }

        inputBarState.prepareEncase(inputStat.engineType);
        composingText = inputCodeHandler.selectCandidate(inputBarState, candState, listState);
        Global.featureFlags[9] = false;
        OcrCandView.getInstance().resetOcr();
        SmartReplyManager.getInstance().reset();
        if (Global.imeService.candidateView != null && Global.imeService.candidateView.popupView != null) {
            Global.imeService.candidateView.popupView.dismissPopup();
        }
        imeService.getSmartPredictor().reset();

        if (ServiceLocator3.getState().isEmojiEnabled() && EmojiInvertManager.clearIfEnabled()) {
            EmojiInvertManager.sendDelayedMessage(1);
        }

        // Bumps the sequence before any request in this pass, so requestCloud below, and the sug
        // request at the end, carry the new value from getRequestSeq.
        CloudInputReq.incrementRequestSeq();
        switch (inputStat.engineType) {
            case 33:
                if (CloudRequester.isCloudEnabled()
                        && !imeService.cloudRequester.isSugWhiteListed()) {
                    boolean success;
                    if (!Global.featureFlags[14] && !Global.featureFlags[5]
                            && currentKey != null && (currentKey.modifiers & 2) == 0) {
                        String s = listState.getSelectedItem();
                        if ((s == null || s.charAt(0) != '\u82f1')
                                && CloudRequester.isCloudAllowed(imeService, inputBarState.getRawLength())) {
                            success = requestCloud((byte) 1, 1);
                        } else {
                            success = true;
                        }
                    } else {
                        success = true;
                    }
                    // success is also true when the cloud was skipped, or when requestCloud did no
                    // cloud work and returned true. finishRequest is not called when a strategy
                    // was built, because requestCloud then returns false.
                    if (success) {
                        imeService.cloudRequester.finishRequest(true);
                    }
                }
                break;
            case 35:
                if (!Global.variantWubi) {
                    // Every 'z' is shown as '*' unless the variant is active, for example "abz"
                    // becomes "ab*".
                    composingText = composingText.replace('z', '*');
                }
                if (Global.featureFlags[4] && inputBarState.isAtWrapLength(composingText.length())
                        && candState.hasCandidates()) {
                    // Only the first core candidate is checked. It is committed directly, skipping
                    // the refresh below, when it is the only candidate or when the second one is
                    // unavailable. If a second candidate is available, the break continues to the
                    // normal refresh.
                    CoreString coreString = new CoreString();
                    Global.imeCore.fillString(coreString, 0);
                    coreString.index = 0;
                    if (coreString.isBW_OldDef()) {
                        candState.getCandidateString().copy(coreString);
                        if (candState.getCandidateCount() > 1) {
                            Global.imeCore.fillString(coreString, 1);
                            if (!coreString.isAvailable()) {
                                handleInput(candState.getCandidateString());
                                return;
                            }
                            break;
                        }
                        handleInput(candState.getCandidateString());
                        return;
                    }
                }
                break;
            default:
                break;
        }
        if (Global.keyboardType == 1) {
            if (inputStat.candViewMode == 1) {
                if (inputStat.engineType == 33 && listState.getSelectedIndex() == 0) {
                    imeService.moreCandidateView.prepareShow();
                }
                if (imeService.moreCandidateView.isShowing()) {
                    imeService.moreCandidateView.dismiss();
                }
            } else if (inputStat.engineType == 33) {
                imeService.softKeyboardView.setComposing(composingText);
            } else if (inputStat.compMode == 16 && inputStat.subState == 1
                    && Global.featureFlags[4] && inputStat.compState == 2
                    && candState.getCandidateCount() == 0) {
                candState.advanceCandidates();
            }
        }
        refreshInputState();
        directInput = true;
        mFloatingMode = true;
        if (imeService.cloudRequester.isSugWhiteListed()) {
            updateSugBar();
            requestCloud((byte) 2, 1);
        }
    }

    public final boolean requestCloud(byte inputType, int triggerLevel) {
        return applyCloudResult(false, null, inputType, triggerLevel,
                candState, inputBarState, CloudInputReq.getRequestSeq());
    }

    public final boolean applyCloudOutput(CoreThread.CloudOutput data, CandState cand,
                                          InputBarState inputBar) {
        return applyCloudResult(true, data, data.getCloudStatus().getCloudType(),
                data.getCloudStatus().getTriggerLevel(), cand, inputBar, data.getRequestId());
    }

    /**
     * Returns true when no cloud work is done: the core string is missing or unavailable, or
     * PlIsLongJP reports a positive value. Otherwise it returns false, even for an inputType other
     * than 1 or 2, where no strategy is built.
     */
    public final boolean applyCloudResult(
            boolean fromCore, CoreThread.CloudOutput data, byte inputType, int triggerLevel,
            CandState cand, InputBarState inputBar, int requestId) {

        CoreString cs = cand.getCoreString();
        if (cs != null && cs.isAvailable()) {
            int isLongJP;
            if (inputStat.compState == 2 && !ImePref.isCzuMode) {
                // The core is queried under the Global.imeCore lock, like the other Pl* calls in
                // this class. It is queried only in compState 2 outside Czu mode; in every other
                // case the value is taken as 0.
                synchronized (Global.imeCore) {
                    isLongJP = Global.imeCore.PlIsLongJP();
                }
            } else {
                isLongJP = 0;
            }
            if (isLongJP <= 0) {
                String[] candidates = cand.getCandidateArray();
                AbsCloudStrategy strategy;
                if (inputType == 1) {
                    strategy = new CandidateStrategy(0, Global.imeService.inputEventHandler, candidates,
                            null, triggerLevel);
                } else if (inputType == 2) {
                    strategy = new SugStrategy(0, Global.imeService.inputEventHandler, candidates, null);
                } else {
                    strategy = null;
                }

                if (strategy != null) {
                    // A direct call with no core output sends a fresh request and logs usage code
                    // 4. Output coming from the core is checked against requestId and logs code 2.
                    if (data == null && !fromCore) {
                        CloudOutputService service = CloudDataManager.getInstance().getResult();
                        if (service != null && service.getSugAction() == null) {
                            CloudDataManager.getInstance().setCloudUsageLog(service.word, (short) 4);
                        }
                        imeService.cloudRequester.request(strategy);
                        return false;
                    }
                    CloudOutputService service = CloudDataManager.getInstance().getResult();
                    if (service != null && service.getSugAction() == null) {
                        CloudDataManager.getInstance().setCloudUsageLog(service.word, (short) 2);
                    }
                    CloudRequester.checkCoreInterface(data, strategy, requestId, inputBar);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * lastStatusIcon caches the shown resource, so the same icon is not shown again on every call.
     * Resource 0 hides the icon and resets the cache.
     */
    public final void updateStatusIcon() {
        if (Global.keyboardType != 1 && ImePref.statusIconEnabled) {
            int resId;
            switch (inputStat.engineType) {
                case 17:
                    if (inputStat.subState == 1) {
                        if (Global.featureFlags[1]) {
                            resId = R.drawable.imea2;
                        } else if (Global.featureFlags[2]) {
                            resId = R.drawable.imea3;
                        } else {
                            resId = R.drawable.imea1;
                        }
                    } else {
                        if (Global.featureFlags[1]) {
                            resId = R.drawable.imes2;
                        } else if (Global.featureFlags[2]) {
                            resId = R.drawable.imes3;
                        } else {
                            resId = R.drawable.imes1;
                        }
                    }
                    break;
                case 33:
                    resId = R.drawable.imepy;
                    break;
                case 34:
                    resId = R.drawable.imebh;
                    break;
                case 35:
                    if (Global.variantWubi) {
                        resId = R.drawable.imevar;
                    } else {
                        resId = R.drawable.imewb;
                    }
                    break;
                case 38:
                    resId = R.drawable.imezy;
                    break;
                case 39:
                    resId = R.drawable.imecj;
                    break;
                default:
                    resId = R.drawable.imesz;
                    break;
            }
            if (resId == 0) {
                imeService.hideStatusIcon();
                lastStatusIcon = 0;
            } else if (lastStatusIcon != resId) {
                imeService.showStatusIcon(resId);
                lastStatusIcon = resId;
            }
        }
    }

    public final void resetComposition() {
        inputStat.setPending((byte) 0);
        if (Global.keyboardType == 1) {
            keymap.useFactory = true;
            keymap.refreshPendingFlag();
            imeService.startRunner(0);
        }
    }

    public void onCharKey(int ch) {
        commitChar(ch);
    }

    /**
     * In pendingStep 3, the first candidate is committed before the character. Otherwise, with
     * flag 4 set, the character is committed only when candidates exist and the input bar is at
     * the end of the matched length; in every other case it is dropped.
     */
    private final void commitChar(int ch) {
        boolean resetState;
        switch (inputStat.pendingStep) {
            case 3:
                if (!Global.featureFlags[9] && candState.hasCandidates()) {
                    imeService.copyFirstWord();
                    CoreString coreString = candState.getCandidateString();
                    if (coreString != null && !TextUtils.isEmpty(coreString.value)) {
                        handleInput(candState.getCandidateString());
                    }
                    inputCodeHandler.commitAndReset();
                }
                Global.queryHandWritingCmd();
                resetState = true;
                break;
            default:
                if (Global.featureFlags[4]) {
                    if (candState.hasCandidates()) {
                        int length;
                        if (inputStat.compMode == 16) {
                            length = inputBarState.getRawLength();
                        } else {
                            // The matched length comes from the core, read under its lock. Mode 16
                            // and the engine 35 variant use the raw input length instead.
                            synchronized (Global.imeCore) {
                                length = Global.imeCore.PlMatchInfo(0)[1];
                            }
                            if (inputStat.engineType == 35 && Global.variantWubi) {
                                length = inputBarState.getRawLength();
                            }
                        }
                        if (inputBarState.isAtEnd(length)) {
                            imeService.candidateView.updateCandidates(1, 0);
                            if (inputCodeHandler != null) {
                                inputCodeHandler.clearBuffer();
                            }
                            resetState = true;
                            break;
                        }
                    }
                    return;
                }
                resetState = Global.composingActive || candState.hasPendingCandidates()
                        || candState.hasCandidates();
                break;
        }
        if (resetState) {
            resetState();
        }
        commitString(String.valueOf((char) ch), true);
    }

    private final void inputCharAsync(char ch) {
        setComposingString(String.valueOf(ch));
        commitMode = 1;
        imeService.startRunner(1487);
    }

    /**
     * Does nothing when there is no input connection, no extracted text, or no text in it.
     */
    public final void performEditorAction(int editorAction) {
        InputConnection ic = imeService.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et == null) {
            return;
        }
        CharSequence content = et.text;
        if (content == null) {
            return;
        }
        switch (editorAction) {
            case 37:
                // With an empty selection, one character after the cursor is deleted. With a
                // selection, a DEL key event is sent instead.
                if (et.selectionEnd == et.selectionStart) {
                    ic.deleteSurroundingText(0, 1);
                } else {
                    imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;
            case 42:
                // When mCommitted is false, this places the caret at 0 instead of selecting.
                ic.setSelection(0, mCommitted ? et.selectionEnd : 0);
                break;
            case 43:
                int end = content.length();
                // When mCommitted is false, this places the caret at the end of the text instead
                // of selecting.
                ic.setSelection(mCommitted ? et.selectionStart : end, end);
                break;
            case 44:
                if (et.selectionEnd != et.selectionStart) {
                    mCommitted = false;
                    ic.performContextMenuAction(android.R.id.cut);
                }
                break;
            case 45:
                // On a search connection, copy runs even with no selection, and it runs twice when
                // there is one.
                if (ic instanceof SearchInputConnection) {
                    ic.performContextMenuAction(android.R.id.copy);
                }
                if (et.selectionEnd != et.selectionStart) {
                    ic.performContextMenuAction(android.R.id.copy);
                    mCommitted = false;
                }
                break;
            case 68:
            case 70:
                CharSequence input;
                int start = et.selectionStart;
                int finish = et.selectionEnd;

                // The selection may be reversed, so it is ordered before slicing. An empty
                // selection passes "". Action 70 maps to intent type 3 and action 68 to type 4.
                if (start == finish) {
                    input = "";
                } else if (start > finish) {
                    input = content.subSequence(finish, start);
                } else {
                    input = content.subSequence(start, finish);
                }

                int intentType = editorAction == 70 ? 3 : 4;
                IntentManager.startTarget(imeService, (byte) intentType, input.toString());
                break;
            case 124:
                imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_PAGE_UP);
                break;
            case 125:
                imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_PAGE_DOWN);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the last composing character; with one character left, the composing string becomes
     * null and the composing text becomes "". The composition is finished only when an input
     * connection exists; otherwise the string changes but composingActive stays set.
     */
    private final void deleteComposingChar() {
        if (Global.composingActive) {
            String str = "";
            if (Global.composingString != null) {
                int length = Global.composingString.length();
                if (length > 1) {
                    str = Global.composingString.substring(0, length - 1);
                    Global.composingString = str;
                } else {
                    Global.composingString = null;
                }
            }
            if (imeService.getCurrentInputConnection() != null) {
                imeService.getCurrentInputConnection().setComposingText(str, 1);
                imeService.getSmartPredictor().onComposingChanged();
                if (Global.composingString == null) {
                    clearComposing(true);
                }
            }
        }
    }

    public final void clearComposing(boolean resetState) {
        // The flag is cleared before finishing, so the rest of this block runs only once for each
        // active composition.
        if (Global.composingActive) {
            Global.composingActive = false;
            finishingComposing();
            resetState();
            Global.queryHandWritingCmd();
        }
    }

    private void maybeAppendSpace(String text, boolean addSpace) {
        // A space is added only when auto space or addSpace is on and none of flags 63, 29, 57, 60
        // or 21 is set. A null text adds nothing.
        if (text != null && (ImePref.autoSpace || addSpace)
                && !Global.featureFlags[63]
                && !Global.featureFlags[29]
                && !Global.featureFlags[57]
                && !Global.featureFlags[60]
                && !Global.featureFlags[21]) {
            // a space is only added at the end of the text or of a line
            CharSequence chars = ImeInputConnHelper.getInstance().getTextAfterCursor(1, 0);
            if (chars == null || chars.length() == 0 || chars.equals("\n")
                    || chars.equals("\r\n")) {
                commitString(" ", true);
            }
        }
    }
}
