package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

/**
 * Adds the y key-frame value to the moved position.
 */
public class YKeyFrameModifier implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (particle.yFrames != null) {
            particle.mCurrentY += particle.yFrames.valueAt(age, particle.getTimeToLive());
        }
    }
}
