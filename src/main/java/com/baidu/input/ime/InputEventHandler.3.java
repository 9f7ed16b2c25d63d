package com.baidu.input.ime;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.editor.popupdelegate.CloseFloatHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.LogoMenuDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.hardkey.DocInvoker;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.MoreParam;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.layout.store.emoji.EmojiStoreTab;
import com.baidu.input.lazy.LazyCorpusDelegate;
import com.baidu.input.manager.AppViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.noti.NotiReport;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;
import com.baidu.LogcatSuStats;
import com.baidu.StatsReporter;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

public final class InputEventHandler implements InputConnectionServiceInterface {
    /** 语音键最后一次点击时间 */
    public static long voiceClickTime = 0L;
    public IInputBarView inputBarView;
    /** 光标选择模式 */
    public boolean selectMode;
    /**
     * Created on first use by key 21 or 24.
     */
    private OptionDialog optionDialog;
    public SubList subList;
    public ImeService imeService;
    private KeymapMac keymapMac;
    private InputBarState inputBarState;
    private CandState candState;
    private ListState listState;
    public InputStatMac inputStat;
    private InputCodeHandler inputCodeHandler;
    public KeyAction keyAction;

    /**
     * Dispatches one soft-keyboard function key code. Cases that return instead of break skip
     * keyAction.reset() and the suggestion refresh at the end, so changing a break to a return or
     * back changes that. Some cases re-enter handleKey with 4, 39 or 112, and each re-entry runs
     * the whole pipeline again, including the cloud cancel and lazy corpus dismissal.
     */
    public final void handleKey(int keyCode) {
        // 编辑类按键处理后置 1，用于刷新联想
        int editHappened = 0;
        // Stays true unless case 113 or 120 reads the preferences. Cases 21 and 91 rely on it
        // being true.
        boolean enabled = true;
        // Any key cancels a cloud request still in flight before the key is handled.
        if (imeService != null && imeService.cloudRequester != null && imeService.cloudRequester.isRequesting()) {
            cancelCloudRequest();
        }
        // Captured before dispatch so the end of the method can tell whether an edit key turned an
        // empty candidate list into a non-empty one.
        boolean wasEmpty = candState.isEmpty();
        // Key 77 is excluded because case 77 toggles the lazy corpus itself and must see whether
        // it is showing.
        if (keyCode != 77 && LazyCorpusDelegate.isShowing()) {
            LazyCorpusDelegate.dismissIfShowing();
        }
        KeyboardAnimationUtil.handleKeyEvent(983040, keyCode);
        dismissOcrCandidates(keyCode);
        handleSmartReplyKey(keyCode);
        // Key counting runs only on keyboard type 1 with option flag 1815. It happens before
        // interception, so intercepted keys are counted too.
        if (Global.keyboardType == 1 && Global.option.getFlag(1815)) {
            Global.option.recordKeymapKey(keymapMac.keymapType, keyCode);
            if (keyCode == 22) {
                Global.option.addCount((short) 144);
            } else if (keyCode == 23) {
                Global.option.addCount((short) 146);
            }
        }
        // 按键被拦截时不再分发
        if (imeService.softKeyboardView.keyInterceptor == null || !Global.featureFlags[56]
                || !imeService.softKeyboardView.keyInterceptor.interceptKey(keyCode)) {
            IPreference preference = PreferenceManager.preference;
            InputConnection currentInputConnection = imeService.getCurrentInputConnection();
            switch (keyCode) {
                case 1:
                    if (keyCode == 1 && imeService.softKeyboardView.currentKeymap != null
                            && imeService.softKeyboardView.currentKeymap.hasSymbolLayout()) {
                        Global.featureFlags[38] = false;
                        // By default keymap 30 is checked and keymap 54 is the target; main type
                        // 16 uses 31 and 55. If the checked keymap is not loaded, the code falls
                        // through to the generic symbol panel below.
                        int keymapIndex = 30;
                        int targetKeymap = 54;
                        if (inputStat.mainType == 16) {
                            keymapIndex = 31;
                            targetKeymap = 55;
                        }
                        if (KeymapLoader.hasKeymap((byte) keymapIndex)) {
                            // The reset is skipped only when the keymap is 33 or 35 and the encase
                            // type is 1. In that state the input survives the switch.
                            if (inputStat.keymapId != 33 && inputStat.keymapId != 35 || inputStat.encaseType != 1) {
                                if (Global.featureFlags[4] && candState.hasCandidates() && imeService.candidateView != null) {
                                    imeService.candidateView.scrollTo(0);
                                }
                                resetState();
                            }
                            keymapMac.useFactory = true;
                            inputStat.switchKeymap((byte) targetKeymap);
                            // Returns rather than breaks, so keyAction is not reset on this path.
                            return;
                        }
                    }
                    // On keymap 50 the case returns at its end without opening anything.
                    if (inputStat.keymapId != 50) {
                        if (keyCode == 7 && Global.accessibilityHelper != null && Global.accessibilityHelper.isEnabled()) {
                            Global.accessibilityHelper.performAction(14);
                            return;
                        }
                        // An open dialog blocks the symbol panel.
                        if (Global.activeDialog != null && Global.activeDialog.isShowing()) {
                            break;
                        }
                        if (Global.keyboardType == 2) {
                            keyCode = 1;
                        }
                        // With a panel already open, the case does nothing.
                        if (!inputStat.isPanelOpen() && (keyCode != 7 || Global.hardKeyboardState != 2)) {
                            if (keyCode == 7 && inputStat.keymapId == 50) {
                                Global.skipCommitOnReturn = true;
                                if (Global.option.getFlag(70) && (inputStat.lastType == 37 || inputStat.lastType == 36)) {
                                    Global.skipCommitOnReturn = false;
                                }
                                handleKey(4);
                                break;
                            }
                            if (Global.featureFlags[4] && candState.hasCandidates() && imeService.candidateView != null) {
                                imeService.candidateView.scrollTo(0);
                            }
                            resetState();
                            String symbolHint;
                            // On keyboard type 1 the panel needs a non-empty symbolHint. Without
                            // one the case ends after resetState() has already cleared the input.
                            // Other keyboard types use a null hint.
                            if (Global.keyboardType == 1) {
                                MoreParam moreParam = imeService.softKeyboardView.currentKeymap.moreParam;
                                if (moreParam == null) {
                                    break;
                                }
                                symbolHint = moreParam.symbolHint;
                                if (Global.keyboardType == 1 && (symbolHint == null || symbolHint.equals(""))) {
                                    break;
                                }
                            } else {
                                symbolHint = null;
                            }
                            keymapMac.hintText = symbolHint;
                            if (keyCode == 7) {
                                resetInputState();
                                break;
                            }
                            if (Global.textSymbolManager == null) {
                                Global.textSymbolManager = TextSymbolManager.getInstance(imeService.getApplicationContext());
                            }
                            // Engine mode 6 is set before the input is copied into candState.
                            inputBarState.setEngineMode((byte) 6);
                            // The input bar is read under Global.coreLock. The composing text is
                            // used while composing without a selection, otherwise the raw input.
                            synchronized (Global.coreLock) {
                                if (inputBarState.isComposing() && !inputBarState.isSelecting()) {
                                    candState.setInput(inputBarState.getComposing(0));
                                } else {
                                    candState.setInput(inputBarState.getInput(0));
                                }
                            }
                            listState.bind(inputBarState, candState);
                            // The initial selection is row 0, or 5 when featureFlags[57] or [63]
                            // is set.
                            if (!Global.featureFlags[57] && !Global.featureFlags[63]) {
                                listState.setSelectedIndex(0);
                            } else {
                                listState.setSelectedIndex(5);
                            }
                            // Keyboard type 2 shows the symbols as a candidate list instead of a
                            // panel. An item is selected only if the list already has a selection,
                            // and the sub list then mirrors that index.
                            if (Global.keyboardType == 2) {
                                Global.candidateListMode = true;
                                if (listState.hasSelection()) {
                                    candState.selectItem(listState.getSelectedIndex(), inputBarState);
                                }
                                imeService.switchCandHandler();
                                refreshInputState();
                                subList.setSelection(listState.getSelectedIndex());
                                break;
                            }
                            // Panel mode 2 is the list-selection panel; cases 4 and 27 handle it
                            // as such.
                            inputStat.panelMode = 2;
                            keymapMac.countG = 17;
                            applyInputMode(inputStat.mainType);
                            // Keymap type 30 shows a one-column grid, 31 a two-column grid, and
                            // any other type the plain list.
                            if (keymapMac.keymapType == 30) {
                                candState.setGridMode(true);
                                candState.setColumns(1, 1);
                                break;
                            }
                            if (keymapMac.keymapType == 31) {
                                candState.setGridMode(true);
                                candState.setColumns(2, 2);
                                break;
                            }
                            candState.setGridMode(false);
                        }
                        break;
                    }
                    return;
                case 3:
                case 108:
                    // Switches layout only when the keymap is not switchable and the input type
                    // allows it. Key 108 first returns to the saved page and clears pageIndex so
                    // the page is not restored twice.
                    if (!Global.isKeymapSwitchable() && inputStat.canSwitchLayout()) {
                        if (keyCode == 108 && keymapMac.pageIndex != 0) {
                            imeService.softKeyboardView.switchPage(keymapMac.pageIndex);
                            keymapMac.pageIndex = 0;
                        }
                        switchLayoutForInputType();
                    }
                    break;
                // Back is handled in order: leave candidate list mode, then close an open panel,
                // then return to the previous input type. Each step ends the case, so one press
                // undoes one level.
                case 4:
                    if (Global.candidateListMode) {
                        Global.candidateListMode = false;
                        resetState();
                        imeService.switchCandHandler();
                        keymapMac.refreshPendingFlag();
                        break;
                    }
                    if (inputStat.isPanelOpen()) {
                        // Panel mode 1, opened by case 9, closes according to main type. Every
                        // other mode goes to the default branch, which also clears the list items.
                        switch (inputStat.panelMode) {
                            case 1:
                                switch (inputStat.mainType) {
                                    case 16:
                                    case 48:
                                        // For main type 48 on keymap 54 with featureFlags[4], the
                                        // IME config is updated and the pending action runs before
                                        // the panel closes.
                                        if (inputStat.mainType == 48 && inputStat.keymapId == 54 && Global.featureFlags[4]) {
                                            Global.updateImeConfig(false, inputStat.getImeMode());
                                            handleKeyAction((KeyAction) null);
                                        }
                                        inputStat.panelMode = 0;
                                        keymapMac.countG = 18;
                                        keymapMac.useFactory = true;
                                        break;
                                    case 32:
                                        inputBarState.prepareEncase(inputStat.keymapId);
                                        Global.updateImeConfig(false, inputStat.getImeMode());
                                        // Encase types 1 and 2 run the key action when raw
                                        // characters exist and otherwise commit the default. Type
                                        // 3 commits the encased text and refreshes.
                                        switch (inputStat.encaseType) {
                                            case 1:
                                            case 2:
                                                if (inputBarState.hasRawChars()) {
                                                    listState.setSelectedIndex(0);
                                                    handleKeyAction((KeyAction) null);
                                                    break;
                                                }
                                                candState.commitDefault();
                                                break;
                                            case 3:
                                                candState.commitEncase();
                                                refreshInputState();
                                                break;
                                            default:
                                                break;
                                        }
                                        inputStat.panelMode = 0;
                                        keymapMac.countG = 18;
                                        keymapMac.useFactory = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                if (inputStat.panelMode == 2) {
                                    // A negative index, meaning nothing is selected, is stored as
                                    // 0.
                                    if (listState.getSelectedIndex() < 0) {
                                        listState.setSelectedIndex(0);
                                    }
                                    switch (inputStat.mainType) {
                                        case 16:
                                            // Precedence makes this (defaultFlags & ~0xffff) |
                                            // index. The upper 16 bits are kept and the lower 16
                                            // are replaced by the selected row. For example,
                                            // 0x00030005 with index 2 gives 0x00030002. The index
                                            // is never negative here because of the clamp above.
                                            Global.defaultFlags = Global.defaultFlags & ~0xffff | listState.getSelectedIndex();
                                            if (Global.option != null) {
                                                if (listState.getSelectedIndex() == 0) {
                                                    Global.option.addCount((short) 666);
                                                    break;
                                                }
                                                if (listState.getSelectedIndex() == 2) {
                                                    Global.option.addCount((short) 668);
                                                }
                                            }
                                            break;
                                        case 32:
                                            // Keeps only the lower 16 bits and clears the upper
                                            // ones, so 0x00030005 becomes 0x00000005. Main type 16
                                            // rewrites the lower half instead.
                                            Global.defaultFlags &= 0xffff;
                                            if (Global.option != null) {
                                                if (listState.getSelectedIndex() == 0) {
                                                    Global.option.addCount((short) 662);
                                                    break;
                                                }
                                                if (listState.getSelectedIndex() == 1) {
                                                    Global.option.addCount((short) 664);
                                                }
                                            }
                                            break;
                                        case 48:
                                            // For main type 48 the previous input type is restored
                                            // only while the candidates are locked.
                                            if (candState.isLocked()) {
                                                inputStat.setType(inputStat.lastType);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                inputStat.panelMode = 0;
                                keymapMac.countG = 18;
                                keymapMac.useFactory = true;
                                listState.setItems(null);
                                break;
                        }
                        keymapMac.refreshPendingFlag();
                        break;
                    }
                    // Keymaps 49 and 53 get a full reset, and keymap 54 keeps its list and
                    // candidates. Any other keymap clears the list and candidates and sets engine
                    // mode 0. In every case the previous input type is restored afterwards.
                    if (inputStat.keymapId != 49 && inputStat.keymapId != 53) {
                        if (inputStat.keymapId != 54) {
                            listState.setItems(null);
                            candState.clear();
                            inputBarState.setEngineMode((byte) 0);
                        }
                    } else {
                        resetState();
                    }
                    inputStat.setType(inputStat.lastType);
                    applyAutoCaps();
                    keymapMac.useFactory = true;
                    break;
                case 6:
                    // Switches to keymap 49 only outside list mode with no panel open, otherwise
                    // returns. When ImePref.resetEnglishOnSymbol is set, featureFlags[1] is
                    // cleared as well.
                    if (!Global.candidateListMode && !inputStat.isPanelOpen()) {
                        keymapMac.useFactory = true;
                        candState.resetShift();
                        resetState();
                        inputStat.switchKeymap((byte) 49);
                        if (ImePref.resetEnglishOnSymbol && Global.featureFlags[1]) {
                            Global.featureFlags[1] = false;
                        }
                        break;
                    }
                    return;
                case 7:
                    // Always returns, so keyAction is not reset. In restricted mode the key does
                    // nothing.
                    if (!Global.restrictedMode) {
                        resetState();
                        inputStat.switchKeymap((byte) 50);
                        keymapMac.useFactory = true;
                    }
                    return;
                case 8:
                    // In AR emotion mode this key re-enters handleKey with 39, the enter path, and
                    // closes the popup instead of hiding the keyboard.
                    if (Global.imeService.softKeyboardView.isArEmotionMode()) {
                        Global.imeService.inputEventHandler.handleKey(39);
                        Global.imeService.inputEventHandler.refreshViews();
                        Global.keymapPopupView.dismiss();
                        break;
                    }
                    selectMode = false;
                    // The keyboard hides only if neither the update notice nor a touch effect took
                    // the key.
                    if (!updateDismissCheckUpdate() && !dismissTouchEffect()) {
                        imeService.hideSoft(true);
                    }
                    GameKeyboardManager.getInstance().recordCurrentText();
                    break;
                case 9:
                    // Skipped while panel mode 1 is already open. The panel opens only with a
                    // non-empty titleText.
                    if (inputStat.panelMode != 1 && imeService != null && imeService.softKeyboardView != null
                            && imeService.softKeyboardView.currentKeymap != null) {
                        MoreParam moreParam = imeService.softKeyboardView.currentKeymap.moreParam;
                        if (moreParam != null) {
                            String hint = moreParam.titleText;
                            if (hint != null && !hint.equals("")) {
                                if (Global.featureFlags[9]) {
                                    listState.setItems(null);
                                }
                                keymapMac.hintText = hint;
                                keymapMac.countG = 17;
                                inputStat.panelMode = 1;
                                candState.refresh(false, inputBarState);
                                Stats.of(StatsReporter.class).recordElapsed((byte) 2);
                                Stats.of(StatsReporter.class).recordByte((byte) 2, (byte) 1, (byte) -119);
                                if (isInputBarShowing() && inputBarState.getKeyCount() > 0) {
                                    String str = inputBarState.buildDisplayText(true);
                                    // The cursor goes after the last character of the rebuilt
                                    // text; for a five-character text it is 5.
                                    inputBarState.setCursorFromText(str, str.length());
                                    inputBarView.refresh();
                                }
                            }
                        }
                    }
                    break;
                case 10:
                case 11:
                    // On keyboard type 1 with keymap 33 or 35, these keys only toggle
                    // featureFlags[14].
                    if (Global.keyboardType == 1 && (inputStat.keymapId == 33 || inputStat.keymapId == 35)) {
                        Global.featureFlags[14] = !Global.featureFlags[14];
                        keymapMac.useFactory = true;
                        break;
                    }
                    if (Global.composingText != null) {
                        resetState();
                    }
                    // Key 10 sets caps mode 1, or 0 if featureFlags[1] or [2] is set. Key 11 sets
                    // 2, or 0 if featureFlags[2] is set.
                    if (keyCode == 10) {// 中英切换
                        if (!Global.featureFlags[1] && !Global.featureFlags[2]) {
                            inputStat.setCapsMode((byte) 1);
                        } else {
                            inputStat.setCapsMode((byte) 0);
                        }
                    } else if (Global.featureFlags[2]) {
                        inputStat.setCapsMode((byte) 0);
                    } else {
                        inputStat.setCapsMode((byte) 2);
                    }
                    keymapMac.useFactory = true;
                    keymapMac.refreshPendingFlag();
                    // Caps mode must be set before applyState(). finishInput then runs only if the
                    // applied state leaves capsState at 1 with featureFlags[4].
                    inputStat.applyState(this);
                    if (inputStat.capsState == 1 && Global.featureFlags[4]) {
                        finishInput(null, (byte) 2);
                    }
                    if (inputStat.panelMode == 1) {
                        imeService.moreCandidateView.close();
                    }
                    break;
                case 13:
                    if (Global.sdcardAvailable && PermissionUtils.checkStoragePermission()) {
                        IntentManager.startTarget(imeService, (byte) 9, null);
                        break;
                    }
                    ToastUtil.showText(imeService, imeService.getResources().getString(R.string.sdcard_removed), 0);
                    break;
                case 15:
                case 16:
                    if (!Global.candidateListMode && !inputStat.isPanelOpen()) {
                        candState.resetShift();
                        // True exactly for key 16, which toggles caps lock and picks caps mode by
                        // auto-capitalisation. Key 15 switches to the shift type instead.
                        // featureFlags[3] mirrors capsState == 1.
                        if ((keyCode == 16 ? 1 : 0) != 0) {
                            inputStat.toggleCapsLock();
                            if (tryAutoCapitalize()) {
                                inputStat.setCapsMode((byte) 1);
                            } else {
                                inputStat.setCapsMode((byte) 0);
                            }
                            Global.featureFlags[3] = inputStat.capsState == 1;
                        } else {
                            inputStat.setType(inputStat.getShiftType());
                        }
                        inputStat.onKeymapChanged(inputStat.keymapId);
                        resetState();
                        keymapMac.useFactory = true;
                        if (inputStat.keymapId == 40) {
                            VoicePanelEntranceManager.setEntrance(5);
                        }
                        break;
                    }
                    return;
                case 21:
                    // Created once and reused by cases 21 and 24.
                    if (optionDialog == null) {
                        optionDialog = new OptionDialog(imeService);
                    }
                    if (Global.keyboardType == 2) {
                        if (imeService.hardkeyAdapter != null) {
                            imeService.hardkeyAdapter.reset();
                        }
                        imeService.changeCandState(true);
                        // On keyboard type 2 the options show only while the candidate view is
                        // attached to a window.
                        if (imeService.candidateView.getWindowToken() != null) {
                            resetState();
                            switch (inputStat.mainType) {
                                case 16:
                                    // enabled is still true here, so this passes capsState == 1.
                                    // The default branch below passes the opposite, capsState !=
                                    // 1.
                                    optionDialog.showOptions((byte) 5, inputStat.capsState != 1 ? false : enabled);
                                    break;
                                case 32:
                                    optionDialog.showOptions((byte) 4, false);
                                    break;
                                default:
                                    optionDialog.showOptions((byte) 5, inputStat.capsState == 1 ? false : enabled);
                                    break;
                            }
                        }
                        break;
                    }
                    optionDialog.showOptions((byte) 1, false);// 主设置
                    break;
                case 22:
                    if (imeService.moreCandidateView.isShowing()) {
                        // When the core string is unavailable and featureFlags[61] is set, cloud
                        // requests are turned off and index is set to -12 before paging.
                        if (Global.coreString != null && Global.featureFlags[61] && !Global.coreString.isAvailable()) {
                            imeService.cloudRequester.setActive(false);
                            Global.coreString.index = -12;
                        }
                        imeService.moreCandidateView.prevPage();
                    }
                    break;
                case 23:
                    if (imeService.moreCandidateView.isShowing()) {
                        if (Global.coreString != null && Global.featureFlags[61] && !Global.coreString.isAvailable()) {
                            imeService.cloudRequester.setActive(false);
                            Global.coreString.index = -12;
                        }
                        imeService.moreCandidateView.nextPage();
                    }
                    break;
                case 24:
                    if (optionDialog == null) {
                        optionDialog = new OptionDialog(imeService);
                    }
                    optionDialog.showOptions((byte) 3, false);
                    break;
                case 25:
                    {
                        IPreference pref = PreferenceManager.preference;
                        // Toggles capsState directly. Shift is reset only when turning it off, and
                        // caps mode is then forced to 0.
                        if (inputStat.capsState == 1) {
                            inputStat.capsState = 0;
                            candState.resetShift();
                        } else {
                            inputStat.capsState = 1;
                        }
                        Global.featureFlags[3] = inputStat.capsState == 1;
                        inputStat.setCapsMode((byte) 0);
                        inputStat.applyState(this);
                        resetState();
                        keymapMac.useFactory = true;
                        keymapMac.refreshPendingFlag();
                        break;
                    }
                case 26:
                    // Encase types 1 and 2 act only for main type 32, or for main type 48 on
                    // keymap 54.
                    switch (inputStat.encaseType) {
                        case 1:
                        case 2:
                            if (inputStat.mainType != 32 && (inputStat.mainType != 48 || inputStat.keymapId != 54)) {
                                break;
                            }
                            if (Global.featureFlags[4]) {
                                handleKeyAction((KeyAction) null);
                                break;
                            }
                            if (candState.hasChoice()) {
                                candState.commitChoice(true, 0, true);
                                break;
                            }
                            if (inputStat.panelMode == 1) {
                                imeService.moreCandidateView.close();
                            }
                            break;
                        case 3:
                            if (!Global.featureFlags[9]) {
                                candState.commitEncase();
                                refreshInputState();
                                if (inputStat.panelMode == 1) {
                                    imeService.moreCandidateView.close();
                                }
                                break;
                            }
                            if (candState.hasChoice()) {
                                candState.commitChoice(true, 0, true);
                                break;
                            }
                            if (inputStat.panelMode == 1) {
                                imeService.moreCandidateView.close();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 27:
                    // Confirms only in the list-selection panel, meaning panel mode 2 or higher,
                    // or in candidate list mode.
                    if (inputStat.panelMode < 2 && !Global.candidateListMode) {
                        break;
                    }
                    imeService.moreCandidateView.confirmSelection();
                    break;
                case 31:
                    {
                        if (Global.imeService.softKeyboardView.isArEmotionMode()) {
                            KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                            return;
                        }
                        // The composing text is committed only when featureFlags[4] is clear.
                        if (!Global.featureFlags[4]) {
                            inputCodeHandler.commitComposing();
                        }
                        NotiReport notiReport = Global.notiReport;
                        if (notiReport != null) {
                            ActionLogger.getInstance().logAction(20);
                            if (notiReport.shouldReport()) {
                                LabelRecorder.getInstance().record(1, 17, 0, 0, String.valueOf(notiReport.getNotiId()));
                            }
                        }
                        Global.option.addCount((short) 106);
                        ActionLogger.getInstance().logAction(52);
                        // With accessibility enabled, a separate target is started instead of the
                        // keyboard popup.
                        if (Global.accessibilityHelper != null && Global.accessibilityHelper.isEnabled()) {
                            IntentManager.startTarget(Global.imeService, (byte) 2, null);
                        } else {
                            Global.keymapPopupView.prepare();
                            if (imeService.candidateView != null && imeService.candidateView.toolbar != null) {
                                imeService.candidateView.toolbar.hideHints();
                            }
                            Global.keymapPopupView.setPopupHandler((byte) 2);
                            Global.keymapPopupView.showAt(imeService.getKeymapViewManager().getKeyboardAnchor());
                            LogoAnimManager.getInstance().stop();
                        }
                        imeService.candidateView.invalidate();
                        if (Global.option != null) {
                            Global.option.setFlag(1712, true);
                        }
                        break;
                    }
                case 36:
                    handleSwitchKey();
                    break;
                case 37:
                case 123:
                case 124:
                case 125:
                    selectMode = false;
                    handleEditKey(keyCode);
                    editHappened = 1;
                    break;
                case 38:
                    if (!handleCursorKey(keyCode)) {
                        selectMode = false;
                        commitText(" ", true);
                    }
                    break;
                case 39:
                    if (!handleCursorKey(keyCode)) {
                        prepareEnter();
                        selectMode = false;
                        int imeOptions = imeService.imeOptions;
                        if (Global.option.getFlag(1815) && Global.keyStats != null) {
                            // The low byte is the editor action: 2 and 3 are
                            // EditorInfo.IME_ACTION_GO and IME_ACTION_SEARCH. These counts are
                            // taken before the value is normalised below.
                            if ((imeOptions & 0xff) == 2) {
                                Global.keyStats.record((byte) 6, Global.getEditorPackage());
                            } else if ((imeOptions & 0xff) == 3) {
                                Global.keyStats.record((byte) 10, Global.getEditorPackage());
                            }
                        }
                        // A negative value, or one whose high option is above 255, is treated as 0
                        // and falls to the plain Enter branch.
                        if (imeOptions < 0 || imeService.getHighOption(imeOptions) > 255) {
                            imeOptions = 0;
                        }
                        // The switch tests the whole value, not its low byte. Only an exact 0 or 1
                        // sends a raw KEYCODE_ENTER (66). Any other value that survives the check
                        // above performs the editor action held in its low byte.
                        switch (imeOptions) {
                            case 0:
                            case 1:
                                imeService.sendDownUpKeyEvents(66);
                                Stats.of(LogcatSuStats.class).record(3, String.valueOf(10));
                                break;
                            default:
                                {
                                    currentInputConnection.performEditorAction(imeOptions & 0xff);
                                    break;
                                }
                        }
                    }
                    break;
                case 40:
                    {
                        selectMode = false;
                        handleCursorKey(keyCode);
                        editHappened = 1;
                        break;
                    }
                case 41:
                    if (!handleCursorKey(keyCode)) {
                        selectMode = false;
                        // Sends KEYCODE_TAB (61).
                        imeService.sendDownUpKeyEvents(61);
                        Stats.of(LogcatSuStats.class).record(3, String.valueOf(9));
                    }
                    break;
                case 42:
                case 43:
                case 44:
                    handleEditKey(keyCode);
                    editHappened = 1;
                    break;
                case 45:
                    // An IllegalStateException from the edit is swallowed after setting
                    // "key_front_clip_listener" to "-1". Any other throwable propagates.
                    try {
                        handleEditKey(keyCode);
                        break;
                    } catch (IllegalStateException e) {
                        Global.setConfig("key_front_clip_listener", "-1");
                        break;
                    } catch (Throwable e) {
                        throw e;
                    }
                case 46:
                    Global.option.setFlag(2494, false);
                    selectMode = false;
                    if (currentInputConnection != null) {
                        // The clipboard text goes to DocInvoker before the editor's own paste
                        // runs.
                        DocInvoker.getInstance().insert(ClipManager.getClipText(), 0);
                        currentInputConnection.performContextMenuAction(android.R.id.paste);
                    }
                    break;
                case 47:
                    selectMode = false;
                    if (currentInputConnection != null) {
                        currentInputConnection.performContextMenuAction(android.R.id.selectAll);
                    }
                    break;
                case 48:
                    // 全选后删除
                    if (currentInputConnection != null) {
                        // Select-all and KEYCODE_DEL (67) share one batch edit.
                        // sendDownUpKeyEvents goes through the current input connection, so the
                        // editor sees both as one update.
                        currentInputConnection.beginBatchEdit();
                        currentInputConnection.performContextMenuAction(android.R.id.selectAll);
                        imeService.sendDownUpKeyEvents(67);
                        currentInputConnection.endBatchEdit();
                    }
                    selectMode = false;
                    editHappened = 1;
                    break;
                case 49:
                    // In encase type 3, pending composing text is reset before the DPAD key is
                    // sent (19 up, 20 down, 21 left, 22 right).
                    if (!TextUtils.isEmpty(Global.composingText) && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(19);
                    break;
                case 50:
                    if (!TextUtils.isEmpty(Global.composingText) && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(20);
                    break;
                case 51:
                    // While the input bar shows, left and right move its own cursor, and no DPAD
                    // key reaches the editor.
                    if (isInputBarShowing()) {
                        inputBarView.moveCursorLeft();
                        break;
                    }
                    if (Global.composingText != null && Global.composingText.length() > 0 && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(21);
                    break;
                case 52:
                    if (isInputBarShowing()) {
                        inputBarView.moveCursorRight();
                        break;
                    }
                    if (Global.composingText != null && !TextUtils.isEmpty(Global.composingText) && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(22);
                    break;
                case 54:
                    resetState();
                    break;
                case 61:
                    // The key toggles selection mode. Search input connections cannot use it and
                    // get a toast instead.
                    if (selectMode) {
                        selectMode = false;
                        break;
                    }
                    if (Global.imeService != null && Global.imeService.getCurrentInputConnection() instanceof SearchInputConnection) {
                        selectMode = false;
                        KeyboardToastCompat.show(R.string.search_editor_notsupport, false);
                        break;
                    }
                    selectMode = true;
                    break;
                case 62:
                case 63:
                    resetState();
                    ((InputMethodManager) imeService.getSystemService("input_method")).showInputMethodPicker();
                    break;
                case 68:
                case 70:
                    selectMode = false;
                    handleEditKey(keyCode);
                    break;
                case 72:
                    if (!Global.restrictedMode) {
                        if (RomUtil.supportsVoice()) {
                            // The click time is recorded before voice input starts.
                            voiceClickTime = System.currentTimeMillis();
                            startVoiceInput();
                            break;
                        }
                        ToastUtil.showText(imeService, imeService.getResources().getString(R.string.voice_rec_not_supported), 0);
                    }
                    break;
                case 76:
                    if (ClipboardConfig.getInstance().isSupported()) {
                        showPopup((byte) 22);
                        break;
                    }
                    ToastUtil.showTextRes(imeService, R.string.front_not_support_clipboard, 0);
                    break;
                case 77:
                    toggleLazyCorpus();
                    break;
                case 81:
                    {
                        resetState();
                        // The toggle is stored as convertMode 1 or 0 under preference key 297. The
                        // core config is then reloaded under Global.coreLock; with a null lock the
                        // core is not updated.
                        Global.featureFlags[35] = !Global.featureFlags[35];
                        if (Global.featureFlags[35]) {
                            ImePref.convertMode = 1;
                        } else {
                            ImePref.convertMode = 0;
                        }
                        IPreference pref = PreferenceManager.preference;
                        if (pref != null) {
                            pref.putInt(PreferenceKeys.getInstance().getKey(297), ImePref.convertMode);
                            pref.apply();
                        }
                        if (Global.coreLock != null) {
                            synchronized (Global.coreLock) {
                                Global.refreshCoreConfig();
                                Global.applyCoreConfig(Global.getAppContext());
                            }
                        }
                        break;
                    }
                case 82:
                case 116:
                    if (Global.imeService.softKeyboardView.isArEmotionMode()) {
                        KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                        return;
                    }
                    if (!Global.restrictedMode) {
                        if (Global.option != null) {
                            Global.option.addCount((short) 384);
                        }
                        ActionLogger.getInstance().logAction(30);
                        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                                && Global.keymapPopupView.getPopupHandler() instanceof LogoMenuDelegate) {
                            Global.keymapPopupView.dismiss();
                        }
                        GlobalSetting.setSearchEntered(true);
                        toggleSearchService(false);
                    }
                    break;
                case 83:
                case 99:
                    if (Global.imeService.softKeyboardView.isArEmotionMode()) {
                        KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                        return;
                    }
                    Global.option.addCount((short) 104);
                    Global.option.markFlag(2454);
                    ActionLogger.getInstance().logAction(132);
                    // 首次打开时先展示光标移动引导
                    if (!PreferenceManager.appPreference.getBoolean("cursor_move_guide_shown", false)) {
                        Global.keymapPopupView.setPopupHandler((byte) 42);
                        imeService.candidateView.invalidate();
                        // The flag is saved as soon as the guide handler is chosen, so the guide
                        // is picked at most once.
                        PreferenceManager.appPreference.putBoolean("cursor_move_guide_shown", true).apply();
                    } else {
                        Global.keymapPopupView.setPopupHandler((byte) 9);
                    }
                    imeService.candidateView.invalidate();
                    // Keyboard type 2 anchors the popup to the candidate bar; other types anchor
                    // it to the keyboard.
                    if (Global.keyboardType == 2) {
                        Global.keymapPopupView.showAt(imeService.getKeymapViewManager().getCandAnchor());
                    } else {
                        Global.keymapPopupView.showAt(imeService.getKeymapViewManager().getKeyboardAnchor());
                    }
                    inputCodeHandler.commitComposing();
                    break;
                case 84:
                    openQuickPanel();
                    break;
                case 86:
                    StatisticsManager2.getInstance().addCount(50172, 0);
                    Global.imeService.switchToGameFloatKeyBoardCandState();
                    GameKeyboardManager.getInstance().setMode(1);
                    GameKeyboardManager.getInstance().showKeyboard();
                    KeyboardFloatingContainer.getInstance(Global.getAppContext()).show();
                    break;
                case 87:
                    {
                        StatisticsManager2.getInstance().addCount(50172, 1);
                        GameKeyboardManager.getInstance().hideKeyboard();
                        break;
                    }
                case 88:
                    // The label names the action about to happen: "close" while the game keyboard
                    // is open, "open" otherwise.
                    StatisticsManager2.getInstance().addText(50166, GameKeyboardManager.getInstance().isOpened() ? "close" : "open");
                    KeyboardFloatingContainer.getInstance(Global.getAppContext()).toggle();
                    break;
                case 91:
                    Global.featureFlags[38] = Global.featureFlags[38] ? false : enabled;
                    break;
                case 94:
                    // Language stepping is disabled in game mode. When the skin helper handles the
                    // switch, the keymap switcher is not used.
                    if (!GameKeyboardManager.getInstance().isGameMode() && LanguageManager.getInstance().hasPrevious()) {
                        Language language = LanguageManager.getInstance().previous();
                        if (!SkinCompatHelper.handleSkinSwitch(language)) {
                            KeymapSwitcherFactory.create(language).switchTo(language);
                        }
                        ActionLogger.getInstance().logAction(650);
                    }
                    break;
                case 95:
                    if (!GameKeyboardManager.getInstance().isGameMode() && LanguageManager.getInstance().hasNext()) {
                        Language language = LanguageManager.getInstance().next();
                        if (!SkinCompatHelper.handleSkinSwitch(language)) {
                            KeymapSwitcherFactory.create(language).switchTo(language);
                        }
                        ActionLogger.getInstance().logAction(650);
                    }
                    break;
                case 96:
                case 127:
                    {
                        // 127 为游戏悬浮键盘，96 为普通悬浮键盘
                        if (keyCode == 127) {
                            // Key 127 switches between the game float and plain float states,
                            // while 96 always switches to the plain float state. The float setting
                            // then flips only when the current state is not the other kind.
                            if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                                FloatModeManager.switchState(Global.imeService.getFloatCandState());
                            } else {
                                FloatModeManager.switchState(Global.imeService.getGameFloatCandState());
                            }
                            if (Global.imeService.getCurentState() != Global.imeService.getFloatCandState()) {
                                FloatModeManager.setFloatEnabled(!ImePref.floatModeOn);
                            }
                        } else {
                            FloatModeManager.switchState(Global.imeService.getFloatCandState());
                            if (Global.imeService.getCurentState() != Global.imeService.getGameFloatCandState()) {
                                FloatModeManager.setFloatEnabled(!ImePref.floatModeOn);
                            }
                        }
                        ImePref.save(imeService, true);
                        refreshFloatLayout();
                        PanelEasterEggHandler.getInstance().reset(true);
                        // The close-float hint is offered once, because flag 2550 is set right
                        // after whatever the outcome.
                        if (!GameKeyboardManager.getInstance().isGameMode() && ImePref.floatModeOn && Global.option != null
                                && !Global.option.getFlag(2550)) {
                            CloseFloatHintDelegate.showHint = true;
                        }
                        if (Global.option != null) {
                            Global.option.setFlag(2550, true);
                        }
                        if (Global.isFloatMode()) {
                            // Entering float mode deactivates the search controller unless the
                            // search bar is locked.
                            if (!Global.searchBarLocked && Global.imeService.searchManager.getController().isActive()) {
                                Global.imeService.searchManager.getController().setActive(false);
                                Global.imeService.inputStat.setSearchMode(false);
                            }
                            // When option flag 70 is on, it is cleared and key 112 is dispatched
                            // recursively, which reloads the skin, saves options and launches
                            // target 60.
                            if (!GameKeyboardManager.getInstance().isGameMode() && Global.option.getFlag(70)) {
                                Global.option.setFlag(70, false);
                                Global.option.addCount((short) 34);
                                imeService.inputEventHandler.handleKey(112);
                            }
                            if (keyCode == 127) {
                                Global.imeService.clickGameFloatMode();
                                Global.imeService.reloadSkin((byte) 5);
                            } else {
                                Global.imeService.clickFloatMode();
                                Global.imeService.reloadSkin((byte) 3);
                            }
                            Global.imeService.setCandidatesViewShown(true);
                            SysInfo.update(Global.imeService.getResources());
                            break;
                        }
                        SysInfo.update(Global.imeService.getResources());
                        KeyboardFloatingContainer.dismiss();
                        // Leaving float mode resets floatOffset to 0.
                        Global.floatOffset = 0;
                        Global.imeService.reloadSkin((byte) 3);
                        if (keyCode == 127) {
                            Global.imeService.clickGameFloatMode();
                            ThemeColors.refresh();
                        } else {
                            Global.imeService.clickFloatMode();
                        }
                        // new Handler() binds to the calling thread's Looper, so this key must be
                        // handled on a looper thread. The search service is re-toggled 50 ms
                        // later, after the skin reload above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.imeService.isSearchServiceOn()) {
                                    InputEventHandler.this.toggleSearchService(true);
                                }
                            }
                        }, 50L);
                        break;
                    }
                case 97:
                    if (imeService.candidateView != null && ServiceLocator3.getInstance().isReady()) {
                        imeService.candidateView.openCloudPanel();
                    }
                    break;
                case 98:
                    if (imeService.candidateView != null && imeService.candidateView.toolbar != null) {
                        imeService.candidateView.toolbar.onShortcutClick();
                    }
                    break;
                case 100:
                    {
                        Global.option.addCount((short) 110);
                        IntentManager.startTarget(imeService, (byte) 43, null);
                        break;
                    }
                case 105:
                case 107:
                    {
                        // The composing text is committed before the language switch unless a
                        // panel is open. Key 105 first restores the saved page.
                        if (!inputStat.isPanelOpen()) {
                            inputCodeHandler.commitComposing();
                        }
                        if (keyCode == 105 && keymapMac.pageIndex != 0) {
                            imeService.softKeyboardView.switchPage(keymapMac.pageIndex);
                            keymapMac.pageIndex = 0;
                        }
                        byte languageType = inputStat.getLanguageType();
                        switchLanguage(LanguageCompat.toLanguage(LanguageFactory.getDefault(), languageType));
                        // Marked as an edit so the suggestion bar refreshes if candidates appear
                        // after the switch.
                        editHappened = 1;
                        break;
                    }
                case 106:
                    if (Global.imeService.softKeyboardView.isArEmotionMode()) {
                        KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                        return;
                    }
                    if (imeService.softKeyboardView.currentKeymap != null && imeService.softKeyboardView.currentKeymap.extraPanel != null
                            && subList.canHide()) {
                        // Hides only when the current keymap has an extra panel and the sub list
                        // allows it. hideRequested is set before hideSoft() runs.
                        inputStat.hideRequested = true;
                        imeService.hideSoft(true);
                    }
                    break;
                case 111:
                    switch (Global.keyboardType) {
                        case 1:
                            imeService.moreCandidateView.expand();
                            break;
                        case 2:
                            // On keyboard type 2, any list selection is applied before the
                            // candidate view expands into list mode.
                            if (listState.hasSelection()) {
                                candState.selectItem(listState.getSelectedIndex(), inputBarState);
                            }
                            imeService.candidateView.setExpanded(true);
                            imeService.candidateView.setListMode((byte) 1, true);
                            break;
                        default:
                            break;
                    }
                    break;
                case 112:
                    // Runs in order: search service off, handler and skin reset, options saved,
                    // effects released, then target 60 launched.
                    if (Global.imeService.isSearchServiceOn()) {
                        toggleSearchService(true);
                    }
                    CandHandler.reset();
                    imeService.reloadSkin((byte) 2);
                    Global.option.save(true);
                    PanelEasterEggHandler.getInstance().reset(true);
                    ParticleSystemManager.release();
                    IntentManager.launchTarget(Global.imeService, (byte) 60);
                    break;
                case 113:
                    if (preference != null) {
                        // The switch key is getKey(230) + "1" and the tab key is getKey(234) +
                        // "0". The tab is read only when the switch is on, and with no preference
                        // store enabled stays true. Key 113 is also blocked in restricted mode;
                        // key 120 is not.
                        enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(230) + "1", AppViewManager.defaultSwitches[1]);
                        if (enabled) {
                            enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(234) + "0", EmojiStoreTab.tabDefaults[0]);
                        }
                    }
                    if (enabled && !Global.restrictedMode) {
                        IntentManager.startTarget(imeService, (byte) 42, null);
                    }
                    break;
                case 120:
                    if (preference != null) {
                        enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(230) + "1", AppViewManager.defaultSwitches[1]);
                        if (enabled) {
                            enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(234) + "1", EmojiStoreTab.tabDefaults[1]);
                        }
                    }
                    if (enabled) {
                        IntentManager.startTarget(imeService, (byte) 76, null);
                    }
                    break;
                case 121:
                    // Dispatches back first so lists and panels close before the search service
                    // opens.
                    handleKey(4);
                    imeService.goToSearchService(new SearchServiceCandStateConfiguration.Builder().setType(3).setReturnToStandard(false).build());
                    break;
                case 122:
                    // An open logo menu popup is dismissed before the tool panel opens.
                    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                            && Global.keymapPopupView.getPopupHandler() instanceof LogoMenuDelegate) {
                        Global.keymapPopupView.dismiss();
                    }
                    openToolPanel();
                    break;
                case 126:
                    OcrHelper.init();
                    OcrHelper.start(imeService, true, 0, -1);
                    ActionLogger.getInstance().logAction(682);
                    break;
                case 128:
                    {
                        IntentManager.startTarget(imeService, (byte) 94, null);
                        break;
                    }
                case 131:
                    handleExtraKey();
                    break;
                default:
                    break;
            }
            // Runs for every dispatched key whose case breaks. Cases that return skip it.
            keyAction.reset();
            // 编辑后候选由空变为非空时刷新联想
            if (editHappened != 0 && wasEmpty && !candState.isEmpty()) {
                // Only cases 37, 40, 42 to 44, 48, 105, 107 and 123 to 125 set the edit flag.
                updateSugBarForCursor();
            }
        }
    }
}
