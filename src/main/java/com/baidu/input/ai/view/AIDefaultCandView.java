/*
 * Candidate bar for the AI keyboard that borrows the input container owned by the candidate view,
 * holding it while attached and releasing it on detach. init builds the back button, robot and
 * container, then applies the non-voice layout. On attach it takes the container again and sets
 * visibility from whether candidates are showing. On detach it dismisses the robot and removes the
 * container. The size and mode changes arrive through the implemented interface callbacks.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.cocomodule.robot.IRobotManager;
import com.baidu.input.cocomodule.robot.IRobotVisitor;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.modular.definekeymap.IDefineKeymapViewLifeCycle;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.view.robot.RobotViewManager;

/**
 * AI candidate bar. It holds a back button on the left, the robot on the right and the shared
 * input container across the whole area, over them. Voice mode shows only the container;
 * otherwise the button and the robot are set visible too, and the container stays shown, since it
 * draws the logo and menu icons that the bar offers with nothing typed.
 */
public class AIDefaultCandView extends FrameLayout implements ICandShowingView, IRobotVisitor, IDefineKeymapViewLifeCycle {
    /**
     * Taken from Global.imeService.candidateView; null from detach until the next attach takes it
     * again, so each use here checks for null.
     */
    private InputContainerView candContainer;
    private IRobotManager robotManager;

    private View robotView;
    private ImageView backToVoiceButton;
    /**
     * Holds the mode last applied by updateVisibility, so changeMode can ignore repeats.
     */
    private boolean voiceMode;
    /**
     * Pairs robot hide with dismiss, so each attach hides the robot once and each detach dismisses
     * it once.
     */
    private boolean robotRegistered;

    public AIDefaultCandView(Context context) {
        super(context);
        init();
    }

    public AIDefaultCandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AIDefaultCandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: later children draw on top, so the container, added last, lies over the
     * button and robot, and updateVisibility runs only after all three exist because it touches
     * each.
     */
    private void init() {
        setBackgroundColor(0xffd6dae1);
        initBackButton();
        initRobotView();
        initContainerView();
        updateVisibility(false);
    }

    private void initBackButton() {
        backToVoiceButton = new ImageView(getContext());
        backToVoiceButton.setImageResource(R.drawable.ai_cand_back_to_voice);
        backToVoiceButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.LEFT | Gravity.TOP;
        // Top padding of 8.7 dp, the same as the robot's top margin, and 16 dp on each side; the
        // bottom has none.
        int verticalPadding = (int) DensityUtils2.dpToPx(8.7f);
        int horizontalPadding = (int) DensityUtils2.dpToPx(16);
        backToVoiceButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
        addView(backToVoiceButton, param);
        backToVoiceButton.setOnClickListener(v -> {
            // Sends key code 72 to the input handler, then refreshes the input state once that key
            // has been handled.
            Global.imeService.inputEventHandler.handleKey(72);
            Global.imeService.inputEventHandler.refreshInputState();
        });
    }

    private void initRobotView() {
        robotManager = new RobotViewManager(getContext());
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.topMargin = (int) DensityUtils2.dpToPx(8.7f);
        param.gravity = Gravity.TOP | Gravity.RIGHT;
        // The first lambda is a condition given to the robot manager, true only outside AI command
        // voice mode; a click is counted under action 912 before the assistant manager handles it.
        robotView = robotManager.createRobotView(() -> !Global.imeService.isAiCommandVoiceMode(),
                v -> {
                    ActionLogger.getInstance().addCount(912);
                    Global.getAssistantManager().handleRobotClick();
                });
        addView(robotView, param);
    }

    private void initContainerView() {
        candContainer = Global.imeService.candidateView.getContainer();
        // When this view already holds the container nothing is redone, so calling this on every
        // attach is cheap; otherwise it leaves its current parent first, since addView throws
        // IllegalStateException for a child that already has a parent.
        if (candContainer.getParent() != this) {
            candContainer.removeFromParent();
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(candContainer, param);
        }
    }

    @Override
    public int onKeymapSizeChanged(int w, int h, Rect displayState) {
        // Null until this view has been given layout params; in that case RelativeLayout params of
        // the new size are set.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(w, h);
            setLayoutParams(params);
        }
        // setLayoutParams runs again only when the size changes, which avoids an extra layout
        // request; h is returned unchanged.
        if (params.width != w || params.height != h) {
            params.width = w;
            params.height = h;
            setLayoutParams(params);
        }
        return h;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onCreate() {
        robotManager.updateRobot();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag makes only the first attach after creation or detach hide the robot.
        if (!robotRegistered) {
            robotManager.hide();
            robotRegistered = true;
        }
        initContainerView();
        // Passes isShowingCandidates as the voice flag, so while candidates show, the button and
        // robot are hidden and the container stays visible.
        updateVisibility(Global.imeService.inputEventHandler.getCandState().isShowingCandidates());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (robotRegistered) {
            robotManager.dismiss();
            robotRegistered = false;
        }
        // The container is removed and the reference dropped; it stays null until
        // onAttachedToWindow calls initContainerView again.
        if (candContainer != null) {
            removeView(candContainer);
            candContainer = null;
        }
    }

    @Override
    public void onConfigrationChanged() {

    }

    @Override
    public void changeMode(boolean mode) {
        // Visibility is reapplied only when the mode changes; a repeat call with the current mode
        // does nothing.
        if (mode != voiceMode) {
            updateVisibility(mode);
        }
    }

    /**
     * Both branches keep the container visible and differ only for the button and robot, which use
     * INVISIBLE rather than GONE and so keep their layout space.
     */
    private void updateVisibility(boolean voice) {
        voiceMode = voice;
        if (voice) {
            backToVoiceButton.setVisibility(INVISIBLE);
            robotView.setVisibility(INVISIBLE);
            if (candContainer != null) {
                candContainer.setVisibility(VISIBLE);
            }
        } else {
            // In editor category 5, the button and robot stay hidden even outside voice mode.
            if (ImeBaseGlobal.editorCategory != 5) {
                backToVoiceButton.setVisibility(VISIBLE);
                robotView.setVisibility(VISIBLE);
            } else {
                backToVoiceButton.setVisibility(INVISIBLE);
                robotView.setVisibility(INVISIBLE);
            }
            if (candContainer != null) {
                candContainer.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean isRobotViewShowing() {
        // Reads only this view's visibility flag, not whether the robot manager has hidden or
        // dismissed the robot; false before initRobotView sets robotView.
        return robotView != null && robotView.getVisibility() == VISIBLE;
    }
}
