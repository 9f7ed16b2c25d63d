/*
 * Receives the HandInfo for each hand-detection result, or null.
 */
package com.baidu.input.skyhandwriting;

public interface SkyHandDetectCallBack {

	/**
	 * 检测到手势之后的回调函数
	 *
	 * @param info
	 */
	public void onHandDetected(HandInfo info);

}
