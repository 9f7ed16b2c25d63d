/*
 * Exposes an integer count and a way to reset it.
 */
package com.baidu;

public interface Counter {

    int getCount();

    void reset();

}
