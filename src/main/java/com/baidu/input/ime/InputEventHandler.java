package com.baidu.input.ime;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emojis.ARInputManager;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.cand.ThemeOrnView;
import com.baidu.input.ime.cloudinput.manage.CloudBarManager;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.cloudinput.ui.SugBarView;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.corethread.CoreThread;
import com.baidu.input.ime.corethread.CoreThreadKeyAction;
import com.baidu.input.ime.editor.DeleterDialog;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.hardkey.DocInvoker;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.ime.searchservice.intellisearch.SmartSearchSuggestHelper;
import com.baidu.input.ime.uchelp.UCSearchRedirectionView;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StringUtil;
import com.baidu.LogcatSuStats;

import java.util.ArrayList;

/**
 * 输入事件处理类
 */
public final class InputEventHandler implements InputConnectionServiceInterface {
    /**
     * 笔画字符
     */
    private static final char[] STROKE_CHARS = {'\0', '\u4e00', '\u4e28', '\u4e3f', '\u4e36', '\u3125', '*'};

    /**
     * 仓颉字根
     */
    private static final int[] CANGJIE_ROOTS = {26085, 26376, 37329, 26408, 27700, 28779, 22303, 31481, 25096, 21313, 22823,
            20013, 19968, 24339, 20154, 24515, 25163, 21475, 23608, 24319, 23665, 22899, 30000, 38627, 21340, 37325};

    public static long lastEventTime = 0L;

    public static boolean globalFlag = false;

    private Handler handler;

    private boolean mWasHandled;

    private IPreference preference;

    // sub modules
    public HintView hintView;

    public IInputBarView inputBarView;

    public SugBarView sugBarView;

    public SugBarView.CandParamWrapper candParamWrapper;

    public UCSearchRedirectionView ucSearchRedirectionView;

    public ThemeOrnView themeOrnView;

    public boolean mCommitted;

    public boolean capsLocked;

    public String composingText;

    public CloudBarManager cloudBarManager; // 云栏manager

    private IInputBarSwitchListener mInputBarSwitchListener;

    public OptionDialog optionDialog;

    private int lastStatusIcon;

    private short keyRepeatCount;

    private byte cycleIndex;

    private int cycleChars[];

    private int cycleSize;

    private boolean candidateActive;

    private boolean hintActive;

    public OperationHintDetector hintDetector;

    // The alert dialog
    public InputAlertDialog alertDialog;

    public SubList subList;

    public byte commitMode;

    int hintX;

    int hintY;

    private String pendingText;

    private boolean inPhraseMode;

    private boolean directInput;

    private boolean mWaitingRunner;

    private boolean eventPending;

    public ARInputManager arInputManager;

    private String mLastSuggestText;

    // sym字符聚类辅助类
    private SymFilterHelper mSymFilterHelper;

    public ArrayList<CoreThreadKeyAction> mKeyActions = new ArrayList<CoreThreadKeyAction>();

    // the IME service
    public ImeService imeService;

    private KeymapMac keymap;

    private InputBarState inputBarState;

    private CandState candState;

    private ListState listState;

    public InputStatMac inputStat;

    private InputCodeHandler inputCodeHandler;

    private DeleterDialog deleterDialog;

    public InputAlertDialogHandler mAlertHandler;

    public KeyAction currentAction;

    // current key, cleared after a commit
    public KeyAction currentKey;

    private CoreThread coreThread;

    public InputBarState inputBarCopy;

    public CoreThread.CoreInput coreInput;

    public InputEventHandler(ImeService parent) {
        this.imeService = parent;
        keymap = imeService.keymapState;
        inputBarState = new InputBarState(imeService);
        candState = new CandState(imeService);
        listState = new ListState(imeService);

        inputStat = imeService.inputStat;

        inputCodeHandler = ImeService.inputCodeHandler;
        deleterDialog = DeleterDialog.getInstance(parent);

        mAlertHandler = new InputAlertDialogHandler();
        currentAction = new KeyAction();

        currentKey = new KeyAction();
        // init core thread
        coreThread = new CoreThread(imeService, candState, listState, inputBarState);
        // This is a separate InputBarState instance, not an alias of inputBarState.
        inputBarCopy = new InputBarState(this.imeService);
        
        // CoreInput is an inner class of CoreThread, so it can only be created after coreThread
        // exists.
        coreInput = coreThread.new CoreInput();
    }

