package com.baidu.input.ime.international.model;

import com.baidu.input.ime.international.bean.LanguageConfig;

/**
 * Hands out the portrait and landscape settings of a stored language config.
 */
public class LanguageConfigOperationCollector {

    private final LanguageConfig config;

    private LanguageConfigOperationCollector(LanguageConfig config) {
        this.config = config;
    }

    public static LanguageConfigOperationCollector create(LanguageConfig config) {
        return new LanguageConfigOperationCollector(config);
    }

    public LanguageConfig getConfig() {
        return config;
    }

    public ILanguageConfigOperation getPortraitOperation() {
        return config.portrait;
    }

    public ILanguageConfigOperation getLandscapeOperation() {
        return config.landscape;
    }
}
