/*
 * Callback that SoftPopupWindow invokes on each global layout pass.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

public interface ISoftLayoutChangeListener {
    void onSoftLayoutChanged();
}
