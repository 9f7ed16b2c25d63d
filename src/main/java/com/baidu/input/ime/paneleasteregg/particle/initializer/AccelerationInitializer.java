package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

/**
 * A random acceleration in [min, max) along a random angle in [minAngle, maxAngle) degrees.
 */
public class AccelerationInitializer extends ParticleInitializer {
    private final float minAcceleration;
    private final float maxAcceleration;
    private final int minAngle;
    private final int maxAngle;

    public AccelerationInitializer(float minAcceleration, float maxAcceleration, int minAngle, int maxAngle) {
        this.minAcceleration = minAcceleration;
        this.maxAcceleration = maxAcceleration;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        float value = randomBetween(random, minAcceleration, maxAcceleration);
        double angle = Math.toRadians(randomBetween(random, minAngle, maxAngle));
        particle.mAccelerationX = (float) (value * Math.cos(angle));
        particle.mAccelerationY = (float) (value * Math.sin(angle));
    }
}
