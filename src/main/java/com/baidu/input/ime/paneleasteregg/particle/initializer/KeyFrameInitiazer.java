package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.Random;

/**
 * Key frames of one particle property. Frame i starts at times[i] and runs to the next frame's
 * time, moving the value from starts[i] to ends[i]; flag 1 eases in, flag 2 eases out, any other
 * flag is linear. Before the first frame the first start applies, after the last frame its end.
 */
public abstract class KeyFrameInitiazer extends ParticleInitializer {
    protected final KeyFrames frames;

    protected KeyFrameInitiazer(long[] times, float[] starts, float[] ends, byte[] flags) {
        this.frames = new KeyFrames(times, starts, ends, flags);
    }

    public static class KeyFrames {
        private final long[] times;
        private final float[] starts;
        private final float[] ends;
        private final byte[] flags;

        public KeyFrames(long[] times, float[] starts, float[] ends, byte[] flags) {
            this.times = times;
            this.starts = starts;
            this.ends = ends;
            this.flags = flags;
        }

        /**
         * The value at age ms of a particle that lives timeToLive ms; the last frame ends with
         * the particle.
         */
        public float valueAt(long age, long timeToLive) {
            int count = Math.min(times.length, Math.min(starts.length, ends.length));
            if (count == 0) {
                return 0;
            }
            if (age < times[0]) {
                return starts[0];
            }
            int i = count - 1;
            while (i > 0 && age < times[i]) {
                i--;
            }
            long end = i + 1 < count ? times[i + 1] : Math.max(timeToLive, times[i]);
            float fraction = end > times[i] ? Math.min(1f, (float) (age - times[i]) / (end - times[i])) : 1f;
            byte flag = flags != null && i < flags.length ? flags[i] : 0;
            if (flag == 1) {
                fraction = fraction * fraction;
            } else if (flag == 2) {
                fraction = 1f - (1f - fraction) * (1f - fraction);
            }
            return starts[i] + (ends[i] - starts[i]) * fraction;
        }
    }

    public static class XKeyFrameInitizer extends KeyFrameInitiazer {
        public XKeyFrameInitizer(long[] times, float[] starts, float[] ends, byte[] flags) {
            super(times, starts, ends, flags);
        }

        @Override
        public void initParticle(Particle particle, Random random) {
            particle.xFrames = frames;
        }
    }

    public static class YKeyFrameInitizer extends KeyFrameInitiazer {
        public YKeyFrameInitizer(long[] times, float[] starts, float[] ends, byte[] flags) {
            super(times, starts, ends, flags);
        }

        @Override
        public void initParticle(Particle particle, Random random) {
            particle.yFrames = frames;
        }
    }

    public static class ScaleKeyFrameinitizer extends KeyFrameInitiazer {
        public ScaleKeyFrameinitizer(long[] times, float[] starts, float[] ends, byte[] flags) {
            super(times, starts, ends, flags);
        }

        @Override
        public void initParticle(Particle particle, Random random) {
            particle.scaleFrames = frames;
        }
    }

    public static class AlphaKeyFrameinitizer extends KeyFrameInitiazer {
        public AlphaKeyFrameinitizer(long[] times, float[] starts, float[] ends, byte[] flags) {
            super(times, starts, ends, flags);
        }

        @Override
        public void initParticle(Particle particle, Random random) {
            particle.alphaFrames = frames;
        }
    }

    public static class RotationKeyFrameinitizer extends KeyFrameInitiazer {
        public RotationKeyFrameinitizer(long[] times, float[] starts, float[] ends, byte[] flags) {
            super(times, starts, ends, flags);
        }

        @Override
        public void initParticle(Particle particle, Random random) {
            particle.rotationFrames = frames;
        }
    }
}
