package com.baidu.input.ime.international.bean;

import com.baidu.input.ime.international.model.ILanguageConfigOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored language settings: one set per screen orientation, written whole to the language
 * config file.
 */
public class LanguageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Settings portrait = new Settings(true);
    public final Settings landscape = new Settings(false);

    static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final String locale;
        String layoutName;
        boolean available;
        String primary;
        String secondary;

        Entry(String locale) {
            this.locale = locale;
        }
    }

    public static class Settings implements ILanguageConfigOperation, Serializable {
        private static final long serialVersionUID = 1L;
        private final boolean portrait;
        private final List<Entry> entries = new ArrayList<>();
        private final List<String> selected = new ArrayList<>();
        private final Map<String, String> links = new HashMap<>();
        private final Map<String, String> values = new HashMap<>();
        private final String[] halfTypes = new String[2];
        private String currentLocale;

        Settings(boolean portrait) {
            this.portrait = portrait;
        }

        private Entry find(String locale) {
            for (Entry entry : entries) {
                if (entry.locale.equals(locale)) {
                    return entry;
                }
            }
            return null;
        }

        @Override
        public boolean isPortrait() {
            return portrait;
        }

        @Override
        public void addInputType(String locale, String layoutName, boolean available) {
            Entry entry = find(locale);
            if (entry == null) {
                entry = new Entry(locale);
                entries.add(entry);
            }
            entry.layoutName = layoutName;
            entry.available = available;
        }

        @Override
        public boolean enable(String locale) {
            if (find(locale) == null) {
                return false;
            }
            if (!selected.contains(locale)) {
                selected.add(locale);
            }
            return true;
        }

        @Override
        public boolean disable(String locale) {
            return selected.remove(locale);
        }

        @Override
        public boolean isActive(String locale) {
            return selected.contains(locale);
        }

        @Override
        public boolean canSelect(String locale) {
            return isAvailableLocale(locale) && !isActive(locale);
        }

        @Override
        public boolean isAvailableLocale(String locale) {
            Entry entry = find(locale);
            return entry != null && entry.available;
        }

        /**
         * The current type stays enabled.
         */
        @Override
        public boolean isPinnedLocale(String locale) {
            return locale != null && locale.equals(currentLocale);
        }

        @Override
        public List<String> getAllLocales() {
            List<String> locales = new ArrayList<>();
            for (Entry entry : entries) {
                locales.add(entry.locale);
            }
            return locales;
        }

        @Override
        public List<String> getSelectedLocales() {
            return new ArrayList<>(selected);
        }

        @Override
        public String getLocaleAt(int index) {
            return index >= 0 && index < selected.size() ? selected.get(index) : null;
        }

        @Override
        public int indexOf(String locale) {
            return selected.indexOf(locale);
        }

        @Override
        public void setIndex(String locale, int index) {
            if (selected.remove(locale)) {
                selected.add(Math.min(index, selected.size()), locale);
            }
        }

        /**
         * Orders the enabled types as locales lists them; those it leaves out keep their order
         * after them.
         */
        @Override
        public void sort(List<String> locales) {
            List<String> rest = new ArrayList<>(selected);
            selected.clear();
            for (String locale : locales) {
                if (rest.remove(locale)) {
                    selected.add(locale);
                }
            }
            selected.addAll(rest);
        }

        @Override
        public String getLayoutName(String locale) {
            Entry entry = find(locale);
            return entry == null ? null : entry.layoutName;
        }

        @Override
        public void setLayoutName(String locale, String layoutName) {
            setLayoutValue(locale, layoutName, true);
        }

        @Override
        public boolean setLayoutValue(String locale, String layoutName, boolean existingOnly) {
            Entry entry = find(locale);
            if (entry == null) {
                if (existingOnly) {
                    return false;
                }
                addInputType(locale, layoutName, true);
                return true;
            }
            entry.layoutName = layoutName;
            return true;
        }

        @Override
        public void setPrimaryValue(String locale, String value) {
            Entry entry = find(locale);
            if (entry != null) {
                entry.primary = value;
            }
        }

        @Override
        public void setSecondaryValue(String locale, String value) {
            Entry entry = find(locale);
            if (entry != null) {
                entry.secondary = value;
            }
        }

        @Override
        public void setCurrent(String language, String locale) {
            currentLocale = locale;
            linkLocale(language, locale);
        }

        @Override
        public void linkLocale(String language, String locale) {
            links.put(language, locale);
        }

        @Override
        public String getLinkedLocale(String language) {
            return links.get(language);
        }

        @Override
        public void setHalfInputType(int slot, String locale) {
            if (slot >= 0 && slot < halfTypes.length) {
                halfTypes[slot] = locale;
            }
        }

        @Override
        public boolean isHalfInputType(String locale) {
            return locale != null && (locale.equals(halfTypes[0]) || locale.equals(halfTypes[1]));
        }

        @Override
        public void setValue(int index, String value) {
            values.put(String.valueOf(index), value);
        }

        @Override
        public String getValue(String key) {
            return values.get(key);
        }
    }
}
