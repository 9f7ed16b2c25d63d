/*
 * Holds column ranges from a cols element, keyed by their one-based first column. parseCols
 * converts widths through OfficeFileUtils and tracks the largest max; truncate clips ranges to the
 * columns the rows use. pixelOffset and totalWidth walk columns from 1, jumping over a range
 * starting at the current column and counting 72 pixels for any column starting none.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Column element<br/>
 * Contains information about columns
 */
public class ColumnInfo extends AbstractXmlParser {
    /**
     * One-based <code>max</code>th column
     */
    private int maxCol = 0;
    /**
     * Only a range's min is a key, so looking up a column inside a range after its start returns
     * null.
     */
    private Map<Integer, ColRange> colMap;

    public ColumnInfo() {
        colMap = new HashMap<>();
    }

    public void clear() {
        colMap.clear();
    }

    public void parseCols(Element cols) {
        rootElement = cols;
        childNodes = rootElement.getElementsByTagName("col");
        for (int i = 0; i < childNodes.getLength(); i++) {
            contextElement = (Element) childNodes.item(i);
            ColRange range = new ColRange();
            try {
                // A col missing min, max or width is skipped before maxCol or the map is touched;
                // a repeated min replaces the earlier range.
                range.min = Integer.valueOf(contextElement.getAttribute("min"));
                range.max = Integer.valueOf(contextElement.getAttribute("max"));

                float colWidth = Float.valueOf(contextElement.getAttribute("width"));
                range.width = OfficeFileUtils.toExcelColumnWidth(colWidth);

                maxCol = Math.max(maxCol, range.max);
                colMap.put(range.min, range);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public int getMaxCol() {
        return maxCol;
    }

    /**
     * Normalize the maximum column up to the given argument
     *
     * @param max One-based maximum column index used by the rows
     */
    public void truncate(int max) {
        // Removal is deferred because removing from keySet while iterating would throw
        // ConcurrentModificationException. With max 4, range 2..10 becomes 2..4 and range 6..8 is
        // dropped.
        List<Integer> removal = new ArrayList<>();
        for (Integer key : colMap.keySet()) {
            if (key > max) {
                removal.add(key);
            } else {
                ColRange range = colMap.get(key);
                range.max = Math.min(range.max, max);
            }
        }

        for (Integer idx : removal) {
            colMap.remove(idx.intValue());
        }
    }

    /**
     * @return the x-coordinate of the left offset from the sheet origin (0,0) in pixels
     */
    public int pixelOffset(int col) {
        int offset = 0;
        // Example: range 1..3 of width 50, col 5: i=1 adds 150 and jumps to 3, column 4 adds 72,
        // result 222. For col 3 it adds 50 * 2 = 100. Each product is narrowed to int.
        for (int i = 1; i < col; i++) {
            ColRange range = getCol(i);
            if (range == null) { //not in range
                offset += 72f;
            } else if (col > range.max) {
                offset += range.width * range.span();
                i = range.max;
            } else {    //within same range
                offset += range.width * (col - range.min);
                i = col - 1;
            }
        }

        return offset;
    }

    public ColRange getCol(int idx) {
        return colMap.get(idx);
    }

    /**
     * @return the summed column width in pixels
     */
    public float totalWidth() {
        float w = 0;
        int last = 0;
        for (ColRange range : colMap.values()) {
            last = Math.max(last, range.max);
        }
        // Example: ranges 1..3 at width 50 and 5..5 at width 20 give 150 + 72 + 20 = 242.
        for (int i = 1; i <= last; i++) {
            ColRange col = getCol(i);
            if (col != null) {
                w += (col.width * (float) col.span());
                i = col.max;
            } else {
                w += (72f * 1f);
            }
        }

        return w;
    }

    public class ColRange {
        //one-based range
        public int min;
        public int max;

        public float width;

        public int span() {
            return max - min + 1;
        }
    }
}
