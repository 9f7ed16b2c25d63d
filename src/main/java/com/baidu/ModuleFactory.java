/*
 * A single shared factory that creates a module by reflection and then calls init on it with the
 * given context.
 */
package com.baidu;

/**
 * Description: 适用于模块的创建工厂
 */

public final class ModuleFactory {
    public static ModuleFactory instance = new ModuleFactory();

    private ModuleFactory() {
    }


    /**
     * 创建模块，创建失败时返回 null
     */
    public final <T extends Module<? extends CrashRecord>> T createModule(ModuleContext moduleContext, Class<T> classType) {

        T moduleInstance = null;
        try {
            // Needs an accessible no-argument constructor. If instantiation throws either caught
            // exception, the trace is printed and null is returned, so callers must check for
            // null.
            moduleInstance = classType.newInstance();
            moduleInstance.init(moduleContext);

        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return moduleInstance;
    }


}
