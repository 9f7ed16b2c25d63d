package com.baidu.input.ime.international.bean;

/**
 * A keyboard layout of an input type ("9键", "26键", "半屏", "全屏") and its code.
 */
public class Layout {

    private final InputType parent;
    private final int type;
    private final String name;

    public Layout(InputType parent, int type, String name) {
        this.parent = parent;
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public InputType getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return parent + name;
    }
}
