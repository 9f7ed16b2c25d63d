/*
 * Declares no methods; it only nests an empty LayoutParams class.
 */
package com.baidu.input.ime.viewmanager.softpopwm;

public interface ISoftPopwinManager {

    class LayoutParams {

    }
}
