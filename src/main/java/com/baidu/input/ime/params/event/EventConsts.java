/*
 * Names for triggers 0 to 2, in the same order as the factory's switch.
 */
package com.baidu.input.ime.params.event;

public class EventConsts {
    public static final String[] triggerNames = {
            "PANEL_CHANGE",
            "IDLE",
            "IDLE_EXIT",
    };
}
