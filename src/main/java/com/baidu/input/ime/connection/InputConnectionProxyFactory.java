package com.baidu.input.ime.connection;

import android.view.inputmethod.InputConnection;

public final class InputConnectionProxyFactory {

    private InputConnectionProxyFactory() {
    }

    /**
     * The connection behind a proxy that tells ImeInputConnHelper of each edit.
     */
    public static InputConnection createProxy(InputConnection connection) {
        return new SysInputConnectionProxy(connection);
    }

    /**
     * The connection itself, which may be null.
     */
    public static InputConnection createDirect(InputConnection connection) {
        return connection;
    }
}
