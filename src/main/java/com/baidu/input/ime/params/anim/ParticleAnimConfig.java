/*
 * Holds particle-effect settings as raw numbers and arrays, and converts them into a
 * ParticleAnimParam. Each pair of values is copied into the param field the code assigns, and
 * speed and interval values are scaled by screen density.
 */
package com.baidu.input.ime.params.anim;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.ParticleAnimParam;
import com.baidu.input.ime.params.patch.StyleIndex;

public class ParticleAnimConfig {
    public int emitterType;
    public int count;
    public float[] regionRect;
    public int blend;
    public int duration;
    public float[] speed;
    public float[] acceleration;
    public float[] interval;
    public float[] angle;
    public int[] sizeRange;
    public float[] alpha;
    public float[] alphaDelta;
    public float[] colorRange;
    public float[] rotation;
    public int[] colorStart;
    public int[] colorEnd;
    public StyleIndex[] styleIndexes;

    /**
     * sizeRange must be non-null because it is read without a check. Every other array is optional
     * and, when null, leaves the param's own default. Each pair copies index 0 to the start field
     * and index 1 to the end field.
     */
    public ParticleAnimParam toParam() {
        ParticleAnimParam p = new ParticleAnimParam();
        p.loopCount = count;
        p.repeatMode = duration;
        p.particleCount = 1;
        // Integer average; for example, 10 and 15 give 12.
        p.interval = (sizeRange[0] + sizeRange[1]) / 2;
        if (regionRect != null) {
            p.clipRect = new ParticleAnimParam.ParticleRect(
                    regionRect[0], regionRect[1], regionRect[2], regionRect[3]);
        }
        p.startDelay = blend;
        p.styleIndexes = styleIndexes;
        // Density rate is horizontal dpi over 160; for example, xdpi 320 gives 2, so a speed entry
        // of 500 becomes 500 / 2000 = 0.25. Interval entries are divided by 1000000 times the rate
        // instead.
        float rate = ServiceLocator3.getContext().getResources().getDisplayMetrics().xdpi / 160f;
        if (speed != null) {
            p.startScale = speed[0] / (1000f * rate);
            p.endScale = speed[1] / (1000f * rate);
        }
        if (acceleration != null) {
            p.startRotation = acceleration[0];
            p.endRotation = acceleration[1];
        }
        if (interval != null) {
            p.startAlpha = interval[0] / (1000000f * rate);
            p.endAlpha = interval[1] / (1000000f * rate);
        }
        if (angle != null) {
            p.startSpeed = angle[0];
            p.endSpeed = angle[1];
        }
        if (alpha != null) {
            p.startSize = alpha[0];
            p.endSize = alpha[1];
        }

        if (alphaDelta != null) {
            p.minOffsetX = alphaDelta[0];
            p.minOffsetY = alphaDelta[1];
        }
        if (colorRange != null) {
            p.maxOffsetX = colorRange[0];
            p.maxOffsetY = colorRange[1];
        }
        if (rotation != null) {
            p.gravityX = rotation[0];
            p.gravityY = rotation[1];
        }
        if (colorStart != null) {
            p.startColorAlpha = colorStart[0];
            p.endColorAlpha = colorStart[1];
        }
        if (colorEnd != null) {
            p.startFade = colorEnd[0];
            p.endFade = colorEnd[1];
        }
        return p;
    }

    /**
     * Accepts emitter types 0 to 4 with a region present; sizeRange is not checked.
     */
    public boolean isValid() {
        return emitterType >= 0
                && emitterType <= 4 && regionRect != null;
    }
}
