/*
 * Declares the typing and dictionary preferences as abstract boolean queries, and supplies one
 * shared fixed-value implementation through getDefault. Code that reads preferences can depend on
 * this type and be given either the default or some other subclass.
 */
package com.baidu.facemoji.input.settings;

/**
 * 用户设置
 */

public abstract class UserSettings {

    // Auto-capitalize first letter of sentences
    public abstract boolean isAutoCap();

    // Enable bigram prediction
    public abstract boolean isBigramPredictionEnabled();

    // Use contacts for prediction
    public abstract boolean isUseContactsDict();

    // P13N:一键个性化开关
    public abstract boolean isUsePersonalizedDicts();

    // Auto-correct
    public abstract boolean isAutoCorrectEnabaled();

    // block Potentially Offensive
    public abstract boolean isBlockPotentiallyOffensive();

    // 双击空格:句点
    public abstract boolean isUseDoubleSpacePeriod();

    // 自动更新词库
    public abstract boolean isAutoUpdateDictionary();

    /**
     * Created once when the class loads and returned by every getDefault call; it holds no state,
     * so sharing it is harmless.
     */
    private static UserSettings defaultUserSettings = new DefaultUserSettings();

    public static UserSettings getDefault() {
        return defaultUserSettings;
    }

    /**
     * Fixed answers: every feature is on except personalized dictionaries and automatic dictionary
     * updates, which are off.
     */
    public static class DefaultUserSettings extends UserSettings {

        @Override
        public boolean isAutoCap() {
            return true;
        }

        @Override
        public boolean isBigramPredictionEnabled() {
            return true;
        }

        @Override
        public boolean isUseContactsDict() {
            return true;
        }

        @Override
        public boolean isUsePersonalizedDicts() {
            return false;
        }

        @Override
        public boolean isAutoCorrectEnabaled() {
            return true;
        }

        @Override
        public boolean isBlockPotentiallyOffensive() {
            return true;
        }

        @Override
        public boolean isUseDoubleSpacePeriod() {
            return true;
        }

        @Override
        public boolean isAutoUpdateDictionary() {
            return false;
        }
    }

}
