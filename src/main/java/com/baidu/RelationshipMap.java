/*
 * Maps relationship ids to their Target strings, read from a relationships part, so an element's
 * r:embed or r:id can be resolved to a path.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RelationshipMap extends AbstractXmlParser{

    private Map<String, String> relations;


    public RelationshipMap(){
        relations = new HashMap<String, String>();
    }



    public void clear(){
        relations.clear();
    }

    /**
     * Only direct Relationship children are read, and a repeated Id keeps the later Target.
     * Entries add to the existing ones, so call clear before loading into a reused map.
     */
    public void load(Element rootElement) throws XPathExpressionException {

        this.rootElement = rootElement;

        childNodes = (NodeList) xpath.evaluate("./Relationship", this.rootElement,
                XPathConstants.NODESET);

        for(int i=0; i<childNodes.getLength(); i++){
            contextElement = (Element) childNodes.item(i);

            relations.put(contextElement.getAttribute("Id"),
                    contextElement.getAttribute("Target"));

        }


    }

    /**
     * Returns null for an unknown id.
     */
    public String getTarget(String id){
        return relations.get(id);
    }
}
