/*
 * Keeps process-wide state about keyboard languages: the supported subtypes by locale, the user's
 * enabled locales in order, the chosen layout for each locale, and resource tables of display
 * names and supported layouts. All of this lives in static collections that initLocked fills once,
 * and most public methods call initLocked first. The enabled list and the layout choices are read
 * from and written back to SharedPreferences as comma-joined strings. The last entry of the
 * enabled list is the current subtype, so switching moves locales to the end or the front of that
 * list, saves it and posts a change event on RxBus.
 */
package com.baidu.facemoji.subtype;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.baidu.facemoji.common.Logger;
import com.baidu.facemoji.input.R;
import com.baidu.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SubtypeManager {

    private static final String TAG = "SubtypeManager";

    /**
     * Extra values for the fallback subtype: the qwerty layout plus bare flags, which Subtype
     * parses into keys with null values.
     */
    private static final String EXTRA_VALUE_OF_DUMMY_NO_LANGUAGE_SUBTYPE =
            "KeyboardLayoutSet=" + SubtypeManager.QWERTY + ","
                    + "AsciiCapable,"
                    + "EnabledWhenDefaultIsNotAsciiCapable,"
                    + "EmojiCapable";

    private static final int SUBTYPE_ID_OF_DUMMY_NO_LANGUAGE_SUBTYPE = -572473389;

    private static final String KEYBOARD_MODE = "keyboard";

    /**
     * volatile so the unlocked first check in initLocked sees a true written by another thread.
     */
    private static volatile boolean mInitialized = false;

    private static final Object mInitializeLock = new Object();

    private static final Map<String, Subtype> mLocaleSubtypeMap = new HashMap<>();
    private static final Map<String, String> mLocaleDisplayNameMap = new HashMap<>();
    /**
     * Maps an old layout name to its replacement; it is applied when saved layout choices are
     * loaded.
     */
    private static final Map<String, String> mLayoutCacheNewMap = new HashMap<>();
    /**
     * Locale to a comma-separated list of supported layouts; the first entry serves as the
     * default.
     */
    private static final Map<String, String> mLocaleSupportedLayoutMap = new HashMap<>();
    /**
     * Locale to the layout chosen for it, saved as locale:layout pairs.
     */
    private static final Map<String, String> mLocaleEnableLayoutMap = new HashMap<>();
    /**
     * Enabled locales in order: the last element is current, and index 0 is what getPrevSubtype
     * returns.
     */
    private static final List<String> mEnableLocaleList = new ArrayList<>();

    public static final String PROFILE_ENABLE_SUBTYPE = "profile_enable_subtype";
    public static final String KEY_ENABLE_SUBTYPE = "key_enable_subtype";
    public static final String KEY_SUBTYPE_ENABLE_LAYOUT = "key_subtype_enable_layout";
    public static final String KEY_SUBTYPE_DOWNLOAD_FINISH = "key_subtype_download_finish";

    public static final String NO_LANGUAGE = "en";
    public static final String QWERTY = "qwerty";

    private static final String LANGUAGE_EN = Locale.ENGLISH.getLanguage();

    /**
     * Shared fallback returned when no enabled locale resolves to a subtype.
     */
    private static final Subtype NO_LANGUAGE_SUBTYPE = new Subtype(NO_LANGUAGE,
            KEYBOARD_MODE,
            EXTRA_VALUE_OF_DUMMY_NO_LANGUAGE_SUBTYPE,
            false,
            false,
            SUBTYPE_ID_OF_DUMMY_NO_LANGUAGE_SUBTYPE);

    /**
     * Double-checked initialization: the outer check skips the lock once loading is done, and the
     * inner check stops a thread that waited on the lock from loading a second time. mInitialized
     * is set last, so it reads true only after every map is filled.
     */
    private static void initLocked() {
        if (!mInitialized) {
            synchronized (mInitializeLock) {
                if (mInitialized) {
                    return;
                }

                // 1. parse supported subtypes
                Context context = AppContextHolder.sContext;
                SubtypeParser subtypeParser = new SubtypeParser(context);
                subtypeParser.parseSubtypeProfile(mLocaleSubtypeMap);

                // 2. load enabled subtypes
                SharedPreferences sp = context
                        .getSharedPreferences(PROFILE_ENABLE_SUBTYPE, Context.MODE_PRIVATE);
                String enableLocale = sp.getString(KEY_ENABLE_SUBTYPE, null);
                String enableSubtypeLayout = sp.getString(KEY_SUBTYPE_ENABLE_LAYOUT, null);

                // On first run with nothing saved, a default list is built from the system locale
                // and saved. Examples: system es_ES with only "es" supported gives "en_US,es"; a
                // supported en_GB gives just "en_GB"; an unsupported system locale gives "en_US".
                // The system language goes last, so it becomes current.
                if (TextUtils.isEmpty(enableLocale)) {
                    Locale systemLocale = Locale.getDefault();

                    StringBuffer localeBuffer = new StringBuffer();
                    if (mLocaleSubtypeMap.get(systemLocale.toString()) != null) {
                        // eg en_US
                        if (!LANGUAGE_EN.equals(systemLocale.getLanguage())) {
                            localeBuffer.append("en_US");
                        }
                        // A comma is added only after en_US, so an English system locale yields a
                        // single entry.
                        if (localeBuffer.length() > 0) {
                            localeBuffer.append(",");
                        }
                        localeBuffer.append(systemLocale.toString());
                    } else if (mLocaleSubtypeMap.get(systemLocale.getLanguage()) != null) {
                        // eg. es_ES -> es
                        if (!LANGUAGE_EN.equals(systemLocale.getLanguage())) {
                            localeBuffer.append("en_US");
                        }
                        if (localeBuffer.length() > 0) {
                            localeBuffer.append(",");
                        }
                        localeBuffer.append(systemLocale.getLanguage());
                    } else {
                        localeBuffer.append("en_US");
                    }
                    enableLocale = localeBuffer.toString();
                    sp.edit().putString(KEY_ENABLE_SUBTYPE, enableLocale).apply();
                }

                String[] locales = enableLocale.split(",");
                Collections.addAll(mEnableLocaleList, locales);

                // 3. parse other array mapping
                Resources res  = context.getResources();

                String[] mLayoutCacheUpdate = res.getStringArray(R.array.layout_set_update_map);
                // Resource arrays hold alternating key and value entries; the i + 1 < length test
                // drops a trailing key that has no value.
                for (int i = 0; i + 1 < mLayoutCacheUpdate.length; i += 2) {
                    String key = mLayoutCacheUpdate[i];
                    String value = mLayoutCacheUpdate[i + 1];
                    mLayoutCacheNewMap.put(key, value);
                }

                // Runs after mLayoutCacheNewMap is filled so that renamed layouts load under their
                // new names. Each saved entry must contain ':', or keys[1] throws.
                if (!TextUtils.isEmpty(enableSubtypeLayout)) {
                    String[] layouts = enableSubtypeLayout.split(",");
                    for (String layout : layouts) {
                        final String[] keys = layout.split(":");
                        String newLayout = mLayoutCacheNewMap.containsKey(keys[1]) ?
                                mLayoutCacheNewMap.get(keys[1]) : keys[1];
                        mLocaleEnableLayoutMap.put(keys[0], newLayout);
                    }
                }

                String[] mDisplayNameArr = res.getStringArray(R.array.locale_to_display_name_map);
                // Same alternating key/value layout as the update map.
                for (int i = 0; i + 1 < mDisplayNameArr.length; i += 2) {
                    String key = mDisplayNameArr[i];
                    String value = mDisplayNameArr[i + 1];
                    mLocaleDisplayNameMap.put(key, value);
                }

                // Values are comma-separated layout lists, split on demand by the layout methods.
                String[] mLayoutSetArr = res.getStringArray(R.array.locale_to_keyboard_layout_set_map);
                for (int i = 0; i + 1 < mLayoutSetArr.length; i += 2) {
                    String key = mLayoutSetArr[i];
                    String value = mLayoutSetArr[i + 1];
                    mLocaleSupportedLayoutMap.put(key, value);
                }

                mInitialized = true;
            }
        }
    }

    public static Subtype getNoLanguageSubtype() {
        return NO_LANGUAGE_SUBTYPE;
    }

    /**
     * The current subtype is the last enabled locale. It falls back to NO_LANGUAGE_SUBTYPE when
     * the list is empty or that locale has no supported subtype.
     */
    public static Subtype getCurrentSubtype() {
        initLocked();

        Subtype currentSubtype = null;
        if (mEnableLocaleList.size() > 0) {
            currentSubtype = getSubtypeByLocale(mEnableLocaleList.get(mEnableLocaleList.size() - 1));
        }

        return currentSubtype == null ? NO_LANGUAGE_SUBTYPE : currentSubtype;
    }

    /**
     * Resolves the layout in order: the stored choice for the locale; otherwise the first
     * supported layout, which is stored and saved so later calls reuse it; otherwise qwerty for
     * the no-language locale. The second case requires a supported-layouts entry for the locale.
     */
    public static String getKeyboardLayoutName(Subtype subtype) {
        initLocked();

        String layout;
        if (subtype == null) {
            throw new RuntimeException("Subtype can not be null.");
        }

        if (mLocaleEnableLayoutMap.containsKey(subtype.getLocaleValue())) {
            layout = mLocaleEnableLayoutMap.get(subtype.getLocaleValue());
        } else if (!NO_LANGUAGE.equals(subtype.getLocaleValue())) {
            // Set default layout as the first layout.
            final String[] keys = mLocaleSupportedLayoutMap.get(subtype.getLocaleValue()).split(",");
            // Example: supported layouts "qwerty,azerty" make qwerty the stored choice and the
            // return value.
            mLocaleEnableLayoutMap.put(subtype.getLocaleValue(), keys[0]);

            saveSubtypeLayout();

            layout = keys[0];
        } else {
            layout = QWERTY;
        }

        return layout;
    }

    public static String getKeyboardLayoutIndexName(Subtype subtype) {
        // Lowercases using the rules of the default locale.
        return getKeyboardLayoutName(subtype).toLowerCase();
    }

    /**
     * Membership follows Subtype.equals, which compares locale only. An unsupported subtype gets
     * "No Language", and a supported locale with no display-name entry yields null.
     */
    public static String getDisplayName(Subtype subtype) {
        initLocked();
        return !mLocaleSubtypeMap.containsValue(subtype) ? "No Language"
                : mLocaleDisplayNameMap.get(subtype.getLocaleValue());
    }

    /**
     * The order follows HashMap iteration, not the enabled order.
     */
    public static List<Subtype> getAllSubtypes() {
        initLocked();
        List<Subtype> subtypeList = new ArrayList<>();
        for (Map.Entry<String, Subtype> subtype : mLocaleSubtypeMap.entrySet()) {
            subtypeList.add(subtype.getValue());
        }
        return subtypeList;
    }

    public static List<Subtype> getEnableSubtypes() {
        initLocked();
        List<Subtype> enableSubtypeList = new ArrayList<>();
        // Keeps the enabled order and skips locales that have no supported subtype.
        for (String locale : mEnableLocaleList) {
            Subtype subtype = getSubtypeByLocale(locale);
            if (subtype != null)
                enableSubtypeList.add(subtype);
        }
        return enableSubtypeList;
    }

    public static boolean isSubtypeEnabled(Subtype subtype) {
        return mEnableLocaleList.contains(subtype.getLocaleValue());
    }

    public static boolean switch2Subtype(final Subtype subtype) {
        initLocked();

        // containsValue matches by locale, but the loop below needs the same instance (==). An
        // equal but distinct object finds no key, so the method returns false and changes nothing.
        if (mLocaleSubtypeMap.containsValue(subtype)) {
            String locale = null;
            for (Map.Entry<String, Subtype> entry : mLocaleSubtypeMap.entrySet()) {
                if (subtype == entry.getValue()) {
                    locale = entry.getKey();
                    break;
                }
            }

            if (locale != null) {
                // Removing and then appending moves the locale to the end, which makes it current;
                // if the locale was not enabled, remove does nothing and this also enables it.
                mEnableLocaleList.remove(locale);
                mEnableLocaleList.add(locale);
                saveEnableSubtype();
                postChangedEvent();
                return true;
            } else {
                return false;
            }
        } else {
            Logger.e(TAG, "The subtype is not in the supported subtype list : "
                    + subtype);
            return false;
        }
    }

    /**
     * Returns the subtype that switch2NextSubtype would make current: with [A,B,C] this is B.
     * Unlike getCurrentSubtype, a locale with no supported subtype gives null here.
     */
    public static Subtype getNextSubtype() {
        initLocked();
        if (mEnableLocaleList.size() > 1) {
            return getSubtypeByLocale(mEnableLocaleList.get(mEnableLocaleList.size() - 2));
        } else {
            return getCurrentSubtype();
        }
    }

    /**
     * Rotates the list right: [A,B,C] becomes [C,A,B], so B is current. An empty list throws
     * IndexOutOfBoundsException at get.
     */
    public static boolean switch2NextSubtype() {
        initLocked();
        String locale = mEnableLocaleList.get(mEnableLocaleList.size() - 1);
        if (locale != null) {
            mEnableLocaleList.remove(locale);
            mEnableLocaleList.add(0, locale);
            saveEnableSubtype();
            postChangedEvent();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The front of the list is the locale that switch2PrevSubtype moves to the end.
     */
    public static Subtype getPrevSubtype() {
        initLocked();
        Subtype prevSubtype = null;
        if (mEnableLocaleList.size() > 0) {
            prevSubtype = getSubtypeByLocale(mEnableLocaleList.get(0));
        }
        return prevSubtype == null ? NO_LANGUAGE_SUBTYPE : prevSubtype;
    }

    /**
     * Rotates the list left: [A,B,C] becomes [B,C,A], so A is current. An empty list throws at
     * get.
     */
    public static boolean switch2PrevSubtype() {
        initLocked();
        String locale = mEnableLocaleList.get(0);
        if (locale != null) {
            mEnableLocaleList.remove(locale);
            mEnableLocaleList.add(locale);
            saveEnableSubtype();
            postChangedEvent();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes by locale string and saves only when something was removed; no change event is
     * posted. An unsupported subtype throws instead of returning false.
     */
    public static boolean disableSubtype(Subtype subtype) {
        boolean success = false;
        if (mLocaleSubtypeMap.containsValue(subtype)) {
            success = mEnableLocaleList.remove(subtype.getLocaleValue());
            if (success) {
                saveEnableSubtype();
            }
        } else {
            throw new RuntimeException(
                    "This locale of subtype is not in subtype supported list.");
        }
        return success;
    }

    /**
     * A new locale goes to the front, so enabling never changes the current subtype; a locale that
     * is already enabled counts as success without saving.
     */
    public static boolean enableSubtype(Subtype subtype) {

        boolean success = false;
        if (mLocaleSubtypeMap.containsValue(subtype)) {
            if (mEnableLocaleList.contains(subtype.getLocaleValue())) {
                success = true;
            } else {
                mEnableLocaleList.add(0, subtype.getLocaleValue());
                saveEnableSubtype();
                success = true;
            }
        }
        return success;
    }


    /**
     * Returns null for an unsupported subtype; a supported one requires an entry in the
     * supported-layouts map.
     */
    public static String[] getLayoutsOfLocale(Subtype subtype) {
        return !mLocaleSubtypeMap.containsValue(subtype) ? null
                : mLocaleSupportedLayoutMap.get(subtype.getLocaleValue()).split(",");
    }


    /**
     * Accepts only a layout listed for the locale, then stores and saves it. A change event is
     * posted only when the subtype is the current one, compared by identity with
     * getCurrentSubtype.
     */
    public static boolean activeSubtypeLayout(Subtype subtype, String layout) {
        initLocked();

        if (mLocaleSubtypeMap.containsValue(subtype)) {
            final String[] keys = mLocaleSupportedLayoutMap.get(subtype.getLocaleValue()).split(",");
            String activedLayout = null;
            for (String k : keys) {
                if (k.equals(layout)) {
                    activedLayout = k;
                    break;
                }
            }
            if (activedLayout != null) {
                mLocaleEnableLayoutMap.put(subtype.getLocaleValue(), activedLayout);
                saveSubtypeLayout();

                if (subtype == getCurrentSubtype()) {
                    postChangedEvent();
                }
                return true;
            } else {
                return false;
            }
        } else {
            Logger.e(TAG,
                    "This subtype is null so can not active any layout when call activeSubtypeLayout : "
                            + subtype);
            return false;
        }

    }

    /**
     * Clears the loaded state, so the next call to initLocked reloads from resources and
     * preferences.
     */
    public static void reset() {
        mInitialized = false;
        mLocaleDisplayNameMap.clear();
        mLocaleSubtypeMap.clear();
        mLocaleEnableLayoutMap.clear();
        mLocaleSupportedLayoutMap.clear();
        mEnableLocaleList.clear();
    }

    public static Subtype getSubtypeByLocale(String locale) {
        initLocked();
        return mLocaleSubtypeMap.get(locale);
    }

    /**
     * Writes the list in order, e.g. "a,b,c". An empty list is never written, so the stored value
     * keeps its last non-empty content and the first-run default is not rebuilt.
     */
    private static void saveEnableSubtype() {
        if (mEnableLocaleList.size() == 0)
            return;

        Context context = AppContextHolder.sContext;
        SharedPreferences sp = context
                .getSharedPreferences(PROFILE_ENABLE_SUBTYPE, Context.MODE_PRIVATE);

        StringBuffer buf = new StringBuffer();
        int listSize = mEnableLocaleList.size();
        for (int i = 0; i < listSize; i++) {
            buf.append(mEnableLocaleList.get(i));
            if (i != listSize - 1) {
                buf.append(",");
            }
        }

        sp.edit().putString(KEY_ENABLE_SUBTYPE, buf.toString()).apply();
    }

    /**
     * Writes locale:layout pairs such as "fr:azerty,de:qwertz" in HashMap order; initLocked splits
     * them back on ',' and ':'.
     */
    private static void saveSubtypeLayout() {
        if (mLocaleEnableLayoutMap.size() == 0)
            return;

        Context context = AppContextHolder.sContext;
        SharedPreferences sp = context
                .getSharedPreferences(PROFILE_ENABLE_SUBTYPE, Context.MODE_PRIVATE);

        StringBuffer buf = new StringBuffer();

        Set<Map.Entry<String, String>> entrys = mLocaleEnableLayoutMap.entrySet();
        for (Iterator<Map.Entry<String, String>> it = entrys.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            buf.append(entry.getKey() + ":" + entry.getValue());
            if (it.hasNext())
                buf.append(",");
        }

        sp.edit().putString(KEY_SUBTYPE_ENABLE_LAYOUT, buf.toString()).apply();
    }

    private static void postChangedEvent() {
        RxBus.get().post(SubtypeChangeEvent.INSTANCE);
    }

}
