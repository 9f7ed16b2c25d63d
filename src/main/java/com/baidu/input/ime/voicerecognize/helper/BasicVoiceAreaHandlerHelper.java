/*
 * Connects the shared voice presenter to the current input connection and to the voice panel's UI
 * handler. startRecognition clears the per-session text, checks the network, registration and
 * record-audio permission, has the logic controller build start parameters, then starts the
 * presenter depending on the handler's state. The presenter then calls back through onReady,
 * onBegin, onVolume, onEnd, onResult and onFinish: partial text is shown as composing text, and a
 * finished turn is logged and then committed, cleared or finished according to the NLU action.
 * Each VoiceView callback also forwards to an optional delegate. Timed messages on the
 * controller's handler arrive in handleMessage and cancel, probe the network or restart.
 */
package com.baidu.input.ime.voicerecognize.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.view.ViewCompat;
import com.baidu.LogcatSuStats;
import com.baidu.StatisticsManager2;
import com.baidu.StatsReporter;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.ime.voicerecognize.EmojiYanResolver;
import com.baidu.input.ime.voicerecognize.IVoiceInputConnHandler;
import com.baidu.input.ime.voicerecognize.LanguageChangedView;
import com.baidu.input.ime.voicerecognize.LanguageChangedViewForAI;
import com.baidu.input.ime.voicerecognize.NetCheckActivity;
import com.baidu.input.ime.voicerecognize.common.Voice8410Data;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.controller.StandardVoiceController;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.ImeVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.model.VoiceInfo;
import com.baidu.input.voice.presenter.VoicePresenter;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.voiceparam.StartParam;
import com.baidu.input.voice.view.VoiceView;
import com.baidu.util.Base64Encoder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Implements VoiceView so startRecognition can register this object with the shared presenter;
 * onExit removes it again.
 */
public class BasicVoiceAreaHandlerHelper implements IVoiceInputConnHandler, VoiceView {
    /**
     * Set true at every start, then written by the background probe in checkNetwork; handleCancel
     * reads it to pick error 1000003 (true) or 1000004 (false).
     */
    private boolean isNetworkOk;

    /**
     * Written false at the end of startRecognition and true by restartRecognition; this class
     * never reads it except through isRecognizing().
     */
    private boolean isRecognizing;

    private CharSequence textBeforeCursor;
    private CharSequence textAfterCursor;
    /**
     * Latest text for the current turn: the recognizer's partial result, or parsed_text from
     * creditInfo when present.
     */
    private CharSequence composingText;
    /**
     * Holds the same text as composingText until a finished turn has been logged; it is then
     * nulled so the same text is not logged twice.
     */
    private CharSequence resultText;
    /**
     * Concatenation of the composing text of every onFinish call since the last start.
     */
    private CharSequence accumulatedText;
    /**
     * Turns true once any non-empty text is applied; only startRecognition resets it.
     */
    private boolean hasText = false;
    /**
     * One slot shared by the net-check dialog, the language popup and the package's span; while it
     * holds a showing popup, neither dialog opens another.
     */
    protected FloatPopupWindow popupWindow;
    protected BasicVoiceLogicController logicController;
    protected AbsVoiceHandler voiceHandler;
    private VoiceView voiceDelegate;
    private LanguageChangedViewForAI languageView;

    public void setVoiceHandler(AbsVoiceHandler voiceHandler) {
        this.voiceHandler = voiceHandler;
    }

    public void setLogicController(BasicVoiceLogicController logicController) {
        this.logicController = logicController;
    }

    public boolean isRecognizing() {
        return isRecognizing;
    }

    protected boolean isNetworkOk() {
        return isNetworkOk;
    }

    protected void setNetworkOk(boolean networkOk) {
        isNetworkOk = networkOk;
    }

    protected void setRecognizing(boolean recognizing) {
        isRecognizing = recognizing;
    }

    protected CharSequence getTextBeforeCursor() {
        return textBeforeCursor;
    }

    protected void setTextBeforeCursor(CharSequence textBeforeCursor) {
        this.textBeforeCursor = textBeforeCursor;
    }

    protected CharSequence getTextAfterCursor() {
        return textAfterCursor;
    }

    protected void setTextAfterCursor(CharSequence textAfterCursor) {
        this.textAfterCursor = textAfterCursor;
    }

    public CharSequence getComposingText() {
        return composingText;
    }

    protected void setComposingText(CharSequence composingText) {
        this.composingText = composingText;
    }

    protected CharSequence getResultText() {
        return resultText;
    }

    protected void setResultText(CharSequence resultText) {
        this.resultText = resultText;
    }

    protected CharSequence getAccumulatedText() {
        return accumulatedText;
    }

