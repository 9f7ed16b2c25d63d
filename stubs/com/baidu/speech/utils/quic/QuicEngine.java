// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech.utils.quic;

public class QuicEngine {

    public static boolean useTestUrl;
    public static boolean useTurbonet;
}
