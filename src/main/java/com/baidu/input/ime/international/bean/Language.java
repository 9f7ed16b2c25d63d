package com.baidu.input.ime.international.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A language of the keyboard ("zh", "en") and the input types that type it.
 */
public class Language {

    private final String locale;
    private final String name;
    private final List<InputType> inputTypes = new ArrayList<>();

    public Language(String locale, String name) {
        this.locale = locale;
        this.name = name;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public List<InputType> getInputTypes() {
        return inputTypes;
    }

    @Override
    public String toString() {
        return locale;
    }
}
