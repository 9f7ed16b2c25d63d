/*
 * Uploads shortcut information through the app recommendation helper, marks the upload started,
 * clears the shortcutinfo preference and waits for the single toUI reply.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.UploadAppRecommendHelper;
import com.baidu.input.pub.EditionAS;

public class AsAppShortCutUpdateCommand extends BaseUpdateCommand implements INetListener {

    public AsAppShortCutUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        try {
            EditionAS.shortcutUploadStarted = true;
            UploadAppRecommendHelper.uploadShortcuts(this);
            EditionAS.setBoolean(context, "shortcutinfo", false);
        } catch (Exception e) {
            // If setup throws, the count is released here; if toUI also arrives later, counting
            // down an exhausted latch does nothing.
            signalDone();
        }
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }

    @Override
    public final void toUI(int code, String[] messages) {
        signalDone();
    }
}
