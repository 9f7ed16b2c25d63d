// Stand-in for the frame clock of the AR emotion (Live2D) engine.
package com.baidu;

public class FrameState {
}
