// Stand-in for the Live2D model runtime; it draws nothing.
package jp.live2d.error;

public class Live2DException extends Exception {

    public Live2DException(String message) {
        super(message);
    }
}
