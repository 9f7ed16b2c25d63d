/*
 * Keeps one lazily created registry of font download runners keyed by font key, so a rebuilt
 * button can re-attach to a download in progress. Every map access synchronizes on the singleton,
 * which getInstance must have created first.
 */
package com.baidu.input.acgfont;

import java.util.HashMap;
import java.util.Map;

public class AcgFontDownInstallManager {

    private static AcgFontDownInstallManager instance;

    private Map<String, AcgFontDownInstallRunner> runnerMap;

    public static synchronized AcgFontDownInstallManager getInstance() {
        if (instance == null) {
            instance = new AcgFontDownInstallManager();
            instance.init();
        }
        return instance;
    }

    private void init() {
        runnerMap = new HashMap<>();
    }

    public boolean detachRunnerListener(String fontKey) {
        // Unlike cancelRunner, the runner stays registered and keeps running; only its listener is
        // dropped. Returns whether one was found.
        synchronized (instance) {
            final AcgFontDownInstallRunner downInstallRunner = runnerMap.get(fontKey);
            if (downInstallRunner != null) {
                downInstallRunner.unregisterListener();
                return true;
            }
        }
        return false;
    }

    public void cancelRunner(String fontKey) {
        AcgFontDownInstallRunner downInstallRunner = null;
        // Removal happens under the lock; unregistering and unsubscribing happen after it is
        // released.
        synchronized (instance) {
            downInstallRunner = runnerMap.get(fontKey);
            runnerMap.remove(fontKey);
        }
        if (downInstallRunner != null) {
            downInstallRunner.unregisterListener();
            downInstallRunner.cancelSubscription();
        }
    }

    public void removeRunner(String fontKey) {
        synchronized (instance) {
            runnerMap.remove(fontKey);
        }
    }

    /**
     * Returns false when no runner is registered for the key, leaving the listener unattached.
     */
    public boolean attachListener(String key, IAcgFontListener listener) {
        synchronized (instance) {
            final AcgFontDownInstallRunner downInstallRunner = runnerMap.get(key);
            if (downInstallRunner != null) {
                downInstallRunner.setListener(listener);
                return true;
            }
        }
        return false;
    }

    public void putRunner(String fontKey, AcgFontDownInstallRunner downInstallRunner) {
        synchronized (instance) {
            runnerMap.put(fontKey, downInstallRunner);
        }
    }

}
