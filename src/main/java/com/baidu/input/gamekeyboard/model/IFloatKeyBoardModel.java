package com.baidu.input.gamekeyboard.model;

import com.baidu.input.pub.Option;

public interface IFloatKeyBoardModel {

	/**
	 * 功能：获取左侧坐标值
	 *
	 * 返回值：int
	 */
	int getLeft();

	/**
	 * 功能：设置左侧坐标值
	 *
	 * @param left
	 */
	void setLeft(int left);

	/**
	 * 功能：设置高度
	 *
	 * @param height
	 */
	void setHeight(float height);

	/**
	 * 功能：获取键盘对应的资源目录
	 *
	 * 返回值：java.lang.String
	 */
	String getResourceDir();


	/**
	 * Recomputes and stores default positions for the orientation given, which need not be the
	 * current one.
	 */
	void resetPositions(boolean isPortrait, Option option, boolean writeKeysOnly);

	/**
	 * 功能：是否开启流布局
	 *
	 * 返回值：boolean
	 */
	boolean isFloatEnabled();

	/**
	 * 功能：开启流布局
	 *
	 * @param isEnabled
	 */
	void setFloatEnabled(boolean isEnabled);

	/**
	 * 功能：获取透明度
	 *
	 * 返回值：int
	 */
	int getOpacity();

	/**
	 * 功能：设置透明度
	 *
	 * @param opacity
	 */
	void setOpacity(int opacity);

	/**
	 * 功能：流键盘设置项的目录
	 *
	 * @param isPortrait
	 * 返回值：java.lang.String
	 */
	String getOrientationDir(boolean isPortrait);

	boolean supportsCustomLayout();

	void setRight(int right);

	int getRight();

	/**
	 * Takes pixels. Implementations clamp to the screen height and persist in dip.
	 */
	void setTop(float top);

	int getTop();

	void setFloatModeFlag(boolean flag);

	/**
	 * A ratio, not a pixel size.
	 */
	float getHeight();

}
