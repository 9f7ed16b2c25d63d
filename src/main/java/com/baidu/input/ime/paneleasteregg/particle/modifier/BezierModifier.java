package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

/**
 * Places the particle on its path, at the share of its time to live that has passed, centred on
 * the path point inside the drawing area.
 */
public class BezierModifier implements ParticleModifier {
    private final float[] point = new float[2];

    @Override
    public void apply(Particle particle, long age) {
        if (particle.bezierLine == null || particle.mBounds == null) {
            return;
        }
        long timeToLive = particle.getTimeToLive();
        float t = timeToLive > 0 ? Math.min(1f, (float) age / timeToLive) : 1f;
        particle.bezierLine.pointAt(t, point);
        particle.mCurrentX = particle.mBounds.left + point[0] * particle.mBounds.width() - particle.mWidth / 2f;
        particle.mCurrentY = particle.mBounds.top + point[1] * particle.mBounds.height() - particle.mHeight / 2f;
    }
}
