package com.baidu.input.ime.international.model;

/**
 * Resources of a keyboard (keymaps, their loaders) kept by keymap code.
 */
public interface IResourceCache<T> {

    T get(int code);

    /**
     * Keeps value under code; false when code is outside the cache.
     */
    boolean put(int code, T value);

    int capacity();
}
