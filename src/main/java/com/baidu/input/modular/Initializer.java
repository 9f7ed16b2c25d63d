package com.baidu.input.modular;

import com.baidu.CoreModuleRegistry;
import com.baidu.EmotionModuleRegistry;
import com.baidu.ServiceLocator2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registers the modules that a service runs with. The module classes are made known to the
 * locator once per process; each module is bound to the service when the service is created.
 */
public final class Initializer {

    private static final Set<Class<?>> registered = new CopyOnWriteArraySet<>();
    private static boolean registriesReady;

    private Initializer() {
    }

    public static synchronized void ensureRegistries() {
        if (!registriesReady) {
            registriesReady = true;
            CoreModuleRegistry.init();
            EmotionModuleRegistry.init();
        }
    }

    public static void register(ObservableImeService service, Class<?> moduleInterface) {
        ensureRegistries();
        registered.add(moduleInterface);
        service.addModule(moduleInterface);
    }

    public static boolean isModuleAvailable(Class<?> moduleInterface) {
        return registered.contains(moduleInterface)
                && ServiceLocator2.get(moduleInterface) != null;
    }
}
