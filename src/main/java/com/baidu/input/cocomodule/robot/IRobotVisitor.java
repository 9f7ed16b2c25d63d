package com.baidu.input.cocomodule.robot;

/**
 * Defines APIs for accessing information from robot view managers.
 */
public interface IRobotVisitor {

    /**
     * Checks if robot view is showing.
     *
     * @return true if the robot view is showing, otherwise false.
     */
    boolean isRobotViewShowing();
}
