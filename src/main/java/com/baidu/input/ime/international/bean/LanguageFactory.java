package com.baidu.input.ime.international.bean;

import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the languages the keyboard types, from the input types LanguageCompat numbers: Chinese
 * with its eight input types but English, and English. Holds the order of the input types.
 */
public final class LanguageFactory {

    public static final String CHINESE = "zh";
    public static final String ENGLISH = "en";
    /** The input type that makes up the English language. */
    public static final int ENGLISH_TYPE = 33685504;

    /** Input type keys in their switching order, as LanguageCompat indexes them. */
    public static final Map<String, Integer> localeOrders = new HashMap<>();

    static {
        for (int i = 0; i < 8; i++) {
            localeOrders.put(LanguageCompat.getInputTypeName(i), i);
        }
    }

    private LanguageFactory() {
    }

    public static boolean hasOrder(String locale) {
        return localeOrders.containsKey(locale);
    }

    /**
     * The two languages, their input types and layouts. Layout codes add 0x100 (9 keys or half
     * screen) or 0x200 (26 keys or full screen) to the input type code; stroke, voice, zhuyin and
     * cangjie have one layout of their own or none.
     */
    public static Language[] createLanguages() {
        Language chinese = new Language(CHINESE, "中文");
        Language english = new Language(ENGLISH, "English");
        for (int i = 0; i < 8; i++) {
            int code = LanguageCompat.getInputTypeCode(i);
            Language language = code == ENGLISH_TYPE ? english : chinese;
            InputType type = new InputType(language, code, LanguageCompat.getInputTypeName(i));
            switch (i) {
                case 0:
                case 1:
                case 3:
                    type.getLayouts().add(new Layout(type, code + 0x100, "9键"));
                    type.getLayouts().add(new Layout(type, code + 0x200, "26键"));
                    break;
                case 2:
                    type.getLayouts().add(new Layout(type, code + 0x100, "半屏"));
                    type.getLayouts().add(new Layout(type, code + 0x200, "全屏"));
                    break;
                case 5:
                    break;
                default:
                    type.getLayouts().add(new Layout(type, code + 0x100, "9键"));
                    break;
            }
            language.getInputTypes().add(type);
        }
        return new Language[]{chinese, english};
    }

    public static Language getDefaultLanguage() {
        return LanguageManager.getInstance().getLanguage(CHINESE);
    }

    public static Language getCurrentLanguage() {
        return LanguageManager.getInstance().getCurrentLanguage();
    }

    public static boolean isChinese(Language language) {
        return language != null && CHINESE.equals(language.getLocale());
    }

    /**
     * Chinese links the language to one of its several input types; other languages have one.
     */
    public static boolean isSpecialLanguage(Language language) {
        return isChinese(language);
    }

    public static boolean isMultiInputType(Language language) {
        return language != null && language.getInputTypes().size() > 1;
    }

    /**
     * True for an input type of the two languages built in, Chinese and English (the types
     * LanguageCompat numbers); the settings screen keeps at least two of them enabled.
     */
    public static boolean isLanguageType(int type) {
        return LanguageCompat.getInputTypeIndex(type) >= 0;
    }
}
