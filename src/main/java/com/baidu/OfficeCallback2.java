/*
 * Callbacks for the viewer's lifecycle: ready, error message and close.
 */
package com.baidu;

public interface OfficeCallback2 {

    void onReady();

    void onError(String error);

    void onClose();
}
