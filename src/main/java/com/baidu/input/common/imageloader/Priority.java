package com.baidu.input.common.imageloader;

/**
 * IMMEDIATE loads start at once; NORMAL loads wait for a free slot of the shared loader threads.
 */
public enum Priority {
    IMMEDIATE,
    NORMAL
}
