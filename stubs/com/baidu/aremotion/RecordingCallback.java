// Stand-in for the AR emotion rendering engine; it renders nothing.
package com.baidu.aremotion;

public interface RecordingCallback {

    void onDataReceived(byte[] data, int a, int b, int c, boolean keyFrame);
}
