/*
 * Drives the assistant's half-screen panel, a RelativeLayout that inflates its layout into itself.
 * From preferences it picks a sphere, diamond or empty animation group with a matching robot
 * animation manager, then switches its child views between guide, listening, reply, loading, memo
 * and error layouts. The presenter given to setPresenter receives touch events plus cancel and
 * touch-down requests, and calls back into the IVoiceAreaUIState methods to move the panel between
 * states. Boolean fields such as initialState, idleState, hasTextBubble, hintShown and
 * closedByUser carry state between those callbacks. onStart and onFinish bracket a voice session,
 * and release disposes pending Rx updates and detaches the presenter.
 */
package com.baidu.input.ai.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.AiPrefKeys;
import com.baidu.DensityUtils2;
import com.baidu.VibratorProvider;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import android.support.v7.widget.DefaultItemAnimator;
import com.baidu.input.R;
import com.baidu.input.ai.adapter.PassiveHitCreateMemoAdapter;
import com.baidu.input.ai.anim.IAssistAnim;
import com.baidu.input.ai.anim.diamond.AssistDiamondAnimViewGroup;
import com.baidu.input.ai.anim.empty.AssistEmptyAnimViewGroup;
import com.baidu.input.ai.anim.sphere.AssistSphereAnimViewGroup;
import com.baidu.input.ai.bean.IPassiveHitVoiceMemoData;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.ai.utils.AssistantConst;
import com.baidu.input.ai.utils.MemoHelper;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.ui.AIVoiceAreaHandler;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.IVoiceAreaUIState;
import com.baidu.input.ime.voicerecognize.ui.VoiceCtrlGestureDetector;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.pub.StrGroup;
import com.baidu.util.Base64Encoder;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 助手半屏view
 * 控制父容器视图的gone显隐，子view的显隐，动画效果的播放
 */
