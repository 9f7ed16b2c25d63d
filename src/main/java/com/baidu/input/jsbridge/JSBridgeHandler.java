package com.baidu.input.jsbridge;

/**
 * Answers one named call from the page's script; the answer goes back through the function.
 */
public interface JSBridgeHandler {
    void handler(String data, CallBackFunction function);
}
