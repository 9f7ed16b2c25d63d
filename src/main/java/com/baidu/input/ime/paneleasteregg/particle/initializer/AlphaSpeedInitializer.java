package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

public class AlphaSpeedInitializer extends ParticleInitializer {
    private final float minAlphaSpeed;
    private final float maxAlphaSpeed;

    public AlphaSpeedInitializer(float minAlphaSpeed, float maxAlphaSpeed) {
        this.minAlphaSpeed = minAlphaSpeed;
        this.maxAlphaSpeed = maxAlphaSpeed;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mAlphaSpeed = randomBetween(random, minAlphaSpeed, maxAlphaSpeed);
    }
}
