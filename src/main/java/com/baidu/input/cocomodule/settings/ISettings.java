package com.baidu.input.cocomodule.settings;

import android.content.res.Resources;

/**
 * Defines APIs for ISettings module.
 */
public interface ISettings {

    /**
     * Gets application's resources.
     *
     * @return Application's resources.
     */
    Resources getAppResources();

    /**
     * Refreshes the list of home launcher packages.
     */
    void refreshHomePackages();

    /**
     * Check if hardware accelerated.
     *
     * @return Whether hardware accelerated or not.
     */
    boolean isHardwareAccelerated();
}
