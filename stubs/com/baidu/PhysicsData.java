// Stand-in for the physics of the Live2D framework.
package com.baidu;

public class PhysicsData {
    public static PhysicsData loadPhysics(byte[] data) {
        return new PhysicsData();
    }
}
