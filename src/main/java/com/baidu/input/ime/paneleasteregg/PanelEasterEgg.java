package com.baidu.input.ime.paneleasteregg;

import com.baidu.input.ime.paneleasteregg.particle.ParticleSystem;
import com.baidu.input.ime.params.CssLoader;
import com.baidu.input.ime.params.ParticleAnimParam;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.patch.ResFetcherImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * One downloaded panel easter egg. Its resource folder, named by the egg's id under
 * PanelEasterEggHandler.easterEggDir, is a skin style sheet whose styles carry particle
 * animations; each of them becomes a particle system played over the panel.
 */
public class PanelEasterEgg {
    private final int id;
    private CssLoader css;
    private final List<ParticleSystem> particleSystems = new ArrayList<>();

    public PanelEasterEgg(char id) {
        this.id = id;
    }

    /**
     * Reads the style sheet of the egg's folder from the file system. An egg without any particle
     * animation counts as not loaded.
     */
    public boolean load() {
        css = new CssLoader((byte) 1, PanelEasterEggHandler.easterEggDir + id + "/");
        if (!css.load(new ResFetcherImpl(css))) {
            return false;
        }
        List<EventConfig> events = new ArrayList<>();
        for (int styleId = 1; css.getStyle(styleId) != null; styleId++) {
            events.clear();
            css.collectEvents(events, styleId);
            for (EventConfig event : events) {
                IAnimParam animParam = css.getAnimParam(styleId, event);
                if (animParam instanceof ParticleAnimParam) {
                    ParticleSystem particleSystem = new ParticleSystem();
                    particleSystem.setAnimParam((ParticleAnimParam) animParam);
                    particleSystems.add(particleSystem);
                }
            }
        }
        return !particleSystems.isEmpty();
    }

    /**
     * True when loaded and no animation of this egg is still running.
     */
    public boolean canPlay() {
        if (particleSystems.isEmpty()) {
            return false;
        }
        for (ParticleSystem particleSystem : particleSystems) {
            if (particleSystem.isRunning()) {
                return false;
            }
        }
        return true;
    }

    public void play() {
        for (ParticleSystem particleSystem : particleSystems) {
            particleSystem.start();
        }
    }

    public void release() {
        for (ParticleSystem particleSystem : particleSystems) {
            particleSystem.stop();
        }
        particleSystems.clear();
        if (css != null) {
            css.clean();
            css = null;
        }
    }

    public String getStatId() {
        return String.valueOf(id);
    }
}
