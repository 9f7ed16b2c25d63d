/*
 * Models one push notification and its typed variants, which createInfo chooses by the numeric
 * type in the JSON. parse builds the matching subclass and lets fromJson fill it; each subclass
 * calls the base fromJson before reading its own keys, and toJson mirrors this, so toJsonString
 * and parse round-trip the base fields. addResource maps remote links to local paths taken from
 * NotificationArranger. downloadResources fetches the missing ones asynchronously, and
 * onDownloadFinished posts the notification to the status bar when they arrive. read marks the
 * entry read once, cancels its status bar entry and asks the arranger to save.
 */
package com.baidu.input.noti;

import android.text.TextUtils;

import com.baidu.input.installer.PatchUpdateSoftInstaller;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.MultiDownloadTaskWrapper;
import com.baidu.input.pub.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知信息实体类定义。
 */
public class NotificationInfo implements MultiDownloadTaskWrapper.MultiDownloadListener {

	/**
	 * Persisted under the hasRead key and set to true only by read().
	 */
	public boolean hasRead = false;

	public int key = 0;

	public int type = 0;

	public int version = 0;

	public int priority = 0;

	public int level = 0;

	public int maxCase = 0;

	/**
	 * NotificationRecord divides this by 1000 when storing it and compares it against its stored
	 * value times 1000.
	 */
	public long startTime = 0;

	public long expireTime = 0;

	/**
	 * Stored under push_delay, unlike the camel-case keys used for the fields beside it.
	 */
	public long pushDelay = 0;

	public String name = null;

	public String mark = null;

	public String hint = null;

	public String title = null;

	public String res = null;

	public String dlink = null;

	public String token = null;

	public int size = 0;

	public String url = null;

	public String extra = null;

	public int extraValue = 0;

	/**
	 * -1 means no id; fromJson also falls back to -1 when noti_id is absent.
	 */
	protected int notiId = -1;

	protected boolean isAd = false;

	/**
	 * Raw network type for resource downloads; downloadResources passes it through toNetType
	 * before giving it to the task.
	 */
	protected int resNet = 0;

	/**
	 * Stays null unless the JSON has a style object, in which case toJson writes it back under
	 * style.
	 */
	protected NotiStyle style;

	protected int retryInterval = 1000;

	/**
	 * True until downloadResources finds something to fetch; after that it holds the outcome of
	 * the last download.
	 */
	protected boolean downloaded = true;

	/**
	 * 资源地址和本地路径映射
	 */
	protected Map<String, String> resourcePaths = new HashMap<String, String>();

	/**
	 * Set only by the ad subclasses' constructors, to their factory singleton; it is null for
	 * every other type.
	 */
	protected INotiFactory factory;

	public int showLimit = 1;

	/**
	 * Private, so only the nested subclasses can extend this class, and other code obtains
	 * instances through createInfo or parse.
	 */
	private NotificationInfo() {
	}

	final INotiFactory getFactory() {
		return factory;
	}

	public final int getNotiId() {
		return notiId;
	}

	public final NotiStyle getStyle() {
		return style;
	}

	public final boolean isAd() {
		return isAd;
	}

	/**
	 * 登记资源地址及其对应的HTML路径。
	 * 
	 * @param link
	 *            资源地址。
	 */
	public final void addResource(String link) {
		// Null or empty links are skipped. Adding the same link twice keeps only the path computed
		// last.
		if (!TextUtils.isEmpty(link)) {
			String html = NotificationArranger.getInstance().getHtmlPath(this,
					link);
			resourcePaths.put(link, html);
		}
	}

	public final String getResource(String link) {
		// Returns null for a link that was never registered.
		return resourcePaths.get(link);
	}

	/**
	 * 将网络类型映射为下载任务使用的网络类型。
	 */
	public static int toNetType(int currentNet) {
		// Example: 0 and 1 both give 1, 2 gives 2, 3 gives 3, and any other value such as 7 or -1
		// gives 4.
		switch (currentNet) {
		case 0:
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 4;

		}
	}

