/*
 * Static registry from string keys to IViewContainer instances. The static block registers a
 * candidate-area container and a keyboard container, and registering an existing key replaces its
 * entry.
 */
package com.baidu.input.view.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewContainer {
    private static Map<String, IViewContainer> containers = new ConcurrentHashMap<String, IViewContainer>(2);

    static {
        registerViewContainer("KEY_CAND", new CandViewContainer());
        registerViewContainer("KEY_INPUT", new InputViewContainer());
    }

    public static IViewContainer getViewContainer(String token) {
        return containers.get(token);
    }

    public static void registerViewContainer(String token, IViewContainer container) {
        containers.put(token, container);
    }
}
