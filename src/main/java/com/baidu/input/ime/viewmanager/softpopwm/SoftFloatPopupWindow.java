/*
 * SoftPopupWindow subclass adding nothing; it inherits the layout forwarding.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

public class SoftFloatPopupWindow extends SoftPopupWindow {
}
