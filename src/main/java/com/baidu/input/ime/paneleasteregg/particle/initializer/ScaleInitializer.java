package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

public class ScaleInitializer extends ParticleInitializer {
    private final float minScale;
    private final float maxScale;

    public ScaleInitializer(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mScale = randomBetween(random, minScale, maxScale);
    }
}
