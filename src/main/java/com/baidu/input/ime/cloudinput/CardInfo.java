/*
 * Holds the text, image and icon fields of one cloud suggestion card and handles a tap on it.
 * Callers fill the fields through set_card_id, set_str or the single setters, and assign
 * downloadUrl directly. openCommand then logs the click through CloudDataManager and either starts
 * a download or tries to open an app, falling back to a word click.
 */
package com.baidu.input.ime.cloudinput;

import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.click.OpenAppClick;
import com.baidu.input.ime.cloudinput.click.WordClick;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.ui.SugAppDownload;

import org.json.JSONObject;

public class CardInfo {

	public static final byte CARD_TYPE_NONE = 0;
	public static final byte CARD_TYPE_APP = 1;
	public static final byte CARD_TYPE_VIDEO = 2;
	public static final byte CARD_TYPE_BOOK = 3;
	public static final byte CARD_TYPE_AUDIO = 4;

	int cardId;
	String cardKey;
	String title;
	String content1;
	String content2;
	String content3;
	String imgUrl;
	String iconUrl;

	public void set_card_id(int id) {

		cardId = id;
	}

	/**
	 * Overwrites all seven string fields at once, so any argument passed as null clears that
	 * field.
	 */
	public void set_str(String key, String tit, String desc1, String desc2,
			String desc3, String img_url, String icon_url) {

		cardKey = key;
		title = tit;
		content1 = desc1;
		content2 = desc2;
		content3 = desc3;
		imgUrl = img_url;
		iconUrl = icon_url;
	}

	@Override
	public String toString() {

		return "cardId=" + cardId + "," + "cardKey=" + cardKey + "," + "title="
				+ title + "," + "content1=" + content1 + "," + "content2="
				+ content2 + "," + "content3=" + content3 + "," + "img_url="
				+ imgUrl + "," + "icon_url=" + iconUrl + "\n";
	}

	public int getCardId() {
		return cardId;
	}

	public String getCardKey() {
		return cardKey;
	}

	public String getTitle() {
		return title;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}

	public String getContent3() {
		return content3;
	}

	public String getSourceMsg() {
		return null;
	}

	public String getImg_url() {
		return imgUrl;
	}

	public String getIcon_url() {
		return iconUrl;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public void setCardKey(String cardKey) {
		this.cardKey = cardKey;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public void setContent3(String content3) {
		this.content3 = content3;
	}

	public void setImg_url(String img_url) {
		this.imgUrl = img_url;
	}

	public void setIcon_url(String icon_url) {
		this.iconUrl = icon_url;
	}

	public void openCommand(String s, String url,
							SugAction sugAction, String key) {


		// Logging comes before the branch, so every tap is logged whether it ends in a download,
		// an app launch or a word click.
		CloudDataManager.getInstance().setCloudLog(2, s,
												   sugAction);
		// type 5: download action
		if (SugAction.type == 5 && !TextUtils.isEmpty(downloadUrl)) {
			String params = null;
			// The "p" member of url, read as JSON, becomes the download parameters; optString
			// gives an empty string when "p" is absent, and non-JSON url leaves params null.
			try {
				JSONObject json = new JSONObject(url);
				params = json.optString("p");
			} catch (Exception e) {

			}
			new SugAppDownload().download(downloadUrl, params, null, title);
		} else {
			// The word in s becomes a plain word click only when OpenAppClick's handleClick
			// returns false.
			if (!new OpenAppClick(s, url, sugAction, key).handleClick()) {
				new WordClick(s, 9, true).handleClick();
			}
		}
	}

	/**
	 * Runs the same log, download and open steps as the four-argument overload.
	 */
	public void openCommand(String s, String url,
							SugAction sugAction, String key, int subType) {

		CloudDataManager.getInstance().setCloudLog(2, s,
												   sugAction);
		// type 5: download action
		if (SugAction.type == 5 && !TextUtils.isEmpty(downloadUrl)) {
			String params = null;
			try {
				JSONObject json = new JSONObject(url);
				params = json.optString("p");
			} catch (Exception e) {

			}

			new SugAppDownload().download(downloadUrl, params, null, title);
		} else {
			if (!new OpenAppClick(s, url, sugAction, key).handleClick()) {
				new WordClick(s, 9, true).handleClick();
			}
		}
	}
	
	/**
	 * Assigned from outside and read by openCommand; null or empty turns off the download branch.
	 */
	public String downloadUrl;
}
