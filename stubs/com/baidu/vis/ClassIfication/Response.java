// Stand-in for the image classification SDK; it classifies nothing.
package com.baidu.vis.ClassIfication;

public class Response {

    public int classNum;
    public float[] classProb = new float[0];
}
