package com.baidu.input.ime;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.baidu.ServiceLocator2;
import com.baidu.ServiceLocator3;
import com.baidu.StatisticsManager2;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.share.CommonShareDialog;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.cloudinput.ui.SugBarView;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.editor.popupdelegate.MultimediaResultDelegate;
import com.baidu.input.ime.editor.update.PatchUpdateImageUpdateDialog;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.oem.ClassUtils;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StringUtil;
import com.baidu.input.view.container.ViewContainer;
import java.util.Locale;

public final class InputEventHandler implements InputConnectionServiceInterface {
    public ImeService imeService;
    private CandState candState;
    private IInputBarSwitchListener mInputBarSwitchListener;
    private InputBarState inputBarState;
    private ListState listState;
    private KeymapMac keymap;
    private InputCodeHandler inputCodeHandler;
    public InputStatMac inputStat;
    public KeyAction currentAction;
    public KeyAction currentKey;
    public boolean mCommitted;
    public boolean mWasHandled;
    public IInputBarView inputBarView;
    public SugBarView sugBarView;
    public SugBarView.CandParamWrapper candParamWrapper;
    public String composingText;
    private short keyRepeatCount;

    public final void hideInputWindows() {
        boolean hidden = false;
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            hidden = true;
            // A popup of type 14 is still dismissed, but it does not count as something hidden, so
            // the keyboard itself can still be hidden below.
            if (Global.keymapPopupView.getType() == 14) {
                hidden = false;
            }

            Global.keymapPopupView.dismiss();
        }

        CommonShareDialog.dismiss();
        if (imeService.closeLargeImageWindow()) {
            hidden = true;
        }

