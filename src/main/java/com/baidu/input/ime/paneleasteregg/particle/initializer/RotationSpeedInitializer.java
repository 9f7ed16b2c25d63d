package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

public class RotationSpeedInitializer extends ParticleInitializer {
    private final float minRotationSpeed;
    private final float maxRotationSpeed;

    public RotationSpeedInitializer(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mRotationSpeed = randomBetween(random, minRotationSpeed, maxRotationSpeed);
    }
}