    protected void setAccumulatedText(CharSequence accumulatedText) {
        this.accumulatedText = accumulatedText;
    }

    public boolean hasText() {
        return hasText;
    }

    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }

    public AbsVoiceHandler getVoiceHandler() {
        return voiceHandler;
    }

    public StartParam getStartParam() {
        return logicController.getStartParam();
    }

    /**
     * The mode comes from the controller's previous state, while getLanguageMode reads its current
     * state.
     */
    public int getRecognizeMode() {
        return logicController.getPreviousState();
    }

    public Handler getHandler() {
        return logicController.getHandler();
    }

    public byte getLanguageMode() {
        return logicController.getState();
    }

    public static VoicePresenter getVoicePresenter() {
        return BasicVoiceLogicController.getPresenter();
    }

    /**
     * 添加一个view能够接收简化的语音回调，比如你在想要回调再多加一个View,让他跟随当前的view的回调的话，使用这种方法。
     * 就不用想internal handler那样，直接替换掉调用者的回调。
     */
    public void setVoiceDelegate(VoiceView view) {
        this.voiceDelegate = view;
    }

    @Override
    public void onBegin(String sn) {
        // Resets the volume meter to zero at speech begin.
        getVoiceHandler().onVolumeChanged(0.0F);
        // Stat codes follow the callback order: 0 at start, 3 ready, 4 begin, 5 end, 6 result, 7
        // final finish.
        Voice8410Data data = new Voice8410Data.Builder(4)
                .setSn(getStartParam() != null ? getStartParam().getSn() : null)
                .build();
        VoiceUtils.reportStat(data);

        if (voiceDelegate != null) {
            voiceDelegate.onBegin(sn);
        }
    }

    @Override
    public void onPcmData(byte[] pcmData, int from, int to) {
        if (voiceDelegate != null) {
            voiceDelegate.onPcmData(pcmData, from, to);
        }
    }

    @Override
    public void onVolume(int volume, int sendMaxVolume) {
        getVoiceHandler().onVolumeChanged(volume);

        if (voiceDelegate != null) {
            voiceDelegate.onVolume(volume, sendMaxVolume);
        }
    }

    @Override
    public void onReady() {
        getVoiceHandler().onReady();
        Voice8410Data data = new Voice8410Data.Builder(3)
                .setSn(getStartParam() != null ? getStartParam().getSn() : null)
                .build();
        VoiceUtils.reportStat(data);
        if (voiceDelegate != null) {
            voiceDelegate.onReady();
        }
    }

    @Override
    public void onEnd(String sn) {
        // End of speech switches the handler's UI into its recognizing phase.
        getVoiceHandler().onRecognizeStart();
        Voice8410Data data = new Voice8410Data.Builder(5)
                .setSn(getStartParam() != null ? getStartParam().getSn() : null)
                .build();
        VoiceUtils.reportStat(data);
        if (voiceDelegate != null) {
            voiceDelegate.onEnd(sn);
        }
    }

    @Override
    public void onResult(String sn, String nbest, int voiceTurn) {
        Voice8410Data data = new Voice8410Data.Builder(6)
                .setSn(getStartParam() != null ? getStartParam().getSn() : null)
                .build();
        VoiceUtils.reportStat(data);

        // Partial text goes into both fields; resultText keeps it for the stats logged in
        // onFinish.
        setComposingText(nbest);
        setResultText(nbest);
        // With featureFlags[60] off, turns 0 and 1 update the editor; with it on, only turn 1
        // does. Other turns only store the text.
        if (!Global.featureFlags[60]) {
            if (voiceTurn == 0 || voiceTurn == 1) {
                showComposingText(getComposingText());
            }
        } else {
            if (voiceTurn == 1) {
                showComposingText(getComposingText());
            }
        }
        // In the search service with a search input connection and the cloud available, a
        // suggestion request is sent so suggestions follow the spoken text.
        if (Global.imeService.cloudRequester.isAvailable()
                && Global.imeService.isSearchServiceOn()
                && Global.imeService.isSearchInputConnection()) {
            SugStrategy strategy =
                    new SugStrategy(2, Global.imeService.inputEventHandler,
                            null, null);
            Global.imeService.cloudRequester.request(strategy);
        }
        if (voiceDelegate != null) {
            voiceDelegate.onResult(sn, nbest, voiceTurn);
        }
    }

    @Override
    public void onFinish(String sn, NluResult nluResult, String creditInfo, String logId,
                         VoiceError error, int turnId) {
        // creditInfo is JSON whose "data" field is Base64 text that is then URL-decoded and parsed
        // as JSON; a non-empty command.parsed_text replaces the recognizer's text. Any parse
        // failure is swallowed and the earlier text stays.
        if (!TextUtils.isEmpty(creditInfo)) {
            try {
                String dataJson = new JSONObject(creditInfo).optString("data");
                String data = Base64Encoder.B64Decode(dataJson, "UTF-8");
                data = URLDecoder.decode(data, "UTF-8");
                JSONObject jsonObject = new JSONObject(data);
                JSONObject jsonObjCommand = jsonObject.optJSONObject("command");
                if (jsonObjCommand != null) {
                    String parsedText = jsonObjCommand.optString("parsed_text");
                    if (!TextUtils.isEmpty(parsedText)) {
                        setComposingText(parsedText);
                        setResultText(parsedText);
                        showComposingText(getComposingText());
                    }
                }
            } catch (Exception e) {
            }
        }

        // Runs on every onFinish, whatever the turn id. Null counts as empty, so an accumulated
        // "hello " and composing "world" give "hello world".
        String preText = getAccumulatedText() == null ? "" : getAccumulatedText().toString();
        String composingText = getComposingText() == null ? "" : getComposingText().toString();
        setAccumulatedText(preText + composingText);
        Voice8410Data data;

        // Turn ids 0 and 17 take the final path (stats, error or action, idle reset, timer
        // cleanup). Id 16 only logs the turn and finishes composing. Any other id only reaches the
        // delegate.
        if (turnId == 0 || turnId == 17) {
            if (getStartParam() != null) {
                // withRecognition is 1 when nothing was accumulated in the whole session and 0
                // otherwise.
                data = new Voice8410Data.Builder(7)
                        .setWhisper(logicController.isVoiceEnabled())
                        .setWithRecognition(TextUtils.isEmpty(getAccumulatedText()) ? 1 : 0)
                        .setMode(getRecognizeMode())
                        .setSn(getStartParam() != null ? getStartParam().getSn() : null)
                        .setError(error)
                        .build();
                VoiceUtils.reportStat(data);
            }
            boolean hasError = error != null && error.isError();
            // On error the controller gets both codes, and the editor's composing text is finished
            // in place instead of being dispatched by action.
            if (hasError) {
                logicController.onRecognizeError(error.getErrorCode(), error.getSubErrorCode());
                finishComposingText();
            } else {
                // Turn 17 ends the controller's session without logging the result or resolving an
                // NLU action.
                if (turnId == 17) {
                    onFinish();
                } else {
                    // Logging is skipped in translate mode. With long voice allowed, corpus number
                    // 3 and pid 100, the stats string is "long_voice|3|100"; without it, "|3|100".
                    if (!TextUtils.isEmpty(getResultText()) &&
                            !TranslateManager.getInstance().isTranslateMode()) {
                        StringBuilder sb = new StringBuilder();
                        if (VoiceUtils.isVoiceInputAllowed()) {
                            sb.append("long_voice");
                        }
                        sb.append("|").append(VoiceInfo.getCorpusNo())
                                .append("|").append(getStartParam() == null ? "" :
                                getStartParam().getPid());
                        Stats.get(StatsReporter.class)
                                .recordString((byte) 8, (byte) 18,
                                        sb.toString());
                        Global.imeService.inputEventHandler.logInputStats(
                                getResultText().toString(), getTextBeforeCursor(),
                                getTextAfterCursor());
                        TraceHelper.recordTrace(getResultText().toString(), getTextBeforeCursor(),
                                getTextAfterCursor());
                        TraceHelper.lastRecognizedText = getResultText().toString();
                        setResultText(null);
                    }
                    int action;
                    // Without a valid result the action is 0, so plain text is committed.
                    action = hasValidResult(nluResult) ? resolveAction(nluResult)
                            : 0;
                    // The controller's session end runs before the chosen action touches the
                    // editor.
                    onFinish();
                    // Action 0 commits the composing text, 1 goes to handleSpecialResult, 2
                    // removes it, and any other value finishes it in place.
                    switch (action) {
                        case 0:
                            TimeRecords.appendTimeLog("识别结束  ： " + getComposingText());
                            commitResult(getComposingText());
                            Stats.get(LogcatSuStats.class).appendLog(
                                    1,
                                    getAccumulatedText().toString(),
                                    getStartParam() == null ?
                                            "null" : String.valueOf(getStartParam().getDecoderType()));
                            break;
                        case 1:
                            handleSpecialResult(getComposingText());
                            break;
                        case 2:
                            clearComposingText();
                            break;
                        default:
                            finishComposingText();
                            break;
                    }
                }
                // Reached on the non-error path for both turn 0 and turn 17.
                voiceHandler.resetToIdle();
            }
            // The success flag is always stored; entrances 4, 6 and 10 also store it under a
            // second key. Both are written by the single apply below.
            PreferenceManager.mmkvPreference.putBoolean("voice_last_success", !hasError);
            if (VoicePanelEntranceManager.getEntrance() == 4
                    || VoicePanelEntranceManager.getEntrance() == 6
                    || VoicePanelEntranceManager.getEntrance() == 10) {
                PreferenceManager.mmkvPreference
                        .putBoolean("voice_last_success_in_operating", !hasError);
            }
            PreferenceManager.mmkvPreference.apply();
            // Drops pending cancel (4), network-check (5) and restart (6) messages so no timer
            // fires after the final turn.
            getHandler().removeMessages(5);
            getHandler().removeMessages(4);
            getHandler().removeMessages(6);
            if (TranslateManager.getInstance().isTranslateMode()) {
                TranslateManager.getInstance().stopTranslate();
            }
        } else if (turnId == 16) {
            // Same one-time logging as the final path. The translate manager is then told the turn
            // ended, and composing is finished so the next turn starts a new composing region.
            if (!TextUtils.isEmpty(getResultText()) &&
                    !TranslateManager.getInstance().isTranslateMode()) {
                StringBuilder sb = new StringBuilder();
                if (VoiceUtils.isVoiceInputAllowed()) {
                    sb.append("long_voice");
                }
                sb.append("|").append(VoiceInfo.getCorpusNo())
                        .append("|").append(getStartParam() == null ? "" :
                        getStartParam().getPid());
                Stats.get(StatsReporter.class)
                        .recordString((byte) 8, (byte) 18,
                                sb.toString());
                Global.imeService.inputEventHandler.logInputStats(
                        getResultText().toString(), getTextBeforeCursor(),
                        getTextAfterCursor());
                TraceHelper.recordTrace(getResultText().toString(), getTextBeforeCursor(),
                        getTextAfterCursor());
                TraceHelper.lastRecognizedText = getResultText().toString();
                setResultText(null);
            }
            TranslateManager.getInstance().onTurnFinished();
            finishComposingText();
        }

        if (voiceDelegate != null) {
            voiceDelegate.onFinish(sn, nluResult, creditInfo, logId, error, turnId);
        }
    }

    /**
     * Overridable hook; by default the logic controller maps the NLU result to an action code for
     * the switch in onFinish.
     */
    protected int resolveAction(NluResult nluResult) {
        return logicController.handleNluResult(nluResult);
    }

    private void onFinish() {
        logicController.onSessionEnd();
    }

    /**
     * Valid when an NLU result exists, or when the composing text matches an emoji expression or
     * yields a contact name.
     */
    protected boolean hasValidResult(NluResult result) {
        return result != null || isEmojiYan() || isStandardCommand();
    }

    /**
     * @return true if input text match a emoji yan.
     */
    private boolean isEmojiYan() {
        boolean isEmojiYan = false;

        // Only checked when featureFlags[21] is off. Only the last 10 characters are matched: a
        // 14-character text is cut to characters 4 to 13.
        if (!Global.featureFlags[21]) {
            String text = getComposingText().toString();
            if (text.length() > 10) {
                text = text.substring(text.length() - 10, text.length());
            }
            EmojiYanResolver resolver = new EmojiYanResolver(text);
            isEmojiYan = resolver.hasCandidates();
        }

        return isEmojiYan;
    }

    /**
     * @return true 如果标准指令的话，filterContactName 非空
     */
    private boolean isStandardCommand() {
        String contact = StandardVoiceController.filterContactName(getComposingText().toString());
        return !TextUtils.isEmpty(contact);
    }

    @Override
    public void onExit() {
        // Unregistering here makes the next startRecognition cancel any running voice and add this
        // view again.
        getVoicePresenter().removeView(this);
        if (voiceDelegate != null) {
            voiceDelegate.onExit();
        }
    }

    @Override
    public void setIsUsingOfflineVoice(boolean isUsingOfflineVoice) {
        getVoiceHandler().setIsUsingOfflineVoice(isUsingOfflineVoice);
        if (voiceDelegate != null) {
            voiceDelegate.setIsUsingOfflineVoice(isUsingOfflineVoice);
        }
    }

    public void finishComposingText() {
        // In translate mode the text went to TranslateManager, not the editor, so there is no
        // composing region to finish.
        if (!TranslateManager.getInstance().isTranslateMode()
                && Global.imeService != null
                && Global.imeService.getCurrentInputConnection() != null) {
            Global.imeService.getCurrentInputConnection().finishComposingText();
        }
    }

    /**
     * Empty hook run for action 1 in onFinish.
     */
    public void handleSpecialResult(CharSequence composingText) {

    }

    public void clearComposingText() {
        if (Global.imeService != null && Global.imeService.getCurrentInputConnection() != null) {
            // Replacing the composing region with an empty string removes the uncommitted voice
            // text.
            Global.imeService.getCurrentInputConnection().setComposingText("", 0);
        }
    }

    public void showComposingText(CharSequence composingText) {
        applyComposingText(composingText);
    }

    private void applyComposingText(CharSequence composingText) {
        if (!TextUtils.isEmpty(composingText)) {
            setHasText(true);
        }
        TranslateManager translateManager = TranslateManager.getInstance();
        if (Global.imeService != null
                && Global.imeService.getCurrentInputConnection() != null) {
            // Translate mode sends raw text to TranslateManager. Otherwise the text passes through
            // translateText and is set as composing with the cursor after it (position 1).
            if (translateManager.isTranslateMode()) {
                translateManager.submitText(composingText.toString());
            } else {
                SpannableStringBuilder composing = new SpannableStringBuilder
                        (translateManager.translateText(composingText.toString()));
                composing.setSpan(null, 0, composing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Global.imeService.getCurrentInputConnection().setComposingText(composing, 1);
            }
        }
    }

    public ExtractedText getExtractedText() {
        // Returns null when there is no current input connection.
        return Global.imeService.getCurrentInputConnection() != null
                ? Global.imeService.getCurrentInputConnection().getExtractedText(
                new ExtractedTextRequest(), 0)
                : null;
    }

    public void commitResult(CharSequence composingText) {
        // No new text is inserted here: finishing the composing region commits the text already
        // shown, and then the game keyboard may react.
        finishComposingText();
        updateGameKeyboard(composingText);
    }

    private void updateGameKeyboard(CharSequence composingText) {
        // Only with an active game corpus, and never for search input connections. Whitelist ready
        // plus language mode 1 registers a callback that may also fire the editor action;
        // otherwise the callback only records text.
        if (GameKeyboardManager.getInstance().isCorpusActive()) {
            if (GameCorpusSetting.getWhitelistReady()
                    && getLanguageMode() == 1) {
                if (!(Global.imeService.getCurrentInputConnection() instanceof SearchInputConnection)) {
                    registerGameCallback(true);
                }
            } else if (!(Global.imeService.getCurrentInputConnection() instanceof SearchInputConnection)) {
                registerGameCallback(false);
            }
        }
    }

    private void registerGameCallback(final boolean performAction) {
        GameKeyboardManager.getInstance().fillInputFromCorpus(new ICallback() {
            @Override
            public void onResult(Object data) {
                handleResult((Boolean) data);
            }

            public void handleResult(Boolean data) {
                GameKeyboardManager.getInstance().recordCurrentText();
                // The delayed editor action runs only for the callback registered with true, and
                // only while the IME is in its tiny voice float candidate state.
                if (performAction
                        && Global.imeService.getCurentState() ==
                        Global.imeService.getTinyVoiceFloatCandState()) {
                    GameKeyboardManager.getInstance().performEditorActionDelayed();
                }
            }
        });
    }


    public void startRecognition() {
        // The fields are cleared before any early return, so even a rejected start drops the
        // previous session's text.
        setHasText(false);
        setComposingText("");
        setResultText("");
        setAccumulatedText("");
        setNetworkOk(true);

        int state = getVoiceHandler().getState();
        ImeService imeService = Global.imeService;

        // Handler state 0 with argument 1000002 aborts before the network check and before
        // registration.
        if (state == 0 && getVoiceHandler().getStateArg() == 1000002) {
            return;
        }

        // Refreshes Global.netConnectionCode so the check below sees the current state.
        NetworkStateUtils.updateNetworkStateQuick(imeService);

        // With no connection and voice input allowed, error 1000001 is shown and nothing starts.
        if (Global.netConnectionCode == 0
                && VoiceUtils.isVoiceInputAllowed()) {
            getVoiceHandler().onRecognizeError(1000001);
            return;
        }


        // Any running voice is cancelled before this view is added, so a presenter serving another
        // view is not reused.
        if (!getVoicePresenter().getViews().contains(BasicVoiceAreaHandlerHelper.this)) {
            logicController.cancelVoice(true);
            getVoicePresenter().addView(BasicVoiceAreaHandlerHelper.this);
        }

        // Without the permission the request is made and nothing starts; the user has to start
        // recognition again after granting it.
        if (!PermissionUtils.hasRecordAudioPermission()) {
            PermissionUtils.requestRecordAudioPermission(null);
            return;
        }


        // Must run before the getStartParam() calls below, which read the parameters built here.
        initLogic();

        // The base isOfflineVoiceAllowed returns false, so here decoder type 1 alone turns the
        // offline indicator on.
        if (getStartParam().getDecoderType() == 1 && !isOfflineVoiceAllowed()) {
            setIsUsingOfflineVoice(true);
        } else {
            setIsUsingOfflineVoice(false);
        }

        // Commits any leftover composing text before the new session writes its own.
        Global.imeService.getCurrentInputConnection().finishComposingText();
        String sn = getStartParam() != null ? getStartParam().getSn() : null;

        TranslateManager.getInstance().startTranslate(
                getStartParam().getExtractedText(), sn);

        getVoiceHandler().onPartialResult(sn);

        PreferenceManager.mmkvPreference.putLong("voice_last_timestamp", System
                .currentTimeMillis());
        if (VoicePanelEntranceManager.getEntrance() != 4
                && VoicePanelEntranceManager.getEntrance() != 6
                && VoicePanelEntranceManager.getEntrance() != 10) {
            PreferenceManager.mmkvPreference.putBoolean("has_use_voice_in_panel",
                    true);
        }
        PreferenceManager.mmkvPreference.apply();


        // The text around the cursor is captured once per start and later passed to the input
        // stats and trace in onFinish.
        if (Global.imeService != null) {
            InputConnection ic = Global.imeService.getCurrentInputConnection();
            if (ic != null) {
                setTextAfterCursor(ImeInputConnHelper.getHelper().getTextAfter(
                        ic, 1, 0));
                setTextBeforeCursor(ImeInputConnHelper.getHelper().getTextBefore(
                        ic, 1, 0));

                TraceHelper.startTrace(getStartParam().getPid(), getStartParam().getSn(),
                        getTextBeforeCursor(), getTextAfterCursor());

            }
        }
        // States 0 and 6 always start. Otherwise, with no connection, offline voice in use and
        // auto-translate on, a start happens only when offline recognition is ready; if it is not,
        // error 1000001 is shown. In the remaining cases only state 5 starts; any other state
        // starts nothing.
        if (state != 0 && state != 6) {
            if (Global.netConnectionCode == 0 && getVoiceHandler().isUsingOfflineVoice()
                    && TranslateManager.getInstance().isAutoTranslate()) {
                if (OfflineVoiceManager.getInstance().isOfflineReady()) {
                    getVoicePresenter().start(getStartParam());
                } else {
                    getVoiceHandler().onRecognizeFinish(true, 1000001, 0);
                }
            } else if (state == 5) {
                getVoicePresenter().start(getStartParam());
            }
        } else {
            getVoicePresenter().start(getStartParam());
        }

        // After the start request, the text around the cursor is read again and recorded as
        // "|before|after" under code 40/18.
        if (Global.imeService != null && Global.imeService.getCurrentInputConnection() != null) {
            StringBuilder sb = new StringBuilder();
            InputConnection ic = Global.imeService.getCurrentInputConnection();
            CharSequence textAfter = ImeInputConnHelper.getHelper().getTextAfter(ic, 1, 0);
            CharSequence textBefore = ImeInputConnHelper.getHelper().getTextBefore(ic, 1, 0);
            sb.append("|").append(textBefore).append("|").append(textAfter);
            Stats.get(StatsReporter.class).recordString((byte) 40,
                    (byte) 18, sb.toString());
        }
        setRecognizing(false);
        // When voice input is not allowed, message 6 is scheduled 50 × 1000 = 50000 ms later to
        // restart recognition, unless onFinish removes it first.
        if (!VoiceUtils.isVoiceInputAllowed()) {
            getHandler().sendEmptyMessageDelayed(6, 50 * 1000L);
        }

        Voice8410Data data = new Voice8410Data.Builder(0)
                .setLong(getStartParam().isSingleShot())
                .setSn(getStartParam() != null ? getStartParam().getSn() : null)
                .build();
        VoiceUtils.reportStat(data);
    }

    protected void initLogic() {
        logicController.createStartParam();
    }

    public void showNetCheckDialog() {
        // Only one popup at a time; a showing one makes this a no-op.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        // The popup needs the keyboard view attached to a window to anchor to.
        if (Global.imeService.softKeyboardView == null
                || Global.imeService.softKeyboardView.getWindowToken() == null) {
            return;
        }

        Context context = Global.imeService.softKeyboardView.getContext();
        RelativeLayout voiceNetCheckDialog = new RelativeLayout(context);
        popupWindow = new FloatPopupWindow(voiceNetCheckDialog);
        View.inflate(context, R.layout.panel_net_check_dialog, voiceNetCheckDialog);
        TextView cancel = (TextView) voiceNetCheckDialog.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) voiceNetCheckDialog.findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Global.imeService, NetCheckActivity.class);
                // NEW_TASK is required because the activity is started from a non-activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Global.getAppContext().startActivity(intent);
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        popupWindow.setWidth(Global.keyboardWidthDefault);
        popupWindow.setHeight(Global.keyboardHeightDefault);
        // The dialog is sized to the default keyboard dimensions and offset by those same values.
        popupWindow.showAtLocation(Global.imeService.softKeyboardView.getView(), Gravity.NO_GRAVITY,
                Global.keyboardWidthDefault, Global.keyboardHeightDefault);
    }

    public void showLanguageChangedPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        Context context;
        // Falls back to the application context when no keyboard view exists.
        if (Global.imeService.softKeyboardView == null) {
            context = Global.getAppContext();
        } else {
            context = Global.imeService.softKeyboardView.getContext();
        }
        final Resources resources = context.getResources();
        LanguageChangedView languageChangedView = new LanguageChangedView(context);
        // removes the popup when touched outside language list.
        languageChangedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });
        // removes the popup when a language is clicked.
        languageChangedView.setOnItemClick(new LanguageChangedView.OnLanguageItemClick() {

            @Override
            public void onLanguageItemClick(int position, String language, boolean needSave) {
                // A language is saved and announced only when needSave is true; either way the
                // popup closes.
                if (needSave) {
                    // post event to change language.
                    TranslateManager.getInstance().setLanguageIndex(position);
                    InnerEventBus.getInstance().post(new LangChangeEvent());
                    StatisticsManager2.getInstance().recordEvent(50153, language);
                }

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });
        // Opens the list scrolled to the currently selected language.
        languageChangedView.smoothScrollToPosition(TranslateManager.getInstance()
                .getLanguageIndex());
        popupWindow = new FloatPopupWindow(languageChangedView);
        popupWindow.setWidth(Global.getKeyboardWidth());
        popupWindow.setHeight(Global.getKeyboardHeight());
        popupWindow.setClippingEnabled(false);
        popupWindow.setFloatFocusable(false);
        popupWindow.refreshLayout();
        // On layout changes the popup is moved to the negated IME location and resized to the
        // keyboard, so it keeps covering the keyboard.
        popupWindow.setOnLayoutChangedListener(new FloatPopupWindow.OnLayoutChangedListener() {

            @Override
            public void onLayoutChanged() {
                if (popupWindow != null) {
                    int[] loc = new int[2];
                    Global.getImeLocation(loc);
                    popupWindow.update(-loc[0], -loc[1], Global.getKeyboardWidth(),
                            Global.getKeyboardHeight());
                }
            }
        });
        int[] loc = new int[2];
        Global.getImeLocation(loc);
        // On dismiss, an ImeVoiceAreaHandler gets new prompt text: empty under auto-translate,
        // otherwise the translate-mode or "please speak" string with the language name. It then
        // refreshes the offline flag and its idle view.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TranslateManager translateManager = TranslateManager.getInstance();
                popupWindow.onDismissed();
                if (getVoiceHandler() instanceof ImeVoiceAreaHandler) {
                    // Preference 289 is set to true once and never cleared here.
                    if (!PreferenceManager.defaultPreference.getBoolean(
                            289, false)) {
                        PreferenceManager.defaultPreference.putBoolean(
                                289, true).apply();
                    }
                    ImeVoiceAreaHandler voiceHandler = (ImeVoiceAreaHandler) getVoiceHandler();
                    if (translateManager.isAutoTranslate()) {
                        voiceHandler.
                                setText("");
                    } else {
                        voiceHandler.
                                setText(resources.getString(translateManager.isTranslateMode()
                                        ? R.string.current_translate_mode_is
                                        : R.string.please_speak,
                                        translateManager.getLanguageName()));
                    }
                    getVoiceHandler().setIsUsingOfflineVoice(VoiceUtils.isOfflineRecognition());
                    getVoiceHandler().onUpdateIdle();
                }
            }
        });
        // Float mode anchors to the secondary fake soft view; otherwise the popup anchors to the
        // keyboard view.
        popupWindow.showAtLocation(Global.isFloatMode()
                ? Global.imeService.fakeSoftViewSecondary :
                Global.imeService.softKeyboardView.getView(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
    }

    private void ensureLanguageView(LanguageChangedViewForAI.ILanguageChangedViewShow show) {
        // Created once; the show listener is set only at creation, so a listener passed on a later
        // call is not applied.
        if (languageView == null) {
            languageView = new LanguageChangedViewForAI(Global.imeService, logicController);
            languageView.setILanguageChangedViewShow(show);
        }
        // Re-shows the view only when it is detached, for example after slideOutAndRemove.
        if (!ViewCompat.isAttachedToWindow(languageView)) {
            languageView.show();
        }
    }

    public void showLanguageViewAt(LanguageChangedViewForAI.ILanguageChangedViewShow show, float y) {
        ensureLanguageView(show);
        languageView.setTranslationY(y);
    }

    public void showLanguageView(LanguageChangedViewForAI.ILanguageChangedViewShow show) {
        ensureLanguageView(show);
        languageView.slideIn();
    }

    public void hideLanguageView() {
        if (isLanguageViewShowing()) {
            languageView.slideOutAndRemove();
        }
    }

    private boolean isLanguageViewShowing() {
        return languageView != null && ViewCompat.isAttachedToWindow(languageView);
    }

    /**
     * Dismisses only when the popup is showing and its content view is still attached.
     */
    public void dismissFloatPopup() {
        if (popupWindow != null && popupWindow.isShowing()
                && ViewCompat.isAttachedToWindow(popupWindow.getContentView())) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Messages come from the logic controller's handler: 0 hides voice, 1 clears option flag 2494,
     * 2 destroys the presenter, 4 cancels, 5 probes the network, 6 restarts.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                logicController.onVoiceHidden();
                break;
            case 1:
                Global.option.setFlag(2494, false);
                break;
            case 2:
                getVoicePresenter().destroy();
                break;
            case 4:
                handleCancel();
                break;
            case 5:
                checkNetwork();
                break;
            case 6:
                restartRecognition();
                break;
            default:
                break;
        }
    }

    /**
     * After cancelling, it sends onFinish a turn-0 VoiceError(1000, code), so the final-turn path
     * stores the failure, clears the timers and stops translation.
     */
    private void handleCancel() {
        getVoicePresenter().cancel();
        if (TranslateManager.getInstance().isTranslateMode()) {
            TranslateManager.getInstance().stopTranslate();
        } else {
            finishComposingText();
        }
        // The code depends on the last network probe: 1000003 when the network was reachable,
        // 1000004 when it timed out.
        int error = isNetworkOk() ? 1000003 :
                1000004;
        onFinish(null, null, null, null, new VoiceError(1000, error),
                0);
    }

    private void checkNetwork() {
        // The probe runs off the calling thread with 2000 ms connect and read timeouts. Any
        // response marks the network OK, a timeout marks it not OK, and other I/O errors leave the
        // flag unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://www.baidu.com");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(2000);
                    connection.getResponseCode();
                    setNetworkOk(true);
                } catch (SocketTimeoutException e) {
                    setNetworkOk(false);
                } catch (IOException e) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Marks recognition active and asks the handler to switch back into the controller's previous
     * mode.
     */
    private void restartRecognition() {
        setRecognizing(true);
        getVoiceHandler().onSwitchChanged(getRecognizeMode());
    }

    /**
     * Needs two non-null arrays of equal length, else it returns false. Each src entry is a regex
     * applied in order, so text "ab" with src {"a","b"} and dest {"b","c"} becomes "bb", then
     * "cc".
     */
    public boolean replaceWords(String[] src, String[] dest) {
        if (src == null || dest == null || src.length != dest.length) {
            return false;
        }

        boolean needReplace = false;
        StringBuilder sb = new StringBuilder(getComposingText());

        String text = sb.toString();
        for (int i = 0; i < src.length; i++) {
            // Null pairs and pairs whose source equals their target are skipped and do not count
            // as a replacement.
            if (src[i] == null || dest[i] == null || TextUtils.equals(src[i], dest[i])) continue;

            text = text.replaceAll(src[i], dest[i]);
            needReplace = true;
        }
        sb.delete(0, sb.length());
        sb.append(text);
        // The new text is shown in the editor and stored as both composing and result text. The
        // return value is true if any pair was applied, even one that matched nothing.
        applyComposingText(sb);
        setComposingText(sb);
        setResultText(sb);

        return needReplace;
    }

    public void onPrepared() {
    }

    public void onRetryClick() {
    }

    /**
     * Compares against three fixed entries of StrGroup.pendingList, at indexes 11, 12 and 3.
     */
    public static boolean isSpecialState(String replacingState) {
        if (replacingState.equals(StrGroup.pendingList[11])
                || replacingState.equals(StrGroup.pendingList[12])
                || replacingState.equals(StrGroup.pendingList[3])) {
            return true;
        }
        return false;
    }

    public void openMic() {
        logicController.openMic();
    }

    public void closeMic() {
        logicController.closeMic();
    }

    /**
     * Subclasses can override this; true keeps the offline indicator off for decoder type 1 in
     * startRecognition.
     */
    protected boolean isOfflineVoiceAllowed() {
        return false;
    }
}
