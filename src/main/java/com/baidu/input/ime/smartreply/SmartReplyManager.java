package com.baidu.input.ime.smartreply;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.AcsResultListener;
import com.baidu.StatisticsManager2;
import com.baidu.StatsReporter;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.ICloudCallback;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.front.recognition.RecognitionManager;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.recognition.SymbolResult;
import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.logoanim.CandAnimManger;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.reconstruction.presenter.CandMenuIconPresenter;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.ime.searchservice.acs.IAcsSearchStateListener;
import com.baidu.input.ime.strongguidance.StrongGuidancePolicy;
import com.baidu.input.ime.voicerecognize.EmotionView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.switchguide.SmartReplyGuideDialog;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.input.whitelist.instance.SmartReplyWLManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that turns ACS chat messages and clipboard text into reply suggestions shown in a bar
 * over the candidate area.
 */
public class SmartReplyManager implements AcsResultListener {
    private static volatile SmartReplyManager instance;
    private SmartReplyBarView barView;

    private SmartReplyResult currentResult;
    private boolean replyShowing = false;

    private static final int MSG_SHOW_RESULT = 1;
    private static final int MSG_GOT_ACS_RESULT = 2;
    private static final String SP_KEY_SWITCH_WAITING = "smart_replay_switch_waiting";
    /**
     * Set when onAcsMessages has already requested a reply. While it is true, delayed
     * MSG_GOT_ACS_RESULT messages are dropped so the same conversation is not requested twice. It
     * is cleared in shouldShowBar and resetAll.
     */
    private volatile boolean acsPending = false;
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_RESULT:
                    // arg1 carries the check value for canShow: 0 for ACS-driven requests and 1
                    // for clipboard results. Value 1 skips the keymap popup test.
                    showResult((SmartReplyResult) msg.obj, msg.arg1);
                    break;
                case MSG_GOT_ACS_RESULT:
                    if (!acsPending) {
                        handleAcsResult((AcsHandler.AcsResult) msg.obj);
                    } else {
                        // ignore
                    }
                    break;
            }
        }
    };
    private boolean guideFlag = false;

    private volatile String lastTitle;
    private volatile List<AcsHandler.FullScreenMessage> lastMessages = new ArrayList<>();

    private final AcsHandler acsHandler = AcsHandler.getInstance(Global.getAppContext());
    private boolean allowNewReply = true;
    private SmartReplyEmotionManager emotionManager = new SmartReplyEmotionManager();
    private boolean clipboardReplied = false;
    /**
     * Incremented for every request. showResult drops any result whose id is below the latest
     * value, so only the newest response is displayed.
     */
    private int requestSeq = 0;

    private boolean busy = false;

    private SmartReplyManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static SmartReplyManager getInstance() {
        if (instance == null) {
            synchronized (SmartReplyManager.class) {
                if (instance == null) {
                    instance = new SmartReplyManager();
                }
            }
        }
        return instance;
    }

    public boolean isAcsReady() {
        return acsHandler.isAcsServiceEnabled();
    }

    public void setSwitchWaiting() {
        PreferenceManager
                .mmkvPreference
                .putBoolean(SP_KEY_SWITCH_WAITING, true)
                .apply();
    }

    /**
     * Disabling also uninstalls the auto-reply data from the core. Enabling only sets the
     * preference.
     */
    public void disableAutoReply() {
        PreferenceManager
                .defaultPreference
                .setBoolean(288, false)
                .apply();
        synchronized (Global.imeCore) {
            Global.imeCore.PlAutoReplyUninstall();
        }
    }

    public void enableAutoReply() {
        PreferenceManager
                .defaultPreference
                .setBoolean(288, true)
                .apply();
    }

    public boolean isAutoReplyEnabled() {
        return PreferenceManager
                .defaultPreference
                .getBoolean(288, false);
    }

    /**
     * Reconciles the stored switch with ACS readiness. When ready, a pending waiting flag turns
     * the switch on and is cleared. When not ready, the switch is forced off and the data
     * uninstalled. Returns the effective state.
     */
    public boolean checkSwitchState() {
        boolean isSwitchOn = PreferenceManager
                .defaultPreference
                .getBoolean(288, false);
        boolean isSwitchWaiting = PreferenceManager
                .mmkvPreference
                .getBoolean(SP_KEY_SWITCH_WAITING, false);
        if (isAcsReady()) {
            if (!isSwitchOn && isSwitchWaiting) {
                isSwitchOn = true;
                PreferenceManager
                        .mmkvPreference
                        .putBoolean(SP_KEY_SWITCH_WAITING, false)
                        .apply();
                enableAutoReply();
            }
        } else {
            if (isSwitchOn) {
                disableAutoReply();
                isSwitchOn = false;
            }
        }
        return isSwitchOn;
    }

    /**
     * Suggestions go only into an empty field: any character before or after the cursor blocks
     * them. Composing blocks a new bar but not a refresh of one already showing.
     */
    private boolean canShow(int check) {
        if (!Global.isKeymapSwitchable()
                && (Global.imeService.keymapState == null || Global.imeService.keymapState.enabled)
                && Global.imeService.inputStat.currentState != 50
                && !isOverlayShowingFor(check)) {
            CharSequence textBeforeCursor = ImeInputConnHelper.getInstance().getTextBeforeCursor(1, 0);
            return TextUtils.isEmpty(ImeInputConnHelper.getInstance().getTextAfterCursor(1, 0))
                    && TextUtils.isEmpty(textBeforeCursor)
                    && (isReplyShowing() ||
                    !Global.imeService.inputEventHandler.getInputBarState().isComposing())
                    && !Global.featureFlags[9]
                    && Global.imeService.inputEventHandler.getInputBarState().getKeyCount() == 0;
        }
        return false;
    }

    private boolean canShowNow() {
        return canShow(0);
    }

    public void reset() {
        replyShowing = false;
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_SHOW_RESULT);
        }
        if (barView != null) {
            barView.hide();
        }
    }

    public boolean isReplyShowing() {
        return replyShowing;
    }

    /**
     * The message the current replies answer, or null before any result.
     */
    public String getReplyWords() {
        return currentResult == null ? null : currentResult.getMessage();
    }

    private void requestReply(final AcsHandler.AcsResult result) {
        // Cached AI reply items are cleared before every request, even when the bar cannot be
        // shown now.
        CloudDataManager.getInstance().clearAIReplyItems();
        if (canShowNow()) {
            // The pre-increment makes this request the newest, so any earlier response that
            // arrives later is dropped. A null response posts nothing.
            SmartReplyDataHelper.fetchSmartReplies(++requestSeq, result, new ICloudCallback() {
                @Override
                public void onResult(int code, Object data) {
                    SmartReplyResult rsp = (SmartReplyResult) data;
                    if (rsp != null) {
                        Message msg = Message.obtain();
                        msg.what = MSG_SHOW_RESULT;
                        msg.obj = rsp;
                        msg.arg1 = 0;
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread from the delayed message and applies the same duplicate filtering as
     * onAcsMessages.
     */
    private synchronized void handleAcsResult(AcsHandler.AcsResult result) {
        if (SmartReplySwitch.getInstance().isEnabled()) {
            if (isNewMessage(result)) {
                allowNewReply = false;
                requestReply(result);
            } else {
                // ignore
            }
        }
    }

    /**
     * Only clipboard text the recognizer turns into something different is offered. If the best
     * match equals the clip, nothing is shown.
     */
    public void onClipboard(String clip) {
        if (TextUtils.isEmpty(clip)) {
            return;
        }
        SymbolResult result = RecognitionManager.getInstance(Global.getAppContext()).recognize(clip);
        if (result == null) {
            return;
        }
        SymbolData data = result.getBestMatch();
        if (data == null) {
            return;
        }
        if (clip.equals(data.getContent())) {
            return;
        }
        SmartReplyResult smartReplyResult = SmartReplyResult.fromTexts(++requestSeq, new String[]{data.getContent()}, "clipboard", "");
        if (smartReplyResult == null) {
            return;
        }
        // Lets onAcsMessages swallow the next ACS message in that one package instead of replacing
        // this suggestion.
        clipboardReplied = true;
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_RESULT;
        msg.obj = smartReplyResult;
        msg.arg1 = 1;
        uiHandler.sendMessage(msg);
    }


    /**
     * Compares up to the last two messages, newest first, with the previous snapshot under the
     * same title. For example, messages [A, B, C] give the snapshot [C, B]. A null message or
     * content among the compared ones returns false before the snapshot is updated.
     */
    private boolean isNewMessage(AcsHandler.AcsResult acsResult) {
        if (acsResult == null) {
            return false;
        }
        if (acsResult.getTitle() == null) {
            return false;
        }
        List<AcsHandler.FullScreenMessage> messages = acsResult.getMessages();
        if (CollectionUtil.isEmpty(messages)) {
            return false;
        }

        int total = messages.size();
        int size = Math.min(total, 2);
        boolean duplicate = false;
        if (acsResult.getTitle().equals(lastTitle) && size == lastMessages.size()) {
            duplicate = true;
            for (int i = 0; i < size; i++) {
                AcsHandler.FullScreenMessage message = messages.get(total - 1 - i);
                if (message == null || message.getContent() == null) {
                    return false;
                }
                if (lastMessages.get(i) == null) {
                    duplicate = false;
                    break;
                }
                if (lastMessages.get(i).getType() != message.getType() ||
                        !message.getContent().equals(lastMessages.get(i).getContent())) {
                    duplicate = false;
                    break;
                }
            }
        }

        // The snapshot is refreshed even for duplicates, so a later repeat of the same tail is
        // also treated as old.
        lastTitle = acsResult.getTitle();
        lastMessages.clear();
        for (int i = 0; i < size; i++) {
            lastMessages.add(messages.get(total - 1 - i));
        }
        if (duplicate) {
            return false;
        } else {
            // Only a newest message of type 2 whose content is not the "[非文本]" placeholder counts
            // as new.
            AcsHandler.FullScreenMessage message = messages.get(total - 1);
            if (message != null && message.getType() == 2 &&
                    !"[非文本]".equals(message.getContent())) {
                return true;
            }
        }
        return false;
    }

    public boolean isOverlayShowing() {
        return isOverlayShowingFor(0);
    }

    /**
     * Check 0 also treats the keymap popup as blocking. Any other value skips only that test.
     */
    public boolean isOverlayShowingFor(int check) {
        if (check == 0) {
            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                return true;
            }
        }

        if (Global.confirmDialog != null &&
                Global.confirmDialog.isShowing()) {
            return true;
        }

        if (Global.extraPopup != null &&
                Global.extraPopup.isShowing()) {
            return true;
        }

        if (LogoAnimManager.getInstance().introShowing) {
            return true;
        }
        if (CandAnimManger.getInstance().hasAnimation) {
            // During a candidate animation, blocking happens only if an icon currently in the bar
            // maps to the animated function. Icon codes of 0 or below are ignored.
            for (int i = 0; i < CandMenuIconPresenter.getIconCount(); i++) {
                short iconCode = 0;
                if (Global.imeService.candidateView.candHandler != null) {
                    iconCode = Global.imeService.candidateView.candHandler.getIconCode(i);
                }
                if (iconCode > 0 &&
                        (CandAnimManger.getInstance().animFunction ==
                                LogoMenuDataUtil.getFunctionId(iconCode))) {
                    return true;
                }
            }
        }

        if (LogoAnimManager.getInstance().menuLogoShowing
                && LogoAnimManager.getInstance().isAnimating()) {
            return true;
        }

        if (Global.imeService.softKeyboardView.keymap instanceof AbsKeyMapVoice) {
            AbsKeyMapVoice keyMapVoice = (AbsKeyMapVoice) Global.imeService.softKeyboardView.keymap;
            if (keyMapVoice.isVoiceActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops listening, frees the current result, hides the bar and drops pending ACS messages. The
     * duplicate-filter state is kept; resetAll clears it.
     */
    public synchronized void release() {
        acsHandler.removeListener(this);
        if (currentResult != null) {
            currentResult.release();
            currentResult = null;
        }
        reset();
        uiHandler.removeMessages(MSG_GOT_ACS_RESULT);
    }



    public synchronized void resetAll() {
        allowNewReply = true;
        clipboardReplied = false;
        acsPending = false;
        lastTitle = null;
        lastMessages.clear();
        release();
        if (barView != null) {
            barView.release();
            barView = null;
        }
        if (currentResult != null) {
            currentResult.release();
            currentResult = null;
        }
    }

    /**
     * Registers this object as the ACS listener whenever the bar may show, and clears acsPending
     * so delayed results are handled again.
     */
    public boolean shouldShowBar() {
        boolean show = checkSwitchState()
                && SmartReplyWLManager.getInstance().isPackageAllowed(Global.getCurrentPackageName());
        if (show) {
            acsHandler.addListener(this);
            acsPending = false;
        }
        return show;
    }

    private IAcsSearchStateListener searchListener = null;

    public IAcsSearchStateListener getSearchListener() {
        if (searchListener == null) {
            searchListener = new IAcsSearchStateListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(AcsHandler.AcsResult result) {
                    Message msg = Message.obtain();
                    msg.what = MSG_GOT_ACS_RESULT;
                    msg.obj = result;
                    // Delayed by 100 ms. If onAcsMessages handles the same content first,
                    // acsPending causes this message to be ignored.
                    uiHandler.sendMessageDelayed(msg, 100L);
                }
            };
        }
        return searchListener;
    }

    @Override
    public synchronized void onAcsMessages(String title, List<Pair<Integer, String>> contents) {
        if (SmartReplySwitch.getInstance().isEnabled()) {
            if (SmartReplySwitch.getInstance().isEnabled()) {
                //check if replied by clipboard
                if (allowNewReply &&
                        "com.tencent.mm".equals(Global.getCurrentPackageName()) && clipboardReplied) {
                    allowNewReply = false;
                } else {
                    AcsHandler.AcsResult result = new AcsHandler.AcsResult(title, contents);
                    if (isNewMessage(result)) {
                        acsPending = true;
                        allowNewReply = false;
                        requestReply(result);
                    }
                }
            }
        }
    }

    public boolean shouldShowGuide() {
        // Shown only when ACS is unavailable, the guide was last shown more than 7 days ago, no
        // overlay is up, the strong guidance switch is 1, the package is allowed and
        // hasInstalledApp is false.
        if (!isAcsAvailable() && isAcesGuideExpired() && !isOverlayShowing()) {
            int guideStatus = PreferenceManager.mmkvPreference.getInt("strong_guidance_switch", 0);
            boolean installed = StrongGuidancePolicy.getInstance().hasInstalledApp();
            boolean isInWL = SmartReplyWLManager.getInstance().isAllowed(Global.getCurrentPackageName(), null);
            return guideStatus == 1 && isInWL && !installed;
        }
        return false;
    }

    public boolean isAcesGuideNotShown() {
        long guideShown = PreferenceManager.mmkvPreference.getLong("aces_guide_show_internel", 0L);
        // 0 means no show time has been recorded.
        return guideShown == 0;
    }

    private void ensureBarView() {
        if (barView == null) {
            barView = new SmartReplyBarView(Global.imeService);
        }
    }

    public void showResult(SmartReplyResult result, int check) {
        // A result from an older request is released and dropped.
        if (requestSeq > result.getRequestId()) {
            result.release();
            return;
        }

        int childCount = ViewContainer.getViewContainer("KEY_CAND").getChildCount();
        for (int i = 0; i < childCount; i++) {
            // While an EmotionView sits in the candidate container, the result is not shown.
            if (ViewContainer.getViewContainer("KEY_CAND").getChildAt(i) instanceof EmotionView) {
                return;
            }
        }

        // The new result replaces and releases the previous one, even if it is not shown
        // afterwards.
        if (currentResult != null) {
            currentResult.release();
        }
        currentResult = result;

        if (currentResult.isVisibleContentsEmpty() ||
                !canShow(check)) {
            return;
        }

        // Clipboard results (check 1) keep existing AI reply items; ACS results clear them.
        if (check == 0) {
            CloudDataManager.getInstance().clearAIReplyItems();
        }

        ensureBarView();

        if (barView == null) {
            return;
        }

        Rect visibleRect = null;
        if (Global.imeService.candidateView.candHandler != null) {
            visibleRect = Global.imeService.candidateView.candHandler.getCandidateRect();
            CandParam candParam = Global.imeService.candidateView.candHandler.candParam;
            barView.updateParams(candParam, KeymapLoader.themeLoader, KeymapLoader.themeType);
        }
        barView.showResult(currentResult, visibleRect);
        if (currentResult.getExpressionKeys().size() > 0) {
            // Only the first expression key is queried for an emotion.
            emotionManager.queryAndShow(currentResult.getExpressionKeys().get(0));
        }
        replyShowing = true;
        refreshCand();
        StatisticsManager2.getInstance().record(50238, "text");
        List<ISmartReplyContent> contents = currentResult.getContents();
        if (!CollectionUtil.isEmpty(contents) &&
                !TextUtils.isEmpty(currentResult.getMessage())) {
            // The stats string is the message followed by each content joined with "|", for
            // example "hi|ok|sure".
            StringBuilder sb = new StringBuilder(currentResult.getMessage());
            for (ISmartReplyContent content : contents) {
                sb.append("|")
                        .append(content.getContent());
            }
            Stats.of(StatsReporter.class)
                    .recordString((byte) 0x26, (byte) 0x17, sb.toString());
            // Records visible contents in order and stops after the first one of type "normal",
            // including that one.
            for (ISmartReplyContent content : currentResult.getVisibleContents()) {
                String type = content.getType() + "|" + Global.getCurrentPackageName();
                StatisticsManager2.getInstance().record(50131, type);
                if (content.getType().equals("normal")) {
                    break;
                }
            }
        }
    }

    public void hideAll() {
        reset();
        refreshCand();
        emotionManager.hideEmotionView();
    }

    private void refreshCand() {
        CandHandler candHandler = Global.imeService.candidateView.candHandler;
        if (candHandler != null) {
            candHandler.resetFlags(false, false);
        }
        invalidateCand();
    }

    public void invalidateCand() {
        CandHandler candHandler = Global.imeService.candidateView.candHandler;
        if (candHandler != null && candHandler.candParam != null) {
            if (candHandler.candParam.applyMode()) {
                Global.imeService.softKeyboardView.invalidate();
            } else {
                Global.imeService.candidateView.invalidate();
                Global.imeService.candidateView.invalidate();
            }
        }
    }

    /**
     * Whether smart reply leaves the logo free for its animation: no reply bar or overlay shows.
     */
    public boolean canShowLogo() {
        return !isReplyShowing() && !isOverlayShowing();
    }

    public boolean isShowingTip() {
        return guideFlag;
    }

    public boolean isEnabled() {
        return isAutoReplyEnabled();
    }

    /**
     * A new editor starts without the earlier replies and their duplicate filter.
     */
    public void resetReply() {
        resetAll();
    }

    /**
     * Stops replying while the keyboard is in a language without smart reply.
     */
    public void disable() {
        release();
    }

    public boolean isGuideFlag() {
        return guideFlag;
    }

    public void setGuideFlag(boolean guideFlag) {
        this.guideFlag = guideFlag;
    }

    public boolean isAcesGuideExpired() {
        long lastShown = PreferenceManager.mmkvPreference.getLong("aces_guide_show_internel", 0L);
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int. A lastShown of 0 is never
        // expired.
        boolean expired = lastShown != 0 && System.currentTimeMillis() - lastShown > 7 * 24 * 3600 * 1000;
        return expired;
    }

    public boolean isAcsAvailable() {
        return acsHandler.isAcsAvailable() && acsHandler.isAcsServiceEnabled();
    }

    public ISmartReplyBar getBar() {
        return barView;
    }

    public void showGuideDialog() {
        new SmartReplyGuideDialog(Global.imeService.softKeyboardView.getContext(), null).show();
    }
}
