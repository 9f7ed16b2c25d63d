package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.manager.CheckUpdateManager;

/**
 * Fetches the hot words list after a word update and keeps it as "hotwords.json", which the
 * search page reads. A failed request leaves the previous list in place.
 */
public final class DownloadHotwordsListReq {

    public void request() {
        CheckUpdateManager.checkHotspot(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody body) {
                try {
                    FileUtils.writeBytes(body.bytes(),
                            FilesManager.getInstance().getFilePath("hotwords.json"));
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }
}
