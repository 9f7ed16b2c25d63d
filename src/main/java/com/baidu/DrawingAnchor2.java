/*
 * Represents one two-cell drawing anchor and renders it as an absolutely positioned HTML image or
 * chart container. Call setTheme, setRows and setRelations before parse. parse passes the theme
 * and rows to each corner it builds, and it resolves the picture or chart through the relationship
 * map. parse reads the from and to corners, then looks for a picture, and looks for a chart only
 * when no picture target resolves. toHtml emits markup only when both corners parsed.
 */
package com.baidu;

import android.graphics.Point;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DrawingAnchor2 extends AbstractXmlParser {

    private DrawingAnchor from;
    private DrawingAnchor to;
    private String imageSrc;

    /**
     * Shared by all instances and appended to the current time, so two charts created in the same
     * millisecond still get different ids.
     */
    private static final AtomicInteger CHART_SEQ = new AtomicInteger();

    private RelationshipMap relations;
    private ChartParser chart;

    private ColumnInfo theme;
    private List<TableRow> rows;

    /**
     * Left and top come from the from corner, and width and height from the difference to the to
     * corner. For example, from (100,40) and to (300,140) give
     * left:100px;top:40px;width:200px;height:100px;. If either point is null, the result is an
     * empty string.
     */
    private String positionStyle(){
        Point location = from.computePoint();
        Point terminal = to.computePoint();

        StringBuilder css = new StringBuilder();

        if(location != null && terminal != null){
            css.append("left:");
            css.append(location.x);
            css.append("px;top:");
            css.append(location.y);
            css.append("px;");

            int width = terminal.x - location.x;
            int height = terminal.y - location.y;

            css.append("width:");
            css.append(width);
            css.append("px;height:");
            css.append(height);
            css.append("px;");
        }

        return css.toString();
    }

    public String toHtml(){

        String html = "";

        // A corner that failed to parse was set to null, which suppresses all output here.
        if(from != null && to != null){

            // A picture takes precedence over a chart, and its path is HTML-encoded before it goes
            // into the attribute.
            if(!TextUtils.isEmpty(imageSrc)){
                html += "<img src=\"" + TextUtils.htmlEncode(imageSrc) + "\" style=\"position:absolute;" + positionStyle() + "\"></img>\n";
            }else if(chart != null){
                // The container id is the title generated in parse, which is unique per chart.
                html += "<div id=\"" + chart.getTitle() + "\" style=\"position:absolute;" + positionStyle() + "\"></div>\n";
                html += chart.toHtml();
            }
        }

        return html;
    }

    public DrawingAnchor2(){

    }

    public void setTheme(ColumnInfo theme) {
        this.theme = theme;
    }

    public void setRelations(RelationshipMap relations) {
        this.relations = relations;
    }

    public void setRows(List<TableRow> rows) {
        this.rows = rows;
    }


    /**
     * The relationship map must be set before this runs, because the picture and chart lookups
     * dereference it. The theme and rows are handed to both corners.
     */
    public void parse(Element rootElement) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        this.rootElement = rootElement;

        contextElement = (Element) xpath.evaluate("./from", this.rootElement, XPathConstants.NODE);
        if(contextElement != null){
            // Any failure while parsing a corner is swallowed and leaves that corner null.
            try{
                from = new DrawingAnchor();
                from.setColumns(theme);
                from.setRows(rows);
                from.parseAnchor(contextElement);
            }catch (Exception e){
                from = null;
            }
        }

        contextElement = (Element) xpath.evaluate("./to", this.rootElement, XPathConstants.NODE);
        if(contextElement != null){
            try{
                to = new DrawingAnchor();
                to.setColumns(theme);
                to.setRows(rows);
                to.parseAnchor(contextElement);
            }catch (Exception e){
                to = null;
            }
        }

        contextElement = (Element) xpath.evaluate("./pic/blipFill/blip", this.rootElement, XPathConstants.NODE);
        if(contextElement != null){
            String relId = contextElement.getAttribute("r:embed");

            // The r:embed id is resolved through the relationship map, and the first two
            // characters of the target are dropped before the path is rebuilt. For example,
            // ../media/image1.png becomes <unzip dir>/xl/media/image1.png.
            imageSrc = relations.getTarget(relId);
            if(!TextUtils.isEmpty(imageSrc)){
                imageSrc = OfficeFileUtils.getUnzipDir("xlsx") + "/xl" + imageSrc.substring(2);
                // Returning here skips the chart lookup, so an anchor yields at most one of image
                // or chart.
                return;
            }
        }

        contextElement = (Element) xpath.evaluate("./graphicFrame/graphic/graphicData/chart",
                this.rootElement, XPathConstants.NODE);

        if(contextElement != null){
            String relId = contextElement.getAttribute("r:id");
            String relTarget = relations.getTarget(relId);

            if(!TextUtils.isEmpty(relTarget)){
                // The chart path is relative to the archive rather than the unzip directory. For
                // example, ../charts/chart1.xml becomes xl/charts/chart1.xml.
                relTarget = "xl" + relTarget.substring(2);

                chart = new ChartParser();
                // The title is the current time in milliseconds followed by the shared sequence
                // number.
                chart.setTitle(String.valueOf(System.currentTimeMillis()) + CHART_SEQ.getAndIncrement());
                chart.setName(name);
                chart.loadFromPath(relTarget);
            }
        }

    }

    /**
     * Resets both corners and drops the references to the relationship map, theme and rows, which
     * the reader shares with its other anchors.
     */
    public void reset(){

        if(from != null){
            from.reset();
        }
        if(to != null){
            to.reset();
        }
        imageSrc = null;
        relations = null;
        theme = null;
        rows = null;
    }

}