public class AssistantFragment extends RelativeLayout implements View.OnTouchListener,
        IKeymapLifeCycle, IProcessing, BaseView<AIVoiceAreaHandler>, IVoiceAreaUIState {
    /**
     * Touch target of the animation group. It is hidden when listening starts and shown again
     * through the group's anim callback, and its size defines the voice area passed to the
     * presenter.
     */
    private View animController;
    /**
     * Chosen in the constructor from the anim-type preference and the debug switch; it drives both
     * robot views.
     */
    private IAssistantRobotAnimManager robotAnimManager;
    private RelativeLayout contentContainer;
    private TextView flyContent;
    private TextView flyContentGhost;
    private View contentLoading;
    private View voiceCancelView;
    private TextView guideHint;
    private View guideLayout;
    private TextView guideText0;
    private TextView guideText1;
    private TextView guideText2;
    private TextView guideText3;
    private LottieAnimationView robotAnim;
    private LottieAnimationView robotIconAnim;
    /**
     * Chooses which robot view plays the exit animation on close: robotAnim when true,
     * robotIconAnim otherwise. showInitialState and the end of showReply's view swap set it, and
     * resetToIdle clears it.
     */
    private boolean initialState = false;
    /**
     * Starts true and is cleared only by resetToIdle. While it is true, showError and the
     * preparing, listening and canceling callbacks leave the content alone, and the first
     * non-empty updateText resets to idle.
     */
    private boolean idleState = true;
    /**
     * Top margin in dp for messages placed by addTextView; enableCompactMode lowers it from 60 to
     * 20.
     */
    private int bubbleMarginDp = 60;
    private ImageView helpIcon;
    private AssistantNormalAnimManager normalAnimManager = new AssistantNormalAnimManager();
    private AIVoiceAreaHandler voicePresenter;
    private TextView tipText;
    private RecyclerView passiveMemoList;
    private IAssistAnim assistAnim;

    private PassiveHitCreateMemoAdapter passiveMemoAdapter;
    private final Context context;
    /**
     * Session flag set by onStart and cleared by onFinish; isProcessing falls back to it when the
     * presenter reports no active voice.
     */
    private boolean processing;
    /**
     * Reset in onStart, so a body tap cancels recognition at most once per session.
     */
    private boolean touchHandled;//touch事件是否已经处理
    /**
     * Runs after the close exit animation ends, and also whenever the view is detached from the
     * window.
     */
    private final Runnable finishCallback;
    private MemoHelper memoHelper = new MemoHelper();

    private ViewTreeObserver.OnDrawListener drawListener;

    /**
     * Holds the deferred main-thread updates from showView and showSkillAnswer, so release can
     * drop any that are still pending.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keeps the slide-up hint from the volume callback to one showing per session; onStart resets
     * it.
     */
    private boolean hintShown;
    /**
     * True once the top bubble shows a title or reply, which stops showTextIfIdle from replacing
     * it.
     */
    private boolean hasTextBubble;
    /**
     * Reported by isStopped; finishByUser sets it and onFinish clears it.
     */
    private boolean stoppedByUser;
    /**
     * Set by the close button so that the next onUpdateInitialUIState is consumed without
     * redrawing the initial state.
     */
    private boolean closedByUser;

    /**
     * Guards the close listener so that repeated taps during the exit animation start only one
     * exit.
     */
    private boolean clickBusy = false;
    /**
     * inflate with a non-null root attaches the layout and returns that root, so this field refers
     * to the fragment itself.
     */
    private final View rootView;

    /**
     * When true, showMemoList does nothing.
     */
    private boolean compactMode = false;

    private final OnClickListener closeClickListener;

    /**
     * The close listener is created before robotAnimManager is assigned, which works because it
     * reads the manager only when clicked. setupViews runs last because it prepares both robot
     * views with the manager and registers the anim callback on assistAnim.
     */
    AssistantFragment(Context context, Runnable finishCallback) {
        super(context);
        this.context = context;
        this.finishCallback = finishCallback;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_assistant, this);

        closeClickListener = view -> {
            if (!clickBusy) {
                clickBusy = true;
                robotAnimManager.playExit(initialState ? robotAnim : robotIconAnim, __ -> {
                    clickBusy = false;
                    finishCallback.run();
                });
            }
        };

        // A value of 0 selects the sphere group with the frame-based robot manager, and any other
        // value selects the diamond group with the Lottie-based manager. In either branch, turning
        // the debug switch off swaps in the empty group and the empty manager.
        int animStyle = PreferenceManager.mmkvPreference.getInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, 0);
        FrameLayout assistAnimGroup = rootView.findViewById(R.id.assistAnimGroup);
        RelativeLayout animRoot;
        if (animStyle == 0) {
            // 播放小圆球动画
            robotAnimManager = new AssistantRobotFrameAnimManager();
            // 开关打开时播放动画
            if (PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true)) {
                animRoot = new AssistSphereAnimViewGroup(assistAnimGroup.getContext());
            } else {
                // 开关关闭时不播放动画
                animRoot = new AssistEmptyAnimViewGroup(assistAnimGroup.getContext());
                robotAnimManager = new AssistantEmptyRobotAnimManager();
            }
        } else {
            // 播放钻石动画
            robotAnimManager = new AssistantRobotLottieAnimManager();
            // 开关打开时播放动画
            if (PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true)) {
                animRoot = new AssistDiamondAnimViewGroup(assistAnimGroup.getContext());
            } else {
                // 开关关闭时不播放动画
                animRoot = new AssistEmptyAnimViewGroup(assistAnimGroup.getContext());
                robotAnimManager = new AssistantEmptyRobotAnimManager();
            }
        }

        animController = animRoot.findViewById(R.id.assistant_anim_controller);
        // Inserted at index 0, so the group is drawn beneath the container's other children.
        assistAnimGroup.addView(animRoot, 0);
        // This cast succeeds only because each of the three group classes used above implements
        // IAssistAnim.
        assistAnim = (IAssistAnim) animRoot;
        ((View) assistAnim).setVisibility(View.VISIBLE);
        setupViews();
    }

    /**
     * @return 是否由用户主动结束
     */
    public boolean isStopped() {
        return stoppedByUser;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs whenever the view leaves the window, independently of the close-button path.
        finishCallback.run();
    }

    /**
     * Looks up the child views and wires their listeners. The robot views must be prepared here
     * before any state method plays animations on them, and the guide views must be found before
     * refreshGuide fills them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        // Consumes every touch that no child takes, so touches do not reach views beneath the
        // panel.
        rootView.setOnTouchListener((view, motionEvent) -> true);

        rootView.findViewById(R.id.body).setOnTouchListener((view, motionEvent) -> {
            // During a session, the first ACTION_DOWN on the body cancels recognition. Later downs
            // in the same session fall through unhandled until onStart clears touchHandled.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isProcessing()) {
                if (!touchHandled) {
                    touchHandled = true;

                    if (voicePresenter != null) {
                        voicePresenter.onCancel();
                    }

                    return true;
                }
            }

            return false;
        });

        final View view = rootView.findViewById(R.id.title_close);

        contentLoading = rootView.findViewById(R.id.content_loading);
        view.setOnClickListener(clicked -> {
            // Counts a close made while the passive memo list is visible and non-empty.
            if (passiveMemoList.getVisibility() == View.VISIBLE && !IPassiveHitVoiceMemoData.HIT_MEMO_LIST.isEmpty()) {
                ActionLogger.getInstance().addCount(936);
            }

            // Makes the next initial-state callback, which the cancel below triggers, skip
            // showInitialState.
            closedByUser = true;

            if (voicePresenter != null) {
                voicePresenter.onCancel();
            }
            ActionLogger.getInstance().addCount(906);
            // Nothing here enables the button again, so the close path cannot be started a second
            // time.
            view.setEnabled(false);
            closeClickListener.onClick(clicked);
        });

        helpIcon = rootView.findViewById(R.id.iv_help);
        helpIcon.setOnClickListener(helpView -> {
            // Opens the help page in the in-app browser with the share entry hidden; the tap is
            // counted as 938.
            IntentManager.startBrowse(Global.imeService, new BrowseParam.Builder(1)
                    .setUrl("http://help.example/assistant/tips/index.html")
                    .setHiddenShareEntry(true)
                    .setName(Global.pageName)
                    .build());
            ActionLogger.getInstance().addCount(938);
        });

        robotAnim = rootView.findViewById(R.id.iv_robot);
        robotAnimManager.prepare(robotAnim);

        voiceCancelView = findViewById(R.id.voice_cancle);

        contentContainer = rootView.findViewById(R.id.content_container);

        flyContent = rootView.findViewById(R.id.fly_content);
        flyContentGhost = rootView.findViewById(R.id.fly_content_ghost);

        robotIconAnim = rootView.findViewById(R.id.iv_robot_icon);
        robotAnimManager.prepare(robotIconAnim);

        // When the group's animation reports completion, the controller becomes visible and
        // tappable again after onTouch and the listening paths hid it.
        assistAnim.setAnimCallback(() -> animController.setVisibility(VISIBLE));
        animController.setClickable(true);
        animController.setEnabled(true);
        animController.setOnTouchListener(this);

        // Recomputes the voice area on each layout in the controller's own coordinates, so a
        // 300x200 controller yields Rect(0, 0, 300, 200). A presenter attached after the last
        // layout receives no configuration until the next layout pass.
        animController.addOnLayoutChangeListener((layoutView, left, top, right, bottom,
                                                  oldLeft, oldTop, oldRight, oldBottom) -> {
            AbsVoiceHandler.Configuration configuration = new AbsVoiceHandler.Configuration();
            configuration.voiceArea = new Rect(0, 0, animController.getWidth(), animController.getHeight());

            if (voicePresenter != null) {
                voicePresenter.applyConfiguration(configuration);
            }
        });

        passiveMemoList = rootView.findViewById(R.id.passive_create_memo_adapter);
        passiveMemoList.setLayoutManager(new LinearLayoutManager(context));

        passiveMemoAdapter = new PassiveHitCreateMemoAdapter(this, Global.getAppContext());
        passiveMemoList.setAdapter(passiveMemoAdapter);
        passiveMemoList.setItemAnimator(new DefaultItemAnimator());
        guideLayout = rootView.findViewById(R.id.ll_guide);
        guideHint = rootView.findViewById(R.id.tv_guide_hint);
        guideText0 = rootView.findViewById(R.id.tv_guide0);
        guideText1 = rootView.findViewById(R.id.tv_guide1);
        guideText2 = rootView.findViewById(R.id.tv_guide2);
        guideText3 = rootView.findViewById(R.id.tv_guide3);

        // Fills the guide at startup: portrait sets four lines, landscape two.
        refreshGuide();

        // Debug preference only; it shows a button that posts the current bubble text as feedback.
        if (PreferenceManager.mmkvPreference.getBoolean("debug_instruction_feedback", false)) {
            setupFeedbackButton();
        }

        // The compact layout shrinks the message margin and suppresses the memo list.
        if (DensityUtils2.useCompactLayout()) {
            enableCompactMode();
        }
    }

    private void enableCompactMode() {
        bubbleMarginDp = 20;
        compactMode = true;
    }

    @Override
    public void setPresenter(AIVoiceAreaHandler iVoiceAreaHandler) {
        this.voicePresenter = iVoiceAreaHandler;
    }

    /**
     * Forwards every event to the presenter except an ACTION_DOWN during an active session, which
     * is swallowed. A down outside a session first starts the anim group, hides the controller and
     * resets to idle. Returning true keeps the controller as the target for the rest of the
     * gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || !isProcessing()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                assistAnim.startAnimGroup();
                animController.setVisibility(GONE);
                resetToIdle();
            }

            if (voicePresenter != null) {
                voicePresenter.onTouch(motionEvent.getAction(), (int) motionEvent.getX(), (int) motionEvent.getY());
            }
        }

        return true;
    }

    /**
     * Switches to the listening layout. It empties the content area, moves the small robot down
     * into its idle animation, stops the large robot, pins its progress range to 0 and hides it,
     * and hides the guide, help and cancel views. Clearing hasTextBubble lets showTextIfIdle show
     * the next title.
     */
    private void resetToIdle() {
        contentContainer.removeAllViews();
        normalAnimManager.moveDown(robotIconAnim);
        robotAnimManager.playIdle(robotIconAnim);
        robotAnim.cancelAnimation();
        robotAnim.setMinAndMaxProgress(0, 0);
        robotAnim.setVisibility(GONE);
        robotIconAnim.setVisibility(VISIBLE);

        flyContent.setVisibility(VISIBLE);

        voiceCancelView.setVisibility(View.GONE);
        guideLayout.setVisibility(View.GONE);
        helpIcon.setVisibility(GONE);


        initialState = false;
        idleState = false;
        hasTextBubble = false;
    }

    /**
     * Returns to the greeting layout: the icon moves up, the bubble and content are emptied and
     * hidden, and a new random guide slides in. endAnimState then puts the icon back in its listen
     * loop and ends the group animation.
     */
    public void showInitialState() {
        normalAnimManager.moveUp(robotIconAnim);
        normalAnimManager.hideViews(guideHint, guideText0, guideText1, guideText2, guideText3);

        robotIconAnim.setVisibility(VISIBLE);
        voiceCancelView.setVisibility(View.GONE);
        robotAnim.setVisibility(GONE);

        flyContent.setVisibility(GONE);
        flyContent.setText("");

        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        refreshGuide();

        initialState = true;
        hasTextBubble = false;
        endAnimState();
    }

    /**
     * Sets the reply on both the visible text and its ghost, then animates the text toward the
     * corner, passing 400 where showTextIfIdle passes 0. When the icon's exit finishes, the large
     * robot enters and loops its listen animation while the icon is hidden. hasTextBubble is set
     * immediately rather than in the callback, so a title that arrives before the exit ends does
     * not replace the reply.
     */
    public void showReply(final CharSequence ss) {
        endAnim();
        helpIcon.setVisibility(GONE);
        flyContent.setVisibility(VISIBLE);
        flyContent.setText(ss);
        voiceCancelView.setVisibility(View.GONE);
        flyContentGhost.setText(ss);

        normalAnimManager.animateTextToCorner(flyContent, flyContentGhost, rootView, 400);

        robotAnimManager.playExit(robotIconAnim, __ -> {
            robotAnimManager.playEnter(robotAnim, ignored -> robotAnimManager.playListen(robotAnim));
            robotAnim.setVisibility(VISIBLE);

            robotIconAnim.cancelAnimation();
            robotIconAnim.setVisibility(GONE);
            initialState = true;
        });
        hasTextBubble = true;
    }

    /**
     * Shows message as the top bubble only when none is present, and swaps the icon for the large
     * robot. Later calls before the next reset leave the bubble unchanged.
     */
    private void showTextIfIdle(CharSequence message) {
        if (!hasTextBubble) {
            flyContent.setText(message);
            flyContentGhost.setText(message);
            flyContent.setVisibility(VISIBLE);
            normalAnimManager.animateTextToCorner(flyContent, flyContentGhost, rootView, 0);

            helpIcon.setVisibility(GONE);

            robotAnim.setVisibility(VISIBLE);
            robotAnimManager.playEnter(robotAnim, __ -> robotAnimManager.playListen(robotAnim));
            robotIconAnim.setVisibility(GONE);
            hasTextBubble = true;
        }
    }

    /**
     * pruneHitMemos decides the next step: true shows the passive memo list, and false asks the
     * presenter to start listening again if no session is running.
     */
    public void showAfterSpeak() {
        normalAnimManager.fadeIn(rootView);
        robotAnimManager.playEnter(robotIconAnim, __ -> robotAnimManager.playListen(robotIconAnim));
        if (memoHelper.pruneHitMemos()) {
            showMemoList();
        } else {
            restartListening();
        }
    }

    /**
     * Clears the content area at once, then adds contentView in a later main-thread pass scheduled
     * by observeOn, even when called on the main thread. The disposable is tracked so that release
     * cancels an add that has not run yet.
     */
    public void showView(final String title, final View contentView) {
        clearContent();
        flyContentGhost.setText(title);
        final Disposable disposable = Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> {
                    showTextIfIdle(title);
                    contentContainer.setVisibility(VISIBLE);
                    contentContainer.addView(contentView);
                });
        if (Global.isDebug()) {
            // Debug builds log the end of rendering at the first draw of contentView.
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    TimeRecords.endTimeLog("渲染结束");
                    if (drawListener != null) {
                        final ViewTreeObserver.OnDrawListener listener = this;
                        // Removal is posted because the observer does not allow a draw listener to
                        // be removed while it is dispatching onDraw.
                        contentView.post(() -> contentView.getViewTreeObserver().removeOnDrawListener(listener));
                    }
                }
            };
            contentView.getViewTreeObserver().addOnDrawListener(drawListener);
        }
        disposables.add(disposable);
    }

    /**
     * Only shows the loading indicator. The ghost gets the title, but the visible bubble text
     * stays as it was.
     */
    public void showLoading(String title) {
        clearContent();
        flyContentGhost.setText(title);
        contentLoading.setVisibility(VISIBLE);
    }

    /**
     * Uses the same deferred pattern as showView. A text equal to message 4 also gets the
     * all-skills button below it.
     */
    public void showSkillAnswer(String title, String text) {
        clearContent();
        flyContentGhost.setText(title);
        final Disposable disposable = Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {
                    showTextIfIdle(title);
                    addContentText(text);
                    if (text.equals(AssistantConst.getMessage(4))) {
                        addSkillButton();
                    }
                    TimeRecords.endTimeLog("渲染结束");
                });
        disposables.add(disposable);
    }

    /**
     * 本地技能
     */
    private void addContentText(String text) {
        // Appends rather than replaces, relying on the caller's clearContent. The view uses a
        // fixed id and 15dp margins on the top, left and right.
        TextView textView = new TextView(context);
        textView.setId(R.id.showContentText);
        textView.setTextSize(18f);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) DensityUtils2.dpToPx(15);
        lpp.topMargin = margin;
        lpp.leftMargin = margin;
        lpp.rightMargin = margin;
        contentContainer.addView(textView, lpp);
        contentContainer.setVisibility(VISIBLE);
    }

    /**
     * Pinned to the container's bottom-right corner with a 12dp right margin and a 15dp bottom
     * margin; opening the help page is counted as 940.
     */
    private void addSkillButton() {
        TextView skillBtn = new TextView(context);
        skillBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        skillBtn.setText(R.string.assistant_all_skill);
        skillBtn.setTextColor(context.getResources().getColor(R.color.assistant_default_color));
        skillBtn.setOnClickListener(v -> {
            IntentManager.startBrowse(Global.imeService, new BrowseParam.Builder(1)
                    .setUrl("http://help.example/assistant/tips/index.html")
                    .setHiddenShareEntry(true)
                    .setName(Global.pageName)
                    .build());
            ActionLogger.getInstance().addCount(940);
        });
        skillBtn.setBackgroundResource(R.drawable.bg_oval_btn_shape);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) DensityUtils2.dpToPx(12);
        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = (int) DensityUtils2.dpToPx(15);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentContainer.addView(skillBtn, layoutParams);
    }

    /**
     * Replaces the content with one centered message pushed down by bubbleMarginDp, which is 60dp,
     * or 20dp in compact mode.
     */
    private void addTextView(CharSequence message) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(Color.WHITE);
        textView.setText(message);
        // Special-state messages carry links. The text view needs LinkMovementMethod to deliver
        // their clicks, a transparent highlight so a tap leaves no tint, and centered text with
        // 10dp of extra line spacing.
        if (BasicVoiceAreaHandlerHelper.isSpecialState(message.toString())) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(DensityUtils.dipToPx(10), 1.0f);
        }
        placeContent(textView, bubbleMarginDp);
    }


    /**
     * Shows the guide and fills it from getGuideText. In landscape only the first two lines are
     * set, so the last two keep their earlier text, but all five views are still slid in.
     */
    private void refreshGuide() {
        guideLayout.setVisibility(View.VISIBLE);
        final List<String> list = getGuideText();
        guideText0.setText(list.get(0));
        guideText1.setText(list.get(1));
        if ((Global.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            //只有竖屏时，才设置后两条引导词
            guideText2.setText(list.get(2));
            guideText3.setText(list.get(3));
        }

        normalAnimManager.slideInViews(guideHint, guideText0, guideText1, guideText2, guideText3);
    }

    /**
     * @return 从引导语数组中随机取出的连续四条
     */
    private ArrayList<String> getGuideText() {
        // Takes four consecutive entries from a random start index and copies them into a new
        // list, so the caller does not hold a view of the resource array.
        String[] stringArray = Global.getAppContext().getResources().getStringArray(R.array.ai_assistant_guide);
        // The array needs at least four entries: nextInt(n) throws IllegalArgumentException when
        // n <= 0. With 10 entries, the start index is 0 to 6, so the window ends at index 9 at
        // most.
        int random = new Random().nextInt(stringArray.length - 3);
        return new ArrayList<>(Arrays.asList(stringArray).subList(random, random + 4));
    }


    /**
     * Takes effect only while tipText is attached by showTipView. After clearContent removes it,
     * updates are dropped until showTipView runs again.
     */
    public void updateTipText(String tip) {
        if (tipText != null && tipText.getParent() != null) {
            tipText.setText(tip);
        }
    }

    /**
     * Reuses one lazily created TextView. clearContent removes it from the container first, so
     * adding it again does not fail for already having a parent.
     */
    public void showTipView() {
        clearContent();
        if (tipText == null) {
            tipText = new TextView(context);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        tipText.setText("");
        addContentView(tipText);
    }

    /**
     * In compact mode the memo list stays hidden and the guide is left as it is.
     */
    private void showMemoList() {
        if (!compactMode) {
            guideLayout.setVisibility(View.GONE);
            normalAnimManager.hideViews(guideHint, guideText0, guideText1, guideText2, guideText3);
            passiveMemoList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored during a session. Otherwise it starts a new listening round: it marks stoppedByUser,
     * resets to idle, vibrates, and signals a touch down to the presenter if one is attached.
     */
    public void finishByUser() {
        if (!isProcessing()) {
            assistAnim.startAnimGroup();
            animController.setVisibility(GONE);
            stoppedByUser = true;
            resetToIdle();
            VibratorProvider.vibrate(rootView.getContext(), 100L);

            if (voicePresenter != null) {
                voicePresenter.onTouchDown();
            }
        }
    }

    /**
     * Unlike finishByUser, it changes nothing when no presenter is attached, so the animation
     * state is not altered when no one will listen.
     */
    private void restartListening() {
        if (!isProcessing()) {
            if (voicePresenter != null) {
                voicePresenter.onTouchDown();
                assistAnim.startAnimGroup();
                animController.setVisibility(GONE);
            }
        }
    }


    /**
     * The group animation always ends, but the rest is skipped while idleState is still true.
     * Otherwise it empties both texts and the content, plays the attention animation followed by
     * the listen loop, and shows msg as a centered message.
     */
    public void showError(final CharSequence msg) {
        assistAnim.endAnimGroup();
        if (!idleState) {
            flyContent.setText("");
            flyContentGhost.setText("");
            clearContent();

            robotAnimManager.playAttention(robotIconAnim, __ -> robotAnimManager.playListen(robotIconAnim));
            addTextView(msg);
        }
    }

    /**
     * Hides every content-area element but leaves the top bubble text alone; callers that need the
     * bubble empty clear it themselves.
     */
    private void clearContent() {
        contentLoading.setVisibility(GONE);
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);
        passiveMemoList.setVisibility(GONE);
        guideLayout.setVisibility(View.GONE);
        normalAnimManager.hideViews(guideHint, guideText0, guideText1, guideText2, guideText3);
        voiceCancelView.setVisibility(GONE);
        helpIcon.setVisibility(GONE);
    }

    /**
     * The callback runs when memoHelper's scheduled search fires. It starts a new listening round
     * like finishByUser, but without the session check or the stoppedByUser flag.
     */
    public void handleMemoRequest(String requestText) {
        memoHelper.scheduleSearch(__ -> {
            if (null != voicePresenter) {
                VibratorProvider.vibrate(Global.imeService, 100L);
                voicePresenter.onTouchDown();
            }
            assistAnim.startAnimGroup();
            animController.setVisibility(GONE);
            resetToIdle();
        }, requestText);
    }

    /**
     * Returns false when no memo search is active, which leaves the text to the caller. Otherwise
     * it clears the searching flag and, on a later UI pass, shows the keyword bubble with the memo
     * view centered at zero top margin.
     */
    public boolean tryShowMemoKeyword(String content) {
        if (memoHelper.isActive()) {
            // 查询中，展示结果
            memoHelper.setSearching(false);
            flyContentGhost.setText(memoHelper.getKeyword());
            flyContent.post(() -> {
                showTextIfIdle(memoHelper.getKeyword());
                placeContent(memoHelper.createMemoView(contentContainer, content), 0);
            });
            return true;
        }
        return false;
    }

    /**
     * Replaces whatever the container holds with the single child, centered in the parent, with
     * topMargin given in dp.
     */
    private void placeContent(View child, int topMargin) {
        contentContainer.setVisibility(VISIBLE);
        contentContainer.removeAllViews();
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpp.topMargin = (int) DensityUtils2.dpToPx(topMargin);
        lpp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentContainer.addView(child, lpp);
    }

    /**
     * Appends without clearing, with 15dp margins on the left, right and top.
     */
    private void addContentView(View contentView) {
        contentContainer.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutParams).leftMargin = (int) DensityUtils2.dpToPx(15);
        ((RelativeLayout.LayoutParams) layoutParams).rightMargin = (int) DensityUtils2.dpToPx(15);
        ((RelativeLayout.LayoutParams) layoutParams).topMargin = (int) DensityUtils2.dpToPx(15);
        contentContainer.addView(contentView, layoutParams);
    }


    /**
     * Null or empty text is ignored. The first text while idleState is true switches to the
     * listening layout. A bubble already moved to the corner (non-zero translationX) is restored,
     * and leftover content is removed, before the new text is set.
     */
    public void updateText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {

            if (idleState) {
                resetToIdle();
            }

            if (flyContent.getTranslationX() != 0) {
                resetTextStyle();
            }
            if (contentContainer.getChildCount() > 0) {
                contentContainer.removeAllViews();
            }
            flyContent.setText(text);
            flyContentGhost.setText(text);
        }
    }

    /**
     * Dereferences voicePresenter, so it needs an attached presenter.
     */
    private VoiceCtrlGestureDetector getVoiceGestureDetector() {
        return voicePresenter.getVoiceGestureDetector();
    }


    public void endAnim() {
        assistAnim.endAnimGroup();
    }

    /**
     * Unlike endAnim, it also returns the icon to its listen loop.
     */
    public void endAnimState() {
        robotAnimManager.playListen(robotIconAnim);
        assistAnim.endAnimGroup();
    }

    /**
     * Switches the group to its loading animation while the icon loops its listen animation.
     */
    public void startLoadingAnim() {
        robotAnimManager.playListen(robotIconAnim);
        assistAnim.startAGLoading();
    }

    /**
     * Drops pending deferred updates first, so none run against released animations. It then
     * detaches and clears the presenter, so isProcessing falls back to the processing flag, and
     * finally stops both robot views, releases the group and ends the session.
     */
    public void release() {
        disposables.clear();
        if (voicePresenter != null) {
            voicePresenter.onPresenterDetach();
            voicePresenter = null;
        }

        robotAnimManager.stop(robotIconAnim);
        robotAnimManager.stop(robotAnim);
        assistAnim.releaseAnim();
        onFinish();
    }


    /**
     * isSuccess is not used. A close by the user consumes closedByUser once instead of redrawing
     * the initial layout.
     */
    @Override
    public void onUpdateInitialUIState(boolean isSuccess) {
        if (closedByUser) {
            closedByUser = false;
        } else {
            showInitialState();
        }
    }

    /**
     * Clears the content once the initial idle state has been left; the bubble text and its
     * position are reset either way.
     */
    @Override
    public void onUpdatePreparingUIState() {
        if (!idleState) {
            clearContent();
        }
        resetTextStyle();
    }

    /**
     * Undoes the corner animation by emptying both texts and restoring white, size-18 text at zero
     * translation.
     */
    private void resetTextStyle() {
        flyContent.setText("");
        flyContentGhost.setText("");
        flyContent.setTextColor(Color.WHITE);
        flyContent.setTextSize(18);
        flyContent.setTranslationX(0);
        flyContent.setTranslationY(0);
    }

    /**
     * Shows the listening prompt, message 0, once the initial idle state has been left.
     */
    @Override
    public void onUpdateListeningUIState() {
        if (!idleState) {
            addTextView(AssistantConst.getMessage(0));
        }
    }

    /**
     * Passes the volume to the group animation. Position 1 with no upward slide shows message 10
     * once per session, and getVoiceGestureDetector is reached only when position is 1, so only
     * that case needs an attached presenter.
     */
    @Override
    public void onUpdateListeningUIState(int volumeLevel, int position) {
        assistAnim.setVoiceVolume(volumeLevel);

        if (position == 1 && !getVoiceGestureDetector().isSlidingUp() && !hintShown) {
            addTextView(AssistantConst.getMessage(10));
            hintShown = true;
        }
    }

    /**
     * No UI change for the recognizing state.
     */
    @Override
    public void onUpdateRecognizingUIState(boolean isAuthFailed) {

    }

    /**
     * Shows the cancel hint, except before the first reset to idle.
     */
    @Override
    public void onUpdateCancelingUIState() {
        if (!idleState) {
            voiceCancelView.setVisibility(VISIBLE);
        }
    }

    /**
     * Ends the session, so isProcessing can become false.
     */
    @Override
    public void onUpdateCancelImplemented() {
        onFinish();
    }

    /**
     * Special-state messages get the linked variant. In both cases the session ends after the
     * error is shown.
     */
    @Override
    public void onUpdateErrorStateUI(String message) {
        if (BasicVoiceAreaHandlerHelper.isSpecialState(message)) {
            showLinkedError();
        } else {
            showError(message);
        }
        onFinish();
    }

    @Override
    public void onUpdateErrorResetUIState() {
        onFinish();
    }

    /**
     * Builds a message from StrGroup.pendingList[11] whose characters 19 through 22 (end index 23
     * is exclusive) form a link that opens the voice-occupied dialog. The link is drawn in a fixed
     * color without an underline.
     */
    private void showLinkedError() {
        // StrGroup.pendingList[11] must be at least 23 characters long, or setSpan() throws
        // IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(StrGroup.pendingList[11]);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                VoiceGuideDialog.showVoiceOccupiedDialog(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#9A83BE"));
                ds.setUnderlineText(false);
            }
        }, 19, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showError(spannableString);
    }

    /**
     * Only stops the group animation; the text and content stay as they are.
     */
    @Override
    public void onUpdateFinishStateUI() {
        assistAnim.endAnimGroup();
    }

    /**
     * Gives callers the same MemoHelper this view uses for searches and pruning hit memos.
     */
    public MemoHelper getmMemoHelper() {
        return memoHelper;
    }


    /**
     * Sends "UNIT " plus the current bubble text, Base64-encoded and converted to UTF-8 bytes,
     * together with Global.getCuid(). An empty bubble, or any exception thrown while the request
     * is built, shows the failure toast. Both results are moved to the main thread before their
     * toasts are shown.
     */
    private void setupFeedbackButton() {
        View view = rootView.findViewById(R.id.tv_feedback_for_test);
        view.setVisibility(VISIBLE);
        view.setOnClickListener(v -> {
            try {
                if (TextUtils.isEmpty(flyContent.getText())) {
                    KeyboardToastCompat.showToast("获取反馈关键词失败", false);
                } else {
                    APIWrapper.postInstructionFeedback(Base64Encoder.B64Encode("UNIT " + flyContent.getText().toString(), "UTF-8").getBytes("UTF-8"),
                            Global.getCuid())
                            .transform(RxUtils.applySchedulers())
                            .execute(new Callback<ResponseBody>() {
                                @SuppressLint("CheckResult")
                                @Override
                                public void onFail(int code, String msg) {
                                    Observable.just(msg)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(message -> KeyboardToastCompat.showToast(message, false));
                                }

                                @SuppressLint("CheckResult")
                                @Override
                                public void onSuc(ResponseBody data) {
                                    Observable.just(data)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(__ -> KeyboardToastCompat.showToast("反馈成功", false));
                                }
                            });
                }
            } catch (Exception e) {
                KeyboardToastCompat.showToast("获取反馈关键词失败", false);
            }

        });
    }

    /**
     * True while the presenter reports active voice; otherwise the flag set by onStart and
     * onFinish decides.
     */
    @Override
    public boolean isProcessing() {
        return voicePresenter != null && voicePresenter.isVoiceActive()
                ? true : processing;
    }

    /**
     * Begins a session: a body tap may cancel once more, the slide-up hint may show again, and
     * isProcessing becomes true.
     */
    public void onStart() {
        touchHandled = false;
        processing = true;
        hintShown = false;
    }

    /**
     * Ends a session and clears the user-stop mark read by isStopped.
     */
    public void onFinish() {
        processing = false;
        stoppedByUser = false;
    }
}
