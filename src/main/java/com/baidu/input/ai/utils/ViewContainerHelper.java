package com.baidu.input.ai.utils;

import android.view.View;

import com.baidu.input.view.container.ViewContainer;
import com.baidu.input.view.robot.RobotView;

public class ViewContainerHelper {
    /**
     * Removes every child of the candidate container except RobotView instances, so the robot
     * stays in place.
     */
    public static void clearCandidates() {
        int count = ViewContainer.getViewContainer("KEY_CAND").getChildCount();
        // Walk backwards so that removing a child does not shift the ones still to visit.
        for (int i = count - 1; i >= 0; i--) {
            View v = ViewContainer.getViewContainer("KEY_CAND").getChildAt(i);
            if (!(v instanceof RobotView)) {
                ViewContainer.getViewContainer("KEY_CAND").removeView(v);
            }
        }
    }
}
