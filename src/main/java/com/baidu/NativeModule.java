package com.baidu;

/**
 * A native module that card templates call by its name.
 */
public interface NativeModule {
    String getName();
}
