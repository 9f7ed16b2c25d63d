// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech.asr;

public class EventManagerAsr {

    public static String getSDKVersion() {
        return "0";
    }
}