    /**
     * 获取输入条信息
     */
    public InputBarState getInputBarState() {
        return inputBarState;
    }
    
    /**
     * 获取候选展现信息
     */
    public CandState getCandState() {
        return candState;
    }
    
    /**
     * 获取more候选展现信息
     */
    public ListState getListState() {
        return listState;
    }


    /**
     * reset to initial status
     */
    public final void reset() {
        resetRepeatState();
        // The status icon is hidden only when one was recorded, and the record is then cleared.
        if (lastStatusIcon != 0) {
            imeService.hideStatusIcon();
        }
        lastStatusIcon = 0;
    }
    
    /**
     * 通知键盘切换器更新
     */
    public final void update() {
        KeymapSwitcherFactory.getInstance().refresh();
    }
    
    /**
     * 按键处理
     */
    public final void processKeyEvent2() {
        // Only keyboard type 1 can skip the redraw, and only when processKeyEvent returns false. A
        // zero key code there commits the pending multi-tap key.
        boolean needRedraw = true;
        // Each key event resets the back-key counter to 1.
        imeService.backKeyCount = 1;
        switch (Global.keyboardType) {
            case 1:
                if (currentKey.keyCode == 0) {
                    commitMultiTapKey();
                } else {
                    needRedraw = processKeyEvent();
                }
                
                break;
            
            case 2:
                // Keyboard type 2 ignores a zero key code and updates the status icon after
                // processing.
                if (currentKey.keyCode != 0) {
                    processKeyEvent();
                    updateStatusIcon();
                }
                
                break;

            default:
                break;
        }
        
        updateDisplay(needRedraw);
    }
    
    /**
     * 编辑按键处理
     */
    public final void processEditAction() {
        // Keyboard type 2 always redraws with editing mode on. Other types commit a zero key code
        // as plain text, handle any other key as a special action, then refresh the edit views.
        if (Global.keyboardType == 2) {
            if (currentKey.keyCode != 0) {
                processKeyEvent();
                updateStatusIcon();
            }
            refreshViews();
        } else {
            if (currentKey.keyCode == 0) {
                commitPlainKey();
            } else {
                
                handleSpecialKeyAction();
            }
            
            refreshAfterEdit();
        }
    }
    
    
    /**
     * 展现更新
     */
    public final void refreshViews() {
        updateDisplay(true);
    }
    
    /**
     * 展现更新
     *
     * @param editingMode 是否为编辑模式
     */
    public final void updateDisplay(boolean editingMode) {
        if (editingMode) {
            switch (Global.keyboardType) {
                case 1:
                    if (imeService.moreCandidateView.isShowing()) {
                        imeService.moreCandidateView.postInvalidate();
                    } else {
                        imeService.softKeyboardView.update();
                    }
                    
                    break;
                
                default:
                    break;
            }
        }
        
        // Without a ready keymap, the candidate bar is still redrawn in more mode when the locator
        // state is in mode 2 or active.
        if (keymap.keymapReady) {
            imeService.candidateView.update();
        } else if (inputStat.isMoreMode()) {
            if (ServiceLocator3.getState().getMode() == 2 || ServiceLocator3.getState().isActive()) {
                imeService.candidateView.update();
            }
        }
        
        // Bit 0x10 of countG is a one-shot request. It is cleared and the runner started instead
        // of updating the input bar and hint on this pass.
        if (!keymap.useFactory && (keymap.countG & 0x10) == 0) {
            // The input bar hides when no pointer is down, except in input mode 3. It is redrawn
            // only if changed, showing and attached to a window.
            if (!keymap.pointerDown && inputStat.inputMode != 3) {
                if (null != inputBarView) {
                    inputBarView.hide();
                }
            } else if (inputBarState.isChanged() && null != inputBarView &&
                    inputBarView.isShowing() && imeService.softKeyboardView.getWindowToken() != null) {
                inputBarView.update();
            }

            // Both flags must be set. hintActive is cleared first so the hint is shown at most
            // once per activation: at hintX and hintY with a candidate active, otherwise after 127
            // ms at the keyboard's anchor.
            if (keymap.hintActive && hintActive) {
                hintActive = false;
                if (candidateActive) {
                    hintView.showAt(imeService.softKeyboardView.getContainer(), hintX, hintY);
                } else if (imeService.softKeyboardView.hintAnchor != null) {
                    imeService.softKeyboardView.showHintDelayed(hintView, 127L);
                }
            }
        } else {
            keymap.countG &= ~0x10;
            imeService.startRunner(0);
        }
    }
    
