// Stand-in for the Live2D model runtime; draws nothing.
package jp.live2d;

public class ALive2DModel {
}
