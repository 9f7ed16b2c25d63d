package com.baidu.input.ime.paneleasteregg.particle;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.input.ime.paneleasteregg.particle.initializer.BezierInitiazer;
import com.baidu.input.ime.paneleasteregg.particle.initializer.KeyFrameInitiazer;
import com.baidu.input.ime.paneleasteregg.particle.modifier.ParticleModifier;

import java.util.List;

/**
 * One pooled particle. Initializers set its start values, init places it, and update moves it by
 * speed and acceleration for timeToLive ms after activation, then lets the modifiers adjust it.
 * Speeds are in px per ms, accelerations in px per ms squared, rotation speed in degrees per
 * second and alpha speed in alpha units per second.
 */
public class Particle {
    public Drawable mImage;
    public Rect mBounds;

    public float mCurrentX;
    public float mCurrentY;
    public float mInitialX;
    public float mInitialY;
    public int mWidth;
    public int mHeight;

    public float mSpeedX;
    public float mSpeedY;
    public float mAccelerationX;
    public float mAccelerationY;

    public float mScale = 1.0f;
    public float mScaleSpeedX;
    public float mScaleSpeedY;
    public float mScaleX = 1.0f;
    public float mScaleY = 1.0f;

    public int mInitialAlpha = 255;
    public int mAlpha = 255;
    public float mAlphaSpeed;

    public float mInitialRotation;
    public float mRotation;
    public float mRotationSpeed;

    public KeyFrameInitiazer.KeyFrames xFrames;
    public KeyFrameInitiazer.KeyFrames yFrames;
    public KeyFrameInitiazer.KeyFrames scaleFrames;
    public KeyFrameInitiazer.KeyFrames alphaFrames;
    public KeyFrameInitiazer.KeyFrames rotationFrames;
    public BezierInitiazer.BezierLine bezierLine;

    private long timeToLive;
    private long startTime;
    private List<ParticleModifier> modifiers;

    /**
     * Centres the particle on (x, y). A particle without an image is refused.
     */
    public boolean init(long timeToLive, int x, int y) {
        if (mImage == null) {
            return false;
        }
        this.timeToLive = timeToLive;
        mWidth = mImage.getIntrinsicWidth();
        mHeight = mImage.getIntrinsicHeight();
        mInitialX = x - mWidth / 2f;
        mInitialY = y - mHeight / 2f;
        mCurrentX = mInitialX;
        mCurrentY = mInitialY;
        mAlpha = mInitialAlpha;
        mRotation = mInitialRotation;
        mScaleX = mScale;
        mScaleY = mScale;
        return true;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void activate(long startTime, List<ParticleModifier> modifiers) {
        this.startTime = startTime;
        this.modifiers = modifiers;
    }

    /**
     * Returns false once the particle has lived longer than its time to live.
     */
    public boolean update(long elapsedMs) {
        long age = elapsedMs - startTime;
        if (age > timeToLive) {
            return false;
        }
        mCurrentX = mInitialX + mSpeedX * age + mAccelerationX * age * age;
        mCurrentY = mInitialY + mSpeedY * age + mAccelerationY * age * age;
        mRotation = mInitialRotation + mRotationSpeed * age / 1000f;
        mScaleX = mScale + mScaleSpeedX * age / 1000f;
        mScaleY = mScale + mScaleSpeedY * age / 1000f;
        mAlpha = Math.max(0, Math.min(255, (int) (mInitialAlpha + mAlphaSpeed * age / 1000f)));
        if (modifiers != null) {
            for (int i = 0; i < modifiers.size(); i++) {
                modifiers.get(i).apply(this, age);
            }
        }
        return true;
    }

    public void draw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(mCurrentX, mCurrentY);
        canvas.rotate(mRotation, mWidth / 2f, mHeight / 2f);
        canvas.scale(mScaleX, mScaleY, mWidth / 2f, mHeight / 2f);
        mImage.setBounds(0, 0, mWidth, mHeight);
        mImage.setAlpha(mAlpha);
        mImage.draw(canvas);
        canvas.restoreToCount(save);
    }
}
