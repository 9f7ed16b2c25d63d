package com.baidu.input.ime.smartreply;

import com.baidu.input.ime.cloudinput.manage.ICloudCallback;

/**
 * One source of reply suggestions for a message. It reports to the callback under the session id
 * it was made with, and remembers whether it has started.
 */
public abstract class AbsSRDataFetcher implements Runnable {
    protected final int sessionId;
    protected final String message;
    protected final ICloudCallback<SmartReplyResult> callback;
    private volatile boolean started;

    public AbsSRDataFetcher(int sessionId, String message, ICloudCallback<SmartReplyResult> callback) {
        this.sessionId = sessionId;
        this.message = message;
        this.callback = callback;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void run() {
        started = true;
        fetch();
    }

    protected abstract void fetch();
}
