/*
 * Maps trigger 0, 1 or 2 to a new panel-change, idle or idle-exit config; any other value yields
 * null, which callers must check.
 */
package com.baidu.input.ime.params.event;

public class EventConfigFactory {
    public static EventConfig create(int trigger) {
        EventConfig config = null;

        switch(trigger) {
            case 0: config = new PanelChangeEventConfig(); break;
            case 1: config = new IdleEventConfig(); break;
            case 2: config = new EventConfig(2, IdleExitEvent.class); break;
            default: break;
        }

        return config;
    }
}
