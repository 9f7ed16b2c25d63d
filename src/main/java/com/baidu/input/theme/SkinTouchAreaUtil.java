/*
 * Derives device values for touch-area skins: the screen's diagonal size as one-decimal text, and
 * a version code chosen by skin type.
 */
package com.baidu.input.theme;

import android.util.DisplayMetrics;

import com.baidu.input.pub.Global;

public class SkinTouchAreaUtil {

	public static String getScreenDiagonalInches() {
		DisplayMetrics dm = Global.getAppContext().getResources()
				.getDisplayMetrics();
		float x = 0, y = 0;
		if (dm != null && dm.xdpi != 0 && dm.ydpi != 0) {
			// Pixels divided by dots per inch give inches. For example, 1080x1920 at 400 dpi gives
			// 2.7 and 4.8, a diagonal of about 5.5. Missing metrics give a diagonal of zero.
			x = dm.widthPixels / dm.xdpi;
			y = dm.heightPixels / dm.ydpi;
		}
		double d = Math.sqrt(x * x + y * y);
		return String.format("%.1f", d);
	}

	/**
	 * 获取点触区域版本的versionCode
	 */
	public static int getVersionCode(byte skinType) {
		int versionCode = Integer.MAX_VALUE;
		if (skinType != 6 && skinType != 3) {
			versionCode = 1;
		} else {
			try {
				String[] s = Global.versionName.split("\\.");
				if (s.length == 4) {
					int code = 0;
					for (int i = 0; i < s.length; i++) {
						code = code * 100 + Integer.parseInt(s[i]);
					}
					versionCode = code;
				}
			} catch (Exception e) {
			}
		}
		return versionCode;
	}

	/**
	 * 点触区域更新信息
	 */
	public static class TouchAreaUpdateResponse {
		public String downloadUrl;
		public String token;
		public long updateTime;
	}
}
