package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

public class AlphaInitializer extends ParticleInitializer {
    private final int minAlpha;
    private final int maxAlpha;

    public AlphaInitializer(int minAlpha, int maxAlpha) {
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mInitialAlpha = randomBetween(random, minAlpha, maxAlpha);
    }
}
