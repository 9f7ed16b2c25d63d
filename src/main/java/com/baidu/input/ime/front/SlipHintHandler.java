package com.baidu.input.ime.front;

import android.content.Context;

import com.baidu.input.manager.PreferenceManager;

/**
 * Decides when the float window shows the guide that teaches sliding the content open. Once the
 * user has opened the content by sliding or from the icon the guide is not shown again, until
 * reset; a guide that is dismissed or hidden stays away for the rest of the session.
 */
public class SlipHintHandler {

    private static final String KEY_LEARNED = "front_slip_hint_learned";

    private final Context context;
    private boolean learned;
    private boolean dismissed;

    public SlipHintHandler(Context context) {
        this.context = context;
        learned = PreferenceManager.defaultPreference != null
                && PreferenceManager.defaultPreference.getBoolean(KEY_LEARNED, false);
    }

    public boolean needShowHint() {
        return !learned && !dismissed;
    }

    public void onSlipFinished() {
        setLearned(true);
    }

    public void onSlipShown() {
        setLearned(true);
    }

    public void dismissHint() {
        dismissed = true;
    }

    public void onHintHidden() {
        dismissed = true;
    }

    public void onContentExit() {
        dismissed = true;
    }

    public void reset() {
        dismissed = false;
        setLearned(false);
    }

    private void setLearned(boolean value) {
        learned = value;
        if (PreferenceManager.defaultPreference != null) {
            PreferenceManager.defaultPreference.putBoolean(KEY_LEARNED, value).apply();
        }
    }
}
