package com.baidu.input.ime.paneleasteregg.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

/**
 * Draws the active particles. The list is shared with the particle system, which changes it
 * under its monitor.
 */
public class ParticleField extends View {

    /**
     * Told when the field leaves its window, so the system can stop its timer.
     */
    public interface DetachListener {
        void onDetach();
    }

    private List<Particle> particles;
    private final DetachListener detachListener;

    public ParticleField(Context context, DetachListener detachListener) {
        super(context);
        this.detachListener = detachListener;
    }

    public void setParticles(List<Particle> particles) {
        this.particles = particles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (particles != null) {
            synchronized (particles) {
                for (int i = 0; i < particles.size(); i++) {
                    particles.get(i).draw(canvas);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachListener != null) {
            detachListener.onDetach();
        }
    }
}
