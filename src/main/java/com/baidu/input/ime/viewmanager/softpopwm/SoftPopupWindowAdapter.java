/*
 * ISoftPopupWindow implementation with no members of its own.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

public class SoftPopupWindowAdapter implements ISoftPopupWindow {

}
