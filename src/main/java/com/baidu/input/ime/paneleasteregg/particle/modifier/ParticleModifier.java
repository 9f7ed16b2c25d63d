package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

/**
 * Adjusts a particle on every frame after its own motion step; age is in ms since activation.
 */
public interface ParticleModifier {
    void apply(Particle particle, long age);
}
