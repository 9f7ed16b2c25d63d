// Stand-in for the Live2D model runtime; draws nothing.
package jp.live2d.error;

public class Live2DException extends Exception {
}