    /**
     * 删除或后退后更新
     */
    private void refreshAfterEdit() {
        imeService.softKeyboardView.update();
        
        if (keymap.keymapReady) {
            imeService.candidateView.update();
        }
        
        // Unlike updateDisplay, useFactory here starts the runner without clearing countG.
        if (keymap.useFactory) {
            imeService.startRunner(0);
        } else if (keymap.hintActive && hintActive) {
            hintActive = false;
            
            if (candidateActive) {
                hintView.showAt(imeService.softKeyboardView.getContainer(), hintX, hintY);
            } else if (imeService.softKeyboardView.hintAnchor != null) {
                imeService.softKeyboardView.showHintDelayed(hintView, 127L);
            }
        }
    }

    /**
     * 提交到EditText字符串
     *
     * @param text 要输出的字符串
     */
    @Override
    public final void commitText(String text) {
        commitString(text, false);
    }

    /**
     * 上屏
     *
     * @param reset 上屏前是否重置
     */
    public final void commitString(String text, boolean reset) {
        // Flushing must happen before the commit so that no pending engine input remains
        // afterward.
        if (reset && null != inputCodeHandler) {
            inputCodeHandler.flushEngine();
        }
        Global.option.setFlag(2494, false);
        resetPendingState();
        mCommitted = false;
        InputConnection ic = imeService.getCurrentInputConnection();
        if (null == text || null == ic) {
            // do nothing
        } else {
            // statistics for output text
            logTraceInput(text);
            
            Global.option.increment(1908);

            if (Global.imeCore != null) {
                Global.imeCore.onTextCommitted(text);
            }
            
            // 最多记录8个字符的上屏内容
            if (text.length() > 0 && text.length() <= 8 && !text.equals(" ")) {
                Global.stringJq = text;
            } else {
                Global.stringJq = null;
            }
            // When featureFlags[56] is set and an input box exists, the text is appended to the
            // box and never reaches the input connection.
            if (null != (imeService.softKeyboardView.inputBox) && Global.featureFlags[56]) {
                imeService.softKeyboardView.inputBox.appendText(text, false);
            } else{
                if(null != (imeService.softKeyboardView.inputBox) && Global.featureFlags[55]){
                    imeService.softKeyboardView.inputBox.dismiss();  
                }
                DocInvoker.getInstance().dispatchCommand(text, 0);
                ic.commitText(text, 1);
            }
            // In fullscreen mode the commit is followed by finishComposing so no composing span is
            // left open.
            if (imeService.isFullscreenMode()) {
                finishComposing();
            }
            
            // 上屏长度统计
            if (inputStat.keyboardMode == 16 && Global.option.getFlag(1815)) {
                if (inputStat.associationType == 0) {
                    Global.option.addValue((short) 222, text.length());
                } else {
                    Global.option.addValue((short) 220, text.length());
                }
            }
            
            Stats.get(LogcatSuStats.class).record(1, text);
            // Commits made through the search connection do not notify the game keyboard.
            if (!(ic instanceof SearchInputConnection)) {
                GameKeyboardManager.getInstance().notifyCommit();
            }
        }
        
        currentKey.reset();
        
        switch (Global.keyboardType) {
            case 1:

                // After a commit in keyboard type 1, an open sub-list is cleared if its listMode
                // is non-zero and closed if it is 0. The visible more-candidate view takes
                // precedence over the soft keyboard.
                if (inputStat.inputState < 2 && inputStat.keyboardMode != 48) {
                    if (imeService.moreCandidateView.isShowing()) {
                        if (null != imeService.moreCandidateView.subList) {
                            
                            if (imeService.moreCandidateView.subList.listMode != 0) {
                                imeService.moreCandidateView.setItems(null);
                            } else {
                                imeService.moreCandidateView.closeSubList();
                            }
                        }
                    } else {
                        if (null != imeService.softKeyboardView.subList) {
                            if (imeService.softKeyboardView.subList.listMode != 0) {
                                imeService.softKeyboardView.setItems(null);
                            } else {
                                imeService.softKeyboardView.closeSubList();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        // 云输入请求联想
        if (imeService.cloudRequester.isEnabled()
                && text != null && !TextUtils.isEmpty(text)) {
            SugStrategy suggestEntity = new SugStrategy(2, Global.imeService.inputEventHandler, null, null);
            imeService.cloudRequester.request(suggestEntity);
        }

        SmartSearchSuggestHelper.getInstance().fetchSuggest();

        // 上屏@后进行邮箱后缀联想
        if (Global.stringJq != null) {
            // The email suffix query runs only when the last commit was exactly "@",
            // Global.nullStringY is empty and the two chars before the cursor form an email
            // prefix. It then switches the bar to engine mode 2 and input mode 1.
            if ("@".equals(Global.stringJq) && TextUtils.isEmpty(Global.nullStringY)) {
                if (!Global.featureFlags[6]
                        || (inputStat.inputState != 2)) {
                    if (StringUtil.isEmailPrefix(ImeInputConnHelper.getInstance().getTextBeforeCursor(2, 0))) {
                        if (Global.imeCore != null) {
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlQueryCmd(0, 3);
                                // 当上屏了@时，发送获取后缀
                                Global.imeCore.PlQueryGetEmailSuffix();
                                candState.clearQuery();
                            }
                            inputBarState.setEngineMode((byte) 2);
                            Global.ekvFlag = true;
                            inputStat.inputMode = 1;
                        }
                        refreshInputState();
                    }
                }
            }
        }
    }
    
    public final void finishComposing() {
        Global.option.setFlag(2494, false);
        // With featureFlags[56] and an input box present, composing is finished in the box and the
        // input connection is left untouched.
        if(Global.featureFlags[56] && null != imeService && null != imeService.softKeyboardView && null !=imeService.softKeyboardView.inputBox ){
            imeService.softKeyboardView.inputBox.finishComposing();
        }else{
            if (null != imeService.getCurrentInputConnection()) {
                imeService.getCurrentInputConnection().finishComposingText();
            }
        }
    }
    
    /**
     * 点击按键或者双击更新候选状态
     *
     * @param editingMode 是否在编辑状态
     */
    public final void refreshCandidateState(boolean editingMode) {
        // 更新候选内容数据
        candState.update(false, inputBarState);
        composingText = inputBarState.getShowText();

        // 更新输入条激活状态标记
        updateComposingFlag();
        
        // While composing, flags 10 and 11 are kept opposite, with 11 set when the bar could be
        // filled from the candidates. Otherwise flag 10 is cleared and flag 11 follows
        // featureFlags[56].
        if (Global.featureFlags[4]) {
            Global.featureFlags[11] = inputBarState.fillCandidate(false, candState);
            Global.featureFlags[10] = !Global.featureFlags[11];

            inputBarState.setChanged(true);
            inputBarState.setShowText(composingText);
        } else {
            Global.featureFlags[10] = false;
            Global.featureFlags[11] = Global.featureFlags[56];
            inputBarState.setShowText(null);
        }

        candState.apply(inputBarState.getEngineMode(), keymap.keymapReady, inputStat);
        
        // 更新候选展示UI的相关View
        switch (Global.keyboardType) {
            case 1:
                if (inputStat.isMoreMode()) {
                    if (imeService.moreCandidateView.isShowing()) {
                        imeService.moreCandidateView.setItems(listState.getItems());
                    }
                } else {
                    imeService.softKeyboardView.setItems(listState.getItems());
                }
                
                imeService.candidateView.setTouchMode((byte) 2, true);
                
                if (inputStat.subMode == 33 && listState.getSelectedIndex() == 0) {
                    imeService.softKeyboardView.resetSubList();
                }
                
                break;
            
            case 2:
                if (Global.flagT) {
                    imeService.candidateView.setItems(listState.getItems());
                    imeService.candidateView.setTouchMode((byte) 2, true);
                    break;
                }
                
                if (Global.byteJO == 1) {
                    imeService.candidateView.setItems(listState.getItems());        // 生成当前页面候选词
                    
                    if (subList != null) {
                        subList.selectIndex(listState.getSelectedIndex() - 1);
                    }
                    
                    if (Global.featureFlags[4]) {
                        if (!listState.hasItems() && !candState.hasCandidates()) {
                            imeService.candidateView.setTouchMode((byte) 0, true);
                        } else if (CandidateView.touchMode == 1) {
                            imeService.candidateView.setTouchMode((byte) 1, true);
                        } else {
                            imeService.candidateView.setTouchMode((byte) 3, true);
                        }
                    } else {
                        if (candState.hasCandidates()) {
                            imeService.candidateView.setTouchMode((byte) 3, true);
                        } else {
                            imeService.candidateView.setTouchMode((byte) 0, true);
                        }
                    }
                    
                    break;
                }
                
                imeService.candidateView.setItems(null);
                imeService.candidateView.setTouchMode((byte) 2, true);
                break;

            default:
                break;
        }
        
        // The candidate area stays active while composing, even with no candidates.
        if (!Global.featureFlags[4] && !candState.hasCandidates()) {
            imeService.changeCandState(false);
        } else {
            imeService.changeCandState(true);
        }
        
        if (candState.hasCandidates()) {
            // 通知候选词子模块刷新候选条工作区布局
            if (inputStat.isMoreMode() || inputStat.keyboardMode == 48) {
                if (isSymbolMode()) {
                    imeService.candidateView.refreshCandidates(editingMode);
                }
            } else {
                imeService.candidateView.refreshCandidates(editingMode);
            }
        } else {
            // With no candidates, an active multi-tap cycle that has repeated at least once is
            // moved to its end (cycleIndex = cycleSize), and the key's cycle highlight is reset.
            if (inputStat.cycleActive && keyRepeatCount > 0    //如果循环索引不是初始状态
                    && currentAction.action == 0) {
                cycleIndex = (byte) cycleSize;
                imeService.softKeyboardView.resetCycle();
            }
        }
        
        // update input bar
        if (Global.featureFlags[4] || candState.hasCandidates()) {
            if (inputStat.inputMode == 3) {
                if (Global.ekvFlag) {
                    String str = Global.stringW;
                    String candStr = getCandState().getCandidateText();
                    // Pinyin is shown only for a single-character candidate, and not when
                    // featureFlags[56] routes text to the inline input box.
                    if (!Global.featureFlags[56] && candStr != null && candStr.length() == 1) {
                        byte[] pinyinbyte;
                        // Engine calls are serialized on Global.imeCore, the same lock the
                        // email-suffix query in commitString uses.
                        synchronized (Global.imeCore) {
                            if (inputStat.subMode != 37 && inputStat.subMode != 36
                                    && !Global.isSupported() || ImePref.cAhFlag) {
                                pinyinbyte = Global.imeCore.PlGetHWPinyin(candStr.charAt(0), 1);// 字符转换
                            } else {
                                pinyinbyte = Global.imeCore.PlGetHWPinyin(candStr.charAt(0), 0);// 字符转换
                            }
                        }
                        if (pinyinbyte != null) {
                            String pinyinStr = null;
                            try {
                                pinyinStr = toneMarkPinyin(pinyinbyte);
                            } catch (Exception e) {
                                // 转换失败时不显示拼音
                            }
                            inputBarState.setShowText(pinyinStr);
                            inputBarState.setChanged(true);
                            refreshComposition();
                        } else {
                            composingText = null;
                            inputBarState.setShowText(null);
                        }
                    } else {
                        composingText = null;
                        inputBarState.setShowText(null);
                    }
                    refreshComposition();
                    setComposingString(str);
                }
            } else if (Global.featureFlags[4]) {
                if (keymap.pointerDown) {
                    // Skip the refresh for this key code, and whenever countG is non-zero with bit
                    // 2 clear.
                    if (currentKey.keyCode != 983044
                            && !(keymap.countG != 0 && (keymap.countG & 2) == 0)) {
                        refreshComposition();
                    }
                } else {
                    String inputStr = inputBarState.buildDisplayText(false);
                    // In sub mode 17 the display text goes to updateCommitText instead of becoming
                    // composing text.
                    if (inputStat.subMode == 17) {
                        updateCommitText(inputStr, false);
                    }else{
                        setComposingString(inputStr);
                    }
                }
            }
        }
    }

    /**
     * 是否为符号输入
     *
     * @return true 是 false 否
     */
    public boolean isSymbolMode() {
        return inputStat.subMode == 49 ||
                inputStat.subMode == 53 ||
                inputStat.subMode == 54;
    }

    /**
     * The composing flag is set when a key action is pending or the display text is non-empty.
     */
    public void updateComposingFlag() {
        boolean composingKey = inputBarState.getCurrentKeyAction() != null;
        Global.featureFlags[4] = composingKey;
        if (!Global.featureFlags[4]) {
            String tmp = inputBarState.buildDisplayText(false);
            if (tmp.length() <= 0) {
                Global.featureFlags[4] = false;
            } else {
                Global.featureFlags[4] = true;
            }
        }
    }

    /**
     * 更新AR表情的联想词
     */
    public void updateSuggestions() {
        String suggetText = getSuggestionText();
        // In more mode the text is remembered so that leaving more mode with the same candidate
        // sends no keyword.
        if (inputStat.isMoreMode()) {
            // 候选更多时 不更新suggestion，但要更新mLast
            mLastSuggestText = suggetText;
            clearSuggestions();
        } else {
            if (suggetText != null) {
                if (Global.byteU != 1) {
                    // 上一次的suggestion与当前不一致，才需更新
                    if (!(TextUtils.equals(mLastSuggestText, suggetText))
                            || TextUtils.isEmpty(mLastSuggestText)) {
                        if (arInputManager != null) {
                            arInputManager.updateKeyword(suggetText);
                        }
                    } else { // 前后一样，不做处理
                        return;
                    }
                }
            } else {
                clearSuggestions();
            }
            mLastSuggestText = suggetText;
        }
    }

    /**
     * 条件满足时取第一个候选词作为联想词
     */
    private String getSuggestionText() {
        String suggestText = null;
        // Only the first candidate is used, and only with byteU at -1 or 0, preference 312 on
        // (default true), a supported chat app, search service off and a bar mode other than 2.
        final boolean shouldReQueryTop = (Global.byteU == -1 || Global.byteU == 0)
                && PreferenceManager.defaultPreference.getBoolean(PreferenceKeys.getInstance()
                        .getValue(312),
                        true) && NluResultCommand.Factory.isSupportedChatApp() &&
                imeService != null && !imeService.isSearchServiceOn() &&
                inputBarState.getMode() != 2;
        if (shouldReQueryTop) {

            CoreString cs = candState.getItem(0);
            if (cs != null && !TextUtils.isEmpty(cs.value)) {
                suggestText = cs.value;
            }
        }
        return suggestText;
    }

    /**
     * 去除AR表情suggestion
     */
    public void clearSuggestions() {
        if (arInputManager != null) {
            arInputManager.clearBubbles();
        }
    }

    /**
     * Candidate state must be refreshed first, because the suggestion reads candidate 0.
     */
    public final void refreshInputState() {
        refreshCandidateState(true);
        updateSuggestions();
    }

    /**
     * 将引擎返回的拼音数据转换为带声调的拼音
     *
     * @param pinyinbyte 引擎返回的拼音数据
     * @return 带声调的拼音
     */
    private String toneMarkPinyin(byte[] pinyinbyte) {
        if (pinyinbyte == null) {
            return null;
        }
        char[][] sequences = {
                { 'a', 'ā', 'á', 'ǎ', 'à' },
                { 'o', 'ō', 'ó', 'ǒ', 'ò' },
                { 'e', 'ē', 'é', 'ě', 'è' },
                { 'i', 'ī', 'í', 'ǐ', 'ì' },
                { 'u', 'ū', 'ú', 'ǔ', 'ù' },
                { 'ü', 'ǖ', 'ǘ', 'ǚ', 'ǜ' }
        };
        StringBuilder sbPrinted = new StringBuilder();
        for (int i = 0; i < pinyinbyte.length; i++) {
            sbPrinted.append((char) pinyinbyte[i]);
        }
        String[] pinyins = sbPrinted.toString().split(",");
        StringBuilder sRet = new StringBuilder();
        if (!CollectionUtil.isEmpty(pinyins)) {
            for (int i = 0; i < pinyins.length; i++) {
                if (!TextUtils.isEmpty(pinyins[i])) {
                    String tmp = pinyins[i];
                    // 末尾两位分别为声调和需标调字母的位置
                    StringBuilder sb = new StringBuilder(tmp.substring(0, tmp.length() - 2));
                    int count = tmp.charAt(tmp.length() - 2) - 48;
                    int j = tmp.charAt(tmp.length() - 1) - 48;
                    int index = 0;
                    switch (tmp.charAt(j)) {
                        case 'a':
                            index = 0;
                            break;
                        case 'o':
                            index = 1;
                            break;
                        case 'e':
                            index = 2;
                            break;
                        case 'i':
                            index = 3;
                            break;
                        case 'u':
                            index = 4;
                            break;
                        // The engine writes ü as 'v', so 'v' selects the ü row. The marked 'v' is
                        // replaced by ǖ, ǘ, ǚ or ǜ.
                        case 'v':
                            index = 5;
                            break;
                        default:
                            index = 0;
                            break;
                    }
                    // Tone 0 picks column 0, the unmarked vowel, so a neutral-tone syllable keeps
                    // its plain letter.
                    sb.setCharAt(j, sequences[index][count]);
                    sRet.append(sb);
                    if (i != pinyins.length - 1) {
                        sRet.append(" , ");
                    }
                }
            }
        }
        return sRet.toString();
    }
    
    /**
     * 返回调整偏移
     *
     * @return 调整偏移
     */
    public final int getCodesOffset() {
        // Keyboard type 2 uses intJQ alone, and other types add shortJU.
        return Global.keyboardType == 2 ? Global.intJQ : Global.shortJU + Global.intJQ;
    }
    
    /**
     * 返回当前视图
     *
     * @return 当前视图
     */
    public final View getActiveView() {
        return imeService != null ? (Global.keyboardType == 2 ?
                imeService.candidateView.getContainer() : imeService.softKeyboardView.getContainer()) : null;
    }
    
    /**
     * 清除提示栏
     */
    public final void clearInputBar() {
        if (null != inputBarView) {
            inputBarView.clear();
        }
        Global.intJS = 0;
    }
    
    public void updateFloatingKeyboard(boolean isFunc) {
        // The switch button is changed only for an active corpus in float mode. It is visible only
        // for non-function keys in game keyboard state 1.
        if (GameKeyboardManager.getInstance().isCorpusActive() && Global.isFloatMode()) {
            KeyboardFloatingContainer.getInstance(Global.getContext()).setSwitchButtonVisible(isFloatingEnabled(isFunc));
        }
    }

    public final void refreshComposition() {
        updateInputBar(false);
    }

    public final void updateInputBar(boolean forceShow) {
        // Skipped for keyboard type 2, and for type 1 while a pointer is down with shortJU not
        // positive. inputBarView is dereferenced without a null check here.
        if ((Global.keyboardType != 1 || Global.shortJU > 0 || !keymap.pointerDown) && Global.keyboardType != 2) {
            // The bar is hidden while the search service is on outside search mode.
            if (Global.imeService.isSearchServiceOn() && !Global.isSearchMode()) {
                inputBarView.hide();
            } else {
                // Input mode 3 builds English text, and other modes build the regular composition.
                if (inputStat.inputMode == 3) {
                    getInputBarState().buildEnglishText(false);
                } else {
                    getInputBarState().buildText();
                }
                inputBarView.show(forceShow);
            }
        }
    }

    private boolean isFloatingEnabled(boolean func) {
        return !func && 1 == GameKeyboardManager.getInstance().getCurrentState();
    }
}
