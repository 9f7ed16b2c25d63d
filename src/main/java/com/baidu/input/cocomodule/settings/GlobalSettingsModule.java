/*
 * Answers the ISettings queries by delegating each one to the lifecycle observer this module
 * creates. createLifecycleObserver routes through createObserver. The three ISettings methods cast
 * getObserver() back to ImeGlobalSettingsObserver, so they rely on the observer having come from
 * createObserver.
 */
package com.baidu.input.cocomodule.settings;

import android.content.res.Resources;

import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;

/**
 * Global settings module implementation. It contains some other initializing data.
 */
public class GlobalSettingsModule extends ImeLifecycleModule implements ISettings {

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService owner) {
        // Going through createObserver keeps the observer an ImeGlobalSettingsObserver, which the
        // casts below depend on.
        return createObserver(owner);
    }

    /**
     * Subclasses may override this to supply their own observer; createLifecycleObserver returns whatever
     * this makes.
     */
    protected ImeGlobalSettingsObserver createObserver(ObservableImeService owner) {
        return new ImeGlobalSettingsObserver(owner);
    }

    @Override
    public Resources getAppResources() {
        // The resources come from the observer, which sets them in onInit.
        ImeGlobalSettingsObserver observer =
                (ImeGlobalSettingsObserver) getObserver();
        return observer.getAppResources();
    }

    @Override
    public boolean isHardwareAccelerated() {
        ImeGlobalSettingsObserver observer =
                (ImeGlobalSettingsObserver) getObserver();
        return observer.isHardwareAccelerated();
    }

    @Override
    public void refreshHomePackages() {
        ImeGlobalSettingsObserver observer =
                (ImeGlobalSettingsObserver) getObserver();
        observer.refreshHomePackages();
    }
}
