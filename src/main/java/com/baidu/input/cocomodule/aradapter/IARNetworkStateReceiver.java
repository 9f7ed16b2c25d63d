/*
 * Gets the connect and disconnect events forwarded from the input method's network listener.
 */
package com.baidu.input.cocomodule.aradapter;

public interface IARNetworkStateReceiver {
    void onNetworkConnected();

    void onNetworkDisconnected();
}
