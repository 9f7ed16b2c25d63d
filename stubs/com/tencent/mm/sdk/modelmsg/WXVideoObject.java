// Stand-in for the WeChat open SDK; no WeChat app is present, so nothing is sent.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {

    public String videoUrl;
}
