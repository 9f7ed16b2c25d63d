/*
 * Builds the full voice entrance bar, places it above the candidate view in a vertical container,
 * and keeps its enabled, pressed and night states in step with the keyboard. attach picks one of
 * two modes. When VoiceEntryWLManager reports first scene flag 2, touches go to a
 * SceneVoiceAreaHandler that is sized on the first layout pass; otherwise a tap sends key 72
 * through the input event handler. While attached, the bar listens on InnerEventBus for panel,
 * recognition-state and language events that enable, disable or hide it, and removeContainer stops
 * that. An empty hint turns the bar into a ripple button whose animation starts after a delay.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.accessibility.delegate.VoiceBarAcsDelegate;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.SearchSceneVoiceAreaDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.pubevent.VoiceRecognizeStateEvent;
import com.baidu.input.ime.searchservice.frame.AbsCandState;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.SceneVoiceAreaHandler;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.StatisticsManager2;

/**
 * 完整语音入口条
 *
 */
public class VoiceBarFragment extends AbsVoiceBar implements View.OnClickListener, View.OnHoverListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener ,IPostEvent{
    /**
     * 语音按钮
     */
    private RippleView rippleView;
    /**
     * 夜间模式状态的阴影区域
     */
    private View nightShadow;
    /**
     * Hint label; hovering over it also sends the accessibility description.
     */
    private ImeTextView entryText;
    /**
     * Created once and reused, so removeCallbacks always cancels the same pending ripple start.
     */
    private Runnable mRunnable;
    /**
     * Config button; the bar's first touch listener mirrors the press state onto it.
     */
    private View configView;
    /**
     * Exists only in scene mode, from attach until release or releaseHandler.
     */
    private SceneVoiceAreaHandler sceneVoiceAreaHandler;
    /**
     * Built on the first hover while accessibility is enabled.
     */
    private VoiceBarAcsDelegate accessibilityDelegate;

    /**
     * 当前这一次的touch事件是否作废了
     */
    private boolean voiceAreaPressed = false;
    /**
     * Set by a scene-mode attach, so onGlobalLayout hands bounds to the handler only once.
     */
    private boolean mFirstLayout = false;

