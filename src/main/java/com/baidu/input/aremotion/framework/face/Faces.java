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
    /**
     * Expression the tracker recognised, which can trigger an effect.
     */
    public int triggerType;
    /**
     * Pose and landmarks of the tracked face; null when none was tracked.
     */
    public FaceInfo faceInfo;

    public boolean isDetectFace() {
        return count > 0;
    }

    public void reset() {
        count = 0;
        faceHint = 0;
        triggerType = 0;
        faceInfo = null;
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

    public static class FaceInfo {
        /**
         * Head turn in degrees.
         */
        public float yaw;
        public float pitch;
        public float roll;
        public int pointCount;
        public Point[] pointArray;
        public int eyePointCount;
        public Point[] eyeArray;
    }
}
