/*
 * Adapts an AbsLinkHandler to IRequestCommand: start connects, stop sets the handler's cancelled
 * flag, and getFailCode derives a code from the handler's result and exception.
 */
package com.baidu.input.network.task;

import com.baidu.input.network.AbsLinkHandler;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class LinkHandlerRequestCommand implements IReqConsts, IRequestCommand {
    private AbsLinkHandler handler;

    public LinkHandlerRequestCommand(AbsLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void start() {
        handler.connect();
    }

    @Override
    public void stop() {
        handler.setCancelled(true);
    }

    @Override
    public int getFailCode() {
        return resolveFailCode(handler);
    }

    /**
     * A null handler and HTTP 200 or 206 give 0, 404 gives 4, -1 gives 1, and any other status
     * gives 3. Any recorded exception then overrides the status: timeout, socket and unknown-host
     * errors give 2, and anything else gives 1, so a 500 with a SocketTimeoutException yields 2.
     */
    public static int resolveFailCode(AbsLinkHandler handler) {
        int result = 0;
        if (handler != null) {
            switch (handler.getResultCode()) {
                case HttpURLConnection.HTTP_NOT_FOUND :
                    result = 4;
                    break;
                case HttpURLConnection.HTTP_OK :
                case HttpURLConnection.HTTP_PARTIAL :
                    break;
                case -1:
                    result = 1;
                    break;
                default :
                    result = 3;
                    break;
            }

            Throwable cause = handler.getException();
            if (cause != null) {
                if (cause instanceof SocketTimeoutException) {
                    result = 2;
                } else if (cause instanceof SocketException) {
                    result = 2;
                } else if (cause instanceof UnknownHostException) {
                    result = 2;
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }
}