    @Override
    public void attach(Context context, View candView) {
        // Views are inflated only when no container exists; later attaches reuse them.
        if (container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            barView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.voice_entrance_bar, null);

            entryText = (ImeTextView) barView.findViewById(R.id.voice_entry_text);
            rippleView = (RippleView) barView.findViewById(R.id.ripple_view);
            configView = barView.findViewById(R.id.voice_entrance_config);
            entryText.setOnHoverListener(this);
            barView.setOnClickListener(this);
            barView.setOnHoverListener(this);
            // Mirrors the press state onto the config view; returning false lets the click
            // listener still see the gesture.
            barView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            configView.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            configView.setPressed(false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            configView.setOnClickListener(this);
            nightShadow = barView.findViewById(R.id.night_shadow);

            container.addView(barView, ViewGroup.LayoutParams.MATCH_PARENT,
                    AbsCandState.getVoiceEntranceCandHeight(context));
        }

        // Each attach refreshes the text style, night shadow and enabled state, which may have
        // changed while detached; setEntryEnabled(true) undoes a disable left over from earlier
        // events.
        entryText.refreshStyle();
        removeViewFromParent(container);
        setNightShadowVisible(ImePref.nightMode);
        setEntryEnabled(true);
        // candView is detached from its old parent because addView needs a view without one.
        removeViewFromParent(candView);
        container.addView(candView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Registration happens on every attach and is undone in removeContainer; any exception is
        // swallowed, so attach still finishes.
        try {
            InnerEventBus.getInstance().register(this, PanelChangeEvent.class, false, 0, ThreadMode.PostThread);
            InnerEventBus.getInstance().register(this, VoiceRecognizeStateEvent.class, false, 0, ThreadMode.PostThread);
            InnerEventBus.getInstance().register(this, LangChangeEvent.class, false, 0, ThreadMode.PostThread);
        } catch (Exception e){

        }
        if (VoiceEntryWLManager.getInstance().getFirstSceneFlag() == 2) {
            // 场景模式下由触摸事件处理，不再响应点击
            barView.setOnClickListener(null);
            barView.setOnTouchListener(this);
            // Cleared so that the first gesture after this attach is judged afresh on ACTION_DOWN.
            voiceAreaPressed = false;
            // The scene type and third-scene text for index 1 configure the handler that drives
            // the hint label.
            int style = VoiceEntryWLManager.getInstance().getSceneType(1);
            String text = VoiceEntryWLManager.getInstance().getThirdSceneText(1);
            sceneVoiceAreaHandler = new SceneVoiceAreaHandler(entryText, style, text);
            // The container has no size yet. The listener reads it after layout and is removed in
            // removeContainer() and release().
            container.getViewTreeObserver().addOnGlobalLayoutListener(this);
            mFirstLayout = true;

            // When inputType is neither 40 nor 53 and the record-audio permission is granted, the
            // new handler's onDestroyVoice is called right away.
            boolean isWeb = Global.imeService.inputStat.inputType == 40 || Global.imeService.inputStat.inputType == 53;
            if (!isWeb && PermissionUtils.hasRecordAudioPermission()) {
                sceneVoiceAreaHandler.onDestroyVoice();
            }
        } else {
            // Outside scene mode, any touch listener set by an earlier scene-mode attach is
            // cleared and clicks go to onClick.
            barView.setOnTouchListener(null);
            barView.setOnClickListener(this);
        }
    }

    @Override
    public void removeContainer() {
        // The layout listener is removed while the container is still attached, so it leaves the
        // window's observer that attach added it to.
        if (container != null) {
            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        super.removeContainer();
        // Unregistering all three event types stops panel, state and language events from reaching
        // this bar once its container is removed.
        InnerEventBus.getInstance().unregister(this, PanelChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, VoiceRecognizeStateEvent.class);
        InnerEventBus.getInstance().unregister(this, LangChangeEvent.class);
    }

    @Override
    public void setNightShadowVisible(boolean visible) {
        // nightShadow is null before attach and after release, so this call does nothing then.
        if (nightShadow != null) {
            if (visible) {
                nightShadow.setVisibility(View.VISIBLE);
            } else {
                nightShadow.setVisibility(View.GONE);
            }
        }
    }

    public void setEntryEnabled(boolean enabled) {
        // Only the root's state is compared, and the recursion runs only when it differs. Example:
        // state events 1 and then 2 both ask to disable, but only the first walks the view tree.
        if (barView != null && barView.isEnabled() != enabled) {
            setViewEnabled(barView, enabled);
        }
    }

    /**
     * Sets the flag on the view and then, depth-first, on every descendant.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setViewEnabled(viewGroup.getChildAt(i), enabled);
                }
            }
        }
    }

    /**
     * Same walk as setViewEnabled, but for the pressed state; onTouch applies it to container,
     * which holds candView as well as the bar.
     */
    private void setViewPressed(View view, boolean pressed) {
        if (view != null) {
            view.setPressed(pressed);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setViewPressed(viewGroup.getChildAt(i), pressed);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks act only when the IME service exists and accessibility is off; with accessibility
        // on, clicks are ignored.
        if (Global.imeService != null && (Global.accessibilityManager == null ||
                !Global.accessibilityManager.isEnabled())) {
            switch (v.getId()) {
                case R.id.content:
                    {
                        // Counts the tap for the current package.
                        StatisticsManager2.getInstance().addCount(50124, Global.getCurrentPackageName());
                    }
                    // Any composing text is finished with key 40 and the input bar is refreshed
                    // before key 72 is sent.
                    if(Global.imeService.inputEventHandler.getInputBarState().isComposing()) {
                        Global.imeService.inputEventHandler.handleKey(40);
                        Global.imeService.inputEventHandler.update();
                    }

                       // In whitelist mode, voice is switched on before the entrance is recorded
                       // as 2 and key 72 is sent.
                       if (VoiceUtils.isVoiceWhitelistMode()) {
                            VoiceUtils.voiceEnabled = true;
                        }
                    VoicePanelEntranceManager.setEntrance(2);
                    Global.imeService.inputEventHandler.handleKey(72);
                    break;
                case R.id.voice_entrance_config:
                    // Same settings launch as the tiny bar's config button except for the
                    // preference key passed as self_key; NEW_TASK is needed because the context is
                    // the application, not an Activity.
                    Global.imeService.hideSoft(true);
                    Intent intent = new Intent();
                    Context context = Global.getAppContext();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 1);
                    String key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VOICE_SCENE_BAR_SWITCH);
                    if (!TextUtils.isEmpty(key))
                        intent.putExtra("self_key", key);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    protected void scheduleRippleAnimation() {
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    rippleView.startAnimation();
                }
            };
        }
        // Nothing is posted when the container is gone.
        if (container != null) {
            // Cancelling first keeps only one pending start: calls at 0 ms and 300 ms start the
            // ripple once, at 800 ms.
            container.removeCallbacks(mRunnable);
            container.postDelayed(mRunnable, 500);
        }
    }

    /**
     * Requires attach to have run, since entryText, rippleView and container are used without null
     * checks.
     */
    public void setHintText(String text) {
        entryText.setText(text);

        // With non-empty text, the label is shown, the ripple wraps its content, and any running
        // or pending ripple animation is stopped.
        if (!TextUtils.isEmpty(text)) {
            entryText.setVisibility(View.VISIBLE);
            rippleView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rippleView.stopAnimation();
            container.removeCallbacks(mRunnable);
        } else {
            // Null or empty text hides the label, gives the ripple the fixed button width and
            // schedules its animation.
            entryText.setVisibility(View.GONE);
            rippleView.getLayoutParams().width = Global.imeService.getResources().
                    getDimensionPixelSize(R.dimen.voice_entrance_button_width);
            scheduleRippleAnimation();
        }
    }

    @Override
    public void release() {
        // The pending ripple start and the layout listener are removed before the container is
        // dropped, so neither fires on released views.
        if (container != null) {
            container.removeCallbacks(mRunnable);
            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            removeViewFromParent(container);
            container = null;
        }
        // Dropping the view references makes the next attach inflate a new bar.
        nightShadow = null;
        entryText = null;
        rippleView = null;
        mRunnable = null;
        barView = null;

        if (sceneVoiceAreaHandler != null) {
            // The scene handler is told to detach before its reference is cleared.
            sceneVoiceAreaHandler.onPresenterDetach();
            sceneVoiceAreaHandler = null;
        }
        if(accessibilityDelegate != null) {
            accessibilityDelegate = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are ignored while the suggestion bar's more view is showing, but the method
        // still returns true, so every touch is consumed and no click fires.
        if (Global.imeService.inputEventHandler.sugBarView == null
                || Global.imeService.inputEventHandler.sugBarView.getSugMoreView() == null
                || !Global.imeService.inputEventHandler.sugBarView.getSugMoreView().isShowing()) {
            // Composing text is finished on each event handled here, as in onClick.
            if (Global.imeService.inputEventHandler.getInputBarState().isComposing()) {
                Global.imeService.inputEventHandler.handleKey(40);
                Global.imeService.inputEventHandler.update();
            }

            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            if (sceneVoiceAreaHandler != null) {
                // The decision is made on ACTION_DOWN: if the handler reports cancelled,
                // voiceAreaPressed stays true and none of that gesture's events are forwarded.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (sceneVoiceAreaHandler.isCancelled()) {
                        voiceAreaPressed = true;
                    } else {
                        voiceAreaPressed = false;
                    }
                }
                if (!voiceAreaPressed) {
                    sceneVoiceAreaHandler.onTouch(action, x, y);
                }
            }
            // The press state covers the whole container; it is set on down and cleared on up or
            // cancel, whether or not the handler received the events.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    setViewPressed(container, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    setViewPressed(container, false);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /* view树的观察者，当本视图布局结构改变的时候触发本回调函数 */
    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass of the window; without a scene handler nothing happens.
        if (sceneVoiceAreaHandler != null) {
            // The container has a real size only after layout, so its bounds are taken here once;
            // for a 1080 by 150 container they are Rect(0, 0, 1080, 150).
            if (mFirstLayout) {
                mFirstLayout = false;
                AbsVoiceHandler.Configuration oc = new AbsVoiceHandler.Configuration();
                oc.bounds = new Rect(0, 0,
                        container.getWidth(), container.getHeight());

                sceneVoiceAreaHandler.applyConfiguration(oc);
            }
            // The enabled state is re-evaluated on every pass, since hasEnoughHeight can give a
            // different answer after later layouts.
            if (SearchSceneVoiceAreaDelegate.hasEnoughHeight()) {
                sceneVoiceAreaHandler.setEnabled(true);
            } else {
                sceneVoiceAreaHandler.setEnabled(false);
            }
        }
    }

    @Override
    public void releaseHandler() {
        if (sceneVoiceAreaHandler != null) {
            sceneVoiceAreaHandler.onRelease();
            sceneVoiceAreaHandler = null;
        }
    }

    /**
     * 触发事件的分发
     */
    @Override
    public void onEvent(IEvent event) {
        // A null event and events of any other type are ignored.
        if (event != null){
            if (event instanceof PanelChangeEvent){
                onPanelChange((PanelChangeEvent) event);
            }else if (event instanceof VoiceRecognizeStateEvent) {
                onVoiceStateChanged((VoiceRecognizeStateEvent) event);
            }else if(event instanceof LangChangeEvent){
                onLangChanged((LangChangeEvent) event);
            }
        }
    }

    private void onPanelChange(PanelChangeEvent event){
        // Leaving panel type 19 re-enables the bar and entering it disables the bar; lastType is
        // checked first, so a change from 19 to 19 enables.
        if (event.getLastType() == 19){
            setEntryEnabled(true);
        }else if (event.getCurrentType() == 19){
            setEntryEnabled(false);
        }
    }

    private void onVoiceStateChanged(VoiceRecognizeStateEvent event){
        // Ignored once barView has been released.
        if (barView != null) {
            int type = VoicePanelEntranceManager.getEntrance();
            // While the entrance is 8, recognition states do not change the bar. Example: with
            // entrance 2, state 3 disables the bar and state 5 enables it again.
            boolean hasAccoustic = type == 8;
            switch (event.getState()) {
                case 0:
                case 5:
                case 6:
                    if (!hasAccoustic) {
                        setEntryEnabled(true);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    if (!hasAccoustic) {
                        setEntryEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void onLangChanged(LangChangeEvent event){
        TranslateManager translateManager = TranslateManager.getInstance();
        // In whitelist mode, a language change hides the bar unless a translation is running; this
        // class calls setBarVisibility nowhere else.
        if(VoiceUtils.isVoiceWhitelistMode() && !translateManager.isTranslating()) {
            setBarVisibility(View.GONE);
        }
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Hover is consumed only when accessibility is enabled; otherwise returning false lets the
        // view handle it normally.
        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()){
            if (accessibilityDelegate == null) {
                accessibilityDelegate = new VoiceBarAcsDelegate();
            }
            int action = event.getAction();
            // Enter and exit both send the same description string for barView.
            String desc = Global.imeService.getString(R.string.voice_bar_accessibility_disable);
            switch (action){
                case MotionEvent.ACTION_HOVER_ENTER :
                    accessibilityDelegate.sendVoiceBarEvent(barView,desc,action);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT :
                    accessibilityDelegate.sendVoiceBarEvent(barView,desc,action);
                    break;
                default:
                    break;
            }
            return true;
        }else {
            return false;
        }
    }
}
