/*
 * Fills a PreferenceActivity with the preference XML for one numeric setting type and handles
 * clicks and value changes there. The constructor and update both call loadPreferencesForType,
 * which clears the screen, inflates the type's resource and then hides, disables or configures
 * entries based on device and feature checks. handleClick turns a clicked key into an index via
 * indexOfKey and into a sub-page type via keyToType, then either acts in place or builds an Intent
 * that startSubConfig routes to ImeSubConfigActivity when the type is non-negative.
 * startActivityWithConfig and markConfigChanged flag the hosting config activity, and
 * onPreferenceChange stores two values.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.AiPrefKeys;
import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.aiboard.ImeChooseIconActivity;
import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.ImeAcgFontActivity;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeFloatModeActivity;
import com.baidu.input.ImeGameBoardSettingActivity;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeMyPhraseActivity;
import com.baidu.input.ImeNoteListActivity;
import com.baidu.input.ImeSpEditActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.MohuyinSettingPage;
import com.baidu.input.R;
import com.baidu.input.ai.wakeup.LazyWakeupManager;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.NumberUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.type.ar.activity.AREmotionHomeActivity;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeyTouchFeedBack;
import com.baidu.input.ime.editor.MenuDialogLayout;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.smartreply.SmartReplySwitch;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PrefUtil;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.sapi.activity.AccountCenterActivity;

import java.io.File;

/**
 * 偏好设置 处理类
 * 
 */
