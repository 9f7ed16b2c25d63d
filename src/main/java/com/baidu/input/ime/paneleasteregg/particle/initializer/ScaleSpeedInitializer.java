package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

/**
 * Scale change per second, separately for x and y.
 */
public class ScaleSpeedInitializer extends ParticleInitializer {
    private final float scaleSpeedX;
    private final float scaleSpeedY;

    public ScaleSpeedInitializer(float scaleSpeedX, float scaleSpeedY) {
        this.scaleSpeedX = scaleSpeedX;
        this.scaleSpeedY = scaleSpeedY;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mScaleSpeedX = scaleSpeedX;
        particle.mScaleSpeedY = scaleSpeedY;
    }
}
