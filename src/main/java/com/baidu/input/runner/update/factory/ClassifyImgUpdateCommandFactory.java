/*
 * Reports a classify-image update as due once more than ten whole minutes have passed since the
 * "classify_last_time" preference, and builds the command.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.ClassifyImgUpdateCommand;

public class ClassifyImgUpdateCommandFactory extends BaseUpdateCommandFactory {
    public ClassifyImgUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        // A missing preference defaults to 0, so the update is due. Elapsed 10 min 59 s truncates
        // to 10 and fails the strict test.
        return (System.currentTimeMillis() - PreferenceManager.defaultPreference.getLong("classify_last_time", 0L)) / 60000L > 10;
    }

    @Override
    public IUpdateCommand createCommand() {
        return new ClassifyImgUpdateCommand(this.appContext);
    }
}
