package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * Module registry: each interface is paired with its implementing class, and the module is built
 * on first request and shared from then on.
 */
public class ServiceLocator2 {

    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new HashMap<>();
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    public static synchronized <T> void register(Class<T> type, Class<? extends T> implementation) {
        IMPLEMENTATIONS.put(type, implementation);
    }

    public static synchronized <T> T get(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            Class<?> implementation = IMPLEMENTATIONS.get(type);
            if (implementation == null) {
                return null;
            }
            try {
                instance = implementation.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create module " + implementation.getName(), e);
            }
            INSTANCES.put(type, instance);
        }
        return type.cast(instance);
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }
}
