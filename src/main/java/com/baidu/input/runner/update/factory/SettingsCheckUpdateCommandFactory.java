/*
 * Reports a settings check as due only with a network, a logged-in account and flag 2506 clear,
 * and builds the check command.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.SettingsCheckUpdateCommand;

public class SettingsCheckUpdateCommandFactory extends BaseUpdateCommandFactory {
    public SettingsCheckUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        boolean result = false;
        // A blocked hook or a non-positive networkType skips everything below and leaves result
        // false.
        if (!(isUpdateBlocked() || Global.networkType <= 0)) {
            // Lazily creates the shared AccountManager, so this query has a side effect on Global
            // state, but only after the block and network tests pass.
            if (Global.accountManager == null) {
                Global.accountManager = new AccountManager();
            }
            // A set flag 2506 suppresses the check even for a logged-in user.
            if (Global.accountManager.isLogin() && !Global.option.getFlag(2506)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public IUpdateCommand createCommand() {
        return new SettingsCheckUpdateCommand(this.appContext);
    }
}
