/*
 * Extracts a hex color from a solid fill, preferring an srgbClr val and falling back to a sysClr
 * lastClr.
 */
package com.baidu;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SolidColor extends AbstractXmlParser{

    private String rgb;

    /**
     * Returns an empty string instead of null when no color was found.
     */
    public String getRgb() {
        return rgb != null ? rgb : "";
    }

    public void parse(Element rootElement) throws XPathExpressionException {

        this.rootElement = rootElement;

        childNodes = (NodeList) xpath.evaluate("./srgbClr", this.rootElement, XPathConstants.NODESET);
        // Only the first srgbClr child is used, and sysClr is consulted only when there is none.
        if(childNodes.getLength() > 0){
            contextElement = (Element) childNodes.item(0);
            rgb = contextElement.getAttribute("val");
        }else {
            contextElement = (Element) xpath.evaluate("./sysClr", this.rootElement, XPathConstants.NODE);
            if(contextElement != null){
                rgb = contextElement.getAttribute("lastClr");
            }
        }
    }
}
