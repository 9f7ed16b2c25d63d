package com.baidu.input.jsbridge;

/**
 * Answers calls that name no registered handler with an empty reply.
 */
public class DefaultHandler implements JSBridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
