/*
 * Holds the floating window settings as a lazily created singleton that reads them from the
 * default preference store once at construction, caches them in fields and writes each change
 * back. The constructor loads the preferences and then the slide list from a file; savePreferences
 * and reloadPreferences refresh the cached fields from storage. Setters are synchronized and
 * persist only when the value actually changes. The two switch setters, reloadPreferences and
 * setOverlayPending also notify the optional ISwitchChangedListener.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.front.utils.MiuiUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class FloatWindowConfig {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile FloatWindowConfig instance = null;

    public interface ISwitchChangedListener {
        void notifyChanged();
    }

    private final boolean alwaysSupported = true;
    /**
     * Returns the constant field, so the result is always true.
     */
    public boolean isAvailable() { return alwaysSupported; }

    private final IPreference preferences;
    private boolean enabled;
    private boolean hiddenInFullscreen;
    private int positionX;
    private int positionY;
    private int displayMode;
    private boolean rotationSwitchOn;
    private boolean extraSwitchOn;
    private boolean slideGuideShown;
    private int iconSize;
    private boolean contentVisible;
    private boolean overlayPending;
    private boolean bannerShown;
    private ISwitchChangedListener switchChangedListener;
    /**
     * Filled from the front/slide file by loadSlideList and queried through containsSlideEntry.
     */
    private HashSet<String> slideEntries = new HashSet<>();

    private FloatWindowConfig() {
        preferences = PreferenceManager.defaultPreference;
        initMainPreference();
        loadSlideList();
    }

    private void initMainPreference() {
        // Stored as a string rather than a boolean; any value other than "true", including a
        // missing one, reads as false.
        enabled = "true".equals(preferences.getString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_STICK_LEFT), "false"));
        initSwitchPreferences();
        hiddenInFullscreen = preferences.getBoolean(129, false);
        slideGuideShown = preferences.getBoolean(166, true);
        // Integer.MIN_VALUE comes back when no position has been stored, which callers can tell
        // apart from a real coordinate.
        positionX = preferences.getInt(167, Integer.MIN_VALUE);
        positionY = preferences.getInt(195, Integer.MIN_VALUE);
        displayMode = preferences.getInt(168, 0);
        iconSize = preferences.getInt(196, 0);
        contentVisible = preferences.getBoolean(197, true);
    }

    private void initSwitchPreferences() {
        // Switches default to off on Android 6.0.1 and when Global.isSupported() holds
        final boolean value = !"6.0.1".equals(Build.VERSION.RELEASE)
                && !Global.isSupported();
        // Example: on release 7.0 with Global.isSupported() false, value is true, so both switches
        // read as on until a stored value overrides the default.
        rotationSwitchOn = preferences.getBoolean(
                126, value);
        extraSwitchOn = preferences.getBoolean(
                127, value);
    }

    public final void reloadPreferences() {
        // Rereads only the preference fields; the slide list stays as it was.
        initMainPreference();
        notifyListener();
    }

    // Reads entries line by line, stopping at the first empty line
    public final void loadSlideList() {
        File slideFile = new File(FilesManager.getInstance().getFilePath("front/slide"));
        // When the file is missing, the previous entries are kept, because the clear only runs
        // once the file is known to exist.
        if (slideFile.exists()) {
            BufferedReader br = null;
            try {
                slideEntries.clear();
                br = new BufferedReader(new FileReader(slideFile));
                String line;
                // readLine returns null at end of file and TextUtils.isEmpty treats null as empty,
                // so the loop ends at end of file or at a blank line; repeated lines collapse into
                // one set entry.
                while (!TextUtils.isEmpty(line = br.readLine())) {
                    slideEntries.add(line);
                }
            } catch (FileNotFoundException ignore) {
            } catch (IOException ignore) {
            } finally {
                // Closing in finally releases the reader even after a read error; lines added
                // before the error stay in the set.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    // Removes the stored values and reloads them with their defaults
    public final void savePreferences() {
        preferences.remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_ICON))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_NOTIFICATION))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_FLING))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ALLOW_CONTENT))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_STICK_LEFT))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TOP_OFFSET))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_TOP_OFFSET_LANDSCAPE))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LAST_INPUT_HEIGHT))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_GUIDE_COUNT))
                .remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_GUIDE_CAN_SHOWN))
                .apply();
        // The reload also notifies the listener, so observers learn that the switches may have
        // returned to their defaults.
        reloadPreferences();
    }

    public static FloatWindowConfig getInstance() {
        // The first check skips the lock once the instance exists; the second stops two threads
        // that both saw null from each building one.
        if (null == instance) {
            synchronized (FloatWindowConfig.class) {
                if (null == instance) {
                    instance = new FloatWindowConfig();
                }
            }
        }
        return instance;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        // Writes to storage only on a real change, so repeated calls with the same value cost no
        // I/O.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            preferences.putString(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_STICK_LEFT), String.valueOf(enabled)
            ).apply();
        }
    }

    public synchronized void setHiddenInFullscreen(boolean enabled) {
        if (this.hiddenInFullscreen != enabled) {
            this.hiddenInFullscreen = enabled;
            preferences.putBoolean(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_NOTIFICATION), enabled
            ).apply();
        }
    }

    public boolean getHiddenInFullscreen() {
        return hiddenInFullscreen;
    }

    /**
     * Synchronized with its setter, so a reader never sees a stale cached position while a write
     * is in progress.
     */
    public synchronized int getPositionX() {
        return positionX;
    }

    public synchronized void setPositionX(int position) {
        if (positionX != position) {
            positionX = position;
            preferences.putInt(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TOP_OFFSET), positionX
            ).apply();
        }
    }

    public synchronized int getPositionY() {
        return positionY;
    }

    public synchronized void setPositionY(int position) {
        if (positionY != position) {
            positionY = position;
            preferences.putInt(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_TOP_OFFSET_LANDSCAPE), positionY
            ).apply();
        }
    }

    public synchronized int getDisplayMode() {
        return displayMode;
    }

    public synchronized void setDisplayMode(int mode) {
        if (displayMode != mode) {
            displayMode = mode;
            preferences.putInt(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LAST_INPUT_HEIGHT), displayMode
            ).apply();
        }
    }

    public boolean getRotationSwitchOn() {
        return rotationSwitchOn;
    }

    public synchronized void setRotationSwitchOn(boolean on) {
        if (on != rotationSwitchOn) {
            rotationSwitchOn = on;
            preferences.putBoolean(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_ICON), on
            ).apply();
            // Notifies after the field is updated, so a listener that calls getRotationSwitchOn
            // sees the new value.
            notifyListener();
        }
    }

    public boolean getExtraSwitchOn() {
        return extraSwitchOn;
    }

    public synchronized void setExtraSwitchOn(boolean on) {
        if (on != extraSwitchOn) {
            extraSwitchOn = on;
            preferences.putBoolean(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_FLING), on
            ).apply();
            // Same order as in setRotationSwitchOn: update, persist, then notify.
            notifyListener();
        }
    }

    public boolean getSlideGuideShown() {
        return slideGuideShown;
    }

    public synchronized int getIconSize() {
        return iconSize;
    }

    public synchronized void setIconSize(int size) {
        if (iconSize != size) {
            iconSize = size;
            preferences.putInt(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_GUIDE_COUNT), iconSize
            ).apply();
        }
    }

    public boolean getContentVisible() {
        return contentVisible;
    }

    public synchronized void setContentVisible(boolean visible) {
        if (contentVisible != visible) {
            contentVisible = visible;
            preferences.putBoolean(
                    PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_GUIDE_CAN_SHOWN), visible
            ).apply();
        }
    }

    public boolean containsSlideEntry(String name) {
        // Null or empty names return false without consulting the set.
        return !TextUtils.isEmpty(name) && slideEntries.contains(name);
    }

    public boolean isCustomRomSupported() {
        return false;
    }

    public boolean needsSystemOverlay() {
        // Because isCustomRomSupported returns false, this is false whatever the switches hold.
        return isCustomRomSupported()
                && (getRotationSwitchOn() || getExtraSwitchOn());
    }

    public synchronized void setOverlayPending(boolean pending) {
        // The listener hears only real transitions, not repeated calls with the same value.
        if (overlayPending != pending) {
            overlayPending = pending;
            notifyListener();
        }
    }

    public void checkOverlayPermission(Context context) {
        // Applies only on MIUI, and only ever sets the flag to true; nothing here clears it again.
        if (!isCustomRomSupported() && MiuiUtils.isMiui()
                && (MiuiUtils.isOverlayDenied(context) || !MiuiUtils.isOverlayAllowed(context))) {
            setOverlayPending(true);
        }
    }

    private void notifyListener() {
        if (switchChangedListener != null) {
            switchChangedListener.notifyChanged();
        }
    }

    public boolean getBannerShown() {
        return bannerShown;
    }

    public synchronized void setBannerShown(boolean shown) {
        // Kept only in memory and never written to preferences, so a new instance starts with
        // false.
        bannerShown = shown;
    }

    public void syncSwitches() {
        // Rereading and then writing back turns the computed defaults into stored values; for
        // example, on 6.0.1 with nothing stored, false is written for both switches.
        initSwitchPreferences();
        persistSwitches();
    }

    public void resyncSwitches() {
        initSwitchPreferences();
        persistSwitches();
    }

    /**
     * Writes both switches to the same integer keys that initSwitchPreferences reads, in a single
     * apply.
     */
    void persistSwitches() {
        preferences
                .putBoolean(126, rotationSwitchOn)
                .putBoolean(127, extraSwitchOn)
                .apply();
    }
}
