/*
 * Empty type implemented by SoftPopupWindow and SoftPopupWindowAdapter.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

public interface ISoftPopupWindow {

}
