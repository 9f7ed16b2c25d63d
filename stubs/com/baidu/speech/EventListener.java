// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
