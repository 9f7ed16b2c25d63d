package com.baidu.input.ime.international.interfaces;

import com.baidu.input.ime.international.model.ILanguageConfigOperation;
import com.baidu.input.ime.international.model.LanguageConfigOperationCollector;

/**
 * Where the language settings are kept.
 */
public interface ILanguageSettingStore {

    LanguageConfigOperationCollector load();

    void save(LanguageConfigOperationCollector collector);

    /** Stores the settings of one orientation. */
    void saveOperation(ILanguageConfigOperation operation);

    /** Reads the settings of one orientation back from the stored options. */
    void restore(ILanguageConfigOperation operation);
}
