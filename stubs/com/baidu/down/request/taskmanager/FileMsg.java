// Stand-in for the download manager SDK.
package com.baidu.down.request.taskmanager;

import java.util.Map;

public class FileMsg {

    public String mUrl;
    public long mId;
    public String mSavePath;
    public String mFileName;
    public boolean mKeepNameAndPath;

    public FileMsg(String url, long id, String savePath, String fileName, String mimeType, boolean visible,
                   Map<?, ?> params, long current, long total, String etag) {
        mUrl = url;
        mId = id;
        mSavePath = savePath;
        mFileName = fileName;
    }
}
