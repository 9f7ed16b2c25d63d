/*
 * Parses one cell element and renders it as an HTML td with merge spans, a hyperlink and the cell
 * style. parse reads the reference, style index, type and first value. The value goes through
 * SharedStrings for shared strings, through NumberFormatter for untyped styled values, and is
 * otherwise taken as is. The merge set and hyperlink map come from the owning row and must be set
 * before toHtml, which dereferences the merge set.
 */
package com.baidu;

import android.graphics.Point;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class TableCell extends AbstractXmlParser {


    private String type;
    private String text;
    private String cellRef;
    private CellStyle style;
    protected int row;
    protected int col;

    protected MergedCells merges;

    private Map<String, String> hyperlinks;


    public TableCell(){

        hyperlinks = new HashMap<String, String>();
    }

    /**
     * Returns null for a cell that a merge covers but that is not the merge's top-left, so the row
     * leaves it out. The top-left cell carries the span attributes, and unmerged cells render
     * without them.
     */
    public String toHtml(){

        String html = null;

        Point span = merges.spanAt(col, row);
        if(span != null || !merges.contains(col, row)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<td ");
            if (style != null) {
                stringBuilder.append("style=\"");
                stringBuilder.append(style.toCss());
                stringBuilder.append("\" ");
            }
            if (span != null) {
                stringBuilder.append("rowspan=\"");
                stringBuilder.append(span.x);
                stringBuilder.append("\" colspan=\"");
                stringBuilder.append(span.y);
                stringBuilder.append("\"");
            }
            stringBuilder.append(">");
            stringBuilder.append("\n");

            // A cell with no v element renders as an empty td.
            if (text == null) {
                text = "";
            }

            // Hyperlinks are keyed by the cell's reference string, such as B2.
            String link = null;
            if (cellRef != null) {
                link = hyperlinks.get(cellRef);
            }

            // Both href and text are HTML-encoded before insertion.
            if (link != null) {
                stringBuilder.append("<a href=\"");
                stringBuilder.append(TextUtils.htmlEncode(link));
                stringBuilder.append("\">\n");
                stringBuilder.append(TextUtils.htmlEncode(text));
                stringBuilder.append("\n");
                stringBuilder.append("</a>\n");
            } else {
                stringBuilder.append(TextUtils.htmlEncode(text));
                stringBuilder.append("\n");
            }

            stringBuilder.append("</td>\n");

            html = stringBuilder.toString();
        }

        return html;
    }

    public void setMerges(MergedCells merges) {
        this.merges = merges;
    }

    public void setHyperlinks(Map<String, String> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public void parse(Element rootElement){
        this.rootElement = rootElement;

        // getAttribute yields an empty string when r is absent; row and col then keep their
        // initial zero.
        cellRef = this.rootElement.getAttribute("r");

        if(!TextUtils.isEmpty(cellRef)){
            Point point = OfficeFileUtils.parseCellReference(cellRef);
            col = point.x;
            row = point.y;
        }


        // A missing or non-numeric s attribute, or any failure in the lookup, leaves the cell
        // unstyled.
        try{
            String styleIndex = this.rootElement.getAttribute("s");
            style = StyleSheet.getCellXf(Integer.valueOf(styleIndex));
        }catch (Exception e){
            style = null;
        }

        type = this.rootElement.getAttribute("t");

        childNodes = this.rootElement.getElementsByTagName("v");

        // Only the first v descendant is read, and a cell without one keeps its text null.
        if(childNodes.getLength() > 0){
            contextElement = (Element) childNodes.item(0);

            // An untyped value is numeric, and the style's numFmtId picks the format; id 10 turns
            // 0.5 into 50.00%. Type s means the value is an index into the shared string table,
            // and every other type uses the text as is.
            if(TextUtils.isEmpty(type)){
                if(style != null){
                    text = NumberFormatter.formatValue(contextElement.getTextContent(), style.getNumFmtId());
                }else{
                    text = contextElement.getTextContent();
                }
            }else if(type.equals("s")){
                text = SharedStrings.getString(contextElement.getTextContent());
            }else{
                text = contextElement.getTextContent();
            }
        }
    }

    /**
     * Drops the cell's references, including the merge set and hyperlink map shared with the row.
     * Row and col are left unchanged.
     */
    public void reset(){
        type = null;
        style = null;
        text = null;
        merges = null;
        hyperlinks = null;
        cellRef = null;

    }

    public int getRow(){
        return row;
    }
}
