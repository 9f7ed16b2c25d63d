package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Random;

/**
 * Gives each particle one of the images at random.
 */
public class Imageinitializer extends ParticleInitializer {
    private final List<Drawable> images;

    public Imageinitializer(List<Drawable> images) {
        this.images = images;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.mImage = images.get(random.nextInt(images.size()));
    }
}
