package com.baidu.input.ime.searchservice.acs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the accessibility search replies until the statistics upload has sent them.
 */
public class AcsDataCollector {

    private static final int MAX_SIZE = 50;
    private static final List<JSONObject> cache = new ArrayList<>();

    public static synchronized void collect(JSONObject reply) {
        if (cache.size() >= MAX_SIZE) {
            cache.remove(0);
        }
        cache.add(reply);
    }

    public static synchronized void clearCache() {
        cache.clear();
    }
}
