package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values a card's scripts run with.
 */
public class ScriptContext {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
