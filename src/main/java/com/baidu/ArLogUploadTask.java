package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.BaseAPIWrapper;
import com.baidu.input.pub.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

public class ArLogUploadTask extends UploadTask {

    private String lastFilePath;

    public ArLogUploadTask() {
        disableRsa();
    }

    @Override
    protected IReactiveCall<ResponseBody> createCall(byte[] data) {
        return BaseAPIWrapper.postData("bn3", "log", data);
    }

    @Override
    protected byte[] buildPayload(Context context) {
        byte[] resultData = null;
        String arlogDirPath = FilesManager.getInstance().getDirPath("arlog");
        File dirFile = new File(arlogDirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files.length > 0) {
                Arrays.sort(files, (o1, o2) -> {
                    String name1 = o1.getName();
                    String name2 = o2.getName();
                    return name1.compareTo(name2);
                });
                lastFilePath = files[0].getAbsolutePath();
                byte[] data = FileUtils.readBytes(lastFilePath);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if (data != null && data.length > 0) {
                    try {
                        data = Global.cipher.AESEncrypt(data);
                        int dataLen = data.length;
                        os.write("ARERRLOG".getBytes());
                        os.write(dataLen & 0xFF);
                        os.write((dataLen >> 8) & 0xFF);
                        os.write((dataLen >> 16) & 0xFF);
                        os.write((dataLen >> 24) & 0xFF);
                        os.write(data);
                    } catch(Exception ignored) {
                    }
                }
                resultData = os.toByteArray();
                IOUtils.closeQuietly(os);
                if (resultData == null || resultData.length == 0) {
                    resultData = null;
                }
            }
        }
        return resultData;
    }


    @Override
    protected void onUploaded() {
        FileUtils.delete(lastFilePath);
    }
}
