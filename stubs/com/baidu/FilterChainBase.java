// Stand-in for the point filter chain of the handwriting engine: nodes are kept in order.
package com.baidu;

import java.util.ArrayList;
import java.util.List;

public class FilterChainBase {
    private final List<Object> nodes = new ArrayList<Object>();
    private int size;

    public void setSize(int size) {
        this.size = size;
    }

    public FilterChainBase add(Object node) {
        nodes.add(node);
        return this;
    }
}
