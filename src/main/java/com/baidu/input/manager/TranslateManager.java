package com.baidu.input.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the Chinese labels that the input core hands out (list items, phrase group names) in
 * English while the app runs in English: a label that is one of the app's strings is replaced by
 * that string's English text.
 */
public class TranslateManager {

    private static volatile TranslateManager instance;

    private Map<String, String> translations;

    public static TranslateManager getInstance() {
        if (instance == null) {
            synchronized (TranslateManager.class) {
                if (instance == null) {
                    instance = new TranslateManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnglish() {
        Context context = Global.getAppContext();
        return context != null && Locale.ENGLISH.getLanguage().equals(
                context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * The English text of the label, or the label itself when it is none of the app's strings.
     */
    public synchronized String getValue(String value) {
        if (value == null) {
            return null;
        }
        if (translations == null) {
            translations = loadTranslations(Global.getAppContext());
        }
        String translated = translations.get(value);
        return translated != null ? translated : value;
    }

    private static Map<String, String> loadTranslations(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        if (context == null) {
            return map;
        }
        Resources res = context.getResources();
        Configuration chinese = new Configuration(res.getConfiguration());
        chinese.setLocale(Locale.CHINESE);
        Resources chineseRes = context.createConfigurationContext(chinese).getResources();
        for (Field field : R.string.class.getFields()) {
            try {
                int id = field.getInt(null);
                map.put(chineseRes.getString(id), res.getString(id));
            } catch (IllegalAccessException | Resources.NotFoundException e) {
                // a string that this configuration lacks has no translation
            }
        }
        return map;
    }
}
