package com.baidu;

import com.baidu.input.ime.params.util.SkinPathUtil;

import java.io.File;

/**
 * Mutable settings. Every setter returns this so calls can chain, as in
 * getConfig().setMode(m).setCompact(true). Unset fields keep Java defaults: false, 0 or null.
 */
public class ImeConfig {
    private boolean nightMode;
    private boolean landscape;
    private float scale;
    private float baseScale;
    private int miniMapLeft;
    private int miniMapRight;
    private int keyboardMaxWidth;
    private boolean optionFlag;
    private boolean miniMapMode;
    private int miniMapHeight;
    private boolean floatMode;
    private int floatHeight;
    private boolean flagZ;
    private boolean corpusActive;
    private String floatModeText;
    private String customSkinDir;
    private String themeName;
    private byte panelMode;
    private boolean enabled;
    private boolean padMode;
    private boolean acgMode;
    private boolean tintPreferred;
    private boolean resetPixelBuffer;
    private boolean defaultSkinTable = true;

    ImeConfig() {
    }

    public ImeConfig setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public ImeConfig setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public ImeConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public ImeConfig setBaseScale(float baseScale) {
        this.baseScale = baseScale;
        return this;
    }

    public ImeConfig setMiniMapLeft(int miniMapLeft) {
        this.miniMapLeft = miniMapLeft;
        return this;
    }

    public ImeConfig setMiniMapRight(int miniMapRight) {
        this.miniMapRight = miniMapRight;
        return this;
    }

    public ImeConfig setKeyboardMaxWidth(int keyboardMaxWidth) {
        this.keyboardMaxWidth = keyboardMaxWidth;
        return this;
    }

    public ImeConfig setOptionFlag(boolean optionFlag) {
        this.optionFlag = optionFlag;
        return this;
    }

    public ImeConfig setMiniMapMode(boolean miniMapMode) {
        this.miniMapMode = miniMapMode;
        return this;
    }

    public ImeConfig setMiniMapHeight(int miniMapHeight) {
        this.miniMapHeight = miniMapHeight;
        return this;
    }

    public ImeConfig setFloatMode(boolean floatMode) {
        this.floatMode = floatMode;
        return this;
    }

    public ImeConfig setFloatHeight(int floatHeight) {
        this.floatHeight = floatHeight;
        return this;
    }

    public ImeConfig setFlagZ(boolean flagZ) {
        this.flagZ = flagZ;
        return this;
    }

    public ImeConfig setCorpusActive(boolean corpusActive) {
        this.corpusActive = corpusActive;
        return this;
    }

    public ImeConfig setFloatModeText(String floatModeText) {
        this.floatModeText = floatModeText;
        return this;
    }

    public ImeConfig setThemeName(String themeName) {
        this.themeName = themeName;
        return this;
    }

    public ImeConfig setPanelMode(byte panelMode) {
        this.panelMode = panelMode;
        return this;
    }

    public ImeConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ImeConfig setPadMode(boolean padMode) {
        this.padMode = padMode;
        return this;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isPortrait() {
        return !landscape;
    }

    public float getDensity() {
        return scale;
    }

    public float getBaseDensity() {
        return baseScale;
    }

    public int getLeftEdge() {
        return miniMapLeft;
    }

    public int getLeft() {
        return miniMapLeft;
    }

    public int getCandLeft() {
        return miniMapLeft;
    }

    public int getRightEdge() {
        return miniMapRight;
    }

    public int getRight() {
        return miniMapRight;
    }

    public int getCandRight() {
        return miniMapRight;
    }

    public int getPanelWidth() {
        return keyboardMaxWidth;
    }

    public int getScreenWidth() {
        return keyboardMaxWidth;
    }

    public boolean isOneHandMode() {
        return miniMapMode;
    }

    public boolean hasCandBounds() {
        return miniMapMode;
    }

    public boolean hasInset() {
        return miniMapMode;
    }

    public int getOneHandScalePercent() {
        return miniMapHeight;
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    public int getFloatScalePercent() {
        return floatHeight;
    }

    public String getCustomSkinDir() {
        return customSkinDir;
    }

    public boolean hasCustomSkinDir() {
        return customSkinDir != null && customSkinDir.length() > 0;
    }

    public String getCurrentSkinName() {
        return themeName;
    }

    public byte getThemeType() {
        return panelMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPad() {
        return padMode;
    }

    // Returns the "res/" directory that sits next to the given path.
    public String resolvePath(String path) {
        // Dropping a trailing separator makes the parent come from the last real segment, so
        // "/a/skin/" and "/a/skin" both give "/a/res/". A lone "/" is kept and gives "/res/".
        if(path.endsWith(File.separator) && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }

        // With no separator the index is -1 and the result is just "res/". A null path throws
        // NullPointerException.
        int index = path.lastIndexOf(File.separator);
        return path.substring(0, index + 1) + "res" + "/";
    }

    public String getCssPath() {
        // The argument is true while the keyboard is hidden. ImeState starts visible, so it is
        // false by default.
        return SkinPathUtil.getSkinBasePath(!ServiceLocator3.getState().isKeyboardVisible());
    }

    public boolean isAcgMode() {
        return acgMode;
    }

    public boolean isTintPreferred() {
        return tintPreferred;
    }

    public boolean needResetPixelBuffer() {
        return resetPixelBuffer;
    }

    public boolean useDefaultSkinTable() {
        return defaultSkinTable;
    }
}
