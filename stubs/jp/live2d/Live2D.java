// Stand-in for the Live2D model runtime; it draws nothing.
package jp.live2d;

public class Live2D {

    public static final int gJu = 0;

    public static int getError() {
        return gJu;
    }
}
