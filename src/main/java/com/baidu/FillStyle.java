/*
 * Reads the foreground color of a pattern fill and renders it as a CSS background-color
 * declaration.
 */
package com.baidu;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class FillStyle extends AbstractXmlParser{

    private ColorParser fill;

    public String toCss(){
        StringBuilder css = new StringBuilder();
        if(fill != null){
            css.append("background-color:");
            css.append(fill.getColor());
            css.append(";");
        }
        return css.toString();
    }

    /**
     * Only patternFill/fgColor is read. Any other fill leaves fill null, and toCss then returns an
     * empty string.
     */
    public void parse(Element rootElement) throws XPathExpressionException {

        this.rootElement = rootElement;

        contextElement = (Element) xpath.evaluate("./patternFill/fgColor", this.rootElement, XPathConstants.NODE);
        if(contextElement != null) {
            fill = new ColorParser();
            fill.parseColor(contextElement);
        }
    }
}
