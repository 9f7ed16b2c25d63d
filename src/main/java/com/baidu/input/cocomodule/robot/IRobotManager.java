package com.baidu.input.cocomodule.robot;

import android.view.View;

import com.baidu.input.common.function.Supplier;

/**
 * Defines APIs of manager that manages aibox robot.
 */
public interface IRobotManager {

    /**
     * Call this method when the aibox robot view is about to show up.
     */
    void show();

    /**
     * Call this method when the aibox robot view is about to hide.
     */
    void hide();

    /**
     * Call this method when aibox robot view is about to dismiss.
     */
    void dismiss();

    /**
     * View used to show aibox robot.
     *
     * @param hasCand   Used to verify aibox robot can show up or not.
     * @param listener  Used to handle aibox robot click event.
     * @return view
     */
    View createRobotView(Supplier<Boolean> hasCand, View.OnClickListener listener);

    /**
     * Call this method when Aibox robot info has been updated.
     */
    void updateRobot();
}
