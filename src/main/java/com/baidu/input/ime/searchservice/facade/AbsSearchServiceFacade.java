/*
 * The base constructor calls initStrategy before any subclass field initializer or constructor
 * body runs.
 */
package com.baidu.input.ime.searchservice.facade;

public abstract class AbsSearchServiceFacade {

    public AbsSearchServiceFacade() {
        initStrategy();
    }

    protected abstract void initStrategy();
}
