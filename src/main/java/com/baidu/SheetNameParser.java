/*
 * Parses an XML stream and stores the name attribute of every sheet element, at any depth and in
 * document order, in a static list. getSheetNames returns that same list object, so a later parse
 * clears and refills it for every holder.
 */
package com.baidu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SheetNameParser
{
    private static List<String> sheetNames = new ArrayList<String>();

    public static List<String> getSheetNames()
    {
        return sheetNames;
    }

    public static void parseSheetNames(InputStream stream) throws IOException, ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            // reject DOCTYPE declarations so no external entities get resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e)
        {
            // the parser does not support this feature
        }
        Document xmlDocument = factory.newDocumentBuilder().parse(stream);
        // The list is cleared only after parsing succeeds, so a stream that fails to parse leaves
        // the previous names in place.
        sheetNames.clear();

        Element rootElement = xmlDocument.getDocumentElement();

        NodeList sheetElements = rootElement.getElementsByTagName("sheet");
        // The list has already been cleared by this point, so a caller that catches this exception
        // sees an empty list.
        if (sheetElements.getLength() <= 0)
        {
            // a plain checked Exception, thrown without being declared
            throw SheetNameParser.<RuntimeException>sneakyThrow(new Exception());
        }

        for (int i = 0; i < sheetElements.getLength(); i++)
        {
            Element sheetElement = (Element) sheetElements.item(i);
            sheetNames.add(sheetElement.getAttribute("name"));
        }
    }

    /**
     * Generic erasure removes the cast, and the caller picks T as RuntimeException, so a checked
     * exception passes through without a throws clause. The return type lets call sites write
     * throw for flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
