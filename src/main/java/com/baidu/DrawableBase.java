/*
 * Base holder for a drawable bound to an IBaseData model, with an index and the settings alpha,
 * scale, speed, paused and visible. Alpha, scale and speed default to 1, visible is true and
 * paused is false, so a new instance counts as active. Setters store values as given, with no
 * range checks.
 */
package com.baidu;

import jp.live2d.base.IBaseData;

public class DrawableBase {

    IBaseData model;
    int index;

    protected boolean paused = false;
    protected boolean visible = true;

    protected float alpha = 1.0f;
    protected float scale = 1.0f;
    protected float speed = 1.0f;

	public DrawableBase(IBaseData model) {
	    this.model = model;
	}

	public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Either setting visible to false or pausing is enough to make this false.
     */
    public boolean isActive() {
        return visible && !paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public IBaseData getModel() {
        return model;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isPaused() {
        return paused;
    }

    public float getScale() {
        return scale;
    }

    public float getSpeed() {
        return speed;
    }
}
