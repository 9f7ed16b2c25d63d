package com.baidu.input.inputconnection;

/**
 * The input connection service that the modules see; it hands each call to the delegate that
 * the keyboard has set, and drops it while none is set.
 */
public class InputConnectionServiceImpl implements InputConnectionServiceInterface {

    private InputConnectionServiceInterface delegate;

    public void setDelegate(InputConnectionServiceInterface delegate) {
        this.delegate = delegate;
    }

    @Override
    public void commitText(String text) {
        if (delegate != null) {
            delegate.commitText(text);
        }
    }
}
