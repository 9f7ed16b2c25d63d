/*
 * A single availability check shared by the search facades and their strategies.
 */
package com.baidu.input.ime.searchservice.facade;

public interface ISearchFacade {

    /**
     * 是否可用，如果不可用，采用默认实现
     */
    boolean isAvailable();
}
