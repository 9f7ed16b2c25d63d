package com.baidu;

import com.baidu.input.ime.params.KeymapLoader;

public class ImeState {
    private boolean keyboardVisible;
    private byte inputType;
    private byte layoutType;
    private short keyCode;
    private boolean inputActive;
    private boolean panelOpen;
    private boolean smartMode;
    private float scaleRatio;
    private float touchThreshold;
    public boolean debugEnabled;
    // Bit set of recorded event ids (0..32).
    private long eventMask;
    private byte mode;
    private byte candidateMode;
    private byte candLineMode = 2;
    private byte subListPosition;
    private boolean subListOverlay;
    private boolean subListExpanded;
    private short subListHeight;
    private short candHeight;
    private float scale;
    private float baseScale;
    private boolean scaledMode;
    private boolean defaultMode;
    private boolean enabled;
    private boolean voiceEnabled;
    private boolean forceReload;
    public boolean skinViewTracker;
    public boolean soundPending;
    private boolean ready = true;
    private boolean emojiEnabled = true;
    private boolean sugEnabled = true;
    private boolean candSugEnabled = true;
    private boolean candSugOn = true;
    private boolean minorCandEnabled = true;
    private boolean menuAnimEnabled = true;
    private boolean primaryEnabled = true;
    private boolean secondaryEnabled = true;
    private boolean guideEnabled = true;
    private boolean operationHintOn = true;
    private boolean handwritingHintEnabled = true;
    private boolean dualCandEnabled = true;
    private boolean sceneEnabled = true;
    private boolean candLineShown = true;
    private boolean displayEmojiPopup = true;
    private boolean useDefaultInkColor = true;
    private boolean classicStyle;
    private boolean hasExtraCandRow;
    private boolean assetSkin;
    private boolean barIconAtBottom;
    private boolean busy;
    private boolean compactMode;
    private boolean customSkin;
    private boolean darkMode;
    private boolean defaultColorForced;
    private boolean defaultTheme;
    private boolean disabled;
    private boolean dualCand;
    private boolean emojiInvertOn;
    private boolean extendedMode;
    private boolean extraBarShown;
    private boolean extraPaddingNeeded;
    private boolean highContrast;
    private boolean hwInputMode;
    private boolean keyTraceEnabled;
    private boolean opaqueBackground;
    private boolean saveMemory;
    private boolean sceneMode;
    private boolean skinLocked;
    private boolean needsBottomInset;
    private boolean needsCandOffset;
    private boolean shouldDelayShow;
    private boolean useDefaultColors;
    private boolean useDelegateColors;
    private boolean useOriginalBadge;
    private boolean useScreenDensity;
    private boolean useStatusTextColor;
    private int backgroundOffset;
    private int displayLevel;
    private int displayMode;
    private int keyboardMode;
    private int layoutMode;
    private int offsetMode;
    private int offsetY;
    private int panelFlags;
    private int primaryMode;
    private int secondaryMode;
    private int skinLayoutMode;
    private int windowState;
    private float candScale = 1.0F;
    private float extraCandRatio = 0F;
    private float screenFactor = 1.0F;

    public ImeState() {
        this.keyboardVisible = true;
        this.panelOpen = false;
        // 0.71428573 is 5/7 as a float.
        this.scaleRatio = 0.71428573F;
        this.eventMask = 0L;
        this.debugEnabled = false;
    }

    public boolean isKeyboardVisible() {
        return this.keyboardVisible;
    }

