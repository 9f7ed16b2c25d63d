/*
 * Holds a scene type code and whether it is active; the protected fields stay writable by
 * subclasses and package classes.
 */
package com.baidu.input.pub;

public class SceneData {
    protected int sceneType;
    protected boolean active;

    public SceneData(int sceneType, boolean active) {
        this.sceneType = sceneType;
        this.active = active;
    }

    public int getSceneType() {
        return sceneType;
    }

    public boolean isActive() {
        return active;
    }
}
