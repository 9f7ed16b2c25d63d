/*
 * Parses a theme XML stream, finds clrScheme under themeElements under the root with the shared
 * XPath, and builds one SolidColor per element child, in order, into a static list. getColorScheme
 * reads that list with a 1-based index.
 */
package com.baidu;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeColorParser
{
    private static List<SolidColor> colorSchemes = new ArrayList<SolidColor>();

	public static void parseColorScheme(InputStream themeStream) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException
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
		Document xmlDocument = factory.newDocumentBuilder().parse(themeStream);
		// The list is cleared only after parsing succeeds, so a stream that fails to parse keeps
		// the previous colors.
		colorSchemes.clear();
		// If there is no clrScheme, a NODE evaluation returns null and the next line throws
		// NullPointerException.
		Node colorScheme = (Node) AbstractXmlParser.xpath.evaluate("./themeElements/clrScheme", xmlDocument.getDocumentElement(), XPathConstants.NODE);
		NodeList children = colorScheme.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			// Only element children are parsed; other node types are skipped.
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) children.item(i);
			SolidColor scheme = new SolidColor();
			scheme.parse(element);
			colorSchemes.add(scheme);
		}
	}

    /**
     * The index is 1-based: 1 returns the first parsed color, and 0 or a value above the list size
     * throws IndexOutOfBoundsException.
     */
    public static SolidColor getColorScheme(int index)
    {
        return colorSchemes.get(index-1);
    }
}
