package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.ime.searchservice.acs.AcsDataCollector;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

public class AcsUploadTask extends UploadTask {

    @Override
    protected IReactiveCall<ResponseBody> createCall(byte[] data) {
        return APIWrapper.postAcsStats("an3", "ck", data);
    }

    @Override
    protected byte[] buildPayload(Context context) {
        LogManager.getInstance().saveWithoutCallback(true, false);
        EmojiStatRecorder recorder = new EmojiStatRecorder();
        recorder.collectDeviceStats(context);
        return recorder.toBytes();
    }

    @Override
    protected void onUploaded() {
        Global.option.setLong((short) 2008, System.currentTimeMillis());
        FileCache.deleteAll();
        AcsDataCollector.clearCache();
    }
}
