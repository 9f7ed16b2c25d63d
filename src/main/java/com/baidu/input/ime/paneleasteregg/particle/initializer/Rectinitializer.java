package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import android.graphics.Rect;

import java.util.Random;

/**
 * Hands the drawing area to the particle, so position-based modifiers can scale into it.
 */
public class Rectinitializer extends ParticleInitializer {
    private final Rect bounds;

    public Rectinitializer(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mBounds = bounds;
    }
}
