package com.baidu;

import com.baidu.input.ime.params.util.SkinPathUtil;

import java.io.File;

/**
 * Mutable settings. Every setter returns this so calls can chain, as in
 * getConfig().setMode(m).setCompact(true). Unset fields keep Java defaults: false, 0 or null.
 */
public class ImeConfig {
    private byte mode;
    private boolean stateFlag;
    private boolean skinFlag;
    private float scaleX;
    private boolean styleFlag;
    private boolean layoutFlag;
    private boolean viewFlag;
    private int widthPx;
    private float ratio;
    private float alpha;
    private String skinName;
    private String skinDir;
    private boolean compact;
    private int left;
    private int top;
    private float scale;
    private boolean enabled;
    private boolean portrait;

    ImeConfig() {
    }

    public ImeConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ImeConfig setPortrait(boolean portrait) {
        this.portrait = portrait;
        return this;
    }

    public ImeConfig setStateFlag(boolean stateFlag) {
        this.stateFlag = stateFlag;
        return this;
    }

    public ImeConfig setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public ImeConfig setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public ImeConfig setSkinFlag(boolean skinFlag) {
        this.skinFlag = skinFlag;
        return this;
    }

    public ImeConfig setSkinName(String skinName) {
        this.skinName = skinName;
        return this;
    }

    public ImeConfig setSkinDir(String skinDir) {
        this.skinDir = skinDir;
        return this;
    }

    public ImeConfig setMode(byte mode) {
        this.mode = mode;
        return this;
    }

    public ImeConfig setCompact(boolean compact) {
        this.compact = compact;
        return this;
    }

    public ImeConfig setWidthPx(int widthPx) {
        this.widthPx = widthPx;
        return this;
    }

    public ImeConfig setLeft(int left) {
        this.left = left;
        return this;
    }

    public ImeConfig setTop(int top) {
        this.top = top;
        return this;
    }

    public ImeConfig setStyleFlag(boolean styleFlag) {
        this.styleFlag = styleFlag;
        return this;
    }

    public ImeConfig setLayoutFlag(boolean layoutFlag) {
        this.layoutFlag = layoutFlag;
        return this;
    }

    public ImeConfig setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public ImeConfig setViewFlag(boolean viewFlag) {
        this.viewFlag = viewFlag;
        return this;
    }

    public ImeConfig setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isPortrait() {
        return this.portrait;
    }

    public boolean isStateFlag() {
        return this.stateFlag;
    }

    public float getScale() {
        return this.scale;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public boolean isSkinFlag() {
        return this.skinFlag;
    }

    public String getSkinName() {
        return this.skinName;
    }

    public String getSkinDir() {
        return this.skinDir;
    }

    public byte getMode() {
        return this.mode;
    }

    public boolean isCompact() {
        return this.compact;
    }

    public int getWidthPx() {
        return this.widthPx;
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public boolean isStyleFlag() {
        return this.styleFlag;
    }

    public boolean isLayoutFlag() {
        return this.layoutFlag;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public boolean isViewFlag() {
        return this.viewFlag;
    }

    public float getRatio() {
        return this.ratio;
    }

    // Returns the "res/" directory that sits next to the given path.
    public String resolveResPath(String path) {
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

    public String getSkinPath() {
        // The argument is true while the keyboard is hidden. ImeState starts visible, so it is
        // false by default.
        return SkinPathUtil.getSkinBasePath(!ServiceLocator3.getState().isKeyboardVisible());
    }
}
