package com.baidu;

import android.content.Context;

import com.baidu.input.pub.Global;

public class ConfigUploadTask extends AcsUploadTask {

    private byte type =0;

    public ConfigUploadTask(byte type){
        this.type = type;
    }

    @Override
    protected byte[] buildPayload(Context context) {
        EmojiStatRecorder recorder = new EmojiStatRecorder();
        recorder.collectSecondaryStats(context);
        return recorder.toBytes();
    }

    @Override
    protected void onUploaded() {
        if (type == 0)
            Global.option.setLong((short) 2022, System.currentTimeMillis());
        LabelRecorder.getInstance().deleteFile();
    }
}
