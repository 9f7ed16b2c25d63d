/*
 * Static helpers shared by the handwriting code. updateHwRecMode maps the portrait or landscape
 * key-mode preference into the shared static hwRecMode. getHwRecModeName refreshes that field
 * first and then turns it into a resource label. getHandWritingColor picks the stroke colour from
 * the theme, the keyboard panel's styles or the popup colour palette. isHwRecActive reads the
 * static hwState, which is set elsewhere.
 */
package com.baidu.input.ime.handwriting;

import android.content.res.Resources;

import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class HandWritingUtils {
	/**
	 * Holds 1, or 2, 4 or 7 with bit 8 added. Written only by updateHwRecMode.
	 */
	public static int hwRecMode;     // 手写引擎模式
	
	public static byte hwState;

	/**
	 * 更新当前手写识别引擎模式
	 */
	public static final void updateHwRecMode() {
		// Orientation selects which preference applies: key45Mode in portrait, key46Mode in
		// landscape. Any unlisted value becomes 4.
		if (Global.isPortrait) {
			switch (ImePref.key45Mode) {
			case 1:
				hwRecMode = 1;
				break;
			case 2:
				hwRecMode = 2;
				break;
			case 7:
				hwRecMode = 7;
				break;
			default:
				hwRecMode = 4;
				break;
			}
		} else {
			switch (ImePref.key46Mode) {
				case 1:
					hwRecMode = 1;
					break;
				case 2:
					hwRecMode = 2;
					break;
				case 7:
					hwRecMode = 7;
					break;
				default:
					hwRecMode = 4;
					break;
			}
		}

		// Every mode except 1 gets bit 8. For example, key45Mode 2 gives 2|8 = 10.
		if (hwRecMode != 1) {
			hwRecMode |= 8;
		}
	}

	/**
	 * 返回当前手写识别引擎模式名称
	 * 
	 * @return mode
	 */
	public static final String getHwRecModeName() {
		String mode = null;
		updateHwRecMode(); // 首先更新一次
		// Masking with 7 removes bit 8. So 10 becomes 2, which maps to rec_mode[1]. Mode 7 stored
		// as 15 stays 7, hits the default case and returns null.
		final int recMode = hwRecMode & 7;
		final Resources res = Global.getAppContext().getResources();
		final String[] rec_mode = res.getStringArray(R.array.hwRecMode);

		switch (recMode) {
		case 1:
			mode = rec_mode[0];
			break;
		case 2:
			mode = rec_mode[1];
			break;
		case 4:
			mode = rec_mode[2];
			break;
		default:
			break;
		}
		
		return mode;
	}

	// 根据当前主题获取手写画笔颜色
	public static final int getHandWritingColor() {
		// Opaque black is the fallback. If the theme colour lookup below throws, temp keeps this
		// value.
		int ret = 0xff000000;
		int temp = ret;
		if (KeymapLoader.themeType > 1
				&& KeymapLoader.themeLoader.hasFlag(1)) {
			temp = KeymapLoader.themeLoader.midKeyColor;
			if (ImePref.nightMode) {
				temp = GraphicsLibrary.changeToNightMode(temp);				
			}
		} else {
			if (Global.imeService.softKeyboardView.keymap == null) {
				// This returns before the palette logic runs, so the result is 0 rather than
				// black.
				return 0;
			}
			try {
				PanelParam param = Global.imeService.softKeyboardView.keymap.panel;
				StyleParam sparam = null;
				// 优先使用三级风格定义的颜色
				if (param.tertiaryStyle != null) {
					sparam = param.tertiaryStyle.getStyleParam();
				}
				if (sparam != null) {
					temp = sparam.normalColor;
				} else {
					// 否则使用二级风格定义的颜色
					if (param.secondaryStyle != null) {
						sparam = param.secondaryStyle.getStyleParam();
					}
					if (sparam != null) {
						temp = sparam.normalColor;
					}
				}
			} catch (Exception e) {}
		}
		// If there is no palette, black is returned and the theme or style colour is ignored.
		if (Global.popupColors != null && Global.popupColors.length > 0) {
			if (ImePref.hwColorIndex < 0
					|| ImePref.hwColorIndex >= Global.popupColors.length) {
				// An out-of-range index is reset to 0 and written back into the preference field.
				ImePref.hwColorIndex = 0;
			}
			if (ImePref.hwColorIndex == 0) {
				// Index 0 means the theme colour. When the default colour is forced, black is used
				// instead.
				if (!ServiceLocator3.getState().isDefaultColorForced()) {
					ret = temp;
				}
			} else {
				ret = Global.popupColors[ImePref.hwColorIndex];
			}
		}
		return ret;
	}

	// 手写状态为1或3时视为活动状态
	public static boolean isHwRecActive() {
		// The state must be positive and equal to 1 or 3.
		return (hwState > 0) ? (hwState == 3 || hwState == 1)
				: false;
	}

}
