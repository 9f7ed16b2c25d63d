package com.baidu.input.ime;

import android.text.TextUtils;
import com.baidu.LogcatSxStats;
import com.baidu.StatsReporter;
import com.baidu.aiboard.ImeService;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.emojis.EmojiBitmapCache;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.event.OperatingCandidateGlobal;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import java.util.List;

/**
 * 输入逻辑入口管理类
 * 重要的输入法状态字段管理
 * 响应键盘事件、发送相关ekv统计数据
 * 根据确定的输入串 字符相关数据、特殊符号、绘制候选等操作
 */
public final class InputEventHandler implements InputConnectionServiceInterface {

    // For hint balloon
    private boolean hintActive;
    private boolean candidateActive;
    public HintView hintView;
    public IInputBarView inputBarView;
    private int hintX, hintY;
    private boolean inPhraseMode;
    public String composingText;

    // For more-candidate display
    public SubList subList;

    // In-commit mode
    public byte commitMode;

    public InputStatMac inputStat;
    public ImeService imeService;
    private KeymapMac keymap;
    private InputBarState inputBarState;
    private CandState candState;
    private ListState listState;
    private InputCodeHandler inputCodeHandler;

    public KeyAction currentKey;
    public KeyAction currentAction;
    private short keyRepeatCount;
    private int cycleSize;
    private byte cycleIndex;
    private boolean directInput;

