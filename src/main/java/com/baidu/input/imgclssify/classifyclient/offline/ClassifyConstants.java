/*
 * Integer states for classifier SDK setup: not started, running, finished.
 */
package com.baidu.input.imgclssify.classifyclient.offline;

public interface ClassifyConstants {
    int SDK_NOT_INIT = 0;
    int SDK_INIT_RUNNING = 1;
    int SDK_INIT_END = 2;
}