	/**
	 * 下载尚未存在或不可读的资源文件，返回资源是否已全部就绪。
	 */
	public final boolean downloadResources() {
		// An empty resource map leaves this true, so there is nothing to wait for.
		boolean isOK = true;
		Set<Map.Entry<String, String>> sets = resourcePaths.entrySet();
		if (sets != null && !sets.isEmpty()) {
			List<DownloadTask.DownloadParam> ParamsList = new ArrayList<DownloadTask.DownloadParam>();
			for (Map.Entry<String, String> entry : sets) {
				if (entry != null) {
					File file = new File(entry.getValue());
					// A file that exists but cannot be read is downloaded again to the same path.
					if (!file.exists() || !file.canRead()) {
						ParamsList.add(new DownloadTask.DownloadParam(entry
								.getKey(), entry.getValue()));
					}
				}
			}

			// The download is asynchronous. This call returns false now, and
			// onDownloadFinished posts the notification once the files arrive.
			if (!ParamsList.isEmpty()) {
				isOK = false;
				MultiDownloadTaskWrapper task = new MultiDownloadTaskWrapper(
						(byte) 6, ParamsList,
						this);
				// The same mapped resNet value is given to the task as both its version and its
				// level.
				task.setVersion(toNetType(resNet));
				task.setLevel(toNetType(resNet));
				task.start();
			}
		}
		// When a download was started this is false until onDownloadFinished reports success.
		downloaded = isOK;
		return downloaded;
	}

	/**
	 * 工厂模式生产对象。
	 * 
	 */
	static NotificationInfo createInfo(int type) {
		NotificationInfo info = null;
		switch (type) {
			case 18 :
			case 19 :
				info = new ThemeNotificationInfo();
				break;
			
			case 17 :
				info = new CellNotificationInfo();
				break;
			
			case 48 :
				info = new AppRecommendNotificationInfo();
				break;
			
			case 16 :
				info = new SoftNotificationInfo();
				break;
			
			case 10 :
				info = new HotWordNotificationInfo();
				break;
				
			case 49 :
				info = new AdHotwordNotificationInfo();
				break;
				
			case 51 :
				info = new AdEmojiNotificationInfo();
				break;
				
			case 53 :
				info = new AdYANNotificationInfo();
				break;
				
			case 52 :
				info = new AdSkinNotificationInfo();
				break;
				
			// Any other type yields the base class, including 0 when parse finds no type key.
			default :
				info = new NotificationInfo();
		}
		return info;
	}

	/**
	 * 解析消息对象。
	 */
	static NotificationInfo parse(String data) {
		NotificationInfo info = null;
		try {
			JSONObject json = new JSONObject(data);
			// Only the JSONObject constructor can throw JSONException here, because fromJson
			// declares no checked exception; malformed text therefore returns null.
			info = createInfo(json.optInt("type"));
			info.fromJson(json);
		} catch (JSONException e) {
		}
		return info;
	}

	static String toJsonString(NotificationInfo info) {
		String data = null;
		try {
			// Returns null when toJson throws JSONException.
			data = info.toJson().toString();
		} catch (JSONException e) {
		}
		return data;
	}

	@Override
	public final void onDownloadFinished(List<MultiDownloadTaskWrapper.DownloadResult> list, boolean succ) {
		// On failure nothing is posted and downloaded becomes false.
		downloaded = succ;
		if (downloaded) {
			NotificationArranger.getInstance().postToStatusBar(Global.getAppContext(),
					this,
					NotificationArranger.getMaxByLevel(),
					System.currentTimeMillis());
		}
	}

	/**
	 * 将JSON对象解析为实体。
	 */
	protected void fromJson(JSONObject json) {
		// A null object leaves every field at its default.
		if (json != null) {
			this.key = json.optInt("key");
			this.type = json.optInt("type");
			this.priority = json.optInt("priority");
			this.version = json.optInt("version");
			this.level = json.optInt("level");
			this.maxCase = json.optInt("maxCase");
			this.startTime = json.optLong("startTime");
			this.expireTime = json.optLong("expireTime");
			this.pushDelay = json.optLong("push_delay");

			// Passing null as the fallback makes a missing key give null rather than the empty
			// string.
			this.name = json.optString("name", null);
			this.mark = json.optString("mark", null);
			this.hint = json.optString("hint", null);
			this.title = json.optString("title", null);
			this.url = json.optString("url", null);
			this.res = json.optString("res", null);
			this.dlink = json.optString("dlink", null);
			this.token = json.optString("token", null);

			this.size = json.optInt("size");
			this.hasRead = json.optBoolean("hasRead");

			this.notiId = json.optInt("noti_id", -1);
			this.isAd = json.optBoolean("is_ad");
			this.resNet = json.optInt("res_net");

			JSONObject styleObject = json.optJSONObject("style");
			if (styleObject != null) {
				style = new NotiStyle();
				// The style parser receives this instance as well as the style object.
				style.parseJson(styleObject, this);
			}
		}
	}

