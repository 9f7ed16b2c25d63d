// Stand-in for the WeChat open SDK; no WeChat app is present, so nothing is sent.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;
    public int contentLengthLimit;

    public void setFilePath(String path) {
        filePath = path;
    }

    public void setContentLengthLimit(int limit) {
        contentLengthLimit = limit;
    }
}
