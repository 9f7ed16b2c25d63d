/*
 * Dispatches a chart part to the matching chart kind and keeps it as a delegate. loadFromPath
 * opens the entry ending in the given path inside the archive named by the inherited name field,
 * parses it and passes the root to parseChart. parseChart checks c:barChart, then c:lineChart,
 * then c:pieChart, and lets the first match parse the same root. setTitle must run before parsing,
 * because the title is copied into the delegate at that point.
 */
package com.baidu;

import com.baidu.hi.officemodule.chart.builder.ChartHtmlBuilder;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Extend to customized chart types
 */

public class ChartParser extends AbstractXmlParser {
    private ChartParser delegate;
    protected ChartHtmlBuilder.ChartType chartType;
    protected String title;
    protected ChartHtmlBuilder chartModel;

    public void parseChart(Element root) throws XPathExpressionException {
        rootElement = root;
        childNodes = rootElement.getElementsByTagName("c:barChart");
        if (childNodes.getLength() > 0) {
            delegate = new BarChart();
            // Subclasses override parseChart, so this call runs the subclass parser rather than
            // recursing into this dispatch.
            delegate.setTitle(title);
            delegate.parseChart(rootElement);
        } else {
            childNodes = rootElement.getElementsByTagName("c:lineChart");
            if (childNodes.getLength() > 0) {
                delegate = new LineChart();
                delegate.setTitle(title);
                delegate.parseChart(rootElement);
            } else {
                childNodes = rootElement.getElementsByTagName("c:pieChart");
                if (childNodes.getLength() > 0) {
                    delegate = new PieChart();
                    delegate.setTitle(title);
                    delegate.parseChart(rootElement);
                }
            }
        }
    }

    /**
     * Empty when none of the three chart elements was found or no parse has run.
     */
    public String toHtml() {
        return delegate != null ? delegate.toHtml() : "";
    }

    public void loadFromPath(String chartRel) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        Document doc;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // With the feature on, a document carrying a DOCTYPE fails to parse with a
            // SAXException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Not every parser supports this feature.
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputStream in = OfficeFileUtils.openZipEntryBySuffix(name, chartRel);
        try {
            doc = builder.parse(in);
        } finally {
            // Closed in finally so the stream is released even when parsing throws.
            if (in != null) {
                in.close();
            }
        }

        Element root = doc.getDocumentElement();
        parseChart(root);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String t) {
        title = t;
    }
}
