package com.baidu.input.manager;

import android.content.Context;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.storage.sp.MMKVPreferences;
import com.baidu.input.common.storage.sp.SpPreferences;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.PreferenceKeysInitializer;

/**
 * The app's preference stores, opened on first use with the application context: the settings
 * file (numbered keys resolve to the settings screens' key names), the key-value store, and the
 * option file.
 */
public final class PreferenceManager {

    public static IPreference defaultPreference;
    public static IPreference mmkvPreference;
    public static IPreference optionLogPreference;

    static {
        init(ImeBaseGlobal.getAppContext());
    }

    private PreferenceManager() {
    }

    public static synchronized void init(Context context) {
        if (context == null || defaultPreference != null) {
            return;
        }
        PreferenceKeys keys = PreferenceKeys.getInstance();
        keys.setConsumer(new PreferenceKeysInitializer(context.getResources()));
        defaultPreference = new SpPreferences(context,
                context.getPackageName() + "_preferences");
        defaultPreference.setKeyAdapter(keys);
        mmkvPreference = new MMKVPreferences(context);
        optionLogPreference = Option.getInstance().getPreference();
    }
}
