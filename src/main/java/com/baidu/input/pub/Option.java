package com.baidu.input.pub;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.storage.sp.OptionPreferences;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;

/**
 * The option file: flags, counters and values at fixed byte offsets of one file in the app's
 * files dir. Counters are raised only while statistics are enabled. Changes reach the file on
 * save.
 */
public final class Option {

    public static final String FILE_NAME = "option.bin";
    public static final int SIZE = 4096;
    private static final int TAG_INDEX = SIZE - 8;
    private static final int BROWSE_OPENED_INDEX = 2900;
    private static final int KEYMAP_KEY_INDEX = 3000;
    private static final int HANDWRITING_MODE_KEY = 156;
    /** The keyboard height levels, from the lowest to the highest. */
    private static final int HEIGHT_LEVEL_MAX = 8;
    /** The keyboard height over the screen width at the lowest and at the highest level. */
    private static final float HEIGHT_RATIO_MIN = 0.5f;
    private static final float HEIGHT_RATIO_MAX = 0.7f;
    /** The default keyboard takes this share of the screen height. */
    private static final float DEFAULT_HEIGHT_SHARE = 0.3f;

    private static volatile Option instance;

    private final IPreference data;
    private boolean statsEnabled = true;

    private Option(IPreference data) {
        this.data = data;
    }

    public static Option getInstance() {
        if (instance == null) {
            synchronized (Option.class) {
                if (instance == null) {
                    instance = new Option(new OptionPreferences(
                            FilesManager.getInstance().getFilePath(FILE_NAME), SIZE));
                }
            }
        }
        return instance;
    }

    public static Option load() {
        return getInstance();
    }

    public IPreference getPreference() {
        return data;
    }

    public void save() {
        save(false);
    }

    public void save(boolean sync) {
        if (sync) {
            data.commit();
        } else {
            data.apply();
        }
    }

    public boolean getFlag(int index) {
        return data.getBoolean(index, false);
    }

    public void setFlag(int index, boolean value) {
        data.setBoolean(index, value);
    }

    public byte getByte(int index) {
        return data.getByte(index, (byte) 0);
    }

    public int getValue(int index) {
        return getByte(index);
    }

    public void setByte(int index, int value) {
        data.setByte(index, (byte) value);
    }

    public void clearValue(int index) {
        setByte(index, 0);
    }

    public short getShort(int index) {
        return data.getShort(index, (short) 0);
    }

    public void setShort(int index, int value) {
        data.setShort(index, (short) value);
    }

    public int getInt(int index) {
        return data.getInt(index, 0);
    }

    public void setInt(int index, int value) {
        data.setInt(index, value);
    }

    public long getLong(int index) {
        return data.getLong(index, 0L);
    }

    public void setLong(int index, long value) {
        data.setLong(index, value);
    }

    public void setStatsEnabled(boolean enabled) {
        statsEnabled = enabled;
    }

    /**
     * Raises the counter at the index by one.
     */
    public void addCount(int index) {
        if (statsEnabled) {
            data.incrementShort(index);
        }
    }

    /**
     * Sets the counter at the index to the given count.
     */
    public void record(int index, int count) {
        if (statsEnabled) {
            setShort(index, count);
        }
    }

    /**
     * The slot of an input type in the per-orientation block of input type options.
     */
    public static int getIndex(byte type) {
        return type;
    }

    public void enable(byte type) {
        setFlag(type, true);
    }

    public void disable(byte type) {
        setFlag(type, false);
    }

    public boolean hasTag(int tag) {
        return (getLong(TAG_INDEX) & (1L << tag)) != 0;
    }

    public void addTag(int tag) {
        setLong(TAG_INDEX, getLong(TAG_INDEX) | (1L << tag));
    }

    /**
     * Adds the amount to the counter at the index.
     */
    public void addValue(int index, int amount) {
        if (statsEnabled) {
            setShort(index, getShort(index) + amount);
        }
    }

    /**
     * Clears every option back to zero.
     */
    public void resetFlags() {
        data.clear();
    }

    public void setBrowseOpened(boolean opened) {
        setFlag(BROWSE_OPENED_INDEX, opened);
    }

    public void setInputMode(byte mode) {
        Global.inputMode = mode;
    }

    public void setHandWritingMode(int mode) {
        ImePref.handWritingMode = mode;
        PreferenceManager.defaultPreference.putInt(PreferenceKeys.getInstance().getKey(HANDWRITING_MODE_KEY), mode).apply();
    }

    /**
     * Counts a key press of the keymap type.
     */
    public void recordKeymapKey(byte keymapType, int keyCode) {
        addCount(KEYMAP_KEY_INDEX + (keymapType << 1));
    }

    /**
     * The height level (0 to 8) of a keyboard whose height over the screen width is the ratio.
     */
    public byte toHeightLevel(float heightRatio) {
        float step = (HEIGHT_RATIO_MAX - HEIGHT_RATIO_MIN) / HEIGHT_LEVEL_MAX;
        int level = Math.round((heightRatio - HEIGHT_RATIO_MIN) / step);
        return (byte) Math.max(0, Math.min(HEIGHT_LEVEL_MAX, level));
    }

    /**
     * The default height level on a screen whose height over its width is the scale: the level
     * whose keyboard takes the default share of the screen height.
     */
    public int computeDefaultIndex(float scale) {
        return toHeightLevel(scale * DEFAULT_HEIGHT_SHARE);
    }
}
