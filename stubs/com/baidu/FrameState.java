// Stand-in for the frame clock of the AR emotion (Live2D) engine: counts the frames begun.
package com.baidu;

public class FrameState {
    private long frames;

    void advance() {
        frames++;
    }

    public long getFrameCount() {
        return frames;
    }
}
