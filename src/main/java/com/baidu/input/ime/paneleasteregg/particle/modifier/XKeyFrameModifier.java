package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

/**
 * Adds the x key-frame value to the moved position.
 */
public class XKeyFrameModifier implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (particle.xFrames != null) {
            particle.mCurrentX += particle.xFrames.valueAt(age, particle.getTimeToLive());
        }
    }
}
