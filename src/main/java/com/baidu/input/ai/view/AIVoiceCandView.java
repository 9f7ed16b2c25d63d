/*
 * Builds the candidate strip for AI voice mode. It holds a language-name label at the bottom left
 * and a pull-down handle at the top centre. It also creates a robot view, but places it in the
 * shared "KEY_CAND" container rather than in this layout. Attaching registers for bus events and
 * refreshes the label, and detaching undoes both and pulls the robot out of the container. Event
 * handlers toggle the label, the robot and the offline indicator. The enclosing view uses the
 * three rect getters to decide which touches may start a drawer pull or handwriting.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.DensityUtils2;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import android.support.v4.view.ViewCompat;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.robot.IRobotManager;
import com.baidu.input.cocomodule.robot.IRobotVisitor;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.common.function.Supplier;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.front.smartclipboard.SmartClipManager;
import com.baidu.input.ime.front.smartclipboard.SmartClipboardDialog;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.pubevent.EmotionAssociationEvent;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.pubevent.ShowSmartClipEvent;
import com.baidu.input.ime.pubevent.UsingOfflineVoiceEvent;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.input.view.robot.RobotView;
import com.baidu.input.view.robot.RobotViewManager;

public class AIVoiceCandView extends RelativeLayout implements IRobotVisitor, IPostEvent {

    private View robotView;
    /**
     * Static, so every instance shares it. Once one view has put the robot into the container,
     * onDraw in the other instances skips adding theirs until some instance detaches and clears
     * the flag.
     */
    private static boolean robotViewAdded = false;
    private IRobotManager robotManager;
    private ImeTextView langNameView;
    private ImageView pullDownIcon;
    /**
     * Records that robotManager.hide() ran in onCreate, so onDestory calls dismiss() only when it
     * pairs with an earlier hide.
     */
    private boolean robotAttached;
    private Supplier<Boolean> robotClickCondition;
    private View.OnClickListener robotClickListener;
    private SmartClipboardDialog smartClipboardDialog;
    private LinearLayout offlineView;

    public AIVoiceCandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AIVoiceCandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AIVoiceCandView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates the robot first but does not add it here; onDraw adds it later. The label frame and
     * the pull-down icon become direct children of this layout.
     */
    private void init() {
        robotManager = new RobotViewManager(getContext());
        setBackgroundColor(0xffd6dae1);
        LayoutParams robotLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        robotLp.addRule(ALIGN_PARENT_RIGHT);
        robotLp.addRule(ALIGN_PARENT_TOP);
        // Both lambdas read the fields when invoked, so setRobotClickListener still takes effect
        // after construction. The action is logged before the listener runs, even when no listener
        // is set.
        robotView = robotManager.createRobotView(() -> robotClickCondition == null
                        ? Boolean.FALSE
                        : robotClickCondition.get()
                ,summon -> {
                    ActionLogger.getInstance().logAction(904);
                    if (robotClickListener != null) {
                        robotClickListener.onClick(summon);
                    }
                }
        );

        langNameView = new ImeTextView(getContext());
        langNameView.setTextSize(14f);
        langNameView.setTextColor(0xff000000);
        langNameView.setGravity(Gravity.CENTER);
        int langViewPadding = DensityUtils.dipToPx(9f);
        langNameView.setPadding(langViewPadding, 0, langViewPadding, 0);
        // The frame fills the parent height, and the label sits at its bottom at 32dp high. A tap
        // anywhere in the frame posts a ToastMessage on the RxBus "toast" tag and logs an action.
        FrameLayout fl = new FrameLayout(getContext());
        FrameLayout.LayoutParams langLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(32f), Gravity.BOTTOM);
        langLp.setMargins(DensityUtils.dipToPx(8f), 0, 0, 0);
        fl.addView(langNameView, langLp);
        fl.setOnClickListener((v) -> {
            RxBus.get().post("toast", new ToastMessage(true, getContext().getString(R.string.str_lang_name_tip), 3));
            ActionLogger.getInstance().logAction(944);
        });

        LayoutParams permanentLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        permanentLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(fl, permanentLp);
        
        pullDownIcon = new ImageView(getContext());
        pullDownIcon.setImageResource(R.drawable.drawer_pull_down);
        LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLp.addRule(ALIGN_PARENT_TOP);
        iconLp.addRule(CENTER_HORIZONTAL, TRUE);
        addView(pullDownIcon, iconLp);
    }

    @Override
    public boolean isRobotViewShowing() {
        // False until onDraw has placed the robot in the container, and false again while a
        // CandViewIconEvent has set it to GONE.
        return robotView != null && robotView.getParent() != null && robotView.getVisibility() == View.VISIBLE;
    }

    /**
     * Either value may be null. A null predicate makes the robot's condition yield FALSE, and a
     * null listener is skipped after logging.
     */
    public void setRobotClickListener(Supplier<Boolean> predicate, View.OnClickListener listener) {
        this.robotClickCondition = predicate;
        this.robotClickListener = listener;
    }

    /**
     * 更新语言名称显示
     */
    private void updateLangName() {
        // The label is hidden when names are disabled, in emotion state, or when the name is
        // empty. Otherwise a one-character name gets the round background and anything longer gets
        // the rectangular one: "中" is round and "EN" is rectangular.
        if (langNameView != null) {
            final TranslateManager translateManager = TranslateManager.getInstance();
            if (translateManager.isLangNameDisabled()) {
                langNameView.setVisibility(View.GONE);
            }else {
                boolean emotionState = translateManager.isEmotionState();
                if(emotionState){
                    langNameView.setVisibility(View.GONE);
                    return;
                }
                final String text = translateManager.getLangName();
                if (TextUtils.isEmpty(text)) {
                    langNameView.setVisibility(View.GONE);
                } else {
                    if (text.length() > 1) {
                        langNameView.setBackgroundResource(R.drawable.bg_lang_name_rect_selector);
                    } else {
                        langNameView.setBackgroundResource(R.drawable.bg_lang_name_round_selector);
                    }
                    langNameView.setText(text);
                    langNameView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private int getExtraHeight() {
        return (int) DensityUtils2.toPx(8.7f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration runs before the label refresh. The label is then read from the current
        // TranslateManager state, because changes made while detached were not delivered.
        onCreate();
        updateLangName();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestory();
    }

    /**
     * Reverses onCreate and also removes the robot from the container. Resetting translationY
     * clears any offset from updateRobotViewPosition, and clearing the static flag lets the next
     * onDraw add the robot again.
     */
    private void onDestory() {
        InnerEventBus.getInstance().unregister(this, LangChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, UsingOfflineVoiceEvent.class);
        if (robotAttached) {
            robotManager.dismiss();
            robotAttached = false;
        }
        RxBus.get().unregister(this);
        robotView.setTranslationY(0);
        ViewContainer.getViewContainer("KEY_CAND").removeView(robotView);
        robotViewAdded = false;
    }

    private void onCreate() {
        InnerEventBus.getInstance().register(this, LangChangeEvent.class, false, 0, com.baidu.input.eventbus.ThreadMode.PostThread);
        InnerEventBus.getInstance().register(this, UsingOfflineVoiceEvent.class, false, 0, com.baidu.input.eventbus.ThreadMode.PostThread);
        // hide() runs at most once per attach cycle, guarded by robotAttached.
        if (!robotAttached) {
            robotManager.hide();
            robotAttached = true;
        }
        RxBus.get().register(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The isAttachedToWindow check keeps a draw outside attachment from touching the
        // container. The robot is forced VISIBLE and added at end gravity with a fixed 56dp
        // height.
        if (!robotViewAdded && ViewCompat.isAttachedToWindow(this)) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) DensityUtils2.toPx(56));
            flp.gravity = Gravity.END;
            robotView.setVisibility(VISIBLE);
            ViewContainer.getViewContainer("KEY_CAND").addView(robotView, flp);
            robotViewAdded = true;
        }
    }

    @Override
    public void onEvent(IEvent event) {
        // A language change clears the offline indicator before the label is refreshed.
        if (event instanceof LangChangeEvent) {
            showOfflineView(false);
            updateLangName();
        }else if(event instanceof UsingOfflineVoiceEvent){
            showOfflineView(((UsingOfflineVoiceEvent) event).isOffline());
        }
    }

    @Subscribe
    public void onFightingVoiceEvent(FightingVoiceEvent event) {
        updateLangName();
    }

    @Subscribe
    public void onCandViewIconEvent(CandViewIconEvent event){
        // AIVoiceCandViewKeymapView.applyMode posts this event: false on entering handwriting and
        // true on leaving it.
        if(event.iconVisible){
            robotView.setVisibility(VISIBLE);
        }else {
            robotView.setVisibility(GONE);
        }
    }

    @Subscribe
    public void onShowSmartClipEvent(ShowSmartClipEvent event){
        // Any existing dialog is closed first, with dismiss() when showSmartClip is set and
        // dismissOnly() otherwise. A new dialog replaces the field only when showClipboard is set
        // and the assistant is not showing; otherwise the field keeps the closed dialog.
        if(smartClipboardDialog != null){
            if(event.showSmartClip){
                smartClipboardDialog.dismiss();
            }else {
                smartClipboardDialog.dismissOnly();
            }
        }
        if(!Global.getAssistantManager().isShowing() && event.showClipboard) {
            smartClipboardDialog = SmartClipManager.showCommDialog();
        }
    }

    @Subscribe
    public void onAIEmotionAssociation(EmotionAssociationEvent event){
        // In emotion state the label is left as updateLangName set it. Otherwise association makes
        // the label INVISIBLE, which keeps its space, and no association makes it VISIBLE.
        boolean associationState = event.isAssociated();
        final TranslateManager translateManager = TranslateManager.getInstance();
        boolean emotionState = translateManager.isEmotionState();
        if(emotionState){
            return;
        }
        langNameView.setVisibility(associationState ? View.INVISIBLE : View.VISIBLE);
    }

    /*
     * 右侧内容的矩形区域
     * */
    public Rect getRightContentRect(){
        // Casts robotView to RobotView, so createRobotView must have returned a RobotView or this
        // throws ClassCastException.
        return ((RobotView)robotView).getContentRect();
    }

    /*
     * 左侧内容的矩形区域
     * */
    public Rect getLeftContentRect(){
        // Returns an empty rect when the label is not visible, so it contains no point and blocks
        // no touch. getDrawingRect reports the rect in the label's own coordinates.
        Rect rect = new Rect();
        if(langNameView.getVisibility() == View.VISIBLE){
            langNameView.getDrawingRect(rect);
        }
        return rect;
    }

    /*
     * 可滑动收起键盘的上部触摸区域
     * */
    public Rect getTopContentTouchRect(){
        // The icon bounds are widened by 10dp on each side, and the height is a fixed 25dp from
        // the icon's top. For example, at density 2 an icon spanning x 100–140 gives x 80–160 and
        // top to top+50.
        return new Rect(pullDownIcon.getLeft() - DensityUtils
                .dipToPx(10.0F), pullDownIcon.getTop() - DensityUtils
                .dipToPx(0.0F), pullDownIcon.getRight() + DensityUtils
                .dipToPx(10.0F), pullDownIcon.getTop() + DensityUtils
                .dipToPx(25.0F));
    }

    public void updateRobotViewPosition(float y) {
        // Offsets the robot vertically inside the container; onDestory resets the offset to 0.
        robotView.setTranslationY(y);
    }


    /**
     * The offline view is inflated and added once, on the first show, with 8dp left and 10dp top
     * margins. Later calls only toggle its visibility, and hiding before any show does nothing.
     */
    public void showOfflineView(boolean show){
        if(show){
            if(offlineView == null){
                offlineView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.offline_voice_cand,null);
                LayoutParams offlineViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                offlineViewParams.leftMargin = (int) DensityUtils2.toPx(8);
                offlineViewParams.topMargin = (int) DensityUtils2.toPx(10);
                addView(offlineView, offlineViewParams);
            }
            offlineView.setVisibility(VISIBLE);
        }else {
            if(offlineView != null){
                offlineView.setVisibility(GONE);
            }
        }
    }

    public boolean isSmartClipboardShow() {
        // False while no dialog has ever been opened.
        return smartClipboardDialog != null && smartClipboardDialog.isSmartClipboardShow();
    }
}
