package com.baidu.input.ime.connection;

import android.view.inputmethod.InputConnection;

import com.baidu.aiboard.ImeService;

/**
 * Chooses the connection the service types into: the fake connection of an in-keyboard editor
 * while one is set (mode 1), else the editor's own connection (mode 0).
 */
public class InputConnectionWrapper {

    private final ImeService service;

    public InputConnectionWrapper(ImeService service) {
        this.service = service;
    }

    public int getMode() {
        return service.getFakeInputConnection() != null ? 1 : 0;
    }

    public InputConnection getCurrentInputConnection() {
        InputConnection fake = service.getFakeInputConnection();
        return fake != null ? fake : service.getSysConnection();
    }
}
