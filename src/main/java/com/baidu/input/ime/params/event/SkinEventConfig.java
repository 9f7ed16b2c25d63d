/*
 * Event config that also reads skin settings: getParamNames lists the setting keys, and loadConfig
 * takes a type number, which both subclasses treat as a position in that list, together with the
 * raw bytes and their length.
 */
package com.baidu.input.ime.params.event;

public abstract class SkinEventConfig extends EventConfig {
    public SkinEventConfig(int configType, Class<? extends BasicEvent> eventClass) {
        super(configType, eventClass);
    }

    public abstract String[] getParamNames();
    public abstract void loadConfig(int type, byte[] content, int length);
}
