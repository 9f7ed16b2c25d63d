// Stand-in for the Live2D model runtime; it draws nothing.
package jp.live2d.base;

public class b_2 {
}
