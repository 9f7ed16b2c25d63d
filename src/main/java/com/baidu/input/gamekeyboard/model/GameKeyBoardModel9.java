/*
 * Saves and restores the floating position and height of the nine-key game keyboard in the default
 * preference store, with one set of keys per orientation. Left and right are stored in dip, top in
 * tenths of a dip, and height as a percentage ratio. The left, right, top and height getters first
 * call initDefaultsIfMissing, which rewrites all four defaults for the current orientation when
 * the left and right keys read zero. Alpha and opacity are constants here, because
 * GameKeyBoardModel keeps them.
 */
package com.baidu.input.gamekeyboard.model;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;

public class GameKeyBoardModel9 implements IFloatKeyBoardModel {

	@Override
	public int getLeft() {
		initDefaultsIfMissing();
		
		int left = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 0),0));
		// A stored 0 passes through as 0 px; only negative values are recomputed.
		if(left < 0) {
			left = (int) initPosition(getCurrentPrefKey((byte) 0),Global.option,false);
		}
		return left;
	}
	/**
	 * 功能：默认值初始化
	 */
	private void initDefaultsIfMissing() {
		// Checks only the left and right keys. A reading of 0 counts as unset, so all four values
		// for the current orientation are then rewritten with non-zero defaults.
		if(PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 0),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0){
			resetPositions(Global.isPortrait,Global.option,false);
		}
	}

	@Override
	public void setLeft(int left) {
		// Clamps to the keyboard width range before converting to dip.
		if(left < 0) {
			left = 0;
		} else if(left > Global.keyboardWidthDefault) {
			left = Global.keyboardWidthDefault;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 0),DensityUtils.pxToDip(left)).apply();
	}

	@Override
	public void setHeight(float height) {
		// Stores the height ratio unchecked under the current orientation's height key.
		PreferenceManager.defaultPreference.putFloat(getCurrentPrefKey((byte) 3),height).apply();
	}

	@Override
	public String getResourceDir() {
		return "game/";
	}

	@Override
	public void resetPositions(boolean isPortrait,Option option,boolean writeDefaultsOnly) {
		initPosition(getPrefKeyFor((byte) 0,isPortrait),option,writeDefaultsOnly);
		initPosition(getPrefKeyFor((byte) 1,isPortrait),option,writeDefaultsOnly);
		initPosition(getPrefKeyFor((byte) 2,isPortrait),option,writeDefaultsOnly);
		initPosition(getPrefKeyFor((byte) 3,isPortrait),option,writeDefaultsOnly);
	}

	@Override
	public boolean supportsCustomLayout() {
		return true;
	}

	/**
	 * Returns null for any type other than 0 to 2, so the height key is reached only through
	 * getPrefKeyFor.
	 */
	public String getPrefKey(byte type) {
		boolean isPortrait = Global.isPortrait;
		String key = null;
		switch (type) {
			case 0:
				key = isPortrait ? "float_game_left_portait_9" : "float_game_left_land_9";
				break;
			case 2:
				key = isPortrait ? "float_game_right_portait_9" : "float_game_right_land_9";
				break;
			case 1:
				key = isPortrait ? "float_game_top_portait_9" : "float_game_top_land_9";
				break;
			default:
		}
		return key;
	}

	private String getCurrentPrefKey(byte type) {
		return getPrefKeyFor(type,Global.isPortrait);
	}

	public String getPrefKeyFor(byte type, boolean isPortrait) {
		String key;
		switch (type) {
			case 0:
				key = isPortrait ? "float_game_left_portait_9" : "float_game_left_land_9";
				break;
			case 2:
				key = isPortrait ? "float_game_right_portait_9" : "float_game_right_land_9";
				break;
			case 1:
				key = isPortrait ? "float_game_top_portait_9" : "float_game_top_land_9";
				break;
			default:
				key = isPortrait ? "float_game_height_portait_9" : "float_game_height_landscape_9";
		}
		return key;
	}

	/**
	 * Returns a pixel default (or the ratio, for height) and stores it. With writeDefaultsOnly,
	 * left, right and height become 0, while top still stores 2290.
	 */
	public float initPosition(String type, Option option, boolean writeDefaultsOnly) {
		int resultInDip ;
		float result = 0;
		switch (type) {
			case "float_game_left_land_9":
			case "float_game_left_portait_9":
				// The int cast truncates (100 - leftRatio) percent of the width before the insets
				// are subtracted. A 2000 px landscape width gives 2000 * 58.13 / 100 = 1162.6, so
				// 1162 px less the left safe inset and half the right one.
				result = writeDefaultsOnly ? 0 : (int) (Global.keyboardWidthDefault * (100 - getLeftRatio())/100f)- FloatModeManager.getSafeArea().left - FloatModeManager.getSafeArea().right/2;
				resultInDip = DensityUtils.pxToDip(result);
				PreferenceManager.defaultPreference.putInt(type,resultInDip).apply();
				break;
			case "float_game_right_portait_9":
			case "float_game_right_land_9":
				// The right default is the full width less the left safe inset and half the right
				// one.
				result = writeDefaultsOnly ? 0 : Global.keyboardWidthDefault - FloatModeManager.getSafeArea().left - FloatModeManager.getSafeArea().right/2;
				resultInDip = DensityUtils.pxToDip(result);
				PreferenceManager.defaultPreference.putInt(type,resultInDip).apply();
				break;
			case "float_game_top_land_9":
			case "float_game_top_portait_9":
				result = writeDefaultsOnly ? 0 : DensityUtils.dipToPx(2290f);
				// 2290 is on getTop's tenth-of-dip scale, so it reads as 229 dip.
				PreferenceManager.defaultPreference.putInt(type,2290).apply();
				break;
			case "float_game_height_portait_9":
			case "float_game_height_landscape_9":
				// The height default is 79 in portrait and 86 in landscape.
				result = writeDefaultsOnly ? 0 : getHeightRatio();
				PreferenceManager.defaultPreference.putFloat(type,result).apply();
				break;
		}
		return result;
	}

	@Override
	public boolean isFloatEnabled() {
		// Fixed at false, and the setter below ignores its input; the flag lives in
		// GameKeyBoardModel.
		return false;
	}

	@Override
	public void setFloatEnabled(boolean isEnabled) {
	}


	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setOpacity(int opacity) {
	}

	@Override
	public String getOrientationDir(boolean isPortrait) {
		return "";
	}

	public float getLeftRatio(){
		return Global.isPortrait?79.0F:41.87F;
	}

	public float getHeightRatio(){
		return Global.isPortrait ? 79.0F : 86.0F;
	}

	@Override
	public void setRight(int right) {
		// Only values above the width are clamped; negative values are stored unchanged.
		if(right > Global.keyboardWidthDefault) {
			right = Global.keyboardWidthDefault;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 2),DensityUtils.pxToDip(right)).apply();
	}

	@Override
	public int getRight() {
		initDefaultsIfMissing();
		
		int right = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 2),0));
		// Values wider than the keyboard are clamped only in the result. Non-positive values are
		// recomputed and persisted.
		if(right > Global.keyboardWidthDefault) {
			right = Global.keyboardWidthDefault;
		} else if(right <= 0) {
			right = (int) initPosition(getCurrentPrefKey((byte) 2),Global.option,false);
		}
		return right;
	}

	@Override
	public void setTop(float top) {
		if(top > Global.screenHeight) {
			top = Global.screenHeight;
		}
		// Multiplying by ten keeps tenths of a dip in the stored int; getTop divides by ten again.
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 1),DensityUtils.pxToDip(top * 10)).apply();
	}

	@Override
	public int getTop() {
		initDefaultsIfMissing();
		
		int top = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 1),0) / 10);
		// A missing or non-positive top becomes the middle of the screen and is saved.
		if(top <= 0  ) {
			top = Global.screenHeight / 2;
			setTop(top);
		}
		// The top is bounded by the full screen height below and by the status bar plus topOffset
		// above; each clamp is persisted.
		if(top >= Global.screenHeight) {
			top = Global.screenHeight;
			setTop(top);
		}  else if(top <= Global.statusBarHeight + Global.topOffset) {
			top = Global.statusBarHeight + Global.topOffset;
			setTop(top);
		}
		return top;
	}

	@Override
	public void setFloatModeFlag(boolean flag){
		ImePref.floatModeFlag = flag;
	}

	@Override
	public float getHeight() {
		initDefaultsIfMissing();

		float height = PreferenceManager.defaultPreference.getFloat(getCurrentPrefKey((byte) 3),0);
		// A zero or negative stored ratio is replaced by the orientation default and saved.
		if(height <= 0) {
			height = initPosition(getCurrentPrefKey((byte) 3),Global.option,false);
		}
		return height;
	}

}
