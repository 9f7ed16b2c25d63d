/*
 * Reads one c:pt element: idx gives its position and the first c:v child's text its value, which
 * stays null without a c:v.
 */
package com.baidu;

import org.w3c.dom.Element;

/**
 * Series data point
 */
public class ChartPoint extends AbstractXmlParser {
    private int index;
    private String value;

    public int getIndex() {
        return index;
    }

    public void parseValue(Element pt) {
        rootElement = pt;
        // A missing or non-numeric idx throws NumberFormatException to the caller.
        index = Integer.valueOf(rootElement.getAttribute("idx"));
        childNodes = rootElement.getElementsByTagName("c:v");
        if (childNodes.getLength() > 0) {
            contextElement = (Element) childNodes.item(0);
            value = contextElement.getTextContent();
        }
    }

    public String getValue() {
        return value;
    }
}
