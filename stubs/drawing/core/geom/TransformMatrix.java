// Stand-in for the brush drawing library.
package drawing.core.geom;

import android.graphics.Matrix;

public class TransformMatrix {

    private final Matrix matrix = new Matrix();

    public void rotate(double theta) {
        matrix.preRotate((float) Math.toDegrees(theta));
    }

    public void translate(double dx, double dy) {
        matrix.preTranslate((float) dx, (float) dy);
    }

    public void scale(double sx, double sy) {
        matrix.preScale((float) sx, (float) sy);
    }
}
