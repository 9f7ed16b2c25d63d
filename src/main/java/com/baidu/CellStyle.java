/*
 * Turns a stylesheet xf element into CSS: parseStyle looks up the font and fill through StyleSheet
 * by their id attributes and keeps the number format id, and toCss joins fill, font and a fixed
 * one-pixel black border.
 */
package com.baidu;

import org.w3c.dom.Element;

public class CellStyle extends AbstractXmlParser {
    private FontStyle font;
    private FillStyle fill;
    private int numFmtId = 0;

    public String toCss() {
        StringBuilder html = new StringBuilder();
        if (fill != null) {
            html.append(fill.toCss());
        }
        if (font != null) {
            html.append(font.toCss());
        }
        html.append("border:solid #000 1px;");

        return html.toString();
    }

    public void parseStyle(Element xf) {
        rootElement = xf;
        try {
            // A missing fontId or fillId makes getAttribute return an empty string, so
            // Integer.valueOf throws and that part is left out of the CSS.
            font = StyleSheet.getFont(Integer.valueOf(
                    rootElement.getAttribute("fontId")));
        } catch (NumberFormatException nfe) {
            font = null;
        }
        try {
            fill = StyleSheet.getFill(Integer.valueOf(
                    rootElement.getAttribute("fillId")));
        } catch (NumberFormatException nfe) {
            fill = null;
        }
        try {
            numFmtId = Integer.valueOf(rootElement.getAttribute("numFmtId"));
        } catch (Exception e) {
            numFmtId = 0;
        }
    }

    public int getNumFmtId() {
        return numFmtId;
    }

}
