// Stand-in for the texture upload of the Live2D engine: nothing is uploaded, and the texture id
// is 0.
package com.baidu;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public final class TextureLoader {
    private TextureLoader() {
    }

    public static int loadTexture(GL10 gl, InputStream in, boolean mipmap) {
        return 0;
    }
}
