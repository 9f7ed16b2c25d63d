/*
 * Common state for XML parsers: a name, root and context elements, child nodes, and one static
 * XPath that other classes also use.
 */
package com.baidu;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractXmlParser
{
    protected String name;
    protected Element rootElement;
    protected static XPath xpath = XPathFactory.newInstance().newXPath();
    protected NodeList childNodes;
    protected Element contextElement;

    public void setName(String name)
    {
        this.name = name;
    }
}
