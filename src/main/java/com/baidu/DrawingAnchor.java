/*
 * Reads a drawing anchor's zero-based col, colOff, row and rowOff and turns them into a pixel
 * point. setColumns and setRows must come before computePoint, which takes x from column widths,
 * or 72 pixels per column without them, and y from the heights of rows above, adding both offsets
 * converted from EMU.
 */
package com.baidu;

import android.graphics.Point;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * Drawing anchor point
 */

public class DrawingAnchor extends AbstractXmlParser {
    private ColumnInfo columns;
    private List<TableRow> rows;

    // zero-based indices
    private int  col, colOff, row, rowOff;

    public void setColumns(ColumnInfo cols) {
        columns = cols;
    }
    public void setRows(List<TableRow> rws) {
        rows = rws;
    }

    public void parseAnchor(Element anchor) throws XPathExpressionException {
        rootElement = anchor;
        // A missing child leaves its field unchanged, 0 for a new anchor; non-numeric text throws
        // NumberFormatException.
        contextElement =  (Element) xpath.evaluate("./col", rootElement, XPathConstants.NODE);
        if (contextElement != null) {
            col = Integer.valueOf(contextElement.getTextContent());
        }

        contextElement =  (Element) xpath.evaluate("./colOff", rootElement, XPathConstants.NODE);
        if (contextElement != null) {
            colOff = Integer.valueOf(contextElement.getTextContent());
        }

        contextElement = (Element) xpath.evaluate("./row", rootElement, XPathConstants.NODE);
        if (contextElement != null) {
            row = Integer.valueOf(contextElement.getTextContent());
        }

        contextElement = (Element) xpath.evaluate("./rowOff", rootElement, XPathConstants.NODE);
        if (contextElement != null) {
            rowOff = Integer.valueOf(contextElement.getTextContent());
        }
    }

    public void reset() {
        columns = null;
        rows = null;
    }

    /**
     * @return the top-left point of this anchor from top-left
     */
    public Point computePoint() {
        Point point = new Point();

        if (columns == null) { //default column width of 72px
            point.x = (int) (72f * (float) col + OfficeFileUtils.emuToPx(colOff));
        } else {
            // Anchor columns are zero-based while ColumnInfo is one-based, hence col + 1.
            point.x = columns.pixelOffset(col + 1) + OfficeFileUtils.emuToPx(colOff);
        }

        // Example: row 2 over heights 20 and 30 gives y = 50 before rowOff. Rows past the list use
        // the first row's default height, so rows must be non-empty when row is above 0.
        for (int idx = 0; idx < row; idx++) {
            if (idx < rows.size()) {
                TableRow prev = rows.get(idx);
                point.y += prev.getHeight();
            } else { //outside data region
                point.y += rows.get(0).getDefaultHeight();
            }
        }
        point.y += OfficeFileUtils.emuToPx(rowOff);

        return point;
    }
}
