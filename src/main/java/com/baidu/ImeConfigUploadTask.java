package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.aiboard.ImeService;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.Option4Process;

public class ImeConfigUploadTask extends UploadTask {


    @Override
    public void upload(Context context, StatsUploadCallback callback) {
        resetStatsFlags();
        super.upload(context, callback);
    }

    @Override
    protected IReactiveCall<ResponseBody> createCall(byte[] data) {
        return APIWrapper.postImeConfig("an3", "ck", data);
    }

    @Override
    protected final byte[] buildPayload(Context context) {
        if (Global.option == null) {
            Global.option = Option.getInstance();
        }

        Global.option.setStatsEnabled(false);
        EmojiStatRecorder recorder = new EmojiStatRecorder();
        recorder.collectMainStats(context);
        return recorder.toBytes();
    }

    @Override
    protected void onUploaded() {

        if (Global.option.getFlag(1812) && Global.recSymbolHandler != null)
            Global.recSymbolHandler.reset();

        for(int i = 256; i <= 1700; ++i)
            Global.option.setByte(i, 0);
        Global.option.save(true);
        Global.option.setStatsEnabled(true);
        resetProcessOptions();

        //清除EmojiStatRecorder中用户历史记录和APP事件记录
        EmojiStatRecorder.clearMessageRecord();
        EmojiStatRecorder.clearAppEventLog();
        //更新上次成功上传时间
        Global.option.setLong((short) 34, (System.currentTimeMillis() / 1000));

    }

    private void resetProcessOptions() {
        Option4Process opt = Option4Process.getInstance();
        for(short id = 0x42; id < 0x5C; ++id)
            opt.saveByte(id, 0);
        opt.apply();
    }

    private void resetStatsFlags() {
        if (Global.option == null) {
            Global.option = Option.getInstance();
        }
        if (Global.imeService != null) {
            Global.imeService.save2Core(true, false);
        }

        if (Global.option.getFlag(1812) && Global.recSymbolHandler != null) {
            Global.recSymbolHandler.save(true);
        }
        if (Global.imeService != null) {
            Global.recentSymbolManager.save(true);
        }
        if (Global.option.getFlag(1815) && Global.hashedWordCache != null) {
            Global.hashedWordCache.save(true);
        }
    }

}
