/*
 * Parses one c:ser element into a name, category levels and values, placing each point at its idx
 * through putAt, so gaps stay as null entries. getCategories builds one label per position of the
 * first level, and getValues returns the values list, which is null until parseSeries runs.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Data series for chart
 */
public class ChartSeries extends AbstractXmlParser {
    private String seriesName;
    private List<List<ChartPoint>> levels = new ArrayList<>();
    private List<String> values;
    /**
     * Only a capacity hint for the lists; it never limits how many points are stored.
     */
    private int ptCount = 100;

    public String getName() {
        return seriesName;
    }

    public void parseSeries(Element ser) throws XPathExpressionException {
        rootElement = ser;

        //series name
        childNodes = (NodeList) xpath.evaluate("./tx/strRef/strCache/pt/v", rootElement, XPathConstants.NODESET);
        if (childNodes.getLength() > 0) {
            seriesName = childNodes.item(0).getTextContent();
        }

        contextElement = (Element) xpath.evaluate("./cat/multiLvlStrRef/multiLvlStrCache/ptCount", rootElement, XPathConstants.NODE);
        if (contextElement != null) {
            ptCount = Integer.valueOf(contextElement.getAttribute("val"));
        }

        childNodes = (NodeList) xpath.evaluate("./cat/multiLvlStrRef/multiLvlStrCache/lvl", rootElement, XPathConstants.NODESET);
        for (int i = 0; i < childNodes.getLength(); i++) {
            contextElement = (Element) childNodes.item(i);
            NodeList pointNode = contextElement.getElementsByTagName("c:pt");

            List<ChartPoint> level = new ArrayList<>(ptCount);
            for (int j = 0; j < pointNode.getLength(); j++) {
                Element pt = (Element) pointNode.item(j);
                ChartPoint pp = new ChartPoint();
                pp.parseValue(pt);
                // Placing by idx rather than document order keeps sparse or out-of-order points
                // aligned across levels.
                putAt(level, pp.getIndex(), pp);
            }
            levels.add(level);
        }

        childNodes = (NodeList) xpath.evaluate("./val/numRef/numCache/pt", rootElement, XPathConstants.NODESET);

        values = new ArrayList<>(ptCount);
        for (int i = 0; i < childNodes.getLength(); i++) {
            contextElement = (Element) childNodes.item(i);
            ChartPoint point = new ChartPoint();
            point.parseValue(contextElement);
            putAt(values, point.getIndex(), point.getValue());
        }
    }

    public List<String> getCategories() {
        // Returns null, not an empty list, when there was no multi-level category cache.
        if (levels.size() <= 0) {
            return null;
        }
        List<String> ctses = new ArrayList<>();
        // Example: levels ["A","B"] and ["x"] give "Ax" then "B"; a position null in every level
        // yields "".
        for (int idx = 0; idx < levels.get(0).size(); idx++) {
            StringBuilder category = new StringBuilder();
            for (int level = 0; level < levels.size(); level++) {
                List<ChartPoint> points = levels.get(level);
                if (idx < points.size() && points.get(idx) != null) {
                    category.append(points.get(idx).getValue());
                }
            }
            ctses.add(category.toString());
        }

        return ctses;
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * Putting an item at index 3 into an empty list gives [null, null, null, item]; a repeated idx
     * overwrites the earlier entry.
     */
    private static <T> void putAt(List<T> list, int index, T item) {
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, item);
    }
}
