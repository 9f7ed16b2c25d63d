/*
 * Runs the keyboard's AI voice input panel. It inflates the panel layout and turns touches on the
 * voice area into calls on the AIVoiceAreaHandler presenter: a tap, a 150 ms long press, and
 * swipes up and down. It also runs a gesture helper over the panel for cursor scrolling, double
 * tap and trace drawing. The presenter drives the UI back through the IVoiceAreaUIState callbacks,
 * which update the wave view and the one hint picked by refreshHints. Flags set by bus events and
 * listeners suppress hints and gestures. setPresenter must run before the view is attached or
 * touched, because those paths use the presenter without null checks.
 */
package com.baidu.input.ai.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.ServiceLocator2;
import com.baidu.DensityUtils2;
import com.baidu.VibratorProvider;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import android.support.v4.view.ViewCompat;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ai.gesture.AiGestureCallback;
import com.baidu.input.ai.gesture.AiGestureHelper;
import com.baidu.input.ai.gesture.AiPullUpFrameLayout;
import com.baidu.input.ai.gesture.IAiPullDownController;
import com.baidu.input.ime.voicerecognize.slidecursor.InputConnectionHelper;
import com.baidu.input.ai.presenter.SkyHandwritingManager;
import com.baidu.input.ai.state.SkyHandwritingStateListener;
import com.baidu.input.ai.wakeup.LazyWakeupManager;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.emotion.type.ar.armake.ARActivityStack;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.handwriting.modified.IHWGestureTouchListener;
import com.baidu.input.ime.handwriting.modified.IHwController;
import com.baidu.input.ime.handwriting.modified.IHwDrawStateChangeListener;
import com.baidu.input.ime.pubevent.AssistantEvent;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.pubevent.GreetingCardCloseEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.pubevent.PassiveCreateMemoCloseEvent;
import com.baidu.input.ime.pubevent.ShowSmartClipEvent;
import com.baidu.input.ime.pubevent.SmartReplyEmotionEvent;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.viewmanager.OnViewSizeChangeListener;
import com.baidu.input.ime.viewmanager.type.ViewType;
import com.baidu.input.ime.voicerecognize.AIEmotionAssociationListener;
import com.baidu.input.ime.voicerecognize.LanguageChangedViewForAI;
import com.baidu.input.ime.voicerecognize.ScrollGuideManager;
import com.baidu.input.ime.voicerecognize.helper.AIVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AIVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.IVoiceAreaUIState;
import com.baidu.input.ime.voicerecognize.voicecard.PassiveCreateMemoManager;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.pub.StrGroup;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.List;

