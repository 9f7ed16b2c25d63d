/*
 * Top candidate bar of the emotion panel: a back button on the left, the current type's cand view
 * in the middle and a robot assistant button on the right. Each type switch swaps the middle view
 * through switchChangedView and anchors it right of the back button. For AR types it hides the
 * robot button and sets no right margin; otherwise it shows the button and keeps a 50dp margin.
 * Attaching registers the type-switch and cand-size listeners and sets the bar height from
 * Global.candHeight. Detaching undoes the robot state, removes the extra buttons and drops the
 * size listener.
 */
package com.baidu.input.emotion.view.cand;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.ai.IAssistant;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.robot.IRobotManager;
import com.baidu.input.cocomodule.robot.IRobotManagerFactory;
import com.baidu.input.cocomodule.robot.IRobotVisitor;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.emotion.type.ar.ArType;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.EmotionSwitchView;
import com.baidu.input.ime.viewmanager.OnViewSizeChangeListener;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.ime.viewmanager.type.ViewType;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.ActionLogger;

public class DefaultEmotionCandView extends EmotionSwitchView<EmotionCandChangedView> implements IRobotVisitor, IEmotionCandView {
    private View robotView;
    private View backButton;
    private int robotViewId;
    private int backButtonId;
    private IRobotManager robotManager;
    /**
     * Tracks the robot manager's attached state, so hide on attach and dismiss on detach each run
     * once per pairing.
     */
    private boolean robotAttached = false;

    public DefaultEmotionCandView(Context context) {
        super(context);
    }

    public DefaultEmotionCandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the KeyMapView constructor before this class's field initializers run;
     * robotManager has no initializer, so the value set here survives.
     */
    @Override
    public void init(Context mContext) {
        super.init(mContext);
        backButtonId = R.id.emotion_back_id;
        robotViewId = R.id.ai_cand_assistant_id;
        setBackgroundColor(0XFFE5E6EB);
        robotManager = ServiceLocator2.get(IRobotManagerFactory.class).createRobotManager(mContext);
    }

    @Override
    public boolean isRobotViewShowing() {
        return null != robotView && robotView.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs after the first changed view is attached. Clicking the robot view logs an action when
     * logging is enabled and opens the assistant.
     */
    @Override
    public void addAfterChangedView() {
        robotView = robotManager.createRobotView(() -> true,view -> {
            if (Macro.ACTION_LOG_ENABLED) {
                ActionLogger.getInstance().logAction(914);
            }
            ServiceLocator2.get(IAssistant.class).openAssistant();
        });

        robotView.setId(robotViewId);
        LayoutParams layoutParamsRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsRight.topMargin = PixelUtils.dip2px(mContext, 8.7f);
        addView(robotView, layoutParamsRight);
    }

    /**
     * The back button is inflated without a parent and sized 50dp wide by the current cand height.
     * Clicking it restarts wake-up voice, then hands a back press to the input core.
     */
    @Override
    public void addBeforeChangedView() {
        //添加回退按钮
        backButton = LayoutInflater.from(mContext).inflate(R.layout.ar_emoji_cand_backbutton, null);
        backButton.setId(backButtonId);

        backButton.setOnClickListener(view -> {
            ServiceLocator2.get(IARAdapter.class).startWakeUpVoice();
            ServiceLocator2.get(IInputCore.class).createInputController().handleBack();
        });
        LayoutParams layoutParamsLeft = new LayoutParams(PixelUtils.dip2px(mContext, 50), Global.candHeight);

        addView(backButton, layoutParamsLeft);
    }

    /**
     * Keeps the shared offsets and cand height in step with the cand area; offsets are narrowed to
     * short.
     */
    private OnViewSizeChangeListener sizeChangeListener = (SizeInfor viewSize) -> {
        Rect visibleRect = viewSize.getVisibleRect();
        Global.offsetX = (short) visibleRect.left;
        Global.offsetY = (short) visibleRect.top;
        Global.candHeight = viewSize.getViewHeight();
    };

    @Override
    public void onTypeSwitch(IEmotionType type, Bundle bundle) {
        switchChangedView(type.getCandView(), bundle);
        // RelativeLayout converts the params it receives on addView into its own type, so this
        // cast holds once switchChangedView has placed the view here.
        LayoutParams params = (LayoutParams) type.getCandView().getView().getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, backButtonId);

        // For AR types the robot button is hidden and the cand view reaches the right edge;
        // robotManager.show is called only on this branch.
        if (type instanceof ArType) {
            robotView.setVisibility(GONE);
            params.rightMargin = PixelUtils.dip2px(mContext, 0);
            robotManager.show();
        } else {
            robotView.setVisibility(VISIBLE);
            params.rightMargin = PixelUtils.dip2px(mContext, 50);
        }
    }

    @Override
    public void onAttach() {
        // Both attach and detach are skipped when editorCategory is 5, so they stay paired.
        if (ImeBaseGlobal.editorCategory != 5) {
            super.onAttach();
            if(!robotAttached){
                robotManager.hide();
                robotAttached = true;
            }
            Emotion.getManager().addListener(this::onTypeSwitch);
            Emotion.getKeymapViewManager().addSizeChangeListener(ViewType.TYPE_CAND, sizeChangeListener);
            // The height comes from Global.candHeight, which the size listener updates; the params
            // object is changed in place.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = Global.candHeight;
        }
    }

    @Override
    public void onDetach() {
        if (ImeBaseGlobal.editorCategory != 5) {
            super.onDetach();
            if(robotAttached){
                robotManager.dismiss();
                robotAttached = false;
            }

            // The buttons are removed because super.onDetach clears changedView, and the next
            // switch then adds them again through the first-time hooks.
            if(backButton != null)
                removeView(backButton);
            if(robotView != null)
                removeView(robotView);
            Emotion.getKeymapViewManager().removeSizeChangeListener(ViewType.TYPE_CAND, sizeChangeListener);
        }
    }
}
