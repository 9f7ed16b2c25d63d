/*
 * Turns the keyboard's key actions, candidate picks and editor commands into text commits,
 * composing text and state changes for the input method service. processKeyEvent2 and
 * processEditAction route the key held in currentKey by keyboard type. processKeyEvent then splits
 * the key code into a category in the bits above the low 16 and a value in the low 16 bits. From
 * there it sends function values to handleKey(int), candidate picks to handleInput and plain
 * characters to dispatchKey. Characters that build a composition run through finishInput on this
 * thread, or through startSugInput, which queues a copy for the core thread while search input is
 * active. State is shared through static Global fields and through the InputBarState, CandState
 * and ListState objects that the constructor also hands to the CoreThread. resetState is the
 * common way back to an empty composition, and it is called from most key paths.
 */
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
import com.baidu.input.ime.floatmode.FloatEditPopupWin;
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
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.searchservice.frame.HardKeyboardCandState;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import android.view.inputmethod.InputMethodManager;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.popupdelegate.CloseFloatHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.LogoMenuDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.MoreParam;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.layout.store.emoji.EmojiStoreTab;
import com.baidu.input.lazy.LazyCorpusDelegate;
import com.baidu.input.manager.AppViewManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.noti.NotiReport;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.pub.SysInfo;
import com.baidu.StatsReporter;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.network.UrlConstants;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.input.search.SearchUtils;
import com.baidu.input.search.SearchboxManager;
import com.baidu.LogcatSxStats;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.emojis.EmojiBitmapCache;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.event.OperatingCandidateGlobal;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.ThemeStatLogger;
import android.support.v4.util.ArrayMap;
import com.baidu.AlphaUtils;
import android.view.KeyEvent;
import android.os.SystemClock;
import com.baidu.input.ime.cloudinput.manage.AbsCloudStrategy;
import com.baidu.input.ime.cloudinput.manage.CandidateStrategy;
import com.baidu.input.ime.cloudinput.manage.CloudInputReq;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import com.baidu.ServiceLocator2;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.share.CommonShareDialog;
import com.baidu.input.ime.editor.popupdelegate.MultimediaResultDelegate;
import com.baidu.input.ime.editor.update.PatchUpdateImageUpdateDialog;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.oem.ClassUtils;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.view.container.ViewContainer;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import com.baidu.input.ime.editor.MenuDialogLayout;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.toucheffect.ITouchEffect;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.ime.uchelp.UCSearchRedirectionManager;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

    /**
     * Main-looper handler that postDelayedTask creates lazily and cancelPendingTasks clears and
     * drops; runOnUiThread, and through it the search and lazy-corpus popups, post their runnables
     * here.
     */
    private Handler handler;

    /**
     * applyInputType clears this and sets it true only when the editor's class bits are not 2, 3
     * or 4 and the variation bits are none of 16, 32, 128, 144 and 224.
     */
    private boolean mWasHandled;

    private IPreference preference;

    // sub modules
    public HintView hintView;

    /**
     * Built on demand by ensureInputBarView and swapped by switchInputBarView when a different
     * type is requested; updateInputBar dereferences it directly, while most other callers check
     * it for null first.
     */
    public IInputBarView inputBarView;

    public SugBarView sugBarView;

    /**
     * Passed to ClassUtils.createSugBarView when ensureSugBarView first builds sugBarView.
     */
    public SugBarView.CandParamWrapper candParamWrapper;

    /**
     * Created lazily by showUcSearchRedirection from the active view's context;
     * updateUcSearchVisibility then toggles its visibility and touchability from the text around
     * the cursor.
     */
    public UCSearchRedirectionView ucSearchRedirectionView;

    public ThemeOrnView themeOrnView;

    /**
     * Cleared by commitString, handleDelete, initEditorState and by cut or copy in
     * performEditorAction. While it is true, tryAutoCapitalize returns false, sendDpadKey wraps
     * each move in a left shift press, and editor actions 42 and 43 extend from the current
     * selection instead of collapsing it.
     */
    public boolean mCommitted;

    /**
     * Read by isAsciiInputOn, and also used by queueCoreInput(KeyAction) as the mark that the
     * input bar was already copied for the core thread. queueCoreInput copies only while it is
     * false and then sets it true. finishInput, waitForCoreThread, setCoreBusy and resetState
     * clear it.
     */
    public boolean capsLocked;

    /**
     * Display text of the input bar, captured by refreshCandidateState and finishInput; resetState
     * calls setComposingString(null) only when this is non-null, and then clears it.
     */
    public String composingText;

    /**
     * refreshCloudBar and onCloudBarDismiss do nothing while this is null.
     */
    public CloudBarManager cloudBarManager; // 云栏manager

    /**
     * Told of the old and the new view by switchInputBarView before inputBarView is replaced.
     */
    private IInputBarSwitchListener mInputBarSwitchListener;

    public boolean inputBarVisible;

    public int layoutId;

    public InputStatMac.OnChangeListener statListener;

    /**
     * Created lazily by handleKey codes 21 and 24; dismissAllDialogs closes it and sets it to
     * null, so the next use builds a fresh dialog.
     */
    public OptionDialog optionDialog;

    /**
     * Drawable id now shown as the status icon, 0 for none. updateStatusIcon calls showStatusIcon
     * only when the id changes, and reset hides the icon only when this is non-zero.
     */
    private int lastStatusIcon;

    /**
     * In multi-tap this holds the keyId of the key whose character cycle is active, 0 meaning
     * none, rather than a press count. commitMultiTapKey compares the next key against it, and
     * refreshCandidateState checks it above 0 to end a cycle.
     */
    private short keyRepeatCount;

    /**
     * Position in cycleChars for multi-tap input; it advances on each press of the same key and
     * wraps back to 0 when it reaches cycleSize.
     */
    private byte cycleIndex;

    /**
     * Non-zero characters collected from the key's 15 slots; rebuilt whenever a different key
     * starts a new cycle.
     */
    private int cycleChars[];

    /**
     * Cycle length, taken from slot 15 of collectKeyChars; a value of 1 or less turns cycling off
     * for that key.
     */
    private int cycleSize;

    /**
     * True after showHint received a string. updateDisplay and refreshAfterEdit then show the hint
     * at hintX and hintY at once instead of posting it delayed through the keyboard view.
     */
    private boolean candidateActive;

    /**
     * Set by showHint and consumed once by updateDisplay or refreshAfterEdit, which clear it when
     * they show the hint.
     */
    private boolean hintActive;

    /**
     * Receives key events from processKeyEvent and handleCursorKey, and is reset by resetState;
     * each of these steps is skipped while it is null.
     */
    public OperationHintDetector hintDetector;

    // The alert dialog
    public InputAlertDialog alertDialog;

    /**
     * Set through setSubList, which also hands it to the candidate view. Some key paths check it
     * for null and others use it directly.
     */
    public SubList subList;

    /**
     * Non-zero while a character or dot is being composed outside the input bar. inputCharAsync
     * sets 1, and a '.' in dispatchKey sets 2 or 3. resetPendingState finishes composing only
     * while this is above 0, then sets it back to 0.
     */
    public byte commitMode;

    /**
     * Left edge of the hint, computed by showHint as the popup point or the screen center, then
     * shifted by the hint offset and half the hint width.
     */
    int hintX;

    /**
     * Vertical hint position from showHint; it is negative when the hint is centered on the
     * screen.
     */
    int hintY;

    private String pendingText;

    /**
     * Chooses in handleInput between committing the whole display text and the per-candidate path;
     * resetState sets it false.
     */
    private boolean inPhraseMode;

    /**
     * Set by processKeyEvent from shouldHandleKey and forced true by handleInput, finishInput and
     * startSugInput. After a key, a false value lets a pending float-mode flag flush the engine.
     */
    private boolean directInput;

    /**
     * Cleared by commitPlainKey and commitMultiTapKey when no action code is pending.
     */
    private boolean mWaitingRunner;
    /**
     * Set by doSearch when the selected text yields printable search text.
     */
    public static boolean eventPending = false;

    /**
     * Receives the top candidate as a keyword from updateSuggestions; clearSuggestions and
     * releaseArInput skip it while it is null.
     */
    public ARInputManager arInputManager;

    /**
     * Last keyword handed to arInputManager. updateSuggestions skips a repeat of the same
     * non-empty text so the bubbles are not rebuilt.
     */
    private String mLastSuggestText;

    // sym字符聚类辅助类
    private SymFilterHelper mSymFilterHelper;

    /**
     * Queue of copied key actions for the core thread, filled by queueCoreInput(KeyAction) while
     * it holds the lock on inputBarCopy.
     */
    public ArrayList<CoreThreadKeyAction> mKeyActions = new ArrayList<CoreThreadKeyAction>();

    // the IME service
    public ImeService imeService;

    /**
     * Keymap state taken from the service. Its useFactory, countG, pointerDown and hint flags
     * steer the redraw decisions in updateDisplay and refreshAfterEdit.
     */
    private KeymapMac keymap;

    /**
     * Same object the constructor passes to the CoreThread, so changes here are seen by that
     * thread.
     */
    public InputBarState inputBarState;

    public FloatEditPopupWin floatPanel;

    /**
     * Candidate state also handed to the CoreThread; most commit paths read its current string and
     * reset it through resetState.
     */
    private CandState candState;

    /**
     * List state also handed to the CoreThread; it holds the list items and the selected index
     * used by panel and list keys.
     */
    private ListState listState;

    /**
     * Input status from the service. Its mode, candMode, panelMode, primaryMode and inputType
     * fields pick the branches of most methods here.
     */
    public InputStatMac inputStat;

    /**
     * Read once from the static ImeService.inputCodeHandler when this object is constructed;
     * resetState and others call it without a null check.
     */
    private InputCodeHandler inputCodeHandler;

    /**
     * Shared instance that dismissAllDialogs closes.
     */
    private DeleterDialog deleterDialog;

    public InputAlertDialogHandler mAlertHandler;

    /**
     * Action of the key being hinted. commitPlainKey, commitMultiTapKey and isKeyEnabled read it,
     * and handleKey(int) resets it at the end unless a case returns early.
     */
    public KeyAction currentAction;

    // current key, cleared after a commit
    public KeyAction currentKey;

    /**
     * Worker built with the same candidate, list and input bar state objects. startSugInput starts
     * it on first use and wakes it afterwards, and waitForCoreThread blocks on it.
     */
    private CoreThread coreThread;

    /**
     * Snapshot of inputBarState that queueCoreInput(KeyAction) takes for the first key queued; its
     * monitor also guards mKeyActions and the coreInput settings.
     */
    public InputBarState inputBarCopy;

    /**
     * Inner CoreInput of coreThread. queueCoreInput(KeyAction) writes its cloud, flush,
     * input-state and hot-letter settings.
     */
    public CoreThread.CoreInput coreInput;

    public InputEventHandler(ImeService parent) {
        this.imeService = parent;
        keymap = imeService.keymapState;
        // The three state objects are built before CoreThread because its constructor takes them;
        // inputBarCopy further down is a separate InputBarState used only as a snapshot.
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
        inputBarCopy = new InputBarState(this.imeService);
        
        // CoreInput is an inner class, so it is created through the coreThread instance it belongs
        // to.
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

    public InputBarState getComposer() {
        return inputBarState;
    }


    /**
     * reset to initial status
     */
    public final void reset() {
        // Clears the multi-tap state first; the status icon is hidden only if one was shown, and
        // lastStatusIcon goes to 0 so updateStatusIcon shows the next icon.
        resetRepeatState();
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
        // Keyboard type 1 treats code 0 as a multi-tap hint step and other codes as real keys,
        // then redraws with the result of processKeyEvent. Type 2 handles only non-zero codes,
        // updates the status icon and always redraws. Other types only refresh the display.
        boolean needRedraw = true;
        imeService.backKeyCount = 1;
        switch (Global.keyboardType) {
            case 1:
                if (currentKey.code == 0) {
                    commitMultiTapKey();
                } else {
                    needRedraw = processKeyEvent();
                }
                
                break;
            
            case 2:
                if (currentKey.code != 0) {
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
        // The hard keyboard (type 2) runs the full key path. Other types show or clear a hint for
        // code 0, run a function value through handleSpecialKeyAction otherwise, and then call
        // refreshAfterEdit.
        if (Global.keyboardType == 2) {
            if (currentKey.code != 0) {
                processKeyEvent();
                updateStatusIcon();
            }
            refreshViews();
        } else {
            if (currentKey.code == 0) {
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
        // editingMode only controls the redraw of keyboard type 1's visible view, either the
        // more-candidate view or the keyboard; the candidate, input bar and hint checks below run
        // either way.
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
        
        // The candidate view updates when the keymap is ready. In expanded mode it updates only
        // when the state's mode is 2 or the state is active.
        if (keymap.keymapReady) {
            imeService.candidateView.update();
        } else if (inputStat.isExpanded()) {
            if (ServiceLocator3.getState().getMode() == 2 || ServiceLocator3.getState().isActive()) {
                imeService.candidateView.update();
            }
        }
        
        // useFactory or bit 0x10 of countG defers the work: both lead to clearing that bit and
        // starting the runner with 0 instead of updating the input bar and hint. For example,
        // countG 0x11 becomes 0x01.
        if (!keymap.useFactory && (keymap.countG & 0x10) == 0) {
            // With no pointer down and outside cand mode 3 the input bar hides. Otherwise it
            // redraws only when its content changed, it is showing, and the keyboard view has a
            // window token.
            if (!keymap.pointerDown && inputStat.candMode != 3) {
                if (null != inputBarView) {
                    inputBarView.hideAndNotify();
                }
            } else if (inputBarState.isChanged() && null != inputBarView &&
                    inputBarView.isShowing() && imeService.softKeyboardView.getWindowToken() != null) {
                inputBarView.invalidateContent();
            }

            // A pending hint is shown once: at the stored position when showHint received a
            // string, otherwise posted through the keyboard view after 127 ms.
            if (keymap.hintActive && hintActive) {
                hintActive = false;
                if (candidateActive) {
                    hintView.showAt(imeService.softKeyboardView.getContainer(), hintX, hintY);
                } else if (imeService.softKeyboardView.keymap != null) {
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
        // Unlike updateDisplay, this always redraws the keyboard. It starts the runner when
        // useFactory is set instead of showing a pending hint.
        imeService.softKeyboardView.update();
        
        if (keymap.keymapReady) {
            imeService.candidateView.update();
        }
        
        if (keymap.useFactory) {
            imeService.startRunner(0);
        } else if (keymap.hintActive && hintActive) {
            hintActive = false;
            
            if (candidateActive) {
                hintView.showAt(imeService.softKeyboardView.getContainer(), hintX, hintY);
            } else if (imeService.softKeyboardView.keymap != null) {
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
        // Commits without flushing the engine first; commitString(text, true) is the flushing
        // variant.
        commitString(text, false);
    }

    /**
     * 上屏
     *
     * @param reset 上屏前是否重置
     */
    public final void commitString(String text, boolean reset) {
        // With reset set, the engine is flushed before anything else changes.
        if (reset && null != inputCodeHandler) {
            inputCodeHandler.flushEngine();
        }
        // Flag 2494 and any pending multi-tap composition are cleared, and mCommitted goes back to
        // false, even when nothing ends up being committed.
        Global.option.setFlag(2494, false);
        resetPendingState();
        mCommitted = false;
        InputConnection ic = imeService.getCurrentInputConnection();
        // A null text or a missing input connection skips the commit and its statistics.
        // currentKey is still reset, the sub list step below still runs and the smart search
        // suggestion is still fetched.
        if (null == text || null == ic) {
            // do nothing
        } else {
            // statistics for output text
            logTraceInput(text);
            
            Global.option.addCount(1908);

            if (Global.imeCore != null) {
                Global.imeCore.onTextCommitted(text);
            }
            
            // 最多记录8个字符的上屏内容
            if (text.length() > 0 && text.length() <= 8 && !text.equals(" ")) {
                // For example "hello" is stored. A single space, or a word longer than 8
                // characters, stores null, which also turns off the '@' email step at the end.
                Global.stringJq = text;
            } else {
                Global.stringJq = null;
            }
            // With the handwriting compose drawer present and feature flag 56 on, the text goes to
            // the drawer and not to the editor. Otherwise the drawer is dismissed when flag 55 is
            // set, the text is dispatched to DocInvoker, and it is committed with the cursor
            // placed after it.
            if (null != (imeService.softKeyboardView.handWritingComposeDrawer) && Global.featureFlags[56]) {
                imeService.softKeyboardView.handWritingComposeDrawer.showComposing(text, false);
            } else{
                if(null != (imeService.softKeyboardView.handWritingComposeDrawer) && Global.featureFlags[55]){
                    imeService.softKeyboardView.handWritingComposeDrawer.dismiss();  
                }
                DocInvoker.getInstance().dispatchCommand(text, 0);
                ic.commitText(text, 1);
            }
            // In fullscreen mode composing is finished right after the commit, so the text is not
            // left as composing.
            if (imeService.isFullscreenMode()) {
                finishComposing();
            }
            
            // 上屏长度统计
            if (inputStat.primaryMode == 16 && Global.option.getFlag(1815)) {
                // Committed lengths in language group 16 go to counter 222 without association and
                // to 220 with it, when option flag 1815 is on.
                if (inputStat.associationType == 0) {
                    Global.option.addValue((short) 222, text.length());
                } else {
                    Global.option.addValue((short) 220, text.length());
                }
            }
            
            Stats.get(LogcatSuStats.class).record(1, text);
            // Commits into a search input connection are not reported to the game keyboard.
            if (!(ic instanceof SearchInputConnection)) {
                GameKeyboardManager.getInstance().notifyCommit();
            }
        }
        
        currentKey.reset();
        
        switch (Global.keyboardType) {
            case 1:

                // Only keyboard type 1, with inputState below 2 and outside language group 48,
                // touches the sub list. On the more-candidate view when it is showing, or on the
                // keyboard otherwise, list mode 0 resets the sub list and any other mode clears
                // its items.
                if (inputStat.inputState < 2 && inputStat.primaryMode != 48) {
                    if (imeService.moreCandidateView.isShowing()) {
                        if (null != imeService.moreCandidateView.subList) {
                            
                            if (imeService.moreCandidateView.subList.listMode != 0) {
                                imeService.moreCandidateView.setWords(null);
                            } else {
                                imeService.moreCandidateView.resetSubList();
                            }
                        }
                    } else {
                        if (null != imeService.softKeyboardView.subList) {
                            if (imeService.softKeyboardView.subList.listMode != 0) {
                                imeService.softKeyboardView.setItems(null);
                            } else {
                                imeService.softKeyboardView.resetSubList();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        // 云输入请求联想
        if (imeService.cloudRequester.isAvailable()
                && text != null && !TextUtils.isEmpty(text)) {
            // A cloud suggestion request of kind 2 follows every non-empty commit while the
            // requester is available.
            SugStrategy suggestEntity = new SugStrategy(2, Global.imeService.inputEventHandler, null, null);
            imeService.cloudRequester.request(suggestEntity);
        }

        SmartSearchSuggestHelper.getInstance().fetchSuggest();

        // 上屏@后进行邮箱后缀联想
        if (Global.stringJq != null) {
            // Triggers when the stored commit is exactly "@", nullStringY is empty, and either
            // flag 6 is off or inputState is not 2. The two characters before the cursor must also
            // end in a letter or digit, as in "name@". Then the core is asked for email suffixes,
            // the engine goes to mode 2 and cand mode becomes 1.
            if ("@".equals(Global.stringJq) && TextUtils.isEmpty(Global.nullStringY)) {
                if (!Global.featureFlags[6]
                        || (inputStat.inputState != 2)) {
                    if (StringUtil.endsWithLetterOrDigit(ImeInputConnHelper.getInstance().getTextBeforeCursor(2, 0))) {
                        if (Global.imeCore != null) {
                            // Core queries here run under the Global.imeCore lock, like every
                            // other core call in this class.
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlQueryCmd(0, 3);
                                // 当上屏了@时，发送获取后缀
                                Global.imeCore.PlQueryGetEmailSuffix();
                                candState.clearQueries();
                            }
                            inputBarState.setEngineMode((byte) 2);
                            Global.ekvFlag = true;
                            inputStat.candMode = 1;
                        }
                        refreshInputState();
                    }
                }
            }
        }
    }
    
    public final void finishComposing() {
        // Clears flag 2494 like commitString. With flag 56 and the handwriting drawer present, the
        // drawer redraws instead of the editor finishing its composing text.
        Global.option.setFlag(2494, false);
        if(Global.featureFlags[56] && null != imeService && null != imeService.softKeyboardView && null !=imeService.softKeyboardView.handWritingComposeDrawer ){
            imeService.softKeyboardView.handWritingComposeDrawer.updateDraw();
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
        candState.updateSources(false, inputBarState);
        // composingText is captured before updateComposingFlag runs, and is written back as the
        // show text when a composition is active.
        composingText = inputBarState.getShowText();

        // 更新输入条激活状态标记
        updateComposingFlag();
        
        // featureFlags[4] marks an active composition. When it is on, fillCandidate's result goes
        // to flag 11 and its inverse to flag 10. When it is off, flag 10 is cleared, flag 11
        // copies flag 56 and the show text is dropped.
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

        // Visibility depends on the engine mode, whether the keymap is ready, and the input
        // status.
        candState.updateVisibility(inputBarState.getEngineMode(), keymap.keymapReady, inputStat);
        
        // 更新候选展示UI的相关View
        switch (Global.keyboardType) {
            // Keyboard type 1 feeds list items to the more-candidate view when expanded and
            // showing, else to the keyboard. Input type 33 with list entry 0 selected then resets
            // the keyboard's sub list.
            case 1:
                if (inputStat.isExpanded()) {
                    if (imeService.moreCandidateView.isShowing()) {
                        imeService.moreCandidateView.setWords(listState.getItems());
                    }
                } else {
                    imeService.softKeyboardView.setItems(listState.getItems());
                }
                
                imeService.candidateView.setTouchMode((byte) 2, true);
                
                if (inputStat.inputType == 33 && listState.getSelectedIndex() == 0) {
                    imeService.softKeyboardView.resetSubList();
                }
                
                break;
            
            // On keyboard type 2 the list becomes the completions. With byteJO 1 the touch mode is
            // set as follows: 0 when nothing is listed, 1 when it already was 1 during a
            // composition, and 3 otherwise. Without composition it is 3 with candidates and 0
            // without. Any other byteJO clears completions with touch mode 2.
            case 2:
                if (Global.flagT) {
                    imeService.candidateView.updateCompletions(listState.getItems());
                    imeService.candidateView.setTouchMode((byte) 2, true);
                    break;
                }
                
                if (Global.byteJO == 1) {
                    imeService.candidateView.updateCompletions(listState.getItems());        // 生成当前页面候选词
                    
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
                
                imeService.candidateView.updateCompletions(null);
                imeService.candidateView.setTouchMode((byte) 2, true);
                break;

            default:
                break;
        }
        
        // Candidate state is switched off only when there is neither a composition nor any
        // candidate.
        if (!Global.featureFlags[4] && !candState.hasCandidates()) {
            imeService.changeCandState(false);
        } else {
            imeService.changeCandState(true);
        }
        
        // With candidates the strip refreshes, except in expanded or group-48 state, where only
        // the symbol types 49, 53 and 54 refresh it. Without candidates, an active multi-tap cycle
        // on an action-0 key is moved to its end (cycleIndex = cycleSize), and the keyboard's
        // touch state resets.
        if (candState.hasCandidates()) {
            // 通知候选词子模块刷新候选条工作区布局
            if (inputStat.isExpanded() || inputStat.primaryMode == 48) {
                if (isSymbolMode()) {
                    imeService.candidateView.refreshCandidates(editingMode);
                }
            } else {
                imeService.candidateView.refreshCandidates(editingMode);
            }
        } else {
            if (inputStat.cycleActive && keyRepeatCount > 0    //如果循环索引不是初始状态
                    && currentAction.action == 0) {
                cycleIndex = (byte) cycleSize;
                imeService.softKeyboardView.resetTouchState();
            }
        }
        
        // update input bar
        if (Global.featureFlags[4] || candState.hasCandidates()) {
            // Cand mode 3 with ekvFlag shows the tone-marked pinyin of a single-character
            // candidate in the input bar, and anything else clears the show text. The stringW
            // value read before these steps is then set as composing text.
            if (inputStat.candMode == 3) {
                if (Global.ekvFlag) {
                    String str = Global.stringW;
                    String candStr = getCandState().getCurrentString().value;
                    if (!Global.featureFlags[56] && candStr != null && candStr.length() == 1) {
                        byte[] pinyinbyte;
                        synchronized (Global.imeCore) {
                            // Lookup flag 1 is used for input types other than 36 and 37 when
                            // isSupported is false, or whenever cAhFlag is set; flag 0 is used
                            // otherwise. && binds tighter than ||.
                            if (inputStat.inputType != 37 && inputStat.inputType != 36
                                    && !Global.isSupported() || ImePref.cAhFlag) {
                                pinyinbyte = Global.imeCore.PlGetHWPinyin(candStr.charAt(0), 1);// 字符转换
                            } else {
                                pinyinbyte = Global.imeCore.PlGetHWPinyin(candStr.charAt(0), 0);// 字符转换
                            }
                        }
                        if (pinyinbyte != null) {
                            String pinyinStr = null;
                            // A malformed pinyin entry makes toneMarkPinyin throw; pinyinStr then
                            // stays null and the show text is cleared.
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
                // Outside cand mode 3, with a composition and a pointer down, the bar refreshes
                // unless the key is 983044 or countG is non-zero without bit 2. With no pointer
                // down, the display text becomes composing text, or for type 17 goes through
                // updateCommitText.
                if (keymap.pointerDown) {
                    if (currentKey.code != 983044
                            && !(keymap.countG != 0 && (keymap.countG & 2) == 0)) {
                        refreshComposition();
                    }
                } else {
                    String inputStr = inputBarState.buildDisplayText(false);
                    // For type 17 the display text goes to updateCommitText instead of becoming
                    // composing text.
                    if (inputStat.inputType == 17) {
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
        return inputStat.inputType == 49 ||
                inputStat.inputType == 53 ||
                inputStat.inputType == 54;
    }

    public void updateComposingFlag() {
        // Composition counts as active when the input bar has a current key action or a non-empty
        // display text; a display text of "" leaves it off.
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
        // In expanded mode the keyword is only remembered and the bubbles clear. Otherwise a
        // non-null keyword goes to arInputManager when byteU is not 1 and it differs from the last
        // one, or the last one was empty. A repeat returns early, and a null keyword clears the
        // bubbles.
        String suggetText = getSuggestionText();
        if (inputStat.isExpanded()) {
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
        // All must hold: byteU is -1 or 0, the AR emoji candidate preference is on (default true),
        // the editor app is a supported chat app, the search service is off, and the input bar is
        // not in mode 2. Then the value of candidate 0 is returned when it is non-empty, else
        // null.
        final boolean shouldReQueryTop = (Global.byteU == -1 || Global.byteU == 0)
                && PreferenceManager.defaultPreference.getBoolean(PreferenceKeys.getInstance()
                        .getValue(PreferenceKeys.PREF_KEY_AREMOJI_CAND),
                        true) && NluResultCommand.Factory.isSupportedChatApp() &&
                imeService != null && !imeService.isSearchServiceOn() &&
                inputBarState.getMode() != 2;
        if (shouldReQueryTop) {

            CoreString cs = candState.getCandString(0);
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

    public final void refreshInputState() {
        // Candidate state comes first because updateSuggestions reads candidate 0 from it.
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
        // A null input returns null, which refreshCandidateState then sets as the show text.
        if (pinyinbyte == null) {
            return null;
        }
        // One row for each vowel a, o, e, i, u and ü; column 0 is the bare vowel and columns 1 to
        // 4 carry the four tone marks.
        char[][] sequences = {
                { 'a', 'ā', 'á', 'ǎ', 'à' },
                { 'o', 'ō', 'ó', 'ǒ', 'ò' },
                { 'e', 'ē', 'é', 'ě', 'è' },
                { 'i', 'ī', 'í', 'ǐ', 'ì' },
                { 'u', 'ū', 'ú', 'ǔ', 'ù' },
                { 'ü', 'ǖ', 'ǘ', 'ǚ', 'ǜ' }
        };
        StringBuilder sbPrinted = new StringBuilder();
        // Each byte becomes one char, so the engine data is read as single-byte text.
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
                    // Worked example for entry "ma31": sb holds "ma", count is '3'-48 = 3 and j is
                    // '1'-48 = 1. tmp.charAt(1) is 'a', giving row 0, so sb becomes "mǎ".
                    int count = tmp.charAt(tmp.length() - 2) - 48;
                    int j = tmp.charAt(tmp.length() - 1) - 48;
                    int index = 0;
                    // 'v' selects the ü row; any other letter at position j falls back to the a
                    // row.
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
                        case 'v':
                            index = 5;
                            break;
                        default:
                            index = 0;
                            break;
                    }
                    sb.setCharAt(j, sequences[index][count]);
                    sRet.append(sb);
                    // Entries are joined with " , ", so two entries give for example "mǎ , mā".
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
        // Keyboard type 2 uses intJQ alone; other types add shortJU to it.
        return Global.keyboardType == 2 ? Global.intJQ : Global.shortJU + Global.intJQ;
    }
    
    /**
     * 返回当前视图
     *
     * @return 当前视图
     */
    public final View getActiveView() {
        // Null only when imeService is null. Type 2 returns the candidate view's container and
        // other types the keyboard's.
        return imeService != null ? (Global.keyboardType == 2 ?
                imeService.candidateView.getContainer() : imeService.softKeyboardView.getContainer()) : null;
    }
    
    /**
     * 清除提示栏
     */
    public final void clearInputBar() {
        // Hides the popup and resets intJS to 0.
        if (null != inputBarView) {
            inputBarView.hidePopup();
        }
        Global.intJS = 0;
    }
    
    public void updateFloatingKeyboard(boolean isFunc) {
        // Only while the game corpus is active in float mode. The switch button shows for
        // non-function calls while the game keyboard state is 1.
        if (GameKeyboardManager.getInstance().isCorpusActive() && Global.isFloatMode()) {
            KeyboardFloatingContainer.getInstance(Global.getContext()).setSwitchButtonVisible(isFloatingEnabled(isFunc));
        }
    }

    public final void refreshComposition() {
        updateInputBar(false);
    }

    public final void updateInputBar(boolean forceShow) {
        // Skipped on keyboard type 2, and on type 1 when a pointer is down and shortJU is 0 or
        // less. With the search service on outside search mode, the bar hides. Otherwise cand mode
        // 3 rebuilds the display text and other modes refresh the show text before the bar is
        // shown.
        if ((Global.keyboardType != 1 || Global.shortJU > 0 || !keymap.pointerDown) && Global.keyboardType != 2) {
            if (Global.imeService.isSearchServiceOn() && !Global.isSearchMode()) {
                inputBarView.hideAndNotify();
            } else {
                if (inputStat.candMode == 3) {
                    getInputBarState().buildDisplayText(false);
                } else {
                    getInputBarState().refreshShowText();
                }
                inputBarView.showBar(forceShow);
            }
        }
    }

    private boolean isFloatingEnabled(boolean func) {
        return !func && 1 == GameKeyboardManager.getInstance().getCurrentState();
    }
    private String mLastSuggestion;

    public final void resetState() {
        if (hintView != null) {
            // The hint view hides only with flag 55 on and flag 56 off.
            if (Global.featureFlags[55] && !Global.featureFlags[56]) {
                hintView.hideHint(false);
            }
        }
        if (hintDetector != null) {
            hintDetector.resetHintState();
        }

        Global.featureFlags[4] = false;
        capsLocked = false;

        // Flags 10 and 11 return to the same values refreshCandidateState sets when there is no
        // composition.
        Global.featureFlags[10] = false;
        Global.featureFlags[11] = Global.featureFlags[56];

        // Composing text is cleared only while no pointer is down, and not when the input type is 17
        // with subMode 2, so that combination keeps its composition through a reset.
        if (!keymap.pointerDown && composingText != null
                && (inputStat.inputType != 17 || inputStat.subMode != 2)) {
            setComposingString(null);
        }

        // 结束编辑游戏语料
        if (GameCorpusSetting.getEditLayout() != null
                && GameCorpusSetting.getEditLayout().getVisibility() == View.VISIBLE
                && getCandState().isShowingCandidates()) {
            setComposingString(null);
        }

        // composingText is cleared only after the two checks above have read it.
        composingText = null;
        // Engine codes, candidates, OCR, smart replies, the predictor, any cloud request and AR
        // bubbles are cleared in turn; the cloud request is finished only when cloudRequester
        // exists.
        inputCodeHandler.reset();
        getCandState().resetState();
        OcrCandView.getInstance().clear();
        SmartReplyManager.getInstance().reset();
        Global.imeService.getSmartPredictor().reset();
        if (imeService.cloudRequester != null) imeService.cloudRequester.finishRequest(true);
        clearSuggestions();

        if (keymap.keymapReady && !Global.isKeymapSwitchable())
            imeService.candidateView.invalidate();

        // Type 1 relayouts the more-candidate view or redraws the keyboard; type 2 refreshes its
        // candidates. Both set touch mode 0, and other types do nothing here.
        switch (Global.keyboardType) {
            case 1:
                if (imeService.moreCandidateView.isShowing()) {
                    imeService.moreCandidateView.onLayoutChanged();
                } else {
                    imeService.softKeyboardView.update();
                }
                imeService.candidateView.setTouchMode((byte) 0, true);
                break;
            case 2:
                imeService.candidateView.refreshCandidates(false);
                imeService.candidateView.setTouchMode((byte) 0, true);
                break;
        }

        // When auto-capitalization does not apply, an active one-shot shift (flag 1) is undone,
        // through the service on type 2 or resetComposition otherwise, and the status is rebound.
        // When it applies and flag 2 is off, shift state 1 is set, and type 1 keyboards rebuild
        // through the factory.
        if (!tryAutoCapitalize()) {
            if (Global.featureFlags[1]) {
                if (Global.keyboardType == 2) {
                    imeService.handleShiftStat();
                } else {
                    resetComposition();
                }
            }
            inputStat.bind(this);
        } else {
            if (!Global.featureFlags[2]) {
                inputStat.setShiftState((byte) 1);
                if (Global.keyboardType == 1) {
                    keymap.useFactory = true;
                }
            }
        }
        // Candidate state turns off. If candidates are still present after the earlier resets,
        // composing finishes and they are reset again.
        imeService.changeCandState(false);
        if (candState.hasCandidates()) {
            finishComposing();
            candState.resetState();
        }

        // Global.isComposing is set by key category 0xC0000 in processKeyEvent; a handwriting
        // candidate may commit here before the flag is cleared below.
        if (Global.isComposing) {
            commitPendingText();
        }

        // Trace text is logged with one character before the cursor and one after it. Two
        // characters are read before the cursor and the first kept, so "ab" gives "a", and a
        // shorter result becomes "".
        if (!TextUtils.isEmpty(Global.traceText)) {
            InputConnection ic = imeService.getCurrentInputConnection();
            if (ic != null) {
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
        // Trace text, cached location and trace extras are one-shot values cleared on every reset.
        Global.traceText = null;
        Global.cachedLocation = null;
        Global.traceExtra = null;
        Global.isComposing = false;

        if (imeService != null && imeService.hardkeyAdapter != null) {
            imeService.hardkeyAdapter.clearSymbolLatch();
        }
        mLastSuggestion = null;
        inPhraseMode = false;
        // Cloud items are cleared on the io executor, so they may still be present briefly after
        // resetState returns.
        RxUtils.ioExecutor().execute(() -> {
            CloudDataManager.getInstance().clearItems();
            CloudDataManager.lastSubmitWords = null;
        });

        YanLxManager.getInstance().reset();

        // Type 1 clears the keyboard's composing text and, when the status needs a key reset,
        // re-enables hot letters and runs key 4. Type 2 runs key 4 only when pendingKeyReset was
        // set. The flag is cleared either way.
        switch (Global.keyboardType) {
            case 1:
                imeService.softKeyboardView.onComposingChanged(null);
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
        Global.pendingKeyReset = false;
        Global.featureFlags[9] = false;
        OcrCandView.getInstance().clear();
        SmartReplyManager.getInstance().reset();
        if (Global.imeService.candidateView != null
                && Global.imeService.candidateView.candHandler != null) {
            // Candidate handler state resets with true; cand mode goes to 0 next.
            Global.imeService.candidateView.candHandler.resetCandidateState(true);
        }
        inputStat.candMode = 0;

        // 清除表情反查结果
        if (ServiceLocator3.getState().isEmojiInvertOn()) {
            if (imeService.candidateView.candHandler != null
                    && EmojiInvertManager.getInvertString() != null) {
                EmojiInvertManager.clear();
            }
        }

        // Candidate sources are rebuilt from the now empty input bar before the sug bar refreshes
        // its content.
        candState.updateSources(false, inputBarState);
        clearSugBar();

        PanelEasterEggHandler.getInstance().playEggs();
        // State type 6 is cast to HardKeyboardCandState, and that state's hard keyboard manager is
        // dismissed on every reset.
        if (Global.imeService.getCurentState() != null
                && Global.imeService.getCurentState().getType() == 6) {
            HardKeyboardCandState hardKeyboardCandState =
                    (HardKeyboardCandState) Global.imeService.getCurentState();
            hardKeyboardCandState.getHardKeyboardManager().dismiss();
        }
    }

    public final boolean isInputBarShowing() {
        // True only in input bar mode 2 while composing, with the view present and showing.
        return inputBarState.getMode() == 2
                && inputBarState.isComposing() && inputBarView != null
                && inputBarView.isShowing();
    }

    /**
     * Commits the pending candidate when the input mode is 3 and the core still holds one.
     */
    public final void commitPendingText() {
        if (inputStat.candMode == 3
                && Global.imeCore != null) {
            matchCandidateInfo(0, true);
            // The handwriting query command is issued only when the core still reports candidates
            // after the match.
            if (Global.imeCore.PlCount(0) > 0) {
                Global.queryHandWritingCmd();
            }
        }
    }

    public void dismissPopups() {
        // The input bar, theme ornament and handwriting drawer are closed independently; the
        // drawer is checked for null, softKeyboardView is not.
        if (inputBarView != null)
            inputBarView.hideAndNotify();
        if (themeOrnView != null)
            themeOrnView.dismiss();

        if (Global.imeService.softKeyboardView.handWritingComposeDrawer != null) {
            Global.imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
        }
    }
    /** 语音键最后一次点击时间 */
    public static long voiceClickTime = 0L;
    /** 光标选择模式 */
    public boolean selectMode;

    /**
     * Dispatches one soft-keyboard function key code. Cases that return instead of break skip
     * currentAction.reset() and the suggestion refresh at the end, so changing a break to a return or
     * back changes that. Some cases re-enter handleKey with 4, 39 or 112, and each re-entry runs
     * the whole pipeline again, including the cloud cancel and lazy corpus dismissal.
     */
    public final void handleKey(int keyCode) {
        // 编辑类按键处理后置 1，用于刷新联想
        int editHappened = 0;
        // Starts true. Codes 113 and 120 overwrite it from preferences, and codes 21 and 91 use it
        // as a plain true value.
        boolean enabled = true;
        // Any cloud request still running is finished before the key is handled.
        if (imeService != null && imeService.cloudRequester != null && imeService.cloudRequester.isRequesting()) {
            imeService.cloudRequester.finishRequest(true);
        }
        // Candidate emptiness before the key, compared at the end to decide whether an edit should
        // refresh the suggestion for the cursor.
        boolean wasEmpty = candState.isCandEmpty();
        // Code 77 toggles the lazy corpus itself, so it is the only key that does not dismiss it
        // first.
        if (keyCode != 77 && LazyCorpusDelegate.isShowing()) {
            LazyCorpusDelegate.dismissIfShowing();
        }
        // Every key also reaches the keyboard animation and resets active OCR candidates; smart
        // replies hide for the arrow keys and 112.
        KeyboardAnimationUtil.handleKeyEvent(983040, keyCode);
        dismissOcrCandidates(keyCode);
        handleSmartReplyKey(keyCode);
        // Per-keymap key statistics for type 1 keyboards when option flag 1815 is set; keys 22 and
        // 23 also bump their own counters.
        if (Global.keyboardType == 1 && Global.option.getFlag(1815)) {
            Global.option.recordKeymapKey(keymap.keymapType, keyCode);
            if (keyCode == 22) {
                Global.option.addCount((short) 144);
            } else if (keyCode == 23) {
                Global.option.addCount((short) 146);
            }
        }
        // 按键被拦截时不再分发
        if (imeService.softKeyboardView.handWritingComposeDrawer == null || !Global.featureFlags[56]
                || !imeService.softKeyboardView.handWritingComposeDrawer.handleKeyDown(keyCode)) {
            // This local shadows the preference field, so codes 113 and 120 read the default
            // preference.
            IPreference preference = PreferenceManager.defaultPreference;
            InputConnection currentInputConnection = imeService.getCurrentInputConnection();
            switch (keyCode) {
                case 1:
                    // Keymaps with a symbol layout switch straight to the symbol keymap when its
                    // skin file is loaded; the generic symbol panel further down is the fallback.
                    if (keyCode == 1 && imeService.softKeyboardView.keymap != null
                            && imeService.softKeyboardView.keymap.hasSymbolLayout()) {
                        Global.featureFlags[38] = false;
                        // By default keymap 30 is checked and keymap 54 is the target; language
                        // group 16 uses 31 and 55. If the checked keymap is not loaded, the code falls
                        // through to the generic symbol panel below.
                        int keymapIndex = 30;
                        int targetKeymap = 54;
                        if (inputStat.primaryMode == 16) {
                            keymapIndex = 31;
                            targetKeymap = 55;
                        }
                        if (KeymapLoader.hasSkinFile((byte) keymapIndex)) {
                            // The reset is skipped on keymaps 33 and 35 when encaseType is 1, so
                            // those keep their composition across the switch.
                            if (inputStat.keymapId != 33 && inputStat.keymapId != 35 || inputStat.encaseType != 1) {
                                if (Global.featureFlags[4] && candState.hasCandidates() && imeService.candidateView != null) {
                                    imeService.candidateView.refreshCandidates(false);
                                }
                                resetState();
                            }
                            keymap.useFactory = true;
                            inputStat.switchKeymap((byte) targetKeymap);
                            // Returns rather than breaks, so currentAction is not reset on this path.
                            return;
                        }
                    }
                    // Keymap 50 returns without any work. The other keymaps go on to the generic
                    // symbol panel unless a dialog is showing or a panel is already open.
                    if (inputStat.keymapId != 50) {
                        if (keyCode == 7 && Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
                            Global.accessibilityManager.notifyEvent(14);
                            return;
                        }
                        // An open dialog stops the key here, but with break, so currentAction is
                        // still reset.
                        if (Global.activeDialog != null && Global.activeDialog.isShowing()) {
                            break;
                        }
                        if (Global.keyboardType == 2) {
                            keyCode = 1;
                        }
                        if (!inputStat.isPanelOpen() && (keyCode != 7 || Global.hardKeyboardType != 2)) {
                            if (keyCode == 7 && inputStat.keymapId == 50) {
                                Global.skipCommitOnReturn = true;
                                if (Global.option.getFlag(70) && (inputStat.lastType == 37 || inputStat.lastType == 36)) {
                                    Global.skipCommitOnReturn = false;
                                }
                                handleKey(4);
                                break;
                            }
                            if (Global.featureFlags[4] && candState.hasCandidates() && imeService.candidateView != null) {
                                imeService.candidateView.refreshCandidates(false);
                            }
                            // Candidates refresh from the composition before the reset. Type 1
                            // then needs a non-empty symbolHint from the keymap's more params, or
                            // it stops here without opening anything.
                            resetState();
                            String symbolHint;
                            if (Global.keyboardType == 1) {
                                MoreParam moreParam = imeService.softKeyboardView.keymap.more;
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
                            keymap.hintText = symbolHint;
                            if (keyCode == 7) {
                                resetInput();
                                break;
                            }
                            if (Global.textSymbolManager == null) {
                                Global.textSymbolManager = TextSymbolManager.getInstance(imeService.getApplicationContext());
                            }
                            // Engine mode 6 takes the composing prefix while composing and not
                            // selecting, and the whole raw string otherwise, as input for the
                            // symbol list.
                            inputBarState.setEngineMode((byte) 6);
                            synchronized (Global.coreLock) {
                                if (inputBarState.isComposing() && !inputBarState.isSelecting()) {
                                    candState.setInput(inputBarState.getComposingPrefix());
                                } else {
                                    candState.setInput(inputBarState.getRawString());
                                }
                            }
                            listState.updateItems(inputBarState, candState);
                            // Index 5 is preselected when flag 57 or 63 is set, which
                            // applyInputType does for variation bits 32 and 16; otherwise index 0
                            // is preselected.
                            if (!Global.featureFlags[57] && !Global.featureFlags[63]) {
                                listState.setSelectedIndex(0);
                            } else {
                                listState.setSelectedIndex(5);
                            }
                            // Keyboard type 2 shows the list in the candidate strip instead of a
                            // panel, switches the candidate handler and stops here.
                            if (Global.keyboardType == 2) {
                                Global.candidateListMode = true;
                                if (listState.hasSelection()) {
                                    candState.switchMode(listState.getSelectedIndex(), inputBarState);
                                }
                                imeService.switchCandHandler();
                                refreshInputState();
                                subList.setSelectedIndex(listState.getSelectedIndex());
                                break;
                            }
                            // Panel mode 2 with countG 17 marks the symbol panel. Keymap types 30
                            // and 31 show it as a grid of one or two columns, and any other type
                            // as a list.
                            inputStat.panelMode = 2;
                            keymap.countG = 17;
                            setListStateForKey(inputStat.primaryMode);
                            if (keymap.keymapType == 30) {
                                candState.setGridMode(true);
                                candState.setColumns(1, 1);
                                break;
                            }
                            if (keymap.keymapType == 31) {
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
                    // Code 108 first returns from a remembered keymap page. Both codes then switch
                    // the layout for the current input type, and only when keymaps are not
                    // switchable and the status allows it.
                    if (!Global.isKeymapSwitchable() && inputStat.canSwitchLayout()) {
                        if (keyCode == 108 && keymap.pageIndex != 0) {
                            imeService.softKeyboardView.switchToKeymap(keymap.pageIndex);
                            keymap.pageIndex = 0;
                        }
                        switchLayoutForInputType();
                    }
                    break;
                case 4:
                    // Key 4 closes whatever is open, in this order: the type-2 candidate list, an
                    // open panel, then the temporary keymap.
                    if (Global.candidateListMode) {
                        Global.candidateListMode = false;
                        resetState();
                        imeService.switchCandHandler();
                        keymap.refreshPendingFlag();
                        break;
                    }
                    if (inputStat.isPanelOpen()) {
                        // Panel mode 1, opened by case 9, closes according to language group. Every
                        // other mode goes to the default branch, which also clears the list items.
                        switch (inputStat.panelMode) {
                            case 1:
                                switch (inputStat.primaryMode) {
                                    case 16:
                                    case 48:
                                        // For language group 48 on keymap 54 with featureFlags[4], the
                                        // IME config is updated and the pending action runs before
                                        // the panel closes.
                                        if (inputStat.primaryMode == 48 && inputStat.keymapId == 54 && Global.featureFlags[4]) {
                                            Global.updateImeConfig(false, inputStat.getCurrentType() != 0);
                                            handleKey((KeyAction) null);
                                        }
                                        inputStat.panelMode = 0;
                                        keymap.countG = 18;
                                        keymap.useFactory = true;
                                        break;
                                    case 32:
                                        // Group 32 prepares the encase for the keymap. Encase
                                        // types 1 and 2 rerun candidate building from list entry 0
                                        // while raw characters remain, and otherwise commit the
                                        // default. Type 3 commits the encase.
                                        inputBarState.prepareEncase(inputStat.keymapId);
                                        Global.updateImeConfig(false, inputStat.getCurrentType() != 0);
                                        switch (inputStat.encaseType) {
                                            case 1:
                                            case 2:
                                                if (inputBarState.hasRawChars()) {
                                                    listState.setSelectedIndex(0);
                                                    handleKey((KeyAction) null);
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
                                        keymap.countG = 18;
                                        keymap.useFactory = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                if (inputStat.panelMode == 2) {
                                    if (listState.getSelectedIndex() < 0) {
                                        listState.setSelectedIndex(0);
                                    }
                                    switch (inputStat.primaryMode) {
                                        case 16:
                                            // Group 16 keeps the upper 16 bits and stores the
                                            // selected index in the lower half; for example
                                            // 0x00030000 with index 2 becomes 0x00030002, which
                                            // setListStateForKey reads back.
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
                                            // ones, so 0x00030005 becomes 0x00000005. Language group 16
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
                                            // For language group 48 the previous input type is restored
                                            // only while the candidates are locked.
                                            if (candState.isSuppressed()) {
                                                inputStat.setType(inputStat.lastType);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                inputStat.panelMode = 0;
                                keymap.countG = 18;
                                keymap.useFactory = true;
                                listState.setItems(null);
                                break;
                        }
                        // The more-candidates view that showed the panel closes with it.
                        imeService.moreCandidateView.dismiss();
                        keymap.refreshPendingFlag();
                        break;
                    }
                    // Keymaps 49 and 53 get a full reset, and keymap 54 keeps its list and
                    // candidates. Any other keymap clears the list and candidates and sets engine
                    // mode 0. In every case the previous input type and its keymap are restored
                    // afterwards.
                    if (inputStat.keymapId != 49 && inputStat.keymapId != 53) {
                        if (inputStat.keymapId != 54) {
                            listState.setItems(null);
                            candState.resetState();
                            inputBarState.setEngineMode((byte) 0);
                        }
                    } else {
                        resetState();
                    }
                    inputStat.setType(inputStat.lastType);
                    inputStat.setKeymapId((byte) 0);
                    // Auto-capitals are rechecked after the previous type is restored.
                    applyAutoCaps();
                    keymap.useFactory = true;
                    break;
                case 6:
                    // Outside list and panel modes this switches to keymap 49 and drops one-shot
                    // shift when resetEnglishOnSymbol is set. Otherwise it returns without
                    // resetting currentAction.
                    if (!Global.candidateListMode && !inputStat.isPanelOpen()) {
                        keymap.useFactory = true;
                        candState.clearSuggestions();
                        resetState();
                        inputStat.switchKeymap((byte) 49);
                        if (ImePref.resetEnglishOnSymbol && Global.featureFlags[1]) {
                            Global.featureFlags[1] = false;
                        }
                        break;
                    }
                    return;
                case 7:
                    // Always returns, so currentAction is not reset. In restricted mode the key does
                    // nothing.
                    if (!Global.isRestrictedMode()) {
                        resetState();
                        inputStat.switchKeymap((byte) 50);
                        keymap.useFactory = true;
                    }
                    return;
                case 8:
                    // In AR mode the key runs key 39 and closes the popup instead of hiding the
                    // keyboard.
                    if (com.baidu.input.emotion.util.Global.isArModeActive()) {
                        Global.imeService.inputEventHandler.handleKey(39);
                        Global.imeService.inputEventHandler.refreshViews();
                        Global.keymapPopupView.dismiss();
                        break;
                    }
                    selectMode = false;
                    // checkUpdatePrompt runs first and may start an update activity.
                    // dismissTouchEffect runs only if it did not, and the keyboard hides only when
                    // neither reports true.
                    if (!checkUpdatePrompt() && !dismissTouchEffect()) {
                        imeService.hideSoft(true);
                    }
                    GameKeyboardManager.getInstance().recordCurrentText();
                    break;
                case 9:
                    // Opens the more panel titled from the keymap's more params. It does nothing
                    // while panel mode 1 is already open or the title is empty.
                    if (inputStat.panelMode != 1 && imeService != null && imeService.softKeyboardView != null
                            && imeService.softKeyboardView.keymap != null) {
                        MoreParam moreParam = imeService.softKeyboardView.keymap.more;
                        if (moreParam != null) {
                            String hint = moreParam.titleText;
                            if (hint != null && !hint.equals("")) {
                                if (Global.featureFlags[9]) {
                                    listState.setItems(null);
                                }
                                keymap.hintText = hint;
                                keymap.countG = 17;
                                inputStat.panelMode = 1;
                                candState.updateSources(false, inputBarState);
                                Stats.of(StatsReporter.class).recordElapsed((byte) 2);
                                Stats.of(StatsReporter.class).recordByte((byte) 2, (byte) 1, (byte) -119);
                                // With the input bar showing and keys typed, the cursor moves to
                                // the end of the full display text.
                                if (isInputBarShowing() && inputBarState.getKeyCount() > 0) {
                                    String str = inputBarState.buildDisplayText(true);
                                    inputBarState.setCursorFromText(str, str.length());
                                    inputBarView.invalidateContent();
                                }
                            }
                        }
                    }
                    break;
                case 10:
                case 11:
                    // On keyboard type 1 with keymap 33 or 35, the key only toggles flag 14.
                    if (Global.keyboardType == 1 && (inputStat.keymapId == 33 || inputStat.keymapId == 35)) {
                        Global.featureFlags[14] = !Global.featureFlags[14];
                        keymap.useFactory = true;
                        break;
                    }
                    if (Global.composingString != null) {
                        resetState();
                    }
                    if (keyCode == 10) {// 中英切换
                        // Code 10 sets shift state 1 when neither flag 1 nor flag 2 is on, else 0.
                        // Code 11 sets 2, or 0 when flag 2 is on.
                        if (!Global.featureFlags[1] && !Global.featureFlags[2]) {
                            inputStat.setShiftState((byte) 1);
                        } else {
                            inputStat.setShiftState((byte) 0);
                        }
                    } else if (Global.featureFlags[2]) {
                        inputStat.setShiftState((byte) 0);
                    } else {
                        inputStat.setShiftState((byte) 2);
                    }
                    keymap.useFactory = true;
                    keymap.refreshPendingFlag();
                    inputStat.bind(this);
                    // Entering shift state 1 with a composition reruns finishInput without a key
                    // in mode 2, so candidates are rebuilt.
                    if (inputStat.shiftState == 1 && Global.featureFlags[4]) {
                        finishInput(null, (byte) 2);
                    }
                    if (inputStat.panelMode == 1) {
                        imeService.moreCandidateView.dismiss();
                    }
                    break;
                case 13:
                    // Target 9 needs an available SD card and the storage permission; otherwise a
                    // toast explains the card is missing.
                    if (Global.sdcardAvailable && PermissionUtils.checkStoragePermission()) {
                        IntentManager.startTarget(imeService, (byte) 9, null);
                        break;
                    }
                    ToastUtil.showText(imeService, imeService.getResources().getString(R.string.sdcard_removed), Toast.LENGTH_SHORT);
                    break;
                case 15:
                case 16:
                    // Code 16 toggles caps lock and sets shift from auto-capitalization. Code 15
                    // switches to the shift type. Both reload the same keymap id and reset, and
                    // both return early inside list or panel modes.
                    if (!Global.candidateListMode && !inputStat.isPanelOpen()) {
                        candState.clearSuggestions();
                        if ((keyCode == 16 ? 1 : 0) != 0) {
                            inputStat.toggleCapsLock();
                            if (tryAutoCapitalize()) {
                                inputStat.setShiftState((byte) 1);
                            } else {
                                inputStat.setShiftState((byte) 0);
                            }
                            Global.featureFlags[3] = inputStat.shiftState == 1;
                        } else {
                            inputStat.setType(inputStat.getShiftType());
                        }
                        inputStat.switchKeymap(inputStat.keymapId);
                        resetState();
                        keymap.useFactory = true;
                        if (inputStat.keymapId == 40) {
                            VoicePanelEntranceManager.setEntrance(5);
                        }
                        break;
                    }
                    return;
                case 21:
                    if (optionDialog == null) {
                        optionDialog = new OptionDialog(imeService);
                    }
                    // Type 2 resets the hard key state and, once the candidate view has a window
                    // token, shows dialog 5, or dialog 4 in group 32. The second argument is true
                    // in group 16 only when shift state is 1, and elsewhere only when it is not.
                    // Other keyboards show dialog 1.
                    if (Global.keyboardType == 2) {
                        if (imeService.hardkeyAdapter != null) {
                            imeService.hardkeyAdapter.resetKeyState();
                        }
                        imeService.changeCandState(true);
                        if (imeService.candidateView.getWindowToken() != null) {
                            resetState();
                            switch (inputStat.primaryMode) {
                                case 16:
                                    optionDialog.showOptions((byte) 5, inputStat.shiftState != 1 ? false : enabled);
                                    break;
                                case 32:
                                    optionDialog.showOptions((byte) 4, false);
                                    break;
                                default:
                                    optionDialog.showOptions((byte) 5, inputStat.shiftState == 1 ? false : enabled);
                                    break;
                            }
                        }
                        break;
                    }
                    optionDialog.showOptions((byte) 1, false);// 主设置
                    break;
                case 22:
                    if (imeService.moreCandidateView.isShowing()) {
                        // When flag 61 is on and the current core string is unavailable, cloud is
                        // switched off and its index set to -12 before paging.
                        if (Global.coreString != null && Global.featureFlags[61] && !Global.coreString.isAvailable()) {
                            imeService.cloudRequester.setActive(false);
                            Global.coreString.index = -12;
                        }
                        imeService.moreCandidateView.scrollBackward();
                    }
                    break;
                case 23:
                    if (imeService.moreCandidateView.isShowing()) {
                        if (Global.coreString != null && Global.featureFlags[61] && !Global.coreString.isAvailable()) {
                            imeService.cloudRequester.setActive(false);
                            Global.coreString.index = -12;
                        }
                        imeService.moreCandidateView.scrollForward();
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
                        // Shift state is toggled between 0 and 1 to set flag 3, then set to 0
                        // regardless; leaving 1 also clears suggestions.
                        if (inputStat.shiftState == 1) {
                            inputStat.shiftState = 0;
                            candState.clearSuggestions();
                        } else {
                            inputStat.shiftState = 1;
                        }
                        Global.featureFlags[3] = inputStat.shiftState == 1;
                        inputStat.setShiftState((byte) 0);
                        inputStat.bind(this);
                        resetState();
                        keymap.useFactory = true;
                        keymap.refreshPendingFlag();
                        break;
                    }
                case 26:
                    // Encase types 1 and 2 act only for language group 32, or for group 48 on
                    // keymap 54.
                    switch (inputStat.encaseType) {
                        case 1:
                        case 2:
                            if (inputStat.primaryMode != 32 && (inputStat.primaryMode != 48 || inputStat.keymapId != 54)) {
                                break;
                            }
                            // With a composition the key reruns candidate building without a key.
                            // Otherwise candidates refresh from index 0, or an open panel-1 view
                            // closes.
                            if (Global.featureFlags[4]) {
                                handleKey((KeyAction) null);
                                break;
                            }
                            if (candState.hasCandidates()) {
                                candState.refreshCandidates(true, 0, true);
                                break;
                            }
                            if (inputStat.panelMode == 1) {
                                imeService.moreCandidateView.dismiss();
                            }
                            break;
                        case 3:
                            if (!Global.featureFlags[9]) {
                                candState.commitEncase();
                                refreshInputState();
                                if (inputStat.panelMode == 1) {
                                    imeService.moreCandidateView.dismiss();
                                }
                                break;
                            }
                            if (candState.hasCandidates()) {
                                candState.refreshCandidates(true, 0, true);
                                break;
                            }
                            if (inputStat.panelMode == 1) {
                                imeService.moreCandidateView.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 27:
                    // The more-candidate keymap syncs only in panel mode 2 or above, or in the
                    // type-2 list mode.
                    if (inputStat.panelMode < 2 && !Global.candidateListMode) {
                        break;
                    }
                    imeService.moreCandidateView.syncKeyMap();
                    break;
                case 31:
                    {
                        // AR mode blocks this key with a toast and returns.
                        if (com.baidu.input.emotion.util.Global.isArModeActive()) {
                            KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                            return;
                        }
                        // Without a composition, the pending buffer commits before the menu opens.
                        if (!Global.featureFlags[4]) {
                            inputCodeHandler.commitBuffer();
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
                        // With accessibility on, target 2 starts instead of the menu, which
                        // otherwise opens as popup handler 2 at the keyboard anchor after
                        // resetting its state and hiding tips.
                        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
                            IntentManager.startTarget(Global.imeService, (byte) 2, null);
                        } else {
                            Global.keymapPopupView.resetInputState();
                            if (imeService.softKeyboardView != null) {
                                imeService.softKeyboardView.hideTips();
                            }
                            Global.keymapPopupView.setPopupHandler((byte) 2);
                            Global.keymapPopupView.show(imeService.getKeymapViewManager().getKeyboardAnchor());
                            LogoAnimManager.getInstance().cancelAnimations();
                        }
                        imeService.candidateView.invalidate();
                        if (Global.option != null) {
                            Global.option.setFlag(1712, true);
                        }
                        break;
                    }
                case 36:
                    handleDelete();
                    break;
                case 37:
                case 123:
                case 124:
                case 125:
                    // These keys leave selection mode before handleEditKey reads it, so they are
                    // sent without shift; they count as edits for the cursor suggestion.
                    selectMode = false;
                    handleEditKey(keyCode);
                    editHappened = 1;
                    break;
                // Space: handleCursorKey may consume it by committing a candidate; otherwise a
                // plain space is committed with an engine flush.
                case 38:
                    if (!handleCursorKey(keyCode)) {
                        selectMode = false;
                        commitString(" ", true);
                    }
                    break;
                case 39:
                    // Return: unless a composition consumed it, the pending buffer commits and
                    // imeOptions decide whether Enter or an editor action follows.
                    if (!handleCursorKey(keyCode)) {
                        inputCodeHandler.commitBuffer();
                        selectMode = false;
                        int imeOptions = imeService.imeOptions;
                        if (Global.option.getFlag(1815) && Global.hashedWordCache != null) {
                            // Low bytes 2 and 3 of imeOptions (IME_ACTION_GO and
                            // IME_ACTION_SEARCH) bump the word cache with kinds 6 and 10 for the
                            // editor's package.
                            if ((imeOptions & 0xff) == 2) {
                                Global.hashedWordCache.bumpWordCount((byte) 6, Global.getEditorPackageName());
                            } else if ((imeOptions & 0xff) == 3) {
                                Global.hashedWordCache.bumpWordCount((byte) 10, Global.getEditorPackageName());
                            }
                        }
                        if (imeOptions < 0 || imeService.getHighOption(imeOptions) > 255) {
                            imeOptions = 0;
                        }
                        // The switch tests the whole value, not its low byte. Only an exact 0 or 1
                        // sends a raw KEYCODE_ENTER. Any other value that survives the check
                        // above performs the editor action held in its low byte.
                        switch (imeOptions) {
                            case 0:
                            case 1:
                                imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                                Stats.of(LogcatSuStats.class).record(3, String.valueOf(10));
                                break;
                            default:
                                {
                                    // For example imeOptions 6 (IME_ACTION_DONE) performs editor
                                    // action 6 on the connection.
                                    currentInputConnection.performEditorAction(imeOptions & 0xff);
                                    break;
                                }
                        }
                    }
                    break;
                case 40:
                    {
                        // Clear: handleCursorKey drops the composition; it counts as an edit.
                        selectMode = false;
                        handleCursorKey(keyCode);
                        editHappened = 1;
                        break;
                    }
                case 41:
                    // Tab is sent only when a composition did not consume the key.
                    if (!handleCursorKey(keyCode)) {
                        selectMode = false;
                        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_TAB);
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
                    // A copy that throws IllegalStateException sets the front clip listener
                    // property to "-1"; other throwables are rethrown.
                    try {
                        handleEditKey(keyCode);
                        break;
                    } catch (IllegalStateException e) {
                        Global.putPublicProperty("key_front_clip_listener", "-1");
                        break;
                    } catch (Throwable e) {
                        throw e;
                    }
                case 46:
                    // Paste dispatches the smart clip content to DocInvoker before the editor's
                    // own paste runs.
                    Global.option.setFlag(2494, false);
                    selectMode = false;
                    if (currentInputConnection != null) {
                        DocInvoker.getInstance().dispatchCommand(ClipManager.getSmartClipContent(), 0);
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
                        // Select-all and KEYCODE_DEL share one batch edit.
                        // sendDownUpKeyEvents goes through the current input connection, so the
                        // editor sees both as one update.
                        currentInputConnection.beginBatchEdit();
                        currentInputConnection.performContextMenuAction(android.R.id.selectAll);
                        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                        currentInputConnection.endBatchEdit();
                    }
                    selectMode = false;
                    editHappened = 1;
                    break;
                case 49:
                    // With encase type 3 and non-empty composing text, up and down first reset the
                    // composition, then the arrow goes to the editor.
                    if (!TextUtils.isEmpty(Global.composingString) && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case 50:
                    if (!TextUtils.isEmpty(Global.composingString) && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case 51:
                    // While the input bar shows, left and right page through it instead of moving
                    // the cursor.
                    if (isInputBarShowing()) {
                        inputBarView.goToPreviousPage();
                        break;
                    }
                    if (Global.composingString != null && Global.composingString.length() > 0 && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case 52:
                    if (isInputBarShowing()) {
                        inputBarView.goToNextPage();
                        break;
                    }
                    if (Global.composingString != null && !TextUtils.isEmpty(Global.composingString) && inputStat.encaseType == 3) {
                        resetState();
                    }
                    sendDpadKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case 54:
                    resetState();
                    break;
                case 61:
                    // Toggles selection mode. Search input connections do not support it; there a
                    // toast shows and the mode stays off.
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
                    // Outside restricted mode, voice toggles when the ROM supports it, else a
                    // toast shows; the click time is recorded first.
                    if (!Global.isRestrictedMode()) {
                        if (RomUtil.supportsVoice()) {
                            voiceClickTime = System.currentTimeMillis();
                            toggleVoiceKeymap();
                            break;
                        }
                        ToastUtil.showText(imeService, imeService.getResources().getString(R.string.voice_rec_not_supported), Toast.LENGTH_SHORT);
                    }
                    break;
                case 76:
                    // The clipboard popup (handler 22) opens only when the clipboard config
                    // supports it.
                    if (ClipboardConfig.getInstance().isSupported()) {
                        showPopup((byte) 22);
                        break;
                    }
                    ToastUtil.showTextRes(imeService, R.string.front_not_support_clipboard, Toast.LENGTH_SHORT);
                    break;
                case 77:
                    toggleLazyCorpus();
                    break;
                case 81:
                    {
                        // Flips flag 35, stores it as 1 or 0 under the CJ mode preference, and
                        // reapplies the engine config under the core lock.
                        resetState();
                        Global.featureFlags[35] = !Global.featureFlags[35];
                        if (Global.featureFlags[35]) {
                            ImePref.key297Value = 1;
                        } else {
                            ImePref.key297Value = 0;
                        }
                        IPreference pref = PreferenceManager.defaultPreference;
                        if (pref != null) {
                            pref.putInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CJMODE), ImePref.key297Value);
                            pref.apply();
                        }
                        if (Global.coreLock != null) {
                            synchronized (Global.coreLock) {
                                Global.updateImeConfig(false, true);
                            }
                        }
                        break;
                    }
                case 82:
                case 116:
                    if (com.baidu.input.emotion.util.Global.isArModeActive()) {
                        KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                        return;
                    }
                    // Enters the search service after closing the logo menu popup, when that is
                    // the popup showing.
                    if (!Global.isRestrictedMode()) {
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
                    if (com.baidu.input.emotion.util.Global.isArModeActive()) {
                        KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                        return;
                    }
                    // Cursor move panel: the first use shows guide handler 42 and stores the shown
                    // flag, and later uses show handler 9. The popup anchors to the candidate view
                    // on type 2 and to the keyboard otherwise.
                    Global.option.addCount((short) 104);
                    Global.option.setFlag(2454, true);
                    ActionLogger.getInstance().logAction(132);
                    // 首次打开时先展示光标移动引导
                    if (!PreferenceManager.defaultPreference.getBoolean("cursor_move_guide_shown", false)) {
                        Global.keymapPopupView.setPopupHandler((byte) 42);
                        imeService.candidateView.invalidate();
                        PreferenceManager.defaultPreference.putBoolean("cursor_move_guide_shown", true).apply();
                    } else {
                        Global.keymapPopupView.setPopupHandler((byte) 9);
                    }
                    imeService.candidateView.invalidate();
                    if (Global.keyboardType == 2) {
                        Global.keymapPopupView.show(imeService.getKeymapViewManager().getCandAnchor());
                    } else {
                        Global.keymapPopupView.show(imeService.getKeymapViewManager().getKeyboardAnchor());
                    }
                    // The pending buffer commits after the popup has been shown.
                    inputCodeHandler.commitBuffer();
                    break;
                case 84:
                    switchLanguageKeymap();
                    break;
                case 86:
                    StatisticsManager2.getInstance().addCount(50172, 0);
                    // The game float keyboard switches the candidate state, sets mode 1 and shows
                    // the floating container at the keyboard anchor.
                    Global.imeService.switchToGameFloatKeyBoardCandState();
                    GameKeyboardManager.getInstance().setMode(1);
                    GameKeyboardManager.getInstance().showKeyboard();
                    KeyboardFloatingContainer.getInstance(Global.getAppContext()).show(imeService.getKeymapViewManager().getKeyboardAnchor());
                    break;
                case 87:
                    {
                        StatisticsManager2.getInstance().addCount(50172, 1);
                        GameKeyboardManager.getInstance().hideKeyboard();
                        break;
                    }
                case 88:
                    StatisticsManager2.getInstance().addText(50166, GameKeyboardManager.getInstance().isOpened() ? "close" : "open");
                    KeyboardFloatingContainer.getInstance(Global.getAppContext()).toggleGameCorpus();
                    break;
                case 91:
                    // Flips flag 38, using enabled, still true here, as the on value.
                    Global.featureFlags[38] = Global.featureFlags[38] ? false : enabled;
                    break;
                case 94:
                    // Steps to the previous or next language outside game mode; a skin switch may
                    // take the change instead of the keymap switcher.
                    if (!GameKeyboardManager.getInstance().isGameMode() && LanguageManager.getInstance().hasPrevious()) {
                        Language language = LanguageManager.getInstance().previous();
                        if (!SkinCompatHelper.handleSkinSwitch(language)) {
                            KeymapSwitcherFactory.get(language).switchTo(language);
                        }
                        ActionLogger.getInstance().logAction(650);
                    }
                    break;
                case 95:
                    if (!GameKeyboardManager.getInstance().isGameMode() && LanguageManager.getInstance().hasNext()) {
                        Language language = LanguageManager.getInstance().next();
                        if (!SkinCompatHelper.handleSkinSwitch(language)) {
                            KeymapSwitcherFactory.get(language).switchTo(language);
                        }
                        ActionLogger.getInstance().logAction(650);
                    }
                    break;
                case 96:
                case 127:
                    {
                        // 127 为游戏悬浮键盘，96 为普通悬浮键盘
                        if (keyCode == 127) {
                            // Key 127 takes the model of the other float state (game or plain),
                            // while 96 always takes the plain float model; the click below then
                            // switches the state. The float setting flips only when the current
                            // state is not the other kind.
                            if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                                FloatModeManager.setCandState(Global.imeService.getFloatCandState());
                            } else {
                                FloatModeManager.setCandState(Global.imeService.getGameFloatCandState());
                            }
                            if (Global.imeService.getCurentState() != Global.imeService.getFloatCandState()) {
                                FloatModeManager.setFloatEnabled(!ImePref.floatModeEnabled);
                            }
                        } else {
                            FloatModeManager.setCandState(Global.imeService.getFloatCandState());
                            if (Global.imeService.getCurentState() != Global.imeService.getGameFloatCandState()) {
                                FloatModeManager.setFloatEnabled(!ImePref.floatModeEnabled);
                            }
                        }
                        // Preferences reload after the float setting changed; the layout is then
                        // switched and the easter eggs reset.
                        ImePref.load(imeService, true);
                        switchToLayout();
                        PanelEasterEggHandler.getInstance().resetEggs(true);
                        // The close-float hint is marked shown once: only when float mode is on
                        // outside game mode while option flag 2550 is still unset. The flag is
                        // then set.
                        if (!GameKeyboardManager.getInstance().isGameMode() && ImePref.floatModeEnabled && Global.option != null
                                && !Global.option.getFlag(2550)) {
                            CloseFloatHintDelegate.closeHintShown = true;
                        }
                        if (Global.option != null) {
                            Global.option.setFlag(2550, true);
                        }
                        if (Global.isFloatMode()) {
                            // Entering float mode leaves the search service unless the search
                            // bar is locked.
                            if (!Global.searchBarLocked && Global.imeService.isSearchServiceOn()) {
                                toggleSearchService(true);
                                Global.imeService.inputStat.setSearchMode(false);
                            }
                            // Option flag 70 is cleared on entering float mode outside game mode,
                            // and key 112 runs to reload the skin.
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
                        // Leaving float mode closes the floating container, resets the float
                        // offset, reloads skin 3 and clicks the matching float mode.
                        SysInfo.update(Global.imeService.getResources());
                        KeyboardFloatingContainer.getInstance(Global.getAppContext()).dismiss();
                        Global.floatOffset = 0;
                        Global.imeService.reloadSkin((byte) 3);
                        if (keyCode == 127) {
                            Global.imeService.clickGameFloatMode();
                            ThemeColors.invalidateCache();
                        } else {
                            Global.imeService.clickFloatMode();
                        }
                        // new Handler() binds to the looper of the calling thread. The search
                        // service, if still on, is toggled back after 50 ms.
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
                    // The cloud panel opens only when a candidate view exists and the service
                    // locator reports ready.
                    if (imeService.candidateView != null && ServiceLocator3.getInstance().isReady()) {
                        imeService.candidateView.openCloudPanel();
                    }
                    break;
                case 98:
                    if (imeService.candidateView != null && imeService.candidateView.candHandler != null) {
                        imeService.candidateView.candHandler.onShortcutClick();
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
                        // Code 105 also returns from a remembered keymap page. Both codes switch
                        // to the default language's input type for the current language type and
                        // count as an edit.
                        if (!inputStat.isPanelOpen()) {
                            inputCodeHandler.commitBuffer();
                        }
                        if (keyCode == 105 && keymap.pageIndex != 0) {
                            imeService.softKeyboardView.switchToKeymap(keymap.pageIndex);
                            keymap.pageIndex = 0;
                        }
                        byte languageType = inputStat.getLanguageType();
                        switchToInputType(LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), languageType));
                        editHappened = 1;
                        break;
                    }
                case 106:
                    if (com.baidu.input.emotion.util.Global.isArModeActive()) {
                        KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
                        return;
                    }
                    if (imeService.softKeyboardView.keymap != null && imeService.softKeyboardView.keymap.subKeys != null
                            && !subList.isScrolling()) {
                        // Hides only when the current keymap has an extra panel and the sub list
                        // allows it. openListEditor is set before hideSoft() runs, so the hidden
                        // window opens the list editor on the sub list.
                        inputStat.openListEditor = true;
                        imeService.hideSoft(true);
                    }
                    break;
                case 111:
                    // Type 1 expands the more-candidate view. Type 2 applies the selected list
                    // mode and expands the strip with touch mode 1.
                    switch (Global.keyboardType) {
                        case 1:
                            imeService.moreCandidateView.expand();
                            break;
                        case 2:
                            if (listState.hasSelection()) {
                                candState.switchMode(listState.getSelectedIndex(), inputBarState);
                            }
                            imeService.candidateView.setExpanded(true);
                            imeService.candidateView.setTouchMode((byte) 1, true);
                            break;
                        default:
                            break;
                    }
                    break;
                case 112:
                    // Leaves the search service, clears candidate bitmaps, reloads skin 2, saves
                    // options, stops effects and starts target 60.
                    if (Global.imeService.isSearchServiceOn()) {
                        toggleSearchService(true);
                    }
                    CandHandler.clearBitmaps();
                    imeService.reloadSkin((byte) 2);
                    Global.option.save(true);
                    PanelEasterEggHandler.getInstance().resetEggs(true);
                    ParticleSystemManager.stopAll();
                    IntentManager.startTarget(Global.imeService,  (byte) 60, null);
                    break;
                case 113:
                    if (preference != null) {
                        // The app tab key suffixed "1" and then the emoji tab key suffixed "0"
                        // must both be true; restricted mode also blocks target 42.
                        enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + "1", AppViewManager.defaultSwitches[1]);
                        if (enabled) {
                            enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE) + "0", EmojiStoreTab.enabledFlags[0]);
                        }
                    }
                    if (enabled && !Global.isRestrictedMode()) {
                        IntentManager.startTarget(imeService, (byte) 42, null);
                    }
                    break;
                case 120:
                    if (preference != null) {
                        // Same as code 113, but checks the emoji tab key suffixed "1" and starts
                        // target 76 without the restricted-mode check.
                        enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + "1", AppViewManager.defaultSwitches[1]);
                        if (enabled) {
                            enabled = preference.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE) + "1", EmojiStoreTab.enabledFlags[1]);
                        }
                    }
                    if (enabled) {
                        IntentManager.startTarget(imeService, (byte) 76, null);
                    }
                    break;
                case 121:
                    // Closes panels with key 4 before entering search type 3.
                    handleKey(4);
                    imeService.goToSearchService(new SearchServiceCandStateConfiguration.Builder().setType(3).setReturnToStandard(false).build());
                    break;
                case 122:
                    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                            && Global.keymapPopupView.getPopupHandler() instanceof LogoMenuDelegate) {
                        Global.keymapPopupView.dismiss();
                    }
                    handleSearchClick();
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
                    switchToLayout();
                    break;
                default:
                    break;
            }
            currentAction.reset();
            // 编辑后候选由空变为非空时刷新联想
            if (editHappened != 0 && wasEmpty && !candState.isCandEmpty()) {
                updateSugBarForCursor();
            }
        }
    }

    private void setListStateForKey(int virtualKey) {
        // Picks the preselected list entry for the language group. Group 48 selects by the
        // requested keymap type: 31 gives 2, 30 gives 1, any other gives 0. Group 16 reads the
        // lower 16 bits of defaultFlags that key 4 stores: 0 gives 0, anything else gives 2.
        switch (virtualKey) {
            case 48:
                if (imeService.softKeyboardView.keymap.requestedKeymapType == 31)
                    listState.setSelectedIndex(2);
                else if (imeService.softKeyboardView.keymap.requestedKeymapType == 30)
                    listState.setSelectedIndex(1);
                else {
                    listState.setSelectedIndex(0);
                }
                break;
            case 32:
                listState.setSelectedIndex(0);
                break;
            case 16:
                listState.setSelectedIndex((Global.defaultFlags & 65535) == 0 ? 0 : 2);
                break;
            default:
                listState.setSelectedIndex(0);
                break;
        }
    }

    public void resetInput() {
        // flagJy is set before the reset; list entry 0 is selected and the status moves to state
        // 50.
        Global.flagJy = true;
        byte type = inputStat.getCurrentType();
        // flagJy stays on unless option flag 70 is set and the input type is 36 or 37.
        if (Global.option.getFlag(70) && (type == 36 || type == 37)) {
            Global.flagJy = false;
        }
        listState.setSelectedIndex(0);
        resetState();
        inputStat.setState((byte) 50);
        keymap.useFactory = true;
    }

    private void switchLanguageKeymap() {
        // Finds whether the current language's input type sits in slot 0 or 1 of the language
        // setting.
        int specialIconIndex = FLauncherManager.getInstance().getSpecialIconIndex();
        ILanguageSetting languageSetting = LanguageManager.getInstance().getLanguageSetting(Global.isPortrait);
        InputType inputType = languageSetting.getTypeForLanguage(LanguageManager.getInstance().getCurrentLanguage());
        int languageIndex = -1;
        if (inputType != null) {
            if (inputType.equals(languageSetting.getTypeAt(0))) {
                languageIndex = 0;
            } else if (inputType.equals(languageSetting.getTypeAt(1))) {
                languageIndex = 1;
            }
        }

        boolean canPopup = (languageIndex >= 0);
        // With such a slot, a special icon index below 4 and a non-zero top offset, popup handler
        // 1 opens with the icon at index plus slot highlighted. Otherwise handler 25 opens with
        // the active switcher slot selected.
        if (specialIconIndex < 4 && Global.topOffset != 0 && canPopup) {
            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.dismiss();
            }
            Global.keymapPopupView.setPopupHandler((byte) 1);
            if (Global.imeService.candidateView.candHandler != null) {
                if (languageIndex == 0) {
                    Global.imeService.candidateView.candHandler.updateHighlightRect(specialIconIndex);
                } else if (languageIndex == 1) {
                    Global.imeService.candidateView.candHandler.updateHighlightRect(specialIconIndex + 1);
                }
            }
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager()
                    .getAnchorView());
        } else {
            Global.keymapPopupView.setPopupHandler((byte) 25);
            if (KeyMapSwitcher.isActiveSlot(1)) {
                KeyMapSwitcher.updateSelection(1);
            } else if (KeyMapSwitcher.isActiveSlot(2)) {
                KeyMapSwitcher.updateSelection(2);
            }
            if (Global.imeService.candidateView.candHandler != null) {
                Global.imeService.candidateView.candHandler.resetSelection();
            }
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager()
                    .getAnchorView());
        }
    }

    private void clickSearchButton(final boolean isSmartReplyShown) {
        // True runs the click at once; false posts it to the main looper through runOnUiThread.
        if (isSmartReplyShown) {
            Global.imeService.clickSearch();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Global.imeService.clickSearch();
                }
            });
        }
    }

    /**
     * True leaves the search service for the standard candidates; false enters it.
     */
    public void toggleSearchService(boolean returnToStandard) {
        imeService.goToSearchService(new SearchServiceCandStateConfiguration.Builder()
                .setReturnToStandard(returnToStandard)
                .build());
    }

    public void handleSearchClick() {
        // With the search service on, type 5 is entered unless it already is the search type, in
        // which case the search button is clicked. With it off but available, type 5 is entered.
        // Otherwise a browser opens the translate URL template filled with empty strings.
        if (imeService.isSearchServiceOn()) {
            if (GlobalSetting.getSearchType() != 5) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchServiceCandStateConfiguration stateConfiguration
                                = new SearchServiceCandStateConfiguration.Builder()
                                .setType(5)
                                .build();
                        imeService.goToSearchService(stateConfiguration);
                    }
                });
            } else {
                clickSearchButton(false);
            }
        } else if (imeService.isSearchCandAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchServiceCandStateConfiguration stateConfiguration
                            = new SearchServiceCandStateConfiguration.Builder()
                            .setType(5)
                            .build();
                    imeService.goToSearchService(stateConfiguration);
                }
            });
        } else {
            BrowseParam.Builder builder = new BrowseParam.Builder(0)
                    .setUrl(String.format(UrlConstants.translateUrlTemplate, "", "", ""))
                    .setName(Global.appName);
            IntentManager.startBrowse(Global.imeService, builder.build());
        }
    }

    private void handleSmartReplyKey(int virtualKey) {
        if (SmartReplyManager.getInstance().isReplyShowing()) {
            // Arrow keys 49 to 52 and key 112 hide the smart replies while they are showing.
            switch (virtualKey) {
                case 49:
                case 50:
                case 51:
                case 52:
                case 112:
                    SmartReplyManager.getInstance().hideAll();
                    break;
                default:
                    break;
            }
        }
    }

    private void dismissOcrCandidates(int virtualKey) {
        if (OcrCandView.getInstance().isOcrActive()) {
            OcrCandView.getInstance().resetOcr();
            OcrCandView.getInstance().refreshCandidates();
        }
    }

    private void logStat(boolean isFirstRound, int statId) {
        if (isFirstRound) {
            StatisticsManager2.getInstance().log(50178, statId);
        } else {
            StatisticsManager2.getInstance().log(50176, statId);
        }
    }

    private void switchLayoutForInputType() {
        Layout toLayout = null;
        // Types 36 and 37 pick layouts 1 and 2 of input type code 2.
        switch (inputStat.getCurrentType()) {
            case 36:
                InputType inputType = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 2);
                toLayout = LanguageCompat.findLayoutByCode(inputType, (byte) 1);
                break;
            case 37:
                InputType pinyinType = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 2);
                toLayout = LanguageCompat.findLayoutByCode(pinyinType, (byte) 2);
                break;
            default:
                // Other types drop shift flags 1 and 2 when lastType is 16, or flag 14 otherwise,
                // then map input types 33, 17 and 35 to codes 0, 1 and 3; another type keeps code
                // -1. Layout 2 is used with shift state 1, layout 1 otherwise.
                if (inputStat.lastType == 16) {
                    Global.featureFlags[2] = false;
                    Global.featureFlags[1] = false;
                } else if (Global.featureFlags[14]) {
                    Global.featureFlags[14] = false;
                }
                byte languageCode = -1;
                if (inputStat.inputType == 33) {
                    languageCode = 0;
                } else if (inputStat.inputType == 17) {
                    languageCode = 1;
                } else if (inputStat.inputType == 35) {
                    languageCode = 3;
                }
                InputType languageType = LanguageCompat.findInputTypeByCode(LanguageFactory
                        .getDefaultLanguage(), languageCode);
                if (inputStat.shiftState == 1) {
                    toLayout = LanguageCompat.findLayoutByCode(languageType, (byte) 2);
                } else {
                    toLayout = LanguageCompat.findLayoutByCode(languageType, (byte) 1);
                }
                break;
        }
        // Reset comes before the layout leaf is selected.
        resetState();
        ILanguageSetting settingManager = LanguageManager.getInstance().getLanguageSetting(Global.isPortrait);
        if (toLayout != null) {
            new LayoutLeafNodeAdapter(toLayout, settingManager).setSelected(true);
        }
    }

    private void switchToInputType(InputType inputType) {
        if (inputStat.inputType == 40) {
            VoicePanelEntranceManager.setEntrance(5);
        }
        ILanguageSetting settingManager = LanguageManager.getInstance().getLanguageSetting(Global.isPortrait);
        // A leaf input type is selected directly. A non-leaf type selects its current layout when
        // there is one. A null type only leads to the reset.
        if (inputType != null) {
            if (inputType.isLeafNode()) {
                new InputTypeLeafNodeAdapter(inputType, settingManager).setSelected(true);
            } else {
                Layout layout = settingManager.getCurrentLayout(inputType);
                if (layout != null) {
                    new LayoutLeafNodeAdapter(layout, settingManager).setSelected(true);
                }
            }
        }
        resetState();
    }

    public void searchSelectedText() {
        // Runs only when handleSearchBoxOpen returns false. A selection is searched as selected
        // text, and with no selection the whole field is passed only when it is 1 to 39 characters
        // long.
        if (!handleSearchBoxOpen()) {
            String searchText = null;
            String fullText = null;
            InputConnection ic = imeService.getCurrentInputConnection();
            ExtractedText text = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (text != null) {
                if (text.selectionStart != text.selectionEnd) {
                    int selectionStart = text.selectionStart;
                    int selectionEnd = text.selectionEnd;
                    fullText = text.text.toString();
                    // The ends may come in either order; for example start 7 and end 3 give
                    // substring(3, 7).
                    int selectionLength = Math.abs(selectionEnd - selectionStart);
                    searchText = fullText.substring(Math.min(selectionStart, selectionEnd), Math
                            .min(selectionStart, selectionEnd) + selectionLength);
                } else {
                    int textLen = text.text.length();
                    if (textLen > 0 && textLen < 40) {
                        fullText = text.text.toString();
                    }
                }
            }
            searchText(fullText, searchText);
        }
    }

    public void searchText(String text, String selectedText) {
        if (!handleSearchBoxOpen()) {
            doSearch(text, selectedText);
        }
    }

    private void doSearch(String text, String selectedText) {
        String searchText = null;
        // Selected text is filtered to printable characters and counted. Otherwise the full text
        // is filtered and cut to 20 characters unless the search float window is open. Both paths
        // start target 48, possibly with null.
        if (!TextUtils.isEmpty(selectedText)) {
            searchText = StringUtil.filterPrintable(selectedText);
            if (searchText != null) {
                if (Global.option != null) {
                    Global.option.addCount((short) 384);
                }
                eventPending = true;
            }
            CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CAND,
                    CSrc.InputType.AUTO));
            IntentManager.startTarget(imeService, (byte) 48, searchText);
        } else {
            if (!TextUtils.isEmpty(text)) {
                searchText = StringUtil.filterPrintable(text);
                if (!SearchboxManager.isFloatWindowOpen(imeService)) {
                    if (!TextUtils.isEmpty(searchText))
                        searchText = StringUtil.limitLength(searchText, 20);
                }
            }
            if (searchText != null && Global.option != null) {
                Global.option.addCount((short) 384);
            }
            CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CAND,
                    CSrc.InputType.AUTO));
            IntentManager.startTarget(imeService, (byte) 48, searchText);
        }
    }

    private boolean handleSearchBoxOpen() {
        // Returns false only when no matched package is enabled and no search process runs, or the
        // float window shows, and search is disabled; searchSelectedText and searchText then run
        // their own search.
        boolean searchBoxOpened = true;
        boolean processAlive = SearchUtils.isSearchProcessRunning(imeService);
        if ((!SearchboxManager.isMatchedPackageEnabled() && !processAlive) || FloatWindowManager.getInstance(imeService).isContentShown()) {
            if (SearchboxManager.isSearchEnabled()) {
                CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CAND,
                        CSrc.InputType.AUTO));
                IntentManager.startTarget(imeService, (byte) 48, null);
            } else {
                searchBoxOpened = false;
            }
        } else {
            if (Global.option != null) {
                Global.option.addCount((short) 430);
            }
            ActionLogger.getInstance().logAction(34);
            if (processAlive) {
                // With the search process running, key 39 is sent only when the current package
                // equals the package string checked here; without the process it is always sent.
                if ("com.baidu.aiboard".equals(Global.getCurrentPackage())) {
                    handleKey(39);
                }
            } else {
                handleKey(39);
            }
        }
        return searchBoxOpened;
    }

    private final void showPopup(final byte sig) {
        // Closes any showing popup first, then anchors the new one to the alternate anchor on type
        // 2 and to the main anchor otherwise.
        if (Global.imeService == null || Global.imeService.softKeyboardView == null) return;
        if (Global.keymapPopupView.isShowing()) Global.keymapPopupView.dismiss();
        Global.keymapPopupView.setPopupHandler(sig);
        if (Global.keyboardType == 2) {
            Global.keymapPopupView.show(imeService.getKeymapViewManager().getAltAnchorView());
        } else {
            Global.keymapPopupView.show(imeService.getKeymapViewManager().getAnchorView());
        }
    }

    private final void refreshPopupWindow() {
        if (Global.imeService == null || Global.imeService.softKeyboardView == null) return;
        if (Global.keymapPopupView.isShowing()) Global.keymapPopupView.dismiss();
        // Input type 36 outside fullscreen shows the popup only when no height is saved yet; later
        // calls in that state do nothing here.
        if (Global.imeService.inputStat.inputType == 36 && !Global.imeService.isFullscreenMode()) {
            // -256 marks that no keyboard height has been saved yet
            if (LazyCorpusDelegate.savedKeyboardHeight == -256) {
                // The height-to-width ratio gives a level; offsetLevel+3 is saved, the keyboard
                // height is set to level*10+3, and the popup is posted.
                float yRate = Global.keyboardHeight / (float) Global.keyboardWidthDefault;
                byte heightLevel = Global.option.toHeightLevel(yRate);
                LazyCorpusDelegate.savedKeyboardHeight = ImePref.offsetLevel + 3;
                Global.imeService.onKeyboardHeightChanged((heightLevel * 10) + 3);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPopupView();
                    }
                });
            }
        } else {
            LazyCorpusDelegate.savedKeyboardHeight = -256;
            showPopupView();
        }
    }

    private void toggleLazyCorpus() {
        if (LazyCorpusDelegate.isShowing()) {
            LazyCorpusDelegate.dismissIfShowing();
        } else {
            refreshPopupWindow();
        }
    }

    private void showPopupView() {
        Global.keymapPopupView.setPopupHandler((byte) 23);
        if (Global.keyboardType == 2) {
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager()
                    .getAltAnchorView());
        } else {
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager()
                    .getAnchorView());
        }
    }

    private final void toggleVoiceKeymap() {
        KeyMap keyMap = Global.imeService.softKeyboardView.keymap;
        // On a voice keymap only a KeymapVoice starts voice input. Otherwise key 40 clears the
        // composition, then the input entrance switches to state 53, or type 40 applies, and the
        // buffer commits.
        if (keyMap instanceof AbsKeyMapVoice) {
            if (keyMap instanceof KeymapVoice)
                ((KeymapVoice) keyMap).startVoiceInput();
        } else {
            Global.imeService.inputEventHandler.handleKey(40);
            imeService.candidateView.invalidate();
            if (VoicePanelEntranceManager.isInputEntrance()) {
                keymap.useFactory = true;
                inputStat.setState((byte) 53);
                refreshViews();
            } else {
                keymap.useFactory = true;
                inputStat.setType((byte) 40);
                inputStat.applyChanges();
            }
            Global.option.addCount((short) 100);
            Global.option.addCount(2458);
            ActionLogger.getInstance().logAction(116);
            inputCodeHandler.commitAndReset();
        }
    }

    public final void handleInput(CoreString cString) {
        // A running cloud request hides the sug card bar first.
        if (imeService.cloudRequester.isRequesting()) {
            updateSugBar();
        }
        if (Global.imeService.candidateView != null) {
            SkinAnimationUtil svm = Global.imeService.candidateView.skinAnimation;
            if (svm.isAnimationEnabled()) {
                Global.imeService.candidateView.postDelayed(svm, 1000L);
            }
        }

        // Set extra value to buffer
        Global.coreExtra = cString.getExtra(0, (byte) 0).byteValue();

        // directInput is forced true here; processKeyEvent reads it after this call returns.
        directInput = true;
        boolean handled;

        // First check empty input
        if (!cString.isVisible()) {
            // An invisible string commits just the input buffer and resets.
            commitText(inputBarState.getInputBufferText());
            resetState();
            handled = true;
            // Then check SpecialType flag
        } else if (cString.hasFlag((short) 512)) {
            EmojiInvertManager.commitInvertWord(cString, this);
            handled = true;
        } else if (cString.hasFlag((short) 128)) {
            if (Global.featureFlags[9] && Global.ekvFlag) {
                finishComposing();
            }
            commitText(inputBarState.getInputBufferText());
            if (Global.accessibilityManager != null
                    && Global.accessibilityManager.isEnabled()) {
                Global.accessibilityManager.notifyEvent(14);
            } else {
                if (MoreEmojiIconDisplayDelegate.sCompactMode) {
                    CoreString[] strings = YanLxManager.getInstance().getSortedCells();
                    if (strings != null && strings.length > 0) {
                        Global.keymapPopupView.setPopupHandler(
                                new MoreEmojiIconDisplayDelegate(Global.keymapPopupView,
                                        strings));
                        Global.keymapPopupView.show(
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
                Global.option.addCount((short) 224);
            }
            commitCoreString(cString);
            resetState();
            handled = true;
        } else if (cString.isCsFastInput()) {
            if (Global.option != null) {
                if (cString.hasFlag((short) 16)) {
                    Global.option.addCount((short) 428);
                } else if (cString.hasFlag((short) 32)) {
                    Global.option.addCount((short) 424);
                } else if (cString.hasFlag((short) 64)) {
                    Global.option.addCount((short) 426);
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
                Global.option.addCount((short) 224);
            }
            Global.option.addCount((short) 302);
            if (Global.featureFlags[56] && imeService.softKeyboardView != null
                    && imeService.softKeyboardView.handWritingComposeDrawer != null) {
                imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
            }
            if (Global.keyboardLayout != 2 && !imeService.isMmEdit()) {
                cString.value = AbsEmojiPicsManager.getInstance().getEmojiName(cString.index, (byte) 1);
            } else {
                cString.value = AbsEmojiPicsManager.getInstance().getEmojiName(cString.index, (byte) 3);
            }
            if (Global.featureFlags[9] && Global.ekvFlag) {
                finishComposing();
            }
            commitText(inputBarState.getInputBufferText());
            // Pending characters are committed first only in language group 32 with input type
            // 33.
            if (inputStat.primaryMode == 32
                    && inputStat.inputType == 33
                    && inputCodeHandler.countPendingChars() > 0) {
                if (inputBarState.getInputBufferText() != null) {
                    inputCodeHandler.setComposingLength(inputBarState.getInputLength());
                }
                inputCodeHandler.commitAndReset();
            }
            handleEmojiInput(cString.value);
            // Recent emoji ids are updated from the loaded groups after the commit.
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
            if (inputCodeHandler.countPendingChars() > 0) {
                inputCodeHandler.commitAndReset();
            }
            if (Global.featureFlags[56] && imeService.softKeyboardView != null
                    && imeService.softKeyboardView.handWritingComposeDrawer != null) {
                imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
            }
            imeService.candidateView.candHandler.resetCandidateState(false);
            imeService.candidateView.invalidate();
            handled = true;
        } else {
            // Special negative indexes: -28 and -18 click the cloud result or commit the value,
            // -27 opens the operating candidate's page, -20 commits and continues association, and
            // -19 commits through composing text. Any other index falls through to the mode
            // handling below.
            switch (cString.index) {
                case -28:
                case -18: {
                    CloudOutputService curService =
                            CloudDataManager.getInstance().getResult();
                    if (curService != null) {
                        curService.click();
                        resetState();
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
                                .setUrl(OperatingCandidateGlobal.getCurrentBean().getActivityUrl())
                                .setName(OperatingCandidateGlobal.getCurrentBean().getName());
                        IntentManager.startBrowse(imeService, builder.build());
                    }
                    handled = true;
                    break;
                case -20:
                    commitText(cString.value);
                    inputCodeHandler.setComposingLength(cString.value.length());
                    queueCoreInput(cString);
                    if (candState.isCandEmpty()) {
                        composingText = null;
                        inputCodeHandler.reset();
                        listState.setItems(null);
                        // Back to Chinese mode
                        inputBarState.setEngineMode((byte) 1);
                        candState.refreshCandidates(false, 0, false);
                    } else {
                        resetState();
                    }
                    if (inputStat.panelMode == 1) {
                        handleKey(4);
                    }
                    handled = true;
                    break;
                case -19:
                    setComposingString(cString.value);
                    finishComposing();
                    resetState();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
        }

        // Unhandled strings are committed by inputStat.mode: 1 and 2 share the keyboard path, 3
        // goes through matchCandidateInfo, and other modes only reset.
        if (!handled) {
            String text = cString.value;
            // Something to commit.
            if (null == text)
            {
                return;
            }

            char firstChar = text.charAt(0);
            // An isCsXHY string is preceded by a full-width comma.
            if (cString.isCsXHY()) {
                commitText(String.valueOf('，'));
            }
            switch (inputStat.mode) {
                case 1:
                case 2:
                    if (Global.keyboardType == 1) {
                        imeService.softKeyboardView.onComposingChanged(null);
                        if (inputStat.panelMode == 1) {
                            KeyMap.hotLetterEnabled = true;
                        }
                    }
                    // Group 16 commits into the input bar over its raw length. Phrase mode then
                    // commits the whole display text, and otherwise the core is told which
                    // candidate was taken.
                    if (inputStat.primaryMode == 16) {
                        inputBarState.commitText(text, inputBarState.getRawLength());

                        if (inPhraseMode) {
                            // Commit this string
                            String textToCommit = inputBarState.buildDisplayText(false);
                            inputCodeHandler.setComposingText(textToCommit, false);
                            inputCodeHandler.commitBuffer();
                            // 983078 is category 0xF0000 plus value 38, the space key, so a commit
                            // triggered by space always gets a trailing space.
                            final boolean isSpace = currentKey.code == 983078;
                            updateCommitText(textToCommit, true);
                            maybeAppendSpace(textToCommit, isSpace);
                            logTraceInput(textToCommit);
                            resetState();

                        } else {
                            // In non-phrase mode, cString.index indicates
                            // core position if we can find a match
                            final boolean findMatch = (cString.index != -15);
                            // Index -15 means there is no core match, so no query command is sent
                            // and setComposingText receives false.
                            if (findMatch) {
                                synchronized (Global.imeCore) {
                                    Global.imeCore.PlQueryCmd(cString.index, 1);
                                }
                            }

                            final String textToCommit = inputBarState.getInputBufferText();
                            final boolean isSpace = currentKey.code == 983078;
                            updateCommitText(textToCommit, true);
                            maybeAppendSpace(textToCommit, isSpace);

                            queueCoreInput(cString);
                            if (cString.isContact() || candState.isCandEmpty()) {
                                composingText = null;
                                inputCodeHandler.reset();
                                listState.setItems(null);
                                boolean saveEkv = cString.isContact();
                                candState.refreshCandidates(saveEkv, 0, false);
                            } else {
                                // A commit ending in "@" switches to email suffix candidates, as
                                // commitString does, and breaks before setComposingText.
                                if (!TextUtils.isEmpty(textToCommit) && textToCommit.endsWith("@")) {
                                    composingText = null;
                                    inputCodeHandler.reset();
                                    listState.setItems(null);

                                    if (Global.imeCore != null) {
                                        synchronized (Global.imeCore) {
                                            Global.imeCore.PlQueryCmd(0, 3);
                                            Global.imeCore.PlQueryGetEmailSuffix();
                                            candState.refreshCountFromCore();
                                        }
                                        inputBarState
                                                .setEngineMode((byte) 2);
                                        Global.ekvFlag = true;
                                        inputStat.mode = 1;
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
                        // Other groups ask the core for match info: entry 0 is used as the
                        // composing length and entry 1 as the split point in the input bar.
                        int[] matchInfo;
                        synchronized (Global.imeCore) {
                            matchInfo = Global.imeCore.PlMatchInfo(cString.index);
                        }
                        // Phrase candidates commit buffer and text, continue association or reset,
                        // then clear and flush the code handler.
                        if (cString.isPhrase()) {
                            commitText(inputBarState.getInputBufferText());
                            commitText(text);

                            queueCoreInput(cString);
                            if (candState.isCandEmpty()) {
                                composingText = null;
                                inputCodeHandler.reset();
                                listState.setItems(null);
                                // Back to Chinese mode
                                inputBarState.setEngineMode((byte) 1);
                                candState.refreshCandidates(false, 0, false);
                            } else {
                                resetState();
                            }
                            inputCodeHandler.clearBuffer();
                            inputCodeHandler.flushEngine();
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
                                applyCandidateState(cString.value, cString.index, true, null);
                            }
                        } else {
                            // Engine mode 5 commits over the whole raw input instead of the core's
                            // split point.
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

                            // Keys still in the input bar rerun candidate building for the rest.
                            // Otherwise the candidate is queued, an open panel 1 closes, and
                            // candidate state continues from the buffer text.
                            if (inputBarState.getCurrentKeyAction() != null) {
                                candState.clearCount();
                                listState.setSelectedIndex(0);
                                if (Global.keyboardType == 1) {
                                    imeService.softKeyboardView.setItems(null);
                                }
                                handleKey((KeyAction) null);

                            } else {
                                queueCoreInput(cString);
                                if (inputStat.panelMode == 1) {
                                    handleKey(4);
                                }

                                inputCodeHandler.setComposingLength(
                                        inputBarState.getSegmentCount());

                                text = inputBarState.getInputBufferText();
                                if (text != null && text.length() > 0) {
                                    // lookupAlternateValue returns null unless alphabet lookup is
                                    // on for input type 35, so the buffer text is the usual
                                    // result.
                                    String alternative = lookupAlternateValue(cString);
                                    if (alternative == null) {
                                        alternative = text;
                                    }
                                    applyCandidateState(alternative, cString.index, true, null);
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
                    // Keyword easter eggs load after every mode 1 or 2 commit.
                    if (Global.imeCore != null) {
                        PanelEasterEggHandler.getInstance().loadEggs(Global.imeCore.findKeywordEgg());
                    }
                    break;
                case 3:
                    // Mode 3 clears ekvFlag and queries match info, prompting only while
                    // prediction is off.
                    Global.ekvFlag = false;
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
                            if (ImePref.key12Level == 2 && candState.getCount() == 1
                                    && !cString.isYanLX()) {
                                applyCandidateState(text, cString.index, false, matchInfo);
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
                            // A cached location prefix is used once and cleared.
                            String loc = "";
                            if (Global.cachedLocation != null) {
                                loc = Global.cachedLocation;
                            }
                            Global.cachedLocation = null;
                            commitText(loc + text);
                            if (candState.isCandEmpty()) {
                                composingText = null;
                                inputCodeHandler.reset();
                                listState.setItems(null);
                                // Back to Chinese mode
                                inputBarState.setEngineMode((byte) 1);
                                applyCandidateState(text, cString.index, false, matchInfo);
                            } else {
                                // With key12Level above 0, a digit first character switches to raw
                                // digit mode and turns prediction on, so "3" enters digit mode
                                // while "a" resets; non-ASCII text continues prediction.
                                if (ImePref.key12Level > 0) {
                                    if (firstChar > 0 && firstChar < 0x80) {
                                        if (firstChar >= '0'
                                                && firstChar <= '9') {
                                            // Enter digit mode
                                            candState.setRawMode();
                                            clearInputBar();
                                            Global.featureFlags[9] = true;
                                            refreshInputState();
                                        } else {
                                            resetState();
                                        }
                                    } else {
                                        applyCandidateState(text, cString.index, false, matchInfo);
                                    }
                                } else {
                                    resetState();
                                }
                            }
                            if (inputStat.panelMode == 1) {
                                handleKey(4);
                            }
                        } else {
                            resetState();
                            if (inputStat.panelMode == 1) {
                                handleKey(4);
                            }
                        }
                    }
                    // More candidates are dismissed only in panel mode 1 when the keymap does
                    // not use the factory.
                    if (inputStat.panelMode == 1
                            && !keymap.useFactory) {
                        imeService.moreCandidateView.dismiss();
                    }
                    if (Global.imeCore != null) {
                        PanelEasterEggHandler.getInstance().loadEggs(Global.imeCore.findKeywordEgg());
                    }
                    break;
                default:
                    resetState();
                    break;
            }
        }
    }

    private void queueCoreInput(CoreString coreString) {
        // Remembers the chosen string. Cloud items are dropped and the request finished unless the
        // cloud data matches the new buffer, or method type 1 is in pinyin-correct state.
        candState.setCurrentString(coreString);
        boolean isPinyinCorrect;
        synchronized (Global.imeCore) {
            int count = Global.imeCore.PlGetExFlag(coreString.index);
            // isPinyinCorrect is flag 1 of the core's extended flags for this index.
            isPinyinCorrect = MathUtils.containsFlag(count, 1);
        }
        CloudDataManager.lastSubmitWords = inputBarState.getInputBufferText();
        if (!CloudDataManager.getInstance().matchAssociateCoreString(inputBarState
                .getInputBufferText()) && (Global.inputMethodType != 1 || !isPinyinCorrect)) {
            CloudDataManager.getInstance().clearItems();
            imeService.cloudRequester.finishRequest(true);
        }
    }

    /**
     * Returns null unless alphaLookup is on and the input type is 35.
     */
    public String lookupAlternateValue(CoreString cString) {
        String str = null;
        if (ImePref.alphaLookup && Global.imeService.inputStat.inputType == 35) {
            CoreString alternative = new CoreString();
            Global.imeCore.getStr(alternative, cString.index, false);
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
        // hintActive is set for both showing and clearing, so the next updateDisplay or
        // refreshAfterEdit acts on it.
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
            // The position is the keymap's popup point when hintFirst is set. Otherwise x is the
            // screen center and y is minus half of the screen height left after the status bar and
            // hint.
            if (keymap.hintFirst) {
                hintX = imeService.softKeyboardView.keymap.popupX;
                hintY = imeService.softKeyboardView.keymap.popupY;
            } else {
                // For example width 1080 gives x 540; height 1920, status bar 60 and hint 200 give
                // y = -(1660 >> 1) = -830.
                hintX = Global.screenWidth >> 1;
                hintY = 0 - ((Global.screenHeight - Global.statusBarHeight - hintView.hintHeight)
                        >> 1);
            }
            // Adding the offset and subtracting half the hint width makes hintX the hint's left
            // edge.
            hintX += hintView.hintOffsetX;
            hintX -= hintView.hintWidth >> 1;
        }
    }

    public final void selectHintItem(int relativeX) {
        hintView.selectAtX(relativeX);
    }

    public final void commitChosenMoreKey(int x, int y) {
        // A chosen more key goes to the latin manager as a press and a release at (x, y); the hint
        // then closes either way.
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

    public void clearCandidates() {
        candState.resetState();
    }

    public final void showIntlBar(KeyboardExt keyboard) {
        // Reset all candidate related state
        if (candState.hasCandidates() || Global.ekvFlag) {
            resetState();
        }
        keyRepeatCount = 0;
        // With hint text enabled, the bar takes the whole screen width at the status rect top.
        // Otherwise an active hint clears.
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
            hintView.showAt(imeService.getKeymapViewManager().getAnchorView(), 0, Global.statusRect.top);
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
        // Candidates are cleared first. A null popupChars closes the panel, and with commitChosen
        // false the chosen string is committed by updateHintPanel.
        clearCandidates();
        if (keymap.hasHintText) {
            if (keymap.hintActive) {
                hintView.setHintStr(null);
            }
            hintView.setBarChars(popupChars, prefixChars, prefixWidth, clearInBg);
        }
        updateHintPanel(popupChars == null, !commitChosen);
    }

    public final void showStringsHint(String[] pinyinLabels, int initialIndex, boolean showInBg) {
        clearCandidates();
        keyRepeatCount = 0;
        if (keymap.hasHintText) {
            if (keymap.hintActive) {
                hintView.setHintStr(null);
            }
            // toCommit below is !showInBg, and a null label array closes the panel.
            hintView.setBarStrings(pinyinLabels, initialIndex);
        }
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
                // Codes 720945 to 720950 are category 0xB0000 values 49 to 54, logged as
                // (byte)(code - 720945 + 240); for example 720947 gives 242, cast to a byte.
                if (currentAction != null && currentAction.code >= 720945
                        && currentAction.code <= 720950) {
                    byte code = (byte) (currentAction.code - 720945 + 240);
                    Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 3, code);
                }
                // commit text
                if (toCommit) {
                    // handleStringInput may record the chosen string's first character as a recent
                    // symbol before it is committed.
                    handleStringInput(0, hintView.getChosenStr());
                    commitText(hintView.getChosenStr());
                }
                keymap.hintShowing = false;
                hintView.notifyKey((byte) 1);
                hintView.hideHint(false);
            } else {
                // Otherwise the panel stays open over the full width at the status rect top.
                imeService.softKeyboardView.removeCallbacks(hintView);
                hintView.hideHintWithOptions(true, false);
                if (currentAction != null) {
                    Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 3, (byte) currentAction.code);
                }
                keymap.hintShowing = true;
                hintView.hintWidth = Global.screenWidth;
                hintView.notifyKey((byte) 0);
                // Position at status bar
                hintView.showAt(imeService.getKeymapViewManager().getAnchorView(), 0,
                        Global.statusRect.top);
            }
        } else if (keymap.hintActive) {
            hintView.setHintStr(null);
            hintView.hideHint(true);
        }
    }

    public final boolean isPendingSymbolState() {
        CoreString cString = candState.getCurrentString();
        // True when the current core string has index -19, the kind that handleInput commits
        // through composing text.
        return candState.hasCurrentCoreString() && cString != null
                && cString.index == -19;
    }

    public final void resetPendingState() {
        // Runs only while commitMode is above 0: finishes composing, ends any multi-tap cycle,
        // starts the runner with -1 and undoes one-shot shift.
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
            // The input bar stays, redrawn, while a pointer is down with a composition or in mode
            // 3; otherwise it hides.
            if ((Global.imeService.keymapState.pointerDown && Global.featureFlags[4])
                    || inputStat.mode == 3) {
                refreshComposition();
            } else {
                inputBarView.hideAndNotify();
            }
        }

        // Clear all cached data
        EmojiBitmapCache.clearCache();

        // panelMode and stateFlags are cleared last, after the views and caches.
        inputStat.panelMode = 0;
        keymap.stateFlags = 0;
    }

    public final int[] matchCandidateInfo(int index, boolean prompting) {
        // With prompting false, match info is queried; with prediction on, the composing length is
        // set and commands 1 and 43 are sent for this index. A result counts as valid whenever the
        // core exists.
        int[] matchInfo = null;
        boolean validMatchData = false;
        if (!prompting) {
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    matchInfo = Global.imeCore.PlMatchInfo(index);
                    if (Global.featureFlags[9]) {
                        if (inputCodeHandler != null) {
                            if (matchInfo != null && matchInfo.length > 2) {
                                inputCodeHandler.setComposingLength(matchInfo[0]);
                            }
                        }
                        Global.imeCore.PlQueryCmd(index, 1);
                        Global.imeCore.PlQueryCmd(0, 43);
                    }
                    validMatchData = true;
                }
            }
        } else {
            // With prompting true, the handwriting drawer shows, traces are logged for
            // non-negative indexes, and the result is valid only with at least two entries while
            // the core still has candidates.
            if (imeService.softKeyboardView != null) {
                if (imeService.softKeyboardView.handWritingComposeDrawer != null) {
                    imeService.softKeyboardView.handWritingComposeDrawer.show();
                }
            }
            // Set trace data for handwriting
            if (index >= 0) {
                if (Global.imeCore != null) {
                    byte[] traces = Global.imeCore.PlHandWritingEncodePoints(index);
                    Stats.get(LogcatSxStats.class).append(traces);
                }
            }

            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    matchInfo = Global.imeCore.PlMatchInfo(index);
                    int coreCount = Global.imeCore.PlCount(0);
                    validMatchData = (matchInfo != null && matchInfo.length >= 2 && coreCount > 0);
                    Global.imeCore.PlQueryCmd(index, 1);
                    Global.imeCore.PlQueryCmd(0, 43);
                }
            }
        }

        // Non-prediction mode applies the composing length here from entry 0 when more than two
        // entries came back.
        if (validMatchData) {
            if (inputCodeHandler != null && matchInfo != null && matchInfo.length > 2) {
                if (!Global.featureFlags[9]) {
                    inputCodeHandler.setComposingLength(matchInfo[0]);
                }
            }
        }

        return matchInfo;
    }

    private final void sendStringInput(String text) {
        // Commits with an engine flush, records the text as a recent symbol on type 1 with option
        // 1812, and places the cursor between an opening pair.
        commitString(text, true);

        if (Global.keyboardType == 1 && Global.option.getFlag(1812)
                && Global.recSymbolHandler != null) {
            Global.recSymbolHandler.addSymbol(text, keymap.keymapType);
        }

        handleBracketInput(text);
    }
	
	//第二功能键对应的字符，按字母a-z排列
	private final static int[] CHAR_CODES = {
		26085, 26376, 37329, 26408, 27700, 28779, 22303,
		31481, 25096, 21313, 22823, 20013, 19968, 24339,
		20154, 24515, 25163, 21475, 23608, 24319, 23665,
		22899, 30000, 38627, 21340, 37325
	};
	
	
	
	public void handleBracketInput(String bracketStr){
		if(isPairOpening(bracketStr)){
			moveCursorBetweenPair(bracketStr);
		}
	}

	private void moveCursorBetweenPair(String bracketStr) {
		// Only two-character strings qualify.
		if (bracketStr == null || bracketStr.length() != 2) {
			return;
		}
		// If the character before the cursor equals the pair's closing character, the cursor moves
		// back one; after committing "()" it lands between them.
		CharSequence textBeforeCursor = ImeInputConnHelper.getInstance().getTextBeforeCursor(1,
				0);
		char second = 0;
		if (textBeforeCursor != null && textBeforeCursor.length() > 0) {
			second = textBeforeCursor.charAt(0);
		}
		if (second == bracketStr.charAt(1)) {
			imeService.getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_ALT_ON);
			int cursorPos = getCursorPosition();
			imeService.getCurrentInputConnection().setSelection(
					cursorPos - 1, cursorPos - 1);
		}
		
	}

	private boolean isPairOpening(String bracketStr) {

		if (bracketStr == null || bracketStr.length() != 2) {
			return false;
		}
		char first = bracketStr.charAt(0);
		// Non-alphanumeric pairs whose closing char follows the opening one, like '(' and ')',
		// match the first test; '{', '<', '[' and their full-width forms are two code points apart,
		// and '"' closes with itself, so they are listed by name.
		if((first + 1 == bracketStr.charAt(1) && !Character.isLetterOrDigit(first)) || first == '{' || first == '<' || first == '['
				|| first == '｛' || first == '＜' || first == '［' || first == '"'){
			return true;
		}
		return false;
				
	}
	
	
	//清除ime内部状态
	public final void clearState() {
		// Leaves symbol mode, drops the candidate-shown flag and hides the hint.
		this.keymap.symbolMode = false;
		this.candidateActive = false;
		if (this.hintView != null){
			this.hintView.hideHint(true);
		}
	}

	public final void dismissAllDialogs() {
		if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
			Global.keymapPopupView.dismiss();
		}
		
		if (optionDialog != null) {
			optionDialog.close();
			this.optionDialog = null;
		}
		
		if(deleterDialog != null){
			deleterDialog.close();
		}
		
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		// Exceptions from dismissing the float popup are swallowed, so the later dialogs still
		// close.
		try {
			if (Global.floatPopupWindow != null && Global.floatPopupWindow.isShowing()) {
				Global.floatPopupWindow.dismiss();
			}
		} catch (final Exception e) {
		}
		
		if(Global.confirmDialog != null && Global.confirmDialog.isShowing()){
			Global.confirmDialog.dismiss();
		}
		
		this.hideUcSearchRedirection();
		dismissThemeOrnIfNeeded();
	}

	// 键盘可见且有候选时关闭主题装饰视图
	public final void dismissThemeOrnIfNeeded() {
		if(Global.imeService.softKeyboardView == null || !Global.imeService.softKeyboardView.isShown() || candState.getCount() <= 0 || themeOrnView == null){
			return;
		}
		themeOrnView.dismiss();
	}

	private final void commitCandidate() {
		String resultStr = null;
		// Dynamic touch rects are cleared, then the text commits only when the input bar can be
		// filled from candidate state.
		SkinTouchAreaCorrector.getInstance().cleanDynamicRects();
		if (inputBarState.fillCandidate(true, candState)) {
			// Type 17 commits nothing in sub state 2, types 33 and 35 commit the current
			// candidate's value, and others commit the input bar's display text. Space mode 1 then
			// runs key 4.
			switch (inputStat.inputType) {
				case 17:
					if (inputStat.subState == 2) {
						resultStr = null;
						break;
					}
					resultStr = inputBarState.buildDisplayText(false);
					break;
				case 33:
				case 35:
					resultStr = candState.getCurrentString().value;
					break;
				default:
					resultStr = inputBarState.buildDisplayText(false);
					break;
			}
			if (resultStr != null && resultStr.length() > 0)
				commitText(resultStr);

			resetState();
			if( inputStat.spaceMode == 1 )
				handleKey( 4 );
		}
	}
	
	public final void handleKey(KeyAction action) {
		// A null action reruns finishInput on the current input bar without a new key, whenever
		// the input type maps to a positive mode.
		handleKeyWithFlag(action, false);
	}

	public final void handleKeyWithFlag(KeyAction action, boolean searchFlag) {
		// Maps input type to engine mode: 33 to 1, 34 to 3, 38 to 10 and 39 to 11. Type 35 gives 4
		// outside Chinese mode and keeps 5 in it. Type 54 follows lastType 33 or 35 the same way,
		// and any other lastType falls into the default. Every other type gives 0, which drops the
		// key.
		byte n = 5;

		switch (inputStat.inputType) {
			case 33 :
				n = 1;
				break;
			case 34 :
				n = 3;
				break;
			case 35 :
				if( !Global.chineseMode )
					n = 4;
				break;
			case 38 :
				n = 10;
				break;
			case 39 :
				n = 11;
				break;
			case 54 :
				if( inputStat.lastType == 33 ) {
					n = 1;
					break;
				}
				if( inputStat.lastType == 35 ) {
					if( !Global.chineseMode )
						n = 4;
					break;
				}
				// 其他基础模式按默认处理
			default :
				n = 0;
				break;
		}
		
		handleKeyWithCount(action, n, searchFlag);
	}

	public void handleKeyWithCount(KeyAction action, byte count, boolean searchFlag){

		// A count of 0 or less does nothing. searchFlag with active search input hands the key to
		// the core thread; otherwise finishInput runs on this thread.
		if (count > 0){
			if (searchFlag && this.isSearchInputActive()) {
				this.startSugInput(action, count);
			}
			else{
				this.finishInput(action, count);
			}
		}
	}

	private final void commitPlainKey() {
		boolean validChar = false;
		String hintText = null;
		// Only shows or clears the hint for the pressed key; nothing is committed here.
		if( currentAction.code != 0 ) {
			// The category is taken from bits 16 to 23 and the content from the low 16 bits; for
			// example 0x10041 is category 0x10000, the label case, with content 0x41.
			int commitType = currentAction.code & 0xff0000;
			int commitContent = currentAction.code & 0xffff;
			// Direct keys and keymaps without active hints show no hint.
			if (keymap.hintActive && !currentAction.isDirect) {
				switch (commitType) {
					case 0 :
						if( commitContent == 0 ) {
							validChar = false;
							break;
						}

						//==虚拟键盘被敲了，显示tip时后仍需要屏蔽不可用键
						if( !isKeyEnabled() ) {
							validChar = false;
							break;
						}

						//==大小写状态为1或2时字母显示为大写
						if( commitContent >= 'a'
								&& commitContent <= 'z'
								&& (currentAction.caseState == 2
									||	currentAction.caseState == 1) )
							commitContent -= 32;
						// For example content 97 with case state 1 becomes 65 and shows as "A".
						hintText = String.valueOf((char)commitContent);
						validChar = true;
						break;
					case 65536 :
						//==按键标签
						hintText = currentAction.label;
						validChar = true;
						break;
					case 720896 :
						//==笔画字符
						hintText = String.valueOf(STROKE_CHARS[ commitContent & 0x000F ]);
						validChar = true;
						break;
				}
			}
			if( validChar )
				showHint(String.valueOf(hintText), false);
			else
				showHint(null, true);
		}else{
			showHint(null, true);
			mWaitingRunner = false;
		}

	}

	//多次点击循环输入的按键处理
	private final void commitMultiTapKey() {
		boolean validChar = false;
		String hintText = null;
		if( currentAction.code != 0 ) {
			int commitType = currentAction.code & 0xff0000;

			//==优先取keymap中按键配置的字符
			int keymapContent = -1;
			// Custom layouts skip the keymap's field value and use the action code.
			if(inputStat.isCustomLayout())
				keymapContent = -1;
			else
				keymapContent = Global.imeService.softKeyboardView.keymap
						.getKeyFieldValue(currentAction.keyId, currentAction.button);
			int commitContent = -1;
			if( keymapContent != -1 ){
				commitContent = keymapContent & 0xffff;
			}else{
				commitContent = currentAction.code & 0xffff;
			}
			
			// Repeat events keep the current cycle position instead of advancing it.
			if( inputStat.multiTap ){
				if( !currentAction.isRepeat )
				{
					if( keyRepeatCount == currentAction.keyId )
					{
						//==点击同一键时在循环序列中前进
						if( cycleSize > 1 )
						{
							imeService.startRunner(-1);
							if( candState.hasCandidates() )
								this.resetState();
							cycleIndex++;
							if( cycleIndex >= cycleSize )
								cycleIndex = 0;
						}
					}
					else
					{
						//==点击不同键需要重新生成一个字符循环序列
						this.resetPendingState();

						if( candState.hasCandidates() )
							this.resetState();
						keyRepeatCount = currentAction.keyId;
						logKeymapMismatch();
						// A text value id above 65535 cannot be a char, so cycling is switched off
						// for that key.
						if (imeService.softKeyboardView.keymap.keys[keyRepeatCount].textValueId > 65535){
							//==按键配置超出字符范围
							cycleSize = 0;
							keyRepeatCount = 0;
						}
						else{
							char[] chrs = imeService.softKeyboardView.keymap.keys[keyRepeatCount].collectKeyChars(true);
							//==获取输入循环，下标15为循环长度
							cycleSize = chrs[15];
							cycleChars = new int[cycleSize];
							byte j = 0;	//填入下标
							byte k = 0;	//下标5的字符作为循环初始下标
							// Example: non-zero chars in slots 0, 2 and 6 fill cycleChars in that
							// order, and k is 2, the number of chars before slot 5, so the cycle
							// starts at the slot-6 char.
							for( byte i=0; i<15; i++ ){
								if( i == 5 )
									k = j;
								if( chrs[i] != 0 ) {
									cycleChars[j] = chrs[i];
									j++;
								}
							}
							if( cycleSize > 1 )
								cycleIndex = k;
							else {
								cycleIndex = 0;
								keyRepeatCount = 0;
							}
						}
					}
				}
				// With a cycle, the current cycle char replaces the action code and the content,
				// and the category becomes 0, so it is hinted like a plain char.
				if( cycleSize > 1 )
				{
					if( cycleIndex >= cycleSize || cycleIndex < 0 )
						cycleIndex = 0;
					currentAction.code = cycleChars[cycleIndex];
					commitMode = 0;
					commitContent = cycleChars[cycleIndex];
					commitType = 0;
				}
			}

			if( keymap.hintActive && commitMode == 0 && !currentAction.isDirect ) {
				switch (commitType) {
					case 0 :
						if( commitContent == 0 ) {
							validChar = false;
							break;
						}

						//==虚拟键盘被敲了， 显示tip时后仍需要屏蔽不可用键
						if( !isKeyEnabled() ) {
							validChar = false;
							break;
						}

						if( (inputStat.inputType == 38
								||	inputStat.inputType == 39)
								&& currentAction.button == 2 ) {
							//==第二功能键映射为特殊字符
							if( inputStat.inputType == 38 ) {
								if( InputTypeManager.keyMap != null )
									commitContent = InputTypeManager.keyMap.get(commitContent, commitContent);
							}
							else {
								// Type 39 maps a second-button letter by its offset from 'a'; for
								// example 'c' gives CHAR_CODES[2], and offsets outside 0 to 25
								// keep the letter.
								int delta = commitContent-'a';
								if( delta < CHAR_CODES.length && delta >= 0 )
									commitContent = CHAR_CODES[delta];
							}
							hintText = String.valueOf((char)commitContent);
							validChar = true;
							break;
						}

						//==大小写状态为1或2时字母显示为大写
						if( commitContent >= 'a' && commitContent <= 'z'
								&& (currentAction.caseState == 2
									|| currentAction.caseState == 1) )
							commitContent -= 32;
						hintText = String.valueOf((char)commitContent);
						validChar = true;
						break;
					case 65536 :
						//==按键标签
						hintText = currentAction.label;
						validChar = true;
						break;
					case 720896 :
						//==笔画字符
						hintText = String.valueOf(STROKE_CHARS [ commitContent & 0x000F ]);
						validChar = true;
						break;
				}
			}

			if( validChar )
				showHint(String.valueOf(hintText), false);
			else
				showHint(null, true);

		}else{
			showHint(null, true);
			mWaitingRunner = false;
		}

	}

	//==记录按键下标超出keymap范围的情况
	private void	logKeymapMismatch(){
		// Logs only when keyRepeatCount is past the end of the keys array, as
		// class|code|keyId|rowId|length, plus |indexName when set, under id 6147.
		if (imeService != null
				&& imeService.softKeyboardView != null
				&& imeService.softKeyboardView.keymap != null){
		KeyMap map = imeService.softKeyboardView.keymap;
		if (map.keys == null)
			return;
		if (keyRepeatCount < map.keys.length)
			return;
		final StringBuilder str = new StringBuilder(
				map.getClass().getSimpleName());
		str.append("|").append(currentAction.code);
		str.append("|").append(currentAction.keyId);
		str.append("|").append(currentAction.rowId);
		str.append("|").append(map.keys.length);
		if (keymap.indexName != null)
			str.append("|").append(keymap.indexName);
		ThemeStatLogger.log(6147, str.toString());
		}
	}
	
	private void adjustKeyCode(KeyAction action){
		int ret = action.code;
		// Type 35: digits typed during a composition with the input skin active, not direct and
		// unchanged, are marked directDigit. With ASCII input on, an apostrophe becomes 'z', and
		// '*' does too outside Chinese mode. Type 33 only applies the digit rule.
		switch( inputStat.inputType ){
			case 35 :
				if( ret != 0x0027 && ret != 0x002A )
				{
					if( ret >= 0x0030 && ret <= 0x0039
							&& Global.featureFlags[4]
							&& SkinStatus.isInputSkinActive()
							&& !action.isDirect
							&& action.code == ret )
						action.directDigit = true;
					break;
				}
				if(isAsciiInputOn()){
					if( ret == 0x002A )
					{
						if( !Global.chineseMode)
							action.code = 0x007A;
						break;
					}
					action.code = 0x007A;
				}
				break;
			case 33 :
				if( ret >= 0x0030 && ret <= 0x0039
						&& Global.featureFlags[4]
						&& SkinStatus.isInputSkinActive()
						&& !action.isDirect
						&& action.code == ret )
					action.directDigit = true;
				break;
			default :
				break;
		}
	}
	
	private boolean isAsciiInputOn(){
		return Global.featureFlags[4] || capsLocked;
	}
	
	private boolean isCommittable(KeyAction action){
				
		// Direct keys and a to z always qualify. Digits qualify with a composition, except in type
		// 34, where they never do. Apostrophe and '*' qualify with ASCII input on, and apostrophe
		// also in type 33 sub state 1.
		int ret = action.code;
		
		if(action.isDirect){
			return true;
		}
		
		if (ret >= 0x0030 && ret <= 0x0039)
		{
			//数字直接可用的情况
			if( inputStat.inputType != 34 )
				return Global.featureFlags[4];
		}
		else if (ret >= 0x0061 && ret <= 0x007A)
		{
			return true;
		}
		else if (ret == 0x0027 || ret == 0x002A)
		{
			if (isAsciiInputOn() || (ret == 0x0027 && inputStat.inputType == 33
					&& inputStat.subState == 1)){
				return true;
			}
		}
		return false;
	}
	
	private boolean isSearchInputActive(){
		// Keyboard type 1, input type 33 and the search service off; only then do keys go through
		// the core thread and waitForCoreThread block.
		return Global.keyboardType == 1
				&& inputStat.inputType == 33 && !Global.imeService.isSearchServiceOn();
	}
	private boolean boolHwKeyDisplaySymbolBoard;
	private boolean listCandidateChosen;
	private boolean boolFloatMode;

	private final boolean processKeyEvent() {
		// inSubList starts true and only the default branch can change it; it becomes the redraw
		// flag in processKeyEvent2.
		boolean inSubList = true;
		// A delete that left symbol mode in handleCursorKey swallows this next key.
		if (boolHwKeyDisplaySymbolBoard) {
			boolHwKeyDisplaySymbolBoard = false;
			currentAction.reset();
			currentKey.reset();
		} else {
			// Keys that are not committed directly wait for the core thread to finish its queued
			// work.
			if (!isCommittable(currentKey)) {
				waitForCoreThread();
			}
			Global.lastKeyCode = currentKey.code;
			// the high bits select the key category, the low bits hold its value
			final int keyType = currentKey.code & 0x00FF0000;
			// For example 0xF0024 gives keyType 0xF0000 and keyValue 36, the delete key.
			int keyValue = currentKey.code & 0x0000FFFF;
			// directInput comes from shouldHandleKey. The count computed next is 1 only for delete
			// with no keys in the bar and prediction off, which lets deleteHintState become 1
			// below.
			directInput = shouldHandleKey(keyType, keyValue);
			// set when the delete key arrives with an empty input bar
			final int count = keyValue == 36 && inputBarState.getKeyCount() == 0
					&& !Global.featureFlags[9] ? 1 : 0;
			handleVoiceInput(keyType, (char) keyValue);
			// With option 1815 on type 1, keys not from source 2 are counted per keymap type 1 to
			// 14, in counters 1656 to 1669.
			if (Global.option.getFlag(1815)
					&& Global.keyboardType == 1) {
				if (currentKey.keySource != 2) {

					final int index = keymap.keymapType;
					if (index > 0 && index <= 14) {
						Global.option.addCount(1656 + index - 1);
					}
				}
			}
			// The pending buffer commits before every key except category 0xE0000 and delete in
			// category 0xF0000.
			if (keyType != 0xF0000 || keyValue != 36) {
				if (keyType != 0xE0000)
					inputCodeHandler.commitBuffer();
			}
			final CoreString candString = candState.getCurrentString();
			switch (keyType) {
			// Text key. With a composition and an available candidate, that candidate value is
			// kept to commit first. Pair openers such as "()" commit in two halves and put the
			// cursor between them.
			case 0x10000: {
				String dictCand = null;
				if (Global.featureFlags[4] && candState.hasCandidates()
						&& candString != null && candString.isAvailable()) {
					dictCand = candString.value;
				}
				resetState();
				if (Global.keyboardType == 1) {
					if (Global.option.getFlag(1812)
							&& Global.recSymbolHandler != null) {
						Global.recSymbolHandler.addSymbol(
								currentKey.text,
								keymap.keymapType);
					}
				}
				final String constStr = currentKey.text;
				if (isPairOpening(constStr)) {
					if ((dictCand == null) || (constStr.length() != 2))
						commitText(constStr);
					else {
						// The kept candidate goes out only for type 17 sub mode 1, groups other
						// than 16, or a pending symbol state; otherwise only the pair is
						// committed.
						if ((inputStat != null
								&& ((inputStat.inputType == 17 && inputStat.subMode == 1)
										|| inputStat.primaryMode != 16)) || isPendingSymbolState())
							commitText(dictCand);
						commitText(constStr.substring(0, 1));
						commitText(constStr.substring(1));
					}
					moveCursorBetweenPair(constStr);
				} else {
					if (dictCand != null)
						commitText(dictCand);
					commitText(constStr);
				}
				break;
			}

			// Keymap jump: the text after its first two chars names the target keymap, which loads
			// through state 52.
			case 0x20000: {
				final String tempStr = currentKey.text;
				if (tempStr != null) {
					resetState();
					final String partStr = tempStr
							.substring(2);
					keymap.indexName = partStr;
					imeService.softKeyboardView.setKeymapType((byte) 0, false);
					inputStat.setState((byte) 52);
					keymap.dirty = true;
				}
				break;
			}

			// Reruns candidate building; it is counted under 142 when the last list item is
			// selected and starts with the character the code checks.
			case 0x70000:
				if (Global.option.getFlag(1815)
						&& listState.getCurrentIndex() == listState.getLastIndex()
						&& listState.getSelectedItem() != null
						&& listState.getSelectedItem().charAt(0) == '\u82f1') {
					Global.option.addCount((short) 142);
				}
				handleKey((KeyAction) null);
				break;

			case 0x80000:
			case 0xE0000: {
				boolean inCandOperationMode;
				// Candidate-operation mode means key-handling mode 2 or handwriting mode.
				if (inputStat.mode != 2
						&& !Global.hwMode) {
					inCandOperationMode = false;
				} else {
					inCandOperationMode = true;
				}
				// In that mode the candidate value is logged as a recent symbol unless it carries
				// flag 8.
				if (inCandOperationMode && Global.recentSymbolManager != null) {
					if (candString != null && !candString.hasFlag((short) 8)) {
						Global.recentSymbolManager
								.recordSymbol(candString.value);
					}
				}
				// One-shot keys close the temporary keymap with key 4 first.
				if (currentKey.oneShot) {
					handleKey(4);
				}
				// Index -27 passes even without a value, since handleInput opens the operating
				// candidate's page for it.
				if (candString != null
						&& (candString.value != null
								|| candString.index == -27)) {
					if (inCandOperationMode) {
						// Emoji candidates adjust core relations, and flag-4 emoji then commit by
						// name. Other candidates commit as plain strings, with index -25 counted
						// separately.
						if (candString.isEmoji()) {
							applyEmojiCode(candString);
							if (candString.hasFlag((short) 4)) {
								if (Global.appTypeDetector.getType() != 2
										&& imeService != null
										&& imeService.isMmEdit() == false) {
									candString.value = AbsEmojiPicsManager
											.getInstance()
											.getEmojiName(
													candString.index,
													(byte) 1);
								}
								if ((null != AbsEmojiPicsManager
										.getInstance())
										&& AbsEmojiPicsManager.getInstance()
										.getPanelType() == 8
										&& !currentKey.oneShot) {
									Global.emojiCommitted = true;
								}
								Global.option.addCount((short) 302);
								handleEmojiInput(candString.value);
							}
						} else {
							if (candString.index == -25) {
								Global.option.addCount((short) 318);
							}
							sendStringInput(candString.value);
						}
						Global.lastCommitText = null;
						break;
					}
					// Outside candidate-operation mode the string goes through handleInput.
					handleInput(candString);
				}
				break;
			}

			// List mode 3 takes a user candidate from the current string. The bar then reruns
			// input, and once fully matched the display text commits through the code handler.
			case 0x90000: {
				String userCandidate = null;
				if (subList.listMode == 3) {
					userCandidate = candString.value;
					listCandidateChosen = true;
				}
				Stats.of(StatsReporter.class).recordElapsed((byte) 9);
				Stats.of(StatsReporter.class).recordByte(
						(byte) 9, (byte) 0x1,
						(byte) (subList.getSelectedIndex() + 1));
				if (null != userCandidate) {
					Stats.of(StatsReporter.class).recordString(
							(byte) 17, (byte) 0x5, userCandidate);
				}
				final String temp = inputBarState.buildDisplayText(false);
				finishInput(null, (byte) 2);
				if (true == inputBarState.isFullyMatched()) {
					String part = inputBarState.buildDisplayText(false);
					inputCodeHandler.setComposingText(part, false);
					inputCodeHandler.commitBuffer();
					if (null != userCandidate && temp != null
							&& temp.length() > 0) {
						// The candidate replaces the last char of the earlier display text; for
						// example "ab" and "X" give "aX", which is committed only in sub mode 1.
						final int backIndex = temp.length() - 1;
						userCandidate = temp.substring(0, backIndex) + userCandidate;
					}
					if (inputStat.subMode == 1) {
						commitText(userCandidate);
					}
					maybeAppendSpace(userCandidate, false);

					if (null != userCandidate) {
						logTraceInput(userCandidate);
					}
					resetState();
				}
				break;
			}

			case 0xA0000: {
				if (currentKey.oneShot) {
					handleKey(4);
				}
				String cand = null;
				int index;
				// Cand modes 1 and 2 with a composition commit the first candidate and take the
				// selected alt item only when that candidate's match reaches the end of the bar.
				// Without a composition, the pending state resets and the alt item is taken. The
				// sub list then resets if commitMode or composing is active, and otherwise only
				// loses focus and selection.
				switch (inputStat.candMode) {
				case 1:
				case 2:
					if (Global.featureFlags[4]) {
						if (candState.hasCandidates()) {
							imeService.copyFirstWord();
							final int[] matchInfo;
							synchronized (Global.imeCore) {
								matchInfo = Global.imeCore
										.PlMatchInfo(0);
							}
							if (inputStat.inputType == 35
									&& Global.inlineMode) {
								// Type 35 in inline mode treats the whole raw length as the match
								// end.
								matchInfo[1] = inputBarState
										.getRawLength();
							}
							if (inputBarState.isAtEnd(matchInfo[1])) {
								if (subList != null) {
									cand = subList
											.getSelectedAltItem();
									index = subList.getSelectedIndex();
									subList.reset();
								} else {
									index = 0;
								}
								if (Global.keyboardType == 1) {
									if (Global.option
											.getFlag(1812)
											&& Global.recSymbolHandler != null) {
										Global.recSymbolHandler.addSymbol(
												candString.value,
												keymap.keymapType);
									}
								}
								handleInput(candString);
							} else {
								if (subList != null) {
									subList.reset();
								}
								index = 0;
							}
						} else if (subList != null) {
							subList.reset();
							index = 0;
						} else {
							index = 0;
						}
						break;
					}
					resetPendingState();
					if (subList != null) {
						cand = subList.getSelectedAltItem();
						index = subList.getSelectedIndex();
						if (commitMode > 0 || candState.isComposing()) {
							subList.reset();
							break;
						}
						subList.clearFocus();
						subList.clearSelected();

					} else {
						index = 0;
					}
					break;
				case 3:
					if (subList != null) {
						cand = subList.getSelectedAltItem();
						index = subList.getSelectedIndex();
						subList.reset();
					} else {
						index = 0;
					}
					if (!Global.featureFlags[9] && candState.hasCandidates()) {
						imeService.copyFirstWord();
						handleInput(candString);
					}
					Global.queryHandWritingCmd();
					if (Global.featureFlags[56]) {
						if (imeService.softKeyboardView.handWritingComposeDrawer != null) {
							imeService.softKeyboardView.handWritingComposeDrawer
							.dismiss();
						}
					}

					break;
				default:
					if (subList != null) {
						cand = subList.getSelectedAltItem();
						index = subList.getSelectedIndex();
						subList.reset();
					} else {
						index = 0;
					}
					break;
				}

				if (candState.hasCandidates()) {
					resetState();
				}

				if (SmartReplyManager.getInstance().isReplyShowing()) {
					SmartReplyManager.getInstance().hideAll();
				}

				if (null != cand) {
					Stats.of(StatsReporter.class).recordElapsed((byte) 9);
					Stats.of(StatsReporter.class).recordByte(
							(byte) 9, (byte) 0x1,
							(byte) (index + 1));
					// Alt items can be commands. "Z+name" loads keymap name via state 52. "F" plus
					// a number runs that handleKey code, so "F4" runs key 4, while 0 or a
					// non-number does nothing. Anything else commits as an emoji path or as text.
					if (cand.startsWith("Z+")) {
						resetState();
						final String h = cand.substring(2);
						keymap.indexName = h;
						inputStat.setState((byte) 52);
						keymap.dirty = true;
					} else if (cand.startsWith("F")) {
						final String functionStr = cand.substring(1);
						int functionVal = 0;
						try {
							functionVal = Integer.parseInt(functionStr);
						} catch (Exception e) {
						}
						if (functionVal > 0) {
							handleKey(functionVal);
						}
					} else {
						int patchIndex = -1;
						if (null != AbsEmojiPicsManager.getInstance()) {
							patchIndex = AbsEmojiPicsManager.getInstance()
									.getPathIndex(cand);
						}
						// Emoji paths commit as a kind-1 name through handleEmojiInput, unless the
						// app type is 2 or isMmEdit is true, where the kind-3 name commits as
						// plain text.
						if (patchIndex >= 0) {
							if (Global.appTypeDetector.getType() != 2
									&& (null == imeService || false == imeService
									.isMmEdit())) {
								handleEmojiInput(AbsEmojiPicsManager
										.getInstance().getEmojiName(
												patchIndex,
												(byte) 1));
							} else
								sendStringInput(AbsEmojiPicsManager
										.getInstance().getEmojiName(
												patchIndex,
												(byte) 3));

						} else {
							sendStringInput(cand);
						}
					}
				}

				break;
			}

			case 0xB0000:
				// Codes 720945 to 720950 are logged as 240 to 245 before the key runs as an input
				// key through handleKey(KeyAction).
				if (currentKey.code >= 720945 && currentKey.code <= 720950) {
					Stats.of(StatsReporter.class).recordByte((byte) 8,
							(byte) 0x1, (byte) (currentKey.code - 720945 + 240));
				}
				handleKey(currentKey);
				break;

			// Enters candidate mode 3. Prediction, OCR, smart reply and the predictor are cleared,
			// isComposing is set, and the association word is taken from the candidate at the
			// number of codes held.
			case 0xC0000: {
				Global.featureFlags[9] = false;
				OcrCandView.getInstance().hide();
				SmartReplyManager.getInstance().reset();
				if (Global.imeService.candidateView != null
						&& Global.imeService.candidateView.candHandler != null) {
					Global.imeService.candidateView.candHandler.resetCandidateState(true);
				}
				imeService.getSmartPredictor().reset();
				final byte realKeyMode = inputStat.keyMode;
				// Key mode 37 also resets mode 0 and flag 8.
				if (realKeyMode == 37) {
					inputStat.mode = 0;
					Global.featureFlags[8] = false;
				}
				inputStat.candMode = 3;
				boolFloatMode = true;
				// Key modes 36 and 37 reuse Global.associateList as list items; other modes clear
				// them.
				if (realKeyMode != 36 && realKeyMode != 37) {
					listState.setItems(null);
				} else {
					listState.setItems(Global.associateList);
				}
				candState.reset();
				Global.isComposing = true;
				Global.associateWord = "";
				// count the codes currently held by the input handler
				int codeCount;
				// Counts the leading code slots; codes at 0, 1 and 2 give 3.
				for (codeCount = 0; inputCodeHandler.isCodeAt(codeCount); codeCount++) {
				}
				final String word = candState.getCandValue(codeCount);
				if (word != null) {
					Global.associateWord = word;
					// A word that is an emoji is replaced by its kind-1 name.
					if (AbsEmojiPicsManager.getInstance() != null) {
						int index = AbsEmojiPicsManager.getInstance().getIndex(Global.associateWord);
						if (index > -1) {
							Global.associateWord = AbsEmojiPicsManager.getInstance().getEmojiName(index, (byte) 1);
						}
					}
				}
				// The drawer shows only for key modes 36 and 37, with flag 55 off and a word
				// longer than one char.
				if (imeService.softKeyboardView.handWritingComposeDrawer != null && !Global.featureFlags[55]
						&& Global.associateWord.length() > 1) {
					if (realKeyMode == 36) {
						imeService.softKeyboardView.handWritingComposeDrawer.show();
					} else if (realKeyMode == 37) {
						imeService.softKeyboardView.handWritingComposeDrawer.show();
					}
				}
				refreshCandidates();
				break;
			}

			// Function key: the touch point and levels are logged with value+128, so delete (36)
			// logs 164. Handwriting mode then turns key 1 into key 4.
			case 0xF0000: {
				short[] touchInfo = { (short) (keyValue + 128), (short) currentKey.touchX,
						(short) currentKey.touchY };
				byte pressureLevel = AlphaUtils.toLevel(currentKey.pressure);
				byte areaLevel = AlphaUtils.toLevel(currentKey.touchArea);
				Stats.of(StatsReporter.class).recordShortsWithTail((byte) 36, (byte) 15, touchInfo,
						pressureLevel, areaLevel);
				if (Global.hwMode && keyValue == 1) {
					keyValue = 4;
				}
				handleKey(keyValue);
				break;
			}

			default: {
				// Plain chars: paired quotes on special keymaps go through the symbol filter.
				// Otherwise dispatchKey decides, and if it declines, the char commits directly and
				// directInput turns false.
				final boolean isCandVisible = Global.featureFlags[4];
				if (handleSymFilterKey(currentKey.code)) {
					break;
				}
				if (dispatchKey(currentKey)) {
					// On type 1, a special keymap commits the char when there was no composition,
					// and group 48 closes the temporary keymap with key 4.
					if (Global.keyboardType == 1) {
						if (keymap.isSpecialKey()) {
							if (!isCandVisible) {
								commitChar(currentKey.code);
								if (inputStat.primaryMode == 48) {
									handleKey(4);
								}
							}
						} else if (inputStat.primaryMode == 48) {
							handleKey(4);
						}
					}
					// inSubList turns false only when the state is active and search input is
					// active.
					inSubList = !ServiceLocator3.getState().isActive() || !isSearchInputActive();
					break;
				}
				commitChar(currentKey.code);
				directInput = false;
				break;
			}
			}
			// Delete on an empty bar that was handled directly sets deleteHintState 1, unless it
			// is already 2.
			if (Global.deleteHintState != 2 && directInput && count != 0) {
				Global.deleteHintState = 1;
			}
			// boolFloatMode from category 0xC0000 flushes the engine after the first key that was
			// not handled directly.
			if (boolFloatMode && !directInput) {
				inputCodeHandler.flushEngine();
				boolFloatMode = false;
			}
			// The hint detector sees events 1 and 5 for every key.
			if (hintDetector != null) {
				hintDetector.dispatchEvent((byte) 1,
						keyType, keyValue);
				hintDetector.dispatchEvent((byte) 5,
						keyType, keyValue);
			}
			clearPendingKey(keyType, keyValue);
			currentKey.reset();
		}
		return inSubList;
	}

	private boolean handleSymFilterKey(int code) {
		// Only special keymaps: a key that matches a paired-quote entry commits its mapped string,
		// after dropping candidates or committing the composition, and then closes the keymap with
		// key 4.
		if (keymap.isSpecialKey()) {
			if (mSymFilterHelper == null) {
				mSymFilterHelper = new SymFilterHelper();
			}

			ArrayMap<Character, String> map2 = mSymFilterHelper
					.getPairedQuotes();
			String content = null;
			for (Map.Entry<Character, String> entrySet2 : map2.entrySet()) {
				if (code == entrySet2.getKey().charValue()) {
					content = entrySet2.getValue();
					break;
				}
			}
			// The map returned by getPairedQuotes is cleared after each lookup.
			map2.clear();
			if (!TextUtils.isEmpty(content)) {
				if (candState.hasCandidates()) {
					candState.resetState();
				} else if (Global.featureFlags[4]) {
					commitCandidate();
				}
				sendStringInput(content);
				handleKey(4);
				return true;
			}
		}
		return false;
	}

	private void applyEmojiCode(CoreString string) {
		// Flag-4 emoji look up the kind-4 name of the current candidate and, when its index is
		// above 0, adjust the relation of its first char with 0. Flag-8 stickers adjust with the
		// package relation char and cell id only when both are set.
		if (string != null) {
			if (string.hasFlag((short) 4)) {
				if (Global.imeCore != null) {
					String name = AbsEmojiPicsManager.getInstance()
							.getEmojiName(candState.getCurrentString().index, (byte) 4);
					if (AbsEmojiPicsManager.getInstance().getIndex(name) > 0) {
						Global.imeCore.adjustEmojiRelation(AbsEmojiPicsManager.getInstance().firstChar(name), 0);
					}
				}
			} else if (string.hasFlag((short) 8)) {
				String value = string.value;
				if (value != null && value.length() > 0 && Global.emojiPkgManager != null) {
					char symbol = Global.emojiPkgManager.getRelationChar(value, string.index);
					int frequency = Global.emojiPkgManager.getCellId(value);
					if (symbol != '\0' && frequency > 0 && Global.imeCore != null) {
						Global.imeCore.adjustEmojiRelation(symbol, frequency);
					}
				}
			}
		}
	}

	private final boolean handleCursorKey(final int keyCode) {
		// Returns true when composition or candidates consumed the key, and false to let the
		// caller act on the editor. With flag 56 the handwriting drawer gets the key first.
		boolean dispatched;
		if (imeService.softKeyboardView.handWritingComposeDrawer != null && Global.featureFlags[56]
				&& imeService.softKeyboardView.handWritingComposeDrawer.handleKeyDown(keyCode)) {
			dispatched = true;
		} else {
			switch (keyCode) {
			case 36:
				if (null != hintDetector) {
					hintDetector.dispatchEvent((byte) 0, 983040, 36);
				}
				// Delete statistics: with keys in the bar the cursor is logged under 18, otherwise
				// the editor offset is logged under 19 from the extracted text.
				if (inputBarState.getKeyCount() > 0) {
					Stats.of(StatsReporter.class).recordByte(
							(byte) 18, (byte) 0x1, (byte) -92);
					Stats.of(StatsReporter.class).recordElapsed((byte) 18);
					Stats.of(StatsReporter.class).recordByte(
							(byte) 18, (byte) 0x06,
							(byte) inputBarState.getCursor());
				} else if (!getCandState().isComposing()) {
					Stats.of(StatsReporter.class).recordByte((byte) 19,
							(byte) 0x1, (byte) -92);
					ExtractedText extractedText = ImeInputConnHelper.getInstance()
							.getExtractedText(
									new ExtractedTextRequest(),
									0);
					if (extractedText != null) {
						Stats.of(StatsReporter.class).recordByte((byte) 19,
								(byte) 0x06,
								(byte) (extractedText.startOffset + extractedText.selectionEnd));
						logSelectionTrace(extractedText);
					}
				}
				// A character removed from the bar reruns candidate building: group 16 with mode
				// 2, and group 32 or special keymaps from list entry 0.
				if (inputBarState.deleteBackward()) {
					if (inputStat.primaryMode == 16) {
						finishInput(null, (byte) 2);
					} else if (inputStat.primaryMode == 32
							|| keymap.isSpecialKey()) {
						listState.setSelectedIndex(0);
						if (subList != null) {
							subList.reset();
						}
						handleKey((KeyAction) null);
					}
					return true;
				}
				// Composing text outside handwriting loses its last char. With an association word
				// in mode 3, core query 64 updates the strip. Otherwise the predictor may consume
				// the delete; returning false then makes handleDelete send DEL as well.
				if (candState.isComposing() && !Global.hwMode) {
					if (keymap.symbolMode) {
						keymap.symbolMode = false;
						boolHwKeyDisplaySymbolBoard = true;
					}
					if (null != hintDetector) {
						hintDetector.dispatchEvent((byte) 0, -1,
								1);
					}
					deleteComposingChar();
					if (inputStat.inputType == 17) {
						updateCommitText(null, true);
					}
					if (!TextUtils.isEmpty(Global.associateWord)
							&& inputStat.candMode == 3
							&& !Global.featureFlags[9]) {
						if (Global.imeCore != null) {
							synchronized (Global.imeCore) {
								Global.imeCore.PlQueryCmd(0, 64);
							}
						}
						Global.imeService.candidateView.update();
					} else {
						if (imeService.getSmartPredictor()
								.consumeDelete()) {
							return false;
						}
						resetState();
					}
					return true;
				}
				// Cand mode 1 without composing deletes a char and resets.
				if (inputStat.candMode == 1) {
					deleteComposingChar();
					resetState();
					return true;
				}
				break;

			case 38:
				// Space in mode 3 while composing commits the first candidate, or resets when none
				// shows, or clears composing when the count is 0; type 1 then runs key 4.
				if (inputStat.candMode == 3 && Global.isComposing) {
					if (inputStat.getCandCount() >= 1) {
						if (candState.hasCandidates()) {
							imeService.copyFirstWord();
							handleInput(candState.getCurrentString());
							if (currentKey.oneShot) {
								handleKey(4);
							}
						} else {
							resetState();
						}
					} else {
						clearComposing(true);
					}
					if (inputStat.inputType == 1) {
						handleKey(4);
					}
					return true;
				}
				// Modes below 2 outside handwriting: without leftKeyCommits on a non-type-2
				// keyboard, space commits the current candidate only with a composition. With
				// leftKeyCommits or on type 2, candidates commit first, the first string on
				// non-type-2 keyboards, or a space when it is missing.
				if (inputStat.candMode < 2
						&& !Global.hwMode) {
					if (Global.keyboardType != 2
							&& !ImePref.leftKeyCommits) {
						if (Global.featureFlags[4]) {
							if (candState.hasCandidates()) {
								handleInput(candState.getCurrentString());
								SkinTouchAreaCorrector.getInstance().exportMisKeyTrace();
								if (currentKey.oneShot) {
									handleKey(4);
								}
							} else {
								commitCandidate();
							}
							return true;
						}
						resetPendingState();
						resetState();
					} else {
						if (candState.hasCandidates()) {
							if (Global.keyboardType != 2) {
								final CoreString fistCand = candState
										.getFirstString();
								if (fistCand != null) {
									handleInput(fistCand);
								} else {
									commitText(String.valueOf(' '));
									resetState();
								}
							} else
								handleInput(candState.getCurrentString());
							if (currentKey.oneShot) {
								handleKey(4);
							}
							return true;
						}
						if (Global.featureFlags[4]) {
							commitCandidate();
							return true;
						}
						resetPendingState();
						resetState();
					}
				}
				// false makes handleKey commit a plain space.
				return false;

			case 39:
				// Return in mode 3 commits the first candidate unless prediction is on, then
				// resets and breaks, so the editor still gets the action.
				if (inputStat.candMode == 3) {
					if (inputStat.getCandCount() >= 1
							&& !Global.featureFlags[9]) {
						if (candState.hasCandidates()) {
							imeService.copyFirstWord();
							handleInput(candState.getCurrentString());
						}
					} else {
						clearComposing(true);
					}
					resetState();
					break;
				}
				// A game corpus confirmation takes the key; otherwise a composition commits and
				// consumes it.
				if (!GameKeyboardManager.getInstance().tryConfirmCorpusSetting()) {
					if (Global.featureFlags[4]) {
						commitCandidate();
						GameKeyboardManager.getInstance().recordCurrentText();
						return true;
					}
					if (inputStat.candMode < 2
							&& !Global.hwMode) {
						if (candState.isComposing()) {
							resetState();
						} else if (inputStat.candMode == 1) {
							resetState();
						}
					}
					GameKeyboardManager.getInstance().recordCurrentText();
				}
				break;

			case 40: {
				// Clear logs the cloud result as unused (4), then empties the composition; it
				// returns true only when something was composing.
				CloudOutputService result = CloudDataManager.getInstance().getResult();
				if (result != null && result.getSugAction() == null) {
					CloudDataManager.getInstance().setCloudUsageLog(result.word, (short) 4);
				}
				switch (inputStat.candMode) {
				case 3:
					if (!Global.isComposing && !candState.isComposing()) {
						break;
					}
					commitText("");
					Global.queryHandWritingCmd();
					resetState();
					return true;
				default:
					if (!candState.isComposing() && !Global.featureFlags[4]) {
						break;
					}
					commitText("");
					SkinTouchAreaCorrector.getInstance().cleanDynamicRects();
					synchronized (Global.imeCore) {
						Global.imeCore.PlQueryCmd(0, 2);
					}
					if (inputStat.inputType == 17) {
						updateCommitText(null, true);
					}
					resetState();
					return true;
				}
				break;
			}

			default:
				break;
			}
			dispatched = false;
		}
		return dispatched;
	}
    public boolean mFloatingMode;

    private final boolean dispatchKey(KeyAction key) {
        // Logs the key type, and a detailed touch record for codes above 128 or while key tracing
        // or key statistics are on; the timer restarts when the bar is empty.
        if (currentKey.actionType == 2) {
            Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 1, (byte) currentKey.code);
        } else {
            Stats.get(StatsReporter.class).recordByte((byte) 8, (byte) 2, (byte) currentKey.code);
        }
        if (currentKey.code > 128 || (Global.keyboardType == 1
                && (ServiceLocator3.getState().isKeyTraceEnabled() || ImePref.keyStatsEnabled))) {
            if (inputBarState.getRawLength() == 0) {
                Stats.get(StatsReporter.class).markStart();
            }
            byte pressureLevel = AlphaUtils.toLevel(currentKey.pressure);
            byte sizeLevel = AlphaUtils.toLevel(currentKey.touchSize);
            Stats.get(StatsReporter.class).recordElapsed((byte) 37);
            Stats.get(StatsReporter.class)
                    .recordDetail((byte) 37, (byte) 15, new String(new char[]{(char) currentKey.code}),
                            ImePref.isCzuMode ? (byte) 1 : (byte) 0,
                            (short) currentKey.touchX, (short) currentKey.touchY, pressureLevel, sizeLevel);
        }
        int keyCode = key.code;
        // Real digit keys on the hard keyboard may pick a candidate, and a letter ends digit lock.
        if (Global.keyboardType == 2 && !key.isSynthetic) {
            if (keyCode >= '0' && keyCode <= '9') {
                if (imeService.candidateView.handleDigitKey(keyCode)) {
                    return true;
                }
            } else if (Global.digitLock && keyCode >= 'a' && keyCode <= 'z') {
                Global.digitLock = false;
            }
        }
        // Mode 1: committable keys go to input, type 38 action-2 keys 44 to 122 go there too, and
        // ASCII punctuation may extend the composition. Any key not taken falls back to
        // processKeyEvent's direct commit.
        switch (inputStat.mode) {
            case 1:
                if (isCommittable(key)) {
                    adjustKeyCode(key);
                    handleKeyWithFlag(key, true);
                    return true;
                }
                if (inputStat.inputType == 38 && key.actionType == 2 && keyCode >= 44 && keyCode <= 122) {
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
                    if ((key.modifiers & 1) != 0) {
                        // For example 'a' (97) with modifier bit 1 becomes 'A' (65), and the key's
                        // own code is rewritten.
                        keyCode -= 32;
                        key.code = keyCode;
                    }
                    break;
                }
                // A '.' in comp state 2 starts a composing dot: flag 63 uses commitMode 2 with the
                // core count, and flag 57 uses commitMode 3 with fixed mode. Both request a cloud
                // suggestion when white-listed.
                if (keyCode == '.' && inputStat.compState == 2) {
                    if (Global.featureFlags[63]) {
                        commitMode = 2;
                        inputBarState.setEngineMode((byte) 2);
                        candState.setCoreCount();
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
                        candState.setFixedMode();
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
                // Mode 3: synthetic keys, letters, and digits or apostrophes during a composition
                // go to finishInput with mode 2.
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
                // Mode 4: shifted letters become uppercase. On type 1 with a composition, action-2
                // keys are composed asynchronously and return true.
                if ((key.modifiers & 1) != 0 && keyCode >= 'a' && keyCode <= 'z') {
                    keyCode -= 32;
                    key.code = keyCode;
                }
                if (Global.keyboardType == 1 && inputStat.hasComposition
                        && currentKey.actionType == 2) {
                    inputCharAsync((char) key.code);
                    if (imeService.cloudRequester.isSugWhiteListed()) {
                        SugStrategy strategy = new SugStrategy(2, Global.imeService.inputEventHandler, null, null);
                        imeService.cloudRequester.request(strategy);
                    }
                    return true;
                }
                break;
            default:
                // Other modes let the symbol filter decide.
                return getCandFilter().filterKey(key);
        }
        return false;
    }

    private final boolean handleCompositionKey(KeyAction key) {
        // Applies only with a composition in comp state 2, and not to ',' while commaAsSymbol is
        // set. Group 16 sub state 1 adds the key in mode 2, and group 32 type 33 outside isCzuMode
        // adds it through the search-capable path.
        if (Global.featureFlags[4] && inputStat.compState == 2
                && (key.code != ',' || !Global.commaAsSymbol)) {
            switch (inputStat.primaryMode) {
                case 16:
                    if (inputStat.subState == 1) {
                        finishInput(key, (byte) 2);
                        return true;
                    }
                    break;
                case 32:
                    if (inputStat.inputType == 33 && !ImePref.isCzuMode) {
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

    public final void startSugInput(KeyAction key, byte engineMode) {
        // Prepares a new composition for the core thread: clears candidates and side panels, sets
        // the engine mode, queues a copy of the key, and wakes or starts the thread.
        candState.resetState();
        OcrCandView.getInstance().resetOcr();
        SmartReplyManager.getInstance().reset();
        if (Global.imeService.candidateView != null && Global.imeService.candidateView.deleterDialog != null) {
            Global.imeService.candidateView.deleterDialog.close();
        }
        imeService.getSmartPredictor().reset();
        CandHandler.setMenuMode(0);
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
        // A Java thread can start only once, so later keys wake it with requestWork.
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
     * (dispatchKey rewrites code for shifted letters) never reach the queued action. A null key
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

        // clearEmoji is true only when emoji is enabled and clearIfEnabled reports a clear; it
        // becomes the flush request.
        boolean clearEmoji = ServiceLocator3.getState().isEmojiEnabled() ? EmojiInvertManager.clearIfEnabled() : false;
        synchronized (inputBarCopy) {
            // the input bar is copied only for the first key queued since the last finishInput
            boolean inputBarNeedUpdate = !capsLocked;
            if (copy != null) {
                mKeyActions.add(new CoreThreadKeyAction(copy, inputBarNeedUpdate));
            }

            if (isSugEnable) {
                // Sug mode uses cloud type 2. Otherwise type 1 is enabled only when cloud is
                // enabled and on and flags 14 and 5 are off.
                coreInput.getCloudInput().setCloudEnabled(true);
                coreInput.getCloudInput().getCloudStatus().setCloudType((byte) 2);
                coreInput.getCloudInput().getCloudStatus().setTriggerLevel(1);
            } else {
                coreInput.getCloudInput().setCloudEnabled(CloudRequester.isCloudEnabled()
                        && !Global.featureFlags[14]
                        && !Global.featureFlags[5]
                        && CloudRequester.isCloudInputOn());
                coreInput.getCloudInput().getCloudStatus().setCloudType((byte) 1);
                coreInput.getCloudInput().getCloudStatus().setTriggerLevel(1);
            }
            coreInput.setFlushRequested(clearEmoji);
            coreInput.setInputState(inputStat.inputType);
            if (Global.imeService.softKeyboardView != null) {
                coreInput.setHotLetterRequested(
                        Global.imeService.softKeyboardView.isHotLetterOn());
            }
            if (inputBarNeedUpdate) {
                inputBarCopy.copy(inputBarState);
            }
        }
        // Set after queueing, so later keys do not copy the input bar again until finishInput,
        // waitForCoreThread, setCoreBusy or resetState clears it.
        capsLocked = true;
    }

    private final void finishInput(KeyAction key, byte newInputBarMode) {
        // Runs a key on this thread: resets candidates, sets the engine mode, adds the key to the
        // input bar and rebuilds candidates through selectCandidate. A null key rebuilds from the
        // current bar.
        capsLocked = false;
        candState.resetState();
        if (Global.featureFlags[9]) {
            CloudDataManager.getInstance().clearItems();
        }
        YanLxManager.getInstance().reset();
        inputBarState.setEngineMode(newInputBarMode);
        CandHandler.setMenuMode(0);
        if (key != null) {
            clearComposing(true);
            inputStat.pendingStep = 1;
            listState.setSelectedIndex(0);
            inputBarState.setLimitsForMode(newInputBarMode);
            // Type 35 with a full bar commits the current candidate before the key starts a new
            // code.
            if (inputStat.inputType == 35 && candState.hasCandidates() && inputBarState.isMaxReached()) {
                inputCodeHandler.reset();
                boolean lastKeyAdded = inputBarState.addKey(key);
                String str = lookupAlternateValue(candState.getCurrentString());
                commitText(str == null ? candState.getCurrentString().value : str);
                // If the key was not added, nothing more happens after the reset and the mode
                // change.
                if (!lastKeyAdded) return;
            } else if (!inputBarState.addKey(key)) {
                return;
            }
        }

        inputBarState.prepareEncase(inputStat.inputType);
        composingText = inputCodeHandler.selectCandidate(inputBarState, candState, listState);
        Global.featureFlags[9] = false;
        OcrCandView.getInstance().resetOcr();
        SmartReplyManager.getInstance().reset();
        if (Global.imeService.candidateView != null && Global.imeService.candidateView.deleterDialog != null) {
            Global.imeService.candidateView.deleterDialog.close();
        }
        imeService.getSmartPredictor().reset();

        if (ServiceLocator3.getState().isEmojiEnabled() && EmojiInvertManager.clearIfEnabled()) {
            EmojiInvertManager.sendDelayedMessage(1);
        }

        CloudInputReq.incrementRequestSeq();
        switch (inputStat.inputType) {
            case 33:
                // Type 33 outside sug mode: a cloud request goes out when flags 14 and 5 are off,
                // modifier bit 2 is clear, the selected list item does not start with the
                // character the code checks, and the raw length is allowed.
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
                    // requestCloud returns false after sending a request, so finishRequest runs
                    // only when none was sent.
                    if (success) {
                        imeService.cloudRequester.finishRequest(true);
                    }
                }
                break;
            case 35:
                if (!Global.variantWubi) {
                    // Without variantWubi, 'z' shows as '*'; "az" becomes "a*".
                    composingText = composingText.replace('z', '*');
                }
                // At the wrap length with candidates, a BW_OldDef candidate commits at once when
                // it is the only candidate, or when the second one is unavailable.
                if (Global.featureFlags[4] && inputBarState.isAtWrapLength(composingText.length())
                        && candState.hasCandidates()) {
                    CoreString coreString = new CoreString();
                    Global.imeCore.getStrWithMode(coreString, 0);
                    coreString.index = 0;
                    if (coreString.isBW_OldDef()) {
                        candState.getCurrentString().copy(coreString);
                        if (candState.getCount() > 1) {
                            Global.imeCore.getStrWithMode(coreString, 1);
                            if (!coreString.isAvailable()) {
                                handleInput(candState.getCurrentString());
                                return;
                            }
                            break;
                        }
                        handleInput(candState.getCurrentString());
                        return;
                    }
                }
                break;
            default:
                break;
        }
        // Type 1: candidate view mode 1 copies the first word and closes the more view, type 33
        // sends the composing text to the keyboard, and group 16 sub state 1 queries when no
        // candidate exists.
        if (Global.keyboardType == 1) {
            if (inputStat.candViewMode == 1) {
                if (inputStat.inputType == 33 && listState.getSelectedIndex() == 0) {
                    imeService.moreCandidateView.copyFirstWord();
                }
                if (imeService.moreCandidateView.isShowing()) {
                    imeService.moreCandidateView.dismiss();
                }
            } else if (inputStat.inputType == 33) {
                imeService.softKeyboardView.onComposingChanged(composingText);
            } else if (inputStat.primaryMode == 16 && inputStat.subState == 1
                    && Global.featureFlags[4] && inputStat.compState == 2
                    && candState.getCount() == 0) {
                candState.queryAndRefresh();
            }
        }
        refreshInputState();
        directInput = true;
        mFloatingMode = true;
        // Sug mode hides the card bar and requests a sug cloud result after the refresh.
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

    public final boolean applyCloudResult(
            boolean fromCore, CoreThread.CloudOutput data, byte inputType, int triggerLevel,
            CandState cand, InputBarState inputBar, int requestId) {

        // Returns true when the first candidate is missing or unavailable or the core reports a
        // long JP. Otherwise it builds a candidate strategy for type 1 or a sug strategy for type
        // 2 and returns false.
        CoreString cs = cand.getFirstString();
        if (cs != null && cs.isAvailable()) {
            int isLongJP;
            // isLongJP is asked of the core only in comp state 2 outside isCzuMode.
            if (inputStat.compState == 2 && !ImePref.isCzuMode) {
                synchronized (Global.imeCore) {
                    isLongJP = Global.imeCore.PlIsLongJP();
                }
            } else {
                isLongJP = 0;
            }
            if (isLongJP <= 0) {
                String[] candidates = cand.getStringsArray();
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
                    // Direct calls log the previous unused result as 4 and send a new request.
                    // Core output logs it as 2 and is checked against the request id.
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

    public final void updateStatusIcon() {
        // Only for non-type-1 keyboards with key192Enabled. Type 17 picks one of three icons by
        // flags 1 and 2 in each sub state, type 35 by variant, and other types use fixed icons;
        // the icon changes only when the id differs.
        if (Global.keyboardType != 1 && ImePref.key192Enabled) {
            int resId;
            switch (inputStat.inputType) {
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
        // Clears the pending shift; type 1 also rebuilds through the factory and starts the runner
        // with 0.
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

    private final void commitChar(int ch) {
        boolean resetState;
        // Pending step 3 commits the current candidate first and issues the handwriting query.
        switch (inputStat.pendingStep) {
            case 3:
                if (!Global.featureFlags[9] && candState.hasCandidates()) {
                    imeService.copyFirstWord();
                    CoreString coreString = candState.getCurrentString();
                    if (coreString != null && !TextUtils.isEmpty(coreString.value)) {
                        handleInput(candState.getCurrentString());
                    }
                    inputCodeHandler.commitAndReset();
                }
                Global.queryHandWritingCmd();
                resetState = true;
                break;
            default:
                // With a composition, a char at the match end selects the first candidate and then
                // commits the char. Mid-match, or without candidates, the method returns without
                // committing anything.
                if (Global.featureFlags[4]) {
                    if (candState.hasCandidates()) {
                        int length;
                        if (inputStat.primaryMode == 16) {
                            length = inputBarState.getRawLength();
                        } else {
                            synchronized (Global.imeCore) {
                                length = Global.imeCore.PlMatchInfo(0)[1];
                            }
                            if (inputStat.inputType == 35 && Global.variantWubi) {
                                length = inputBarState.getRawLength();
                            }
                        }
                        if (inputBarState.isAtEnd(length)) {
                            imeService.candidateView.selectCandidate(1, 0);
                            if (inputCodeHandler != null) {
                                inputCodeHandler.clearBuffer();
                            }
                            resetState = true;
                            break;
                        }
                    }
                    return;
                }
                // Otherwise a reset happens first only while composing is active or a query or
                // candidates are pending.
                resetState = Global.composingActive || candState.hasPendingQuery()
                        || candState.hasCandidates();
                break;
        }
        if (resetState) {
            resetState();
        }
        commitString(String.valueOf((char) ch), true);
    }

    private final void inputCharAsync(char ch) {
        // Shows the char as composing text and sets commitMode 1, so resetPendingState later
        // finishes it; the runner starts with 1487.
        setComposingString(String.valueOf(ch));
        commitMode = 1;
        imeService.startRunner(1487);
    }

    public final void performEditorAction(int editorAction) {
        // Needs a connection, extracted text and its text, otherwise it does nothing.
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
            // 37 deletes one char after the cursor, or the selection with a DEL key.
            case 37:
                if (et.selectionEnd == et.selectionStart) {
                    ic.deleteSurroundingText(0, 1);
                } else {
                    imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;
            case 42:
                // 42 selects from 0 to the selection end when mCommitted is set, otherwise places
                // the cursor at 0. 43 mirrors this toward the end.
                ic.setSelection(0, mCommitted ? et.selectionEnd : 0);
                break;
            case 43:
                int end = content.length();
                ic.setSelection(mCommitted ? et.selectionStart : end, end);
                break;
            case 44:
                // Cut and copy act only on a non-empty selection and clear mCommitted. Search
                // connections copy even without a selection.
                if (et.selectionEnd != et.selectionStart) {
                    mCommitted = false;
                    ic.performContextMenuAction(android.R.id.cut);
                }
                break;
            case 45:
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

                if (start == finish) {
                    input = "";
                } else if (start > finish) {
                    input = content.subSequence(finish, start);
                } else {
                    input = content.subSequence(start, finish);
                }

                // 70 starts target 3 and 68 target 4 with the selected text, or "" without a
                // selection.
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

    private final void deleteComposingChar() {
        // Only active composing: the last char is dropped, so "abc" becomes "ab", and a single
        // char empties it and ends composing.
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
        // Clears composingActive, finishes the editor's composing text, resets, and issues the
        // handwriting query.
        if (Global.composingActive) {
            Global.composingActive = false;
            finishComposing();
            resetState();
            Global.queryHandWritingCmd();
        }
    }

    private void maybeAppendSpace(String text, boolean addSpace) {
        // Needs text and either key56Enabled or addSpace, with none of flags 63, 29, 57, 60 and 21
        // set; applyInputType sets 63, 57, 29 and 60 for the editor kinds it checks.
        if (text != null && (ImePref.key56Enabled || addSpace)
                && !Global.featureFlags[63]
                && !Global.featureFlags[29]
                && !Global.featureFlags[57]
                && !Global.featureFlags[60]
                && !Global.featureFlags[21]) {
            // a space is only added at the end of the text or of a line
            CharSequence chars = ImeInputConnHelper.getInstance().getTextAfterCursor(1, 0);
            // No text, an empty result, or a line break after the cursor counts as an end.
            if (chars == null || chars.length() == 0 || chars.equals("\n")
                    || chars.equals("\r\n")) {
                commitString(" ", true);
            }
        }
    }

    public final void hideInputWindows() {
        // hidden becomes true when a popup other than type 14 or a large image window was closed.
        boolean hidden = false;
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            hidden = true;
            if (Global.keymapPopupView.getType() == 14) {
                hidden = false;
            }

            Global.keymapPopupView.dismiss();
        }

        CommonShareDialog.dismiss();
        if (imeService.closeLargeImageWindow()) {
            hidden = true;
        }

        // Outside keymap type 40, the hide key leaves the current mode: 50 restarts AI voice,
        // group 48 and special keymaps run key 4, and others run key 72.
        if (inputStat.keymapType != 40) {
            ServiceLocator2.getService(IInputCore.class).createInputController()
                    .addKeymapInterceptor((IKeyboardInputController.OnKeymapChangeInterceptor) null);
            if (inputStat.keymapType == 50) {
                Global.imeService.startAIVoiceMode(Global.imeService.getAiWakeUpVoiceMode());
                IPanel panel = ServiceLocator2.getService(IPanel.class);
                panel.getViewSwitchManager().refresh();
            } else {
                if (inputStat.primaryMode == 48) {
                    this.handleKey(4);
                } else if (inputStat.isSpecialKeymap()) {
                    this.handleKey(4);
                } else {
                    this.handleKey(72);
                }

                this.refreshViews();
            }
        } else {
            // Keymap type 40 hides the keyboard only when nothing else was closed and no update
            // prompt started; candidate and input containers are emptied first.
            if (!hidden && !this.checkUpdatePrompt()) {
                if (Global.featureFlags[4] || this.candState.isShowingCandidates()) {
                    this.resetState();
                }

                ViewContainer.getViewContainer("KEY_CAND").removeAllViews();
                if (ViewContainer.getViewContainer("KEY_INPUT").hasChildShowing()) {
                    ViewContainer.getViewContainer("KEY_INPUT").removeAllViews();
                }

                this.imeService.hideSoft(true);
            }

        }
    }

    /**
     * Active candidates consume the D-pad keys, except on special keymaps. On keyboard type 1 while
     * holding, the press only clears the pending state. Everything else returns false so the
     * system handles it.
     */
    public final boolean handleDpadKeyDown(int keyCode) {
        boolean handled = false;
        // Codes 19 to 23 are KEYCODE_DPAD_UP through KEYCODE_DPAD_CENTER.
        if (KeyEvent.KEYCODE_DPAD_UP <= keyCode && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
            if (this.candState.isShowingCandidates() && !this.inputStat.isSpecialKeymap()) {
                this.imeService.candidateView.onKeyDown(keyCode, (KeyEvent) null);
                return true;
            }

            if (Global.keyboardType == 1 && this.inputStat.isHolding) {
                this.resetPendingState();
                return true;
            }

            handled = false;
        }

        return handled;
    }

    private final boolean handleCommitText(String s, boolean isOther) {
        // Returns whether prediction continues after the commit. predictMode, or predictModeAlt in
        // mode 3, toggles flag 9 at 1 and sets it at 2.
        boolean predictionOn = false;
        if (Global.keyboardType == 1) {
            this.imeService.softKeyboardView.onComposingChanged(null);
        }

        // With a composition outside mode 3, the text commits here first.
        if (Global.featureFlags[4] && this.inputStat.candMode != 3 && s != null) {
            this.commitText(s);
        }

        int aZaLevel;
        if (this.inputStat != null && this.inputStat.candMode == 3) {
            aZaLevel = ImePref.predictModeAlt;
        } else {
            aZaLevel = ImePref.predictMode;
        }

        switch (aZaLevel) {
            case 1:
                Global.featureFlags[9] = !Global.featureFlags[9];
                break;
            case 2:
                Global.featureFlags[9] = true;
        }

        // Text ending in "@" keeps the prediction off
        if (s == null || !s.endsWith("@") || StringUtil.endsWithLetterOrDigit(s) || !Global.featureFlags[9]) {
            // An active smart reply resets the predictor and turns prediction off.
            if (this.imeService.getSmartPredictor().isSmartReplyActive()) {
                this.imeService.getSmartPredictor().reset();
                Global.featureFlags[9] = false;
            }

            if (Global.keyboardType != 2) {
                predictionOn = Global.featureFlags[9];
            }
        }

        return predictionOn;
    }

    private final void applyCandidateState(String s, int n, boolean isOther, int[] p) {
        // Without candidates or prediction the state resets. Otherwise the bar goes to mode 1 and
        // candidates refresh from index n, with Global.listItems as list items for types 36 and
        // 37.
        boolean cands = this.handleCommitText(s, isOther);
        if (!this.candState.hasCandidates() && !cands) {
            this.resetState();
        } else {
            this.composingText = null;
            this.inputCodeHandler.reset();
            byte type = this.inputStat.getCurrentType();
            if (type != 36 && type != 37) {
                this.listState.setItems(null);
            } else {
                this.listState.setItems(Global.listItems);
            }

            this.inputBarState.setMode((byte) 1);
            this.candState.refreshCandidates(cands, n, false);
        }
    }

    private final void setComposingString(String s) {
        // Empty or null text clears the composing text and finishes composing. With flag 56 the
        // handwriting drawer shows the text instead.
        Global.option.setFlag(2494, false);
        if (this.imeService.softKeyboardView.handWritingComposeDrawer == null || !Global.featureFlags[56]) {
            if (this.imeService.getCurrentInputConnection() != null) {
                if (s != null && s.length() != 0) {
                    this.imeService.getCurrentInputConnection().setComposingText(s, 1);
                } else {
                    this.imeService.getCurrentInputConnection().setComposingText("", 1);
                    this.finishComposing();
                }
            }
        } else {
            this.imeService.softKeyboardView.handWritingComposeDrawer.showComposing(s, true);
        }

    }

    public final void deletePreviousComposing() {
        // In commit mode 2 the preview text already in the editor is deleted from before the
        // cursor.
        if (this.inputStat != null && this.inputStat.commitMode == 2 && Global.previewCommitText != null && Global.previewCommitText.length() > 0) {
            InputConnection ic = this.imeService.getCurrentInputConnection();
            if (ic != null) {
                ic.deleteSurroundingText(Global.previewCommitText.length(), 0);
            }
        }
    }

    private final void updateCommitText(String s, boolean isOther) {
        // Commit mode 2 keeps a preview commit in the editor and rewrites only what changed;
        // isOther makes the result final and clears the preview.
        InputConnection ic = this.imeService.getCurrentInputConnection();
        if (ic != null) {
            if (this.inputStat != null && this.inputStat.commitMode == 2) {
                if (Global.previewCommitText != null || s != null) {
                    int i;
                    // With no preview yet, the text commits whole inside one batch edit.
                    if (Global.previewCommitText == null) {
                        ic.beginBatchEdit();
                        if (isOther) {
                            this.commitText(s);
                            Global.previewCommitText = null;
                        } else {
                            this.logTraceInput(s);
                            ic.commitText(s, 1);
                            Global.previewCommitText = s;
                        }

                        ic.endBatchEdit();
                    } else if (s == null) {
                        ic.beginBatchEdit();
                        if (Global.previewCommitText.length() > 0) {
                            ic.deleteSurroundingText(Global.previewCommitText.length(), 0);
                        }

                        Global.previewCommitText = null;
                        ic.endBatchEdit();
                    } else if (s.equals(Global.previewCommitText)) {
                        if (isOther) {
                            Global.previewCommitText = null;
                        }
                    } else {
                        // Only replace the part after the common prefix
                        i = Math.min(s.length(), Global.previewCommitText.length());
                        int startAt;
                        // Preview "hel" and new "help" give startAt 3, nothing is deleted, and "p"
                        // is committed. Preview "hat" and new "hop" give startAt 1, two chars are
                        // deleted and "op" is committed.
                        if (s.startsWith(Global.previewCommitText)) {
                            startAt = Global.previewCommitText.length();
                        } else {
                            startAt = 0;

                            while (startAt < i && s.charAt(startAt) == Global.previewCommitText.charAt(startAt)) {
                                ++startAt;
                            }
                        }

                        ic.beginBatchEdit();
                        if (Global.previewCommitText != null && Global.previewCommitText.length() > startAt) {
                            ic.deleteSurroundingText(Global.previewCommitText.length() - startAt, 0);
                        }

                        if (isOther) {
                            this.commitText(s.substring(startAt));
                            Global.previewCommitText = null;
                        } else {
                            ic.commitText(s.substring(startAt), 1);
                            Global.previewCommitText = s;
                        }

                        ic.endBatchEdit();
                    }
                }
            } else if (isOther) {
                this.commitText(s == null ? "" : s);
            } else {
                this.setComposingString(s);
            }

        }
    }

    public final void ensureInputBarView() {
        // Type 1 when cand sug is enabled, otherwise type 0.
        if (this.inputBarView == null) {
            this.switchInputBarView(ServiceLocator3.getState().isCandSugEnabled() ? (byte)1 : (byte)0);
        }

    }

    public void setSwitchListener(IInputBarSwitchListener l) {
        this.mInputBarSwitchListener = l;
    }

    public int getLoadMode() {
        return ImePref.preloadMode;
    }

    public void setInputBarVisible(boolean visible) {
        this.inputBarVisible = visible;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public final IInputBarView switchInputBarView(byte type) {
        // Builds a new view only when none exists or the type differs: type 1 is a
        // QuadraticInputBarView and others are InputBarView. The old view's events unbind and the
        // listener sees both views before the field changes.
        IInputBarView view = this.inputBarView;
        if (view == null || view.getType() != type) {
            if (view != null) {
                view.unbindEvents();
            }

            IInputBarView newView;
            switch(type) {
                case 1:
                    newView = new QuadraticInputBarView(Global.imeService);
                    break;
                default:
                    newView = new InputBarView(Global.imeService);
                    break;
            }

            IInputBarSwitchListener listener = this.mInputBarSwitchListener;
            if (listener != null) {
                listener.onInputBarSwitched(view, newView);
            }

            this.inputBarView = newView;
            view = this.inputBarView;
        }

        return view;
    }

    public final void refreshInputBar() {
        if (this.inputBarView != null) {
            this.inputBarView.hidePopup();
        }

    }

    public void ensureSugBarView() {
        if (this.sugBarView == null) {
            this.sugBarView = ClassUtils.createSugBarView(this.imeService, this.candParamWrapper);
        }

    }

    public final void dismissSugBar() {
        if (this.sugBarView != null) {
            this.sugBarView.dismiss();
        }

    }

    private void updateSugBarForCursor() {
        // With sug enabled and a connection, an empty char before the cursor hides the sug bar;
        // otherwise, outside symbol mode, a cursor suggestion (kind 4) is requested.
        if (this.imeService.cloudRequester.isSugWhiteListed()) {
            CharSequence s = ImeInputConnHelper.getInstance().getTextBeforeCursor(1, 0);
            if (this.imeService.getCurrentInputConnection() != null) {
                if (TextUtils.isEmpty(s)) {
                    if (this.isSugBarShowing()) {
                        this.dismissSugBar();
                    }
                } else if (!this.keymap.symbolMode) {
                    SugStrategy strategy = new SugStrategy(4, Global.imeService.inputEventHandler, null, null);
                    this.imeService.cloudRequester.request(strategy);
                }
            }

        }
    }

    public final boolean isSugBarShowing() {
        return this.sugBarView != null && this.sugBarView.isShowing();
    }

    public final void updateSugBar() {
        if (this.isSugBarShowing()) {
            this.sugBarView.dismissCardBar();
        }

    }

    public final void resetSugBar() {
        if (this.isSugBarShowing()) {
            this.sugBarView.restoreView();
        }

    }

    public final void showSugBar() {
        if (this.isSugBarShowing()) {
            this.sugBarView.setInvisible(false);
            this.sugBarView.dismissMoreView();
            this.sugBarView.dismissCardBar();
        }

    }

    public final void clearSugBar() {
        if (this.isSugBarShowing()) {
            this.sugBarView.refreshContentIfChanged();
        }

    }


    public boolean shouldShowVoiceKey() {
        // True for types 36 and 37, or 53 with tiny voice on, while keymaps are not switchable.
        byte type = this.inputStat.getCurrentType();
        boolean isCloudVoiceKey = type == 36 || type == 37;
        boolean isEnVoiceKey = type == 53 && this.imeService.isTinyVoiceOn();
        return !Global.isKeymapSwitchable() && (isCloudVoiceKey || isEnVoiceKey);
    }

    public final void resetKeyActions(boolean stayPending) {
        if (this.currentAction != null) {
            this.currentAction.reset();
        }

        if (this.currentKey != null) {
            this.currentKey.reset();
        }

        // keyRepeatCount resets unless a key is being held; stayPending forces the reset.
        if (!this.inputStat.isHolding || stayPending) {
            this.keyRepeatCount = 0;
        }

    }

    public final void applyInputType(int attributes) {
        // Called with the editor's input type. It sets the feature state from the keyboard or
        // orientation preference, clears the editor flags, then sets them from the class and
        // variation bits.
        boolean featureOn = false;
        byte lang = this.loadInputTypeFromPrefs();
        KeyMapSwitcher.selectByKey(this.inputStat.keymapType);
        if (Global.keyboardType == 2) {
            this.inputStat.featureState = (byte)(ImePref.key165Enabled ? 1 : 0);
        } else if (Global.isPortrait) {
            this.inputStat.featureState = (byte)(ImePref.key163Enabled ? 1 : 0);
        } else {
            this.inputStat.featureState = (byte)(ImePref.key164Enabled ? 1 : 0);
        }

        Global.featureFlags[3] = this.inputStat.featureState == 1;
        this.inputStat.pendingCount = 0;
        Global.featureFlags[63] = false;
        Global.featureFlags[57] = false;
        Global.featureFlags[60] = false;
        Global.featureFlags[29] = false;
        Global.featureFlags[58] = true;
        Global.featureFlags[38] = false;
        Global.editorVariation = 0;
        Global.customEditorFlag = false;
        this.loadLanguageFlags();
        this.mWasHandled = false;
        // Class bits (mask 0x0F) 2, 3 and 4 are number, phone and date-time; these use symbol type
        // 49 and set flag 60.
        switch (attributes & 15) {
            case 2:
            case 3:
            case 4:
                this.inputStat.setType((byte)49);
                Global.featureFlags[60] = true;
                break;
            default:
                // Variation bits (mask 0xFF0): 16 (URI) sets flag 63, 32 (e-mail) flag 57, and
                // 128, 144 and 224 (password kinds) flag 29; each of them clears flag 58.
                switch (attributes & 4080) {
                    case 16:
                        Global.featureFlags[63] = true;
                        Global.featureFlags[58] = false;
                        break;
                    case 32:
                        Global.featureFlags[57] = true;
                        Global.featureFlags[58] = false;
                        break;
                    case 128:
                    case 144:
                    case 224:
                        Global.featureFlags[29] = true;
                        Global.featureFlags[58] = false;
                        break;
                    default:
                        this.mWasHandled = true;
                        // Other variations set editorVariation from the listed values and leave it
                        // 0 when none match.
                        switch (attributes & 4080) {
                            case 1888:
                                Global.featureFlags[58] = false;
                                Global.editorVariation = 3;
                                break;
                            case 1904:
                                Global.featureFlags[58] = false;
                                Global.editorVariation = 2;
                                Global.customEditorFlag = true;
                                break;
                            case 1920:
                                Global.editorVariation = 4;
                                break;
                            case 1952:
                                Global.editorVariation = 5;
                                ImeBaseGlobal.editorVariation = 5;
                                break;
                            case 3840:
                                Global.featureFlags[58] = false;
                                Global.editorVariation = 1;
                        }
                }

                // Password editors reset to type 0; others switch to type 40 unless
                // editorVariation is 2.
                if (Global.featureFlags[29]) {
                    this.inputStat.resetType((byte)0);
                } else if (Global.editorVariation != 2) {
                    this.inputStat.setType((byte)40);
                }

                // The feature state applies unless flag 29 is set, or Build.BRAND matches the
                // string checked here with flag 57; then it is forced off.
                if (!Global.featureFlags[29] && (!Build.BRAND.equals("Meizu") || !Global.featureFlags[57])) {
                    featureOn = this.inputStat.featureState == 1;
                    Global.featureFlags[3] = featureOn;
                } else {
                    this.inputStat.featureState = 0;
                    Global.featureFlags[3] = false;
                }
                break;
        }

        byte cCq;
        // Language group 48 switches to a sub type: 17 when the stored language is 16, else the
        // default. Any other group switches straight to keymapType.
        if (this.inputStat.primaryMode == 48) {
            if (lang == 16) {
                this.inputStat.subKeymapType = 17;
            } else {
                this.inputStat.subKeymapType = this.inputStat.getDefaultSubType();
            }

            cCq = this.inputStat.subKeymapType;
        } else {
            cCq = this.inputStat.keymapType;
        }

        this.inputStat.switchKeymap(cCq);
    }

    private byte loadInputTypeFromPrefs() {
        // Returns the stored language code and sets the Chinese type. Type 2 reads option bytes
        // 166 and 164, set once to 33 and 16 for an English locale. Portrait and landscape read
        // their own keys with defaults 33 and 32.
        byte lang;
        if (Global.keyboardType == 2) {
            try {
                Locale locale = this.imeService.getResources().getConfiguration().locale;
                if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) && Global.englishLocaleInitPending) {
                    Global.englishLocaleInitPending = false;
                    Global.option.setByte(166, 33);
                    Global.option.setByte(164, 16);
                }
            } catch (Exception e) {
            }

            this.inputStat.setChineseType(Global.option.getByte(166));
            lang = Global.option.getByte(164);
        } else if (Global.isPortrait) {
            byte cn = (byte) PreferenceManager.mmkvPreference.getInt("KEY_rec_port_inputtype_ch", 33);
            this.inputStat.setChineseType(cn);
            lang = (byte)PreferenceManager.mmkvPreference.getInt("KEY_rec_port_inputtype_lang", 32);
        } else {
            byte cn = (byte)PreferenceManager.mmkvPreference.getInt("KEY_rec_land_inputtype_ch", 33);
            this.inputStat.setChineseType(cn);
            lang = (byte)PreferenceManager.mmkvPreference.getInt("KEY_rec_land_inputtype_lang", 32);
        }

        return lang;
    }

    public void loadLanguageFlags() {
        // One of flags 34, 36 and 37 ends up set, except with enabled languages and the alternate
        // layout, where all three are cleared.
        if (LanguageManager.getInstance().getEnabledLanguageCount() > 0) {
            if (!ImePref.useAltLanguageLayout) {
                Global.featureFlags[37] = true;
                Global.featureFlags[34] = false;
                Global.featureFlags[36] = false;
            } else {
                Global.featureFlags[37] = false;
                Global.featureFlags[34] = false;
                Global.featureFlags[36] = false;
            }
        } else if (!ImePref.useAltLanguageLayout) {
            Global.featureFlags[34] = true;
            Global.featureFlags[37] = false;
            Global.featureFlags[36] = false;
        } else {
            Global.featureFlags[36] = true;
            Global.featureFlags[37] = false;
            Global.featureFlags[34] = false;
        }

    }

    public final void sendKeyDown(int keyCode) {
        this.imeService.candidateView.onKeyDown(keyCode, (KeyEvent) null);
    }

    private final boolean isKeyEnabled() {
        // With custom key configs, the key's option flag for the slide direction decides; an
        // out-of-range index disables and any other error enables. Without them, directions 5, 6
        // and 7 are disabled, and 0 to 4 follow keyStates.
        boolean enabled = true;
        if (Global.hintParam.keyConfig.customKeyCount > 0) {
            try {
                if (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.keymap != null && Global.imeService.softKeyboardView.keymap.keys != null) {
                    KeyParam param = Global.imeService.softKeyboardView.keymap.keys[this.currentAction.keyIndex];
                    if (param.keyOptions != null) {
                        enabled = param.getFlag(this.currentAction.slideDirection);
                    }
                } else {
                    enabled = false;
                }
            } catch (IndexOutOfBoundsException e) {
                enabled = false;
            } catch (Throwable e) {
                enabled = true;
            }
        } else if (this.currentAction.slideDirection == 6 || this.currentAction.slideDirection == 5 || this.currentAction.slideDirection == 7 || this.currentAction.slideDirection == 0 && Global.hintParam.keyConfig.keyStates[0] == 0 || this.currentAction.slideDirection == 4 && Global.hintParam.keyConfig.keyStates[4] == 0 || this.currentAction.slideDirection == 3 && Global.hintParam.keyConfig.keyStates[3] == 0 || this.currentAction.slideDirection == 2 && Global.hintParam.keyConfig.keyStates[2] == 0 || this.currentAction.slideDirection == 1 && Global.hintParam.keyConfig.keyStates[1] == 0) {
            enabled = false;
        }

        return enabled;
    }


    /**
     * Edit keys: 37 forward delete, 42 home, 43 end, 44 cut, 45 copy, 123 insert, 124 page up and
     * 125 page down. In selection mode the moves extend the selection.
     */
    private void handleEditKey(int keyCode) {
        InputConnection ic = imeService.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        int eventCode;
        switch (keyCode) {
            case 44:
                ic.performContextMenuAction(android.R.id.cut);
                return;
            case 45:
                ic.performContextMenuAction(android.R.id.copy);
                return;
            case 37:
                eventCode = KeyEvent.KEYCODE_FORWARD_DEL;
                break;
            case 42:
                eventCode = KeyEvent.KEYCODE_MOVE_HOME;
                break;
            case 43:
                eventCode = KeyEvent.KEYCODE_MOVE_END;
                break;
            case 123:
                eventCode = KeyEvent.KEYCODE_INSERT;
                break;
            case 124:
                eventCode = KeyEvent.KEYCODE_PAGE_UP;
                break;
            case 125:
                eventCode = KeyEvent.KEYCODE_PAGE_DOWN;
                break;
            default:
                return;
        }
        // Shift in the meta state makes the editor extend the selection.
        int metaState = selectMode ? KeyEvent.META_SHIFT_ON : 0;
        // Down and up share one timestamp and go straight to the connection.
        long time = SystemClock.uptimeMillis();
        ic.sendKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, eventCode, 0, metaState));
        ic.sendKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, eventCode, 0, metaState));
    }

    private final void sendDpadKey(int code) {
        InputConnection ic = this.imeService.getCurrentInputConnection();
        if (ic != null) {
            // Before anything is committed, moves that would leave the text are dropped: left or
            // up at offset 0, right or down at the end, and any move in empty text. Exceptions let
            // the move through.
            if (!mCommitted) {
                try {
                    ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                    CharSequence ctext = extractedText.text;
                    if (extractedText.selectionStart == 0) {
                        if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_UP || ctext == null) {
                            return;
                        }

                        if (ctext.length() == 0) {
                            return;
                        }
                    } else {
                        if (ctext == null) {
                            return;
                        }

                        if (extractedText.selectionEnd >= ctext.length() && (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_DPAD_DOWN)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // The left shift key is held around the key event
            if (this.mCommitted) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            }

            this.imeService.sendDownUpKeyEvents(code);
            if (this.mCommitted) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
        }

    }

    public final void showMultimediaPopup() {
        // The touch area is the status rect only when the keymap is ready and the candidate
        // handler exists; the highlight uses the icon index for 3844, or 0.
        if (!Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.setPopupHandler((byte)3);
            Rect no = null;
            if (this.keymap.keymapReady && this.imeService.softKeyboardView.candHandler != null) {
                int resId = FLauncherManager.getInstance().getIconIndex((short) 3844);
                if (resId >= 0) {
                    this.imeService.softKeyboardView.candHandler.updateHighlightRect(resId);
                } else {
                    this.imeService.softKeyboardView.candHandler.updateHighlightRect(0);
                }

                no = Global.statusRect;
            }

            ((MultimediaResultDelegate)Global.keymapPopupView.getPopupHandler()).setTouchArea(no);
            Global.keymapPopupView.show(this.imeService.getKeymapViewManager().getKeymapView());
        }
    }

    private final int getCursorPosition() {
        // The extracted selection start, or 0 without a connection or text.
        int start = 0;
        if (this.imeService.getCurrentInputConnection() != null) {
            ExtractedText text = this.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
            if (text != null) {
                start = text.selectionStart;
            }
        }

        return start;
    }

    /**
     * The symbol filter is created on first use.
     */
    public SymFilterHelper getCandFilter() {
        if (mSymFilterHelper == null) {
            mSymFilterHelper = new SymFilterHelper();
        }
        return mSymFilterHelper;
    }

    /**
     * A new editor starts outside selection mode and with nothing committed yet.
     */
    public void initEditorState() {
        selectMode = false;
        mCommitted = false;
    }

    /**
     * The core thread reports here when its queued keys are done, so the next queued key copies
     * the input bar again.
     */
    public void setCoreBusy(boolean busy) {
        capsLocked = busy;
    }

    public boolean isPopupCleared() {
        return inputBarView == null || !inputBarView.isShowing();
    }

    public InputCodeHandler getInputCodeHandler() {
        return this.inputCodeHandler;
    }

    private IPreference mPreference;
    private final boolean checkUpdatePrompt() {
        // Returns true when it started the update activity for any reason other than an already
        // downloaded package.
        boolean update = false;
        if (!ForceUpdateManager.isExpired(this.imeService)) {
            if (mPreference == null) {
                mPreference = PreferenceManager.defaultPreference;
            }
            long timeStamp1 = this.mPreference.getLong(227, 0L);
            long timeStamp2 = System.currentTimeMillis();
            long time = timeStamp2 - timeStamp1;
            // At most once per 86,400,000 ms (one day) the grammar versions are logged; a clock
            // set backwards resets the stamp.
            if (time >= 86400000L) {
                String buff;
                synchronized (Global.imeCore) {
                    buff = Global.imeCore.PlGetGramCateVersion() + "|" + Global.imeCore.PlGetGramVersion();
                }

                if (buff != null) {
                    StatisticsManager2.getInstance().recordString(50083, buff);
                }

                mPreference.setLong(227, timeStamp2).apply();
            } else if (timeStamp2 < timeStamp1) {
                mPreference.setLong(227, timeStamp2).apply();
            }

            timeStamp2 = System.currentTimeMillis();
            short toUpType = 0;
            // When flag 1711 is set and 604,800,000 ms (seven days) passed since the silent check
            // time, a downloaded package gives type 3.
            if (Global.option.getFlag(1711)
                    && timeStamp2 > mPreference.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SILENT_LAST_CHECK_TIME), -1L) + 604800000L) {
                Global.option.setFlag(1711, false);
                if (ForceUpdateManager.isImeApkDownloaded()) {
                    toUpType = 3;
                }

                mPreference.remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SILENT_LAST_CHECK_TIME)).apply();
            }

            boolean autoUp = false;
            boolean clearNoti = false;
            // Otherwise flag 1710 gives type 1. An unread fixed notification 16 with auto update
            // on, and ready resources, gives type 2 when option 1883 is 0 or network type is 3.
            if (3 != toUpType) {
                if (Global.option.getFlag(1710)) {
                    toUpType = 1;
                    Global.option.setFlag(1710, false);
                } else {
                    boolean enableAuto = ImePref.autoUpdateEnabled;
                    if (enableAuto && !Global.getReady()) {
                        NotificationInfo info = NotificationArranger.getInstance().getFixed(16);
                        if (info != null && !info.hasRead) {
                            if (!PatchUpdateImageUpdateDialog.checkIsImageUpdate(this.imeService) || PatchUpdateImageUpdateDialog.checkResReady(this.imeService)) {
                                autoUp = Global.option.getInt(1883) == 0 || Global.networkType == 3;
                                if (autoUp) {
                                    toUpType = 2;
                                    clearNoti = true;
                                    info.read();
                                    mPreference.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SILENT_LAST_CHECK_TIME), timeStamp2).apply();
                                }
                            }
                        }
                    }
                }
            }

            if (toUpType > 0) {
                Intent it = new Intent();
                it.setClass(this.imeService, ImeUpdateActivity.class);
                if (2 == toUpType) {
                    it.putExtra("from_keyboard", true);
                    it.putExtra("has_noti", clearNoti);
                } else if (3 == toUpType) {
                    it.putExtra("param_app_existing", true);
                } else if (1 == toUpType) {
                    it.putExtra("param_planb", true);
                }

                it.putExtra("type", (byte)7);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                this.imeService.startActivity(it);
                if (FloatWindowManager.getInstance(this.imeService).isContentShown()) {
                    FloatWindowManager.getInstance(this.imeService).hideContent();
                }

                if (3 != toUpType) {
                    update = true;
                }
            }
        }

        return update;
    }

    /**
     * Handles the delete key: lets the core consume it first and otherwise
     * sends a delete key event to the editor.
     */
    public final void handleDelete() {
        // Queued core thread work finishes before the delete.
        waitForCoreThread();
        boolean hadCandidates = candState.hasCandidates();
        // Outside prediction, the code handler drops its last code first.
        if (!Global.featureFlags[9]) {
            inputCodeHandler.onBackspace();
        }
        mCommitted = false;
        Global.option.addCount(1910);
        // handleCursorKey(36) consumes the delete inside a composition; otherwise a DEL key goes
        // to the editor and a cursor suggestion is requested.
        if (!handleCursorKey(36)) {
            if (Global.option != null && Global.option.getFlag(1813)) {
                Stats.get(LogcatSuStats.class).record(2, String.valueOf(keymap.keymapType));
            }
            imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            if (imeService.cloudRequester.isSugWhiteListed() && !keymap.sugDisabled) {
                SugStrategy strategy = new SugStrategy(4, Global.imeService.inputEventHandler, null, null);
                imeService.cloudRequester.request(strategy);
            }
        }
        // If the delete emptied the candidates, AR bubbles clear and the input bar refreshes.
        if (hadCandidates && !candState.hasCandidates()) {
            clearSuggestions();
            refreshComposition();
        }
    }

    public final void showMenuDialog(MenuFunction menuFunction) {
        MenuDialogLayout dialogLayout = new MenuDialogLayout(imeService);
        dialogLayout.setMenuFunction(menuFunction);
        alertDialog = new InputAlertDialog(imeService);
        switch (menuFunction) {
            case CLICK_INDEX_SOUND:
                alertDialog.setTitle(R.string.keywav);
                break;
            case CLICK_INDEX_VIBRATE:
                alertDialog.setTitle(R.string.vibrate);
                break;
            case CLICK_INDEX_FONTSIZE:
                alertDialog.setTitle(R.string.candsize);
                break;
        }
        alertDialog.setView(dialogLayout);
        alertDialog.setPositiveButton(R.string.bt_confirm, dialogLayout);
        // Only the sound menu also reacts to the dialog being dismissed.
        if (menuFunction == MenuFunction.CLICK_INDEX_SOUND) {
            alertDialog.setOnDismissListener(dialogLayout);
        }
        Window win = alertDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The dialog attaches to the candidate view's window on type 2 and to the keyboard's
        // otherwise, as an attached application dialog.
        if (Global.keyboardType == 2) {
            lp.token = imeService.candidateView.getWindowToken();
        } else {
            lp.token = imeService.softKeyboardView.getWindowToken();
        }
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        win.setAttributes(lp);
        alertDialog.show();
    }

    public final void dismissMenuDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public final void refreshCandidates() {
        // Refreshes the keyboard only in keyboard mode 4.
        if (inputStat == null || imeService == null) return;
        if (imeService.softKeyboardView == null) return;
        if (inputStat.getKeyboardMode() != 4) return;
        imeService.softKeyboardView.refreshKeyboard();
    }

    private final boolean shouldHandleKey(int codeType, int keyValue) {
        // Delete always counts. Categories 0xF0000, 0xE0000 and 0x80000 count with keys in the
        // bar, or in interpret mode 3 with ekv or candidates. 0xC0000 always counts.
        boolean needsHandling = false;
        if (keyValue == 36) {
            needsHandling = true;
        } else {
            switch (codeType) {
                case 983040:
                case 917504:
                case 524288:
                    needsHandling = inputBarState.getKeyCount() > 0
                            || inputStat.interpretMode == 3
                            && (Global.ekvFlag || candState.hasCandidates());
                    break;
                case 786432:
                    needsHandling = true;
                    break;
                default:
                    break;
            }
        }
        return needsHandling;
    }

    private final void clearPendingKey(int codeType, int keyValue) {
        // Function keys 1, 4, 7, 27, 38 and 111 keep pendingInput; every other key clears it.
        if (codeType == 983040) {
            switch (keyValue) {
                case 1:
                case 4:
                case 7:
                case 27:
                case 38:
                case 111:
                    break;
                default:
                    if (Global.pendingInput != null) {
                        Global.pendingInput = null;
                    }
                    break;
            }
        } else if (Global.pendingInput != null) {
            Global.pendingInput = null;
        }
    }

    public final void commitCoreString(CoreString coreString) {
        // Only flag-8 strings are submitted to the emoji package manager with the current package.
        if (coreString == null) {
            return;
        }
        if (coreString.hasFlag((short) 8)) {
            Global.emojiPkgManager.submitTietu(coreString.value, coreString.index, Global.getCurrentPackage(), null);
        }
    }

    public final void handleEmojiInput(String text) {
        // Panel type 8 commits by paste through the connection; otherwise the text goes out as a
        // plain string with an engine flush.
        if (text != null) {
            if (imeService == null || AbsEmojiPicsManager.getInstance() == null || AbsEmojiPicsManager.getInstance().getPanelType() != 8) {
                sendStringInput(text);
            } else {
                AbsEmojiPicsManager.getInstance().commitWithPaste(text, imeService.getCurrentInputConnection());
            }
        }
    }

    /**
     * Switches to one-shot capitals when auto-capitalization applies.
     */
    public final void applyAutoCaps() {
        if (tryAutoCapitalize()) {
            inputStat.setShiftState((byte) 1);
        }
    }

    /**
     * Turns on one-shot capitals if auto-capitalization applies and it is not on yet.
     *
     * @return true if auto-capitalization applies at the cursor
     */
    private final boolean tryAutoCapitalize() {
        // && binds tighter than ||. Group 16 qualifies on its own; group 48 only when the type
        // is not 53. A set mCommitted blocks auto-capitals until handleDelete clears it.
        if (ImePref.key57Enabled
                && !Global.featureFlags[2]
                && (inputStat.primaryMode == 16
                || inputStat.primaryMode == 48
                && 53 != inputStat.inputType)
                && !mCommitted && shouldAutoCapitalize()) {
            // Already in one-shot shift, it still reports true without changing anything.
            if (!Global.featureFlags[1]) {
                inputStat.setShiftState((byte) 1);
                Global.featureFlags[2] = false;
                Global.featureFlags[1] = true;
            }
            return true;
        }
        return false;
    }

    public final boolean shouldAutoCapitalize() {
        if (imeService.getCurrentInputConnection() == null) {
            return false;
        }
        // The editor is asked for sentence caps at the cursor; any result other than the single
        // caps flags, such as 0, stops here.
        int capsMode = imeService.getCurrentInputConnection()
                .getCursorCapsMode(TextUtils.CAP_MODE_SENTENCES);
        if (capsMode != TextUtils.CAP_MODE_SENTENCES
                && capsMode != TextUtils.CAP_MODE_WORDS
                && capsMode != TextUtils.CAP_MODE_CHARACTERS) {
            return false;
        }
        // The class must be text, unless the variation bits equal 0xF00.
        if ((ImeBaseGlobal.getInputType() & EditorInfo.TYPE_MASK_CLASS) != EditorInfo.TYPE_CLASS_TEXT
                && (ImeBaseGlobal.getInputType() & EditorInfo.TYPE_MASK_VARIATION) != 3840) {
            return false;
        }
        // Symbol types 49 and 50 never auto-capitalize.
        if (inputStat.inputType == 49
                || inputStat.inputType == 50) {
            return false;
        }
        // The search action gets no auto-capitals.
        if ((imeService.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // no auto-capitals in e-mail, URI and password fields
        int iType = ImeBaseGlobal.getInputType() & EditorInfo.TYPE_MASK_VARIATION;
        return iType != EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && iType != EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                && iType != EditorInfo.TYPE_TEXT_VARIATION_URI
                && iType != EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                && iType != EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                && iType != EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public final void updateBarView() {
        // Expanded: the more view relayouts, updates and refreshes its sub list. Otherwise, with a
        // ready keymap, the candidate strip refreshes and redraw flag 1 is set.
        if (inputStat.isExpanded()) {
            if (imeService.moreCandidateView.isShowing()) {
                imeService.moreCandidateView.requestLayout();
                imeService.moreCandidateView.updateCandidates();
                if (imeService.moreCandidateView.subList != null) {
                    imeService.moreCandidateView.refreshSubList(false);
                }
                imeService.moreCandidateView.postInvalidate();
            }
        } else if (keymap.keymapReady) {
            imeService.candidateView.refreshCandidates(true);
            Global.candRedrawFlag = 1;
            imeService.candidateView.update();
        }
    }

    public void updateUcSearchVisibility() {
        // The view is visible and touchable when one char before or one char after the cursor
        // exists; otherwise it is invisible and ignores touches.
        showUcSearchRedirection();
        if (ucSearchRedirectionView != null && imeService.getCurrentInputConnection() != null) {
            CharSequence beforeText = ImeInputConnHelper.getInstance().getTextBeforeCursor(1, 0);
            CharSequence afterText = ImeInputConnHelper.getInstance().getTextAfterCursor(1, 0);
            if ((beforeText != null && beforeText.length() > 0) || (afterText != null && afterText.length() > 0)) {
                ucSearchRedirectionView.setVisibility(View.VISIBLE);
                ucSearchRedirectionView.setTouchable(true);
            } else {
                ucSearchRedirectionView.setVisibility(View.INVISIBLE);
                ucSearchRedirectionView.setTouchable(false);
            }
        }
    }

    private void showUcSearchRedirection() {
        // Exceptions, such as from a null active view, are swallowed.
        try {
            if (UCSearchRedirectionManager.isEnabled()) {
                View view = getActiveView();
                if (ucSearchRedirectionView == null) {
                    ucSearchRedirectionView = new UCSearchRedirectionView(view.getContext(), this);
                }
                ucSearchRedirectionView.show(UCSearchRedirectionManager.searchConfig);
            }
        } catch (Exception e) {
        }
    }

    private void hideUcSearchRedirection() {
        if (ucSearchRedirectionView != null && ucSearchRedirectionView.isShowing()) {
            ucSearchRedirectionView.dismiss();
        }
    }

    /**
     * Starts a UC search with the text of the input box.
     */
    public boolean triggerUcSearch() {
        if (imeService.getCurrentInputConnection() == null) {
            return false;
        }
        if (Global.option != null) {
            Global.option.addCount((short) 386);
        }
        // The whole extracted text becomes the query for target 49.
        ExtractedText extractedText = ImeInputConnHelper.getInstance().getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText == null || extractedText.text == null) {
            return false;
        }
        String searchQuery = extractedText.text.toString();
        CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.UC, CSrc.InputType.AUTO));
        IntentManager.startTarget(imeService, (byte) 49, searchQuery);
        return true;
    }

    public void onCursorUpdate(int oldSel, int newSel, int oldComposeStart, int newComposeStart,
                               int composeCandidatesStart, int composeCandidatesEnd) {
        // Only group 16 in trans mode 1 reacts, and not while a query or smart reply is pending.
        if (candState.hasPendingQuery()) {
            return;
        }
        if (imeService.getSmartPredictor().isSmartReplyActive()) {
            return;
        }
        if (inputStat == null) {
            return;
        }
        if (inputStat.primaryMode != 16) {
            return;
        }
        if (inputStat.transMode != 1) {
            return;
        }
        // Alpha mode 2 treats a plain cursor move as follows: same selection and compose start, an
        // empty candidate range, the cursor away from the compose start and no pending selection.
        // The move resets when the char before the cursor is not a letter or digit and no
        // candidates show.
        if (inputStat.alphaMode == 2) {
            if (inputStat.associateMode != 2
                    && oldSel == newSel
                    && newComposeStart == oldComposeStart
                    && composeCandidatesStart == composeCandidatesEnd
                    && oldSel != oldComposeStart
                    && Global.pendingSelection == null) {
                if (imeService.getCurrentInputConnection() == null) {
                    return;
                }
                CharSequence lastChar =
                        ImeInputConnHelper.getInstance().getTextBeforeCursor(2, 0);
                if (StringUtil.endsWithLetterOrDigit(lastChar)) {
                    return;
                }
                if (candState.isShowingCandidates()) {
                    return;
                }
                resetState();
                refreshViews();
            }
            return;
        }
        if (composeCandidatesEnd == composeCandidatesStart) {
            return;
        }
        if (inputCodeHandler == null) {
            return;
        }

        if (composeCandidatesEnd == oldComposeStart) {
            return;
        }
        if (oldComposeStart != newComposeStart) {
            return;
        }
        // The composition drops when the distance is negative or differs from the display text
        // length; compose start 10, range start 7 and display "abc" keep it.
        int stringDis = oldComposeStart - composeCandidatesStart;
        String comingString = inputBarState.buildDisplayText(false);
        if ((stringDis < 0)
                || (comingString != null
                && comingString.length() > 0
                && stringDis != comingString.length())) {
            finishComposing();
            resetState();
            refreshViews();
        }
    }

    private boolean dismissTouchEffect() {
        // Hides the show/hide animation; if it was animating, plays touch effect 5 and returns
        // true, so handleKey code 8 does not hide the keyboard.
        boolean result = false;
        InputShowHideAnimHandler.hide();
        if (InputShowHideAnimHandler.getInstance() != null) {
            result = InputShowHideAnimHandler.getInstance().isAnimating(false);
        }
        if (result) {
            ITouchEffect effect = TouchEffectFactory.getTouchEffect();
            effect.setEffectType(5);
            effect.playTouchEffect(imeService.getApplicationContext(), effect.getCurrentStyleIndex());
        }
        return result;
    }

    public void logInputStats(String serverLabel, CharSequence contextBefore, CharSequence contextAfter) {
        // Context is appended only when text follows the cursor, as label|before|after.
        StringBuilder builder = new StringBuilder(serverLabel);
        if (!TextUtils.isEmpty(contextAfter)) {
            builder.append("|").append(contextBefore)
                    .append("|").append(contextAfter);
        }
        Stats.get(StatsReporter.class).recordElapsed((byte) 19);
        Stats.get(StatsReporter.class).recordString((byte) 19, (byte) 21, builder.toString());
    }

    public void logTraceInput(String tag) {
        StringBuilder builder = new StringBuilder(tag);
        InputConnection ic = imeService.getCurrentInputConnection();
        if (ic != null) {
            CharSequence followingChar = ImeInputConnHelper.getInstance().getTextAfter(ic, 1, 0);
            CharSequence precedingChar;
            // With a composing hint, two chars are read and the first kept, as resetState does.
            if (TextUtils.isEmpty(Global.composingHint)) {
                precedingChar = ImeInputConnHelper.getInstance().getTextBefore(ic, 1, 0);
            } else {
                precedingChar = ImeInputConnHelper.getInstance().getTextBefore(ic, 2, 0);
                if (precedingChar != null) {
                    if (precedingChar.length() == 2) {
                        precedingChar = precedingChar.subSequence(0, 1);
                    } else {
                        precedingChar = "";
                    }
                }
            }
            if (!TextUtils.isEmpty(followingChar)) {
                builder.append("|").append(precedingChar).append("|").append(followingChar);
            }
            TraceHelper.traceInput(tag, precedingChar, followingChar);
        }
        Stats.get(StatsReporter.class).recordElapsed((byte) 19);
        Stats.get(StatsReporter.class).recordString((byte) 19, (byte) 21, builder.toString());
    }

    public void logSelectionTrace(ExtractedText extractedText) {
        if (extractedText == null) {
            return;
        }
        CharSequence selectionText = "";
        CharSequence precedingText = "";
        CharSequence followingText = "";

        int selectionStart = extractedText.selectionStart;
        int selectionEnd = extractedText.selectionEnd;
        CharSequence inputText = extractedText.text;
        try {
            // A cursor without selection gives the char before it, the one before that and the one
            // after; "abc" with the cursor at 2 gives "b", "a" and "c".
            if (selectionStart == selectionEnd) {
                if (selectionStart > 0) {
                    selectionText = inputText.subSequence(selectionStart - 1, selectionStart);
                } else {
                    selectionText = "";
                }
                if (selectionStart - 1 > 0) {
                    precedingText = inputText.subSequence(selectionStart - 1 - 1, selectionStart - 1);
                } else {
                    precedingText = "";
                }
                if (selectionEnd < inputText.length() && selectionEnd >= 0) {
                    followingText = inputText.subSequence(selectionEnd, selectionEnd + 1);
                } else {
                    followingText = "";
                }
            } else {
                // A selection gives its text plus one char on each side; exceptions leave the
                // remaining parts empty.
                if (selectionStart < selectionEnd && selectionStart >= 0) {
                    selectionText = inputText.subSequence(selectionStart, selectionEnd);
                } else {
                    selectionText = "";
                }
                if (selectionStart > 0) {
                    precedingText = inputText.subSequence(selectionStart - 1, selectionStart);
                } else {
                    precedingText = "";
                }
                if (selectionEnd < inputText.length() && selectionEnd >= 0) {
                    followingText = inputText.subSequence(selectionEnd, selectionEnd + 1);
                } else {
                    followingText = "";
                }
            }
        } catch (Exception e) {
        }
        TraceHelper.traceSelection(selectionText.toString(), precedingText, followingText);
        StringBuilder builder = new StringBuilder(selectionText);
        if (!TextUtils.isEmpty(followingText)) {
            builder.append("|").append(precedingText)
                    .append("|").append(followingText);
        }
        Stats.get(StatsReporter.class).recordString((byte) 19, (byte) 22, builder.toString());
    }

    private void handleVoiceInput(int codeType, char character) {
        // Records the char as a recent symbol on type 1 with option 1812 when codeType is 0 and
        // isWordCharacter accepts it; keymaps 21 and 22 with the voice switch on also log
        // "long_voice".
        if (Global.keyboardType == 1 && codeType == 0 && Global.option.getFlag(1812)
                && isWordCharacter(character, true) && Global.recSymbolHandler != null) {
            if ((keymap.keymapType == 21 || keymap.keymapType == 22) && VoiceUtils.isVoiceSwitchOn()) {
                Stats.get(StatsReporter.class).recordString((byte) 8, (byte) 18, "long_voice");
            }
            Global.recSymbolHandler.addSymbol(String.valueOf(character), keymap.keymapType);
        }
    }

    private void handleStringInput(int keyValue, String text) {
        if (!TextUtils.isEmpty(text)) {
            handleVoiceInput(keyValue, text.charAt(0));
        }
    }

    public static boolean isWordCharacter(char charCode, boolean includeLiterals) {
        boolean notSymbolKey;
        // The listed ranges cover ASCII punctuation and several wider blocks, plus single symbols,
        // and any match returns true.
        if (charCode > '\u001f' && charCode < '0'
                || charCode > '9' && charCode < 'A'
                || charCode > 'Z' && charCode < 'a'
                || charCode > '\u02bc' && charCode < '\u02dc'
                || charCode > '\u3008' && charCode < '\u3011'
                || charCode > '\u200e' && charCode < '\u2028'
                || charCode > '\uff00' && charCode < '\uff10'
                || charCode > '\uff19' && charCode < '\uff21'
                || charCode == '\u3001'
                || charCode == '\u3002'
                || charCode == '\uff5e'
                || charCode == '\uffe5'
                || charCode == '\u00b7'
                || charCode == '.'
                || charCode == '\u00a5'
                || charCode == 65538) {
            notSymbolKey = true;
        } else {
            notSymbolKey = false;
        }
        if (notSymbolKey) {
            return true;
        }
        // Otherwise includeLiterals accepts any char above 'z', and without it only '{' through
        // '~' pass.
        if (includeLiterals) {
            return charCode > 'z';
        }
        return charCode > 'z'
                && charCode <= '~';
    }

    public void refreshCloudBar() {
        if (cloudBarManager != null) {
            cloudBarManager.refreshBar();
        }
    }

    public void releaseArInput() {
        if (arInputManager != null) {
            arInputManager.release();
        }
    }

    public void cancelPendingTasks() {
        // Drops queued runnables and the handler; the next post creates a new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private void postDelayedTask(Runnable task, long delay) {
        // A delay of 0 posts without waiting.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (delay == 0) {
            handler.post(task);
        } else {
            handler.postDelayed(task, delay);
        }
    }

    private void runOnUiThread(Runnable task) {
        postDelayedTask(task, 0);
    }

    private void handleSpecialKeyAction() {
        // upper bits hold the key type, lower 16 bits the key value
        int codeType = currentKey.code & 0xff0000;
        int keyValue = currentKey.code & 0xffff;
        switch (codeType) {
            case 983040:
                // Delete and space are ignored here. Clear (40) empties the editor's composing
                // text and the candidates. Any other function value goes to handleKey, while other
                // categories do nothing; the key is reset either way.
                switch (keyValue) {
                    case 36:
                    case 38:
                        break;
                    case 40:
                        InputConnection ic = imeService.getCurrentInputConnection();
                        if (ic != null) {
                            ic.setComposingText("", 0);
                            Global.latinManager.onComposingTextClear();
                        }
                        // Clear also candidate properly
                        if (imeService.candidateView.candHandler != null) {
                            imeService.candidateView.candHandler.resetCandidateState(true);
                        }
                        candState.resetState();
                        Global.candRedrawFlag = 1;
                        break;
                    default:
                        handleKey(keyValue);
                        break;
                }
                break;
        }
        currentKey.reset();
    }

    public void onCloudBarDismiss() {
        if (cloudBarManager != null) {
            cloudBarManager.hideBarIfShown();
        }
    }

    public void waitForCoreThread() {
        // Only with search input active: blocks on the thread's monitor until isBusy is false,
        // then releases it. An interrupt ends the wait and skips release; capsLocked is cleared
        // either way.
        if (isSearchInputActive()) {
            try {
                if (coreThread != null) {
                    synchronized (coreThread) {
                        while (coreThread.isBusy()) {
                            coreThread.wait();
                        }
                    }
                    coreThread.release();
                }
            } catch (InterruptedException e) {
                // Ignored
            }
        }
        capsLocked = false;
    }

    public void deleteAndCommit(int keyCount, String text) {
        // Deletes keyCount chars before the cursor, then commits the text.
        InputConnection ic = imeService.getCurrentInputConnection();
        if (ic != null) {
            ic.deleteSurroundingText(keyCount, 0);
            ic.commitText(text, 1);
        }
    }

    public void refreshInputViews(View inputView) {
        // Acts on the handler held by Global.imeService: moves the more view, refreshes the cloud
        // bar, releases AR input and redraws a showing input bar.
        InputEventHandler handler = Global.imeService.inputEventHandler;
        if (handler != null) {
            if (handler.sugBarView != null) {
                handler.sugBarView.refreshMoreViewPosition();
            }
            handler.refreshCloudBar();
            handler.releaseArInput();
            if (handler.inputBarView != null) {
                if (handler.inputBarView.isShowing()) {
                    handler.refreshComposition();
                }
            }
        }
    }

    private void switchToLayout() {
        // Flag 29, 63 or 57 editors, or stored language 16, use input type 33685504; otherwise the
        // Chinese language's type for the current core type is used.
        byte inputTypeCode = loadInputTypeFromPrefs();
        ILanguageSetting langSetting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
        InputType inputType;
        if (Global.featureFlags[29] || Global.featureFlags[63] || Global.featureFlags[57]
                || inputTypeCode == 16) {
            inputType = IntlUtils.findInputTypeByType(33685504);
        } else {
            byte coreType = inputStat.toCoreInputType(inputStat.getCurrentType());
            inputType = LanguageCompat.findInputTypeByCode(
                    IntlUtils.getChineseLanguage(), coreType);
        }
        // The pending flag is set before selection. The layout leaf is selected, or the input type
        // itself when it has no current layout.
        Layout layout = langSetting.getCurrentLayout(inputType);
        Global.imeService.keymapState.setPendingFlag();
        if (layout != null) {
            new LayoutLeafNodeAdapter(layout, langSetting).setSelected(true);
        } else {
            new InputTypeLeafNodeAdapter(inputType, langSetting).setSelected(true);
        }
    }

    public void hf(String text) {
        // Same as sendStringInput.
        sendStringInput(text);
    }

    /**
     * Commits any pending input first, then the given text.
     */
    public void commitWithComposition(String text) {
        if (inputCodeHandler.countPendingChars() > 0) { // If there are still keys being processed
            if (inputBarState.getInputBufferText() != null) {
                commitText(inputBarState.getInputBufferText());
                inputCodeHandler.setComposingLength(inputBarState.getInputLength());
            }
            inputCodeHandler.commitAndReset();
        }
        commitText(text);
    }
}
