/*
 * Parses a spreadsheet styles XML stream into three static lists of fonts, fills and cell formats,
 * which callers read by position. parse2 parses the whole document first and only then clears and
 * refills the lists from fonts/font, fills/fill and cellXfs/xf under the root, in document order.
 * The lists are static, so every caller sees the styles of the last successful parse.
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 针对excel，所有的样式
 */
public class StyleSheet {

	private static List<FontStyle> fonts = new ArrayList<>();

	private static List<FillStyle> fills = new ArrayList<>();

	private static List<CellStyle> cellXfs = new ArrayList<>();

	public static void parse2(InputStream xmlData) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Tells the parser to reject any DOCTYPE declaration; a parser without this feature
			// throws here and parsing continues without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Not every parser supports this feature.
		}
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(xmlData);

		// The lists are cleared only after the parse succeeds, so a parse that throws leaves the
		// previous styles in place.
		fonts.clear();
		fills.clear();
		cellXfs.clear();

		NodeList nodeFont = (NodeList) AbstractXmlParser.xpath.evaluate("./fonts/font", doc.getDocumentElement(), XPathConstants.NODESET);

		for (int i = 0; i < nodeFont.getLength(); i++) {
			Element e = (Element) nodeFont.item(i);
			FontStyle font = new FontStyle();
			font.parse(e);
			fonts.add(font);
		}

		NodeList nodeFills = (NodeList) AbstractXmlParser.xpath.evaluate("./fills/fill", doc.getDocumentElement(), XPathConstants.NODESET);
		for (int i = 0; i < nodeFills.getLength(); i++) {
			Element e = (Element) nodeFills.item(i);
			FillStyle fill = new FillStyle();
			fill.parse(e);
			fills.add(fill);
		}

		NodeList nodeCellXfs = (NodeList) AbstractXmlParser.xpath.evaluate("./cellXfs/xf", doc.getDocumentElement(), XPathConstants.NODESET);
		for (int i = 0; i < nodeCellXfs.getLength(); i++) {
			Element e = (Element) nodeCellXfs.item(i);
			CellStyle cellXf = new CellStyle();
			cellXf.parseStyle(e);
			cellXfs.add(cellXf);
		}

	}

	/**
	 * index is the position in document order; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public static FontStyle getFont(int index) {
		return fonts.get(index);
	}

	public static FillStyle getFill(int index) {
		return fills.get(index);
	}

	/**
	 * A cell's style index 0 is the first xf under cellXfs.
	 */
	public static CellStyle getCellXf(int index) {
		return cellXfs.get(index);
	}

}
