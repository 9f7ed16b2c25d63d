package com.baidu;

import android.graphics.Point;

/**
 * {@link TableCell} with rowspan/colspan attributes
 */
public class MergedCellHtml extends TableCell {
    public MergedCellHtml(int c, int r, MergedCells m) {
        col = c;
        row = r;
        merges = m;
    }

    /**
     * @return either a td element with ending tag or null
     */
    @Override
    public String toHtml() {
        Point m = merges.spanAt(col, row);
        if (m == null && merges.contains(col, row)) {   //null for mid-way cells
            return null;
        } else {    //origin cell or equivalent
            StringBuilder html = new StringBuilder();
            html.append("<td ");

            if (m != null) {
                html.append("rowspan=\"")
                        .append(m.x)
                        .append("\" colspan=\"")
                        .append(m.y)
                        .append("\"");
            }
            html.append(">")
                    .append("</td>\n");

            return html.toString();
        }
    }
}
