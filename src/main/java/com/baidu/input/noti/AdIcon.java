/*
 * Holds a small advertising icon's name, picture, type and target paths, filled by constructors,
 * setters or a JSON object. buildIntent packs every field as JSON text into an intent extra. click
 * records a statistics event and then opens either an app tab or a web page depending on the type.
 * getIconLocalPath derives a file name from the picture string's hash.
 */
package com.baidu.input.noti;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.tab.TabIndex;
import com.baidu.StatisticsManager2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告小图标信息
 *
 */
public class AdIcon {
	private String iconName;
	private String iconPic;
	private String iconType;
	private String tabPath;
	private String webPath;
	/**
	 * Set only by the six-argument constructor or setIntent; the JSON constructor does not read
	 * it, though toJsonString writes it as "tab_address_for_lite".
	 */
	private String liteTabAddress;

	public AdIcon() {
	}

	public AdIcon(String iconName, String iconPic, String iconType,
			String tabPath, String webpath) {
		this.iconName = iconName;
		this.iconPic = iconPic;
		this.iconType = iconType;
		this.tabPath = tabPath;
		this.webPath = webpath;
	}

	public AdIcon(String iconName, String iconPic, String iconType,
			String tabPath, String webpath, String tabAddressForLite) {
		this.iconName = iconName;
		this.iconPic = iconPic;
		this.iconType = iconType;
		this.tabPath = tabPath;
		this.webPath = webpath;
		this.liteTabAddress = tabAddressForLite;
	}

	/**
	 * A null json leaves every field null, while missing keys become "".
	 */
	public AdIcon(JSONObject json) {
		if (json != null) {
			this.iconName = json.optString("icon_name");
			this.iconPic = json.optString("icon_pic");
			this.iconType = json.optString("type");
			this.tabPath = json.optString("tab_path");
			this.webPath = json.optString("web_path");
		}
	}

	public void setIntent(String s) {
		liteTabAddress = s;
	}

	public void setIconName(String name) {
		iconName = name;
	}

	public void setIconPic(String pick) {
		iconPic = pick;
	}

	public void setIconType(String type) {
		iconType = type;
	}

	public void setTabPath(String path) {
		tabPath = path;
	}

	public void setWebPath(String path) {
		webPath = path;
	}

	public String getIconName() {
		return iconName;
	}

	public String getIconPic() {
		return iconPic;
	}

	public String getIconType() {
		return iconType;
	}

	public String getTabPath() {
		return tabPath;
	}

	public String getWebPath() {
		return webPath;
	}

	public String getIconLocalPath() {
		String path = null;
		// Null or empty iconPic gives null; otherwise the same iconPic always maps to the same
		// file name, built from its hashCode.
		if (!TextUtils.isEmpty(iconPic)) {
			path = "/sdcard/baidu/ime/ad_icon" + File.separator
					+ iconPic.hashCode() + ".jpg";
		}
		return path;
	}

	public Intent buildIntent() {
		Global.getAppContext();
		Intent intent = new Intent("com.baidu.input.activity");
		intent.putExtra("key", (byte) 17);
		intent.putExtra("icon_type", "ad_icon");
		// The extra carries every field as JSON text; null fields are left out because put with
		// null removes the key.
		String clickString = toJsonString();
		intent.putExtra("click", clickString);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return intent;
	}

	private String toJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("icon_name", iconName);
			jsonObject.put("icon_pic", iconPic);
			jsonObject.put("type", iconType);
			jsonObject.put("tab_path", tabPath);
			jsonObject.put("web_path", webPath);
			jsonObject.put("tab_address_for_lite", liteTabAddress);
		} catch (JSONException e) {

		}
		return jsonObject.toString();
	}

	public void click() {
		// Recorded before the type check, so each click is logged whatever the type.
		StatisticsManager2.getInstance().record(50075, iconName);
		// For "tab" the tabPath is parsed into main and sub indices and sent as {"index","focus"}
		// JSON text; any other type opens webPath, and does nothing more when webPath is empty.
		if ("tab".equals(iconType)) {
			TabIndex t = AppTabList.parseTabIndex(tabPath);

			int index = t.main;
			int focus = t.sub;
			JSONObject Json = new JSONObject();
			try {
				Json.put("index", index);
				Json.put("focus", focus);
			} catch (JSONException e) {
			}
			String jsString = Json.toString();
			IntentManager
					.startTarget(Global.getAppContext(), (byte) 88, jsString);
		} else {
			if (!TextUtils.isEmpty(webPath)) {
				IntentManager.startTarget(Global.getAppContext(), (byte) 30,
						webPath);
			}
		}
	}
}
