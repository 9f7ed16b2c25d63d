package com.baidu.input.ime.paneleasteregg.particle.initializer;

import com.baidu.input.ime.paneleasteregg.particle.Particle;

import java.util.List;
import java.util.Random;

/**
 * Gives each particle one of the paths at random; BezierModifier moves it along the path.
 */
public class BezierInitiazer extends ParticleInitializer {

    /**
     * A cubic Bezier path. Coordinates are fractions of the drawing area: (0, 0) is its top left
     * and (1, 1) its bottom right.
     */
    public static class BezierLine {
        public float startX;
        public float startY;
        public float control1X;
        public float control1Y;
        public float control2X;
        public float control2Y;
        public float endX;
        public float endY;

        /**
         * The point at t in [0, 1], written to out as fractions.
         */
        public void pointAt(float t, float[] out) {
            float u = 1f - t;
            float a = u * u * u;
            float b = 3 * u * u * t;
            float c = 3 * u * t * t;
            float d = t * t * t;
            out[0] = a * startX + b * control1X + c * control2X + d * endX;
            out[1] = a * startY + b * control1Y + c * control2Y + d * endY;
        }
    }

    private final List<BezierLine> lines;

    public BezierInitiazer(List<BezierLine> lines) {
        this.lines = lines;
    }

    @Override
    public void initParticle(Particle particle, Random random) {
        particle.bezierLine = lines.isEmpty() ? null : lines.get(random.nextInt(lines.size()));
    }
}
