package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

/**
 * A random speed in [minSpeed, maxSpeed) along a random angle in [minAngle, maxAngle) degrees; 0
 * points right and 90 down.
 */
public class SpeeddModuleAndRangeInitializer extends ParticleInitializer {
    private final float minSpeed;
    private final float maxSpeed;
    private final int minAngle;
    private final int maxAngle;

    public SpeeddModuleAndRangeInitializer(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        float speed = randomBetween(random, minSpeed, maxSpeed);
        double angle = Math.toRadians(randomBetween(random, minAngle, maxAngle));
        particle.mSpeedX = (float) (speed * Math.cos(angle));
        particle.mSpeedY = (float) (speed * Math.sin(angle));
    }
}
