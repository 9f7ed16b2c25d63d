// Stand-in for the brush drawing library.
package drawing.core;

import android.graphics.Color;

public class DrawDefaults {

    public static final DrawDefaults DEFAULT = new DrawDefaults(Color.BLACK);

    private final int color;

    public DrawDefaults(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
