/*
 * parseColor prefers the rgb attribute. Otherwise it resolves the theme index through
 * ThemeColorParser, may prepend a two-digit alpha derived from tint, and convertColor turns six
 * hex digits into rgb() and eight into rgba(). getColor returns an empty string when nothing
 * converted.
 */
package com.baidu;

import android.text.TextUtils;

import org.w3c.dom.Element;

/**
 * Reads an rgb or theme (with tint) color attribute
 * and converts it to a CSS rgb()/rgba() string.
 */
public class ColorParser extends AbstractXmlParser {
    private String color;

    private String convertColor(String argb) {
        String html = null;
        // "FF8000" gives rgb(255,128,0); any other length or non-hex digit leaves null.
        if (argb.length() == 6) {
            try {
                String red = argb.substring(0, 2);
                String green = argb.substring(2, 4);
                String blue = argb.substring(4, 6);
                html = "rgb("
                        + Integer.parseInt(red, 16)
                        + "," + Integer.parseInt(green, 16)
                        + "," + Integer.parseInt(blue, 16) + ")";
            } catch (NumberFormatException e) {
            }
        } else if (argb.length() == 8) {
            try {
                String alpha = argb.substring(0, 2);
                String red = argb.substring(2, 4);
                String green = argb.substring(4, 6);
                String blue = argb.substring(6, 8);
                // Alpha comes first and is scaled to 0..1: "80FF0000" gives
                // rgba(255,0,0,0.50196...).
                html = "rgba("
                        + Integer.parseInt(red, 16)
                        + ","
                        + Integer.parseInt(green, 16)
                        + ","
                        + Integer.parseInt(blue, 16) + ","
                        + (Integer.parseInt(alpha, 16) * 1. / 255)
                        + ")";
            } catch (NumberFormatException e) {
            }
        }

        return html;
    }

    public String getColor() {
        return color != null ? color : "";
    }

    public void parseColor(Element clr) {
        rootElement = clr;
        color = rootElement.getAttribute("rgb");

        if (TextUtils.isEmpty(color)) {
            color = rootElement.getAttribute("theme");
            if (!TextUtils.isEmpty(color)) {
                try {
                    //0-9, A-F, a-f
                    color = ThemeColorParser.getColorScheme(Integer.valueOf(color)).getRgb();
                    //-1.0 to 1.0
                    String tint = rootElement.getAttribute("tint");
                    // When tint is absent getAttribute returns an empty string, Float.valueOf
                    // throws, and the six-digit color converts to rgb().
                    if (tint != null) {
                        try {
                            // Traced: tint 0 gives 255 - 127 = 128, hex "80"; tint 1 gives 0,
                            // padded to "00"; tint -1 gives 256, hex "100", whose three digits add
                            // no prefix.
                            int lum = (int) (255f - ((Float.valueOf(tint) + 1f) * 128f - 1f));
                            String prefix = Integer.toHexString(lum);

                            if (prefix.length() == 1) {
                                color = "0" + prefix + color;
                            } else if (prefix.length() == 2) {
                                color = prefix + color;
                            }
                        } catch (NumberFormatException ne) {
                        }
                    }
                    color = convertColor(color);    //convert
                } catch (Exception e) {
                    // Any failure in the theme lookup, including a non-numeric theme index, leaves
                    // no color.
                    color = null;
                }
            }
        } else {
            color = convertColor(color);
        }

    }
}
