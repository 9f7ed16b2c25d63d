/*
 * Declares a module, parameterized by T, that is set up through init with a ModuleContext.
 */
package com.baidu;

public interface Module<T> {

    void init(ModuleContext moduleContext);

}