public class AIVoiceInputView extends RelativeLayout implements AiGestureCallback, IAiPullDownController,
        SkyHandwritingStateListener, IKeymapLifeCycle, IProcessing, IPostEvent, IHWGestureTouchListener,
        IHwController, IHwDrawStateChangeListener, BaseView<AIVoiceAreaHandler>, AIEmotionAssociationListener,
        LanguageChangedViewForAI.ILanguageChangedViewShow, IVoiceAreaUIState,
        PassiveCreateMemoManager.PassiveCreateMemoListener, Runnable {
    /**
     * Lottie hint assets. showHintAnimation picks index 2 in Mandarin-English mode, index 1 in
     * Mandarin-dialect mode, and index 0 otherwise.
     */
    private static final String[] voiceHintFiles = {
            "voice_hint_start_voice.json",
            "voice_hint_mandarin_dialect.json",
            "voice_hint_mandarin_english.json"
    };
    /**
     * Presenter injected through setPresenter. The touch listeners, the long-press handler, the UI
     * callbacks and onAttachedToWindow all dereference it directly.
     */
    private AIVoiceAreaHandler voiceHandler;

    private AnimationDrawable voiceAnimationDrawable;
    private ImageView voiceAnimationView;

    private LottieAnimationView pullUpGuide;
    private TextView fightVoiceText;
    private View fightVoiceHint;
    private View recognitionHint;
    private View voiceCancel;
    private ImeTextView voiceErrorHintView;
    private View translateHint;
    private TextView translateHintText;
    private LottieAnimationView voiceHintAnimation;

    /**
     * Wave view whose start and end callbacks hide and restore the keymap row.
     */
    private VoiceAnimationView waveAnimation;

    private AiGestureHelper gestureHelper;
    private boolean languageViewShown;
    /**
     * Set through setIsShowScrollGuided. Like the flags below, it blocks both hints and
     * handwriting gestures.
     */
    private boolean scrollGuideShowing;
    /**
     * Hit rectangles for isHandWriteStartEnable. Each is computed when first needed and reused for
     * as long as it is non-empty.
     */
    private Rect keymapBounds;
    private Rect translateResetBounds;
    private Rect fightVoiceBounds;
    /**
     * When set, each of these flags makes refreshHints leave every hint hidden and makes
     * isHandWriteEnable return false. The exception is fightVoiceProcessing, which only blocks
     * handwriting.
     */
    private boolean cardShowing;
    private boolean passiveMemoActive;
    private boolean smartReplyEmotion;
    private boolean associationActive;
    private boolean skyHandwritingActive;
    private boolean fightVoiceProcessing;
    private ScrollGuideManager scrollGuideManager = new ScrollGuideManager();
    /**
     * Statistics label sent with each enter press; configureEnterAnimation sets it on every
     * attach.
     */
    private String enterActionLabel;
    private Vibrator vibrator;
    /**
     * Backspace repeat state for run(). vibrateCount starts at 8 and grows by one per tick.
     * vibrating turns true on the first tick, which tells ACTION_UP that the hold has already
     * deleted text, so no extra click is needed.
     */
    private int vibrateCount;
    private boolean vibrating;
    private TextView snText;

    /**
     * Set by onStart and cleared by onFinish. isProcessing also reports true while the presenter
     * is in touch mode.
     */
    private boolean processing;
    /**
     * Set when dispatchTouchEvent swallows a down to cancel a running session; only onStart clears
     * it.
     */
    private boolean touchPending;
    /**
     * Time of the last down on the voice area, used to tell a tap from a long press at the 150 ms
     * mark.
     */
    private long touchDownTime;

    /**
     * Message code for the delayed long press; it only needs to be unique among the messages this
     * handler receives.
     */
    private static final int MSG_LONG_PRESS = 123;
    /**
     * Bound to the main looper, so the delayed long press reaches the presenter on the UI thread.
     */
    private Handler longPressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LONG_PRESS) {
                // Runs only if 150 ms pass while the finger is still down, because ACTION_UP and
                // ACTION_CANCEL remove the message. It then sends the presenter a down with zero
                // coordinates, unless a session is already running.
                if (!isProcessing()) {
                    voiceHandler.onTouch(MotionEvent.ACTION_DOWN, 0, 0);
                    ActionLogger.getInstance().logAction(842);
                }
            }
        }
    };

    /**
     * Keeps this panel the same size as the soft keyboard view. It is registered in
     * onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private OnViewSizeChangeListener sizeChangeListener = sizeInfor -> {
        int width = sizeInfor.getViewWidth();
        int height = sizeInfor.getViewHeight();

        ViewGroup.LayoutParams params = getLayoutParams();
        // With no LayoutParams yet, fresh RelativeLayout params of the target size are created, so
        // the comparison below always triggers a set.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(width, height);
        }
        // Layout params are replaced only when the size differs, so repeated notifications with
        // the same size request no new layout.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    };

    /**
     * Looks up the panel service on every call instead of keeping the manager.
     */
    private KeymapViewManager getKeymapViewManager() {
        return ServiceLocator2.getService(IPanel.class).getKeymapViewManager();
    }

    /**
     * All three constructors go through init, so inflation and listener wiring happen however the
     * view is created.
     */
    public AIVoiceInputView(Context context) {
        super(context);
        init();
    }

    public AIVoiceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AIVoiceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must be called before attach: onAttachedToWindow calls setLazyWakeupListener on this
     * presenter.
     */
    @Override
    public void setPresenter(AIVoiceAreaHandler presenter) {
        voiceHandler = presenter;
    }

    private View keymaps;
    private List<View> actionButtons;
    private TextView sn;

    /**
     * Builds the panel. It sets a top-to-bottom gradient background, inflates the layout into this
     * view, wires the click and touch listeners, and caches the child views used by the hint and
     * hit-test code. gestureHelper is created before callOnSizeReady, so the size callback has a
     * helper to start tracing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFFD6DAE1, 0xFFFFFFFF, 0xFFFFFFFF});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        setBackgroundDrawable(gradientDrawable);

        LayoutInflater.from(getContext()).inflate(R.layout.ai_voice_panel, this);

        // These buttons fade in together when the wave animation ends.
        actionButtons = new ArrayList<>();

        View emoji = findViewById(R.id.emoji);
        emoji.setOnClickListener(this::onClick);
        actionButtons.add(emoji);

        View keyboard = findViewById(R.id.keyboard);
        keyboard.setOnClickListener(this::onClick);
        actionButtons.add(keyboard);

        View backspace = findViewById(R.id.backspace);
        backspace.setOnClickListener(this::onClick);
        actionButtons.add(backspace);

        View enter = findViewById(R.id.enter);
        enter.setOnClickListener(this::onClick);
        actionButtons.add(enter);

        findViewById(R.id.translate_reset).setOnClickListener(this::onClick);

        // Returns true for every event, so the backspace click listener fires only through
        // performClick. A hold of 450 ms or more starts the repeat loop in run(); a shorter press
        // leads to a single delete via onClick.
        findViewById(R.id.backspace).setOnTouchListener((iv, event) -> {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startVibrateLoop();
                    break;
                case MotionEvent.ACTION_UP:
                    stopVibrateLoop();
                    if (!vibrating) {
                        iv.performClick();
                    }
                    if (vibrating) {
                        ActionLogger.getInstance().logAction(854);
                    }
                    break;
                // A cancelled press performs no click, so an interrupted short press deletes
                // nothing.
                case MotionEvent.ACTION_CANCEL:
                    stopVibrateLoop();
                    if (vibrating) {
                        ActionLogger.getInstance().logAction(854);
                    }
                    break;
            }
            return true;
        });

        AiPullUpFrameLayout voice = (AiPullUpFrameLayout) findViewById(R.id.voice);
        voice.setClickable(true);
        voice.setEnabled(true);
        // Nothing is consumed while the gesture helper is scrolling. In touch mode every event
        // goes straight to the presenter. Otherwise the listener times the press to tell a tap
        // from a long press.
        voice.setOnTouchListener((v, event) -> {
            boolean consume = false;
            if (!gestureHelper.isInScrollMode()) {
                if (voiceHandler.isTouchMode()) {
                    // A live session makes any pending long press redundant, so the message is
                    // dropped before the event is forwarded.
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                    voiceHandler.onTouch(event.getAction(), (int) event.getX(), (int) event.getY());
                    consume = true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each new press stops keymap playback and closes popups before timing
                            // starts.
                            cancelAiPlayback();
                            closePopupViews();
                            touchDownTime = System.currentTimeMillis();
                            longPressHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, 150);
                            break;
                        case MotionEvent.ACTION_UP:
                            longPressHandler.removeMessages(MSG_LONG_PRESS);
                            // Tap path: if the finger lifts within 150 ms and no language view is
                            // shown, a down (0) then up (1) pair is replayed to the presenter at
                            // the lift point. For example, down at t=1000 and up at t=1100 gives
                            // 100 < 150, so the tap fires. A later lift is left to the long press
                            // already sent.
                            if (!languageViewShown && System.currentTimeMillis() - touchDownTime < 150) {
                                voiceHandler.onTouch(0, 0, 0);
                                voiceHandler.onTouch(1, (int) event.getX(), (int) event.getY());
                                ActionLogger.getInstance().logAction(846);
                                consume = true;
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            longPressHandler.removeMessages(MSG_LONG_PRESS);
                            break;
                        default:
                            // Other actions such as moves are consumed after the 150 ms mark while
                            // idle. Returning true also skips the view's own onTouchEvent for
                            // those events.
                            if (!languageViewShown && System.currentTimeMillis() - touchDownTime >= 150
                                    && !isProcessing()) {
                                consume = true;
                            }
                            break;
                    }
                }
            }
            return consume;
        });
        voice.setOnUpScroll(new AiPullUpFrameLayout.OnUpScroll() {
            @Override
            public void onSwipeMove(float offset) {
                AIVoiceInputView.this.longPressHandler.removeMessages(MSG_LONG_PRESS);
                // Turns the swipe offset into the pull distance passed to the presenter, clamped
                // at zero. With keyboardHeight 800 and a keymap row of 200, offset -100 gives 500,
                // while offset -700 gives -100, clamped to 0.
                float move = Global.keyboardHeight - keymaps.getHeight() + offset;
                move = move > 0 ? move : 0;
                voiceHandler.onPullUp(AIVoiceInputView.this, move);
            }

            @Override
            public void onSwipeUpFinish() {
                AIVoiceInputView.this.longPressHandler.removeMessages(MSG_LONG_PRESS);
                voiceHandler.onPullUpFinish(AIVoiceInputView.this);
                // The first completed swipe-up hides the pull-up guide for good by storing
                // "voice_scroll_up", which showScrollUpGuide checks.
                if (pullUpGuide != null && pullUpGuide.getVisibility() == VISIBLE) {
                    pullUpGuide.setVisibility(GONE);
                    pullUpGuide.cancelAnimation();
                    PreferenceManager.defaultPreference
                            .putBoolean("voice_scroll_up", true).apply();
                }
                ActionLogger.getInstance().logAction(866);
            }

            @Override
            public void onSwipeDownFinish() {
                voiceHandler.onPullDown();
            }
        });
        voice.setOnUpDetection(true);
        // Each layout pass sends the presenter the voice area's size as a rectangle at the origin,
        // in the area's own coordinates.
        voice.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            AbsVoiceHandler.Configuration configuration = new AbsVoiceHandler.Configuration();
            configuration.voiceArea = new Rect(0, 0, voice.getWidth(), voice.getHeight());
            voiceHandler.applyConfiguration(configuration);
        });

        keymaps = findViewById(R.id.keymaps);
        recognitionHint = findViewById(R.id.recognition_hint);
        translateHint = findViewById(R.id.translate_hint);
        translateHintText = (TextView) findViewById(R.id.translate_hint_tv);

        voiceAnimationView = (ImageView) findViewById(R.id.voice_animation);
        // The drawable is the image's background, so the layout must set an AnimationDrawable
        // there or this cast fails.
        voiceAnimationDrawable = (AnimationDrawable) voiceAnimationView.getBackground();
        // "switch_anim_debug" defaults to true. When it is false, the frame animation is never
        // started here or in showHintAnimation.
        if (PreferenceManager.mmkvPreference
                .getBoolean("switch_anim_debug", true)) {
            voiceAnimationDrawable.start();
        }

        voiceCancel = findViewById(R.id.voice_cancle);
        voiceErrorHintView = (ImeTextView) findViewById(R.id.voice_error_hint_tv);
        fightVoiceText = (TextView) findViewById(R.id.fight_voice_text);
        waveAnimation = (VoiceAnimationView) findViewById(R.id.wave_animation);
        // While the wave animation runs, the keymap row and pull-up guide are hidden and the
        // presenter is told so. When it ends they return, and the action buttons fade in over 300
        // ms using one shared AlphaAnimation.
        waveAnimation.setAnimatorListener(new VoiceAnimationView.AnimationListener() {
            @Override
            public void onAnimationStart() {
                keymaps.setVisibility(GONE);
                pullUpGuide.setVisibility(GONE);
                voiceHandler.setKeymapsShown(false);
            }

            @Override
            public void onAnimationEnd() {
                keymaps.setVisibility(VISIBLE);
                showScrollUpGuide();
                voiceHandler.setKeymapsShown(true);
                Animation alphaAnim = new AlphaAnimation(0F, 1F);
                alphaAnim.setDuration(300);
                for (View view : actionButtons) {
                    view.startAnimation(alphaAnim);
                }
            }
        });

        gestureHelper = new AiGestureHelper(this);
        vibrator = VibratorProvider
                .getVibrator(getContext());

        // Applied once at construction, only when the density check asks for it.
        if (DensityUtils2.needsHintMarginAdjust()) {
            adjustHintMargins();
        }
        // The supplier gives InputConnectionHelper the current input connection each time it asks.
        // onDetachedFromWindow clears it and onAttachedToWindow sets it again.
        InputConnectionHelper
                .getInstance()
                .setListener(() -> Global.imeService.getCurrentInputConnection());
        // Tracing needs real dimensions, so it starts only after the view has been measured.
        DensityUtils.callOnSizeReady(this, new DensityUtils.OnGetSizeListener() {
            @Override
            public void onGetSize(View view) {
                gestureHelper.startTracing(
                        AIVoiceInputView.this,
                        getResources().getColor(R.color.cursor_slide_color));
            }
        });

        voiceHintAnimation = (LottieAnimationView) findViewById(R.id.voice_hint_animation);
        fightVoiceHint = findViewById(R.id.fight_voice_hint);
        findViewById(R.id.fight_voice_reset).setOnClickListener(this::onClick);

        pullUpGuide = (LottieAnimationView) findViewById(R.id.voice_pull_up_guide);
        sn = (TextView) findViewById(R.id.sn);
    }

    /**
     * Posts close events for the smart clip, greeting card and memo, and dismisses the scroll
     * guide. Called on every down on the voice area.
     */
    public void closePopupViews() {
        hideSmartClip();
        hideGreetingCard();
        hidePassiveMemo();
        scrollGuideManager.dismiss();
    }

    /**
     * Changes the existing layout params in place, giving both hints a top margin of 75; the
     * change shows from the next layout pass.
     */
    private void adjustHintMargins() {
        LayoutParams params = (LayoutParams) translateHint.getLayoutParams();
        params.topMargin = 75;

        params = (LayoutParams) fightVoiceText.getLayoutParams();
        params.topMargin = 75;
    }

    /**
     * Arms the backspace repeat. The first tick comes after 450 ms, and with vibrateCount at 8
     * that tick deletes one character.
     */
    private void startVibrateLoop() {
        vibrateCount = 8;
        vibrating = false;
        postDelayed(this, 450L);
    }

    /**
     * Removing this Runnable cancels the pending first tick as well as any repeating ticks.
     */
    private void stopVibrateLoop() {
        removeCallbacks(this);
    }

    /**
     * Shifts the drawn gesture trace by the given offset.
     */
    public void setHWOffset(int x, int y) {
        gestureHelper.setTraceOffset(x, y);
    }

    /**
     * Touches forwarded from the handwriting layer go to the same gesture helper as this view's
     * own touches.
     */
    @Override
    public void onHWTouch(MotionEvent event) {
        gestureHelper.onTouchEvent(event);
    }

    @Override
    public boolean isInScrollMode() {
        return gestureHelper.isInScrollMode();
    }

    /**
     * The trace is painted after the background and before the children, which draw on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        gestureHelper.draw(canvas);
    }

    /**
     * One backspace repeat tick, rescheduled every 63 ms until stopVibrateLoop. It deletes
     * vibrateCount/8 characters, capped at 8. Counts 8–15 delete one per tick, 16–23 delete two,
     * and from 64 on the tick deletes 8, so deletion speeds up about every 504 ms.
     */
    @Override
    public void run() {
        vibrating = true;
        for (int i = 0, count = vibrateCount >> 3; i < (count > 8 ? 8 : count); i++) {
            Global.imeService.inputEventHandler.handleDelete();
        }
        vibrateCount++;
        postDelayed(this, 63L);
    }

    /**
     * Touches that no child took reach the gesture helper only while handwriting is enabled.
     * Otherwise false is returned and the event goes back up to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eat = false;
        if (isHandWriteEnable()) {
            gestureHelper.onTouchEvent(event);
            eat = true;
        }
        return eat;
    }

    /**
     * Hides every hint, then shows at most one. Nothing is shown while an overlay flag is set or
     * drawState is 2 or 3. Otherwise it shows the fight hint in fight mode, the translate hint
     * with the target language in translate mode, or the hint animation when Global.showVoiceHint
     * is on.
     */
    private void refreshHints() {
        hideHintsExcept(null);

        if (passiveMemoActive || associationActive || drawState == 2
                || drawState == 3 || skyHandwritingActive || smartReplyEmotion
                || cardShowing || scrollGuideShowing) {
            return;
        }

        if (FightVoiceManager.isFightMode()) {
            fightVoiceHint.setVisibility(VISIBLE);
        } else if (TranslateManager.getInstance().isTranslateMode()) {
            translateHint.setVisibility(VISIBLE);
            translateHintText.setText(String.format(
                    getResources().getString(R.string.ai_translate_mode_hint),
                    TranslateManager.getInstance().getTargetLanguage()));
        } else if (Global.showVoiceHint) {
            // Skipped while detached; onAttachedToWindow calls refreshHints again, which starts
            // the animation then.
            if (ViewCompat.isAttachedToWindow(this)) {
                showHintAnimation();
            }
        }
    }

    /**
     * Shows the frame animation view. When the debug switch is on, it also starts the frames and
     * the Lottie hint for the current language mode. With the switch off, the view stays static
     * and the Lottie hint is cancelled.
     */
    private void showHintAnimation() {
        voiceAnimationView.setVisibility(VISIBLE);
        if (PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true)) {
            voiceAnimationDrawable.start();

            TranslateManager translateManager = TranslateManager.getInstance();
            if (translateManager.isMandarinEnglish()) {
                voiceHintAnimation.setAnimation(voiceHintFiles[2]);
            } else if (translateManager.isMandarinDialect()) {
                voiceHintAnimation.setAnimation(voiceHintFiles[1]);
            } else {
                voiceHintAnimation.setAnimation(voiceHintFiles[0]);
            }

            voiceHintAnimation.setVisibility(VISIBLE);
            voiceHintAnimation.playAnimation();
        } else {
            voiceHintAnimation.cancelAnimation();
        }
    }

    /**
     * Compares by identity: passing one hint view keeps only that one untouched, and null hides
     * every hint and stops the frame animation. Each show method calls this first, so only one
     * hint is visible at a time.
     */
    private void hideHintsExcept(Object v) {
        if (v != translateHint) {
            translateHint.setVisibility(GONE);
        }
        if (v != voiceAnimationDrawable) {
            voiceAnimationDrawable.stop();
        }
        if (v != voiceAnimationView) {
            voiceAnimationView.setVisibility(GONE);
        }
        if (v != recognitionHint) {
            recognitionHint.setVisibility(GONE);
        }
        if (v != voiceErrorHintView) {
            voiceErrorHintView.setVisibility(GONE);
        }
        if (v != voiceCancel) {
            voiceCancel.setVisibility(GONE);
        }
        if (v != voiceHintAnimation) {
            voiceHintAnimation.setVisibility(GONE);
        }
        if (v != fightVoiceText) {
            fightVoiceText.setVisibility(GONE);
        }
        if (v != fightVoiceHint) {
            fightVoiceHint.setVisibility(GONE);
        }
    }

    private void showRecognitionHint() {
        hideHintsExcept(recognitionHint);
        recognitionHint.setVisibility(VISIBLE);
    }

    private void setVoiceErrorHint(CharSequence hint) {
        hideHintsExcept(voiceErrorHintView);
        voiceErrorHintView.setVisibility(VISIBLE);
        voiceErrorHintView.setText(hint);
    }

    /**
     * Uses the error hint view to show ordinary status text from a string resource.
     */
    private void setVoiceNormalHint(int resId) {
        hideHintsExcept(voiceErrorHintView);
        voiceErrorHintView.setVisibility(VISIBLE);
        voiceErrorHintView.setText(resId);
    }

    /**
     * Ignored while the recognition hint is visible. After a down has cancelled a session
     * (touchPending), the text is cleared instead of shown until onStart resets the flag.
     */
    public void setFightVoiceText(String text) {
        if (recognitionHint.getVisibility() != View.VISIBLE) {
            if (touchPending) {
                fightVoiceText.setText(null);
                fightVoiceText.setVisibility(View.GONE);
            } else {
                fightVoiceText.setText(text);
                fightVoiceText.setVisibility(View.VISIBLE);
                voiceErrorHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Subscribes to language events and RxBus, follows the soft keyboard size, and rebuilds the
     * hints and pull-up guide. It also picks the enter button segment and reinstalls the listeners
     * that onDetachedFromWindow clears. The ShowSmartClipEvent at the end is posted once per
     * attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        InnerEventBus.getInstance().register(this, LangChangeEvent.class, false, 0, ThreadMode.PostThread);
        RxBus.get().register(this);
        getKeymapViewManager().addSizeChangeListener(ViewType.TYPE_SOFT, sizeChangeListener);
        // The cast to LazyWakeupListener selects which overload of setLazyWakeupListener receives
        // the null.
        voiceHandler.setLazyWakeupListener((LazyWakeupManager.LazyWakeupListener) null);
        refreshHints();
        scrollGuideManager.attach(this);

        showScrollUpGuide();

        LottieAnimationView enterAnimationView = (LottieAnimationView) findViewById(R.id.enter);
        configureEnterAnimation(enterAnimationView);

        // The sn label is shown and made clickable only if Global.isSnVisible() holds at attach
        // time.
        if (Global.isSnVisible()) {
            sn.setVisibility(View.VISIBLE);
            sn.setOnClickListener(this::onClick);
        }

        SkyHandwritingManager.getInstance().setStateListener(this);
        InputConnectionHelper
                .getInstance()
                .setListener(() -> Global.imeService.getCurrentInputConnection());
        RxBus.get().post(new ShowSmartClipEvent(false, true));
    }

    /**
     * Undoes the attach work. It unregisters the buses and the size listener, stops wakeup, and
     * stops the backspace repeat so no deletes fire after detach. It then releases the presenter,
     * stops every animation, restores the trace, ends the session through onFinish, and clears
     * both listeners.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InnerEventBus.getInstance().unregister(this, LangChangeEvent.class);
        RxBus.get().unregister(this);
        getKeymapViewManager().removeSizeChangeListener(ViewType.TYPE_SOFT, sizeChangeListener);
        if (voiceHandler != null) {
            voiceHandler.stopLazyWakeup();
        }
        stopVibrateLoop();
        if (voiceHandler != null) {
            voiceHandler.getFloatController().setShowing(false);
        }
        if (voiceHandler != null) {
            voiceHandler.onRelease();
        }
        if (voiceHintAnimation != null) {
            voiceHintAnimation.cancelAnimation();
        }
        if (voiceAnimationDrawable != null) {
            voiceAnimationDrawable.stop();
        }
        if (pullUpGuide != null) {
            pullUpGuide.cancelAnimation();
        }
        if (gestureHelper != null) {
            gestureHelper.showTrace();
        }
        onFinish();
        SkyHandwritingManager.getInstance().setStateListener(null);
        InputConnectionHelper.getInstance().setListener(null);
    }

    /**
     * Sends each panel button's action to the input event handler as a key code. Most branches
     * also log an action.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoji:
                // While input type is 10, the emoji button only shows a toast. While the assistant
                // is showing, the press does nothing.
                if (ImeBaseGlobal.inputType == 10) {
                    KeyboardToastCompat.show(
                            getContext().getString(R.string.ai_voice_not_support_emoji),
                            false);
                } else if (!Global.getAssistantManager().isShowing()) {
                    ARActivityStack.getInstance().finishAll();
                    hideSmartClip();
                    hideGreetingCard();
                    hidePassiveMemo();
                    Global.imeService.inputEventHandler.handleKey(7);
                    Global.imeService.inputEventHandler.update();
                    ActionLogger.getInstance().logAction(850);
                }
                break;

            case R.id.backspace:
                Global.imeService.inputEventHandler.handleKey(36);
                ActionLogger.getInstance().logAction(852);
                break;

            case R.id.keyboard:
                hideSmartClip();
                hideGreetingCard();
                hidePassiveMemo();
                cancelAiPlayback();
                Global.imeService.inputEventHandler.handleKey(131);
                ActionLogger.getInstance().logAction(848);
                break;

            case R.id.enter:
                Global.imeService.inputEventHandler.handleKey(39);
                StatisticsManager2.getInstance().addEvent(50237, enterActionLabel);
                break;

            // Both reset buttons leave translate and fight modes together, announce each change on
            // its own bus, then redraw the hints.
            case R.id.translate_reset:
            case R.id.fight_voice_reset:
                TranslateManager.getInstance().setMode(0);
                InnerEventBus.getInstance().post(new LangChangeEvent());
                FightVoiceManager.setFightMode(false);
                RxBus.get().post(new FightingVoiceEvent());
                refreshHints();
                break;

            // Copies the sn label's text to the clipboard and confirms with a toast.
            case R.id.sn:
                String content = ((TextView) v).getText().toString();
                ClipUtils.copyText(getContext(), content);
                KeyboardToastCompat.show(getContext().getString(R.string.search_share_copied), false);
                break;

            default:
                break;
        }
    }

    /**
     * Each presenter state callback updates the wave view, then the hint shown for that state.
     */
    @Override
    public void onUpdateInitialUIState(boolean show) {
        refreshHints();
        waveAnimation.onUpdateInitialUIState(show);
    }

    @Override
    public void onUpdatePreparingUIState() {
        waveAnimation.onUpdatePreparingUIState();
    }

    @Override
    public void onUpdateListeningUIState() {
        waveAnimation.onUpdateListeningUIState();
        setVoiceNormalHint(R.string.ai_voice_listening);

        // While the sn label is enabled, it shows the sn value from the current start parameters
        // at the start of listening.
        if (Global.isSnVisible() && sn != null) {
            sn.setText(getAIVoiceAreaHandlerHelper().getStartParam().getSn());
        }
    }

    private boolean pressHintShown = false;

    /**
     * The press hint shows at most once per session (onStart clears pressHintShown). It shows only
     * in mode 1, before the gesture detector reports a long press.
     */
    @Override
    public void onUpdateListeningUIState(int event, int mode) {
        waveAnimation.onUpdateListeningUIState(event, mode);
        if (mode == 1
                && !voiceHandler.getVoiceGestureDetector().isLongPressTriggered()) {
            if (!pressHintShown) {
                setVoiceNormalHint(R.string.ai_voice_press_listening);
                pressHintShown = true;
            }
        }
    }

    @Override
    public void onUpdateRecognizingUIState(boolean isVolumeError) {
        waveAnimation.onUpdateRecognizingUIState(isVolumeError);
        showRecognitionHint();
    }

    @Override
    public void onUpdateCancelingUIState() {
        waveAnimation.onUpdateCancelingUIState();
        hideHintsExcept(voiceCancel);
        voiceCancel.setVisibility(VISIBLE);
    }

    @Override
    public void onUpdateCancelImplemented() {
        onFinish();
    }

    /**
     * Special states get a clickable error. Otherwise, if offline voice is allowed, the assistant
     * is dismissed and the UI reset instead of showing an error. That branch returns early because
     * onUpdateErrorResetUIState already calls onFinish.
     */
    @Override
    public void onUpdateErrorStateUI(String error) {
        if (BasicVoiceAreaHandlerHelper.isSpecialState(error)) {
            showClickableError();
        } else {
            if (getAIVoiceAreaHandlerHelper().isOfflineVoiceAllowed()) {
                Global.getAssistantManager().dismiss();
                onUpdateErrorResetUIState();
                return;
            }
            showError(error);
        }
        waveAnimation.onUpdateErrorStateUI("");
        onFinish();
    }

    private AIVoiceAreaHandlerHelper getAIVoiceAreaHandlerHelper() {
        return ((AIVoiceAreaHandlerHelper) voiceHandler.getAreaHelper());
    }

    @Override
    public void onUpdateErrorResetUIState() {
        waveAnimation.onUpdateErrorResetUIState();
        onFinish();
    }

    /**
     * Makes characters 19 to 22 of the pending string (end index 23 is exclusive) a link that
     * opens the voice-occupied dialog. The string must be at least 23 characters long, or setSpan
     * throws. LinkMovementMethod lets the span receive clicks, and the transparent highlight
     * removes the press tint.
     */
    private void showClickableError() {
        SpannableString ss = new SpannableString(StrGroup.pendingList[11]);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                VoiceGuideDialog.showVoiceOccupiedDialog(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#007AFF"));
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        showError(ss);
        voiceErrorHintView.setMovementMethod(LinkMovementMethod.getInstance());
        voiceErrorHintView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    public void showError(CharSequence error) {
        setVoiceErrorHint(error);
    }

    @Override
    public void onUpdateFinishStateUI() {
        refreshHints();
        waveAnimation.onUpdateFinishStateUI();
    }

    /**
     * Ends a session: posts an empty ToastMessage under the "toast" tag, clears processing, and
     * clears the helper's current mode. Called on cancel, error, reset and detach.
     */
    public void onFinish() {
        RxBus.get().post("toast", new ToastMessage(false, "", -1));
        processing = false;
        getAIVoiceAreaHandlerHelper().clearCurrentMode();
    }

    /**
     * Starts a session and clears the per-session flags, so cancel-by-touch and the press hint can
     * fire again.
     */
    public void onStart() {
        touchPending = false;
        processing = true;
        pressHintShown = false;
    }

    /**
     * Touch mode counts as processing even before onStart has set the flag.
     */
    public boolean isProcessing() {
        if (voiceHandler.isTouchMode()) {
            return true;
        }
        return processing;
    }

    /**
     * Only LangChangeEvent, the type registered on attach, triggers a refresh.
     */
    @Override
    public void onEvent(IEvent iEvent) {
        if (iEvent instanceof LangChangeEvent) {
            refreshHints();
        }
    }

    @Subscribe
    public void onFightingVoiceEvent(FightingVoiceEvent event) {
        refreshHints();
    }

    @Subscribe
    public void onSmartReplyEmotionEvent(SmartReplyEmotionEvent event) {
        smartReplyEmotion = event.isEnabled();
        refreshHints();
    }

    public void updateCardShowing(boolean showing) {
        cardShowing = showing;
        refreshHints();
    }

    /**
     * Only isHandWriteEnable reads this flag, so the hints are not refreshed here.
     */
    public void updateightingVoiceProcessing(boolean processing) {
        fightVoiceProcessing = processing;
    }

    /**
     * Handwriting gestures run only when no overlay flag is set, the more-emoji popup is closed
     * and the keymap row is visible. The row is hidden during the wave animation, so gestures
     * pause then.
     */
    @Override
    public boolean isHandWriteEnable() {
        if (cardShowing || fightVoiceProcessing || passiveMemoActive || associationActive
                || skyHandwritingActive || smartReplyEmotion || scrollGuideShowing
                || Global.getAssistantManager().isShowing()) {
            return false;
        }

        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                && Global.keymapPopupView.getPopupHandler() instanceof MoreEmojiIconDisplayDelegate) {
            return false;
        }

        return keymaps != null && keymaps.getVisibility() == VISIBLE;
    }

    /**
     * A gesture may not start on the keymap row, the sn label, the translate reset button, the
     * error hint or the fight reset button. Each visible one is hit-tested against the given
     * point.
     */
    @Override
    public boolean isHandWriteStartEnable(int x, int y) {
        if (keymaps != null && keymaps.getVisibility() == VISIBLE) {
            // Built from getLeft and getTop, so the position is relative to the keymap row's
            // direct parent.
            if (keymapBounds == null || keymapBounds.isEmpty()) {
                keymapBounds = new Rect();
                keymapBounds.left = keymaps.getLeft();
                keymapBounds.right = keymapBounds.left + keymaps.getWidth();
                keymapBounds.top = keymaps.getTop();
                keymapBounds.bottom = keymapBounds.top + keymaps.getHeight();
            }
            if (keymapBounds.contains(x, y)) {
                return false;
            }
        }

        if (Global.isSnVisible() && sn != null) {
            Rect bounds = new Rect();
            bounds.left = sn.getLeft();
            bounds.right = bounds.left + sn.getWidth();
            bounds.top = sn.getTop();
            bounds.bottom = bounds.top + sn.getHeight();
            if (bounds.contains(x, y)) {
                return false;
            }
        }

        View translate_reset = findViewById(R.id.translate_reset);
        if (translate_reset != null && translate_reset.getVisibility() == VISIBLE) {
            if (translateResetBounds == null || translateResetBounds.isEmpty()) {
                translateResetBounds = new Rect();
                // Adds the parent's offset to the button's own offset, moving the rectangle up one
                // level in the view tree.
                translateResetBounds.left = ((ViewGroup) translate_reset.getParent()).getLeft()
                        + translate_reset.getLeft();
                translateResetBounds.right = translateResetBounds.left + translate_reset.getWidth();
                translateResetBounds.top = ((ViewGroup) translate_reset.getParent()).getTop()
                        + translate_reset.getTop();
                translateResetBounds.bottom = translateResetBounds.top + translate_reset
                        .getHeight();
            }
            if (translateResetBounds.contains(x, y)) {
                return false;
            }
        }

        // Recomputed on every call, because the hint's text and size change.
        if (voiceErrorHintView != null && voiceErrorHintView.getVisibility() == VISIBLE) {
            Rect bounds = new Rect();
            bounds.left = voiceErrorHintView.getLeft();
            bounds.right = voiceErrorHintView.getRight();
            bounds.top = voiceErrorHintView.getTop();
            bounds.bottom = voiceErrorHintView.getBottom();
            if (bounds.contains(x, y)) {
                return false;
            }
        }

        View fight_voice_reset = findViewById(R.id.fight_voice_reset);
        if (fight_voice_reset != null && fight_voice_reset.getVisibility() == VISIBLE) {
            if (fightVoiceBounds == null || fightVoiceBounds.isEmpty()) {
                View view = fight_voice_reset;
                int left = 0;
                int top = 0;
                // Walks up the parent chain, adding up offsets until it reaches this view. A
                // button at (10, 5) inside a container at (0, 200) gives a rectangle starting at
                // (10, 205).
                while (view != this && view.getParent() instanceof View) {
                    left += view.getLeft();
                    top += view.getTop();
                    view = (View) view.getParent();
                }
                fightVoiceBounds = new Rect(left, top,
                        left + fight_voice_reset.getWidth(),
                        top + fight_voice_reset.getHeight());
            }
            if (fightVoiceBounds.contains(x, y)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets the input handler's state before sending key 38; does nothing without a handler.
     */
    @Override
    public void onDoubleTap(MotionEvent e) {
        if (Global.imeService.inputEventHandler != null) {
            Global.imeService.inputEventHandler.resetState();
            Global.imeService.inputEventHandler.handleKey(38);
        }
    }

    /**
     * Each scroll step moves the cursor |count| units, forward when count is positive, with a
     * vibration of 30 + 8·|count| ms. For example, count 3 gives 54 ms and count -2 gives 46 ms.
     * Returns false when there is no input event handler.
     */
    @Override
    public boolean onScrollStep(int count) {
        boolean ret = false;
        if (Global.imeService.inputEventHandler != null) {
            if (vibrator != null) {
                vibrator.vibrate(30 + (count > 0 ? 8 : -8) * count);
            }
            InputConnectionHelper.getInstance()
                    .moveCursor(Math.abs(count), count > 0);
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isDrawerEnabled() {
        // The drawer needs the keymap row present (visible or invisible) and drawState 0.
        return keymaps.getVisibility() != GONE && drawState == 0;
    }

    /**
     * The start-point check always refuses, so no drawer gesture begins from this view.
     */
    @Override
    public boolean isDrawerStartEnabled(float x, float y) {
        return false;
    }

    @Override
    public void onAssociationStateChanged(boolean associationShowing) {
        associationActive = associationShowing;
        refreshHints();
    }

    public void onPassiveCreateMemoStateChanged(boolean active) {
        passiveMemoActive = active;
        refreshHints();
    }

    /**
     * Last state from the handwriting draw listener. 0 allows the drawer and voice wakeup; 2 and 3
     * suppress the hints.
     */
    private int drawState;

    @Override
    public void onDrawStateChanged(int state) {
        drawState = state;
        refreshHints();
    }

    /**
     * Every touch first closes the more-emoji popup. The first down during a session is swallowed
     * and cancels that session. Later downs while still processing reach the children normally,
     * because touchPending stays set until onStart.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                && Global.keymapPopupView.getPopupHandler() instanceof MoreEmojiIconDisplayDelegate) {
            Global.keymapPopupView.dismiss();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isProcessing()) {
            if (touchPending) {
                result = super.dispatchTouchEvent(ev);
            } else {
                result = true;
                touchPending = true;
                voiceHandler.onCancel();
            }
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    /**
     * Called on each down on the voice area and by the keyboard button; does nothing without an
     * input event handler.
     */
    private void cancelAiPlayback() {
        if (Global.imeService.inputEventHandler != null) {
            // Only interrupts keymap playback that is actually running; clearing the state flags ends it.
            if (Global.imeService.keymapState.isPlaying()) {
                Global.imeService.keymapState.setStateFlag((byte) 10, false);
                Global.imeService.inputEventHandler.handleKey(40);
            }
        }
    }

    /**
     * Each of these helpers only posts a close event on RxBus and waits for no reply.
     */
    private void hideSmartClip() {
        RxBus.get().post(new ShowSmartClipEvent(true, false));
    }

    private void hideGreetingCard() {
        RxBus.get().post(new GreetingCardCloseEvent(true));
    }

    private void hidePassiveMemo() {
        RxBus.get().post(new PassiveCreateMemoCloseEvent(true));
    }

    @Override
    public void onSkyHandwritingStateChange(boolean isShown) {
        skyHandwritingActive = isShown;
        refreshHints();
    }

    /**
     * Starts a session from code with a 100 ms vibration, unless one is already running.
     */
    public void startVoice() {
        if (!isProcessing()) {
            voiceHandler.onTouchDown();
            VibratorProvider.vibrate(getContext(), 100L);
        }
    }

    /**
     * The first set flag in the order 27, 23, 11, 21, 17 picks a segment of the enter animation
     * and the statistics label. For example, with flags[27] false and flags[23] true, playback is
     * clamped to 0.34–0.42, starts at 0.42 and uses the label "forward". With no flag set, the
     * 0–0.15 "enter" segment is used.
     */
    private void configureEnterAnimation(LottieAnimationView view) {
        if (Global.featureFlags[27]) {
            view.setProgress(0.3F);
            view.setMinAndMaxProgress(0.2F, 0.3F);
            enterActionLabel = "send";
        } else if (Global.featureFlags[23]) {
            view.setProgress(0.42F);
            view.setMinAndMaxProgress(0.34F, 0.42F);
            enterActionLabel = "forward";
        } else if (Global.featureFlags[11]) {
            view.setProgress(0.60F);
            view.setMinAndMaxProgress(0.46F, 0.6F);
            enterActionLabel = "confirm";
        } else if (Global.featureFlags[21]) {
            view.setProgress(0.82F);
            view.setMinAndMaxProgress(0.73F, 0.82F);
            enterActionLabel = "search";
        } else if (Global.featureFlags[17]) {
            view.setProgress(0.96F);
            view.setMinAndMaxProgress(0.86F, 0.96F);
            enterActionLabel = "next step";
        } else {
            view.setProgress(0.15F);
            view.setMinAndMaxProgress(0.0F, 0.15F);
            enterActionLabel = "enter";
        }
    }

    /**
     * While the language view is up, wakeup is stopped and quick taps on the voice area are
     * ignored. Hiding the view reinstalls the wakeup listener.
     */
    @Override
    public void onLanguageChangeViewShow(boolean show) {
        languageViewShown = show;
        if (show) {
            voiceHandler.stopLazyWakeup();
        } else {
            voiceHandler.setLazyWakeupListener((LazyWakeupManager.LazyWakeupListener) null);
        }
    }

    public void setIsShowScrollGuided(boolean isScrollGuided) {
        scrollGuideShowing = isScrollGuided;
        refreshHints();
    }

    /**
     * Wakeup is allowed only with draw state 0, no language view and no running session.
     */
    public boolean supportVoiceWakeup() {
        return drawState == 0 && !languageViewShown && !isProcessing();
    }

    /**
     * Plays the pull-up guide until a swipe-up has been completed once, and only while the view is
     * attached.
     */
    private void showScrollUpGuide() {
        if (!PreferenceManager.defaultPreference.getBoolean("voice_scroll_up", false)
                && ViewCompat.isAttachedToWindow(this)) {
            pullUpGuide.setVisibility(VISIBLE);
            pullUpGuide.playAnimation();
        }
    }

    /**
     * Reports 0 until the keymap row has been laid out.
     */
    public int getKeymapHeight() {
        return keymaps.getHeight();
    }

    public void openMic() {
        voiceHandler.getAreaHelper().openMic();
    }

    public void closeMic() {
        voiceHandler.getAreaHelper().closeMic();
    }

    public void disableDoubleTap() {
        gestureHelper.disableGestures();
    }

    /**
     * Hints are refreshed only when the event reports the assistant as disabled.
     */
    @Subscribe
    public void onAssistantEvent(AssistantEvent event) {
        if (!event.isEnabled()) {
            refreshHints();
        }
    }
}