	/**
	 * 保存实体为JSON对象。
	 */
	protected JSONObject toJson() throws JSONException {
		// Uses the same keys that fromJson reads, so a saved entry reloads with the same base
		// fields.
		JSONObject json = new JSONObject();
		json.put("key", key);
		json.put("type", type);
		json.put("priority", priority);
		json.put("version", version);
		json.put("level", level);
		json.put("maxCase", maxCase);
		json.put("startTime", startTime);
		json.put("expireTime", expireTime);
		json.put("push_delay", pushDelay);

		// put with a null value removes the key, so a null string field is absent from the output
		// and reads back as null.
		json.put("name", name);
		json.put("mark", mark);
		json.put("hint", hint);
		json.put("title", title);
		json.put("url", url);
		json.put("res", res);
		json.put("dlink", dlink);
		json.put("token", token);

		json.put("size", size);
		json.put("hasRead", hasRead);

		json.put("noti_id", notiId);
		json.put("is_ad", isAd);
		json.put("res_net", resNet);

		if (style != null) {
			json.put("style", style.toJson());
		}
		return json;
	}

	/*
	 * 已读处理。
	 */
	public void read() {
		// The guard makes repeated calls neither cancel nor save again.
		if (!hasRead) {
			hasRead = true;
			NotificationArranger.getInstance().cancelStatusBar(this);
			NotificationArranger.getInstance().saveToDisk(false);
		}
	}

	public static final class ThemeNotificationInfo extends NotificationInfo {

		public int themeId;

		public String themeIdText;

		public String themeRes;

		public ThemeNotificationInfo() {
			super();
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			// theme_id is read twice: as an int that defaults to -1 when absent, and as text.
			themeId = json.optInt("theme_id", -1);
			themeIdText = json.optString("theme_id", null);
			themeRes = json.optString("theme_res", null);
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("theme_id", themeId);
			// This put replaces the int written just above, so the saved theme_id comes from
			// themeIdText. If that is null, the key is removed and themeId reloads as -1.
			json.put("theme_id", themeIdText);
			json.put("theme_res", themeRes);
			return json;
		}
	}

	public static final class CellNotificationInfo extends NotificationInfo {

		public int cellId;

		public String cellName;

		public String keywords;

		public int cellField;

		public String author;

		public CellNotificationInfo() {
			super();
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			// Only cell_id and cell_name are read; cellId defaults to -1.
			cellId = json.optInt("cell_id", -1);
			cellName = json.optString("cell_name", null);
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("cell_id", cellId);
			json.put("cell_name", cellName);
			return json;
		}
	}

	public static final class AppRecommendNotificationInfo
			extends
				NotificationInfo {

		private String packageName;

		public AppRecommendNotificationInfo() {
			super();
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			// With no fallback given, a missing pkg_name gives the empty string, not null.
			packageName = json.optString("pkg_name");
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("pkg_name", packageName);
			return json;
		}
	}

	public static final class SoftNotificationInfo
			extends
				NotificationInfo {

		/**
		 * Hides the inherited int version. The base fromJson fills that field from the same
		 * version key, and this field holds the text form.
		 */
		public String version;

		public String summary;

		public int forceUpdate;

		public int specifiedVersion;

		public int lessThanVersion;

		public PatchUpdateSoftInstaller.VersionParser versionParser;

		public int expirationDays;

		public long currentTimestamp;

		/** 是否静默下载 **/
		public int silentDown;

		public SoftNotificationInfo() {
			super();
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			this.version = json.optString("version", null);
			this.summary = json.optString("summary", null);
			this.forceUpdate = json.optInt("force_update", 0);
			this.specifiedVersion = json.optInt("specified_version", 0);
			this.lessThanVersion = json.optInt("less_than_version", 0);
			// Uses the wifi key when Global.networkType is 3 at parse time, and the gprs key
			// otherwise.
			if (3 == Global.networkType) {
				this.expirationDays = json.optInt("expiration_days_wifi", 0);
			} else {
				this.expirationDays = json.optInt("expiration_days_gprs", 0);
			}
			this.currentTimestamp = json.optLong("current_timestamp", 0);
			this.silentDown = json.optInt("silent_down", 0);

			versionParser = new PatchUpdateSoftInstaller.VersionParser();
			// The parser receives the whole notification JSON as text, not just the update keys.
			versionParser.parseResponse(json.toString());
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			// Here version is the text field, and this put replaces the int version that the base
			// toJson wrote.
			json.put("version", version);
			json.put("summary", summary);
			return json;
		}
	}

