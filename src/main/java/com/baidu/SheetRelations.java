/*
 * Loads the relationships of each worksheet in an archive into a static map keyed by the sheet
 * number as a string, then answers lookups of a relationship id on a given sheet. loadAll probes
 * sheet1.xml, sheet2.xml and so on, stopping at the first missing one, and parses each sheet's
 * .rels part when it exists. The map is cleared at the start of every loadAll, so lookups reflect
 * the last archive loaded.
 */
package com.baidu;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SheetRelations {

    private static Map<String, Map<String, String>> sheets;

    static {
        sheets = new HashMap<String, Map<String, String>>();
    }

    /**
     * Sheets after a gap in the numbering are not read; with only sheet1 and sheet3 present, only
     * sheet1 is loaded. A sheet without a .rels part gets no entry.
     */
    public static void loadAll(String name) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        int i = 1;
        InputStream sheet = null;
        sheets.clear();
        // Reads sheet1, sheet2, ... until a sheet part is missing
        do{
            InputStream part = OfficeFileUtils.openZipEntryBySuffix(name,
                    "xl/worksheets/sheet" + i + ".xml");
            if(part == null){
                break;
            }
            // The sheet stream is opened only to test that the entry exists.
            part.close();

            sheet = OfficeFileUtils.openZipEntryBySuffix(name,
                    "xl/worksheets/_rels/sheet" + i + ".xml.rels");

            if(sheet != null){
                loadSheet(sheet, String.valueOf(i));
            }

            i++;
        }while (true);
    }

    /**
     * Parses one rels document, refusing DOCTYPE declarations where supported. Its Id to Target
     * pairs are stored under sheetId, replacing any earlier map for that sheet.
     */
    private static void loadSheet(InputStream relStream, String sheetId) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so no external entities get resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(relStream);

        Element rootElement = dom.getDocumentElement();

        NodeList childNodes = (NodeList) AbstractXmlParser.xpath.evaluate("./Relationship", rootElement,
                XPathConstants.NODESET);

        Map<String, String> relations = new HashMap<String, String>();
        for(int i=0; i<childNodes.getLength(); i++){
            Element contextElement = (Element) childNodes.item(i);
            relations.put(contextElement.getAttribute("Id"), contextElement.getAttribute("Target"));
        }

        sheets.put(sheetId, relations);
    }


    /**
     * The index is the 1-based sheet number used by loadAll. An unknown sheet makes the inner get
     * throw; that exception is swallowed and null returned, just as for an unknown id.
     */
    public static String getTarget(int index, String relId){
        String result = null;
        try{
            result = sheets.get(String.valueOf(index)).get(relId);
        }catch (Exception e){

        }
        return result;
    }
}
