package com.baidu.input.imgclssify.classifyclient.online;

/**
 * 线上分析类型的执行接口
 *
 */

public interface ImgOnlineClassifyCall {
	/**
	 * 发起线上异步的类型分析
	 * @param callback 分析的结果，异步回调
	 */
	void enqueue(ImgOnlineClassifyCallback callback);
}
