/*
 * Saves and restores the floating position and height of the 26-key game keyboard in the default
 * preference store, with one set of keys per orientation. Left and right are stored in dip, top in
 * tenths of a dip, and height as a percentage ratio; the getters convert these back and fill in
 * defaults. The left, right, top and height getters first call initDefaultsIfMissing, which
 * rewrites all four defaults for the current orientation when the left and right keys read zero.
 * Alpha and opacity are constants here, because GameKeyBoardModel keeps them.
 */
package com.baidu.input.gamekeyboard.model;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;

public class GameKeyBoardModel26 implements IFloatKeyBoardModel {

	@Override
	public int getLeft() {
		initDefaultsIfMissing();
		
		int left = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 0),0));
		// A stored 0 is returned as 0 px; only a negative value is recomputed.
		if(left < 0) {
			left = (int) initPosition(getCurrentPrefKey((byte) 0),Global.option,false);
		}
		return left;
	}

	/**
	 * 功能：默认值初始化
	 */
	private void initDefaultsIfMissing() {
		// Only the left and right keys are tested. When both read 0, whether unset or saved as 0,
		// all four values for the current orientation are rewritten.
		if(PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 0),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0
				&& PreferenceManager.defaultPreference.getInt(getCurrentPrefKey((byte) 2),0) == 0){
			resetPositions(Global.isPortrait,Global.option,false);
		}
	}

	@Override
	public void setLeft(int left) {
		// Clamps to 0..keyboardWidthDefault px, then stores the result in dip.
		if(left < 0) {
			left = 0;
		} else if(left > Global.keyboardWidthDefault) {
			left = Global.keyboardWidthDefault;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 0),DensityUtils.pxToDip(left)).apply();
	}

	@Override
	public void setHeight(float height) {
		// Stores the height ratio as a float under the current orientation's height key, with no
		// range check.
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
	 * Maps only types 0 to 2 and returns null otherwise, so the height key (type 3) must come from
	 * getPrefKeyFor.
	 */
	public String getPrefKey(byte type) {
		boolean isPortrait = Global.isPortrait;
		String key = null;
		switch (type) {
			case 0:
				key = isPortrait ? "float_game_left_portait_26" : "float_game_left_land_26";
				break;
			case 2:
				key = isPortrait ? "float_game_right_portait_26" : "float_game_right_land_26";
				break;
			case 1:
				key = isPortrait ? "float_game_top_portait_26" : "float_game_top_land_26";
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
				key = isPortrait ? "float_game_left_portait_26" : "float_game_left_land_26";
				break;
			case 2:
				key = isPortrait ? "float_game_right_portait_26" : "float_game_right_land_26";
				break;
			case 1:
				key = isPortrait ? "float_game_top_portait_26" : "float_game_top_land_26";
				break;
			default:
				key = isPortrait ? "float_game_height_portait_26" : "float_game_height_landscape_26";
		}
		return key;
	}

	/**
	 * Returns a default in pixels (or the ratio, for height) and stores it in the store's unit.
	 * With writeDefaultsOnly, left, right and height are stored and returned as 0, while top still
	 * stores 2290.
	 */
	public float initPosition(String type, Option option, boolean writeDefaultsOnly) {
		int resultInDip ;
		float result = 0;
		switch (type) {
			case "float_game_left_land_26":
			case "float_game_left_portait_26":
				// The left default is the width, minus leftRatio percent of it, minus the left
				// safe inset and half the right one. A 2000 px landscape width with no insets
				// gives 2000 - 1608.2 = 391.8 px.
				result = writeDefaultsOnly ? 0 : Global.keyboardWidthDefault - (Global.keyboardWidthDefault * getLeftRatio() /100f) - FloatModeManager.getSafeArea().left - FloatModeManager.getSafeArea().right/2;
				resultInDip = DensityUtils.pxToDip(result);
				PreferenceManager.defaultPreference.putInt(type,resultInDip).apply();
				break;
			case "float_game_right_portait_26":
			case "float_game_right_land_26":
				// The right default is the full width minus the left safe inset and half the right
				// one.
				result = writeDefaultsOnly ? 0 : Global.keyboardWidthDefault - FloatModeManager.getSafeArea().left - FloatModeManager.getSafeArea().right/2;
				resultInDip = DensityUtils.pxToDip(result);
				PreferenceManager.defaultPreference.putInt(type,resultInDip).apply();
				break;
			case "float_game_top_land_26":
			case "float_game_top_portait_26":
				result = writeDefaultsOnly ? 0 : DensityUtils.dipToPx(2290f);
				// 2290 is on the tenth-of-dip scale, which getTop reads as 229 dip.
				PreferenceManager.defaultPreference.putInt(type,2290).apply();
				break;
			case "float_game_height_portait_26":
			case "float_game_height_landscape_26":
				// The height default is the orientation ratio: 79 in portrait, 86 in landscape.
				result = writeDefaultsOnly ? 0 : getHeightRatio();
				PreferenceManager.defaultPreference.putFloat(type,result).apply();
				break;
		}
		return result;
	}


	@Override
	public boolean isFloatEnabled() {
		// Always false here, and the setter ignores its input; GameKeyBoardModel stores this flag
		// itself.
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
		return Global.isPortrait?79.0F:80.41F;
	}

	public float getHeightRatio(){
		return Global.isPortrait ? 79.0F : 86.0F;
	}

	@Override
	public void setRight(int right) {
		// Only the upper bound is clamped; a negative value is stored as given.
		if(right > Global.keyboardWidthDefault) {
			right = Global.keyboardWidthDefault;
		}
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 2),DensityUtils.pxToDip(right)).apply();
	}

	@Override
	public int getRight() {
		initDefaultsIfMissing();
		
		int right = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 2),0));
		// A value above the width is clamped in the result only. Zero or negative values are
		// recomputed, and initPosition persists the new value.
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
		// The value is multiplied by ten so the dip int keeps tenths; getTop divides by ten again.
		PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 1),DensityUtils.pxToDip(top * 10)).apply();
	}

	@Override
	public int getTop() {
		initDefaultsIfMissing();
		
		int top = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 1),0) / 10);
		// A missing or non-positive top becomes half the screen height and is persisted.
		if(top <= 0  ) {
			top = Global.screenHeight / 2;
			setTop(top);
		}
		// The bottom limit is the full screen height, with no inset or size margin; each clamp is
		// written back.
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
		// A zero or negative ratio is replaced by the orientation default, which initPosition also
		// persists.
		if(height <= 0) {
			height = initPosition(getCurrentPrefKey((byte) 3),Global.option,false);
		}
		return height;
	}

}
