/*
 * Sends every position, size and resource query to one of two game keyboard models: the 26-key one
 * when the input layout mode is 2, the nine-key one otherwise. The mode is read afresh on each
 * call, so a value written under one layout is read back only while that layout is active.
 * Global.imeService and its inputStat must be set before any call. The auto-alpha flag and opacity
 * are not delegated; they live under shared game-keyboard preference keys, since both sub-models
 * return fixed values for them.
 */
package com.baidu.input.gamekeyboard.model;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;

public class GameKeyBoardModel implements IFloatKeyBoardModel {
	
	// 26键键盘数据
	private IFloatKeyBoardModel model26;
	// 9宫格键盘数据
	private IFloatKeyBoardModel model9;
	
	/**
	 * Both sub-models are built up front; they have no fields, and all their data lives in
	 * preferences.
	 */
	public GameKeyBoardModel() {
		model26 = new GameKeyBoardModel26();
		model9 = new GameKeyBoardModel9();
	}

	@Override
	public int getLeft() {
		// Layout mode 2 picks the 26-key model; every other value picks the nine-key model.
		return Global.imeService.inputStat.layoutMode == 2 ? model26.getLeft() : model9.getLeft();
	}

	@Override
	public void setLeft(int left) {
		if(Global.imeService.inputStat.layoutMode == 2) {
			model26.setLeft(left);
		} else {
			model9.setLeft(left);
		}
	}

	@Override
	public void setHeight(float height) {
		if(Global.imeService.inputStat.layoutMode == 2) {
			model26.setHeight(height);
		} else {
			model9.setHeight(height);
		}
	}


	@Override
	public void resetPositions(boolean isPortrait,Option option,boolean writeDefaultsOnly) {
		// Only the active layout's positions are reset; the other layout keeps its stored values.
		if(Global.imeService.inputStat.layoutMode == 2) {
			model26.resetPositions(isPortrait,option,writeDefaultsOnly);
		} else {
			model9.resetPositions(isPortrait,option,writeDefaultsOnly);
		}
	}

	@Override
	public boolean isFloatEnabled() {
		// Reads false when unset; setFloatEnabled writes the same key, so the flag is shared by
		// both layouts.
		return PreferenceManager.defaultPreference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ADJUST_ALPHA_AUTO),false);
	}

	@Override
	public void setFloatEnabled(boolean isEnabled) {
		PreferenceManager.defaultPreference.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ADJUST_ALPHA_AUTO),isEnabled).apply();
	}

	@Override
	public int getOpacity() {
		// Opacity reads 255 when unset and is one value for both layouts.
		return PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance().
				getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ALPHA),255);
	}

	@Override
	public void setOpacity(int opacity) {
		PreferenceManager.defaultPreference.putInt(PreferenceKeys.getInstance().
				getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ALPHA),opacity).apply();
	}

	@Override
	public String getOrientationDir(boolean isPortrait) {
		// Both sub-models return an empty string here, so the result does not depend on the
		// layout.
		return Global.imeService.inputStat.layoutMode == 2 ? model26.getOrientationDir(isPortrait) : model9.getOrientationDir(isPortrait);
	}

	@Override
	public void setRight(int right) {
		if(Global.imeService.inputStat.layoutMode == 2) {
			model26.setRight(right);
		} else {
			model9.setRight(right);
		}
	}

	@Override
	public int getRight() {
		return Global.imeService.inputStat.layoutMode == 2 ? model26.getRight() : model9.getRight();
	}

	@Override
	public void setTop(float top) {
		if(Global.imeService.inputStat.layoutMode == 2) {
			model26.setTop(top);
		} else {
			model9.setTop(top);
		}
	}

	@Override
	public int getTop() {
		return Global.imeService.inputStat.layoutMode == 2 ? model26.getTop() : model9.getTop();
	}

	@Override
	public void setFloatModeFlag(boolean flag) {
		if(Global.imeService.inputStat.layoutMode == 2) {
			model26.setFloatModeFlag(flag);
		} else {
			model9.setFloatModeFlag(flag);
		}
	}

	@Override
	public float getHeight() {
		return Global.imeService.inputStat.layoutMode == 2 ? model26.getHeight() : model9.getHeight();
	}

	@Override
	public String getResourceDir() {
		return Global.imeService.inputStat.layoutMode == 2 ? model26.getResourceDir() : model9.getResourceDir();
	}

	@Override
	public boolean supportsCustomLayout() {
		return Global.imeService.inputStat.layoutMode == 2 ? model26.supportsCustomLayout() : model9.supportsCustomLayout();
	}


}
