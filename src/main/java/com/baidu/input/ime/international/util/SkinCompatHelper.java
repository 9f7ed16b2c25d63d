package com.baidu.input.ime.international.util;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

/**
 * Whether the skin in use can draw the keyboard being typed on. Compat state 0: any skin; 1: the
 * language is neither Chinese nor English and needs the default skin; 2: zhuyin and cangjie,
 * which only the default skin lays out, are current.
 */
public final class SkinCompatHelper {

    private static final String ZHUYIN = "注音";
    private static final String CANGJIE = "仓颉";

    private static int compatState;

    private SkinCompatHelper() {
    }

    private static int stateFor(Language language, InputType type) {
        if (language != null && !LanguageFactory.isChinese(language)
                && !LanguageFactory.ENGLISH.equals(language.getLocale())) {
            return 1;
        }
        if (type != null && (ZHUYIN.equals(type.getLocale()) || CANGJIE.equals(type.getLocale()))) {
            return 2;
        }
        return 0;
    }

    private static InputType currentType(Language language) {
        return LanguageManager.getInstance().getLanguageSetting(Global.appContext).getTypeForLanguage(language);
    }

    /**
     * Reads the compat state of the current language and input type again.
     */
    public static void refresh() {
        Language language = LanguageManager.getInstance().getCurrentLanguage();
        compatState = stateFor(language, currentType(language));
    }

    public static int getCompatState() {
        return compatState;
    }

    /**
     * A skin may not be installed while the current keyboard needs the default skin.
     */
    public static boolean isSkinInstallBlocked() {
        return compatState != 0;
    }

    /**
     * A language other than Chinese and English is current: the menu panel leaves out the
     * mode selection.
     */
    public static boolean isSimpleMode() {
        return compatState == 1;
    }

    public static boolean isSkinIncompatible(Language language) {
        return KeymapLoader.customSkinEnabled && stateFor(language, currentType(language)) != 0;
    }

    public static boolean isSkinIncompatibleInputType(InputType type) {
        return KeymapLoader.customSkinEnabled && stateFor(type.getLanguage(), type) != 0;
    }

    /**
     * Switching to a language the skin cannot draw goes through ImeSkinCompatActivity, which
     * offers the default skin and then switches; true when it does so.
     */
    public static boolean handleSkinSwitch(Language language) {
        if (!isSkinIncompatible(language)) {
            return false;
        }
        Intent intent = new Intent(Global.appContext, ImeSkinCompatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key", 48424);
        intent.putExtra("action_type", 1);
        intent.putExtra("language_locale", language.getLocale());
        Global.appContext.startActivity(intent);
        return true;
    }

    public static void showHint(Context context, String hint, boolean longDuration) {
        KeyboardToastCompat.show(hint, longDuration);
    }
}