    /**
     * Routes one chosen candidate. The if/else chain is tested in order and only the first match
     * runs, so a string carrying both flag 512 and flag 128 goes to the invert-word branch.
     * Everything left unmatched, including the switch default, falls through to the state-based
     * commit below.
     */
    public final void handleInput(CoreString cString) {
        // The suggestion bar is updated before the candidate is processed whenever a cloud request
        // is still pending.
        if (imeService.cloudRequester.hasPendingRequest()) {
            updateSugBar();
        }
        if (Global.imeService.candidateView != null) {
            SkinAnimationUtil svm = Global.imeService.candidateView.animationUtil;
            if (svm.isAnimationEnabled()) {
                // The skin animation is posted with a 1000 ms delay.
                Global.imeService.candidateView.postAnimation(svm, 1000L);
            }
        }

        // Set extra value to buffer
        Global.coreExtra = cString.getExtra(0, (byte) 0).byteValue();

        directInput = true;
        boolean handled;

        // First check empty input
        if (!cString.isVisible()) {
            commitText(inputBarState.getInputBufferText());
            resetState();
            handled = true;
            // Then check SpecialType flag
        } else if (cString.hasFlag((short) 512)) {
            EmojiInvertManager.commitInvertWord(cString, this);
            handled = true;
        } else if (cString.hasFlag((short) 128)) {
            // Composing is finished only when flag 9 and ekvFlag are both set, and this happens
            // before the buffer is committed.
            if (Global.featureFlags[9] && Global.ekvFlag) {
                finishComposing();
            }
            commitText(inputBarState.getInputBufferText());
            // With accessibility enabled, an event is sent instead of showing the popup or hiding
            // candidates.
            if (Global.accessibilityManager != null
                    && Global.accessibilityManager.isEnabled()) {
                Global.accessibilityManager.notifyEvent(14);
            } else {
                if (MoreEmojiIconDisplayDelegate.sCompactMode) {
                    CoreString[] strings = YanLxManager.getInstance().getSortedCells();
                    // The popup opens only if there is at least one cell.
                    if (strings != null && strings.length > 0) {
                        Global.keymapPopupView.setPopupHandler(
                                new MoreEmojiIconDisplayDelegate(Global.keymapPopupView,
                                        strings));
                        Global.keymapPopupView.showPopupOn(
                                imeService.getKeymapViewManager().getKeymapView());
                    }
                } else {
                    Global.imeService.candidateView.candHandler.setVisible(false);
                    Global.imeService.candidateView.invalidate();
                }
            }
            handled = true;
        } else if (cString.hasFlag((short) 8)) {
            if (Global.featureFlags[9]) {
                Global.option.recordStat((short) 224);
            }
            commitCoreString(cString);
            resetState();
            handled = true;
        } else if (cString.isCsFastInput()) {
            if (Global.option != null) {
                if (cString.hasFlag((short) 16)) {
                    Global.option.recordStat((short) 428);
                } else if (cString.hasFlag((short) 32)) {
                    Global.option.recordStat((short) 424);
                } else if (cString.hasFlag((short) 64)) {
                    Global.option.recordStat((short) 426);
                }
            }
            if (inputBarState.getInputBufferText() != null) {
                commitText(inputBarState.getInputBufferText());
            }
            commitText(cString.value);
            resetState();
            handled = true;
        } else if (cString.hasFlag((short) 4)) {
            if (Global.featureFlags[9]) {
                Global.option.recordStat((short) 224);
            }
            Global.option.recordStat((short) 302);
            if (Global.featureFlags[56] && imeService.softKeyboardView != null
                    && imeService.softKeyboardView.extKeyboardPanel != null) {
                imeService.softKeyboardView.extKeyboardPanel.dismissKeyboardExt();
            }
            // Name variant 1 is used unless layout 2 or mm-edit is active. In those cases variant
            // 3 is used.
            if (Global.keyboardLayout != 2 && !imeService.isMmEdit()) {
                cString.value = AbsEmojiPicsManager.getInstance().getEmojiName(cString.index, (byte) 1);
            } else {
                cString.value = AbsEmojiPicsManager.getInstance().getEmojiName(cString.index, (byte) 3);
            }
            if (Global.featureFlags[9] && Global.ekvFlag) {
                finishComposing();
            }
            commitText(inputBarState.getInputBufferText());
            // Pending characters are committed first only in primary mode 32 with secondary mode
            // 33.
            if (inputStat.primaryMode == 32
                    && inputStat.secondaryMode == 33
                    && inputCodeHandler.countPendingChars() > 0) {
                if (inputBarState.getInputBufferText() != null) {
                    inputCodeHandler.setComposingLength(inputBarState.getInputLength());
                }
                inputCodeHandler.commitAndReset();
            }
            handleEmojiInput(cString.value);
            List<List<Integer>> emojiInfos = AbsEmojiPicsManager.getInstance().loadGroups();
            AbsEmojiPicsManager.getInstance().updateRecentIds(emojiInfos, cString.index);
            resetState();
            handled = true;
        } else if (cString.isYan()) {
            commitText(inputBarState.getInputBufferText());
            commitText(cString.value);
            resetState();
            handled = true;
        } else if (cString.isContractAssociate()) {
            // This branch keeps the state. It only clears and redraws the candidate selection.
            if (inputCodeHandler.countPendingChars() > 0) {
                inputCodeHandler.commitAndReset();
            }
            if (Global.featureFlags[56] && imeService.softKeyboardView != null
                    && imeService.softKeyboardView.extKeyboardPanel != null) {
                imeService.softKeyboardView.extKeyboardPanel.dismissKeyboardExt();
            }
            imeService.candidateView.candidateDisplay.clearSelection();
            imeService.candidateView.candidateDisplay.refreshDisplay();
            handled = true;
        } else {
            switch (cString.index) {
                case -28:
                case -18: {
                    CloudOutputService curService =
                            CloudDataManager.getInstance().getResult();
                    if (curService != null) {
                        curService.click();
                        // The first argument is true only for index -28.
                        commitCloudResult(-28 == cString.index, curService.id);
                    } else if (!TextUtils.isEmpty(cString.value)) {
                        commitText(cString.value);
                        resetState();
                    } else {
                        resetState();
                    }
                    handled = true;
                    break;
                }
                case -27:
                    if (OperatingCandidateGlobal.hasCurrentBean()) {
                        BrowseParam.Builder builder = new BrowseParam.Builder(1)
                                .setUrl(OperatingCandidateGlobal.getCurrentBean().getLinkUrl())
                                .setName(OperatingCandidateGlobal.getCurrentBean().getName());
                        IntentManager.startBrowse(imeService, builder.build());
                    }
                    handled = true;
                    break;
                case -20:
                    commitText(cString.value);
                    // The composing length is the length of the committed value. For example, a
                    // two-character value gives 2.
                    inputCodeHandler.setComposingLength(cString.value.length());
                    queueCoreInput(cString);
                    // With no candidates left, composing is cleared and the engine drops back to
                    // mode 1 without a full reset. Otherwise resetState does the whole reset.
                    if (candState.isEmptyCandidate()) {
                        composingText = null;
                        inputCodeHandler.reset();
                        listState.setItems(null);
                        // Back to Chinese mode
                        inputBarState.setEngineMode((byte) 1);
                        candState.setCandidateState(false, 0, false);
                    } else {
                        resetState();
                    }
                    if (inputStat.activeFlag == 1) {
                        handleKeyCode(4);
                    }
                    handled = true;
                    break;
                case -19:
                    setComposingString(cString.value);
                    // The value goes through the composing region and is then finished, instead of
                    // being committed directly.
                    finishComposing();
                    resetState();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
        }

        // handled is false only when no flag or type matched and the index is outside -28, -18,
        // -27, -20 and -19.
        if (!handled) {
            String text = cString.value;
            // Something to commit.
            if (null == text)
            {
                return;
            }

            // Past this point the value is expected to hold at least one character, because the
            // first character decides the ASCII and digit branches below.
            char firstChar = text.charAt(0);
            if (cString.isCsXHY()) {
                // The full-width comma is committed ahead of the candidate text, so it lands
                // before it.
                commitText(String.valueOf('，'));
            }
            // States 1 and 2 share one path, state 3 has its own, and any other state only resets.
            switch (inputStat.state) {
                case 1:
                case 2:
                    if (Global.keyboardType == 1) {
                        imeService.softKeyboardView.resetKeyboardInput(null);
                        if (inputStat.activeFlag == 1) {
                            KeyMap.hotLetterEnabled = true;
                        }
                    }
                    if (inputStat.primaryMode == 16) {
                        inputBarState.commitText(text, inputBarState.getRawLength());

                        if (inPhraseMode) {
                            // Commit this string
                            String textToCommit = inputBarState.buildDisplayText(false);
                            inputCodeHandler.setComposingText(textToCommit, false);
                            inputCodeHandler.commitBuffer();
                            // isSpace is read before the commit helpers run, and it requires
                            // currentKey to be non-null on this path.
                            final boolean isSpace = currentKey.code == 983078;
                            updateCommitText(textToCommit, true);
                            maybeAppendSpace(textToCommit, isSpace);
                            logTraceInput(textToCommit);
                            resetState();

                        } else {
                            // In non-phrase mode, cString.index indicates
                            // core position if we can find a match
                            final boolean findMatch = (cString.index != -15);
                            if (findMatch) {
                                // Every core call in this class locks Global.imeCore. Calls made
                                // outside such a block would not be ordered with the other core
                                // queries.
                                synchronized (Global.imeCore) {
                                    Global.imeCore.PlQueryCmd(cString.index, 1);
                                }
                            }

                            // The buffer is read after the core query above, so it reflects the
                            // selected candidate.
                            final String textToCommit = inputBarState.getInputBufferText();
                            final boolean isSpace = currentKey.code == 983078;
                            updateCommitText(textToCommit, true);
                            maybeAppendSpace(textToCommit, isSpace);

                            queueCoreInput(cString);
                            if (cString.isContact() || candState.isEmptyCandidate()) {
                                composingText = null;
                                inputCodeHandler.reset();
                                listState.setItems(null);
                                boolean saveEkv = cString.isContact();
                                candState.setCandidateState(saveEkv, 0, false);
                            } else {
                                // A commit ending in "@" switches to email-suffix mode: engine
                                // mode 2, ekvFlag set and state 1. The break leaves the whole
                                // switch, so setComposingText and the easter-egg load after it are
                                // skipped.
                                if (!TextUtils.isEmpty(textToCommit) && textToCommit.endsWith("@")) {
                                    composingText = null;
                                    inputCodeHandler.reset();
                                    listState.setItems(null);

                                    // Without a core only the input state is refreshed, and the
                                    // switch is still left early.
                                    if (Global.imeCore != null) {
                                        synchronized (Global.imeCore) {
                                            Global.imeCore.PlQueryCmd(0, 3);
                                            Global.imeCore.PlQueryGetEmailSuffix();
                                            candState.refreshEmailSuffix();
                                        }
                                        inputBarState
                                                .setEngineMode((byte) 2);
                                        Global.ekvFlag = true;
                                        inputStat.state = 1;
                                    }

                                    refreshInputState();
                                    break;
                                } else {
                                    resetState();
                                }
                            }

                            inputCodeHandler.setComposingText(text, findMatch);
                        }
                    } else {
                        // matchInfo is read under the lock, and entries 0 and 1 are used below, so
                        // the core must return at least two entries.
                        int[] matchInfo;
                        synchronized (Global.imeCore) {
                            matchInfo = Global.imeCore.PlMatchInfo(cString.index);
                        }
                        if (cString.isPhrase()) {
                            commitText(inputBarState.getInputBufferText());
                            commitText(text);

                            queueCoreInput(cString);
                            if (candState.isEmptyCandidate()) {
                                composingText = null;
                                inputCodeHandler.reset();
                                listState.setItems(null);
                                // Back to Chinese mode
                                inputBarState.setEngineMode((byte) 1);
                                candState.setCandidateState(false, 0, false);
                            } else {
                                resetState();
                            }
                            inputCodeHandler.clearBuffer();
                            inputCodeHandler.flushEngine();
                            // This break, and the one in the isSymLX branch, skip the easter-egg
                            // load at the end of this case.
                            break;
                        } else if (cString.isSymLX()) {
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlQueryCmd(cString.index, 1);
                            }
                            commitText(text);
                            resetState();
                            break;
                        } else if (Global.featureFlags[9]) {
                            commitText(text);
                            inputCodeHandler.setComposingLength(matchInfo[0]);
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlQueryCmd(cString.index, 1);
                            }
                            queueCoreInput(cString);
                            if (cString.isYanLX()) {
                                SymPkgInfo.Content content = new SymPkgInfo.Content();
                                content.text = text;
                                TextSymbolManager.addRecent(imeService, content);
                                resetState();
                            } else {
                                showCandidateState(cString.value, cString.index, true, null);
                            }
                        } else {
                            // In engine mode 5 the commit covers the whole raw input instead of
                            // the matched length. This writes into the array returned by the core.
                            if (inputBarState.getEngineMode() == 5) {
                                matchInfo[1] = inputBarState.getRawLength();
                            }
                            inputBarState.commitText(text, matchInfo[1]);
                            inputBarState.applySegments(matchInfo);
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlQueryCmd(cString.index, 1);
                            }
                            CloudOutputService cs = CloudDataManager.getInstance()
                                    .getResult();
                            if (cs != null && cs.getSugAction() == null) {
                                CloudDataManager.getInstance().setCloudUsageLog(cs.word, (short) 3);
                            }

                            // With a key action pending, that key is replayed through
                            // handleKey(null) instead of queueing this string for the cloud.
                            if (inputBarState.getCurrentKeyAction() != null) {
                                candState.clearPhraseState();
                                listState.setSelectedIndex(0);
                                if (Global.keyboardType == 1) {
                                    imeService.softKeyboardView.clearCandidates();
                                }
                                handleKey((KeyAction) null);

                            } else {
                                queueCoreInput(cString);
                                if (inputStat.activeFlag == 1) {
                                    handleKeyCode(4);
                                }

                                inputCodeHandler.setComposingLength(
                                        inputBarState.getSegmentCount());

                                // text is replaced by the buffer or its alternative, so the
                                // recent-symbol entry below stores whatever text holds here, not
                                // the original candidate.
                                text = inputBarState.getInputBufferText();
                                if (text != null && text.length() > 0) {
                                    // lookupAlternateValue returns null unless alphabet lookup is
                                    // on in secondary mode 35, so the buffer text is the usual
                                    // result.
                                    String alternative = lookupAlternateValue(cString);
                                    if (alternative == null) {
                                        alternative = text;
                                    }
                                    showCandidateState(alternative, cString.index, true, null);
                                    text = alternative;
                                }
                            }
                            if (cString.isYan()) {
                                SymPkgInfo.Content content = new SymPkgInfo.Content();
                                content.text = text;
                                TextSymbolManager.addRecent(imeService, content);
                            }
                        }
                    }
                    if (Global.imeCore != null) {
                        PanelEasterEggHandler.getInstance().loadEggs(Global.imeCore.getEasterEggState());
                    }
                    break;
                case 3:
                    // ekvFlag is cleared before any commit in state 3.
                    Global.ekvFlag = false;
                    // prompting is the inverse of feature flag 9. With the flag set,
                    // matchCandidateInfo also sets the composing length and runs the core queries
                    // itself.
                    int[] matchInfo = matchCandidateInfo(cString.index, !Global.featureFlags[9]);
                    queueCoreInput(cString);
                    if (Global.featureFlags[9]) {
                        if (cString.isSymLX()) {
                            inputCodeHandler.commitAndReset();
                            commitText(text);
                            resetState();
                        } else if (firstChar > 0 && firstChar < 0x80) {
                            commitText(text);
                            resetState();
                        } else {
                            commitText(text);
                            // Prediction is kept only at level 2 with exactly one match, and never
                            // for YanLX strings.
                            if (ImePref.predictLevel == 2 && candState.getMatchCount() == 1
                                    && !cString.isYanLX()) {
                                showCandidateState(text, cString.index, false, matchInfo);
                            } else {
                                resetState();
                            }
                        }
                        if (cString.isYanLX()) {
                            SymPkgInfo.Content content = new SymPkgInfo.Content();
                            content.text = text;
                            TextSymbolManager.addRecent(imeService, content);
                        }
                    } else {
                        if (Global.imeCore != null) {
                            // The cached location is prefixed once and then cleared, so only this
                            // one commit carries it.
                            String loc = "";
                            if (Global.cachedLocation != null) {
                                loc = Global.cachedLocation;
                            }
                            Global.cachedLocation = null;
                            commitText(loc + text);
                            if (candState.isEmptyCandidate()) {
                                composingText = null;
                                inputCodeHandler.reset();
                                listState.setItems(null);
                                // Back to Chinese mode
                                inputBarState.setEngineMode((byte) 1);
                                showCandidateState(text, cString.index, false, matchInfo);
                            } else {
                                if (ImePref.predictLevel > 0) {
                                    if (firstChar > 0 && firstChar < 0x80) {
                                        // A leading digit enters digit mode and sets feature flag
                                        // 9. This changes which branches later calls to
                                        // handleInput take.
                                        if (firstChar >= '0'
                                                && firstChar <= '9') {
                                            // Enter digit mode
                                            candState.enterDigitMode();
                                            clearInputBar();
                                            Global.featureFlags[9] = true;
                                            refreshInputState();
                                        } else {
                                            resetState();
                                        }
                                    } else {
                                        showCandidateState(text, cString.index, false, matchInfo);
                                    }
                                } else {
                                    resetState();
                                }
                            }
                            if (inputStat.activeFlag == 1) {
                                handleKeyCode(4);
                            }
                        } else {
                            resetState();
                            if (inputStat.activeFlag == 1) {
                                handleKeyCode(4);
                            }
                        }
                    }
                    // More candidates are dismissed only when activeFlag is 1 and the keymap does
                    // not use the factory.
                    if (inputStat.activeFlag == 1
                            && !keymap.useFactory) {
                        imeService.moreCandidateView.dismissMoreCandidates();
                    }
                    if (Global.imeCore != null) {
                        PanelEasterEggHandler.getInstance().loadEggs(Global.imeCore.getEasterEggState());
                    }
                    break;
                default:
                    resetState();
                    break;
            }
        }
    }

    /**
     * Stores the string as the current candidate and decides whether cloud results survive. Cloud
     * items are kept if the buffer matches a cloud association. They are also kept when the input
     * method type is 1 and core flag 1 is set for this index.
     */
    private void queueCoreInput(CoreString coreString) {
        candState.setCoreString(coreString);
        boolean isPinyinCorrect;
        synchronized (Global.imeCore) {
            int count = Global.imeCore.PlGetExFlag(coreString.index);
            isPinyinCorrect = MathUtils.containsFlag(count, 1);
        }
        // lastSubmitWords is written before the association check, so it is set even when the
        // cloud data is cleared.
        CloudDataManager.lastSubmitWords = inputBarState.getInputBufferText();
        if (!CloudDataManager.getInstance().matchAssociateCoreString(inputBarState
                .getInputBufferText()) && (Global.inputMethodType != 1 || !isPinyinCorrect)) {
            CloudDataManager.getInstance().clearItems();
            imeService.cloudRequester.resetCloud(true);
        }
    }

    /**
     * Returns null unless alphaLookup is on and the secondary mode is 35.
     */
    public String lookupAlternateValue(CoreString cString) {
        String str = null;
        if (ImePref.alphaLookup && Global.imeService.inputStat.secondaryMode == 35) {
            CoreString alternative = new CoreString();
            Global.imeCore.fillCoreString(alternative, cString.index, false);
            if (alternative != null && alternative.value != null) {
                str = alternative.value;
            }
        }
        return str;
    }

    // Functions for Hint
    public final void showHint(String hintStr, boolean clearInBg) {
        if (hintView == null) {
            return;
        }
        hintActive = true;
        // If hintStr is null, dismiss hint
        if (hintStr == null) {
            hintView.notifyKey((byte) 1);
            hintView.setForceCloseAfterDelay(clearInBg);
            hintView.setHintStr(null);
            candidateActive = false;
        } else {
            candidateActive = true;
            imeService.softKeyboardView.removeCallbacks(hintView);
            hintView.notifyKey((byte) 0);
            hintView.setHintStr(hintStr);
            if (keymap.hintFirst) {
                hintX = imeService.softKeyboardView.keyMap.popupX;
                hintY = imeService.softKeyboardView.keyMap.popupY;
            } else {
                hintX = Global.screenWidth >> 1;
                // Centres the hint vertically above the anchor. For example, with a screen height
                // of 1920, a status bar of 60 and a hint of 200, hintY is -(1660 >> 1) = -830.
                hintY = 0 - ((Global.screenHeight - Global.statusBarHeight - hintView.hintHeight)
                        >> 1);
            }
            // The horizontal offset and centring apply to both anchor choices. For example, with a
            // width of 1080, an offset of 0 and a hint width of 400, hintX is 540 - 200 = 340.
            hintX += hintView.hintOffsetX;
            hintX -= hintView.hintWidth >> 1;
        }
    }

    public final void selectHintItem(int relativeX) {
        hintView.selectAtX(relativeX);
    }

    /**
     * The chosen key is sent as a press followed by a release. The hint is hidden even when no key
     * was chosen.
     */
    public final void commitChosenMoreKey(int x, int y) {
        if (hintView != null) {
            KeyExt moreKey = hintView.getChosenMoreKey();
            if (moreKey != null) {
                Global.latinManager.onInput(moreKey, x, y, false);
                Global.latinManager.onReleaseKey(moreKey.mCode, false);
            }
            keymap.hintShowing = false;
            hintView.notifyKey((byte) 1);
            hintView.hideHint(false);
        }
    }

    private void clearCandidateState() {
        candState.clearCandidates();
    }

    /**
     * Candidate state is reset before the international bar takes the hint view.
     */
    public final void showIntlBar(KeyboardExt keyboard) {
        // Reset all candidate related state
        if (candState.hasCandidates() || Global.ekvFlag) {
            resetState();
        }
        keyRepeatCount = 0;
        if (keymap.hasHintText) {
            if (keymap.hintActive) {
                hintView.setHintStr(null);
            }
            hintView.setIntlBarChars(keyboard);
            imeService.softKeyboardView.removeCallbacks(hintView);
            hintView.hideHint(true);
            keymap.hintShowing = true;
            hintView.hintWidth = Global.screenWidth;
            hintView.notifyKey((byte) 0);
            // Position at status bar
            hintView.showAt(imeService.softKeyboardView.getAnchorView(), 0, Global.statusRect.top);
        } else if (keymap.hintActive) {
            hintView.setHintStr(null);
            hintView.hideHint(true);
        }
    }

    public final void showCharsHint(char[] popupChars, boolean clearInBg, boolean commitChosen) {
        showCharsHintWithPrefix(popupChars, null, 0, clearInBg, commitChosen);
    }

    public final void showCharsHintWithPrefix(char[] popupChars, char[] prefixChars,
                                              int prefixWidth, boolean clearInBg, boolean commitChosen) {
        clearCandidateState();
        if (keymap.hasHintText) {
            if (keymap.hintActive) {
                hintView.setHintStr(null);
            }
            hintView.setCharLabels(popupChars, prefixChars, prefixWidth, clearInBg);
        }
        // toCommit is the inverse of commitChosen, so passing true means the chosen string is not
        // committed when the panel clears.
        updateHintPanel(popupChars == null, !commitChosen);
    }

    public final void showStringsHint(String[] pinyinLabels, int initialIndex, boolean showInBg) {
        clearCandidateState();
        keyRepeatCount = 0;
        if (keymap.hasHintText) {
            if (keymap.hintActive) {
                hintView.setHintStr(null);
            }
            hintView.setStringLabels(pinyinLabels, initialIndex);
        }
        // A null label array clears the panel, and showInBg true skips committing the chosen
        // string.
        updateHintPanel(pinyinLabels == null, !showInBg);
    }

    private void updateHintPanel(boolean clearPanel, boolean toCommit) {
        // Reset all candidate related state
        if (candState.hasCandidates() || Global.ekvFlag
                || SmartReplyManager.getInstance().isReplyShowing()) {
            resetState();
        }
        keyRepeatCount = 0;
        if (keymap.hasHintText) {
            if (clearPanel) {
                if (currentAction != null && currentAction.code >= 720945
                        && currentAction.code <= 720950) {
                    // Codes 720945..720950 map to 240..245. The byte cast keeps the low 8 bits, so
                    // 720947 gives 242 and is stored as -14.
                    byte code = (byte) (currentAction.code - 720945 + 240);
                    Stats.i(StatsReporter.class).recordByte((byte) 8, (byte) 3, code);
                }
                // commit text
                if (toCommit) {
                    // The chosen string is passed to handleStringInput and then committed, in that
                    // order.
                    handleStringInput(0, hintView.getChosenStr());
                    commitText(hintView.getChosenStr());
                }
                keymap.hintShowing = false;
                hintView.notifyKey((byte) 1);
                hintView.hideHint(false);
            } else {
                imeService.softKeyboardView.removeCallbacks(hintView);
                hintView.hideHintWithOptions(true, false);
                if (currentAction != null) {
                    // The cast keeps only the low 8 bits of the action code.
                    Stats.i(StatsReporter.class).recordByte((byte) 8, (byte) 3, (byte) currentAction.code);
                }
                keymap.hintShowing = true;
                hintView.hintWidth = Global.screenWidth;
                hintView.notifyKey((byte) 0);
                // Position at status bar
                hintView.showAt(imeService.softKeyboardView.getAnchorView(), 0,
                        Global.statusRect.top);
            }
        } else if (keymap.hintActive) {
            hintView.setHintStr(null);
            hintView.hideHint(true);
        }
    }

    /**
     * Index -19 is the same pending-symbol index that handleInput finishes through the composing
     * region.
     */
    public final boolean isPendingSymbolState() {
        CoreString cString = candState.getCurrentCoreString();
        return candState.hasCurrentCoreString() && cString != null
                && cString.index == -19;
    }

    /**
     * Does nothing unless commitMode is positive. The repeat cycle is cleared only if a key repeat
     * was counted.
     */
    public final void resetPendingState() {
        if (commitMode > 0) {
            commitMode = 0;
            finishComposing();
            if (keyRepeatCount > 0) {
                keyRepeatCount = 0;
                cycleIndex = 0;
                cycleSize = 0;
            }

            imeService.startRunner(-1);
            if (Global.featureFlags[1]) {
                resetComposition();
            }
        }
    }

    /**
     * Unlike resetPendingState, this leaves cycleSize untouched.
     */
    public final void resetRepeatState() {
        keyRepeatCount = 0;
        cycleIndex = 0;
    }

    public final void setSubList(SubList subList) {
        this.subList = subList;
        imeService.candidateView.setSubList(subList);
    }

    public final void onPanelsClosed() {
        imeService.moreCandidateView.dismiss();
        resetSugBar();
        if (inputBarView != null) {
            // The input bar is refreshed instead of hidden while the pointer is down with flag 4,
            // or while in state 3.
            if ((Global.imeService.keymap.pointerDown && Global.featureFlags[4])
                    || inputStat.state == 3) {
                refreshComposition();
            } else {
                inputBarView.hideInputBar();
            }
        }

        // Clear all cached data
        EmojiBitmapCache.clearCache();

        // activeFlag and panelState are cleared last, after the views and caches.
        inputStat.activeFlag = 0;
        keymap.panelState = 0;
    }

    /**
     * Returns null when no core is present. A non-null result is the core's match array for the
     * index.
     */
    public final int[] matchCandidateInfo(int index, boolean prompting) {
        int[] matchInfo = null;
        boolean validMatchData = false;
        if (!prompting) {
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    matchInfo = Global.imeCore.PlMatchInfo(index);
                    if (Global.featureFlags[9]) {
                        if (inputCodeHandler != null) {
                            // In this path the composing length is set inside the lock. The check
                            // after the lock skips it when flag 9 is set, so it is never set
                            // twice.
                            if (matchInfo != null && matchInfo.length > 2) {
                                inputCodeHandler.setComposingLength(matchInfo[0]);
                            }
                        }
                        Global.imeCore.PlQueryCmd(index, 1);
                        Global.imeCore.PlQueryCmd(0, 43);
                    }
                    // In the non-prompting path the data counts as valid even if the core returned
                    // null. The length check below guards against that.
                    validMatchData = true;
                }
            }
        } else {
            if (imeService.softKeyboardView != null) {
                if (imeService.softKeyboardView.handwritingPanel != null) {
                    imeService.softKeyboardView.handwritingPanel.prepare();
                }
            }
            // Set trace data for handwriting
            if (index >= 0) {
                if (Global.imeCore != null) {
                    byte[] traces = Global.imeCore.PlHandWritingEncodePoints(index);
                    Stats.i(LogcatSxStats.class).append(traces);
                }
            }

            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    matchInfo = Global.imeCore.PlMatchInfo(index);
                    int coreCount = Global.imeCore.PlCount(0);
                    // Validity needs at least two entries and a non-zero core count. Setting the
                    // composing length needs more than two, so a two-entry array is valid but
                    // leaves the length unchanged.
                    validMatchData = (matchInfo != null && matchInfo.length >= 2 && coreCount > 0);
                    Global.imeCore.PlQueryCmd(index, 1);
                    Global.imeCore.PlQueryCmd(0, 43);
                }
            }
        }

        if (validMatchData) {
            if (inputCodeHandler != null && matchInfo != null && matchInfo.length > 2) {
                if (!Global.featureFlags[9]) {
                    inputCodeHandler.setComposingLength(matchInfo[0]);
                }
            }
        }

        return matchInfo;
    }

    /**
     * Commits first, then records the symbol on keyboard type 1 with option 1812 set, and finally
     * handles brackets.
     */
    private final void sendStringInput(String text) {
        commitString(text, true);

        if (Global.keyboardType == 1 && Global.option.getFlag(1812)
                && Global.recSymbolHandler != null) {
            Global.recSymbolHandler.recordSymbol(text, keymap.keymapType);
        }

        handleBracketInput(text);
    }
}
