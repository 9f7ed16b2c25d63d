/*
 * Non-sticky event that wraps a suggestion bean. Both getters read from that bean on every call
 * instead of copying its values at construction, so they report the bean's current state.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.searchservice.bean.SuggestEventBean;

public class SuggestResultEvent implements IEvent {

    final SuggestEventBean suggestBean;

    public SuggestResultEvent(SuggestEventBean suggestBean) {
        this.suggestBean = suggestBean;
    }

    public CloudOutputService[] getCloudOutputServices() {
        return suggestBean.getCloudOutputServices();
    }

    public boolean isToClose() {
        return suggestBean.isToClose();
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
