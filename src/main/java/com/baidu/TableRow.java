/*
 * Represents one sheet row. The constructor reads the spans attribute, parse reads the height, an
 * optional row style and one TableCell per c element, and toHtml emits a tr with each cell's td.
 * The row hands its merge set and hyperlink map to every cell it creates, so setMerges and
 * setHyperlinks must be called before parse. setDefaultHeight supplies the height used when ht is
 * missing or unreadable.
 */
package com.baidu;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class TableRow extends AbstractXmlParser{
    private CellStyle style;
    private List<TableCell> cells;
    private float height;
    private MergedCells merges;
    private float defaultHeight;
    private Map<String, String> hyperlinks;
    private int index;
    private Point span;
    /**
     * The upper bound of the spans attribute, so 1:5 gives 5. It stays zero when the attribute is
     * absent or malformed.
     */
    private int spans;

    public int getSpans(){
        return spans;
    }

    public int getHeight(){
        return (int) height;
    }

    /**
     * Walks the cells in order, using nextCell as a position counter. Positions between the
     * previous cell and the value the next cell's getRow returns get MergedCellHtml placeholders
     * for this row's index. For example, after a cell at 2 and a next cell reporting 5, positions
     * 3 and 4 get placeholders. idx counts placeholders and cells alike for the padding at the
     * end.
     */
    public String toHtml(){

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<tr ");
        // The height attribute is written only when positive, in the pixels parse converted.
        if(height > 0) {
            stringBuilder.append("height=\"");
            stringBuilder.append(height);
            stringBuilder.append("px\"");
        }
        if(style != null){
            stringBuilder.append("style=\"");
            stringBuilder.append(style.toCss());
            stringBuilder.append("\" ");
        }
        stringBuilder.append(">");
        stringBuilder.append("\n");

        String html;
        int nextCell = 0;
        int idx = 0;

        for (int j = 0; j < cells.size(); j++) {
            TableCell cell = cells.get(j);
            // Incremented first so the counter points just past the previous cell's position.
            nextCell++;
            // Positions skipped before this cell are rendered as placeholders
            while(nextCell < cell.getRow()){
                html = new MergedCellHtml(index, nextCell, merges).toHtml();
                idx++;
                if(html != null) {
                    stringBuilder.append(html);
                }
                nextCell++;
            }

            html = cell.toHtml();
            idx++;
            if(html != null) {
                stringBuilder.append(html);
            }
            // Resynchronizes to the cell's own position so the next gap is measured from it.
            nextCell = cell.getRow();
        }

        // Pad the row with empty cells up to the span width
        while(span != null && idx < span.y){
            stringBuilder.append("<td></td>");
            idx++;
        }

        stringBuilder.append("\n");

        stringBuilder.append("</tr>");

        return stringBuilder.toString();
    }

    /**
     * Only records the element and reads spans. parse must be called afterwards for height, style
     * and cells, and it reads from the element stored here.
     */
    public TableRow(Element rootElement){
        this.rootElement = rootElement;

        cells = new ArrayList<TableCell>();
        hyperlinks = new HashMap<String, String>();

        // A non-numeric bound makes Integer.valueOf throw, and the catch leaves spans at zero.
        try{
            String[] spanParts = this.rootElement.getAttribute("spans").split(":");
            if(spanParts.length == 2){
                spans = Integer.valueOf(spanParts[1]);
            }
        }catch(Exception e){

        }
    }

    /**
     * Also sets the current height, so calling this after parse overwrites a parsed ht value.
     */
    public void setDefaultHeight(float defaultHeight) {
        this.defaultHeight = defaultHeight;
        height = this.defaultHeight;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void setSpan(Point point){
        span = point;
    }

    public void setMerges(MergedCells merges) {
        this.merges = merges;
    }

    public void setHyperlinks(Map<String, String> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public void parse(Element rootElement){


        try{
            // ht is in points and is converted to pixels. When ht is absent, the empty string
            // makes Float.valueOf throw, and the default height applies.
            height = OfficeFileUtils.ptToPx(Float.valueOf(this.rootElement.getAttribute("ht")));
        }catch (Exception e){
            height = defaultHeight;
        }


        String customFormat = this.rootElement.getAttribute("customFormat");
        // The row style applies only when customFormat is 1. A non-numeric s leaves it null.
        if(customFormat.equals("1")){
            try{
                String styleIndex = this.rootElement.getAttribute("s");
                style = StyleSheet.getCellXf(Integer.valueOf(styleIndex));

            }catch (NumberFormatException e){
                style = null;
            }
        }

        // c elements are matched at any depth below the row, in document order.
        childNodes = this.rootElement.getElementsByTagName("c");

        for(int i=0; i<childNodes.getLength(); i++){
            TableCell cell = new TableCell();
            cell.setMerges(merges);
            cell.setHyperlinks(hyperlinks);
            cell.parse((Element) childNodes.item(i));
            cells.add(cell);
        }
    }

    /**
     * Resets every cell, empties the list and drops the shared merges and hyperlinks. Height and
     * index stay unchanged.
     */
    public void reset(){
        merges = null;
        span = null;
        style = null;
        hyperlinks = null;

        for(int i=0; i<cells.size(); i++){
            cells.get(i).reset();
        }
        cells.clear();
    }

    public int getDefaultHeight(){
        return (int)defaultHeight;
    }


}
