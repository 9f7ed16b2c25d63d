package com.baidu.input.ime.international.model;

import android.content.Context;
import android.content.res.Configuration;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.LanguageRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages of the keyboard, the one being typed, and the input type settings of each screen
 * orientation. The next and previous languages are those with an enabled input type.
 */
public final class LanguageManager {

    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageRoot root;
    private LanguageSetting setting;
    private Language currentLanguage;

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the language tree and reads the stored settings; the first language is current.
     */
    public synchronized void init() {
        if (root == null) {
            root = new LanguageRoot(LanguageFactory.createLanguages());
            currentLanguage = root.getLanguages().get(0);
        }
        if (setting == null) {
            setting = new LanguageSetting(root, null);
            setting.loadCollector();
        }
    }

    /**
     * Reads the stored settings again, as after the input method files were replaced.
     */
    public synchronized void reset() {
        setting = null;
        init();
    }

    public void persist() {
        init();
        setting.save();
    }

    public ILanguageSetting getLanguageSetting(boolean portrait) {
        init();
        setting.setAlternateMode(portrait);
        return setting;
    }

    public ILanguageSetting getLanguageSetting(Context context) {
        return getLanguageSetting(context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE);
    }

    public List<Language> getLanguages() {
        init();
        return root.getLanguages();
    }

    public int getLanguageCount() {
        return getLanguages().size();
    }

    public Language getLanguage(String locale) {
        for (Language language : getLanguages()) {
            if (language.getLocale().equals(locale)) {
                return language;
            }
        }
        return null;
    }

    public String getDisplayName(Language language) {
        return language == null ? null : language.getName();
    }

    public boolean isLanguageInstalled(Language language) {
        return language != null && getLanguages().contains(language);
    }

    public InputType findInputType(String locale) {
        init();
        for (InputType type : root.getAllTypes()) {
            if (type.getLocale().equals(locale)) {
                return type;
            }
        }
        return null;
    }

    public Language getCurrentLanguage() {
        init();
        return currentLanguage;
    }

    public void setCurrentLanguage(Language language) {
        currentLanguage = language;
    }

    /**
     * The languages that have an enabled input type in the settings of the orientation set last.
     */
    private List<Language> getEnabledLanguages() {
        init();
        List<Language> enabled = new ArrayList<>();
        for (Language language : root.getLanguages()) {
            for (InputType type : language.getInputTypes()) {
                if (setting.isEnabled(type)) {
                    enabled.add(language);
                    break;
                }
            }
        }
        return enabled;
    }

    public int getEnabledLanguageCount() {
        return getEnabledLanguages().size();
    }

    public boolean hasNext() {
        List<Language> enabled = getEnabledLanguages();
        return enabled.indexOf(currentLanguage) + 1 < enabled.size();
    }

    public boolean hasPrevious() {
        return getEnabledLanguages().indexOf(currentLanguage) > 0;
    }

    /**
     * Makes the next enabled language current, round to the first after the last.
     */
    public Language next() {
        return step(1);
    }

    public Language previous() {
        return step(-1);
    }

    private Language step(int delta) {
        List<Language> enabled = getEnabledLanguages();
        if (enabled.isEmpty()) {
            return currentLanguage;
        }
        int index = enabled.indexOf(currentLanguage);
        currentLanguage = enabled.get(((index + delta) % enabled.size() + enabled.size()) % enabled.size());
        return currentLanguage;
    }
}
