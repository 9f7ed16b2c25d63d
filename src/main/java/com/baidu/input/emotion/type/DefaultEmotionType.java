/*
 * Shared base for emotion panel types. It keeps the selected index in memory and, when logging is
 * enabled, persists it in the "log_emotion" store under a key each subclass supplies. It also
 * caches views by class name and fills that cache lazily through initViews. With logging off,
 * saveIndex does nothing and getSavedIndex returns the in-memory selection. With logging on, the
 * stored value wins and the in-memory selection is only the fallback.
 */
package com.baidu.input.emotion.type;

import android.util.ArrayMap;

import com.baidu.input.common.storage.Storage;
import com.baidu.input.emotion.view.EmotionChangedView;

/**
 * Base class with default implementations of {@link IEmotionType}.
 * @see IEmotionType
 */

public abstract class DefaultEmotionType implements IEmotionType {
    /**
     * Keyed by the class's fully qualified name, so each view class maps to at most one cached
     * instance.
     */
    protected ArrayMap<String, EmotionChangedView> viewMap = new ArrayMap<>();

    protected boolean logEnabled;
    protected int selectedIndex;

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {
        // Clearing the cache means the next getView after a type switch has to repopulate it
        // through initViews.
        viewMap.clear();
    }

    @Override
    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    @Override
    public void saveIndex(int index) {
        if (logEnabled) {
            Storage.DEFAULT.open("log_emotion")
                    .putInt(getStorageKey(), index).apply();
        }
    }

    @Override
    public int getSavedIndex() {
        // Example: with logging on and nothing stored yet, a selectedIndex of 1 is returned. Once
        // saveIndex(2) has run, 2 is returned instead.
        return logEnabled ? Storage.DEFAULT.open("log_emotion")
                .getInt(getStorageKey(), selectedIndex) : selectedIndex;
    }

    @Override
    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    protected void putView(Class clz, EmotionChangedView view) {
        viewMap.put(clz.getName(), view);
    }

    /**
     * On a cache miss, initViews is called once, and subclasses are expected to register views in
     * it via putView. The base initViews does nothing, so without an override this returns null.
     */
    protected EmotionChangedView getView(Class clz) {
        EmotionChangedView v = viewMap.get(clz.getName());
        if (v == null) {
            initViews();
            v = viewMap.get(clz.getName());
        }
        return v;
    }

    public void initViews() {

    }
}