public final class PreferenceHandler implements
		Preference.OnPreferenceChangeListener {
	/**
	 * Host activity whose preference screen every load, lookup and removal works on.
	 */
	private PreferenceActivity activity;
	/**
	 * Type loaded by the constructor; handleClick uses it only to tell the root screen (0) apart
	 * from sub-pages.
	 */
	private byte settingType;
	/**
	 * Same object as activity; serves as the Context for dialogs, toasts and launches, and the
	 * package's listener classes read it directly.
	 */
	Context mContext = null;

	public PreferenceHandler(PreferenceActivity activity, byte settingType) {
		this.activity = activity;
		this.settingType = settingType;
		mContext = activity;

		// The screen is built during construction, and an unknown type finishes the activity
		// through the default branch.
		loadPreferencesForType(this.settingType);
	}

	/**
	 * 由key得到设置序列号
	 * 
	 * @param key
	 * @return 设置序列号，未找到返回-1
	 */
	public static int indexOfKey(String key) {
		// Null or empty keys return -1. Any key that merely contains the CIKULISTPREF value maps
		// to 184 before the exact search, so such keys reach case 184 in handleClick.
		if (!TextUtils.isEmpty(key)) {
			/**
			 * 此类key只需包含该串即可,不能用key相等来判断
			 */
			if (key.contains(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKULISTPREF)))
				return 184;

			int count = PreferenceKeys.getInstance().length();
			int len = key.length();

			// Linear scan over every index PreferenceKeys holds; the first exact match wins, so
			// duplicate values resolve to the lowest index.
			for (int index = 0; index < count; index++) {
				String value = PreferenceKeys.getInstance().getValue(index);

				// Null slots are skipped rather than compared.
				if (value == null) {
					continue;
				}

				// Comparing lengths first is only a quick reject; equals decides the match.
				if ((len == value.length()) && (value.equals(key))) {
					return index;
				}
			}
		}

		return -1;
	}

	/**
	 * 由key得到二级设置类型
	 * 
	 * @param key
	 * @return 二级设置类型，无对应类型返回-1
	 */
	public static byte keyToType(String key) {
		// Three AI keys map straight to types 23, 24 and 25, which loadPreferencesForType loads as
		// pref_account, pref_smart_assistant and the AR emotion toast.
		if (key.equals(AiPrefKeys.KEY_ACCOUNT))
			return 23;

		if (key.equals(AiPrefKeys.KEY_SMART_ASSISTANT))
			return 24;

		if (key.equals(AiPrefKeys.KEY_AR_EMOTION))
			return 25;

		// All other keys go key, then index, then type; for example, a key equal to index 4's
		// value yields type 5, which loads R.xml.pref_ciku.
		int index = PreferenceHandler.indexOfKey(key);

		return PreferenceHandler.indexToType(index);

	}

	/**
	 * @param index
	 *            设置项序列号
	 * @return 二级设置类型，无对应类型返回-1
	 */
	public static byte indexToType(int index) {
		// -1 means the index has no sub-page; in handleClick's default branch that drops the
		// intent.
		byte num = -1;

		// Only twelve indexes have sub-pages, and the mapping is not the identity: index 5 gives
		// type 7 (R.xml.pref_advance), and index 89 gives 15 (R.xml.pref_float).
		switch (index) {
		case 1:
			num = 1;
			break;
		case 2:
			num = 2;
			break;
		case 3:
			num = 3;
			break;
		case 4:
			num = 5;
			break;
		case 5:
			num = 7;
			break;
		case 6:
			num = 16;
			break;
		case 7:
			num = 6;
			break;
		case 8:
			num = 9;
			break;
		case 85:
			num = 12;
			break;
		case 89:
			/**
			 * 悬浮窗口
			 */
			num = 15;
			break;
		case 90:
			num = 19;
			break;
		case 98:
			num = 11;
			break;
		}

		return num;
	}

	/**
	 * Shows the logged-in account's display name and summary on the account manager entry; it runs
	 * only for the root screen, after a login check.
	 */
	private void updateAccountSummary() {
		Preference pref = findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ACCOUNT_MANAGER));

		if (pref != null) {
			pref.setTitle(PrefUtil.getDisplayName(0));
			pref.setSummary(PrefUtil.getSummary(0));
		}
	}

	/**
	 * Puts the account summary into the title of the entry keyed by the sapi_account_login_status
	 * string.
	 */
	private void updateLoginStatus() {
		String key = Global.getAppContext().getResources()
				.getString(R.string.sapi_account_login_status);
		Preference pref = findPref(key);

		if (pref != null) {
			pref.setTitle(PrefUtil.getSummary(0));
		}
	}

	/**
	 * Each type is its own screen; types without a case finish the activity.
	 */
	private final void loadPreferencesForType(byte type) {
		SeekBarPref pref;
		// Seek bar labels are used in pairs by index: 0/1 for SOFTH, 4/5 for HWSPEED, 2/3 for
		// HWBRUSH and 8/9 for CANDSIZE.
		String[] marks = mContext.getResources()
				.getStringArray(R.array.MARKS);

		// Clearing first keeps update from stacking a second copy of a screen on top of the old
		// one.
		clearPreferenceScreen();

		switch (type) {
		case 0:
			addPreferencesFromResource(R.xml.pref_root);

			// The hard keyboard entry stays only when PrefUtil.isEnabledFor(3) is true, and the
			// debug entry only in debug builds.
			if (!PrefUtil.isEnabledFor(3))
				this.removePreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HARD_KEYBOARD));

			if (!Global.isDebug()) {
				removePreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SETTINGS_DEBUG));
			}
			
			if (AccountManager.getInstance().isLogin()) {
				updateAccountSummary();
			}	
			break;
		case 1: {
			addPreferencesFromResource(R.xml.pref_general);

			// On non-standard devices, both handwriting recognition mode entries stay visible but
			// disabled; both keys must exist in pref_general for these lookups.
			if (!SysInfo.isStandardDevice()) {
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PORTHWRECMODE)).setEnabled(false);
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LANDHWRECMODE)).setEnabled(false);
			}

			Preference advancePre = activity.findPreference(PreferenceKeys.getInstance()
					.getValue(PreferenceKeys.PREF_KEY_OFFLINE_VOICE_SCENE));
			if(advancePre != null) {
				// Registered so onPreferenceChange can store the scene under key 329 and set
				// option flag 2481.
				advancePre.setOnPreferenceChangeListener(this);
			}

			// Without feature 185 the whole handwriting category is removed. Otherwise at most one
			// trace option is dropped: TRACEOPT2 when 51 is off, else TRACEOPT1 when 50 is off.
			if (!PrefUtil.isEnabledFor(185)) {
				removePreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HANDWRITING));
			} else {
				PreferenceCategory category = (PreferenceCategory) findPref(
					PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HANDWRITING));

				if (!PrefUtil.isEnabledFor(51)) {
					if(category != null) {
						category.removePreference(findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT2)));
					}
				} else if (!PrefUtil.isEnabledFor(50)) {
					if(category != null) {
						category.removePreference(findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT1)));
					}
				}

				pref = (SeekBarPref) findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWSPEED));

				// The brush seek bar is configured only when the speed seek bar exists, and it is
				// then expected to exist as well.
				if (pref != null) {
					pref.setParam(1, 1, 4);
					pref.setLabel(marks[4], marks[5]);
					pref = (SeekBarPref) findPref(PreferenceKeys.getInstance()
							.getValue(PreferenceKeys.PREF_KEY_HWBRUSH));
					pref.setParam(1, 1, 4);
					pref.setLabel(marks[2], marks[3]);
				}
			}
			
			// The lazy wakeup entry is removed on devices where LazyWakeupManager reports no
			// sensors.
			if (! LazyWakeupManager.getInstance().hasSensors()) {
				removePreference(AiPrefKeys.KEY_LAZY_WAKEUP);
			}
			break;
		}
		case 2:
			addPreferencesFromResource(R.xml.pref_virtual);
			pref = (SeekBarPref) findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SOFTH));
			
			if (pref != null) {
				pref.setParam(0, 1, 5);
				pref.setLabel(marks[0], marks[1]);
			}

			// Candidate word size is editable only when option 28 is non-zero, Global.resCount is
			// positive and the input service is running; otherwise it is shown disabled.
			if( !((Global.option.getInt(28) == 0) || (Global.resCount <= 0) || (Global.imeService == null))) {
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANDWORDSIZE)).setEnabled(true);
			}else {
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANDWORDSIZE)).setEnabled(false);
			}
			
			// Feature 62 gates the PREF_KEY_91SYN entry, and limited devices lose the EXVIEW
			// entry.
			if (!PrefUtil.isEnabledFor(62)) {
				removePreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_91SYN));
			}
			
			if (Global.isLimitedDevice) {
				removePreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EXVIEW));
			}
			break;
		case 3:
			addPreferencesFromResource(R.xml.pref_hard);
			pref = (SeekBarPref) findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANDSIZE));
			
			if(pref != null) {
				pref.setParam(20, 2, 4);
				pref.setLabel(marks[8], marks[9]);
			}
			
			break;
		case 5:
			addPreferencesFromResource(R.xml.pref_ciku);

			// Without full features, the CIKUBACKUPRECOVER and DEL_BIWORDS entries are disabled
			// rather than removed.
			if(!Global.fullFeatureEnabled) {
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUBACKUPRECOVER)).setEnabled(false);
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_DEL_BIWORDS)).setEnabled(false);
			}
			break;
		case 6:
			addPreferencesFromResource(R.xml.pref_update);

			// The update entry is disabled while an accessibility service is enabled; the same
			// condition blocks the input-type page in handleClick.
			if ((Global.accessibilityManager != null)
					&& Global.accessibilityManager.isEnabled()) {
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_IMEUPDATE)).setEnabled(false);
			}

			// here add check box box listener
			Preference checkForceUpgrade = activity.findPreference(PreferenceKeys.getInstance()
					.getValue(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN));
			// This listener lets onPreferenceChange ask for confirmation before auto download is
			// turned off.
			checkForceUpgrade.setOnPreferenceChangeListener(this);
			break;
		case 7: {
			addPreferencesFromResource(R.xml.pref_advance);
			
			if(!Global.fullFeatureEnabled) {
				// Disables the nine keys at indexes 94 to 102 inclusive when full features are
				// off; keys absent from this XML are skipped.
				for(int ItemID = 94; ItemID <= 102; ++ItemID) {
					Preference advancePre = findPref(PreferenceKeys.getInstance().getValue(ItemID));
					if(advancePre != null) {
						advancePre.setEnabled(false);
					}
				}
			}

			// WBMODE is disabled unless PrefUtil.isEnable(97) returns true.
			if(!PrefUtil.isEnable(97)) {
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBMODE)).setEnabled(false);
			}
			
			// Summary 89 replaces the XML summary only when it is non-empty, so an empty value
			// keeps the default text.
			if (!TextUtils.isEmpty(PrefUtil.getSummary(89))) {
				findPref(
						PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOATWINDOW))
						.setSummary(
								PrefUtil.getSummary(89));
			}
			Preference adAdvanceSettings = findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_USERMODE));
			if(adAdvanceSettings != null) {
				adAdvanceSettings.setSummary(PrefUtil
						.getSummary(218));
			}
			// The smart reply title is computed from SmartReplySwitch at load time, so it changes
			// only when the screen is reloaded.
			Preference smartReplyPre = findPref(PreferenceKeys.getInstance()
					.getValue(PreferenceKeys.PREF_KEY_SMART_REPLY));
			if(smartReplyPre != null) {
				smartReplyPre.setTitle(SmartReplySwitch.getInstance()
						.getTitle(mContext));
			}
			break;
		}
		case 9:
			addPreferencesFromResource(R.xml.pref_help);
			break;
		case 11: {
			addPreferencesFromResource(R.xml.pref_phrase);
			
			if(!Global.fullFeatureEnabled) {
				Preference advancePre = findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EXPT5));
				if(advancePre != null) {
					advancePre.setEnabled(false);
				}
			}
			break;
		}
		case 12:
			addPreferencesFromResource(R.xml.pref_local_ciku);
			
			// Without full features, the PHONEDN, IMPT1 and BDPHONE entries are shown disabled.
			if(!Global.fullFeatureEnabled){
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PHONEDN)).setEnabled(false);
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_IMPT1)).setEnabled(false);
				this.findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BDPHONE)).setEnabled(false);
			}
			break;
		case 15:
			addPreferencesFromResource(R.xml.pref_float);

			// Both float toggles route changes through onPreferenceChange, which has no branch for
			// their keys and returns true, so their new values are kept as usual.
			Preference preDown = findPref(PreferenceKeys
					.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_ICON));
			Preference preSwipe = findPref(PreferenceKeys.
					getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_NOTIFICATION));

			preDown.setOnPreferenceChangeListener(this);
			preSwipe.setOnPreferenceChangeListener(this);
			
			break;
		case 16:
			addPreferencesFromResource(R.xml.pref_cloud);
			break;
		case 17:
			// notification
			addPreferencesFromResource(R.xml.pref_notification);
			break;
		// Type 18 leaves the cleared screen empty.
		case 18:
			break;
		case 19:
			addPreferencesFromResource(R.xml.pref_noti_switcher_settings);
			break;
		case 20:
			addPreferencesFromResource(R.xml.pref_game_board);
			break;
		case 22://账号
			// When logged out, the account manager page stays empty.
			if(AccountManager.getInstance().isLogin()) {
				addPreferencesFromResource(R.xml.pref_account_manager);
				updateLoginStatus();
			}
			break;
		case 23://账号
			addPreferencesFromResource(R.xml.pref_account);
			break;
		case 24:
			addPreferencesFromResource(R.xml.pref_smart_assistant);
			break;
		case 25:
			// Type 25 only shows a toast and adds no preferences.
			Toast.makeText(mContext, "ar emotion", Toast.LENGTH_LONG).show();
			break;
		// Any other type, for example 4 or 8, closes the activity.
		default:
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * Reloads the screen for a new type without changing settingType, then refreshes the login
	 * entry if that type's XML contains one.
	 */
	public void update(byte type) {
		if (activity != null) {
			loadPreferencesForType(type);
			// 刷新登录模块
			AccountLoginPref loginPreference = (AccountLoginPref) findPref(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LOGIN));
			if (loginPreference != null)
				loginPreference.updatePreferenceAccount();
		}
	}

	public void onDestroy() {
	}

	/**
	 * 偏好设置主逻辑
	 * @param screen
	 * @param preference
	 */
	public void handleClick(PreferenceScreen screen, Preference preference) {
		// Keys are dispatched three ways: a few AI keys by name, with their own returns; the rest
		// by index in the switch; and anything left over by its sub-page type.
		String key = preference.getKey();

		if (key != null) {
			int index = indexOfKey(key);
			Intent intent = new Intent();
			int action = -1;
			// Computed up front; for indexes that have a sub-page, startSubConfig replaces any
			// class set in the switch with ImeSubConfigActivity.
			byte type = keyToType(key);
			// 资源类型，按设置项调整
			int resType = 2;
			
			// These early returns also skip the preference reload at the end of the method.
			if (key.equals(AiPrefKeys.KEY_CHOOSE_ICON)) {
				Intent i = new Intent();
				i.setClass(mContext, ImeChooseIconActivity.class);
				
				startActivityWithConfig(i);
				return;
			}
			
			if (key.equals(AiPrefKeys.KEY_AR_EMOTION)) {
			    Intent i = new Intent();
			    i.setClass(mContext, AREmotionHomeActivity.class);
			    startActivityWithConfig(i);
				return;
		    }
			
			// AI语音模式开关
			if (key.equals(AiPrefKeys.KEY_AI_VOICE_MODE)) {
				// Starts or stops AI voice mode to match the checkbox's current state; nothing
				// happens when the input service is not running.
				if (preference instanceof CheckBoxPreference &&
						Global.imeService != null) {
					if (((CheckBoxPreference) preference).isChecked()) {
						Global.imeService
								.startAIVoiceMode(Global.imeService
										.getAiWakeUpVoiceMode());
					} else {
						Global.imeService.stopAIVoiceMode();
					}
				}
				return;
			}
			
			if (key.equals(AiPrefKeys.KEY_AI_TIPS)) {
				// Logs action 888 and opens the tips page in the browser, using the input service
				// as the context.
				ActionLogger.getInstance().logAction(888);
				IntentManager.startBrowse(Global.imeService, 
						new BrowseParam.Builder(1)
						.setUrl("http://ime-help.example/static/activitysrc/xiaodutips/index.html")
						.setHiddenShareEntry(true)
						.setName(Global.appName)
						.build());
				return;
			}
			
			if (key.equals(AiPrefKeys.KEY_FUZZY_PINYIN)) {
				Intent i = new Intent(mContext, MohuyinSettingPage.class);
				startActivityWithConfig(i);
				return;
			}
			
			// There is no return here, so the key is still looked up and dispatched through the
			// switch below.
			if (key.equals(AiPrefKeys.KEY_AI_INPUT_HELP)) {
				openAiInputHelp();
			}
			
			switch (index) {
			// With accessibility on, the input-type page is announced as unavailable and the
			// method returns, skipping the final reload.
			case 9: {
				if ((Global.accessibilityManager != null)
						&& Global.accessibilityManager.isEnabled()) {
                    // 打开了辅助设置
                    String toastStr = activity.getString(R.string.input_type_accessibility_disable);
                    Global.accessibilityManager.announce(toastStr);
                    return;
                }
                intent.setClass(mContext, LanguageAndInputTypeSettingActivity.class);
                intent.putExtra("key_uid", 48424);
                action = 36;
				break;
			}
			case 52:
				// Setting intent to null means the click was handled in place, so startSubConfig
				// launches nothing.
				HWKeyHandAlertDailog.show(mContext,null);
				intent = null;
				break;
			case 61:
				intent.setClass(activity, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 31);
				break;
			case 69: {
				// Cases 69 and 71 share one dialog layout, told apart by MenuFunction, and the
				// layout itself listens for the confirm button; Global.currentDialog holds the
				// shown dialog.
				MenuDialogLayout layout = new MenuDialogLayout(mContext);
				layout.setMenuFunction(MenuFunction.CLICK_INDEX_FONTSIZE);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
				alertBuilder.setView(layout);
				alertBuilder.setTitle(R.string.candsize);
				alertBuilder.setPositiveButton(R.string.bt_confirm, layout);
				Global.currentDialog = alertBuilder.create();
				Global.currentDialog.show();
				intent = null;
				break;
			}
			case 70: {
				KeyTouchFeedBack feedBack = new KeyTouchFeedBack(mContext);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
				alertBuilder.setView(feedBack);
				alertBuilder.setTitle(R.string.vibrate);
				alertBuilder.setPositiveButton(R.string.bt_confirm, feedBack);
				Global.currentDialog = alertBuilder.create();
				Global.currentDialog.show();
				intent = null;
				break;
			}
			case 71: {
				MenuDialogLayout layout = new MenuDialogLayout(mContext);
				layout.setMenuFunction(MenuFunction.CLICK_INDEX_SOUND);
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
				alertBuilder.setView(layout);
				alertBuilder.setTitle(R.string.keywav);
				alertBuilder.setPositiveButton(R.string.bt_confirm, layout);
				Global.currentDialog = alertBuilder.create();
				Global.currentDialog.show();
				intent = null;
				break;
			}
			case 76:
				// Sets bit 0 of Global.themeState without launching anything.
				Global.themeState |= 1;
				intent = null;
				break;
			case 80:
			case 122: {
				intent.putExtra("key", 48424);
				if (index == 122) {
					intent.setClass(mContext, ImeMyPhraseActivity.class);
				} else if (index == 80) {
					// Index 80 replaces the intent with IntentManager.createUpdateIntent; action
					// is 14 only while Global.isCikuReady is false.
					action = !Global.isCikuReady ? 14 : -1;
					intent = IntentManager.createUpdateIntent(mContext, 1, -1, false);
				}
				break;
			}
			case 82: {
				// Marks the sub page as changed, logs action 886 and starts target 15.
				markConfigChanged();
				ActionLogger.getInstance().logAction(886);
				IntentManager.startTarget(mContext, (byte) 15, null);
				intent = null;
				break;
			}
			case 84:
				intent.putExtra("type", (byte) 14);
				intent.setClass(mContext, ImeUpdateActivity.class);
				break;
			case 86:
				intent.putExtra("type", (byte) 3);
				intent.setClass(mContext, ImeUpdateActivity.class);
				action = 8;
				break;
			case 88:
			case 96:
			case 101:
			case 104:
				// restype is resType plus 1: 88 gives 1, 96 gives 2, 101 keeps the base and gives
				// 3, and 104 gives 4, all sent to ImeUpdateActivity with type 12.
				if (index == 96) {
					resType = 1;
				} else if (index == 104) {
					resType = 3;
				} else if (index != 101) {
					resType = 0;
				}
				intent.setClass(mContext, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 12);
				intent.putExtra("name", preference.getTitle());
				resType++;
				intent.putExtra("restype", (byte) resType);
				break;
			case 91:
				Global.themeModified = true;
				intent = null;
				break;
			case 92:
				if (intent != null) {
					intent.setClass(mContext, ImeSpEditActivity.class);
					intent.putExtra("key", (byte) 2);
					markConfigChanged();
				}
				break;
			case 93: {
				// The sysFiles[3] file must exist before its editor opens; otherwise an info
				// dialog showing infoNames[5] appears instead.
				File file = new File(FilesManager.getInstance()
						.getFilePath(StrGroup.sysFiles[3]));
				
				if (!file.exists()) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
					alertBuilder.setTitle(Global.appName);
					alertBuilder.setMessage(StrGroup.infoNames[5]);
					alertBuilder.setNeutralButton(R.string.bt_confirm, null);
					Global.currentDialog = alertBuilder.create();
					Global.currentDialog.show();
					intent = null;
				} else {
					intent.setClass(mContext, ImeSpEditActivity.class);
					intent.putExtra("key", (byte) 6);
				}
				
				break;
			}
			case 94:
			case 99:
			case 102:
			case 123:
				// restype is resType plus 2: 94 gives 2, 99 gives 3, 102 gives 4 and 123 gives 5,
				// all sent with ImeUpdateActivity type 11.
				if (index == 99) {
					resType = 1;
				} else if (index == 123) {
					resType = 3;
				} else if (index != 102) {
					resType = 0;
				}
				intent.setClass(mContext, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 11);
				intent.putExtra("name", preference.getTitle());
				resType += 2;
				intent.putExtra("restype", (byte) resType);
				break;
			case 95:
			case 100:
			case 103:
			case 124:
			case 132: {
				// restype is resType plus 1: 132 gives 1, 95 gives 2, 100 gives 3, 103 gives 4 and
				// 124 gives 5, all sent with type 8.
				if (index == 95) {
					resType = 1;
				} else if (index == 103) {
					resType = 3;
				} else if (index == 124) {
					resType = 4;
				} else if (index != 100) {
					resType = 0;
				}
				intent.setClass(mContext, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 8);
				intent.putExtra("name", preference.getTitle());
				resType++;
				intent.putExtra("restype", (byte) resType);
			}
				break;
			case 105:
				intent.putExtra("type", (byte) 13);
				intent.setClass(mContext, ImeUpdateActivity.class);
				break;
			case 107:
				intent.putExtra("type", (byte) 7);
				intent.setClass(mContext, ImeUpdateActivity.class);
				action = 6;
				break;
			case 110:
				intent.setClass(mContext, ImeUpdateActivity.class);
				intent.putExtra("type", (byte) 15);
				action = 14;
				break;
			case 111:
				// Wraps a plain-text send intent in a chooser titled with R.string.tofriend, and
				// the chooser becomes the intent that is launched.
				intent.setAction("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", StrGroup.infoNames[18]);
				intent = Intent.createChooser(intent, mContext.getString(R.string.tofriend));
				action = 15;
				break;
			case 112:
			case 190:
				markConfigChanged();
				intent = null;
				break;
			case 113:
				// FLAG_ACTIVITY_NO_HISTORY keeps this page out of the back stack once the user
				// leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.setClass(mContext, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 1);
				break;
			case 114:
				intent.setClass(mContext, ImeUserExperienceActivity.class);
				intent.putExtra("key", (byte) 10);
				break;
			case 115:
				// Opens the privacy page and returns before the final reload.
				openPrivacyPolicy();
				return;
			case 116:
				if (intent != null) {
					intent.setClass(mContext, ImeUserExperienceActivity.class);
					intent.putExtra("key", (byte) 2);
				}

				break;
			case 130: {
				// Launched directly from the application context rather than through
				// startActivityWithConfig, so no host flags are set.
				Intent noteIntent = new Intent(mContext.getApplicationContext(), ImeNoteListActivity.class);
				noteIntent.putExtra("key", 48424);
				mContext.startActivity(noteIntent);
				intent = null;
				break;
			}
			case 131:
				intent.putExtra("type", (byte) 9);
				intent.setClass(mContext, ImeUpdateActivity.class);
				break;
			case 133:
				intent.putExtra("type", (byte) 10);
				intent.setClass(mContext, ImeUpdateActivity.class);
				break;
			case 182: {
				// The checkbox is flipped back at once and set to the shown state only if the user
				// answers yes. Yes sets ImePref.key182Level to 1 when enabling and 3 when
				// disabling; no leaves it reverted.
				final CheckBoxPreference pref = (CheckBoxPreference) preference;
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
				alertBuilder.setTitle(Global.appName);
				
				if (pref.isChecked()) {
					pref.setChecked(false);
					alertBuilder.setMessage(R.string.rec_adapt_info);
					alertBuilder
							.setPositiveButton(R.string.bt_yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											pref.setChecked(true);
											ImePref.key182Level = 1;
										}
							});
				} else {
					pref.setChecked(true);
					alertBuilder.setMessage(R.string.rec_adapt_clear_info);
					alertBuilder
							.setPositiveButton(R.string.bt_yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											pref.setChecked(false);
											ImePref.key182Level = 3;
										}
									});
				}
				
				alertBuilder.setNegativeButton(R.string.bt_no,null);
				Global.currentDialog = alertBuilder.create();
				Global.currentDialog.show();
				intent = null;
				break;
			}
			case 184: {
				markConfigChanged();
				// Passes the key minus its first 12 characters to target 5, so the key must be at
				// least 12 characters long.
				String strKey = key.substring(12);
				IntentManager.startTarget(mContext, (byte) 5, strKey);
				intent = null;
				break;
			}
			case 187:
				IntentManager.startTarget(mContext, (byte) 56, null);
				intent = null;
				break;
			case 188:
				((ImeMainConfigActivity) activity).launchingIntent = true;
				intent = null;
				break;
			case 189:
				intent.setClass(mContext, ImeAppMainActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("launcher", false);
				markConfigChanged();
				break;
			case 191:
				intent.setClass(mContext, ImeAppMainActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("launcher", false);
				break;
			case 198:
				// Shows a guide with both flags false and launches nothing.
				FrontUtils.showMiuiGuide(mContext, null, false, false);
				intent = null;
				break;
			case 200: {
				intent.setClass(mContext, ImeFloatModeActivity.class);
				intent.putExtra("key", 48424);
			}
				break;
			case 218:
				intent = null;
				break;
			case 219: {
				intent.setClass(activity, ImeAcgFontActivity.class);
				
				// When Global.isNonChineseLanguage is true, a toast replaces the launch; action 35
				// is set either way.
				if (Global.isNonChineseLanguage()) {
					//非中文输入法模式屏蔽字体设置
					ToastUtil.showText(Global.getAppContext(),
							mContext.getString(R.string.font_set_hint),
							Toast.LENGTH_SHORT);
					intent = null;
				} else {
					intent.setClass(activity, ImeAcgFontActivity.class);
					intent.putExtra("key", 48424);
				}
				action = 35;
				break;
			}
			case 288: {
				// In test mode, turning the option on first goes through target 37 and applies the
				// toggle from the static callback, while onError unchecks it. Otherwise the toggle
				// is applied immediately.
				if (((CheckBoxPreference) preference).isChecked() && Global.isTestMode()) {
					IntentManager.startTarget(activity, (byte) 37, "38");
					ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
						
						@Override
						public void onResult(byte err) {
							applySmartReplyToggle(preference,
									((CheckBoxPreference)preference).isChecked());
						}
						
						@Override
						public void onError(byte err) {
							((CheckBoxPreference)preference).setChecked(false);
						}
					};
				} else {
					applySmartReplyToggle(preference, 
							((CheckBoxPreference)preference).isChecked());
				}
				intent = null;
				break;
			}
			case 309: {
				intent.setClass(mContext, ImeGameBoardSettingActivity.class);
				break;
			}
			case 317:
				// Type 21 with no class set makes startSubConfig open ImeSubConfigActivity for
				// that type.
				type = 21;
				break;
			case 330:
				// When logged in, type 22 opens the account manager sub-page. When logged out, a
				// network is required (networkType 0 means none), and ImeAccountActivity opens
				// with the main host marked as launching.
				if(AccountManager.getInstance().isLogin()) {
					type = 22;
				} else {
					if (Global.networkType == 0) { // no network
						ToastUtil.showTextRes(Global.getAppContext(),
								R.string.network_err, Toast.LENGTH_SHORT);
						return;
					}
					intent.setClass(activity, ImeAccountActivity.class);					
					if(activity instanceof ImeMainConfigActivity) {
						((ImeMainConfigActivity) activity).launchingIntent = true;
					}
				}
				break;
			case 331:
				intent.setClass(mContext, AccountCenterActivity.class);
				break;
			case 336:
				// Opens the debug page directly and returns early, like the other direct launches.
				Intent debugIntent = new Intent();
				debugIntent.setClass(mContext, ImeDebugActivity.class);
				startActivityWithConfig(debugIntent);
				return;
			default:
				// Any other index launches only if keyToType found a sub-page; the empty intent
				// then gets its class from startSubConfig, so index 1, for example, opens settype
				// 1, which is R.xml.pref_general.
				if (type < 0)
					intent = null;
			}

			// preference.getTitle() must be a String here; it becomes the sub-page's "title"
			// extra.
			startSubConfig(mContext, type, (String) preference.getTitle(), intent, action, null);
		}
		
		// On sub-pages, any click inside the CIKULIST screen marks the host as changed.
		if (settingType != 0) {
			String screenKey = screen.getKey();
			
			if (screenKey != null
					&& screenKey.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKULIST))) {
				markConfigChanged();
			}
		}
		
		// Every path that reaches here, including a null key, sets Global.flagP, reloads ImePref
		// and calls placeSecondIcon.
		Global.flagP = true;
		ImePref.load(Global.getAppContext(), true);
		FLauncherManager.getInstance().placeSecondIcon();
	}

	/**
	 * If SmartReplyManager reports Acs ready, auto reply is enabled or disabled to match the
	 * checkbox and the result is toasted. Otherwise a dialog offers to open target 89, and every
	 * answer leaves the checkbox unchecked.
	 */
	private void applySmartReplyToggle(final Preference preference, boolean issOpen) {
		if (SmartReplyManager.getInstance().isAcsReady()) {
			if (((CheckBoxPreference) preference).isChecked()) {
				SmartReplyManager.getInstance().enableAutoReply();
				ToastUtil.showText(mContext, 
						SmartReplySwitch.getInstance().getOpenText(mContext),
						Toast.LENGTH_SHORT);
			} else {
				SmartReplyManager.getInstance().disableAutoReply();
				ToastUtil.showText(mContext, 
						SmartReplySwitch.getInstance().getCloseText(mContext),
						Toast.LENGTH_SHORT);
			}
			// placeSecondIcon runs after either change, but not when the dialog is shown.
			FLauncherManager.getInstance().placeSecondIcon();
		} else {

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setTitle(Global.appName);

			alertBuilder.setMessage(SmartReplySwitch.getInstance()
					.getHintText(mContext));

			// Open also marks the switch as waiting and starts target 89.
			alertBuilder.setPositiveButton(R.string.open,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((CheckBoxPreference) preference).setChecked(false);
							SmartReplyManager.getInstance().setSwitchWaiting();
							IntentManager.startTarget(PreferenceHandler.this.mContext, (byte) 89, null);
						}
					});

			alertBuilder.setNegativeButton(R.string.bt_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((CheckBoxPreference) preference).setChecked(false);
						}
					});

			// Pressing back counts as a cancel and also unchecks the box.
			alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() { // 取消的时候回调
						@Override
						public void onCancel(DialogInterface dialog) {
							((CheckBoxPreference) preference).setChecked(false);
						}
					});

			Global.currentDialog = alertBuilder.create();
			// Touches outside the dialog are ignored, so only the buttons or back close it, and
			// each of them unchecks the box.
			Global.currentDialog.setCanceledOnTouchOutside(false);
			Global.currentDialog.show();
		}
	}

	private void openPrivacyPolicy() {
		BrowseParam.Builder builder = new BrowseParam.Builder(1)
				.setUrl("https://ime-privacy.example/privacy/ai/index.html")
				.setName(Global.appName)
				.setHiddenShareEntry(true);
		// Browser pages opened here use mContext, name the page after Global.appName and hide the
		// share entry.
		IntentManager.startBrowse(mContext, builder.build());		
	}
	
	private void openAiInputHelp() {
		BrowseParam.Builder builder = new BrowseParam.Builder(1)
				.setUrl("http://ime-help.example/static/activitysrc/aiinputhelp/index.html")
				.setName(Global.appName)
				.setHiddenShareEntry(true);
		IntentManager.startBrowse(mContext, builder.build());		
	}

	/**
	 * 用一个Intent显示一个二级配置页面
	 * 
	 * @param context
	 *            context
	 * @param type
	 *            设置类型
	 * @param title
	 *            activity标题
	 * @param intent
	 *            Intent
	 * @param action
	 *            动作标识
	 * @param selfKey
	 */
	public void startSubConfig(Context context, byte type, String title,
			Intent intent, int action, String selfKey) {
		// No parent keys are passed at this level.
		startSubConfigWithParents(context, type, title, intent, action, null,
				selfKey);
	}

	/**
	 * 用一个Intent显示一个二级配置页面
	 * 
	 * @param context
	 *            context
	 * @param type
	 *            设置类型
	 * @param title
	 *            activity标题
	 * @param intent
	 *            Intent
	 * @param action
	 *            动作标识
	 * @param allParentKey
	 *            父级keys
	 */
	public void startSubConfigWithParents(Context context, byte type,
			String title, Intent intent, int action, String[] allParentKey,
			String selfKey) {
		// A null intent means the click was handled in place, so nothing starts.
		if (intent == null)
			return;

		// Non-negative types always go to ImeSubConfigActivity with "settype", overriding any
		// class already set; negative types keep the intent's own target.
		if (type >= 0) {

			intent.setClass(context, ImeSubConfigActivity.class);
			intent.putExtra("settype", type);

			if (title != null) {
				intent.putExtra("title", title);
			}

			if (allParentKey != null) {
				intent.putExtra("allParentKey", allParentKey);
			}

			// "self_key" is added only when non-empty.
			if (!TextUtils.isEmpty(selfKey)) {
				intent.putExtra("self_key", selfKey);
			}
		}

		startActivityWithConfig(intent);
	}

	/**
	 * 跳转到目标页面。<br>
	 * 会根据当前Activity的类型传递相应的跳转参数。
	 * 
	 * @param intent
	 */
	private final void startActivityWithConfig(Intent intent) {
		// When started from a sub page, the menu logo flag is passed on, and both fromSubPage and
		// Global.flagP are set; from the main page, only launchingIntent is set.
		if (mContext instanceof ImeSubConfigActivity) {
			// 如果是二级配置启动，将菜单logo的标识传递给目标Activity
			intent.putExtra("menulogo", ((ImeSubConfigActivity) mContext).showMenuLogo);

			((ImeSubConfigActivity) mContext).fromSubPage = true;

			// 设置重新加载偏好标识
			Global.flagP = true;

		} 
		else if(mContext instanceof ImeMainConfigActivity) {
			((ImeMainConfigActivity) mContext).launchingIntent = true;
		}

		// 跳转到目标页面
		mContext.startActivity(intent);
	}

	/**
	 * Only sub pages record the change; on other hosts this does nothing.
	 */
	private final void markConfigChanged() {
		if (mContext instanceof ImeSubConfigActivity) {
			((ImeSubConfigActivity) mContext).fromSubPage = true;
		}
	}

	private void applyWidgetLayout(PreferenceGroup prefGroup) {
		// The group titled settings_account keeps its own widgets, and its children are not
		// visited either.
		if (mContext.getResources().getString(R.string.settings_account).equals(
				prefGroup.getTitle())) {
			return;
		}
		int cnt = prefGroup.getPreferenceCount();
		for (int i = 0; i < cnt; i++) {
			Preference pref = prefGroup.getPreference(i);
			// Nested groups are walked first. Then every entry that is neither a category nor a
			// checkbox, including nested screens, gets hwpref_widget.
			if (pref instanceof PreferenceGroup) {
				applyWidgetLayout((PreferenceGroup) pref);
			}
			if (!(pref instanceof PreferenceCategory)) {
				if(!(pref instanceof CheckBoxPreference )) {
					pref.setWidgetLayoutResource(R.layout.hwpref_widget);
				}
			}
		}
	}
	
	/**
	 * Widgets are reapplied over the whole screen after each inflation, not only over the new
	 * entries.
	 */
	private final void addPreferencesFromResource(int resId) {
		if(activity != null) {
			activity.addPreferencesFromResource(resId);
			applyWidgetLayout(activity.getPreferenceScreen());
		}
	}

	/**
	 * findPreference searches the whole tree below the activity's screen, not only its direct
	 * children.
	 */
	private final Preference findPref(String key) {
		return activity.findPreference(key);
	}

	/**
	 * Only keys that exist are removed, and the removal is requested from the root screen.
	 */
	private final void removePreference(String key) {
		if (activity != null && activity.getPreferenceScreen() != null
				&& activity.findPreference(key) != null) {
			activity.getPreferenceScreen().removePreference(
					activity.findPreference(key));
		}
	}

	private final void clearPreferenceScreen() {
		if (activity != null && activity.getPreferenceScreen() != null) {
			activity.getPreferenceScreen().removeAll();
		}
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue) {
		// Returns true in every case, so Android keeps the new value on the preference; the Wi-Fi
		// branch can reverse it afterwards from its dialog.
		String key = preference.getKey();
		final IPreference defaultPref = PreferenceManager.defaultPreference;
		
		if (PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN).equals(key)) {
			final boolean checked = (Boolean) newValue;

			// Turning the option off needs confirmation in a non-cancelable dialog: confirm saves
			// false to ImePref.key109Enabled and the default store, and cancel re-checks the box.
			// Turning it on saves at once.
			if (!checked) {
				String msg = activity.getString(R.string.noti_wifi_down_quit);
				DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ImePref.key109Enabled = checked;
						defaultPref.putBoolean(
								PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN),
								checked).apply();
					}
				};
				DialogInterface.OnClickListener neg = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CheckBoxPreference) preference).setChecked(true);
					}
				};
				ForceUpdateManager.showSimpleDialog(mContext,
						R.drawable.noti, "", msg, R.string.bt_confirm,
						pos, R.string.bt_cancel, neg).setCancelable(false);
			} else {
				ImePref.key109Enabled = checked;
				defaultPref.putBoolean(
						PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN),
						checked).apply();
			}
		}  else if (PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_OFFLINE_VOICE_SCENE).equals(key)) {
			IPreference pref = PreferenceManager.defaultPreference;
			if(pref != null) {
				// Non-numeric input becomes 0. For example, "1" stores "1" under key 329 and sets
				// flag 2481, while any other number clears the flag.
				Integer statusValue = NumberUtil.parseInt(String.valueOf(newValue), 0);
				pref.putString(329, String.valueOf(statusValue)).apply();
				Global.option.setFlag(2481, (statusValue.intValue() == 1));
			}
		}

		return true;
	}
}
