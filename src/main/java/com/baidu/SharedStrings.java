/*
 * Keeps a workbook's shared string table in a static field and resolves a cell's string index to
 * its text. load must run before getString, and each later load replaces the table for every
 * caller.
 */
package com.baidu;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SharedStrings {

    private static NodeList strings;

    /**
     * The index counts every child node of the root, text nodes included, so it lines up with si
     * positions only when no whitespace nodes sit between them. Rich text is joined from all t
     * descendants in order. A non-si node gives null. A non-numeric index, a missing table or an
     * index out of range prints a stack trace and returns null.
     */
    public static String getString(String pos){
        String result = null;
        try{
            Element stringElement = (Element) strings.item(Integer.valueOf(pos));

            if(stringElement.getTagName().equals("si")){

                NodeList tNodes = stringElement.getElementsByTagName("t");

                StringBuilder stringBuilder = new StringBuilder();
                for(int i=0; i<tNodes.getLength(); i++){
                    stringBuilder.append(tNodes.item(i).getTextContent());
                }

                result = stringBuilder.toString();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public static void load(InputStream sharedStringsStream) throws IOException, ParserConfigurationException, SAXException {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.parse(sharedStringsStream);

        Element rootElement = dom.getDocumentElement();

        strings = rootElement.getChildNodes();
    }
}
