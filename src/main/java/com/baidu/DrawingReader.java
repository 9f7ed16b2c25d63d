/*
 * Reads the twoCellAnchor elements of one drawing part and concatenates their HTML. loadRelations
 * must run first, because parseAnchors throws when no relationship map exists. Each DrawingAnchor2
 * it builds shares that map along with the theme, rows and name. reset clears the map and every
 * anchor so the reader can be used for another drawing.
 */
package com.baidu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DrawingReader extends AbstractXmlParser{

    private RelationshipMap relations;
    private ColumnInfo theme;
    private List<DrawingAnchor2> anchors;
    private List<TableRow> rows;

    /**
     * Output follows the document order of the anchors, and an anchor with no content adds an
     * empty string.
     */
    public String toHtml(){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i<anchors.size(); i++){
            stringBuilder.append(anchors.get(i).toHtml());
        }
        return stringBuilder.toString();
    }

    public DrawingReader(){
        anchors = new ArrayList<DrawingAnchor2>();
    }


    public void setTheme(ColumnInfo theme) {
        this.theme = theme;
    }

    public void setRows(List<TableRow> rows) {
        this.rows = rows;
    }

    /**
     * Only twoCellAnchor children are read, and other anchor kinds are ignored. Throws a bare
     * Exception when loadRelations has not run.
     */
    public void parseAnchors(Element rootElement) throws Exception {

        this.rootElement = rootElement;

        if(relations == null){
            throw new Exception();
        }

        childNodes = (NodeList) xpath.evaluate("./twoCellAnchor", this.rootElement,
                XPathConstants.NODESET );

        for(int i=0; i<childNodes.getLength(); i++){
            contextElement = (Element) childNodes.item(i);

            DrawingAnchor2 currentAnchor = new DrawingAnchor2();
            currentAnchor.setRelations(relations);
            currentAnchor.setTheme(theme);
            currentAnchor.setRows(rows);
            currentAnchor.setName(name);

            // Parsing comes after all setters because DrawingAnchor2.parse reads the theme, rows
            // and relations.
            currentAnchor.parse(contextElement);

            anchors.add(currentAnchor);
        }

    }

    public void reset(){
        if(relations != null){
            // This empties the one map instance that every anchor holds.
            relations.clear();
            relations = null;
        }

        for(int i=0; i<anchors.size(); i++){
            anchors.get(i).reset();
        }
        anchors.clear();

        theme = null;
        rows = null;
    }

    /**
     * The parameter is the entry suffix to look up, while this.name names the archive. The part is
     * parsed with DOCTYPE declarations refused where the parser supports that and with entity
     * expansion off. The result replaces the relationship map.
     */
    public void loadRelations(String name) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {


        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Not every parser supports this feature.
        }
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputStream in = OfficeFileUtils.openZipEntryBySuffix(this.name, name);
        Document dom;
        try {
            dom = db.parse(in);
        } finally {
            // Closed in finally so the zip entry stream is released even when parsing throws.
            if (in != null) {
                in.close();
            }
        }

        relations = new RelationshipMap();
        relations.load(dom.getDocumentElement());
    }

}
