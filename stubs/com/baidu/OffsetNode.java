// Stand-in for the offset filter of the handwriting engine.
package com.baidu;

public class OffsetNode {
    private final int offset;

    public OffsetNode(int offset) {
        this.offset = offset;
    }
}
