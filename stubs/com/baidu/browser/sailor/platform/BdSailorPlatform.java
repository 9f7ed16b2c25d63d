// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.platform;

import android.content.Context;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.featurecenter.SailorFeature;

import java.util.HashMap;
import java.util.Map;

public class BdSailorPlatform {

    private static final BdSailorPlatform INSTANCE = new BdSailorPlatform();
    private static final FeatureCenter FEATURE_CENTER = new FeatureCenter();

    public static class FeatureCenter {
        private final Map<String, SailorFeature> features = new HashMap<String, SailorFeature>();

        public void addFeature(SailorFeature feature) {
            features.put(feature.getName(), feature);
        }

        public SailorFeature getFeatureByName(String name) {
            return features.get(name);
        }
    }

    public static BdSailorPlatform getInstance() {
        return INSTANCE;
    }

    public static BdSailorPlatform getStatic() {
        return INSTANCE;
    }

    // Starts the platform's features; there are none to start.
    public void a() {
    }

    public static FeatureCenter getFeatureCenter() {
        return FEATURE_CENTER;
    }

    public Context getAppContext() {
        return BdSailor.getInstance().getAppContext();
    }
}
