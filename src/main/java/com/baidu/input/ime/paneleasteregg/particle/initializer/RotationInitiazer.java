package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

public class RotationInitiazer extends ParticleInitializer {
    private final int minRotation;
    private final int maxRotation;

    public RotationInitiazer(int minRotation, int maxRotation) {
        this.minRotation = minRotation;
        this.maxRotation = maxRotation;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mInitialRotation = randomBetween(random, minRotation, maxRotation);
    }
}
