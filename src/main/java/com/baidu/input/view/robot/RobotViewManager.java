package com.baidu.input.view.robot;

import android.content.Context;
import android.view.View;

import com.baidu.AiPrefKeys;
import com.baidu.input.cocomodule.robot.IRobotManager;
import com.baidu.input.common.function.Supplier;
import com.baidu.input.manager.PreferenceManager;

/**
 * Creates the aibox robot and plays its entrances: style 0 scales a frame, any other style plays
 * the Lottie figure; with the animation switch off nothing animates.
 */
public class RobotViewManager implements IRobotManager {

    private final Context context;
    private final IRobotAnimManager animManager;
    private RobotView robotView;

    public RobotViewManager(Context context) {
        this.context = context;
        if (!PreferenceManager.mmkvPreference.getBoolean("switch_anim_debug", true)) {
            animManager = new EmptyRobotAnimManager();
        } else if (PreferenceManager.mmkvPreference.getInt(AiPrefKeys.KEY_ASSIST_ANIM_TYPE, 0) == 0) {
            animManager = new RobotFrameAnimManager();
        } else {
            animManager = new RobotLottieAnimManager();
        }
    }

    /**
     * The robot answers a click only while hasCand gives true.
     */
    @Override
    public View createRobotView(Supplier<Boolean> hasCand, View.OnClickListener listener) {
        robotView = new RobotView(context);
        animManager.prepare(robotView.getFigure());
        robotView.setOnClickListener(v -> {
            if (listener != null && Boolean.TRUE.equals(hasCand.get())) {
                listener.onClick(v);
            }
        });
        return robotView;
    }

    @Override
    public void show() {
        if (robotView != null) {
            robotView.setVisibility(View.VISIBLE);
            animManager.show(robotView.getFigure(), shown -> animManager.playIdle(robotView.getFigure()));
        }
    }

    @Override
    public void hide() {
        if (robotView != null) {
            animManager.hide(robotView.getFigure(), hidden -> robotView.setVisibility(View.INVISIBLE));
        }
    }

    @Override
    public void dismiss() {
        if (robotView != null) {
            animManager.stop(robotView.getFigure());
            robotView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateRobot() {
        if (robotView != null) {
            animManager.showTip(robotView.getFigure(), shown -> animManager.playIdle(robotView.getFigure()));
        }
    }
}
