/*
 * Downloads a word-file update for the installed version into the "fsw" path and reports the
 * outcome to the listener under task 4. The URL is entry 25 of uriList followed by the version
 * from PlCellGetVer(0).
 */
package com.baidu.input.network;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

public final class UpgradeWordReq {
    private INetListener listener;

    public UpgradeWordReq(INetListener listener) {
        this.listener = listener;
    }

    public void request() {
        int version = Global.imeCore.PlCellGetVer(0);
        // The version is appended as decimal text; version 7 makes the URL end in "7".
        String url = StrGroup.uriList[25] + version;
        String dest =  FilesManager.getInstance().getFilePath("fsw");

        DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(url, dest, true);

        new DownloadTaskWrapper(Global.getContext(), param, (byte) 10,
                new AbsReqTask.TaskListener() {
                    @Override
                    public void onTaskStateChanged(AbsReqTask task, int state) {
                        // Only state 3 is handled; other state changes are ignored.
                        if (state == 3) {
                            // The time is stored on failure as well as on success.
                            Global.option.setLong((short) 1840, System.currentTimeMillis());

                            if (task.isSucceeded()) {
                                String[] result = {"true"};
                                listener.toUI(4, result);
                            } else {
                                int code = task.getFailCode();
                                // Fail code 3 is passed on as {"3"}; every other failure reports
                                // null.
                                if (code == 3) {
                                    String[] result = {String.valueOf(3)};
                                    listener.toUI(4, result);
                                } else {
                                    listener.toUI(4, null);
                                }
                            }
                        }
                    }
                }).start();
    }
}
