// Stand-in for the Live2D model runtime; it draws nothing.
package jp.live2d.framework;

public class L2DEyeBlink {
}
