/*
 * Contract for delivering operating-platform results and supplying user and operating data.
 */
package com.baidu.input.ime.event;

public interface IOperatingCallback {

    void onOperatingResult(String data);

    String getUserInfo();

    String getOperatingData();
}
