/*
 * Turns one worksheet DOM into HTML and streams it to an OfficeCallback in chunks. parseSheet
 * reads dimension, default row height, columns, merges and hyperlinks, collects the rows, then
 * configures and parses them one by one; after row 0, every pageRows-th row and the last row it
 * calls buildHtml, which emits only rows since the previous call. Drawings are parsed at the last
 * row so their HTML lands just before the document closes. rowIndex and lastRendered form the
 * cursor shared by both methods.
 */
package com.baidu;

import android.graphics.Point;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Compute and stores full sheet HTML<br/>
 * Populate {@link OfficeCallback#onStateChanged(int, String, int)} regularly
 */
public class SheetHtml extends AbstractXmlParser {
    private ColumnInfo columns;
    private MergedCells mergeCells;
    /**
     * Parsed from the end cell of the dimension ref; its y value is used throughout as the column
     * count.
     */
    private Point dimension;
    private OfficeCallback listener;
    private List<TableRow> rows = new ArrayList<>();
    /**
     * Default row height in pixels, converted from points; null when the sheet has no
     * sheetFormatPr.
     */
    private MutableFloat defaultRowFormat;

    private String divId, tableClass;
    private String filePath;
    private int sheetIndex;
    private int maxCol;
    /**
     * Maps a hyperlink's cell ref to its relationship target; the same map is handed to every row.
     */
    private Map<String, String> hyperlinks = new HashMap<>();
    private DrawingReader drawingRels;
    /**
     * Rows per chunk between onStateChanged calls, chosen in parseSheet by sheet index.
     */
    private int pageRows;
    /**
     * Index of the row most recently parsed; buildHtml renders up to and including it.
     */
    private int rowIndex;
    /**
     * Index of the last row already emitted, so each buildHtml call starts at the row after it.
     */
    private int lastRendered;
    private String sheetPath;


    /**
     * Built once at class initialisation, so OfficeViewManager must already hold a context by
     * then.
     */
    private static final String htmlHeader = "<html>\n" +
            "<head>\n" +
            "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/>\n" +
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0," +
            "maximum-scale=3.0,minimum-scale=1.0,user-scalable=yes\">" +
            "<script type=\"text/javascript\" src=\"" + OfficeFileUtils.getOfficeHtmlDir(OfficeViewManager.getInstance().getContext()) + "/jquery-1.11.3.min.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"" + OfficeFileUtils.getExcelDir(OfficeViewManager.getInstance().getContext()) + "/highcharts.js\"></script>\n" +
            "<script type=\"text/javascript\" src=\"" + OfficeFileUtils.getExcelDir(OfficeViewManager.getInstance().getContext()) + "/excel/excelscript.js\"></script>\n" +
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + OfficeFileUtils.getExcelDir(OfficeViewManager.getInstance().getContext()) + "/excel/defaultexcelstyle.css\">" +
            "<style>\n" +
            "    td{\n" +
            "        padding:0px;\n" +
            "    }\n" +
            "</style>" +
            "</head>\n" +
            "<body>\n";

    public SheetHtml(OfficeCallback listener) {
        this.listener = listener;
        // An empty merge set for sheets without mergeCells; parseSheet replaces it when the
        // element exists.
        this.mergeCells = new MergedCells();
    }

    //partName is a relationship target such as ../drawings/drawingN.xml
    private void parseDrawing(String partName) {
        if (TextUtils.isEmpty(partName)) {
            return;
        }
        int idx = partName.indexOf("/");
        if (idx == -1) {
            return;
        }
        // Example: "../drawings/drawing1.xml" becomes "xl/drawings/drawing1.xml".
        partName = "xl" + partName.substring(idx);

        Document doc;
        try {
            idx = partName.lastIndexOf("/");
            if (idx == -1) throw new Exception();
            // Continuing the example, the relations part is "xl/drawings/_rels/drawing1.xml.rels".
            String relPath = partName.substring(0, idx) + "/_rels" + partName.substring(idx) + ".rels";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            try (InputStream in = OfficeFileUtils.openZipEntryBySuffix(filePath, partName)) {
                doc = builder.parse(in);
            }

            drawingRels = new DrawingReader();
            drawingRels.setName(filePath);
            drawingRels.loadRelations(relPath);
            // Anchors place themselves using the parsed columns and rows, so this must run after
            // both are filled.
            drawingRels.setTheme(columns);
            drawingRels.setRows(rows);
            drawingRels.parseAnchors(doc.getDocumentElement());
        } catch (Exception e) {
            // Failures are printed and not rethrown, so sheet rendering carries on.
            e.printStackTrace();
        }
    }

    /**
     * @return the full HTML of the sheet
     * or html[until the appropriate index]
     */
    public String buildHtml() {
        StringBuilder html = new StringBuilder();
        // The first call writes the page head, the opening div and table, the colgroup and row 0;
        // a single-row sheet is also closed in this call.
        if (rowIndex == 0) {
            html.append(htmlHeader);
            html.append("<div id=\"");
            html.append(divId);
            html.append("\" ");
            html.append(">\n");
            html.append("<table border=\"1\" class=\"");
            html.append(tableClass);
            html.append("\" style=\"position: relative; top: -5px;left:-5px;border-collapse:collapse;border:none;");
            html.append("\" ");

            //col elements
            if (columns != null && columns.getMaxCol() > 0) {
                float totalWidth = columns.totalWidth();
                //pad with default-width columns up to the sheet dimension
                if (dimension != null && columns.getMaxCol() <= dimension.y) {
                    // Example: maxCol 4 and dimension.y 10 add (10 - 4 + 1) * 72 = 504 pixels.
                    totalWidth += (dimension.y - columns.getMaxCol() + 1) * 72f;
                }

                html.append("width=\"");
                html.append(totalWidth);
                html.append("px\"");
                html.append(">");
                html.append("\n");
                html.append("<colgroup>");
                html.append("\n");
                // One col per range carrying its span, or a 72-pixel single col for a gap; c jumps
                // past each range.
                for (int c = 1; c <= columns.getMaxCol(); ) {
                    ColumnInfo.ColRange range = columns.getCol(c);
                    html.append("<col width=\"");
                    if (range != null) {
                        html.append(range.width);
                        html.append("px\" span=\"");
                        html.append(range.span());
                        html.append("\">\n");
                        c = range.max + 1;  //avoid redundant lookups
                    } else {
                        html.append(72f);
                        html.append("px\" span=\"");
                        html.append(1);
                        html.append("\">\n");
                        c++;
                    }
                }

                // Matches the width padding above: with maxCol 4 and dimension.y 10 one extra col
                // spans 7.
                if (columns != null && dimension != null && columns.getMaxCol() <= dimension.y) {
                    html.append("<col width=\"");
                    html.append(72f);
                    html.append("px\" span=\"");
                    html.append(dimension.y - columns.getMaxCol() + 1);
                    html.append("\">\n");
                }
                html.append("</colgroup>");
                html.append("\n");
            } else if (dimension != null) { //col elements not available. get from dimension. but does not contain widths
                // Without cols every column gets the 72-pixel default; only the count comes from
                // dimension.
                int pxWidth = (int) dimension.y * 72;
                html.append("width=\"");
                html.append(pxWidth);
                html.append("px\"");
                html.append(">");
                html.append("\n");
                html.append("<colgroup>");
                html.append("\n");
                html.append("<col width=\"");
                html.append(72f);
                html.append("px\" span=\"");
                html.append(dimension.y);
                html.append("\">\n");
                html.append("</colgroup>\n");
            }


            // Needs at least one row; parseSheet calls buildHtml only from inside its row loop.
            html.append(rows.get(0).toHtml());


            if (rows.size() == 1) {
                html.append("</table>\n");
                if (drawingRels != null) {
                    html.append(drawingRels.toHtml());
                }
                html.append("</div>\n");
                html.append("</body>\n</html>");
            }
        } else if (rowIndex == rows.size() - 1) { //last row
            for (int i = lastRendered + 1; i <= rowIndex; i++) {
                html.append(rows.get(i).toHtml());
            }
            html.append("</table>\n");
            if (drawingRels != null) {
                html.append(drawingRels.toHtml());
            }
            html.append("</div>\n");
            html.append("</body>\n</html>");
        } else {
            // A middle chunk: only rows after lastRendered, with nothing opened or closed.
            for (int i = lastRendered + 1; i <= rowIndex; i++) {
                html.append(rows.get(i).toHtml());
            }
        }
        // Advancing the cursor keeps the next call from repeating rows.
        lastRendered = rowIndex;
        return html.toString();
    }

    public void setSheetIndex(int idx) {
        sheetIndex = idx;
    }

    public void setXlsxPath(String file) {
        filePath = file;
    }

    public void setFilePaths(String file, String part) {
        filePath = file;
        sheetPath = part;
    }

    /**
     * Sequential HTML generation from part
     *
     * @param root The root element which is the sheet
     */
    public void parseSheet(Element root) {
        rootElement = root;

        childNodes = rootElement.getElementsByTagName("dimension");
        if (childNodes.getLength() > 0) {
            contextElement = (Element) childNodes.item(0);
            try {
                // A single-cell ref without ":" throws on index 1 and leaves dimension null.
                String range = contextElement.getAttribute("ref").split(":")[1];
                dimension = OfficeFileUtils.parseCellReference(range);
            } catch (Exception e) {
            }
        }

        childNodes = rootElement.getElementsByTagName("sheetFormatPr");
        if (childNodes.getLength() > 0) {
            contextElement = (Element) childNodes.item(0);
            defaultRowFormat = new MutableFloat();
            try {
                float ptVal = Float.valueOf(contextElement.getAttribute("defaultRowHeight"));
                defaultRowFormat.value = OfficeFileUtils.ptToPx(ptVal);
            } catch (NumberFormatException nfe) {
                // A missing or non-numeric defaultRowHeight gives 0 while keeping the format
                // object.
                defaultRowFormat.value = 0;
            }
        }

        childNodes = rootElement.getElementsByTagName("cols");
        if (childNodes.getLength() > 0) {
            columns = new ColumnInfo();
            columns.parseCols((Element) childNodes.item(0));
        }

        childNodes = rootElement.getElementsByTagName("mergeCells");
        if (childNodes.getLength() > 0) {
            mergeCells = new MergedCells();
            mergeCells.parse((Element) childNodes.item(0));
        }

        childNodes = rootElement.getElementsByTagName("hyperlink");
        for (int i = 0; i < childNodes.getLength(); i++) {
            contextElement = (Element) childNodes.item(i);
            String ref = contextElement.getAttribute("ref");
            String relId = contextElement.getAttribute("r:id");

            // Only hyperlinks whose relationship resolves to a target are kept.
            String target = SheetRelations.getTarget(sheetIndex, relId);
            if (ref != null && target != null) {
                hyperlinks.put(ref, target);
            }
        }

        childNodes = rootElement.getElementsByTagName("row");
        for (int i = 0; i < childNodes.getLength(); i++) {
            TableRow item = new TableRow((Element) childNodes.item(i));

            // The widest row span sets how many columns are used; column ranges are clipped to it
            // below.
            maxCol = Math.max(maxCol, item.getSpans());
            rows.add(item);
        }
        if (columns != null) {
            columns.truncate(maxCol);
        }

        if (rows.size() == 0) {
            // An empty sheet still reports progress, since the loop below never runs.
            listener.onProgress(sheetIndex, 0);
        }

        // Sheet index 1 is sent every 30 rows; other sheets only every 9999, usually leaving just
        // the first and last chunks.
        if (sheetIndex == 1) {
            pageRows = 30;
        } else {
            pageRows = 9999;
        }

        for (int i = 0; i < rows.size(); i++) {
            TableRow row = rows.get(i);
            // Shared settings go on each row before parse so its output reflects default height,
            // span, merges and hyperlinks.
            row.setDefaultHeight(defaultRowFormat != null ? defaultRowFormat.value : 0);
            row.setSpan(dimension);
            row.setIndex(i + 1);
            row.setMerges(mergeCells);
            row.setHyperlinks(hyperlinks);
            row.parse(null);
            // Must be set before buildHtml, which renders up to this index.
            rowIndex = i;

            if (i == 0) {
                //single-row sheet: load drawings right away
                if (rows.size() == 1) {
                    // Row 0 is also the last row here, and its buildHtml call closes the document,
                    // so drawing HTML must exist first.
                    childNodes = rootElement.getElementsByTagName("drawing");
                    if (childNodes.getLength() > 0) {
                        Element draw = (Element) childNodes.item(0);
                        String drawRel = draw.getAttribute("r:id");
                        if (drawRel != null) {
                            String drawPath = SheetRelations.getTarget(sheetIndex, drawRel);
                            parseDrawing(drawPath);
                        }
                    }
                }
                listener.onStateChanged(sheetIndex, buildHtml(), i);
            } else if (i == rows.size() - 1) {
                //load drawings at bottom
                childNodes = rootElement.getElementsByTagName("drawing");
                if (childNodes.getLength() > 0) {
                    Element draw = (Element) childNodes.item(0);
                    String drawRel = draw.getAttribute("r:id");
                    if (drawRel != null) {
                        String drawPath = SheetRelations.getTarget(sheetIndex, drawRel);
                        parseDrawing(drawPath);
                    }
                }

                // The final chunk is reported with -1 in place of the sheet index; a single-row
                // sheet takes the first branch and keeps its index.
                listener.onStateChanged(-1,
                        buildHtml(), i);
            } else if (i > 0 && i % pageRows == 0) {
                // With pageRows 30, chunks go out at rows 30, 60 and so on, each carrying the rows
                // since the previous chunk.
                listener.onStateChanged(sheetIndex, buildHtml(), i);
            }

            if (i == rows.size() - 1) {
                // Progress is reported once the last row has been sent.
                listener.onProgress(sheetIndex, 0);
            }
        }
    }

    /**
     * Clears and drops columns, merges and drawings, empties hyperlinks, and resets each row
     * before the list is cleared.
     */
    public void reset() {
        divId = null;
        defaultRowFormat = null;
        if (columns != null) {
            columns.clear();
            columns = null;
        }
        if (mergeCells != null) {
            mergeCells.clear();
            mergeCells = null;
        }
        tableClass = null;
        dimension = null;
        if (drawingRels != null) {
            drawingRels.reset();
            drawingRels = null;
        }

        hyperlinks.clear();
        for (int i = 0; i < rows.size(); i++) {
            TableRow row = rows.get(i);
            row.reset();
        }
        rows.clear();
    }

    public void setTableClass(String table) {
        tableClass = table;
    }

    public void setDivId(String div) {
        divId = div;
    }
}
