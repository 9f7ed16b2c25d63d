/*
 * Process-wide on/off switch for smart replies, stored in the default preferences and mirrored in
 * a volatile field. The lazily created singleton reads the stored value once when it is built,
 * defaulting to enabled. setEnabled updates the field and the preference together under the class
 * lock. The other methods build display strings and pick hint images from the current state.
 */
package com.baidu.input.ime.smartreply;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.manager.PreferenceManager;

public class SmartReplySwitch {
    private static volatile SmartReplySwitch instance;
    private volatile boolean enabled = true;

    private SmartReplySwitch() {
        enabled = PreferenceManager.defaultPreference.getBoolean(295,
                true);
    }

    /**
     * Returns the SmartReplySwitch singleton.
     *
     * @return SmartReplySwitch instance
     */
    public static SmartReplySwitch getInstance() {
        // Double-checked locking: the volatile instance field lets the unlocked first check skip
        // the lock once the singleton exists.
        if (instance == null) {
            synchronized (SmartReplySwitch.class) {
                if (instance == null) {
                    instance = new SmartReplySwitch();
                }
            }
        }

        return instance;
    }

    public void setEnabled(boolean enabled) {
        synchronized (SmartReplySwitch.class) {
            this.enabled = enabled;
            PreferenceManager.defaultPreference.setBoolean(295,
                    this.enabled);
        }
    }

    public boolean isEnabled() {
        synchronized (SmartReplySwitch.class) {
            return enabled;
        }
    }

    public String getTitle(Context context) {
        return enabled ? context.getResources().getString(R.string.smart_predict_title)
                : context.getResources().getString(R.string.smart_predict_title);
    }

    /**
     * Title followed by the open suffix; getHintText instead puts the hint message before the
     * title.
     */
    public String getOpenText(Context context) {
        return getTitle(context) + context.getResources().getString(R.string.smart_reply_open);
    }

    public String getCloseText(Context context) {
        return getTitle(context) + context.getResources().getString(R.string.smart_reply_close);
    }

    public String getHintText(Context context) {
        return context.getResources().getString(R.string.smart_reply_hint_msg)
                + getTitle(context);
    }

    /**
     * Reads enabled without the lock; the field is volatile, so the latest setEnabled write is
     * seen.
     */
    public int getHintImageRes() {
        return enabled ? R.drawable.img_smart_reply_hint_on
                : R.drawable.img_smart_reply_hint_off;
    }

    public int getHintPopImageRes() {
        return enabled ? R.drawable.smart_hint_pop_img_on
                : R.drawable.smart_hint_pop_img_off;
    }
}