    public void setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;
    }

    public void setInputType(byte inputType) {
        this.inputType = inputType;
    }

    public byte getInputType() {
        return this.inputType;
    }

    public boolean isInputActive() {
        return this.inputActive;
    }

    public void setInputActive(boolean inputActive) {
        this.inputActive = inputActive;
    }

    public float getTouchThreshold() {
        return this.touchThreshold;
    }

    public void setTouchThreshold(float touchThreshold) {
        this.touchThreshold = touchThreshold;
    }

    public boolean isPanelOpen() {
        return this.panelOpen;
    }

    public void setPanelOpen(boolean panelOpen) {
        this.panelOpen = panelOpen;
    }

    public float getScaleRatio() {
        return this.scaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public boolean isSmartMode() {
        return this.smartMode;
    }

    public void setSmartMode(boolean smartMode) {
        this.smartMode = smartMode;
    }

    public byte getLayoutType() {
        return this.layoutType;
    }

    public void setLayoutType(byte layoutType) {
        this.layoutType = layoutType;
    }

    public short getKeyCode() {
        return this.keyCode;
    }

    public void setKeyCode(short keyCode) {
        this.keyCode = keyCode;
    }

    public boolean shouldShowCandidates() {
        // && binds tighter than ||. The result is true for themeType 1 whatever the visibility,
        // and for themeType below 1 only while the keyboard is visible.
        return this.keyboardVisible && KeymapLoader.themeType < 1 || KeymapLoader.themeType == 1;
    }

    public boolean isSimpleLayout() {
        return this.keyboardVisible && KeymapLoader.themeType < 1;
    }

    public boolean isSkinEnabled() {
        return KeymapLoader.themeType > 0;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getCandMode() {
        return candidateMode;
    }

    public void setCandidateMode(byte candidateMode) {
        this.candidateMode = candidateMode;
    }

    public byte getCandLineMode() {
        return candLineMode;
    }

    public void setCandLineMode(byte candLineMode) {
        this.candLineMode = candLineMode;
    }

    /**
     * 0 without a sub list, 1 and 2 for the two places it can take.
     */
    public byte getSubListMode() {
        return subListPosition;
    }

    public byte getSubListLineMode() {
        return subListPosition;
    }

    public void setSubListPosition(byte subListPosition) {
        this.subListPosition = subListPosition;
    }

    public void setSubListOverlay(boolean subListOverlay) {
        this.subListOverlay = subListOverlay;
    }

    public void setSubListExpanded(boolean subListExpanded) {
        this.subListExpanded = subListExpanded;
    }

    public void setSubListHeight(short subListHeight) {
        this.subListHeight = subListHeight;
    }

    public void setCandHeight(short candHeight) {
        this.candHeight = candHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public void setScaledMode(boolean scaledMode) {
        this.scaledMode = scaledMode;
    }

    public boolean isDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(boolean defaultMode) {
        this.defaultMode = defaultMode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    /**
     * Valid ids are 0 to 32 inclusive, and any other id throws. Bits accumulate until clean; for
     * example, recording ids 1 and 4 gives mask 0b10010 = 18.
     */
    public void recordEvent(int eventId) {
        if(eventId < 0) {
            throw new IllegalArgumentException("eventId cannot be negative!");
        }
        else if(eventId > 32) {
            throw new IllegalArgumentException("eventInfo cannot record info with eventId > 32!");
        }
        else {
            this.eventMask |= 1L << eventId;
        }
    }

    public boolean hasEvent(int eventId) {
        // Out-of-range ids return false instead of throwing.
        return eventId >= 0 && eventId <= 32?(this.eventMask & 1L << eventId) != 0L:false;
    }

    /**
     * Clears only the event bits; every other field keeps its value.
     */
    public void clean() {
        this.eventMask = 0L;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public boolean isSugEnabled() {
        return sugEnabled;
    }

    public boolean isCandSugEnabled() {
        return candSugEnabled;
    }

    public boolean isCandSugOn() {
        return candSugOn;
    }

    public boolean isMinorCandEnabled() {
        return minorCandEnabled;
    }

    public boolean isMenuAnimEnabled() {
        return menuAnimEnabled;
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public boolean isOperationHintOn() {
        return operationHintOn;
    }

    public boolean isHandwritingHintEnabled() {
        return handwritingHintEnabled;
    }

    public boolean isDualCandEnabled() {
        return dualCandEnabled;
    }

    public boolean isSceneEnabled() {
        return sceneEnabled;
    }

    public boolean isCandLineShown() {
        return candLineShown;
    }

    public boolean isDisplayEmojiPopup() {
        return displayEmojiPopup;
    }

    public boolean useDefaultInkColor() {
        return useDefaultInkColor;
    }

    public boolean isClassicStyle() {
        return classicStyle;
    }

    public boolean hasExtraCandRow() {
        return hasExtraCandRow;
    }

    public boolean isAssetSkin() {
        return assetSkin;
    }

    public boolean isBarIconAtBottom() {
        return barIconAtBottom;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public boolean isCustomSkin() {
        return customSkin;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public boolean isDefaultColorForced() {
        return defaultColorForced;
    }

    public boolean isDefaultTheme() {
        return defaultTheme;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isDualCand() {
        return dualCand;
    }

    public boolean isEmojiInvertOn() {
        return emojiInvertOn;
    }

    public boolean isExtendedMode() {
        return extendedMode;
    }

    public boolean isExtraBarShown() {
        return extraBarShown;
    }

    public boolean isExtraPaddingNeeded() {
        return extraPaddingNeeded;
    }

    public boolean isHighContrast() {
        return highContrast;
    }

    public boolean isHwInputMode() {
        return hwInputMode;
    }

    public boolean isKeyTraceEnabled() {
        return keyTraceEnabled;
    }

    public boolean isOpaqueBackground() {
        return opaqueBackground;
    }

    public boolean isSaveMemory() {
        return saveMemory;
    }

    public boolean isSceneMode() {
        return sceneMode;
    }

    public boolean isSkinLocked() {
        return skinLocked;
    }

    public boolean needsBottomInset() {
        return needsBottomInset;
    }

    public boolean needsCandOffset() {
        return needsCandOffset;
    }

    public boolean shouldDelayShow() {
        return shouldDelayShow;
    }

    public boolean useDefaultColors() {
        return useDefaultColors;
    }

    public boolean useDelegateColors() {
        return useDelegateColors;
    }

    public boolean useOriginalBadge() {
        return useOriginalBadge;
    }

    public boolean useScreenDensity() {
        return useScreenDensity;
    }

    public boolean useStatusTextColor() {
        return useStatusTextColor;
    }

    public int getBackgroundOffset() {
        return backgroundOffset;
    }

    public int getDisplayLevel() {
        return displayLevel;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getKeyboardMode() {
        return keyboardMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public int getOffsetMode() {
        return offsetMode;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getPanelFlags() {
        return panelFlags;
    }

    public int getPrimaryMode() {
        return primaryMode;
    }

    public int getSecondaryMode() {
        return secondaryMode;
    }

    public int getSkinLayoutMode() {
        return skinLayoutMode;
    }

    public int getWindowState() {
        return windowState;
    }

    public float getCandScale() {
        return candScale;
    }

    public float getExtraCandRatio() {
        return extraCandRatio;
    }

    public float getScreenFactor() {
        return screenFactor;
    }

    public boolean isActive() {
        return this.inputActive;
    }

    /**
     * 1 in portrait, 2 in landscape, as Configuration.orientation.
     */
    public int getOrientation() {
        return ServiceLocator3.getConfig().isPortrait() ? 1 : 2;
    }
}
