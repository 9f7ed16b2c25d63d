/*
 * Supplies the base input lifecycle observer and exposes the editor's current InputConnection and
 * a shared InputConnectionServiceImpl. The service object is only built inside createObserver, so
 * getInputConnectionService returns null and setInputEventHandler does nothing until
 * createLifecycleObserver has run. setFakeInputConnection goes to the global IME service, not to
 * this module's service.
 */
package com.baidu.input.cocomodule.input;

import android.app.Application;
import android.view.inputmethod.InputConnection;

import com.baidu.input.inputconnection.InputConnectionServiceImpl;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.Global;

public class BaseInputModule extends ImeLifecycleModule implements IBaseInput {

    private InputConnectionServiceImpl inputConnectionService;

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService imeService) {
        return createObserver(imeService);
    }

    @Override
    public void onAttach(Application application) {
        super.onAttach(application);
    }

    @Override
    public InputConnection getInputConnection() {
        return getImeService().getCurrentInputConnection();
    }


    @Override
    public InputConnectionServiceImpl getInputConnectionService() {
        return inputConnectionService;
    }

    @Override
    public void setInputEventHandler(InputConnectionServiceInterface connectionService) {
        // Calls made before createObserver has built the service are silently dropped.
        if (inputConnectionService != null) {
            inputConnectionService.setDelegate(connectionService);
        }
    }

    protected ImeBaseObserver createObserver(ObservableImeService imeService) {
        // Each call replaces the service, so any delegate set earlier through setInputEventHandler
        // is lost.
        inputConnectionService = new InputConnectionServiceImpl();
        return new ImeBaseObserver(imeService);
    }

    @Override
    public void setFakeInputConnection(InputConnection fakeInputConnection) {
        Global.imeService.setFakeInputConnection(fakeInputConnection);
    }
}
