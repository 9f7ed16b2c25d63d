package com.baidu.input.ime;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.emojis.ARInputManager;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cloudinput.manage.CloudBarManager;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.cloudinput.ui.SugBarView;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.corethread.CoreThread;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.editor.MenuDialogLayout;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.toucheffect.ITouchEffect;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.ime.uchelp.UCSearchRedirectionManager;
import com.baidu.input.ime.uchelp.UCSearchRedirectionView;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StringUtil;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.LogcatSuStats;
import com.baidu.StatsReporter;

/**
 * Routes delete, text, emoji and cursor events between the input method service, the core thread
 * and the editor connection, and keeps caps and candidate state in step.
 */
public final class InputEventHandler implements InputConnectionServiceInterface {
    public SugBarView sugBarView;
    public CloudBarManager cloudInputManager;
    private KeymapMac keymap;
    private CoreThread coreThread;
    private InputCodeHandler inputCodeHandler;
    public ImeService imeService;
    public ARInputManager arInputManager;
    public IInputBarView inputBarView;
    public InputAlertDialog alertDialog;
    private boolean capsLocked;
    /**
     * While true, tryAutoCapitalize does not apply; handleDelete clears it.
     */
    private boolean mCommitted;
    private CandState candState;
    public KeyAction currentKey;
    public InputStatMac inputStat;
    private Handler handler;
    private InputBarState inputBarState;
    private UCSearchRedirectionView mUcSearchView;

    /**
     * Handles the delete key: lets the core consume it first and otherwise
     * sends a delete key event to the editor.
     */
    public final void handleDelete() {
        waitForCoreThread();
        // Taken before the key is processed, so a change from some candidates to none can be seen
        // afterwards.
        boolean hadCandidates = candState.hasCandidates();
        if (!Global.featureFlags[9]) {
            inputCodeHandler.clearPending();
        }
        // Clearing mCommitted lets tryAutoCapitalize apply again after a delete.
        mCommitted = false;
        Global.option.recordEvent(1910);
        // When the core does not consume key 36, the delete goes to the editor as a raw key event.
        if (!processCoreKey(36)) {
            if (Global.option != null && Global.option.getFlag(1813)) {
                Stats.get(LogcatSuStats.class).record(2, String.valueOf(getKeyboardStatsId()));
            }
            // 67 is the delete key code
            imeService.sendDownUpKeyEvents(67);
            // Suggestions are refreshed only after a raw delete, and not when the keymap disables
            // them.
            if (imeService.sugManager.isSugEnabled() && !keymap.sugDisabled) {
                SugStrategy strategy = new SugStrategy(4, Global.imeService.inputEventHandler, null, null);
                imeService.sugManager.applyStrategy(strategy);
            }
        }
        if (hadCandidates && !candState.hasCandidates()) {
            onCandidatesCleared();
            updateInputBar();
        }
    }

    public final void showMenuDialog(MenuFunction menuFunction) {
        MenuDialogLayout dialogLayout = new MenuDialogLayout(imeService);
        dialogLayout.bind(menuFunction);
        alertDialog = new InputAlertDialog(imeService);
        // Only these three functions get a title; any other shows untitled.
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
        // Only the sound dialog listens for dismiss.
        if (menuFunction == MenuFunction.CLICK_INDEX_SOUND) {
            alertDialog.setOnDismissListener(dialogLayout);
        }
        Window win = alertDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // An input method service has no activity window, so the dialog borrows the window token
        // of the candidate view (keyboard type 2) or of the soft keyboard view. The attached
        // dialog type cannot be shown without a token.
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
        if (inputStat == null || imeService == null) return;
        if (imeService.softKeyboardView == null) return;
        // Only keyboard mode 4 refreshes; any missing object makes this a no-op.
        if (inputStat.getKeyboardMode() != 4) return;
        imeService.softKeyboardView.refreshKeyboard();
    }

