package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

/**
 * Sets one start value of a particle before it is placed. clean releases what the initializer
 * holds once the effect is cleared.
 */
public abstract class ParticleInitializer {
    public abstract void initParticle(Particle particle, Random random);

    public void clean() {
    }

    protected static float randomBetween(Random random, float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    protected static int randomBetween(Random random, int min, int max) {
        return max > min ? random.nextInt(max - min) + min : min;
    }
}
