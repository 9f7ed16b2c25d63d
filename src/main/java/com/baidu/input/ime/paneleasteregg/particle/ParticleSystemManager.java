/*
 * Keeps a static list of started particle systems so they can all be stopped at once; systems add
 * themselves in onStart and remove themselves in stop.
 */
package com.baidu.input.ime.paneleasteregg.particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticleSystemManager {
    private static List<ParticleSystem> systems = new ArrayList<>();

    static void register(ParticleSystem system) {
        systems.add(system);
    }

    static void unregister(ParticleSystem system) {
        systems.remove(system);
    }

    /**
     * Iterates over a copy because each stop unregisters its system from the list.
     */
    static public void stopAll() {
        if (systems != null && systems.size() != 0) {
            Iterator iterator = new ArrayList<>(systems).iterator();
            while (iterator.hasNext()) {
                ParticleSystem item = (ParticleSystem) iterator.next();
                item.stop();
            }
            systems.clear();
        }
    }
}
