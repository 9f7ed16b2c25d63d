/*
 * Operating icon with no server data: every field is null or zero, its key is null, and a click
 * sends key code 77 with new-year mode switched on only for that call.
 */
package com.baidu.input.ime.editor.popupdelegate.logomenu;

import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input.pub.Global;

public class LocalOperatingIcon extends OperatingIcon {

    @Override
    public void performClick() {
        if (Global.imeService.inputEventHandler != null) {
            LazyCorpusManger.setNewYearMode(true);
            Global.imeService.inputEventHandler.handleKey(77);
            LazyCorpusManger.setNewYearMode(false);
        }
    }

    @Override
    public String getOperatingKey() {
        return null;
    }


    protected LocalOperatingIcon() {
        super(null, 0, null, null, null, 0, null, null, null, null, 0, false, null, 0, null);
    }
}
