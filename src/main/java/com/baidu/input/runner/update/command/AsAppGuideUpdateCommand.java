/*
 * Starts the intro-page upload of the app recommendation helper and waits for its single
 * INetListener reply, after marking the upload as started and clearing the stored guiderinfo
 * preference.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.UploadAppRecommendHelper;
import com.baidu.input.pub.EditionAS;

public class AsAppGuideUpdateCommand extends BaseUpdateCommand implements INetListener {

    public AsAppGuideUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        try {
            EditionAS.guideUploadStarted = true;
            UploadAppRecommendHelper.uploadIntroPage(this);
            EditionAS.setBoolean(context, "guiderinfo", false);
        } catch (Exception e) {
            // An exception in any of the three steps releases the wait here, so execute does not
            // sit out the five-second timeout.
            signalDone();
        }
    }

    @Override
    public final void toUI(int code, String[] messages) {
        signalDone();
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }
}
