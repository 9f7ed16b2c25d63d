package com.baidu.input.cocomodule.robot;

import android.content.Context;

import com.baidu.BaseComponent;
import com.baidu.input.view.robot.RobotViewManager;

/**
 * Aibox Robot module implementations, mainly responsible for creating aibox robot view.
 */
public class RobotManagerFactoryModule extends BaseComponent implements IRobotManagerFactory {

    @Override
    public IRobotManager createRobotManager(Context context) {
        // Each call builds a new RobotViewManager for the given context; this factory never caches
        // or shares instances.
        return new RobotViewManager(context);
    }
}
