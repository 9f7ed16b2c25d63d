// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech;

import java.io.InputStream;

// Records nothing: the stream is at its end at once.
public class MicrophoneInputStream extends InputStream {

    private final int sampleRate;

    public MicrophoneInputStream(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public int read() {
        return -1;
    }
}
