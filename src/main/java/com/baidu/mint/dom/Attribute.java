package com.baidu.mint.dom;

import java.io.Serializable;

/**
 * A key and value written on a template node, e.g. width="100px" or text="{{title}}". Binding
 * replaces the value with the resolved one.
 */
public class Attribute implements Serializable {
    private final String key;
    private String value;

    public Attribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Attribute copy() {
        return new Attribute(key, value);
    }
}
