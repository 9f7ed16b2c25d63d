/*
 * Callbacks AbsImeParentContainer uses for readiness, window show and visibility.
 */
package com.baidu.input.ime.viewmanager.container;

public interface IImeParentContainer {
    void notifyWindowShow();
    boolean isServiceReady();
    void onWindowVisibilityChanged(int visibility);
}
