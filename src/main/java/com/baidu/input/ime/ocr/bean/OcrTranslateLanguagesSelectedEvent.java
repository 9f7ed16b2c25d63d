package com.baidu.input.ime.ocr.bean;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;

/**
 * The type Ocr translate languages selected event.
 *
 */
public class OcrTranslateLanguagesSelectedEvent implements IEvent {
    /**
     * resultBean is final and assigned once; a null bean is passed through unchanged.
     */
    final WheelLangSelectedBean resultBean;

    public OcrTranslateLanguagesSelectedEvent(WheelLangSelectedBean resultBean) {
        this.resultBean = resultBean;
    }

    /**
     * Gets selected result.
     *
     * @return the selected result
     */

    public WheelLangSelectedBean getSelectedResult() {
        return resultBean;
    }

    /**
     * This event always reports itself as not sticky.
     */
    @Override
    public boolean isSticky() {
        return false;
    }
}
