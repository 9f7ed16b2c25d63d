/*
 * Supplies the device, app, network, screen and location values for cloud input requests, read
 * from static Global, SysInfo and GeoInforManager state at call time. It also carries a log byte
 * array set by setLog and a static editor id shared by all instances.
 */
package com.baidu.input.ime.cloudinput;

import com.baidu.input.location.GeoInforManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

public class CloudInfo {

	public final int CLOUD_NET_TYPE_UNKNOW = 0;
	public final int CLOUD_NET_TYPE_2G = 1;
	public final int CLOUD_NET_TYPE_3G = 2;
	public final int CLOUD_NET_TYPE_4G = 3;
	public final int CLOUD_NET_TYPE_4_NG = 4;
	public final int CLOUD_NET_TYPE_WIFI = 10;
	public final int CLOUD_NET_TYPE_END = 255;

	private byte[] log;
	private static int editorId;

	public CloudInfo() {

	}

	public String get_cuid() {

		if (SysInfo.deviceInfo != null)
			return SysInfo.deviceInfo[4];
		else
			return null;
	}

	/**
	 * Buckets density into 320, 480 or 720; for example, 1.75 gives 480.
	 */
	public String get_cname() {

		// resolution bucket from screen density
		int height = 320;
		if (Global.screenDensity >= 2.0F) {
			height = 720;
		} else if (Global.screenDensity >= 1.5F) {
			height = 480;
		} else {
			height = 320;
		}

		return Global.platformName + "|" + SysInfo.deviceInfo[3] + "|" + height;
	}

	public String get_input_ver() {

		return Global.versionName;
	}

	public String get_app_name() {

		return getSugPackageInfo();
	}

	/**
	 * Global codes 1 to 3 map to 2G, 3G and 4G, 4 maps to WIFI (10), and any other code gives 0.
	 */
	public int get_net_type() {
		int cur = Global.networkType;
		int net = CLOUD_NET_TYPE_UNKNOW;
		switch (cur) {
		case 1:
			net = CLOUD_NET_TYPE_2G;
			break;
		case 2:
			net = CLOUD_NET_TYPE_3G;
			break;
		case 3:
			net = CLOUD_NET_TYPE_4G;
			break;
		case 4:
			net = CLOUD_NET_TYPE_WIFI;
			break;
		default:
			break;
		}

		return net;
	}

	/**
	 * Returns the smaller of keyboardWidthDefault and screenHeight, and get_screen_height the
	 * larger; 1080 and 1920 give 1080 and 1920. The char cast keeps the low 16 bits.
	 */
	public char get_screen_width() {

		if (Global.keyboardWidthDefault >= Global.screenHeight)
			return (char) Global.screenHeight;
		return (char) Global.keyboardWidthDefault;
	}

	public char get_screen_height() {

		if (Global.keyboardWidthDefault <= Global.screenHeight)
			return (char) Global.screenHeight;
		return (char) Global.keyboardWidthDefault;
	}

	public String get_channel() {

		if (SysInfo.deviceInfo != null)
			return SysInfo.deviceInfo[0];
		else
			return null;
	}
	
	public String get_city(){
		return GeoInforManager.city;
	}

	public byte[] get_log() {

		return log;
	}

	public static void setEditorId(int id) {
		editorId = id;
	}

	public static int getEditorId() {

		return editorId;
	}

	/**
	 * While the search service is on, a fixed package name replaces the foreground app's.
	 */
	public static String getSugPackageInfo() {
		if (Global.imeService.isSearchServiceOn()) {
			return "com.baidu.aiboard";
		}
		return Global.getCurrentPackageName();
	}

	public void setLog(byte[] log) {

		this.log = log;
	}
}
