/*
 * Reports a trace upload as due whenever the block hook allows and PrefStatsUploader.canUpload()
 * returns true, leaving all timing to canUpload; createCommand builds a TraceUpdateCommand.
 */
package com.baidu.input.runner.update.factory;

import android.content.Context;

import com.baidu.input.runner.update.IUpdateCommand;
import com.baidu.input.runner.update.command.TraceUpdateCommand;
import com.baidu.PrefStatsUploader;

public class UploadTraceUpdateCommandFactory extends BaseUpdateCommandFactory {
    public UploadTraceUpdateCommandFactory(Context context) {
        super(context);
    }

    @Override
    public boolean shouldUpdate() {
        return !isUpdateBlocked() && PrefStatsUploader.canUpload();
    }

    @Override
    public IUpdateCommand createCommand() {
        return new TraceUpdateCommand(this.appContext);
    }
}
