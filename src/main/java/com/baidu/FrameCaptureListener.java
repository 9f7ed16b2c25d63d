/*
 * Callback that receives the GL interface so the listener can read back a rendered frame.
 */
package com.baidu;

import javax.microedition.khronos.opengles.GL10;

public interface FrameCaptureListener {


    void onFrameCaptured(GL10 gl10);
}
