/*
 * Non-sticky event that passes a wheel language selection result to bus listeners;
 * getSelectedResult returns exactly the bean given to the constructor.
 */
package com.baidu.input.ime.searchservice.event;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;

public class LanguagesSelectedResultEvent implements IEvent {

    final WheelLangSelectedBean resultBean;

    public LanguagesSelectedResultEvent(WheelLangSelectedBean resultBean) {
        this.resultBean = resultBean;
    }

    public WheelLangSelectedBean getSelectedResult() {
        return resultBean;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
