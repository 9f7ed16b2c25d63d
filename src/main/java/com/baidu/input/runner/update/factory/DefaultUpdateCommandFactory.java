/*
 * Reports an update as due whenever the block hook does not veto it. With the base hook returning
 * false it is always due, and createCommand builds a DefaultUpdateCommand.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.DefaultUpdateCommand;

public class DefaultUpdateCommandFactory extends BaseUpdateCommandFactory {
    public DefaultUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        return !isUpdateBlocked();
    }

    @Override
    public IUpdateCommand createCommand() {
        return new DefaultUpdateCommand(this.appContext);
    }
}
