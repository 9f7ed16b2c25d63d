package com.baidu.input.ime.paneleasteregg.particle.modifier;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

public class ScaleKeyFrameModifier implements ParticleModifier {
    @Override
    public void apply(Particle particle, long age) {
        if (particle.scaleFrames != null) {
            float scale = particle.scaleFrames.valueAt(age, particle.getTimeToLive());
            particle.mScaleX = scale;
            particle.mScaleY = scale;
        }
    }
}
