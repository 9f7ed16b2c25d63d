package com.baidu.input.ime.front.clipboard;

import android.os.Build;

import com.baidu.AiPrefKeys;
import com.baidu.input.manager.PreferenceManager;

/**
 * Whether the clipboard records can be kept: the system must report clipboard changes, which it
 * does from Honeycomb on. The smart clipboard also needs its switch on.
 */
public class ClipboardConfig {

    private static volatile ClipboardConfig instance;

    private ClipboardConfig() {
    }

    public static ClipboardConfig getInstance() {
        if (instance == null) {
            synchronized (ClipboardConfig.class) {
                if (instance == null) {
                    instance = new ClipboardConfig();
                }
            }
        }
        return instance;
    }

    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public boolean isEnabled() {
        return isSupported();
    }

    public boolean isSmartClipEnabled() {
        return isEnabled() && PreferenceManager.defaultPreference != null
                && PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.SMART_CLIP_COMM_SWITCH, true);
    }
}
