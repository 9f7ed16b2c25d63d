/*
 * Saves and restores where a compact floating voice keyboard sits on screen, along with its
 * auto-alpha flag and opacity, in the default preference store. Left, right and top each have a
 * key per orientation. Left and right are stored in dip and top in tenths of a dip, and every
 * getter converts back to pixels. Getters call initDefaultsIfMissing first, so when the current
 * orientation's keys read zero, resetPositions writes computed defaults before the value is read.
 * Height is not stored: getHeight returns a fixed per-orientation ratio and setHeight ignores its
 * argument.
 */
package com.baidu.input.gamekeyboard.model;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;

/*************************
 * 流精简语音键盘
 *************************/
public class FloatTinyVoiceModel implements IFloatKeyBoardModel {

	//默认尺寸，用于限制底部位置
	private static final int defaultSize = DensityUtils.dipToPx(40f);

	@Override
	public int getLeft() {
		// Runs before the read so that the first call in a fresh orientation already finds
		// defaults written.
		initDefaultsIfMissing();
		
		int left = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 0),0));
		// Only a negative stored value triggers recomputation; a stored 0 is returned as 0 px.
		if(left < 0) {
			left = initPosition(getCurrentPrefKey((byte) 0),Global.option,false);
		}
		return left;
	}

	/**
	 * 功能：默认值初始化
	 */
	private void initDefaultsIfMissing() {
		// A reading of 0 counts as missing, so positions the user saved as exactly 0 dip are
		// replaced by defaults as well.
		if(PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 0),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 1),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0){
			resetPositions(Global.isPortrait,Global.option,false);
		}
	}

	@Override
	public void setLeft(int left) {
		// Clamps to the range 0..keyboardWidthDefault px before converting to dip. For example,
		// -20 is stored as 0, and anything wider than the keyboard is stored as the full width.
		if(left < 0) {
			left = 0;
		} else if(left > Global.keyboardWidthDefault) {
			left = Global.keyboardWidthDefault;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 0),DensityUtils.pxToDip(left)).apply();
	}

	@Override
	public void setHeight(float height) {
	}

	@Override
	public String getResourceDir() {
		return "1080/";
	}

	@Override
	public void resetPositions(boolean isPortrait, Option option,boolean writeDefaultsOnly) {
		// Writes left, top and right for the requested orientation, which need not match
		// Global.isPortrait. No height key is written because getHeight never reads one, and the
		// returned pixel values are discarded.
		initPosition(getPrefKeyFor((byte) 0,isPortrait),option,writeDefaultsOnly);
		initPosition(getPrefKeyFor((byte) 1,isPortrait),option,writeDefaultsOnly);
		initPosition(getPrefKeyFor((byte) 2,isPortrait),option,writeDefaultsOnly);
	}

	@Override
	public boolean supportsCustomLayout() {
		return true;
	}

	/**
	 * Resolves a key for the current orientation. Only types 0 (left), 1 (top) and 2 (right) are
	 * mapped; any other type yields null.
	 */
	public String getPrefKey(byte type) {
		boolean isPortrait = Global.isPortrait;
		String key = null;
		switch (type) {
			case 0:
				key = isPortrait ? "float_tinyvoice_left_portait" : "float_tinyvoice_left_land";
				break;
			case 2:
				key = isPortrait ? "float_tinyvoice_right_portait" : "float_tinyvoice_right_land";
				break;
			case 1:
				key = isPortrait ? "float_tinyvoice_top_portait" : "float_tinyvoice_top_land";
				break;
			default:
		}
		return key;
	}

	private String getCurrentPrefKey(byte type) {
		return getPrefKeyFor(type,Global.isPortrait);
	}

	/**
	 * Uses the same mapping as getPrefKey but for an explicit orientation. Any type other than 0–2
	 * falls through to the height key instead of null.
	 */
	public String getPrefKeyFor(byte type, boolean isPortrait) {
		String key;
		switch (type) {
			case 0:
				key = isPortrait ? "float_tinyvoice_left_portait" : "float_tinyvoice_left_land";
				break;
			case 2:
				key = isPortrait ? "float_tinyvoice_right_portait" : "float_tinyvoice_right_land";
				break;
			case 1:
				key = isPortrait ? "float_tinyvoice_top_portait" : "float_tinyvoice_top_land";
				break;
			default:
				key = isPortrait ? "float_tinyvoice_height_portait" : "float_tinyvoice_height_landscape";
		}
		return key;
	}

	/**
	 * Computes a default in pixels for the given key, stores it under that key and returns the
	 * pixel value. A key not listed here stores nothing and returns 0.
	 */
	public int initPosition(String type, Option option, boolean writeDefaultsOnly) {
		int result = 0;
		switch (type) {
			case "float_tinyvoice_left_land":
			case "float_tinyvoice_left_portait":
				// The left edge goes at (100 - leftRatio) percent of the width, minus 50.33 dip.
				// For a 1080 px portrait width: 1080 * 21 / 100 = 226.8 px, less 50.33 dip in
				// pixels, truncated to int and stored as dip.
				result = (int) ((Global.keyboardWidthDefault * (100 - getLeftRatio())/100f )- DensityUtils.dipToPx(50.33f));
				int resultInDip = DensityUtils.pxToDip(result);
				PreferenceManager.defaultPreference.putInt(type,resultInDip).apply();
				break;
			case "float_tinyvoice_top_land":
			case "float_tinyvoice_top_portait":
				// The stored 1380 is on getTop's tenth-of-dip scale, which reads it as 138 dip.
				// writeDefaultsOnly changes only the returned value, never what is stored.
				result = writeDefaultsOnly ? 0 : DensityUtils.dipToPx(1380f);
				PreferenceManager.defaultPreference.putInt(type,1380).apply();
				break;
			case "float_tinyvoice_right_land":
			case "float_tinyvoice_right_portait":
				// The right edge defaults to the full keyboard width less 50.33 dip.
				result = Global.keyboardWidthDefault - DensityUtils.dipToPx(50.33f);
				resultInDip = DensityUtils.pxToDip(result);
				PreferenceManager.defaultPreference.putInt(type,resultInDip).apply();
				break;
			default:break;
		}
		return result;
	}

	@Override
	public boolean isFloatEnabled() {
		// The auto-alpha flag reads false when unset; getOpacity below reads 255 when unset.
		return PreferenceManager.defaultPreference.getBoolean(PreferenceKeys.getInstance().
				getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ADJUST_ALPHA_AUTO),false);
	}

	@Override
	public void setFloatEnabled(boolean isEnabled) {
		PreferenceManager.defaultPreference.putBoolean(PreferenceKeys.getInstance().
				getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ADJUST_ALPHA_AUTO),isEnabled).apply();
	}

	@Override
	public int getOpacity() {
		return PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance().
				getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ALPHA),255);
	}

	@Override
	public void setOpacity(int opacity) {
		PreferenceManager.defaultPreference.putInt(PreferenceKeys.getInstance().
				getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ALPHA),opacity).apply();
	}

	@Override
	public String getOrientationDir(boolean isPortrait) {
		return "";
	}

	public float getLeftRatio(){
		return Global.isPortrait ? 79.0F : 33.33F;
	}

	public float getHeightRatio(){
		return Global.isPortrait ? 79.0F : 72.22F;
	}

	@Override
	public void setRight(int right) {
		// Only the upper bound is clamped here; unlike setLeft, a negative value is stored as
		// given.
		if(right > Global.keyboardWidthDefault) {
			right = Global.keyboardWidthDefault;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 2),DensityUtils.pxToDip(right)).apply();
	}

	@Override
	public int getRight() {
		initDefaultsIfMissing();
		
		int right = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 2),0));
		// A value above the width is clamped in the result only and is not rewritten. Zero or
		// negative values are recomputed, and initPosition persists the new value.
		if(right > Global.keyboardWidthDefault) {
			right = Global.keyboardWidthDefault;
		} else if(right <= 0) {
			right = initPosition(getCurrentPrefKey((byte) 2),Global.option,false);
		}
		return right;
	}

	@Override
	public void setTop(float top) {
		// Clamps to the screen height, then multiplies by ten before the dip conversion so the
		// stored int keeps tenths of a dip. getTop divides by ten on the way back.
		if(top > Global.screenHeight) {
			top = Global.screenHeight;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 1),DensityUtils.pxToDip(top * 10)).apply();
	}

	@Override
	public int getTop() {
		initDefaultsIfMissing();
		
		// Integer division by ten drops the last tenth before converting to px; for example, a
		// stored 1385 becomes 138 dip.
		int top = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 1),0) / 10);
		// A missing or non-positive top falls back to the vertical middle of the screen, and that
		// value is persisted.
		if(top <= 0  ) {
			top = Global.screenHeight / 2;
			setTop(top);
		}
		// Keeps room for the bottom inset plus defaultSize below the top, and keeps the top below
		// the status bar plus topOffset. Each clamp is written back so the store matches the
		// return value. With screenHeight 2000 px, a 100 px inset and defaultSize 120 px, the
		// maximum is 1780 px.
		if(top >= Global.screenHeight - FloatModeManager.getBottomInset() - defaultSize) {
			top = Global.screenHeight - FloatModeManager.getBottomInset() - defaultSize;
			setTop(top);
		}  else if(top <= Global.statusBarHeight + Global.topOffset) {
			top = Global.statusBarHeight + Global.topOffset;
			setTop(top);
		}
		return top;
	}

	@Override
	public void setFloatModeFlag(boolean flag){
		// Sets a global flag that the game keyboard models also write.
		ImePref.floatModeFlag = flag;
	}

	@Override
	public float getHeight() {
		// Returns a percentage ratio, 79 in portrait and 72.22 in landscape, not a pixel height.
		return getHeightRatio();
	}

}
