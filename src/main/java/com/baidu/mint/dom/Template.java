/*
 * Holds a Node tree with x/y offsets and the path it came from, as a Serializable value. The
 * offsets are transient, so after Java deserialization they read back as 0, while node and
 * originPath are restored.
 */
package com.baidu.mint.dom;

import java.io.Serializable;

public class Template implements Serializable {
    private Node node;
    private transient int offsetX;
    private transient int offsetY;

    private String originPath;

    public Template() {

    }

    public Template(Node node) {
        this.node = node;
    }

    /**
     * Copies the node through Node.copy() and carries both offsets over, but leaves originPath
     * null. The source must hold a node, or the copy call throws NullPointerException.
     */
    public Template(Template template) {
        node = template.getNode().copy();
        this.offsetX = template.getOffsetX();
        this.offsetY = template.getOffsetY();
    }

    public Node getNode() {
        return node;
    }

    public void removeNode() {
        this.node = null;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }
}
