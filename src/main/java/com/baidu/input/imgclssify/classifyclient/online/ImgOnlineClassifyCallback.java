package com.baidu.input.imgclssify.classifyclient.online;

/**
 * 线上分析的异步回调
 */
public interface ImgOnlineClassifyCallback {
	/**
	 * 发起请求失败后
	 */
	void onFailure(String   message);

	/**
	 * 请求成功后
	 * @param type 分析结果
	 */
	void onSuccess(ImgOnlineType   type);
}
