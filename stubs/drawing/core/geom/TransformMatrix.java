// Stand-in for the brush drawing library.
package drawing.core.geom;

public class TransformMatrix {
}
