/*
 * Wraps a 32-bit ARGB int; without alpha, the top byte is forced to 0xFF, fully opaque.
 */
package com.baidu;

public class ArgbColor {
    public int value;

    public ArgbColor() {

    }

    public ArgbColor(int color, boolean hasAlpha) {
        if (!hasAlpha) {
            value = 0xFF000000 | color;
        } else value = color;
    }
}