        // Any keymap other than 40 is left first by sending a key through handleKey. Keymap 50
        // instead restarts voice mode and refreshes the panel views.
        if (inputStat.keymapType != 40) {
            IInputCore c = ServiceLocator2.getService(IInputCore.class);
            IKeyboardInputController k = c.createInputController();
            k.addKeymapInterceptor((IKeyboardInputController.OnKeymapChangeInterceptor) null);
            if (inputStat.keymapType == 50) {
                Global.imeService.startAIVoiceMode(Global.imeService.getAiWakeUpVoiceMode());
                IPanel panel = ServiceLocator2.getService(IPanel.class);
                panel.getViewSwitchManager().refresh();
            } else {
                if (inputStat.keymapCategory == 48) {
                    this.handleKey(4);
                } else if (inputStat.isSpecialKeymap()) {
                    this.handleKey(4);
                } else {
                    this.handleKey(72);
                }

                this.refreshViews();
            }
        } else {
            // checkUpdatePrompt has side effects: it records statistics, writes timestamps and may
            // start the update activity. The && order keeps it from running when a popup or large
            // image window was just closed. The keyboard is hidden only when nothing else was
            // closed and no blocking prompt was opened.
            if (!hidden && !this.checkUpdatePrompt()) {
                if (Global.featureFlags[4] || this.candState.isActive()) {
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
     * Key codes 19 to 23 are the D-pad up, down, left, right and center. Active candidates consume
     * them, except on special keymaps. On keyboard type 1 while holding, the press only clears the
     * pending state. Everything else returns false so the system handles it.
     */
    public final boolean handleDpadKeyDown(int keyCode) {
        boolean handled = false;
        if (19 <= keyCode && keyCode <= 23) {
            if (this.candState.isActive() && !this.inputStat.isSpecialKeymap()) {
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
        boolean flag = false;
        if (Global.keyboardType == 1) {
            this.imeService.softKeyboardView.resetComposing();
        }

        if (Global.featureFlags[4] && this.inputStat.inputMode != 3 && s != null) {
            this.commitText(s);
        }

        int aZaLevel;
        if (this.inputStat != null && this.inputStat.inputMode == 3) {
            aZaLevel = ImePref.predictModeAlt;
        } else {
            aZaLevel = ImePref.predictMode;
        }

        // Predict mode 1 flips flag 9 on every commit, mode 2 forces it on, and other values leave
        // it as it is. Mode 3 input reads the alternate setting.
        switch (aZaLevel) {
            case 1:
                Global.featureFlags[9] = !Global.featureFlags[9];
                break;
            case 2:
                Global.featureFlags[9] = true;
        }

        // Text ending in "@" keeps the prediction off
        if (s == null || !s.endsWith("@") || StringUtil.endsWithLetterOrDigit(s) || !Global.featureFlags[9]) {
            if (this.imeService.getSmartPredictor().isActive()) {
                this.imeService.getSmartPredictor().reset();
                Global.featureFlags[9] = false;
            }

            if (Global.keyboardType != 2) {
                flag = Global.featureFlags[9];
            }
        }

        // Returns the prediction flag as left by this call. It is always false on keyboard type 2
        // and whenever the block above is skipped.
        return flag;
    }

    private final void applyCandidateState(String s, int n, boolean isOther, int[] p) {
        boolean cands = this.handleCommitText(s, isOther);
        // A full reset happens only when there are neither candidates nor prediction. List items
        // are kept only for types 36 and 37.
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

            this.inputBarState.setState((byte) 1);
            this.candState.update(cands, n, false);
        }
    }

    private final void setComposingString(String s) {
        Global.option.setFlag(2494, false);
        // The inline editor is used only when it exists and flag 56 is on. An empty or null string
        // composes "" and then finishes composing, so no empty composing span stays open.
        if (this.imeService.softKeyboardView.inlineEditor == null || !Global.featureFlags[56]) {
            if (this.imeService.getCurrentInputConnection() != null) {
                if (s != null && s.length() != 0) {
                    this.imeService.getCurrentInputConnection().setComposingText(s, 1);
                } else {
                    this.imeService.getCurrentInputConnection().setComposingText("", 1);
                    this.finishComposing();
                }
            }
        } else {
            this.imeService.softKeyboardView.inlineEditor.setText(s, true);
        }

    }

    /**
     * Removes the previewed commit-mode-2 text just before the cursor. The length is taken from
     * Global.previewCommitText, so this only matches the editor if nothing moved the cursor since
     * the preview was committed.
     */
    public final void deletePreviousComposing() {
        if (this.inputStat != null && this.inputStat.commitMode == 2 && Global.previewCommitText != null && Global.previewCommitText.length() > 0) {
            InputConnection ic = this.imeService.getCurrentInputConnection();
            if (ic != null) {
                ic.deleteSurroundingText(Global.previewCommitText.length(), 0);
            }
        }
    }

    /**
     * In commit mode 2 the text is committed straight into the editor and remembered in
     * Global.previewCommitText, so the next call can take back only what changed. isOther marks a
     * final commit: it clears the remembered text so the next update starts fresh. Outside mode 2
     * a final commit sends null as "", and anything else goes through the composing span.
     */
    private final void updateCommitText(String s, boolean isOther) {
        InputConnection ic = this.imeService.getCurrentInputConnection();
        if (ic != null) {
            if (this.inputStat != null && this.inputStat.commitMode == 2) {
                if (Global.previewCommitText != null || s != null) {
                    int i;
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
                        if (s.startsWith(Global.previewCommitText)) {
                            startAt = Global.previewCommitText.length();
                        } else {
                            startAt = 0;

                            while (startAt < i && s.charAt(startAt) == Global.previewCommitText.charAt(startAt)) {
                                ++startAt;
                            }
                        }

                        // Worked example: with "hello" shown and s = "help", the common prefix is
                        // 3, so 2 chars ("lo") are deleted and "p" is committed. With "hel" shown
                        // and s = "hello", startAt = 3, nothing is deleted and "lo" is committed.
                        // The batch edit makes the delete and the commit reach the editor as one
                        // change.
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
        if (this.inputBarView == null) {
            this.switchInputBarView(ServiceLocator3.getState().isCandSugEnabled() ? (byte)1 : (byte)0);
        }

    }

    public void setSwitchListener(IInputBarSwitchListener l) {
        this.mInputBarSwitchListener = l;
    }

    /**
     * Returns the current view unchanged when its type already matches. Any type other than 1
     * builds an InputBarView. The old view is unbound before the listener sees the old view, which
     * may be null, and the new one.
     */
    public final IInputBarView switchInputBarView(byte type) {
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
        if (this.imeService.cloudRequester.isSugEnabled()) {
            CharSequence s = ImeInputConnHelper.getInstance().getTextBeforeCursor(1, 0);
            if (TextUtils.isEmpty(s)) {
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

    /**
     * False until ensureSugBarView has created the view.
     */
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


    /**
     * Shown only when the keymap is not switchable, for types 36 and 37, or for type 53 when tiny
     * voice is on.
     */
    public boolean shouldShowVoiceKey() {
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

        // The repeat count survives a reset while a key is held, unless stayPending asks for it to
        // be cleared anyway.
        if (!this.inputStat.isHolding || stayPending) {
            this.keyRepeatCount = 0;
        }

    }

    public final void applyInputType(int attributes) {
        boolean flag = false;
        byte lang = this.loadInputTypeFromPrefs();
        KeyMapSwitcher.selectByKey(this.inputStat.keymapType);
        if (Global.keyboardType == 2) {
            this.inputStat.featureState = (byte)(ImePref.featureForType2 ? 1 : 0);
        } else if (Global.isPortrait) {
            this.inputStat.featureState = (byte)(ImePref.featureForPortrait ? 1 : 0);
        } else {
            this.inputStat.featureState = (byte)(ImePref.featureForLandscape ? 1 : 0);
        }

        Global.featureFlags[3] = this.inputStat.featureState == 1;
        // These flags and editor variations are reset on every call, so settings from the previous
        // editor never carry over. Flag 58 defaults to on and is cleared by the variations below.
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
        // The low 4 bits are the InputType class: 2, 3 and 4 are number, phone and datetime. 4080
        // (0xFF0) masks the variation: 16 is URI, 32 is email address, and 128, 144 and 224 are
        // the password variations.
        switch (attributes & 15) {
            case 2:
            case 3:
            case 4:
                this.inputStat.setType((byte)49);
                Global.featureFlags[60] = true;
                break;
            default:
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
                        // mWasHandled is set for every variation except URI, email and password.
                        // The inner switch runs the same mask again, so only those remaining
                        // variations can reach it.
                        this.mWasHandled = true;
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

                if (Global.featureFlags[29]) {
                    this.inputStat.resetType((byte)0);
                } else if (Global.editorVariation != 2) {
                    this.inputStat.setType((byte)40);
                }

                // Password fields, and email fields on Meizu devices, always force featureState to
                // 0. Otherwise the state chosen earlier from the orientation preference stands.
                if (!Global.featureFlags[29] && (!Build.BRAND.equals("Meizu") || !Global.featureFlags[57])) {
                    flag = this.inputStat.featureState == 1;
                    Global.featureFlags[3] = flag;
                } else {
                    this.inputStat.featureState = 0;
                    Global.featureFlags[3] = false;
                }
                break;
        }

        byte cCq;
        // Keymap category 48 switches to a sub type: 17 when the stored language is 16, else the
        // default. Any other category switches straight to keymapType.
        if (this.inputStat.keymapCategory == 48) {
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

    /**
     * Keyboard type 2 reads from option bytes 166 and 164. Portrait and landscape each keep their
     * own stored values, with defaults 33 and 32. The ints are cast to byte, so only the low 8
     * bits are kept.
     */
    private byte loadInputTypeFromPrefs() {
        byte lang;
        if (Global.keyboardType == 2) {
            try {
                Locale locale = this.imeService.getResources().getConfiguration().locale;
                // On an English system locale this seeds 33 and 16 once. The pending flag is
                // cleared first, so the seed is never written twice. An exception here is ignored
                // and the stored bytes are still read below.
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

    /**
     * Leaves at most one of flags 34, 36 and 37 set. When languages are enabled and the alternate
     * layout is on, all three end up cleared.
     */
    public void loadLanguageFlags() {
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

    /**
     * With custom keys, the per-key flag for the slide direction decides. A missing layout or an
     * index out of range disables the key, while any other throwable leaves it enabled. Without
     * custom keys, directions 5 to 7 are always off, 0 to 4 are off when their keyStates entry is
     * 0, and any other value is on.
     */
    private final boolean isKeyEnabled() {
        boolean enabled = true;
        if (Global.hintParam.keyConfig.customKeyCount > 0) {
            try {
                if (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.keyboardLayout != null && Global.imeService.softKeyboardView.keyboardLayout.keyParams != null) {
                    KeyParam param = Global.imeService.softKeyboardView.keyboardLayout.keyParams[this.currentAction.keyIndex];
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
     * Before the first commit, moves that could not go anywhere are dropped: left or up at
     * position 0, anything in empty text, and right or down at the end. If reading the extracted
     * text throws, for example when it is null, the key is still sent. After a commit these checks
     * are skipped.
     */
    private final void sendDpadKey(int code) {
        InputConnection ic = this.imeService.getCurrentInputConnection();
        if (ic != null) {
            if (!mCommitted) {
                try {
                    ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
                    CharSequence ctext = extractedText.text;
                    if (extractedText.selectionStart == 0) {
                        if (code == 21 || code == 19 || ctext == null) {
                            return;
                        }

                        if (ctext.length() == 0) {
                            return;
                        }
                    } else {
                        if (ctext == null) {
                            return;
                        }

                        if (extractedText.selectionEnd >= ctext.length() && (code == 22 || code == 20)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // 59 is the left shift key, held around the key event
            if (this.mCommitted) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 59));
            }

            this.imeService.sendDownUpKeyEvents(code);
            if (this.mCommitted) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 59));
            }
        }

    }

    public final void showMultimediaPopup() {
        if (!Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.setPopupHandler((byte)3);
            Rect no = null;
            // The toolbar entry for 3844 is selected when the launcher has it, else index 0. The
            // touch area stays null when the keymap is not ready or has no toolbar.
            if (this.keymap.keymapReady && this.imeService.softKeyboardView.toolbar != null) {
                int resId = FLauncherManager.getInstance().getIconIndex((short) 3844);
                if (resId >= 0) {
                    this.imeService.softKeyboardView.toolbar.setSelectedIndex(resId);
                } else {
                    this.imeService.softKeyboardView.toolbar.setSelectedIndex(0);
                }

                no = this.imeService.softKeyboardView.toolbar.getSelectedRect();
            }

            ((MultimediaResultDelegate)Global.keymapPopupView.getPopupHandler()).setTouchArea(no);
            Global.keymapPopupView.showAt(this.imeService.getKeymapViewManager().getKeymapView());
        }
    }

    /**
     * Returns 0 when there is no connection or the editor gives no extracted text.
     */
    private final int getCursorPosition() {
        int start = 0;
        if (this.imeService.getCurrentInputConnection() != null) {
            ExtractedText text = this.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
            if (text != null) {
                start = text.selectionStart;
            }
        }

        return start;
    }

    public InputCodeHandler getInputCodeHandler() {
        return this.inputCodeHandler;
    }

    private IPreference mPreference;
    /**
     * Returns true only when an update activity of type 1 or 2 was started. Type 3 opens the
     * activity too but lets the caller go on hiding the keyboard. Everything is skipped, returning
     * false, once ForceUpdateManager reports expiry.
     */
    private final boolean checkUpdatePrompt() {
        boolean update = false;
        if (!ForceUpdateManager.isExpired(this.imeService)) {
            if (mPreference == null) {
                mPreference = PreferenceManager.defaultPreference;
            }
            long timeStamp1 = this.mPreference.getLong(227, 0L);
            long timeStamp2 = System.currentTimeMillis();
            long time = timeStamp2 - timeStamp1;
            // Grammar versions are reported at most once per 24 h (86400000 ms). If the clock went
            // backwards (now < stored), the stored time is reset so the skew cannot hold off the
            // next report.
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
            if (Global.option.getFlag(1711)
                    && timeStamp2 > mPreference.getLong(PreferenceKeys.getInstance().getValue(211), -1L) + 604800000L) {
                Global.option.setFlag(1711, false);
                if (ForceUpdateManager.isImeApkDownloaded()) {
                    toUpType = 3;
                }

                mPreference.remove(PreferenceKeys.getInstance().getValue(211)).apply();
            }

            boolean autoUp = false;
            boolean clearNoti = false;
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
                                // Automatic update runs only when option 1883 is 0 or the network
                                // type is 3. On success the notification is marked read, so it
                                // cannot trigger again.
                                autoUp = Global.option.getInt(1883) == 0 || Global.networkType == 3;
                                if (autoUp) {
                                    toUpType = 2;
                                    clearNoti = true;
                                    info.read();
                                    // Saving this time under key 211 is what starts the 7-day
                                    // window checked above.
                                    mPreference.putLong(PreferenceKeys.getInstance().getValue(211), timeStamp2).apply();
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
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a service
                // context. 134217728 is FLAG_ACTIVITY_MULTIPLE_TASK.
                it.addFlags(268435456);
                it.addFlags(134217728);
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
}
