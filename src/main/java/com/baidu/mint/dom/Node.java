package com.baidu.mint.dom;

import com.baidu.CssParser;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An element of a card template (layout, text, image, video ...): its attributes, its event
 * attributes and its children. The layout attributes (width, height, padding) are taken into the
 * node's layout box; calculateLayout on the root then places every shown node.
 */
public class Node implements Serializable {
    public static final float DEFAULT_FONT_SIZE = 14f;

    private final String name;
    private String id;
    private final List<Attribute> attributes = new ArrayList<Attribute>();
    private final List<EventAttribute> eventAttributes = new ArrayList<EventAttribute>();
    private final List<Node> children = new ArrayList<Node>();
    private Node parent;
    private transient YogaNode yogaNode;

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addAttribute(Attribute attribute) {
        if (attribute instanceof EventAttribute) {
            eventAttributes.add((EventAttribute) attribute);
        } else {
            attributes.add(attribute);
        }
    }

    public void addChild(Node child) {
        child.parent = this;
        children.add(child);
        getYogaNode().addChildAt(child.getYogaNode(), getYogaNode().getChildCount());
    }

    public Node getParent() {
        return parent;
    }

    public Node getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Iterator<Attribute> getAttributeIterator() {
        return attributes.iterator();
    }

    public Iterator<EventAttribute> getEventAttributeIterator() {
        return eventAttributes.iterator();
    }

    /**
     * remove() takes the child out of the layout as well.
     */
    public Iterator<Node> getChildIterator() {
        return new Iterator<Node>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < children.size();
            }

            @Override
            public Node next() {
                return children.get(next++);
            }

            @Override
            public void remove() {
                next--;
                children.remove(next).parent = null;
                getYogaNode().removeChildAt(next);
            }
        };
    }

    public YogaNode getYogaNode() {
        if (yogaNode == null) {
            yogaNode = new YogaNode();
        }
        return yogaNode;
    }

    /**
     * Takes a layout attribute into the layout box. Returns false for the attributes the views
     * apply themselves.
     */
    public boolean consumeAttribute(Attribute attribute) {
        String key = attribute.getKey();
        if ("width".equalsIgnoreCase(key)) {
            applyWidth(CssParser.parseLength(attribute.getValue()));
        } else if ("height".equalsIgnoreCase(key)) {
            applyHeight(CssParser.parseLength(attribute.getValue()));
        } else if ("padding".equalsIgnoreCase(key)) {
            float padding = CssParser.parseLength(attribute.getValue()).getValue();
            for (YogaEdge edge : YogaEdge.values()) {
                getYogaNode().setPadding(edge, padding);
            }
        } else if ("padding-left".equalsIgnoreCase(key)) {
            getYogaNode().setPadding(YogaEdge.LEFT, CssParser.parseLength(attribute.getValue()).getValue());
        } else if ("padding-top".equalsIgnoreCase(key)) {
            getYogaNode().setPadding(YogaEdge.TOP, CssParser.parseLength(attribute.getValue()).getValue());
        } else if ("padding-right".equalsIgnoreCase(key)) {
            getYogaNode().setPadding(YogaEdge.RIGHT, CssParser.parseLength(attribute.getValue()).getValue());
        } else if ("padding-bottom".equalsIgnoreCase(key)) {
            getYogaNode().setPadding(YogaEdge.BOTTOM, CssParser.parseLength(attribute.getValue()).getValue());
        } else {
            return false;
        }
        return true;
    }

    public YogaValue getWidth() {
        return getYogaNode().getWidth();
    }

    public YogaValue getHeight() {
        return getYogaNode().getHeight();
    }

    public void applyWidth(CssParser.LengthValue length) {
        if (length.getUnit() == CssParser.Unit.PERCENT) {
            getYogaNode().setWidthPercent(length.getValue());
        } else if (length.getUnit() == CssParser.Unit.POINT) {
            getYogaNode().setWidth(length.getValue());
        }
    }

    public void applyHeight(CssParser.LengthValue length) {
        if (length.getUnit() == CssParser.Unit.PERCENT) {
            getYogaNode().setHeightPercent(length.getValue());
        } else if (length.getUnit() == CssParser.Unit.POINT) {
            getYogaNode().setHeight(length.getValue());
        }
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        getYogaNode().setMeasureFunction(measureFunction);
    }

    public void dirty() {
        getYogaNode().dirty();
    }

    public void setDisplay(YogaDisplay display) {
        getYogaNode().setDisplay(display);
    }

    public void calculateLayout() {
        getYogaNode().calculateLayout(Float.NaN, Float.NaN);
    }

    public int getLayoutX() {
        return (int) getYogaNode().getLayoutX();
    }

    public int getLayoutY() {
        return (int) getYogaNode().getLayoutY();
    }

    public int getLayoutWidth() {
        return (int) getYogaNode().getLayoutWidth();
    }

    public int getLayoutHeight() {
        return (int) getYogaNode().getLayoutHeight();
    }

    /**
     * edge: 0 left, 1 top, 2 right, 3 bottom.
     */
    public float getLayoutPadding(int edge) {
        return getYogaNode().getLayoutPadding(YogaEdge.fromInt(edge));
    }

    public String getText() {
        String text = getAttributeValue("text");
        return text == null ? "" : text;
    }

    public float getFontSize() {
        String size = getAttributeValue("font-size");
        return size == null ? DEFAULT_FONT_SIZE : CssParser.parseLength(size).getValue();
    }

    public boolean isBold() {
        String weight = getAttributeValue("font-weight");
        return "bold".equalsIgnoreCase(weight) || "700".equals(weight)
                || "800".equals(weight) || "900".equals(weight);
    }

    public int getMaxLines() {
        String lines = getAttributeValue("max-lines");
        try {
            return lines == null ? Integer.MAX_VALUE : Integer.parseInt(lines.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public float getLineSpacing() {
        String spacing = getAttributeValue("line-spacing");
        return spacing == null ? 0 : CssParser.parseLength(spacing).getValue();
    }

    private String getAttributeValue(String key) {
        for (Attribute attribute : attributes) {
            if (key.equalsIgnoreCase(attribute.getKey())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    /**
     * A fresh tree with the same names, ids and unbound attributes, and a new layout box.
     */
    public Node copy() {
        Node node = new Node(name);
        node.id = id;
        for (Attribute attribute : attributes) {
            node.addAttribute(attribute.copy());
        }
        for (EventAttribute attribute : eventAttributes) {
            node.addAttribute(attribute.copy());
        }
        for (Node child : children) {
            node.addChild(child.copy());
        }
        return node;
    }
}
