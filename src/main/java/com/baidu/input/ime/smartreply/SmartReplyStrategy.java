/*
 * Cloud request strategy for smart replies that sends a fixed payload and reports results from the
 * shared cloud data manager. buildText ignores the input bar state and returns the data given at
 * construction. notifyResult passes CloudDataManager's AI reply data to the callback, tagged with
 * the request type. The strategy never skips and has zero delay, so each request goes out at once.
 */
package com.baidu.input.ime.smartreply;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.AbsCloudStrategy;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.ICloudCallback;
import com.baidu.input.ime.inputbar.InputBarState;

/*
 * 智能回复请求策略
 */

public class SmartReplyStrategy extends AbsCloudStrategy<CloudOutputService[]> {
    /**
     * Copy of the type given to the base class, used to tag results in notifyResult.
     */
    private int cloudType;
    private String data;

    SmartReplyStrategy(ICloudCallback<CloudOutputService[]> callback, int strategy,
            int type, String data) {
        super(callback, strategy, type);
        this.data = data;
        cloudType = type;
    }

    @Override
    public String buildText(InputBarState state) {
        return data;
    }

    @Override
    public void onInput(String state) {

    }

    @Override
    public void prepareRequest() {

    }

    @Override
    public void notifyResult() {
        callback.onResult(cloudType, CloudDataManager.getInstance().getAIReplyData());
    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    public CloudOutputService[][] getResultArray() {
        return null;
    }

    @Override
    public CloudOutputService[][] getResults() {
        return getResultArray();
    }
}
