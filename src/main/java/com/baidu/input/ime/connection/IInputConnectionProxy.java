package com.baidu.input.ime.connection;

import android.view.inputmethod.InputConnection;

/**
 * An InputConnection that stands in front of the editor's connection.
 */
public interface IInputConnectionProxy {

    InputConnection getConnection();
}
