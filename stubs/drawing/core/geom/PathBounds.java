// Stand-in for the brush drawing library.
package drawing.core.geom;

import android.graphics.RectF;

public class PathBounds {

    public final RectF bounds = new RectF();
}
