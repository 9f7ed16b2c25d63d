// Stand-in for the WeChat open SDK; no WeChat app is present, so nothing is sent.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
