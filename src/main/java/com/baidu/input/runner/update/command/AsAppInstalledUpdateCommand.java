/*
 * Uploads installed-app information through the app recommendation helper and waits for its one
 * INetListener reply. Before waiting, it marks the upload started and clears the installinfo and
 * isinstalled preferences.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.UploadAppRecommendHelper;
import com.baidu.input.pub.EditionAS;

public class AsAppInstalledUpdateCommand extends BaseUpdateCommand implements INetListener {

    public AsAppInstalledUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        try {
            EditionAS.installedUploadStarted = true;
            UploadAppRecommendHelper.uploadInstalls(this);
            EditionAS.setBoolean(context, "installinfo", false);
            EditionAS.setBoolean(context, "isinstalled", false);
        } catch (Exception e) {
            // An exception from any step, including the preference writes that follow the upload
            // call, releases the wait immediately.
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
