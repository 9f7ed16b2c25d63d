/*
 * Holds the merged-cell ranges read from mergeCell elements. It answers two questions during
 * rendering: whether a cell lies inside any merge, and how many columns and rows a merge spans
 * from its top-left cell. Columns come from Point.x and rows from Point.y of
 * OfficeFileUtils.parseCellReference.
 */
package com.baidu;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class MergedCells extends AbstractXmlParser {

    private List<MergeRange> merges;

    public MergedCells(){
        merges = new ArrayList<MergeRange>();
    }

    public void clear(){
        merges.clear();
    }

    public void parse(Element rootElement){
        this.rootElement = rootElement;
        childNodes = this.rootElement.getElementsByTagName("mergeCell");

        for(int i=0; i<childNodes.getLength(); i++){
            contextElement = (Element) childNodes.item(i);

            MergeRange range = new MergeRange();

            // A ref like B2:D3 splits into two cell references. Single-cell refs, malformed refs
            // and refs with an unparsable corner are skipped.
            String[] refs = contextElement.getAttribute("ref").split(":");

            if(refs.length == 2){
                Point start = OfficeFileUtils.parseCellReference(refs[0]);
                if(start != null){
                    range.startRow = start.y;
                    range.startCol = start.x;

                    Point end = OfficeFileUtils.parseCellReference(refs[1]);
                    if(end != null){
                        range.endRow = end.y;
                        range.endCol = end.x;

                        merges.add(range);
                    }
                }
            }
        }
    }

    /**
     * A linear scan that also returns true for a merge's top-left cell, so callers test spanAt
     * first to tell the anchor cell from the cells it covers.
     */
    public boolean contains(int col, int row){
        boolean result = false;

        for(int i=0; i<merges.size(); i++){
            MergeRange range = merges.get(i);

            if(range.covers(col, row)){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null unless the position is some merge's top-left cell. Bounds are inclusive, hence
     * the +1: for B2:D3 at B2 the result is x = 3 columns and y = 2 rows.
     */
    public Point spanAt(int col, int row){

        Point point = null;

        for(int i=0; i<merges.size(); i++){
            MergeRange range = merges.get(i);

            if(range.isTopLeft(col, row)){
                point = new Point();
                point.y = range.endRow - range.startRow + 1;
                point.x = range.endCol - range.startCol + 1;
                break;
            }
        }

        return point;
    }

    public class MergeRange{
        int startCol;
        int startRow;
        int endCol;
        int endRow;

        /**
         * All four bounds are inclusive.
         */
        public boolean covers(int col, int row){
            return col >= startCol &&
                    col <= endCol &&
                    row >= startRow &&
                    row <= endRow;
        }

        public boolean isTopLeft(int col, int row){
            return col == startCol && row == startRow;
        }

    }

}
