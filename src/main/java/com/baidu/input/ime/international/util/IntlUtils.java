/*
 * Static helpers for the international keyboard. They build storage paths under the SD card area
 * and classify languages, subtypes and input types by their locale strings. They also find where a
 * locale or input type belongs in a list ordered by LanguageFactory.localeOrders. Beyond that,
 * they mirror an option flag onto AppContextHolder in overseas builds, check stat ids, and look up
 * input types of the Chinese language through LanguageManager. The class keeps no state of its
 * own, so the methods can be called in any order.
 */
package com.baidu.input.ime.international.util;

import android.text.TextUtils;

import com.baidu.AppContextHolder;
import com.baidu.facemoji.subtype.Subtype;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.interfaces.InputStatConstants;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.util.List;

public class IntlUtils {

    public static String getFacemojiDictPath(String file) {
        String basePath = "facemoji/dict/";
        // The file name is appended as given, with no separator added.
        return FilesManager.getInstance().getSdcardPath(basePath) + file;
    }

    public static String getLanguageConfigPath(){
        String basePath = "language_config";
        return FilesManager.getInstance().getSdcardPath(basePath);
    }

    public static boolean isHandwritingType(InputType type) {
        String locale = type.getLocale();
        // Matches against three fixed Chinese names, not a language code; the input type's locale
        // must be non-null.
        return locale.equals("手写") || locale.equals("五笔") || locale.equals("笔画");
    }


    /**
     * 判断当前主输入语言是否为中文
     */
    public static boolean isChineseLanguage(Language language) {
        // Case-insensitive prefix test, so both "zh" and "ZH_cn" count; a null language or empty
        // locale gives false.
        return !hasLanguageLocale(language) ? false : language.getLocale().toLowerCase().startsWith("zh");
    }


    /**
     * 判断当前主输入语言是否为藏文
     */
    public static boolean isTibetanLanguage(Language language) {
        return !hasLanguageLocale(language) ? false : language.getLocale().toLowerCase().startsWith("bo");
    }


    /**
     * 判断某个输入语言是否为藏文输入语言
     */
    public static boolean isTibetanSubtype(Subtype subtype) {
        // Same prefix test as isTibetanLanguage, applied to the subtype's locale value.
        return !hasSubtypeLocaleValue(subtype) ? false : subtype.getLocaleValue().toLowerCase().startsWith("bo");
    }


    private static boolean hasLanguageLocale(Language language) {
        return null != language && !TextUtils.isEmpty(language.getLocale());
    }


    private static boolean hasSubtypeLocaleValue(Subtype subtype) {
        return null != subtype && !TextUtils.isEmpty(subtype.getLocaleValue());
    }


    /**
     * 找到指定语言按排序应插入的下标，若无法确定，则返回-1
     */
    public static int findLocaleIndex(List<String> locales, String locale) {
        int index = -1;
        if (locales == null || TextUtils.isEmpty(locale)) {
            return index;
        }

        // Assumes the list is already in ascending order. It returns the first index whose locale
        // is unordered or whose order is at least the target's. If the last entry still sorts
        // lower, it returns size. Example with orders a=1, b=3 and target 2: index 0 has 1<2,
        // index 1 has 3>=2, so 1. An unordered target, null list, empty locale or empty list gives
        // -1.
        if (LanguageFactory.localeOrders.containsKey(locale)) {
            int targetOrder = LanguageFactory.localeOrders.get(locale);
            for (index = 0; index < locales.size(); index++) {
                if (!LanguageFactory.localeOrders.containsKey(locales.get(index))) {
                    return index;
                }
                int sourceOrder = LanguageFactory.localeOrders.get(locales.get(index));
                // Tested before the >= check so a target above every entry is appended: orders 1
                // and 3 with target 5 give 2.
                if (index == (locales.size() - 1) && sourceOrder < targetOrder) {
                    return index + 1;
                }
                if (sourceOrder >= targetOrder) {
                    return index;
                }
            }
            return -1;
        }
        return index;
    }

    /**
     * 找到指定输入方式按排序应插入的下标，若无法确定，则返回-1
     */
    public static int findInputTypeIndex(List<InputType> inputTypes, InputType inputType) {
        int index = -1;
        if (inputTypes == null || inputType == null) {
            return index;
        }

        // Same scan as findLocaleIndex, keyed on each input type's locale, with hasOrder gating
        // the target.
        if (LanguageFactory.hasOrder(inputType.getLocale())) {
            int targetOrder = LanguageFactory.localeOrders.get(inputType.getLocale());
            for (index = 0; index < inputTypes.size(); index++) {
                if (!LanguageFactory.localeOrders.containsKey(inputTypes.get(index).getLocale())) {
                    return index;
                }
                int sourceOrder = LanguageFactory.localeOrders.get(inputTypes.get(index).getLocale());
                if (index == (inputTypes.size() - 1) && sourceOrder < targetOrder) {
                    return index + 1;
                }
                if (sourceOrder >= targetOrder) {
                    return index;
                }
            }
            return -1;
        }
        return index;
    }

    public static void refreshSkinFlag() {
        try {
            // Only overseas builds mirror the option flag onto AppContextHolder; other builds, and
            // any exception, leave it untouched.
            if (Global.isOverseasBuild()) {
                if (Global.option.getFlag(2439)) {
                    AppContextHolder.onFlagSet();
                } else {
                    AppContextHolder.onFlagCleared();
                }
            }
        } catch (Exception e) {

        }
    }

    public static boolean isInStatList(String statId) {

        // Returns false before statId is touched; past this check statId must be non-null, since
        // equals is called on it.
        if (InputStatConstants.statIds == null || InputStatConstants.statIds.length == 0) {
            return false;
        }

        for (String stat : InputStatConstants.statIds) {
            if (statId.equals(stat)) {
                return true;
            }
        }

        return false;
    }

    public static Language getChineseLanguage() {
        return LanguageManager.getInstance().getLanguage("zh");
    }

    public static InputType findInputTypeByType(int type) {
        // Linear search returning the first input type with a matching numeric type, or null;
        // requires LanguageManager to hold a "zh" language.
        Language chineseLanguage = getChineseLanguage();
        for (InputType inputType : chineseLanguage.getInputTypes()) {
            if (inputType.getType() == type) {
                return inputType;
            }
        }
        return null;
    }

}
