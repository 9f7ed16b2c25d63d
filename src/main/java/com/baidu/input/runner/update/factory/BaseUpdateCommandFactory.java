/*
 * Shared base for the update-command factories: it keeps the application context for the commands
 * they create and supplies a block hook that subclasses consult.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.runner.update.IUpdateCommand;

public abstract class BaseUpdateCommandFactory implements IUpdateCommand.IUpdateCommandFactory {
    protected final Context appContext;

    public BaseUpdateCommandFactory(Context context) {
        // Holding the application context rather than the caller's context keeps commands from
        // pinning a shorter-lived component.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns false here, so no factory is blocked unless it overrides this method.
     */
    protected boolean isUpdateBlocked() {
        return false;
    }
}
