package com.baidu.input.ime.smartreply;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.ICloudCallback;
import com.baidu.input.ime.searchservice.acs.AcsHandler;

/**
 * The cloud source: sends the message as an AI reply request (type 5) and turns the returned
 * services into a result for the session.
 */
public class CloudSRDataFetcher extends AbsSRDataFetcher {
    private final int strategy;

    public CloudSRDataFetcher(int sessionId, AcsHandler.AcsResult acsResult, String message, int strategy,
            ICloudCallback<SmartReplyResult> callback) {
        super(sessionId, message, callback);
        this.strategy = strategy;
    }

    @Override
    protected void fetch() {
        new CloudRequester().request(new SmartReplyStrategy(new ICloudCallback<CloudOutputService[]>() {
            @Override
            public void onResult(int type, CloudOutputService[] services) {
                callback.onResult(sessionId, SmartReplyResult.fromCloudServices(sessionId, services, message));
            }
        }, strategy, 5, message));
    }
}