    private final boolean shouldHandleKey(int codeType, int keyValue) {
        boolean needsHandling = false;
        // Key value 36 is handled whatever its type. Type 786432 (0xC0000) always is, and 983040,
        // 917504 and 524288 only under the condition below.
        if (keyValue == 36) {
            needsHandling = true;
        } else {
            switch (codeType) {
                case 983040:
                case 917504:
                case 524288:
                    // && binds tighter than ||. Any keys in the input bar are enough; otherwise
                    // interpret mode 3 plus either ekvFlag or candidates is needed.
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
        if (codeType == 983040) {
            // For type 983040, the pending input survives key values 1, 4, 7, 27, 38 and 111.
            // Every other key or type clears it.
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
        if (coreString == null) {
            return;
        }
        // Only strings with flag 8 go to the emoji package manager, tagged with the current
        // package.
        if (coreString.hasFlag((short) 8)) {
            Global.emojiPkgManager.insert(coreString.value, coreString.index, Global.getCurrentPackage(), null);
        }
    }

    public final void handleEmojiInput(String text) {
        if (text != null) {
            // Paste is used only when the emoji panel type is 8. Otherwise, or without a service
            // or manager, the text is sent as plain string input. Null text is ignored.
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
            inputStat.setCapsMode((byte) 1);
        }
    }

    /**
     * Turns on one-shot capitals if auto-capitalization applies and it is not on yet.
     *
     * @return true if auto-capitalization applies at the cursor
     */
    private final boolean tryAutoCapitalize() {
        // && binds tighter than ||. Mode 16 qualifies on its own; mode 48 only when subInputMode
        // is not 53. A set mCommitted blocks auto-capitals until handleDelete clears it.
        if (ImePref.autoCapsEnabled
                && !Global.featureFlags[2]
                && (inputStat.inputMode == 16
                || inputStat.inputMode == 48
                && 53 != inputStat.subInputMode)
                && !mCommitted && shouldAutoCapitalize()) {
            // featureFlags[1] marks one-shot capitals as applied, so later calls return true but
            // leave the caps mode alone here. applyAutoCaps still sets it on every true.
            if (!Global.featureFlags[1]) {
                inputStat.setCapsMode((byte) 1);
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
        // Only a result equal to exactly one of the three flags passes; zero or a combination
        // returns false.
        int capsMode = imeService.getCurrentInputConnection()
                .getCursorCapsMode(TextUtils.CAP_MODE_SENTENCES);
        if (capsMode != TextUtils.CAP_MODE_SENTENCES
                && capsMode != TextUtils.CAP_MODE_WORDS
                && capsMode != TextUtils.CAP_MODE_CHARACTERS) {
            return false;
        }
        // The class bits must be 1 (TYPE_CLASS_TEXT), unless the variation bits equal 0xF00.
        if ((ImeBaseGlobal.getInputType() & 0xf) != 1
                && (ImeBaseGlobal.getInputType() & 0xff0) != 3840) {
            return false;
        }
        if (inputStat.subInputMode == 49
                || inputStat.subInputMode == 50) {
            return false;
        }
        // Action 3 is IME_ACTION_SEARCH, which gets no auto-capitals.
        if ((imeService.imeOptions & 0xff) == 3) {
            return false;
        }
        // no auto-capitals in e-mail, URI and password fields
        int iType = ImeBaseGlobal.getInputType() & 0xff0;
        return iType != 32
                && iType != 128
                && iType != 16
                && iType != 144
                && iType != 208
                && iType != 224;
    }

    public final void updateBarView() {
        // In more-candidates mode, only a showing popup is refreshed; otherwise the candidate bar
        // redraws only once the keymap is ready.
        if (inputStat.isMoreCandMode()) {
            if (imeService.moreCandidateView.isShowing()) {
                imeService.moreCandidateView.relayout();
                imeService.moreCandidateView.reloadItems();
                if (imeService.moreCandidateView.scrollBar != null) {
                    imeService.moreCandidateView.scrollBar.refresh();
                }
                imeService.moreCandidateView.postInvalidate();
            }
        } else if (keymap.keymapReady) {
            imeService.candidateView.resetCandidates();
            Global.candRedrawFlag = 1;
            imeService.candidateView.update();
        }
    }

    public void updateUcSearchVisibility() {
        // Runs first, so the view may exist before its visibility is set.
        showUcSearchRedirection();
        if (mUcSearchView != null && imeService.getCurrentInputConnection() != null) {
            CharSequence beforeText = ImeInputConnHelper.getInstance().getTextBeforeCursor(1, 0);
            CharSequence afterText = ImeInputConnHelper.getInstance().getTextAfterCursor(1, 0);
            // Shown and touchable only when the field has a character on either side of the
            // cursor; otherwise kept hidden and untouchable.
            if ((beforeText != null && beforeText.length() > 0) || (afterText != null && afterText.length() > 0)) {
                mUcSearchView.setVisibility(View.VISIBLE);
                mUcSearchView.setTouchable(true);
            } else {
                mUcSearchView.setVisibility(View.INVISIBLE);
                mUcSearchView.setTouchable(false);
            }
        }
    }

    private void showUcSearchRedirection() {
        // Any failure while showing is swallowed. The view is created once and reused.
        try {
            if (UCSearchRedirectionManager.isEnabled()) {
                View view = getActiveView();
                if (mUcSearchView == null) {
                    mUcSearchView = new UCSearchRedirectionView(view.getContext(), this);
                }
                mUcSearchView.show(UCSearchRedirectionManager.searchConfig);
            }
        } catch (Exception e) {
        }
    }

    private void hideUcSearchRedirection() {
        if (mUcSearchView != null && mUcSearchView.isShowing()) {
            mUcSearchView.dismiss();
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
            // The counter is bumped before the text check, so failed attempts count too.
            Global.option.addCount((short) 386);
        }
        ExtractedText extractedText = ImeInputConnHelper.getInstance().getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText == null || extractedText.text == null) {
            return false;
        }
        // The whole field text is the query, not just the selection.
        String searchQuery = extractedText.text.toString();
        // The search source is set before the target starts.
        CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.UC, CSrc.InputType.AUTO));
        IntentManager.startTarget(imeService, (byte) 49, searchQuery);
        return true;
    }

    public void onCursorUpdate(int oldSel, int newSel, int oldComposeStart, int newComposeStart,
                               int composeCandidatesStart, int composeCandidatesEnd) {
        if (candState.isSelecting()) {
            return;
        }
        if (imeService.getSmartPredictor().isPredicting()) {
            return;
        }
        if (inputStat == null) {
            return;
        }
        if (inputStat.inputMode != 16) {
            return;
        }
        if (inputStat.transMode != 1) {
            return;
        }
        if (inputStat.alphaMode == 2) {
            // Resets only when nothing moved, there is no candidate span and the selection is off
            // the composing start. The branch always returns afterwards, so the span checks below
            // never run in alpha mode 2.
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
                if (candState.isActive()) {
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

        // A span that ends at the old composing start, or a composing start that moved, is left
        // alone.
        if (composeCandidatesEnd == oldComposeStart) {
            return;
        }
        if (oldComposeStart != newComposeStart) {
            return;
        }
        // Distance from the composing start back to the candidate span start. For example,
        // oldComposeStart 10 and composeCandidatesStart 7 give 3, which matches a bar text of
        // "abc". A bar text of "abcd", or any negative distance, ends composing and resets the
        // state.
        int stringDis = oldComposeStart - composeCandidatesStart;
        String comingString = inputBarState.buildDisplayText(false);
        // A null or empty bar text leads to a reset only when the distance is negative.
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
        boolean result = false;
        InputShowHideAnimHandler.hide();
        if (InputShowHideAnimHandler.getInstance() != null) {
            result = InputShowHideAnimHandler.getInstance().isAnimating(false);
        }
        // The touch effect of type 5 plays only if the show/hide animation is still running after
        // hide().
        if (result) {
            ITouchEffect effect = TouchEffectFactory.getTouchEffect();
            effect.setEffectType(5);
            effect.playTouchEffect(imeService.getApplicationContext(), effect.getCurrentStyleIndex());
        }
        return result;
    }

    public void logInputStats(String serverLabel, CharSequence contextBefore, CharSequence contextAfter) {
        StringBuilder builder = new StringBuilder(serverLabel);
        // Context is appended only when contextAfter is non-empty. For example, "s", "a" and "b"
        // give "s|a|b", while an empty contextAfter gives "s".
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
            // With a composing hint, the character right before the cursor is skipped. Two
            // characters are read and the first is kept, so "xy" gives "x"; fewer than two give an
            // empty string.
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
            // The context reaches the stats string only when a following character exists, while
            // the trace gets it either way.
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
            // A caret takes the character before it as the selection, the one before that as
            // preceding, and the one after it as following. For example, "hello" with the caret at
            // 3 gives "l", "e", "l".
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
                // A range takes the selected text plus one character on either side. A reversed
                // range or a negative start leaves the selection empty.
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
        // Values not reached because of an exception, such as a null text, stay empty, so the
        // trace runs every time.
        TraceHelper.traceSelection(selectionText.toString(), precedingText, followingText);
        StringBuilder builder = new StringBuilder(selectionText);
        if (!TextUtils.isEmpty(followingText)) {
            builder.append("|").append(precedingText)
                    .append("|").append(followingText);
        }
        Stats.get(StatsReporter.class).recordString((byte) 19, (byte) 22, builder.toString());
    }

    private void handleVoiceInput(int codeType, char character) {
        // Records only when the keyboard type is 1, codeType is 0, option 1812 is on and the
        // character passes isWordCharacter with literals.
        if (Global.keyboardType == 1 && codeType == 0 && Global.option.getFlag(1812)
                && isWordCharacter(character, true) && Global.recSymbolHandler != null) {
            if ((keymap.keymapType == 21 || keymap.keymapType == 22) && VoiceUtils.isLongVoiceMode()) {
                Stats.get(StatsReporter.class).recordString((byte) 8, (byte) 18, "long_voice");
            }
            Global.recSymbolHandler.record(String.valueOf(character), keymap.keymapType);
        }
    }

    private void handleStringInput(int keyValue, String text) {
        if (!TextUtils.isEmpty(text)) {
            // Only the first character is checked. Its keyValue is passed as the codeType, so only
            // key value 0 records.
            handleVoiceInput(keyValue, text.charAt(0));
        }
    }

    public static boolean isWordCharacter(char charCode, boolean includeLiterals) {
        boolean notSymbolKey;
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
        // Letters and digits reach this point and give false. With includeLiterals, every char
        // above 'z' counts; without it, only '{', '|', '}' and '~' do.
        if (includeLiterals) {
            return charCode > 'z';
        }
        return charCode > 'z'
                && charCode <= '~';
    }

    public void refreshCloudBar() {
        if (cloudInputManager != null) {
            cloudInputManager.refreshBar();
        }
    }

    public void releaseArInput() {
        if (arInputManager != null) {
            arInputManager.release();
        }
    }

    /**
     * Removes every queued callback and message, then drops the handler.
     */
    public void cancelPendingTasks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Tasks run on the main looper. The handler is created on first use, and again after
     * cancelPendingTasks drops it.
     */
    private void postDelayedTask(Runnable task, long delay) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (delay == 0) {
            handler.post(task);
        } else {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Always posts, even from the main thread, so the task runs later and never inline.
     */
    private void runOnUiThread(Runnable task) {
        postDelayedTask(task, 0);
    }

    private void handleSpecialKeyAction() {
        // upper bits hold the key type, lower 16 bits the key value
        int codeType = currentKey.code & 0xff0000;
        int keyValue = currentKey.code & 0xffff;
        // For example, code 0xF0028 gives codeType 983040 (0xF0000) and keyValue 40.
        switch (codeType) {
            // Only type 983040 acts. Key values 36 and 38 are ignored, 40 clears the composing
            // text and candidates, and anything else goes to handleKey.
            case 983040:
                switch (keyValue) {
                    case 36:
                    case 38:
                        break;
                    case 40:
                        InputConnection ic = imeService.getCurrentInputConnection();
                        if (ic != null) {
                            // An empty composing text clears the composing region in the editor
                            // before the latin manager is told.
                            ic.setComposingText("", 0);
                            Global.latinManager.onComposingTextClear();
                        }
                        // Clear also candidate properly
                        if (imeService.candidateView.candListView != null) {
                            imeService.candidateView.candListView.clear(true);
                        }
                        candState.clear();
                        Global.candRedrawFlag = 1;
                        break;
                    default:
                        handleKey(keyValue);
                        break;
                }
                break;
        }
        // The current key is reset after every call, whatever its type.
        currentKey.reset();
    }

    public void onCloudBarDismiss() {
        if (cloudInputManager != null) {
            cloudInputManager.hideBarIfShown();
        }
    }

    /**
     * Blocks the caller until the core thread is no longer busy, but only while search input is
     * active.
     */
    public void waitForCoreThread() {
        if (isSearchInputActive()) {
            try {
                if (coreThread != null) {
                    // Object.wait needs the monitor held. The loop re-checks isBusy after every
                    // wakeup, including spurious ones.
                    synchronized (coreThread) {
                        while (coreThread.isBusy()) {
                            coreThread.wait();
                        }
                    }
                    // Reached only when the wait ends normally; an interrupt skips release.
                    coreThread.release();
                }
            } catch (InterruptedException e) {
                // Ignored
            }
        }
        // capsLocked is cleared on every call, whether or not search input was active.
        capsLocked = false;
    }

    public void deleteAndCommit(int keyCount, String text) {
        InputConnection ic = imeService.getCurrentInputConnection();
        if (ic != null) {
            // Deletes keyCount characters before the cursor, then commits text with the cursor
            // after it. For example, keyCount 2 and "ab" replace the two characters before the
            // cursor.
            ic.deleteSurroundingText(keyCount, 0);
            ic.commitText(text, 1);
        }
    }

    public void refreshInputViews(View inputView) {
        // Works on the handler held by Global.imeService, which need not be this instance.
        InputEventHandler handler = Global.imeService.inputEventHandler;
        if (handler != null) {
            if (handler.sugBarView != null) {
                handler.sugBarView.refreshMoreViewPosition();
            }
            handler.refreshCloudBar();
            handler.releaseArInput();
            if (handler.inputBarView != null) {
                // The composition is refreshed only while the input bar is showing.
                if (handler.inputBarView.isShowing()) {
                    handler.refreshComposition();
                }
            }
        }
    }

    private void switchToLayout() {
        byte inputTypeCode = loadInputTypeFromPrefs();
        ILanguageSetting langSetting = LanguageManager.getInstance().getLanguageSetting(Global.currentLanguage);
        InputType inputType;
        // These flags or input type code 16 force input type 33685504 (0x2020000). Otherwise the
        // current type is mapped to a core type and looked up under the Chinese language.
        if (Global.featureFlags[29] || Global.featureFlags[63] || Global.featureFlags[57]
                || inputTypeCode == 16) {
            inputType = IntlUtils.findInputTypeByType(33685504);
        } else {
            byte coreType = inputStat.toCoreInputType(inputStat.getInputTypeCode());
            inputType = LanguageCompat.findInputTypeByCode(
                    IntlUtils.getChineseLanguage(), coreType);
        }
        Layout layout = langSetting.findLayout(inputType);
        // The pending flag is set before either adapter applies.
        Global.imeService.keymapState.setPendingFlag();
        // With no matching layout, the input type itself is applied.
        if (layout != null) {
            new LayoutLeafNodeAdapter(layout, langSetting).apply(true);
        } else {
            new InputTypeLeafNodeAdapter(inputType, langSetting).apply(true);
        }
    }

    @Override
    public void hf(String text) {
        sendStringInput(text);
    }

    /**
     * Commits any pending input first, then the given text.
     */
    public void commitWithComposition(String text) {
        if (inputCodeHandler.countPendingChars() > 0) { // If there are still keys being processed
            // Buffered bar text is committed before the given text, so the editor keeps the typing
            // order. Pending keys without buffer text are reset without committing anything.
            if (inputBarState.getInputBufferText() != null) {
                commitText(inputBarState.getInputBufferText());
                inputCodeHandler.setComposingLength(inputBarState.getInputLength());
            }
            inputCodeHandler.commitAndReset();
        }
        commitText(text);
    }
}
