package com.baidu.input.cocomodule.robot;

import android.content.Context;

/**
 * Defines APIs to create instance of IRobotManager implementations.
 */
public interface IRobotManagerFactory {

    /**
     * Call this method to create an instance of IRobotManager implementations.
     *
     * @param context   context
     * @return IRobotManager
     */
    IRobotManager createRobotManager(Context context);
}
