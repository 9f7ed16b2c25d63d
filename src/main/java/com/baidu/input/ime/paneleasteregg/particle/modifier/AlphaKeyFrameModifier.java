package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

/**
 * Key-frame alpha values run from 0 to 255.
 */
public class AlphaKeyFrameModifier implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (particle.alphaFrames != null) {
            int alpha = (int) particle.alphaFrames.valueAt(age, particle.getTimeToLive());
            particle.mAlpha = Math.max(0, Math.min(255, alpha));
        }
    }
}