	/**
	 * 热词通知
	 * 
	 */
	public static final class HotWordNotificationInfo extends NotificationInfo {

		/**
		 * Neither fromJson nor toJson reads or writes this flag, so it is false on any instance
		 * built by parse.
		 */
		public boolean hotWordFlag = false;

		public HotWordNotificationInfo() {
			super();
		}
	}

	/**
	 * 广告热词
	 * 
	 */
	public static final class AdHotwordNotificationInfo
			extends
				NotificationInfo {

		/**
		 * Private, but createInfo can still call it because both are in the same top-level class.
		 */
		private AdHotwordNotificationInfo() {
			super();
			factory = INotiFactory.NotiAdHotwordFactory.getInstance();
		}
	}

	/**
	 * 广告皮肤
	 * 
	 */
	public static final class AdSkinNotificationInfo
			extends
				NotificationInfo {

		private int skinId;

		private int skinType;

		private AdSkinNotificationInfo() {
			super();
			factory = INotiFactory.NotiAdSkinFactory.getInstance();
		}

		public int getSkinId() {
			return skinId;
		}

		void setSkinId(int skinId) {
			this.skinId = skinId;
		}

		public int getSkinType() {
			return skinType;
		}

		void setSkinType(int type) {
			this.skinType = type;
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			// Both keys fall back to 0 when absent.
			skinType = json.optInt("skin_type");
			skinId = json.optInt("skin_id");
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("skin_type", skinType);
			json.put("skin_id", skinId);
			return json;
		}
		
		/**
		 * Maps 2 and 3 to themselves and every other value, such as 0 or 5, to 1.
		 */
		public static int toSkinType(int type) {
			int skinType = 1;
			switch (type) {
				case 2 : 
					skinType = 2;
					break;
				
				case 3 : 
					skinType = 3;
					break;
					
				default : 
					skinType = 1;
					break;
			}
			return skinType;
		}
	}

	/**
	 * 广告表情
	 * 
	 */
	public static final class AdEmojiNotificationInfo
			extends
				NotificationInfo {

		private int emojiId;

		private AdEmojiNotificationInfo() {
			super();
			factory = INotiFactory.NotiAdEmojiFactory.getInstance();
		}

		public int getEmojiId() {
			return emojiId;
		}

		public void setEmojiId(int emojiId) {
			this.emojiId = emojiId;
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			emojiId = json.optInt("emoji_id");
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("emoji_id", emojiId);
			return json;
		}
	}

	/**
	 * 广告颜文字
	 * 
	 */
	public static final class AdYANNotificationInfo extends NotificationInfo {

		private int emojiId;

		private AdYANNotificationInfo() {
			super();
			factory = INotiFactory.NotiAdYANFactory.getInstance();
		}

		public int getEmojiId() {
			return emojiId;
		}

		public void setEmojiId(int emojiId) {
			this.emojiId = emojiId;
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			// Uses the same emoji_id key as the emoji ad type.
			emojiId = json.optInt("emoji_id");
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("emoji_id", emojiId);
			return json;
		}
	}
	
	/**
	 * 广告插件
	 */
	public static final class AdPluginNotificationInfo
			extends
				NotificationInfo {

		private String pluginId;

		private int pluginVersion;

		private AdPluginNotificationInfo() {
			super();
			factory = INotiFactory.NotiAdPluginFactory.getInstance();
		}

		@Override
		protected void fromJson(JSONObject json) {
			super.fromJson(json);
			// A missing plugin_id gives the empty string.
			pluginId = json.optString("plugin_id");
			pluginVersion = json.optInt("plugin_version");
		}

		@Override
		protected JSONObject toJson() throws JSONException {
			JSONObject json = super.toJson();
			json.put("plugin_id", pluginId);
			json.put("plugin_version", pluginVersion);
			return json;
		}
	}
}
