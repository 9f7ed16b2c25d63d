/*
 * Mutable holder for one animated diamond's geometry and look: start, mid and end points, pivot,
 * size, translation, alpha, shader, position and a start time. It has no behaviour beyond getters
 * and setters, so whoever draws the diamonds fills and reads these values. Point-like values are
 * set in pairs, and the offset accessors read and write gapX and gapY.
 */
package com.baidu.input.ai.anim.diamond;

import android.graphics.Shader;

public class Diamond {
    /**
     * Exposed only through getOffsetX/setOffsetX and getOffsetY/setOffsetY.
     */
    private float gapX;
    private float gapY;
    private float midX;
    private float midY;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float pivotX;
    private float pivotY;
    private float size;
    private float translationX;
    private float alpha;
    private Shader shader;
    /**
     * Write-only here: set by the three-argument constructor or setStartTime, with no getter.
     */
    private long startTime;
    private float positionX;
    private float positionY;

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Diamond() {
    }

    /**
     * Leaves every other field at zero and the shader null until its setter is called.
     */
    public Diamond(float positionX, float positionY, long startTime) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.startTime = startTime;
    }

    public float getOffsetX() {
        return gapX;
    }

    public void setOffsetX(float gapX) {
        this.gapX = gapX;
    }

    public float getOffsetY() {
        return gapY;
    }

    public void setOffsetY(float gapY) {
        this.gapY = gapY;
    }

    public float getStartX() {
        return startX;
    }

    /**
     * Start, mid, end and pivot coordinates can only be set as pairs, although each coordinate has
     * its own getter.
     */
    public void setStart(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEnd(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    public float getEndY() {
        return endY;
    }

    public float getMidX() {
        return midX;
    }

    public void setMid(float midX, float midY) {
        this.midX = midX;
        this.midY = midY;
    }

    public float getMidY() {
        return midY;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    public float getPivotY() {
        return pivotY;
    }

    public Shader getShader() {
        return shader;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
