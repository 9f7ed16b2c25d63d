/*
 * Callbacks that the presenter uses to return nearby-place results or an error message.
 */
package com.baidu.input.ime.smartreply.lbs;

import java.util.List;

public interface ISmartReplyLBS {
    void onResult(String mapUrl, String centerAddress, List<SmartReplyLBSInfo> list);

    void onError(String msg);
}
