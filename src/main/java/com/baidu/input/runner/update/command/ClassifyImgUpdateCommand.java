/*
 * When the debug_switch_classify preference is on, starts an image classification run that skips
 * the disclaimer. Its callbacks only log failure, progress and completion. No callback calls
 * signalDone, so with a task count of one, execute returns only when the five-second wait in
 * BaseUpdateCommand ends, whether or not the switch is on.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import com.baidu.input.db.greendao.table.ImgBean;
import com.baidu.input.imgclssify.classifyclient.ImgClassifyClient;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifyCallback;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.Map;

public class ClassifyImgUpdateCommand extends BaseUpdateCommand {

    public ClassifyImgUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        // A missing preference counts as enabled, because the default passed is true.
        if (PreferenceManager.defaultPreference.getBoolean("debug_switch_classify", true)) {
            ImgClassifyClient imgClassifyClient = new ImgClassifyClient(Global.getAppContext());
            imgClassifyClient.newCall(null).skipDisclaimerEnqueue(new ImgClassifyCallback() {
                @Override
                public void onFailure(String str) {
                    ImgLogUtils.e(str);
                }

                @Override
                public void onSuccess(Map<Long, ImgBean> map) {
                    ImgLogUtils.e("分析结束");
                }

                @Override
                public void onProgress(String s) {
                    ImgLogUtils.e("jdoe ClassifyImgUpdateCommand", "onProgress: " + s);
                }
            });
        }
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }
}
