/*
 * Parses a font element's size, color and bold, italic and underline markers into fields, then
 * turns them into CSS declarations. parse must run before toCss.
 */
package com.baidu;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class FontStyle extends AbstractXmlParser{

    private String size;
    private ColorParser color;
    private boolean bold;
    private boolean italic;
    private boolean underline;

    public String toCss(){
        StringBuilder css = new StringBuilder();
        // The size is the val text as read, with pt appended. For example, val 11 gives
        // font-size:11pt;.
        if(size != null) {
            css.append("font-size:");
            css.append(size);
            css.append("pt;");
        }
        // The color text comes from ColorParser and is written unchanged.
        if(color != null) {
            css.append("color:");
            css.append(color.getColor());
            css.append(";");
        }

        if(bold){
            css.append("font-weight:bold;");
        }

        if(italic){
            css.append("font-style:italic;");
        }

        if(underline){
            css.append("text-decoration:underline;");
        }
        return css.toString();
    }

    public void parse(Element rootElement) throws XPathExpressionException {

        this.rootElement = rootElement;

        contextElement = (Element) xpath.evaluate("./sz", this.rootElement, XPathConstants.NODE);
        if(contextElement != null){
            size = contextElement.getAttribute("val");
        }

        contextElement = (Element) xpath.evaluate("./color", this.rootElement, XPathConstants.NODE);
        if(contextElement != null){
            color = new ColorParser();
            color.parseColor(contextElement);
        }

        // getElementsByTagName searches all descendants, not only direct children. The mere
        // presence of a b element sets bold, whatever attributes it carries; the same applies to i
        // and u below.
        childNodes = this.rootElement.getElementsByTagName("b");
        if(childNodes.getLength() > 0){
            bold = true;
        }

        childNodes = this.rootElement.getElementsByTagName("i");
        if(childNodes.getLength() > 0){
            italic = true;
        }

        childNodes = this.rootElement.getElementsByTagName("u");
        if(childNodes.getLength() > 0){
            underline = true;
        }
    }
}
