package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

public class RotationKeyFrameModifier implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (particle.rotationFrames != null) {
            particle.mRotation = particle.rotationFrames.valueAt(age, particle.getTimeToLive());
        }
    }
}
