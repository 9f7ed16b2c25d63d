package com.baidu.input.ime.international.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages of the keyboard and all their input types.
 */
public class LanguageRoot {

    private final List<Language> languages = new ArrayList<>();

    public LanguageRoot(Language... languages) {
        for (Language language : languages) {
            this.languages.add(language);
        }
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public List<InputType> getAllTypes() {
        List<InputType> types = new ArrayList<>();
        for (Language language : languages) {
            types.addAll(language.getInputTypes());
        }
        return types;
    }
}
