package com.baidu.input.ad.info.rsc;

import com.baidu.input.ad.info.AdInfo;

import org.json.JSONObject;

/**
 * 
 * 广告资源信息对象的工厂 <br>
 * 
 */
public class AdRscInfoFactory {
	/**
	 * 生成资源信息对象。如果创建错误将返回空 <br>
	 * 
	 * @param root 根对象
	 * @param style 需要加载的样式
	 * @param json resource资源的json对象
	 * @return 资源信息对象，样式不支持或参数为空时为null
	 */
	public static final AdRscInfo create(AdInfo root, int style,
			JSONObject json) {
		// Returns null for a null root or json, and also for any style other than 1 (details) or 2
		// (notification).
		if (json == null || root == null) {
			return null;
		}

		AdRscInfo info = null;

		// 根据style的类型，来确定对象名称
		switch (style) {
		case 1:
			info = new AdRscInfo4Details(root, json);
			break;
		case 2:
			info = new AdRscInfo4Notification(root, json);
			break;
		}

		return info;
	}
}
