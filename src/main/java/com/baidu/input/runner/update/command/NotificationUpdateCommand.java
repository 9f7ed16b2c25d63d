/*
 * Runs several independent refreshes: a video-switch fetch, an activation check while flag 23 is
 * clear, a report of the apps listed in the instl file, a notification update request, a cloud
 * settings refresh, and clearing of the game whitelist. Only the notification download listener
 * counts down the latch. The video-switch and activation callbacks just store results, so execute
 * waits on the download outcome or the five-second timeout.
 */
package com.baidu.input.runner.update.command;

import android.content.Context;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.gamekeyboard.GameCorpusManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.WifiCheckReq;
import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUpdateCommand extends BaseUpdateCommand implements
        NotificationArranger.DownloadListener {

    public NotificationUpdateCommand(Context context) {
        super(context);
    }

    @Override
    protected void performUpdate() {
        syncVideoSwitch();
        // Once handleActive sets flag 23, later runs skip this check.
        if (!Global.option.getFlag(23)) {
            //激活统计
            CheckUpdateManager.checkActive(new Callback() {
                @Override
                public void onSuc(Object data) {
                    ActiveBean act = (ActiveBean) data;
                    handleActive(act);
                }

                @Override
                public void onFail(int code, String msg) {

                }

                public void handleActive(ActiveBean act) {
                    if (act != null) {

                        long serverTime = act.actime * 1000L;
                        // actime is multiplied by 1000, so 1,500 becomes 1,500,000 ms; a value of
                        // 0 falls back to the device clock.
                        long acTime = serverTime == 0L ? System.currentTimeMillis() : serverTime;
                        Global.option.setFlag(23, true);
                        Global.option.setLong((short) 44, acTime);
                        Global.option.save(true);
                    }

                }
            });
        }

        // 提交安装App上报请求
        try {
            File nFile = new File(FilesManager.getInstance().getFilePath("instl"));
            // An empty or unreadable file is left alone; File.length is also 0 for a missing file.
            if (nFile.length() > 0 && nFile.canRead()) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(nFile));
                String app = null;
                while ((app = reader.readLine()) != null) {
                    // Joins the lines with '|', so lines a and b give a|b, which is then
                    // URL-encoded for the request.
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(app);
                }
                reader.close();
                // The file is deleted once read and before the request is built, so these entries
                // are not read again on a later run.
                nFile.delete();

                if (sb.length() > 0) {
                    new WifiCheckReq((byte) 6,
                            URLEncoder.encode(sb.toString(), "UTF-8"));
                }
            }
        } catch (Exception e) {
        }

        // The listener is set before requestUpdate, so the download result reaches this command's
        // callbacks.
        NotificationArranger.getInstance().setDownloadListener(this);
        NotificationArranger.getInstance().requestUpdate(true);
        Global.timestamps[1] = System.currentTimeMillis();

        if (Global.imeService != null && Global.imeService.cloudRequester != null) {
            Global.imeService.cloudRequester.getCloudManager().refreshSettings();
        }

        GameCorpusManager.getInstance().clearGameWhitelist();
    }

    private void syncVideoSwitch() {

        APIWrapper.fetchBop().subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuc(ResponseBody data) {
                try {
                    JSONObject dataObj = new JSONObject(data.string());
                    // A missing key reads as 0, so only an explicit 1 turns the switch on. Parse
                    // or read errors leave the stored preference unchanged.
                    boolean videoisopen = dataObj.optInt("videoisopen") == 1 ? true : false;

                    PreferenceManager.defaultPreference.putBoolean(300, videoisopen);
                } catch (JSONException e) {
                } catch (IOException e) {
                }
            }
        });
    }

    @Override
    protected int getTaskCount() {
        return 1;
    }

    @Override
    public void onDownloadFail(int state, String info) {
        signalDone();
    }

    @Override
    public void onDownloadSuccess(int result) {
        signalDone();
    }
}
