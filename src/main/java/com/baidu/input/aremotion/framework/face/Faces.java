package com.baidu.input.aremotion.framework.face;

/**
 * The faces found in one camera frame, filled in by the face tracker.
 */
public class Faces {

    /**
     * Number of faces found.
     */
    public int count;
    /**
     * Tracker hint about the face's pose; above 1 the face is too far off for normal rendering.
     */
    public int faceHint;

    public boolean isDetectFace() {
        return count > 0;
    }

    public void reset() {
        count = 0;
        faceHint = 0;
    }

    public static class Point {
        public float x;
        public float y;

        /**
         * Takes the coordinates of from; a null from leaves this point unchanged.
         */
        public void copy(Point from) {
            if (from != null) {
                x = from.x;
                y = from.y;
            }
        }
    }
}
