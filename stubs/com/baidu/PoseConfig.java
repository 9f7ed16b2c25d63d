// Stand-in for the pose (part switching) of the Live2D framework.
package com.baidu;

public class PoseConfig {
    public static PoseConfig loadPose(byte[] data) {
        return new PoseConfig();
    }
}
