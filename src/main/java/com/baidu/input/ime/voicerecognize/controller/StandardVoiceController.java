/*
 * Runs the standard voice-input panel of the keyboard. It reacts to the session callbacks of its
 * base controller, shows full-screen floating popups for settings and guides, and turns each
 * recognition result into at most one active command or card. handleNluResult first builds a
 * contact-name configuration from the composing text and falls back to the first NLU element; it
 * offers that configuration to a fixed, ordered list of factories, and the first factory that
 * returns a command wins. Events that the chosen command reports come back through handleEvent,
 * which replaces words through the area helper. All popups share a single popupWindow field, and a
 * start counter with a timestamp decides when a long-voice hint may appear.
 */
package com.baidu.input.ime.voicerecognize.controller;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import android.support.v4.content.ContextCompat;
import com.baidu.VibratorProvider;
import android.support.v4.view.ViewCompat;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.ar.AREmojiResultListener;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.event.OperatingManager;
import com.baidu.input.ime.event.WebBrowserHelper;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.voicerecognize.EmojiYanResolver;
import com.baidu.input.ime.voicerecognize.LongVoiceWhiteList;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.ime.voicerecognize.VoiceCorrectHintManager;
import com.baidu.input.ime.voicerecognize.VoicePidWhiteListManager;
import com.baidu.input.ime.voicerecognize.VoiceSettingView;
import com.baidu.input.ime.voicerecognize.WhisperGuideHelper;
import com.baidu.input.ime.voicerecognize.command.NluContactsFactory;
import com.baidu.input.ime.voicerecognize.command.NluCorrectCommand;
import com.baidu.input.ime.voicerecognize.command.NluCorrectFactory;
import com.baidu.input.ime.voicerecognize.command.NluEmotionFactory;
import com.baidu.input.ime.voicerecognize.command.NluPersonCommand;
import com.baidu.input.ime.voicerecognize.command.NluPersonFactory;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.ime.voicerecognize.command.NluSearchFactory;
import com.baidu.input.ime.voicerecognize.command.NluTelephoneFactory;
import com.baidu.input.ime.voicerecognize.command.NluWeatherFactory;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.easr.OnDownloadOfflineVoiceListener;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceDialogHelper;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.StandardVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.voicecand.VoiceSceneWhiteListBean;
import com.baidu.input.ime.voicerecognize.voicecard.ContactVoiceCard;
import com.baidu.input.ime.voicerecognize.voicecard.CorrectHintCard;
import com.baidu.input.ime.voicerecognize.voicecard.EmotionAssociationCard;
import com.baidu.input.ime.voicerecognize.voicecard.TelephoneVoiceCard;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.EmotionNluElement;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.PersonNluElement;
import com.baidu.input.voice.view.VoiceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StandardVoiceController extends BasicVoiceLogicController implements WebBrowserHelper.ICallBack,
    VoiceSettingView.OnSettingClickListener, NluResultCommand.CommandFunction,
    OnDownloadOfflineVoiceListener {

    /**
     * Message code sent 30 s after each onVoiceHidden. When it arrives, dispatchMessage decrements
     * startCount, so each start counts toward START_THRESHOLD for only 30 seconds.
     */
    private static final int MSG_RECOGNIZE_START = 3;
    /**
     * In milliseconds. maybeShowLongVoiceHint passes its outer check once 20000 ms have gone by
     * since the last start.
     */
    private static final int START_DURATION = 20000;
    private static final int START_THRESHOLD = 3;
    /**
     * Incremented on each onVoiceHidden and decremented by each delayed MSG_RECOGNIZE_START.
     * maybeShowLongVoiceHint resets it to 0 when its timing check passes. Example: starts at 0 s,
     * 10 s and 20 s give 3 at 20 s; the first decrement at 30 s brings it back to 2.
     */
    private int startCount = 0;
    /**
     * Written in onVoiceHidden and read in maybeShowLongVoiceHint to measure the time since the
     * latest start.
     */
    private volatile long lastStartMillis = 0;
    private long composeStartMillis;
    /**
     * Parent of the soft keyboard view, passed to every command configuration as the container for
     * cards. It can stay null until the first layout pass after setAnchorRect.
     */
    private ViewGroup mContainer = null;
    /**
     * Bounds passed to command configurations. setAnchorRect stores an empty Rect instead of null.
     */
    private Rect anchorRect;
    /**
     * The single command chosen for the latest result. It is dismissed before each new result and
     * in finishVoice, and its command type decides how handleEvent casts incoming events.
     */
    private NluResultCommand currentCommand;
    /**
     * Shared by the settings, voice-hint and whisper-guide popups. Showing one overwrites the
     * reference, and isSettingPopupShowing and dismissPopup act on whichever popup was shown last.
     */
    private FloatPopupWindow popupWindow;
    /**
     * Every use first checks it for null and then whether it is showing.
     */
    private CorrectHintCard correctHintCard;
    private VoiceSceneWhiteListBean.FinishComposingAction finishAction;
    /**
     * Resolved from resources once, at construction. onSessionEnd compares the start of the
     * composing text with it, and showVoiceHintPopup highlights it inside the hint text.
     */
    private String correctTriggerWord = Global.getAppContext().getString(R.string.voice_correct_trigger_word);
    /**
     * Order matters: handleNluResult asks each factory in this order and stops at the first
     * non-null command. The emotion factory is therefore tried before contacts, telephone, search,
     * weather, person and correct.
     */
    private NluResultCommand.Factory[] factories = new NluResultCommand.Factory[] {new NluEmotionFactory(), new NluContactsFactory(),
        new NluTelephoneFactory(), new NluSearchFactory(), new NluWeatherFactory(), new NluPersonFactory(), new NluCorrectFactory()
    };
    /**
     * Pending one-shot listener from setAnchorRect. It is null when none is registered or after it
     * has run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Created lazily by getOfflineDialogHelper; finishVoice dismisses it and drops it.
     */
    private OfflineVoiceDialogHelper offlineDialogHelper;
    /**
     * Collects volume samples through the delegate installed in setAreaHandler. isVoiceEnabled and
     * getWhisperState read it, and onVoiceHidden and finishVoice reset it.
     */
    private WhisperGuideHelper whisperGuide;
    private VoiceCorrectHintManager correctHintManager;
    /**
     * Created and bound in onVoiceHidden only when VoicePanelEntranceManager.getFlag() is true. It
     * is told the session events as codes 0 to 3, and finishVoice unbinds and drops it.
     */
    private WebBrowserHelper webHelper;
    /**
     * True from onVoiceHidden until onSessionEnd or onRecognizeError. While it is true,
     * maybeShowCorrectGuide does not request the guide.
     */
    private boolean voiceInProgress;

    private boolean resultReceived;
    private boolean commandExecuted;
    /**
     * Set by maybeShowCorrectGuide once all its conditions pass; while it stays true, that check
     * fails.
     */
    public static boolean correctGuideShown;

    public static boolean running;


    /**
     * Only the whisper helper and hint manager are built here. The area helper, anchor and
     * container arrive later through setAreaHandler and setAnchorRect.
     */
    public StandardVoiceController() {
        whisperGuide = new WhisperGuideHelper();
        correctHintManager = new VoiceCorrectHintManager();
    }

    /**
     * Stores the card anchor and resolves the container as the parent of the keyboard view. When
     * the view is not attached yet that parent is null, so a one-shot global layout listener
     * retries after the next layout.
     */
    public void setAnchorRect(Rect rect) {
        this.anchorRect = rect != null ? rect : new Rect();
        mContainer = (ViewGroup) Global.imeService.softKeyboardView.getView().getParent();
        // 如果当前获取不到，则添加监听器，等布局结束再去获取，
        if (mContainer == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mContainer = (ViewGroup) Global.imeService.softKeyboardView.getView().getParent();
                    // 全局监听器自毁
                    Global.imeService.softKeyboardView.getView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    // Clearing the field tells finishVoice that no listener is left to remove.
                    layoutListener = null;
                }
            };
            Global.imeService.softKeyboardView.getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Handles toolbar action codes 0 to 3 and ignores any other value. Codes 0 and 1 first cancel
     * the running voice session as a manual cancel, then open settings or restart recognition.
     */
    public void onToolbarAction(byte action) {
        switch (action) {
        case 0:
            cancelVoice(true);
            showSettingPopup();
            ActionLogger.getInstance().logAction(532);
            break;
        case 1:
            cancelVoice(true);
            startSpeech();
            ActionLogger.getInstance().logAction(534);
            break;
        case 2:
            // The vibration happens only when an accessibility service is enabled; the guide type
            // is set either way.
            if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
                VibratorProvider.getInstance(Global.imeService).vibrate(300L);
            }
            Global.imeService.guideManager.setGuideType(4);
            break;
        case 3:
            handleOfflineState();
            break;
        default:
            break;
        }
    }

    /**
     * Delegates to the area helper set through setAreaHandler; nothing here checks whether a
     * session is already running.
     */
    public void startSpeech() {
        areaHelper.startRecognition();
    }

    @Override
    public void onComposingKey(boolean isPress, int code) {
        if (isPress) {
            switch (code) {
            case 2:
                ActionLogger.getInstance().logAction(488);
                break;
            case 3:
                ActionLogger.getInstance().logAction(486);
                break;
            default:
            }

        } else {
            // For these two codes the correction queue is emptied before the base class handles
            // the release.
            if (code == 983076 || code == 983080) {
                NluCorrectCommand.VoiceCorrectQueue.getInstance().clear();
            }
            super.onComposingKey(isPress, code);
        }
    }

    /**
     * 打开设置画板
     */
    public void openSettings() {
        // The running session is cancelled before the settings popup is shown.
        cancelVoice(true);
        showSettingPopup();
    }

    /**
     * Returns early while any popup held in the shared field is showing. The context falls back to
     * the application context when the keyboard view is null.
     */
    private void showSettingPopup() {
        if (isSettingPopupShowing()) {
            return;
        }
        Context context = Global.imeService.softKeyboardView == null ? Global.getAppContext() :
            Global.imeService.softKeyboardView.getContext();
        final VoiceSettingView settingView = new VoiceSettingView(context);
        popupWindow = new FloatPopupWindow(settingView);
        settingView.setOnSettingClickListener(this);
        settingView.setOnDownloadOfflineVoiceListener(this);
        // On dismiss, the settings view is finished, the voice area returns to idle, and the
        // layout listener registered below is unregistered.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                settingView.finish();
                getVoiceHandler().onUpdateIdle();
                popupWindow.unregisterLayoutListener();
            }
        });
        // The popup covers the whole screen. It is placed at the negated IME location, so its
        // origin lands on the screen origin; for example, an IME at (0, 1200) gives an offset of
        // (0, -1200).
        popupWindow.setWidth(Global.screenWidth);
        popupWindow.setHeight(Global.screenHeight);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchDismiss(false);
        popupWindow.registerLayoutListener();
        FloatPopupWindow.OnLayoutChangedListener listener = new FloatPopupWindow.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged() {
                // Repeats the full-screen placement whenever the IME layout moves, but only while
                // the popup is still showing and attached.
                if (isSettingPopupShowing()) {
                    int loc[] = new int[2];
                    Global.getImeLocation(loc);
                    popupWindow.update(-loc[0], -loc[1],
                        Global.screenWidth, Global.screenHeight);
                }
            }
        };
        popupWindow.setOnLayoutChangedListener(listener);
        int loc[] = new int[2];
        Global.getImeLocation(loc);
        if (!Global.isFloatMode()) {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
        } else {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
        }
    }

    /**
     * 展示语音引导弹框。
     */
    public void showVoiceHintPopup() {
        // Same shared-popup guard as the settings popup, so a visible popup blocks this one;
        // onVoiceCommandClick dismisses first for that reason.
        if (isSettingPopupShowing()) {
            return;
        }
        Context context;
        if (Global.imeService.softKeyboardView == null) {
            context = Global.getAppContext();
        } else {
            context = Global.imeService.softKeyboardView.getContext();
        }
        final RelativeLayout layout = new RelativeLayout(context);
        popupWindow = new FloatPopupWindow(layout);
        View.inflate(context, R.layout.voice_hint_dialog, layout);
        //init trigger_word
        int index = 0;
        int trigger__word_length = correctTriggerWord.length();
        TextView voice_correct_trigger_hint = (TextView) layout.findViewById(R.id.voice_correct_trigger_hint);
        String content = voice_correct_trigger_hint.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The colour, 14 dp size (the second argument marks the size as dip) and bold spans all
        // cover the first occurrence of the trigger word. For example, a two-character word found
        // at index 5 styles characters 5 and 6.
        index = content.indexOf(correctTriggerWord);
        ForegroundColorSpan span_color = new ForegroundColorSpan(
            ContextCompat.getColor(context, R.color.voice_correct_trigger_word_normal));
        builder.setSpan(span_color, index, index + trigger__word_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan size = new AbsoluteSizeSpan(14, true);
        builder.setSpan(size, index, index + trigger__word_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan style = new StyleSpan(Typeface.BOLD);
        builder.setSpan(style, index, index + trigger__word_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        voice_correct_trigger_hint.setText(builder);

        View shadowView = layout.findViewById(R.id.shadow_view);
        // The shadow overlay is shown only in night mode.
        if (ImePref.nightMode) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        // Both the close icon and the outer container dismiss the popup.
        View.OnClickListener close_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        };
        layout.findViewById(R.id.iv_delete).setOnClickListener(close_listener);
        layout.findViewById(R.id.flyt_container).setOnClickListener(close_listener);
        LinearLayout correct = (LinearLayout) layout.findViewById(R.id.voice_correct_container);
        // Asks for as many random hints as the container has children. The loop stops at the
        // smaller count, so children beyond the number of hints keep their layout text, and a
        // child that is not an ImeTextView is skipped but still uses up its hint index.
        int count = correct.getChildCount();
        String[] random_value = correctHintManager.getRandomHints(count);
        for (int i = 0; i < Math.min(random_value.length, count); i++) {
            if (correct.getChildAt(i) instanceof ImeTextView) {
                ImeTextView childView = (ImeTextView) correct.getChildAt(i);
                childView.setText(random_value[i]);
            }
        }
        // The emoji row is made visible only for supported chat apps; otherwise it keeps its
        // layout visibility.
        if (NluResultCommand.Factory.isSupportedChatApp()) {
            layout.findViewById(R.id.tv_emoji).setVisibility(View.VISIBLE);
        }

        Context packageContext = Global.getAppContext();
        TextView tvTelephone = (TextView) layout.findViewById(R.id.tv_telephone);
        TextView tvContact = (TextView) layout.findViewById(R.id.tv_contact);
        // Without contacts permission, both templates are filled with the default names from
        // resources.
        if (!PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
            String text = packageContext.getString(R.string.voice_hint_telephone,
                packageContext.getString(R.string.voice_hint_telephone_default_name));
            tvTelephone.setText(text);
            text = packageContext.getString(R.string.voice_hint_contact,
                packageContext.getString(R.string.voice_hint_contact_default_name));
            tvContact.setText(text);
        } else {
            // 查询联系人库
            ContentResolver contentResolver = Global.getAppContext().getContentResolver();
            Cursor c = null;
            try {
                // Asks only for display names. An exception during the query leaves the cursor
                // null, so the default-name branch below runs.
                c = contentResolver.query(Contacts.CONTENT_URI,
                    new String[] {Contacts.DISPLAY_NAME}, null, null, null);
            } catch (Exception e) { // SecurityException
            }
            if (c != null && c.getCount() > 0) {
                // Seeded with the current time. The two positions are drawn independently, so both
                // lines can show the same contact; with 10 rows, each draw is 0 to 9.
                Random cRandom = new Random(System.currentTimeMillis());
                c.moveToPosition(cRandom.nextInt(c.getCount()));
                String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
                c.moveToPosition(cRandom.nextInt(c.getCount()));
                String contactName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));

                String text = packageContext.getString(R.string.voice_hint_telephone, name);
                tvTelephone.setText(text);
                text = packageContext.getString(R.string.voice_hint_contact, contactName);
                tvContact.setText(text);
                c.close();
            } else { // 取不到联系人,降级处理
                if (c != null) {
                    c.close();
                }
                String text = packageContext.getString(R.string.voice_hint_telephone,
                    packageContext.getString(R.string.voice_hint_telephone_default_name));
                tvTelephone.setText(text);
                text = packageContext.getString(R.string.voice_hint_contact,
                    packageContext.getString(R.string.voice_hint_contact_default_name));
                tvContact.setText(text);
            }
        }


        // Same full-screen sizing and placement as the settings popup, repositioned on IME layout
        // changes while showing.
        popupWindow.setWidth(Global.screenWidth);
        popupWindow.setHeight(Global.screenHeight);
        popupWindow.setClippingEnabled(false);
        popupWindow.registerLayoutListener();
        popupWindow.setOutsideTouchDismiss(false);
        FloatPopupWindow.OnLayoutChangedListener listener = new FloatPopupWindow.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged() {
                if (isSettingPopupShowing()) {
                    int loc[] = new int[2];
                    Global.getImeLocation(loc);
                    popupWindow.update(-loc[0], -loc[1],
                        Global.screenWidth, Global.screenHeight);
                }
            }
        };
        popupWindow.setOnLayoutChangedListener(listener);
        int loc[] = new int[2];
        Global.getImeLocation(loc);
        if (!Global.isFloatMode()) {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
        } else {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
        }
    }

    /**
     * Shows the whisper guide with the same full-screen placement; close and container taps
     * dismiss it, and dismissal returns the voice area to idle.
     */
    private void showWhisperGuide() {
        if (isSettingPopupShowing()) {
            return;
        }
        Context context = Global.imeService.softKeyboardView == null ? Global.getAppContext() :
            Global.imeService.softKeyboardView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View container = inflater.inflate(R.layout.voice_setting_whisper_guide, null);
        View shadowView = container.findViewById(R.id.shadow_view);
        // The shadow overlay is shown only in night mode, as in the other guide.
        if (ImePref.nightMode) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        View.OnClickListener close_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        };
        container.findViewById(R.id.iv_close).setOnClickListener(close_listener);
        container.findViewById(R.id.container).setOnClickListener(close_listener);

        popupWindow = new FloatPopupWindow(container);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getVoiceHandler().onUpdateIdle();
            }
        });
        popupWindow.setWidth(Global.screenWidth);
        popupWindow.setHeight(Global.screenHeight);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchDismiss(false);
        popupWindow.registerLayoutListener();
        FloatPopupWindow.OnLayoutChangedListener listener = new FloatPopupWindow.OnLayoutChangedListener() {
            @Override
            public void onLayoutChanged() {
                // This reposition checks only that the shared field is non-null, not that it is
                // showing.
                if (popupWindow != null) {
                    int loc[] = new int[2];
                    Global.getImeLocation(loc);
                    popupWindow.update(-loc[0], -loc[1],
                        Global.screenWidth, Global.screenHeight);
                }
            }
        };
        popupWindow.setOnLayoutChangedListener(listener);
        int loc[] = new int[2];
        Global.getImeLocation(loc);
        if (!Global.isFloatMode()) {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
        } else {
            popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, -loc[0], -loc[1]);
        }
    }

    @Override
    public void onVoiceHidden() {
        resultReceived = false;
        commandExecuted = false;
        whisperGuide.reset();
        composeStartMillis = System.currentTimeMillis();
        super.onVoiceHidden();

        lastStartMillis = System.currentTimeMillis();
        startCount++;
        // Each start schedules its own decrement 30 s later, which ages it out of startCount.
        getHandler().sendEmptyMessageDelayed(MSG_RECOGNIZE_START, 30000L);
        // The time of the latest entrance is stored in the default preferences under the
        // entrance-hint key.
        PreferenceManager.defaultPreference
            .putLong(
                PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VOICE_ENTRANCE_HINT_TIME),
                System.currentTimeMillis()).apply();

        // The browser helper is created only once per session, and only when the panel flag is
        // set.
        if (VoicePanelEntranceManager.getFlag() && webHelper == null) {
            webHelper = new WebBrowserHelper(Global.imeService, this);
            webHelper.bind();
        }
        voiceInProgress = true;
    }

    /**
     * Tears down the session. The base class runs first, then voice is disabled, the correction
     * queue is emptied, and cards, popups and helpers are removed.
     */
    @Override
    public void finishVoice() {
        super.finishVoice();
        VoiceUtils.voiceEnabled = false;
        NluCorrectCommand.VoiceCorrectQueue.getInstance().clear();

        // Code 3 is sent while the helper is still bound; it is unbound and dropped only at the
        // end of this method.
        if (webHelper != null) {
            webHelper.sendMessage(3);
        }

        whisperGuide.reset();
        finishAction = null;
        //clear card
        if (currentCommand != null) {
            // The current command's card is dismissed and the correction card hidden immediately.
            currentCommand.dismiss();
        }
        if (correctHintCard != null && correctHintCard.isShowing()) {
            correctHintCard.hideNow();
        }
        // A layout listener still pending from setAnchorRect is removed here.
        if (layoutListener != null) {
            Global.imeService.softKeyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        //clear popup window
        dismissPopup();
        if (offlineDialogHelper != null) {
            offlineDialogHelper.dismiss();
            offlineDialogHelper = null;
        }
        if (webHelper != null) {
            webHelper.unbind();
            webHelper = null;
        }
    }

    @Override
    public void setAreaHandler(BasicVoiceAreaHandlerHelper areaHandlerHelper) {
        areaHandlerHelper.setVoiceDelegate(new VoiceView() {
            @Override
            public void onReady() {
            }

            @Override
            public void onBegin(String text) {
            }

            @Override
            public void onPcmData(byte[] data, int offset, int length) {
            }

            @Override
            public void onVolume(int volume, int totalVolume) {
                whisperGuide.addSample(volume);
            }

            @Override
            public void onEnd(String nlu) {
            }

            @Override
            public void onResult(String words, String nlu, int isLast) {
            }

            @Override
            public void onFinish(String nlu, NluResult nluResult, String offlineWords,
                                 String offlineNlu, VoiceError err, int displayStatus) {
            }

            @Override
            public void onExit() {
            }

            @Override
            public void setIsUsingOfflineVoice(boolean isUsingOfflineVoice) {
                // do nothing
            }
        });
        super.setAreaHandler(areaHandlerHelper);
    }

    @Override
    public void onSessionEnd() {
        super.onSessionEnd();
        voiceInProgress = false;

        ((StandardVoiceAreaHandler) getVoiceHandler()).updatePopupAnimation(0, false);
        // The argument is true, and so hides the card, unless the composing text starts with the
        // trigger word and no translation is running.
        updateCorrectHint(!getComposingText().toString().startsWith(correctTriggerWord) ||
            TranslateManager.getInstance().isTranslating());
        maybeShowLongVoiceHint();

        //是否展示输入引导动画
        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled() && VoicePanelEntranceManager.isInputEntrance()) {
            // When an accessibility service is enabled and the input entrance is active, the guide
            // animation is posted to run after the current handler work.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Global.imeService.guideManager.setGuideType(4);
                    Global.imeService.guideManager.startGuideAnimation();
                }
            });
        }

        // Code 1 tells the browser helper that the session ended normally.
        if (webHelper != null) {
            webHelper.sendMessage(1);
        }
    }

    @Override
    public void onRecognizeError(int type, int position) {
        voiceInProgress = false;
        ((StandardVoiceAreaHandler) getVoiceHandler()).updatePopupAnimation(0, false);
        updateCorrectHint(true);
        maybeShowLongVoiceHint();

        //是否展示输入引导动画
        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled() && VoicePanelEntranceManager.isInputEntrance()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Global.imeService.guideManager.setGuideType(4);
                    Global.imeService.guideManager.startGuideAnimation();
                }
            });
        }

        if (webHelper != null) {
            webHelper.sendMessage(2);
        }

        super.onRecognizeError(type, position);
    }

    @Override
    public void cancelVoice(boolean isManual) {
        super.cancelVoice(isManual);
        updateCorrectHint(true);
        ((StandardVoiceAreaHandler) getVoiceHandler()).updatePopupAnimation(0, false);
    }

    @Override
    public boolean isVoiceEnabled() {
        return whisperGuide.isWhisperDetected();
    }

    /**
     * Acts only when the voice handler is in state 6. Argument 0 shows the offline download
     * dialog. Argument 1 switches to offline voice, stops the presenter and restarts through
     * onVoiceHidden. Argument 2 does the same but first runs onSessionEnd.
     */
    private final void handleOfflineState() {
        if (getVoiceHandler().getState() == 6) {
            switch (getVoiceHandler().getStateArg()) {
            case 0:
                // 提示用户下载或者更新离线包
                getOfflineDialogHelper().showDialog();
                break;
            case 1:
                areaHelper.setIsUsingOfflineVoice(true);
                getPresenter().stop();
                onVoiceHidden();
                break;
            case 2:
                areaHelper.setIsUsingOfflineVoice(true);
                onSessionEnd();
                getPresenter().stop();
                onVoiceHidden();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Fixed-size list view over the factories array, keeping the array order.
     */
    private List<NluResultCommand.Factory> getFactories() {
        return Arrays.asList(factories);
    }

    /**
     * Removes both cards from view but keeps the currentCommand reference, so hasActiveCommand can
     * still report true afterwards.
     */
    public void dismissCards() {
        if (currentCommand != null) {
            currentCommand.remove();
        }
        if (correctHintCard != null && correctHintCard.isShowing()) {
            correctHintCard.remove();
        }
    }

    public void maybeShowLongVoiceHint() {
        // Outer check: at least 20 s since the latest start, or at least 3 starts still counted.
        // Example: a start 25 s ago gives 25000 >= 20000 and passes.
        if (System.currentTimeMillis() - lastStartMillis >= START_DURATION
            || startCount >= START_THRESHOLD) {
            // The hint is shown only when preference 281 is unset, voice input is not allowed, the
            // hint is not disabled, the app is white-listed or float content is shown, and the
            // language supports correction or long voice.
            if (!PreferenceManager.defaultPreference.getBoolean(281, false) &&
                !VoiceUtils.isVoiceInputAllowed() && !ImePref.longVoiceHintDisabled &&
                (LongVoiceWhiteList.getInstance().isInWhiteList() ||
                    FloatWindowManager.getInstance(Global.getAppContext()).isContentShown()) &&
                (TranslateManager.getInstance().isCorrectSupportedLanguage()
                    || TranslateManager.getInstance().isLongVoiceSupportedLanguage())
            ) {
                ((StandardVoiceAreaHandler) getVoiceHandler()).updatePopupAnimation(0, false);
                ((StandardVoiceAreaHandler) getVoiceHandler()).setHintShowing(true);
            }
            // Whether or not the hint was shown, the counter starts over once the outer check
            // passes.
            startCount = 0;

            if (getHandler() != null) {
                // Pending decrements are removed so they cannot push the freshly reset counter
                // below zero.
                getHandler().removeMessages(MSG_RECOGNIZE_START);
            }
        }
    }

    /**
     * Returns a name only when the address white list is active, the raw word has 2 to 6
     * characters and the trimmed word has 2 to 5; otherwise it returns "". Example: "ab！" trims to
     * "ab" and is returned, while "abcdef" stays at 6 characters after trimming and yields "".
     */
    public static String filterContactName(final String word) {
        if (VoiceAddressWLManager.getInstance().isInWhiteList() && !TextUtils.isEmpty(word) &&
            word.length() >= 2 && word.length() <= 6) {
            String name = trimPunctuation(word);
            if (name.length() >= 2 && name.length() <= 5) {
                return name;
            }
        }
        return "";
    }

    /**
     * Strips only full-width commas, full stops and exclamation marks from both ends; null or
     * empty input is returned unchanged. Example: "，ab。！" has end move from 5 to 3 and start from
     * 0 to 1, giving "ab".
     */
    private static String trimPunctuation(String word) {
        if (!TextUtils.isEmpty(word)) {
            int end = word.length();
            // end
            char lastChar = word.charAt(end - 1);
            while ('，' == lastChar || '。' == lastChar || '！' == lastChar) {
                end -= 1;
                // Stops when every character is punctuation, so charAt is never called with -1.
                // For "。。", end reaches 0 and start then reaches 1, so the result is "".
                if (end == 0) {
                    break;
                }
                lastChar = word.charAt(end - 1);
            }
            // start
            int start = 0;
            char firstChar = word.charAt(start);
            while ('，' == firstChar || '。' == firstChar || '！' == firstChar) {
                start += 1;
                if (start >= end) {
                    break;
                }
                firstChar = word.charAt(start);
            }
            if (end > start) {
                word = word.substring(start, end);
            } else {
                word = "";
            }
        }
        return word;
    }

    @Override
    public int handleNluResult(NluResult nluResult) {
        if (currentCommand != null) {
            currentCommand.dismiss();
        }
        currentCommand = null;
        // No command is built while translating, or when the composing text matches a keyword from
        // the operating manager.
        if (TranslateManager.getInstance().isTranslating()) {
            return 0;
        }
        if (OperatingManager.getInstance().findBeanByKeyword(getComposingText().toString()) != null) {
            return 0;
        }
        // A contact-name configuration takes priority; the NLU element is used only when that is
        // null and the result has a first element. The extracted text comes from the start
        // parameter when one exists.
        NluResultCommand.Factory.Configuration config = buildPersonConfig(getComposingText().toString());
        if (config == null && nluResult != null) {
            NluResultElement element = nluResult.getFirstElement();
            if (element != null) {
                config = new NluResultCommand.Factory.Configuration(anchorRect, element, mContainer, this,
                    getStartParam() != null ? getStartParam().getExtractedText() : null);
                if (isDebugToast()) {
                    ToastUtil.showText(Global.getAppContext(), "语音指令 element = " + element, Toast.LENGTH_SHORT);
                }
            }
        }
        if (config != null) {
            List<NluResultCommand.Factory> factories = getFactories();
            // The first factory returning a command wins; later factories are not asked.
            for (NluResultCommand.Factory f : factories) {
                NluResultCommand c = f.createCommand(config);
                if (c != null) {
                    currentCommand = c;
                    // For command type 2, an emotion card replaces the factory's command when one
                    // can be built; otherwise the factory's command is kept.
                    if (currentCommand.getCommandType() == 2) {
                        // 构造不属于语音情绪场景，却又需要表情卡片展现的场景
                        EmotionAssociationCard dCard = buildEmotionCard(getComposingText().toString(), config);
                        if (dCard != null) {
                            currentCommand = dCard;
                        }
                    }
                    currentCommand.execute();
                    return currentCommand.getComposingTextOperationResult();
                }
            }
        }

        // When no factory matched, or there was no configuration at all, an emotion card built
        // from the composing text alone is tried.
        if (tryPersonCommand(getComposingText().toString())) {
            return currentCommand.getComposingTextOperationResult();
        }
        return 0;
    }

    private boolean isDebugToast() {
        return false;
    }

    private EmotionAssociationCard buildEmotionCard(String composingText, NluResultCommand.Factory.Configuration config) {
        // Feature flag 21 turns emotion cards off.
        if (Global.featureFlags[21]) {
            return null;
        }

        EmotionAssociationCard card = null;
        // A non-null element is cast to EmotionNluElement for its top keyword. When there is no
        // keyword, the trimmed composing text is used.
        String emotion = config.element == null ? null :
            ((EmotionNluElement) config.element).getTopKeyword();
        if (TextUtils.isEmpty(emotion)) {
            emotion = trimPunctuation(composingText);
        }

        if (!TextUtils.isEmpty(emotion)) {
            // Only the last 10 characters are kept; a 14-character text becomes substring(4, 14).
            if (emotion.length() > 10) {
                emotion = emotion.substring(emotion.length() - 10, emotion.length());
            }

            // matchType is built from bits. 64 is set when the resolver has candidates. In chat
            // apps, a null element leads to an exact search that adds 0x400 on hits, while an
            // element adds 4 and a fuzzy search adds 0x400 on hits.
            int matchType = 0;
            EmojiYanResolver yan = new EmojiYanResolver(emotion);
            if (yan.hasCandidates()) {
                matchType = 64;
            }

            ArrayList<AREmojiInfo> emojis = new ArrayList<>();
            if (NluResultCommand.Factory.isSupportedChatApp()) {
                if (config.element == null) {// 无情绪元素时精确查询
                    if (isEmotionMatched(emotion)) {
                        matchType |= 0x200;
                    } else {
                        if (searchEmojiExact(emotion, emojis)) {
                            matchType |= 0x400;
                        }
                    }
                } else {// 有情绪元素时模糊查询
                    matchType |= 4;
                    if (searchEmojiFuzzy(emotion, emojis)) {
                        matchType |= 0x400;
                    }
                }
            }

            // No card is built for 0, or for exactly 4 (element given, no candidates, no fuzzy
            // hit). Example: candidates plus a fuzzy hit give 64 | 4 | 0x400 = 0x444, and a card
            // is built.
            if (matchType != 0 && 4 != matchType) {
                card = new EmotionAssociationCard(config.bounds, config.container, config.callback,
                    (EmotionNluElement) config.element, yan, matchType, emotion, emojis);
                if (isDebugToast()) {
                    ToastUtil.showText(Global.getAppContext(), card.toString(), Toast.LENGTH_SHORT);
                }
            }
        }
        return card;
    }

    private boolean isEmotionMatched(String emotion) {
        return false;
    }

    private boolean searchEmojiExact(String composingText, List<AREmojiInfo> emojis) {
        // Blocks the calling thread for up to one second while the asynchronous query answers.
        // Hits are appended to emojis, and the result is whatever hasData holds when the wait
        // ends.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicBoolean hasData = new AtomicBoolean(false);
        AREmojiManager.getInstance(Global.getAppContext()).queryBestMatchEmoji(3, composingText, new AREmojiResultListener<AREmojiInfo>() {
            @Override
            public void onResult(List<AREmojiInfo> list) {
                if (!CollectionUtil.isEmpty(list)) {
                    hasData.set(true);
                    emojis.addAll(list);
                }
                countDownLatch.countDown();
            }
        });
        try {
            // After a timeout or interruption, the method returns false unless the callback had
            // already reported data.
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        return hasData.get();
    }

    private boolean searchEmojiFuzzy(String composingText, List<AREmojiInfo> emojis) {
        // Same blocking one-second wait as the exact search, but queries by category.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicBoolean hasData = new AtomicBoolean(false);
        AREmojiManager.getInstance(Global.getAppContext()).queryEmojisByCategory(3, composingText, new AREmojiResultListener<AREmojiInfo>() {
            @Override
            public void onResult(List<AREmojiInfo> list) {
                if (!CollectionUtil.isEmpty(list)) {
                    hasData.set(true);
                    emojis.addAll(list);
                }
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        return hasData.get();
    }

    private NluResultCommand.Factory.Configuration buildPersonConfig(String text) {
        // Returns a person configuration only when filterContactName yields a name; otherwise it
        // returns null, and handleNluResult falls back to the NLU element.
        NluPersonFactory.PersonConfiguration config = null;
        text = filterContactName(text);
        if (!TextUtils.isEmpty(text)) {
            PersonNluElement element = PersonNluElement.fromText(text);
            if (isDebugToast()) {
                ToastUtil.showText(Global.getAppContext(), "通讯录场景 element = " + element, Toast.LENGTH_SHORT);
            }
            config = new NluPersonFactory.PersonConfiguration(
                anchorRect, element, mContainer, this, true);
        }
        return config;
    }

    private void updateCorrectHint(boolean isShow) {
        // Without a correction card this does nothing.
        if (correctHintCard == null) {
            return;
        }
        // The card is removed when isShow is true, or when the current command has a type other
        // than 7. With no current command and the card showing, the unsupported-language hint is
        // set instead; a type-7 command with isShow false leaves the card unchanged.
        if (isShow || (currentCommand != null && currentCommand.getCommandType() != 7)) {
            if (correctHintCard.isShowing()) {
                correctHintCard.remove();
            }
        } else if (currentCommand == null) {
            if (correctHintCard.isShowing()) {
                showCorrectHint(R.string.voice_correct_language_unsupport);
            }
        }
    }

    @Override
    public void trigger() {
        super.finishComposingText();
    }

    @Override
    public boolean handleEvent(Object event) {
        if (currentCommand != null) {
            switch (currentCommand.getCommandType()) {
            case 1:
                ContactVoiceCard.ContactResult contactResult = (ContactVoiceCard.ContactResult) event;
                if (contactResult.queryName != null && contactResult.matchedName != null) {
                    return matchContact(contactResult.queryName, contactResult.matchedName);
                }
                break;
            case 3:
                TelephoneVoiceCard.TelephoneResult result = (TelephoneVoiceCard.TelephoneResult) event;
                if (result.inputText != null && result.matchedName != null) {
                    return matchContact(result.inputText, result.matchedName);
                }
                break;
            case 8:
                NluPersonCommand.PersonResult personResult = (NluPersonCommand.PersonResult) event;
                // For type 8, the replaced and replacing arrays must have equal lengths, because
                // they are paired by index.
                if (personResult.replacedWords != null && personResult.replacingWords != null &&
                    personResult.replacedWords.length == personResult.replacingWords.length) {
                    return matchNameAndNumber(personResult.replacedWords, personResult.replacingWords);
                }
                break;
            case 7:
                if (correctHintCard != null && correctHintCard.isShowing()) {
                    NluCorrectCommand.CorrectResult correctResult = (NluCorrectCommand.CorrectResult) event;
                    if (correctResult != null) {
                        if (correctResult.corrected) {
                            // Enqueues the command together with the text extracted at start and a
                            // fresh snapshot of the current field text.
                            NluCorrectCommand.VoiceCorrectQueue.getInstance().enqueue(
                                (NluCorrectCommand) currentCommand, getStartParam() != null ? getStartParam().getExtractedText() : null,
                                Global.imeService.getCurrentInputConnection()
                                    .getExtractedText(new ExtractedTextRequest(), 0));
                            // 纠错成功后尝试展示纠错引导提示
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showCorrectGuideHint();
                                }
                            });
                        }
                        // An empty message clears the card's hint.
                        if (TextUtils.isEmpty(correctResult.message)) {
                            correctHintCard.setHint(null);
                        } else {
                            correctHintCard.setHint(correctResult.message);
                        }
                    } else {
                        correctHintCard.setHint(null);
                    }
                } else {
                    // Without a visible correction card, a non-empty message is shown as a toast
                    // instead.
                    NluCorrectCommand.CorrectResult correctResult = (NluCorrectCommand.CorrectResult) event;
                    if (correctResult != null && !TextUtils.isEmpty(correctResult.message)) {
                        ToastUtil.showText(Global.getAppContext(), correctResult.message.toString(), Toast.LENGTH_SHORT);
                    }
                }
                break;
            }
        }
        return false;
    }


    @Override
    public void onVoiceCommandClick() {
        // The settings popup is dismissed first because showVoiceHintPopup returns early while any
        // shared popup is showing.
        dismissPopup();
        showVoiceHintPopup();
        getVoiceHandler().onUpdateIdle();
    }

    @Override
    public void onCloseClick() {
        dismissPopup();
        getVoiceHandler().onUpdateIdle();
    }

    @Override
    public void onWhisperGuideClick() {
        // Dismisses first for the same reason, so the whisper guide is not blocked by the settings
        // popup.
        dismissPopup();
        showWhisperGuide();
        getVoiceHandler().onUpdateIdle();
    }

    @Override
    public void onDownloadRequest() {
        onSessionEnd();
    }

    @Override
    public void cancelVoiceInput() {
        // After the base cancel, the area hint and both cards are removed.
        super.cancelVoiceInput();

        ((StandardVoiceAreaHandler) getVoiceHandler()).dismissHint();
        dismissCards();
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
        case MSG_RECOGNIZE_START:
            startCount--;
            break;
        }
    }

    @Override
    public void finishComposingText() {
        if (Global.imeService != null) {
            if (Global.imeService.getCurrentInputConnection() != null) {
                super.finishComposingText();
            }
        }
    }

    @Override
    public void clearComposingText() {
        super.clearComposingText();
    }

    /**
     * Wraps the single pair into one-element arrays.
     */
    public boolean matchContact(String inputText, String matchedName) {
        return matchNameAndNumber(new String[] {inputText}, new String[] {matchedName});
    }

    /**
     * The arrays are paired by index; the result is whatever the area helper's replaceWords
     * reports.
     */
    public boolean matchNameAndNumber(String[] inputText, String[] matchedName) {
        return areaHelper.replaceWords(inputText, matchedName);
    }

    private boolean tryPersonCommand(String text) {
        // Gated by the emoji preference, which defaults to true. On success the card becomes
        // currentCommand and runs right away.
        if (PreferenceManager.defaultPreference.getBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_EMOJI_ON_LX), true)) {
            NluResultCommand command = buildPersonCommand(text);
            if (command != null) {
                currentCommand = command;
                currentCommand.execute();
                return true;
            }
        }
        return false;
    }

    private NluResultCommand buildPersonCommand(String composingText) {
        // Uses the four-argument configuration with a null element, so buildEmotionCard takes the
        // trimmed composing text and the exact-search path.
        NluResultCommand.Factory.Configuration config = new NluResultCommand.Factory.Configuration(anchorRect, null, mContainer, this);
        return buildEmotionCard(composingText, config);
    }

    /**
     * Exposes the whisper helper's current state.
     */
    public int getWhisperState() {
        return whisperGuide.getState();
    }

    public void maybeShowCorrectGuide() {
        // Requires voice input not allowed, a start parameter, an entrance other than 1, a
        // correction-capable language, pid 598 in neither the start parameter nor the white-list
        // lookup, no session in progress, the guide not yet shown, and no game mode.
        if (!VoiceUtils.isVoiceInputAllowed() && getStartParam() != null &&
            VoicePanelEntranceManager.getEntrance() != 1 &&
            TranslateManager.getInstance().isCorrectSupportedLanguage() && getStartParam().getPid() != 598 && !voiceInProgress &&
            VoicePidWhiteListManager.getInstance().findParam(Global.imeService.imeOptions, ImeBaseGlobal.getInputType(),
                Global.imeService.hintText).getPid() != 598
            && !correctGuideShown && !GameKeyboardManager.getInstance().isGameMode()) {
            // Set before the counter check, so even at the limit later calls are blocked for as
            // long as the flag stays true.
            correctGuideShown = true;
            int times = PreferenceManager.mmkvPreference.getInt("voice_correct_pop_guide_count", 0);
            // The persistent counter allows at most five shows; a stored 4 becomes 5 and the guide
            // shows, while a stored 5 shows nothing.
            if (times < 5) {
                PreferenceManager.mmkvPreference.putInt("voice_correct_pop_guide_count", ++times).apply();
                ((StandardVoiceAreaHandler) getVoiceHandler()).dismissHint();
                ((StandardVoiceAreaHandler) getVoiceHandler()).requestCorrectGuide();
                dismissCards();
            }
        }
    }

    public void showCorrectGuideHint() {
        // A persistent one-time flag, written before the guide is requested, so the hint appears
        // at most once.
        if (!PreferenceManager.mmkvPreference.getBoolean("voice_correct_guide_hint_alread_show", false) &&
            !VoiceUtils.isVoiceInputAllowed()) {
            PreferenceManager.mmkvPreference.putBoolean("voice_correct_guide_hint_alread_show", true).apply();
            ((StandardVoiceAreaHandler) getVoiceHandler()).requestTranslateGuide();
            dismissCards();
        }
    }

    @Override
    public void startVoice() {
        // While a browser helper exists but is not bound yet, the start is skipped. onConnected
        // later restarts through onVoiceHidden and sends code 0.
        if (webHelper != null && !webHelper.isBound()) {
            return;
        }
        super.startVoice();
        if (webHelper != null) {
            webHelper.sendMessage(0);
        }
    }

    @Override
    public void onConnected() {
        onVoiceHidden();
        if (webHelper != null) {
            webHelper.sendMessage(0);
        }
    }

    public boolean isSettingPopupShowing() {
        // Covers whichever popup the shared field holds, not only settings; its content view must
        // also still be attached to a window.
        return popupWindow != null && popupWindow.isShowing() && ViewCompat.isAttachedToWindow(popupWindow.getContentView());
    }

    public void dismissPopup() {
        if (isSettingPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean hasActiveCommand() {
        // True while a command reference is held, even after dismissCards, or while the correction
        // card is showing.
        return currentCommand != null || (correctHintCard != null && correctHintCard.isShowing());
    }

    /**
     * Takes a string resource id and resolves it with the application context.
     */
    public void showCorrectHint(int word) {
        if (correctHintCard != null) {
            correctHintCard.setHint(Global.getAppContext().getString(word));
        }
    }

    public OfflineVoiceDialogHelper getOfflineDialogHelper() {
        // Created on first use and reused until finishVoice clears it.
        if (offlineDialogHelper == null) {
            offlineDialogHelper = new OfflineVoiceDialogHelper(this);
        }
        return offlineDialogHelper;
    }
}
