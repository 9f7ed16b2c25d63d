/*
 * Observer of the IME service for this module. It passes the service to the observer base class
 * and returns null from getExecutor.
 */
package com.baidu.input.skyhandwriting;

import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ObservableImeService;

import java.util.concurrent.ExecutorService;

public class SkyObserver extends ImeAbstractObserver {
    /**
     * Constructor.
     *
     * @param service the IME service.
     */
    public SkyObserver(ObservableImeService service) {
        super(service);
    }

    @Override
    protected ExecutorService getExecutor() {
        return null;
    }
}
