package com.baidu;

/**
 * Walks a path one segment at a time. Segment types: 0 move, 1 line, 2 quad, 3 cubic, 4 close;
 * fill type 0 is even-odd, anything else winding.
 */
public interface PathIterator {

    int getFillType();

    boolean isDone();

    void next();

    /**
     * Writes the segment's points as x, y pairs into coords and returns its type.
     */
    int currentSegment(float[] coords);
}
