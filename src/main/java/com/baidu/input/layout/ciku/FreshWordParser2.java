/*
 * Parses a JSON page of fresh words into one mixed list, words, that holds FreshWord and
 * FreshWordAd entries, and keeps the page fields top_baidu_url and search_word beside it.
 * parseJson does the work. Mode 0 replaces the list and remembers the raw JSON so an identical
 * reload can be skipped. Any other mode appends a further page, and parsedCount carries the
 * running hotlist position from one call to the next. parseFile reads a whole file and passes it
 * to parseJson as a first page. Ads go back to their original hotlist positions after the ordinary
 * words are appended.
 */
package com.baidu.input.layout.ciku;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FreshWordParser2 {
	public String topBaiduUrl;
	public String searchWord;
	public ArrayList<Object> words = new ArrayList<Object>();
	public String lastJson;
	// 已解析的hotlist条目数量（含广告）
	private int parsedCount = 0;

	public FreshWordParser2() {
	}

	/**
	 * Returns the version of the first FreshWord in the list, skipping ads, or 0 when the list
	 * holds no FreshWord.
	 */
	public int getVersion() {
		int len = words.size();
		for (int i = 0; i < len; i++) {
			Object o = words.get(i);
			if (o instanceof FreshWord) {
				return ((FreshWord) o).version;
			}
		}
		return 0;
	}

	/**
	 * 解析fresh word json
	 * 
	 * @param json
	 *            json数据
	 * @param mode
	 *            0：第一页，清空已有数据
	 * @param pageLimit
	 *            分页大小
	 * @return item count：解析到的条目数;
	 *         -1 error数据错误、-2 相同json不解析、-3 该页是最后一页;
	 *         JSON字段: hotlist、top_baidu_url、search_word
	 */
	public final int parseJson(String json, int mode, int pageLimit) {
		try {
			// Only a first-page load is compared with lastJson, so a repeated later page is always
			// parsed.
			if (mode == 0) {
				if (lastJson != null && lastJson.equals(json)) {
					// 相同json不解析
					return -2;
				}
			}
			JSONObject j = new JSONObject(json);
			// These two fields are set before the hotlist check, so they change even when the call
			// then returns -1.
			topBaiduUrl = j.optString("top_baidu_url");
			searchWord = j.optString("search_word");

			JSONArray arr = j.optJSONArray("hotlist");
			if (arr == null) {
				return -1;
			}
			int len = arr.length();
			// Ad positions are absolute in the merged list, so on a later page each item's
			// position is offset by the number of hotlist entries already parsed.
			int base = mode == 0 ? 0 : parsedCount;
			ArrayList<FreshWord> normalWords = new ArrayList<FreshWord>();
			ArrayList<FreshWordAd> adWords = new ArrayList<FreshWordAd>();
			// Items are first split into two buffers. A JSON error inside this loop jumps to the
			// catch before the list is touched, so a failed parse keeps the previous data.
			for (int i = 0; i < len; i++) {
				JSONObject item = arr.getJSONObject(i);
				String type = item.optString("pub_item_type");
				if ("ad".equals(type)) {
					FreshWordAd ad = FreshWordAd.fromJson(item);
					if (ad != null) {
						ad.index = base + i;
						adWords.add(ad);
					}
				} else {
					normalWords.add(FreshWord.fromJson(item));
				}
			}
			// The reset waits until the whole page has parsed, so lastJson is only recorded for
			// JSON that parsed.
			if (mode == 0) {
				words.clear();
				parsedCount = 0;
				lastJson = json;
			}
			words.addAll(normalWords);
			// 插入ads
			int size = adWords.size();
			// Ads are inserted in ascending index order, so each insert sees the earlier ads
			// already in place. Example: hotlist [w0, ad, w2] on a first page gives words [w0,
			// w2], then the ad goes in at 1, giving [w0, ad, w2]. An index past the end, which can
			// happen when an earlier ad item was dropped, is appended instead.
			for (int i = 0; i < size; i++) {
				FreshWordAd ad = adWords.get(i);
				if (ad.index <= words.size()) {
					words.add(ad.index, ad);
				} else {
					words.add(ad);
				}
			}
			// Counts every hotlist entry, including ad items that fromJson rejected, so the next
			// page's base matches raw hotlist positions.
			parsedCount += len;
			// A short page still has its items merged, and -3 only tells the caller not to expect
			// another page. With pageLimit 0, as parseFile passes, this never fires and the item
			// count is returned.
			if (len < pageLimit) {
				return -3;
			}
			return len;
		} catch (Exception ex) {
		}
		return -1;
	}

	/**
	 * 解析指定文件的json
	 */
	public final int parseFile(File file) {
		String json = readFile(file);
		if (json == null) {
			return -1;
		} else {
			return parseJson(json, 0, 0);
		}
	}

	/**
	 * Reads the whole file as characters in 512-char chunks and returns null on any IOException.
	 * The reader is closed on both paths.
	 */
	private static String readFile(File f) {
		StringBuffer sb = null;
		FileReader reader = null;
		try {
			reader = new FileReader(f);
			sb = new StringBuffer();
			char[] buf = new char[512];
			for (;;) {
				int len = reader.read(buf);
				if (len != -1) {
					sb.append(buf, 0, len);
				} else {
					break;
				}
			}

		} catch (IOException ex) {
			// 读取失败时返回null
			sb = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
		}

		return sb == null ? null : sb.toString();
	}

	public static class FreshWord {
		private int id;
		private int version;
		private int type;
		private String sourceContent;
		private String word;
		private String wordDesc;
		private String link;
		private String picUrl;
		private String from;
		private boolean isNew;
		private String actionType;
		private String tabAddress;

		public FreshWord() {
		}

		/**
		 * Missing fields fall back to optInt's 0 and optString's empty string. isNew is true only
		 * when isnew equals 1.
		 */
		public static FreshWord fromJson(JSONObject j) throws JSONException {
			FreshWord w = new FreshWord();
			w.id = j.optInt("id");
			w.version = j.optInt("version");
			w.type = j.optInt("type");
			w.sourceContent = j.optString("source_content");
			w.word = j.optString("word");
			w.wordDesc = j.optString("word_desc");
			w.link = j.optString("link");
			w.picUrl = j.optString("pic");
			w.from = j.optString("from");
			w.isNew = j.optInt("isnew") == 1;
			w.actionType = j.optString("action_type");
			w.tabAddress = j.optString("tab_address");
			return w;
		}

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @return the word
		 */
		public String getWord() {
			return word;
		}

		/**
		 * @return the wordDesc
		 */
		public String getWordDesc() {
			return wordDesc;
		}

		/**
		 * @return the link
		 */
		public String getLink() {
			return link;
		}

		/**
		 * @return the picUrl
		 */
		public String getPicUrl() {
			return picUrl;
		}

		/**
		 * @return the from
		 */
		public String getFrom() {
			return from;
		}

		/**
		 * @return the isNew
		 */
		public boolean isNew() {
			return isNew;
		}

		public String getActionType() {
			return actionType;
		}

		public String getTabAddress() {
			return tabAddress;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("FreshWord [id=" + id)
					.append(", version=" + version)
					.append(", type=" + type)
					.append(", source_content=" + sourceContent)
					.append(", word=" + word)
					.append(", word_desc=" + wordDesc)
					.append(", link=" + link)
					.append(", pic=" + picUrl)
					.append(", from" + from)
					.append(", isNew=" + isNew)
					.append(", action_type=" + actionType)
					.append(", tab_address=" + tabAddress)
					.append("]");
			return sb.toString();
		}
	}
	
	public static class FreshWordAd {
		private AdInfo adInfo;

		/**
		 * 该ad在words中的插入位置
		 */
		private int index;

		/**
		 * Returns null when the ad manager cannot build an AdInfo from the item, and parseJson
		 * then drops that item. index is left for parseJson to set.
		 */
		public static FreshWordAd fromJson(JSONObject j) {
			AdInfo ai = AdInfoManager.getInstance().parseAdInfo(j);
			if (ai == null) {
				return null;
			}
			FreshWordAd ad = new FreshWordAd();
			ad.adInfo = ai;
			return ad;
		}

		/**
		 * @return the adInfo
		 */
		public AdInfo getAdInfo() {
			return adInfo;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("FreshWordAd [adInfo=").append(adInfo).append("]");
			return sb.toString();
		}
	}
}
