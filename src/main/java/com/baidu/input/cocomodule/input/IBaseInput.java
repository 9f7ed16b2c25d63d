/*
 * Contract for reaching the current editor connection and the shared connection service, and for
 * routing input events or a substitute connection into them.
 */
package com.baidu.input.cocomodule.input;

import android.view.inputmethod.InputConnection;

import com.baidu.input.inputconnection.InputConnectionServiceImpl;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;

public interface IBaseInput {
    InputConnection getInputConnection();

    InputConnectionServiceImpl getInputConnectionService();

    void setInputEventHandler(InputConnectionServiceInterface connectionService);

    /**
     * 设置假的InputConnection.
     */
    void setFakeInputConnection(InputConnection fakeInputConnection);
}
