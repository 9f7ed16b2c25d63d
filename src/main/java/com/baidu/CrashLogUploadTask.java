package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.BaseAPIWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CrashLogUploadTask extends UploadTask {

    public CrashLogUploadTask() {
        disableRsa();
    }

    @Override
    protected IReactiveCall<ResponseBody> createCall(byte[] data) {
        return BaseAPIWrapper.postData("bn3", "log", data);
    }

    @Override
    protected byte[] buildPayload(Context context) {
        byte[] resultData = null;
        String[] arr = FileSys.loadStrings(context, "crashlist");
        if (arr != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int count = 0;
            byte[] data = null;
            // entries come in pairs: file name, then the tag written before its data
            for(int i = 0; i < arr.length; i += 2) {
                String filePath = FilesManager.getInstance().getFilePath(arr[i]);
                if (Global.logMode != 4) {
                    FileSys.delete(filePath);
                } else if (new File(filePath).exists()) {
                    boolean isCoreDebug = arr[i].equals("core.debug.log");
                    data = FileSys.readFile(filePath, true);
                    if (data != null && data.length > 0) {
                        try {
                            data = ZipLoader.seal(data);
                            int dataLen = data.length;

                            os.write(arr[i + 1].getBytes());
                            count += 8;

                            os.write(dataLen & 0xFF);
                            os.write((dataLen >> 8) & 0xFF);
                            os.write((dataLen >> 16) & 0xFF);
                            os.write((dataLen >> 24) & 0xFF);
                            count += 4;

                            os.write(data);
                            count += dataLen;

                        } catch(Exception ignored) {
                        }
                    }
                    if (count >= 51200) {
                        break;
                    }
                }
            }
            resultData = count > 0 ? os.toByteArray() : null;
            IOUtils.closeQuietly(os);
        }
        return resultData;
    }

    @Override
    protected void onUploaded() {

    }
}
