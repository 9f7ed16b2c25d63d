// Stand-in for the Live2D model runtime; it draws nothing.
package jp.live2d.a;

public class a_2 {
}
