package com.baidu.input.ime.international.keymap;

import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.model.LanguageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The keymap switchers: one for the main keyboard of each language, and one each for the emoji,
 * secondary and AI panels.
 */
public final class KeymapSwitcherFactory {

    private static final Map<Language, IKeymapSwitcher> switchers = new HashMap<>();
    private static IKeymapSwitcher emojiSwitcher;
    private static IKeymapSwitcher secondarySwitcher;
    private static IKeymapSwitcher aiSwitcher;

    private KeymapSwitcherFactory() {
    }

    /**
     * The main keyboard's switcher of the current language.
     */
    public static IKeymapSwitcher getInstance() {
        return get(LanguageManager.getInstance().getCurrentLanguage());
    }

    public static synchronized IKeymapSwitcher get(Language language) {
        IKeymapSwitcher switcher = switchers.get(language);
        if (switcher == null) {
            switcher = new KeymapSwitcher(true);
            switchers.put(language, switcher);
        }
        return switcher;
    }

    public static synchronized IKeymapSwitcher getEmojiSwitcher() {
        if (emojiSwitcher == null) {
            emojiSwitcher = new KeymapSwitcher(false);
        }
        return emojiSwitcher;
    }

    public static synchronized IKeymapSwitcher getSecondarySwitcher() {
        if (secondarySwitcher == null) {
            secondarySwitcher = new KeymapSwitcher(false);
        }
        return secondarySwitcher;
    }

    public static synchronized IKeymapSwitcher getAiSwitcher() {
        if (aiSwitcher == null) {
            aiSwitcher = new KeymapSwitcher(false);
        }
        return aiSwitcher;
    }

    /**
     * True while the current language is neither Chinese nor English.
     */
    public static boolean isInternational() {
        Language language = LanguageManager.getInstance().getCurrentLanguage();
        return !LanguageFactory.isChinese(language)
                && !LanguageFactory.ENGLISH.equals(language.getLocale());
    }

    public static boolean isSwitchable() {
        return LanguageManager.getInstance().getEnabledLanguageCount() > 1;
    }

    public static synchronized void release() {
        for (IKeymapSwitcher switcher : switchers.values()) {
            switcher.refresh();
        }
        switchers.clear();
        emojiSwitcher = null;
        secondarySwitcher = null;
        aiSwitcher = null;
    }
}
