package com.baidu.input.common.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * One collector of each stats class, made on first use through its no-argument constructor.
 */
public final class Stats {
    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    private Stats() {
    }

    public static synchronized <T extends BaseStats> T get(Class<T> type) {
        Object instance = INSTANCES.get(type);
        if (instance == null) {
            try {
                instance = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            INSTANCES.put(type, instance);
        }
        return type.cast(instance);
    }

    public static <T extends BaseStats> T of(Class<T> type) {
        return get(type);
    }

    public static <T extends BaseStats> void prepare(Class<T> type) {
        get(type);
    }
}
