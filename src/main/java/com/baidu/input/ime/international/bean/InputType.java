package com.baidu.input.ime.international.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A way to type a language (pinyin, handwriting, ...): its code (LanguageCompat.getInputTypeCode),
 * its key in the language settings, which is also its name ("拼音"), and its layouts.
 */
public class InputType {

    private final Language language;
    private final int type;
    private final String locale;
    private final List<Layout> layouts = new ArrayList<>();

    public InputType(Language language, int type, String locale) {
        this.language = language;
        this.type = type;
        this.locale = locale;
    }

    public int getType() {
        return type;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return locale;
    }

    public Language getLanguage() {
        return language;
    }

    public List<Layout> getLayouts() {
        return layouts;
    }

    /**
     * True when there is no layout to choose: one layout or none.
     */
    public boolean isLeafNode() {
        return layouts.size() <= 1;
    }

    /**
     * True when the type commits without a keyboard layout (voice).
     */
    public boolean isDirect() {
        return layouts.isEmpty();
    }

    @Override
    public String toString() {
        return locale;
    }
}
