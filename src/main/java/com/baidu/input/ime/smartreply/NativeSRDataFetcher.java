package com.baidu.input.ime.smartreply;

import com.baidu.input.ime.cloudinput.manage.ICloudCallback;

/**
 * The local source. The input core offers no reply call, so it reports no result.
 */
public class NativeSRDataFetcher extends AbsSRDataFetcher {

    public NativeSRDataFetcher(int sessionId, String message, ICloudCallback<SmartReplyResult> callback) {
        super(sessionId, message, callback);
    }

    @Override
    protected void fetch() {
        callback.onResult(sessionId, null);
    }
}
