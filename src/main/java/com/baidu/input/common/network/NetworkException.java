package com.baidu.input.common.network;

/**
 * A failed request, with the server's code and message.
 */
public class NetworkException extends Exception {
    private final int code;

    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
