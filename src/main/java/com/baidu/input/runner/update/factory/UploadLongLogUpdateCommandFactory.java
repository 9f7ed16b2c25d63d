/*
 * Reports a long-log upload as due whenever the block hook allows and
 * TimedStatsUploader.canUpload() returns true, leaving all timing to canUpload; createCommand
 * builds a LongLogUpdateCommand.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.LongLogUpdateCommand;
import com.baidu.TimedStatsUploader;

public class UploadLongLogUpdateCommandFactory extends BaseUpdateCommandFactory {
    public UploadLongLogUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        return !isUpdateBlocked() && TimedStatsUploader.canUpload();
    }

    @Override
    public IUpdateCommand createCommand() {
        return new LongLogUpdateCommand(this.appContext);
    }
}
