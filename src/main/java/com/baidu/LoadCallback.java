/*
 * Result of an initialization: success with no data, or failure with a message.
 */
package com.baidu;

public interface LoadCallback {
    void onLoaded();

    void onError(String message);
}
