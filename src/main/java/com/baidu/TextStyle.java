/*
 * Text settings that default to the normal default typeface at size 8.
 */
package com.baidu;

import android.graphics.Typeface;

public class TextStyle {
    Typeface typeface;
    int textSize;

    public TextStyle() {
        this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        this.textSize = 8;
    }
}
