/*
 * Builds and restores a backup of the keyboard's settings and phrase groups. buildBackupData reads
 * the default preference store into a local JSON object through putPreferences and copies an
 * index-aligned subset into a second JSON object under the fixed PUB_* names. It then packs those
 * two JSON texts and the exported phrase file into numbered entries, plus a "key" index built from
 * encryptData results. restoreBackup goes the other way: it imports the phrase file, merges the
 * PUB_* values back into the local JSON, then writes every value that passes isValidValue into the
 * preference store. The static name and key arrays are filled by the constructor, so
 * copyPrefValues and mergeBackupValues rely on getInstance having run first.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefBackupHelper extends BackupHelper {

	/**
	 * Lazily created singleton; release() sets it back to null so that the next getInstance builds
	 * a fresh helper.
	 */
	private static PrefBackupHelper instance = null;
	/**
	 * Filled by the private constructor; position i here pairs with position i of prefKeys in both
	 * copy directions.
	 */
	private static String[] pubPrefNames = null;
	/**
	 * Same length and order as pubPrefNames; copyPrefValues and mergeBackupValues copy nothing
	 * when the two lengths differ.
	 */
	private static String[] prefKeys = null;
	public static boolean enabled = true;
	/**
	 * Creates the helper on the first call and returns that same object on later calls until
	 * release() runs.
	 */
	public static PrefBackupHelper getInstance() {
		if (instance == null) {
			instance = new PrefBackupHelper();
		}
		return instance;
	}

	/**
	 * clear() wipes the inherited localData, remoteData and listener and deletes the three config
	 * files before the instance is dropped.
	 */
	public static void release() {
		if (instance != null) {
			instance.clear();
		}
		instance = null;
	}

	/**
	 * The name passed to BackupHelper identifies this backup set. String resources are loaded only
	 * when the input service already exists.
	 */
	private PrefBackupHelper() {
		super("settingsbackup");
		if (Global.imeService != null) {
			StrGroup.loadResources(Global.imeService, true);
		}
		
		// 23 public names; reordering this array or prefKeys changes which setting is copied under
		// which name.
		pubPrefNames = new String[]{
			"PUB_MOHU",
			"PUB_MOHU_CONFIG",
			"PUB_CORRECTED",
			"PUB_MIXENCN",
			"PUB_YUNSHURU",
			"PUB_WORDASSCO",
			"PUB_EMOJIINPUT",
			"PUB_ZICIFREQ",
			"PUB_BHCUT",
			"PUB_BIG5",
			"PUB_WBPY",
			"PUB_ADDSPACE",
			"PUB_DRAGLINE",
			"PUB_SOFTINPUT",
			"PUB_HWCOLOR",
			"PUB_KEYHANDMODE",
			"PUB_CIKUAUTOIMPORT",
			"PUB_SHUANGPIN",
			"PUB_TYPETOUCHEFFECT",
			"PUB_SPACE2LX",
			"PUB_YUNSHURU_FORECAST",
			"PUB_SEARCHINPUTHINT",
			"PUB_SMARTREPLY"
		};
		
		// Local preference keys, index-aligned with pubPrefNames
		prefKeys = new String[] {
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MOHU),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MOHU_CONFIG),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CORRECTED1),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MIXENCH_SENTENCE),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WORDASSCO),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZICIFREQ),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BHCUT),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BIG5),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBPY),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ADDSPACE),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWDRAGLINE),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SOFTINPUT),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWCOLORIDX),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHUANGPIN),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPACE2LX),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CLOUD_FORECAST),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SMART_SEARCH_SWITCH),
			PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SMART_REPLY)
		};
		
	}


	/**
	 * Stores into the listener field inherited from BackupHelper; clear() resets it to null.
	 */
	public void setDataChangedListener(IDataChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns null when context is null, when none of the three tracked names changed, when a JSON
	 * object is null, or when no part is packed. Otherwise entries are keyed "0", "1", "2" in the
	 * order local conf, pub conf, phrase file, skipping any part left out, plus "key". For
	 * example, with only pub.conf and the phrase file changed, "0" holds the pub JSON and "1" the
	 * phrase bytes.
	 */
	public final HashMap<String, byte[]> buildBackupData(Context context,
			JSONObject localJson, JSONObject pubJson) {

		HashMap<String, byte[]> backupMap = null;
		if (context == null)
			return null;

		// isChanged comes from BackupHelper and is queried by file name; the phrase resource alone
		// can trigger a backup.
		boolean changedLocal = isChanged("android.conf");
		boolean changedPub = isChanged("pub.conf");
		boolean changedPubRes = isChanged("PUB_PHRASE.RES");

		if (!(changedLocal || changedPub || changedPubRes))
			return null;

		// The JSON objects are filled only when a conf file changed. A phrase-only backup never
		// reads localJson or pubJson.
		if (changedLocal || changedPub) {
			// putPreferences fills localJson in place. If the caller passed null, the object it
			// creates stays local to that call, so localJson is still null here and the method
			// returns null.
			putPreferences(context, localJson);
			if (localJson == null)
				return backupMap;
			
			// Same rule for pubJson: copyPrefValues cannot hand back a new object, so a null
			// pubJson ends the backup with null.
			copyPrefValues(pubJson, localJson);
			if (pubJson == null)
				return backupMap;
		}

		backupMap = new HashMap<String, byte[]>();
		try {
			JSONObject extraJson = new JSONObject();
			byte[] localData = null;
			int index = 0;
			if (changedLocal) {

				// This local hides the inherited localData field inside this method.
				localData = localJson.toString().getBytes("UTF-8");
			}
			JSONObject infoObj = null;
			// Data shorter than 8 bytes is not packed. When encryptData returns null, the part is
			// skipped and index does not advance, so the numbering stays consecutive.
			if ((localData != null) && (localData.length >= 8)) {

				byte[] key = encryptData(localData);
				if (key != null) {
					// The stored value is the JSON text re-encoded as UTF-8. The encryptData
					// result only goes into the index entry as "key".
					backupMap.put(String.valueOf(index), localJson.toString().getBytes("UTF-8"));
					infoObj = new JSONObject();
					infoObj.put("name", JsonTag.getAndroidConfPath());
					infoObj.put("key", new String(key, "UTF-8"));
					extraJson.put(String.valueOf(index), infoObj);
					index++;
				}
			}
			byte[] pubData = null;
			if (changedPub) {
				pubData = pubJson.toString().getBytes("UTF-8");
			}
			if ((pubData != null) && (pubData.length >= 8)) {
				byte[] key = encryptData(pubData);
				if (key != null) {
					backupMap.put(String.valueOf(index), pubJson.toString().getBytes("UTF-8"));
					// index is advanced before the info object is built, so index - 1 names the
					// slot just filled.
					index++;
					infoObj = new JSONObject();
					infoObj.put("name", JsonTag.getPubConfPath());
					infoObj.put("key", new String(key, "UTF-8"));
					extraJson.put(String.valueOf(index - 1), infoObj);
				}
			}
			byte[] pubRes = null;
			if (changedPubRes) {
				// Exports the phrase groups to a temporary file and reads its bytes; null on any
				// failure.
				pubRes =exportPhraseFile();
			}

			if ((pubRes != null) && (pubRes.length >= 8)) {
				byte[] key = encryptData(pubRes);
				if (key != null) {
					backupMap.put(String.valueOf(index), pubRes);
					index++;
					infoObj = new JSONObject();
					infoObj.put("name", JsonTag.getPubPhraseResPath());
					infoObj.put("key", new String(key, "UTF-8"));
					extraJson.put(String.valueOf(index - 1), infoObj);
				}
			}

			// infoObj is assigned only in the same branches that add to backupMap. When nothing
			// was packed, the method returns null rather than an empty map.
			if ((backupMap.size() > 0) && (infoObj != null)) {
				backupMap.put("key", extraJson.toString().getBytes("UTF-8"));
			} else {
				backupMap = null;
			}
		} catch (UnsupportedEncodingException e) {
			backupMap = null;
		} catch (JSONException e) {
			backupMap = null;
		} 
		return backupMap;
	}
	
	
	/**
	 * Reads each setting from the default preference store and stores it in json under its
	 * PreferenceKeys name. Many string settings become a byte computed as the first character
	 * minus '0': a stored "2" becomes 2. A JSONException stops the remaining puts and leaves json
	 * partly filled.
	 */
	private final void putPreferences(Context context, JSONObject json) {

		if (context == null) 
			return ;
		IPreference pref = PreferenceManager.defaultPreference;

		if (pref == null) 
			return ;
		PreferenceKeys keys = PreferenceKeys.getInstance();
		// A fresh object made here is not visible to the caller; restoreBackup always passes a
		// non-null object.
		if (json == null) {
			json = new JSONObject();
		}
		try {
			String key;
			key = keys.getValue(16);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(150);
			// buildMhFlags returns null when no keyboard config is loaded; Android's
			// JSONObject.put with a null value removes the mapping.
			json.put(key, buildMhFlags(pref));
			key = keys.getValue(38);
			// Written as true whatever the stored value is.
			json.put(key, true);
			key = keys.getValue(39);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(40);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(41);
			json.put(key, true);
			key = keys.getValue(43);
			// Example: stored "1" gives '1' - '0' = 1; the default "0" gives 0.
			json.put(key, (byte) (pref.getString(key, String.valueOf(0)).charAt(0) - '0'));
			key = keys.getValue(242);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(44);
			json.put(key, (byte) (pref.getString(key, "1").charAt(0) - '0'));
			key = keys.getValue(296);
			json.put(key, (byte) (pref.getString(key, "2").charAt(0) - '0'));
			key = keys.getValue(329);
			json.put(key, (byte) (pref.getString(key, "0").charAt(0) - '0'));
			key = keys.getValue(181);
			json.put(key, (byte) (pref.getString(key, "2").charAt(0) - '0'));
			key = keys.getValue(12);
			json.put(key, (byte) (pref.getString(key, "1").charAt(0) - '0'));
			// Two boolean settings are packed with a trailing "0" into one three-character string;
			// both true gives "110", the first false gives "010".
			String key0 = pref.getBoolean(keys.getValue(13), true) ? "1" : "0";
			String key1 = pref.getBoolean(keys.getValue(14), true) ? "1" : "0";
			key = keys.getValue(151);
			json.put(key, key0 + key1 + "0");
			key = keys.getValue(10);
			json.put(key, true);
			key = keys.getValue(11);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(37);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(42);
			json.put(key, pref.getBoolean(key, false));

			key = keys.getValue(55);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(56);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(58);
			// Parsed as a whole number rather than by its first character.
			json.put(key, Byte.parseByte(pref.getString(key, String.valueOf(0))));
			key = keys.getValue(63);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(64);
			json.put(key, (byte) (pref.getString(key, "1").charAt(0) - '0'));
			key = keys.getValue(65);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(66);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(67);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(68);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(70);
			json.put(key, pref.getInt(key, 0));
			key = keys.getValue(152);
			json.put(key, pref.getInt(key, 0));
			key = keys.getValue(72);
			json.put(key, pref.getBoolean(key, false));
			
			key = keys.getValue(73);
			json.put(key, pref.getBoolean(key, false));
			
			key = keys.getValue(74);
			json.put(key, pref.getBoolean(key, true));
			
			key = keys.getValue(75);
			json.put(key, pref.getBoolean(key, true));

			key = keys.getValue(45);
			// A digit outside 0 to 2 is replaced by 7. isValidValue accepts only single digits
			// below 3 for this key, so a 7 is not restored. A non-standard device always writes 1.
			byte index = (byte) (pref.getString(key, ImePref.DEFAULT_VALUE_45).charAt(0) - '0');
			if (index < 0 || index > 2) {
				index = 7;
			}
			json.put(key, SysInfo.isStandardDevice() ? index : 1);

			key = keys.getValue(46);
			index = (byte) (pref.getString(key, ImePref.DEFAULT_VALUE_46).charAt(0) - '0');
			if (index < 0 || index > 2) {
				index = 7;
			}
			json.put(key, SysInfo.isStandardDevice() ? index : 1);
			key = keys.getValue(47);
			json.put(key, pref.getInt(key, 2));
 
			key = keys.getValue(48);
			index = (byte) (pref.getString(key, "0").charAt(0) - '0');
			// Index clamped to Global.popupColors; stored "9" with a shorter color table becomes
			// 0.
			if (index < 0 || index >= Global.popupColors.length) {
				index = 0;
			}
			json.put(key, index);
			key = keys.getValue(49);
			json.put(key, pref.getInt(key, 2));
			key = keys.getValue(155);
			// The value comes from one of two preferences depending on SysInfo.isSoundAvailable,
			// but is stored under a single key; restorePreferences makes the same choice when
			// writing it back.
			if (SysInfo.isSoundAvailable()) {				
				json.put(key, pref.getBoolean(keys.getValue(50), true));
			} else {
				json.put(key, pref.getBoolean(keys.getValue(51), false));
			}
			key = keys.getValue(156);
			json.put(key, pref.getInt(key, 2));
			key = keys.getValue(53);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(54);
			json.put(key, (byte) (pref.getString(key, "2").charAt(0) - '0'));
			key = keys.getValue(294);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(258);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(83);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(106);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(108);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(87);
			// A non-numeric stored string leaves data at 0 instead of failing the whole export.
			String temp = pref.getString(key, String.valueOf(0));
			byte data = 0;
			try{
				data = (byte) Integer.parseInt(temp);
			}catch(Exception e){
			}
			json.put(key, data);
			key = keys.getValue(121);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(159);
			// exportPhraseJson returns null when there are no phrase groups, which removes this
			// key from json.
			json.put(key, exportPhraseJson());
			key = keys.getValue(125);
			json.put(key, (byte) (pref.getString(key, String.valueOf(3)).charAt(0) - '0'));
			key = keys.getValue(91);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(157);
			json.put(key, pref.getInt(key, -1));
			key = keys.getValue(158);
			json.put(key, pref.getInt(key, -1));
			key = keys.getValue(182);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(57);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(59);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(60);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(264);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(267);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(109);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(97);
			json.put(key, pref.getInt(key, 0));
			key = keys.getValue(126);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(129);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(127);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(128);
			// Kept as a string, with the text of false as the default.
			json.put(key, pref.getString(key, String.valueOf(false)));
			key = keys.getValue(201);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(307);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(306);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(202);
			// The three alpha-style integers share the default 204.
			json.put(key, pref.getInt(key, 204));
			key = keys.getValue(304);
			json.put(key, pref.getInt(key, 204));
			key = keys.getValue(305);
			json.put(key, pref.getInt(key, 204));
			
			key = keys.getValue(203);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(209);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(288);
			json.put(key, pref.getBoolean(key, false));
			key = keys.getValue(223);
			json.put(key, pref.getBoolean(key, true));
			key = keys.getValue(192);
			json.put(key, pref.getBoolean(key, false));
			

		} catch (JSONException e) {
		}
	}	
	
	// Copies values from the local settings json (des) into the pub json (src) under the PUB_* names
	private final void copyPrefValues(JSONObject src, JSONObject des) {

		// A replacement object made here is not seen by the caller, so the copied values are lost
		// for a null src.
		if (src == null) {
			src = new JSONObject();
		}
		if (des == null) {
			return;
		}
		int srcCount = pubPrefNames.length;

		int descount = prefKeys.length;
		// Mismatched array lengths leave src untouched.
		if (srcCount != descount) {
			return;
		}
		
		try {
			
			for (int i = 0; i < srcCount; i++) {
				String name = pubPrefNames[i];
				String key = prefKeys[i];
				// The hand-mode integer becomes a boolean: 2 maps to false, any other value (0, 1,
				// 3) to true.
				if (key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE))) {
					src.put(name, des.getInt(key) == 2 ? false : true);
				} else if (key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI))) {
					// Only the first two characters of a three-character emoji string are
					// published, e.g. "110" gives "11"; other lengths skip this name.
					String keys = des.getString(key);
					if ((keys == null) || (keys.length() != 3))
						continue;
					src.put(name, keys.substring(0, 2));
					
				} else {					
					// A key missing from des makes get throw. Because the catch is outside the
					// loop, names after that point are not copied.
					src.put(name, des.get(key));
				}
			}

		} catch (JSONException e) {
		}
	}
	
	/**
	 * Builds one '1' or '0' per entry of ImePref.keyboardConfigBytes from the "MH" + position
	 * preferences. Positions 0, 1, 2, 6, 7 and 8 default to true and the others to false;
	 * positions 14 and 15 are always '0'. With 16 entries and nothing stored, the result is
	 * "1110001110000000".
	 */
	private final String buildMhFlags(IPreference pref) {
		if (ImePref.keyboardConfigBytes == null)
			return null;
		
		StringBuilder flags = new StringBuilder();
		boolean result = false;
		for (byte i = 0; i < ImePref.keyboardConfigBytes.length; i++) {
			if ((i == 0) || (i == 1) || (i == 2) || (i == 6)
					|| (i == 7) || (i == 8)) {
				result = true;
			} else {
				result = false;
			}
			if ((i == 14) || (i == 15)) {
				flags.append(0);
			} else {
				flags.append(pref.getBoolean("MH" + i, result) ? 1 : 0);
			}
		}
		return flags.toString();
	}
	
	/**
	 * Reverse of buildMhFlags: each character greater than '0' stores true and any other stores
	 * false. Flags beyond the config length are ignored and positions 14 and 15 are never written.
	 * The result is false on every path, and restorePreferences ignores it.
	 */
	private final boolean applyMhFlags(String flags, IPreference pref) {
		
		if (flags == null)
			return false;
	
		char[] chars = flags.toCharArray();
		int len = chars.length;
		if (len > ImePref.keyboardConfigBytes.length) {
			len = ImePref.keyboardConfigBytes.length;
		} 

		for (int i = 0; i < len; i++) {
			if ((i == 14) || (i == 15)) {
				continue;
			}
			if ((chars[i] - '0') > 0) {
				pref.putBoolean("MH"+i, true);
			} else {
				pref.putBoolean("MH"+i, false);
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the bytes of a freshly exported phrase file, or null if the cache path is not
	 * allowed, the export writes no file, or reading fails.
	 */
	private final byte[] exportPhraseFile() {
		String phraseFilePath;
		try {
			phraseFilePath = FilesManager.getInstance().getCachePath("cphrase.ini");
		} catch (StoragePermissionException e) {
			return null;
		}
		
		File f = new File(phraseFilePath);
		if (f.exists()) {
			// Removing the old cache file first means the existence check below reflects only this
			// export.
			f.delete();
		}
		// Phrase export runs under the imeCore lock, like the other imeCore phrase calls in this
		// helper.
		synchronized (Global.imeCore) {
			Global.imeCore.PlPhraseExport(phraseFilePath, 0);
		}
		f = new File(phraseFilePath);
		byte[] buffer = null;
		if (f.exists()) {
			try {
				FileInputStream stream = new FileInputStream(f);
				// The buffer is sized from available(), and the file is deleted in finally so no
				// copy stays in the cache.
				buffer = new byte[stream.available()];
				stream.read(buffer);
				stream.close();
			} catch (Exception w) {
				buffer = null;
			} finally {
				if (f != null) {
					f.delete();
				}
			}
		}
		return buffer;
	}
	
	/**
	 * Maps each phrase group word to its is_open flag, e.g. {"word":true}. Returns null when there
	 * are no groups or JSON fails. Groups with the same word collapse to the last one's flag.
	 */
	private final String exportPhraseJson() {
		ArrayList<PhraseGPInfo> infoList = getPhraseList();
		if (infoList == null) {
			return null;
		}
		int size = infoList.size();
		String pharseStr = null;
		try {
			if (size > 0) {
				JSONObject pharseJson = new JSONObject();
				for (PhraseGPInfo info : infoList) {
					if (info != null ) {
						pharseJson.put(info.word, info.is_open);
					}
				}
				pharseStr = pharseJson.toString();
			}
		} catch (JSONException e) {
			pharseStr = null;
		}
		return pharseStr;
	}

	/**
	 * Requires both inherited remoteData and localData to be loaded. Settings are restored only
	 * after a successful phrase import, and any exception gives false. The return value of
	 * restorePreferences is not used, so result reflects the phrase import.
	 */
	public final boolean restoreBackup(Context context) {
		boolean result = true;
		loadRemoteData();
		if ((remoteData == null) || (localData == null))
			return false;

		try {
			
			String phrasePath = FilesManager.getInstance().getFilePath("PUB_PHRASE.RES");
			// A missing phrase file counts as success, so settings are still restored.
			result = importPhraseFile(phrasePath);
			
			if (result) {
				JSONObject localJson = readJsonFile("android.conf");
				JSONObject pubJson = readJsonFile("pub.conf");
				// Without a readable android.conf, the current preferences are the base, so only
				// the PUB_* values merged next change anything.
				if (localJson == null) {
					localJson = new JSONObject();
					putPreferences(Global.imeService, localJson);
				}

				mergeBackupValues(localJson, pubJson);
				restorePreferences(localJson, context);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	// Merges the PUB_* values of the pub json (des) back into the local settings json (src)
	private final void mergeBackupValues(JSONObject src, JSONObject des) {

		// Catches per item, so a missing or mistyped name skips only that setting. A null des
		// leaves src unchanged.
		if (des == null) {
			return;
		}
		int srcCount = pubPrefNames.length;

		int descount = prefKeys.length;
		if (srcCount != descount) {
			return;
		}
		Object des_val = null;
		for (int i = 0; i < srcCount; i++) {
			String key = pubPrefNames[i];
			try {
				des_val = des.get(key);
				key = prefKeys[i];
				if (key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE))) {
					// Only a false hand-mode flag is written back, as 2. True keeps the local
					// integer, since several integers map to true.
					if (!des.getBoolean(pubPrefNames[i]))
						src.put(key, 2);
				} else if (key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI))) {
					// Rebuilds the three-character emoji string from the two public characters and
					// the local third one; public "01" with local "110" gives "010".
					String val = des_val.toString();
					if ((val == null) || (val.length() != 2))
						continue;
					String keys = src.getString(key);
					if ((keys == null) || (keys.length() != 3))
						continue;
					src.put(key, val + keys.charAt(2));
					
				} else {					
					// Any other value replaces the local one as is, with no type conversion.
					src.put(key, des_val);
				}
			} catch (JSONException e) {
				continue;
			}
		}
	}
	
	/**
	 * key is a PreferenceKeys index. It returns false for an out-of-range index, a null json, an
	 * empty key name or a key json lacks. The switch then applies a per-key format rule, and keys
	 * not listed are valid once present.
	 */
	public final boolean isValidValue(JSONObject json, int key) {
		if ((key < 0) || (key >= PreferenceKeys.getInstance().length())
				|| (json == null))
			return false;
		String jsonKey = PreferenceKeys.getInstance().getValue(key);

		if (TextUtils.isEmpty(jsonKey) || !json.has(jsonKey))
			return false;
		switch (key) {
		case 12:
		case 43:
		case 45:
		case 46:
		case 54:
		case 58:
		case 64:
		case 181:
			try {
				// Android's getString coerces numbers to text, so a stored 2 is checked as "2" and
				// must be a single digit from 0 to 2.
				return isDigitInRange(json.getString(jsonKey), 3);
			} catch (Exception e) {
				return false;
			}

		case 44:
			try {
				// Only 0 or 1 passes here.
				return isDigitInRange(json.getString(jsonKey), 2);
			} catch (Exception e) {
				return false;
			}
			
		case 48:
			try {
				// Valid when the value indexes into the string-array resource; false when the
				// input service is not available.
				return isIndexValid(R.array.CLRINDEX, json.getInt(jsonKey));
			} catch (Exception e) {
				return false;
			}
		case 125:
			try {
				return isIndexValid(R.array.CPIDXVALUE, json.getInt(jsonKey));
			} catch (Exception e) {
				return false;
			}
		
		case 152:
			try {
				String data = json.getString(jsonKey);
				// Must be exactly one character below 5: "4" passes, "5" fails, and "-" fails to
				// parse and is caught.
				if (TextUtils.isEmpty(data) || (data.length() != 1)) {
						return false;
				}
				return Integer.parseInt(data) < 5;
			} catch (Exception e) {
				return false;
			}
			
		case 316:
			try {
				return isDigitInRange(json.getString(jsonKey), 2);
			} catch (Exception e) {
				return false;
			}

		default:
			return true;
		}
	}
	
	/**
	 * Accepts a single character n with 0 <= n < max. "10" fails on length, and a non-digit makes
	 * parseInt throw, which callers catch.
	 */
	private final boolean isDigitInRange(String key, int max) {
		if (key != null && key.length() == 1) {
			int index = Integer.parseInt(key);
			return index >= 0 && index < max;
		}
		return false;
	}
	
	/**
	 * Needs Global.imeService for resources; without it every index counts as invalid.
	 */
	private final boolean isIndexValid(int resId, int index) {
		
		if (Global.imeService != null) {
			String[] strs = Global.imeService.getResources().getStringArray(resId);
			if ((strs == null) || (index < 0) || (index >= strs.length)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Writes each setting whose PreferenceKeys index passes isValidValue, converting the JSON
	 * value to the type that preference uses. Numeric string settings are stored back as decimal
	 * strings, e.g. 2 becomes "2". A value of the wrong JSON type throws and stops the sequence
	 * before apply, flagP and the float window reset, returning false.
	 */
	public final boolean restorePreferences(JSONObject localJson, Context context) {
		boolean result = false;
		if (localJson == null) 
			return false;

		IPreference pref = PreferenceManager.defaultPreference;
		if (pref == null) 
			return false;

		try {
			
			String key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MOHU);
			if (isValidValue(localJson, 16)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MOHU_CONFIG);
			if (isValidValue(localJson, 150)) {
				// The flag string goes through applyMhFlags into the per-position "MH" booleans.
				applyMhFlags(localJson.getString(key), pref);
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CORRECTED1);
			if (isValidValue(localJson, 38)) {
				// When present, this setting is forced to true rather than taken from the JSON.
				pref.putBoolean(key, true);
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KP_TIP_SHOW);
			if (isValidValue(localJson, 39)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MIXENCH_SENTENCE);
			if (isValidValue(localJson, 40)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_JUZI);
			if (isValidValue(localJson, 41)) {
				pref.putBoolean(key, true);
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU);
			if (isValidValue(localJson, 43)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PY26LISTFILTER);
			if (isValidValue(localJson, 44)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PUNCTUATION2);
			if (isValidValue(localJson, 296)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_OFFLINE_VOICE_SCENE);
			if (isValidValue(localJson, 329)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GBK);
			if (isValidValue(localJson, 181)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WORDASSCO);
			if (isValidValue(localJson, 12)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI);
			if (isValidValue(localJson, 151)) {
				// Only a three-character value is used: its first two characters set two separate
				// booleans and the third is ignored here.
				String value = localJson.getString(key);
				if ((value != null) && (value.length() == 3)) {
					char chars[] = value.toCharArray();
					pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_INPUT), (chars[0] - '0') > 0);
					pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_LX), (chars[1] - '0') > 0);
				}
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZICIFREQ);
			if (isValidValue(localJson, 10)) {
				pref.putBoolean(key, true);
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BHCUT);
			if (isValidValue(localJson, 11)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_BIG5);
			if (isValidValue(localJson, 37)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			

			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBPY);
			if (isValidValue(localJson, 42)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}

			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_T9);
			if (isValidValue(localJson, 55)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ADDSPACE);
			if (isValidValue(localJson, 56)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ENSORT);
			if (isValidValue(localJson, 58)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_POPICON);
			if (isValidValue(localJson, 63)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SLIDINGSETTING);
			if (isValidValue(localJson, 64)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
						
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWPRESS);
			if (isValidValue(localJson, 65)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWDRAGLINE);
			if (isValidValue(localJson, 66)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHOWHINT);
			if (isValidValue(localJson, 67)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SOFTINPUT);
			if (isValidValue(localJson, 68)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE);
			if (isValidValue(localJson, 70)) {
				pref.putInt(key, localJson.getInt(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT);
			if (isValidValue(localJson, 152)) {
				pref.putInt(key, localJson.getInt(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPACE2LX);
			if (isValidValue(localJson, 72)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYMASK);
			if (isValidValue(localJson, 73)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FORCE9D);
			// Set to true on every restore, with no validity check.
			pref.putBoolean(key, true);
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EXVIEW);
			if (isValidValue(localJson, 75)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PORTHWRECMODE);
			if (isValidValue(localJson, 45)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LANDHWRECMODE);
			if (isValidValue(localJson, 46)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWSPEED);
			if (isValidValue(localJson, 47)) {
				pref.putInt(key, localJson.getInt(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWCOLORIDX);
			if (isValidValue(localJson, 48)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWBRUSH);
			if (isValidValue(localJson, 49)) {
				pref.putInt(key, localJson.getInt(key));
			}			
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT);
			if (isValidValue(localJson, 155)) {
				// The value is written to one of two preferences depending on sound availability,
				// as putPreferences chose when reading it.
				if (SysInfo.isSoundAvailable()) {
					pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT1), localJson.getBoolean(key));
				} else {
					pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TRACEOPT2), localJson.getBoolean(key));
				}
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE);
			if (isValidValue(localJson, 156)) {
				pref.putInt(key, localJson.getInt(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ARROWCTRL);
			if (isValidValue(localJson, 53)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}			
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HWLIAN);
			if (isValidValue(localJson, 54)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CLOUD_FORECAST);
			if (isValidValue(localJson, 242)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_HANDWRITE_PINYIN_ANNOTATION);
			if (isValidValue(localJson, 294)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SMART_SEARCH_SWITCH);
			if (isValidValue(localJson, 258)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SMART_REPLY);
			if (isValidValue(localJson, 288)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT);
			if (isValidValue(localJson, 83)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUPCIMPORT);
			if (isValidValue(localJson, 106)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AUTOUP);
			if (isValidValue(localJson, 108)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_UPFREQ_5_2);
			if (isValidValue(localJson, 87)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PHRASE_4_SWITCH);
			if (isValidValue(localJson, 121)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CPIDX);
			if (isValidValue(localJson, 125)) {
				pref.putString(key, String.valueOf(localJson.getInt(key)));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SHUANGPIN);
			if (isValidValue(localJson, 91)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPPREFINDEX);
			if (isValidValue(localJson, 157)) {
				pref.putInt(key, localJson.getInt(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SP10PREFINDEX);
			if (isValidValue(localJson, 158)) {
				pref.putInt(key, localJson.getInt(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZISHIYING);
			if (isValidValue(localJson, 182)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_PHRASE_CONFIG);
			if (isValidValue(localJson, 159)) {
				// Only disables phrase groups marked false; groups marked true are not switched on
				// here.
				restorePhraseStates(localJson.getString(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CAP_FIRST_WORD);
			if (isValidValue(localJson, 57)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AUTO_ADD_PUNC);
			if (isValidValue(localJson, 59)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SPACEVOICE);
			if (isValidValue(localJson, 60)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VOICE_SCENE_BAR_SWITCH);
			if (isValidValue(localJson, 264)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TINY_VOICE_ENTRY_BAR_SWITCH);
			if (isValidValue(localJson, 267)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WIFI_AUTO_DOWN);
			if (isValidValue(localJson, 109)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBMODE);
			if (isValidValue(localJson, 97)) {
				pref.putInt(key, localJson.getInt(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_ICON);
			if (isValidValue(localJson, 126)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_FLING);
			if (isValidValue(localJson, 127)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_STICK_LEFT);
			if (isValidValue(localJson, 128)) {
				pref.putString(key, localJson.getString(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_NOTIFICATION);
			if (isValidValue(localJson, 129)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_IS_ALPHA_AUTO);
			if (isValidValue(localJson, 201)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ADJUST_ALPHA_AUTO);
			if (isValidValue(localJson, 307)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
		
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ADJUST_ALPHA_AUTO);
			if (isValidValue(localJson, 306)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_ALPHA_VALUE);
			if (isValidValue(localJson, 202)) {
				pref.putInt(key, localJson.getInt(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_FLOAT_KEYBOARD_ALPHA);
			if (isValidValue(localJson, 304)) {
				pref.putInt(key, localJson.getInt(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_TINYVOICE_ALPHA);
			if (isValidValue(localJson, 305)) {
				pref.putInt(key, localJson.getInt(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WB_CODE_HINT);
			if (isValidValue(localJson, 203)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AUTO_SYN_USERCIKU_IN_WIFI);
			if (isValidValue(localJson, 209)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SUG_LOCAL_SWITCH);
			if (isValidValue(localJson, 223)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			
			key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_INPUT_STATUS_ICON);
			if (isValidValue(localJson, 192)) {
				pref.putBoolean(key, localJson.getBoolean(key));
			}
			
			// Commits the batch, sets Global.flagP and resets the float windows after all writes
			// succeed.
			pref.apply();
			Global.flagP = true;
			FloatWindowManager.getInstance(context).resetAll();
			result = true;
		} catch (JSONException e) {
			result = false;
		}		
		
		return result;
	}
	
	/**
	 * A missing file gives true; otherwise success means PlPhraseImport returned a positive count
	 * under the imeCore lock.
	 */
	private final boolean importPhraseFile(String path) {
		File f = new File(path);
		boolean retVal = true;
		if (f.exists()) {
			synchronized (Global.imeCore) {
				retVal = Global.imeCore.PlPhraseImport(path, true) > 0;
			}
		}
		return retVal;
	}
	
	/**
	 * Reads the group count, then fetches each group under the imeCore lock and records its
	 * position in index. Returns null rather than an empty list when the count is zero or
	 * negative.
	 */
	private static final ArrayList<PhraseGPInfo> getPhraseList() {
		ArrayList<PhraseGPInfo> list = new ArrayList<PhraseGPInfo>();
		int count = Global.imeCore.getPhraseGpCount();
		if (count > 0) {
			synchronized (Global.imeCore) {
				for (int i = 0; i < count; ++i) {
					PhraseGPInfo info = new PhraseGPInfo();
					Global.imeCore.PlPhraseGPGetInfo(info, i);
					info.index = i;
					list.add(info);
				}
			}				
		} else {
			list = null;
		}
		return list;
	}
	
	/**
	 * Groups whose word maps to false are closed with editPhraseGroupSync. Groups missing from the
	 * JSON or marked true are untouched. Empty input gives false. A non-boolean value throws and
	 * stops the loop, giving false. No groups still gives true.
	 */
	private final boolean restorePhraseStates(String jsonStr) {
		boolean retVal = false;
		if (TextUtils.isEmpty(jsonStr)) {
			return false;
		}
		ArrayList<PhraseGPInfo> list = getPhraseList();
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (list != null) {
				for (PhraseGPInfo info : list) {
					if ((info != null) && (json.has(info.word))
							&& (!json.getBoolean(info.word))) {
						info.is_open = false;
						Global.imeCore.editPhraseGroupSync(info, (byte)1, false);
					}
				}
			}
			retVal = true;
		} catch (JSONException e) {
			retVal = false;
		}
		return retVal;
	}
	
	
	/**
	 * Keeps only ctime and, when a "pub" object exists, the mtime and md5 of PUB_PHRASE.RES. A
	 * missing required field throws JSONException and nothing is saved.
	 */
	public final void updateRemoteInfo(String json) {
		if (json == null)
			return ;
		try {
			JSONObject remoteJson = new JSONObject(json);
			JSONObject data = new JSONObject();
			data.put("ctime", remoteJson.getInt("ctime"));
			JSONObject pub = remoteJson.optJSONObject("pub");
			if (pub != null) {
				JSONObject res = pub.getJSONObject("PUB_PHRASE.RES");
				JSONObject phrase = new JSONObject();
				phrase.put("mtime", res.getInt("mtime"));
				phrase.put("md5", res.getString("md5"));
				data.put("PUB_PHRASE.RES", phrase);
			}
			saveRemoteData(data);
		} catch (JSONException e) {			
		}
	}
	
	/**
	 * Returns the saved ctime as a yyyy-MM-dd string, or null when it is missing or not positive.
	 */
	public final String getCtimeString() {
		loadRemoteData();
		JSONObject data = remoteData;
		String ctime = null; 
		if (data != null) {
			int v = data.optInt("ctime");
			if (v > 0) {
				ctime = formatDate(v);
			}
		}
		return ctime;
	}

	/**
	 * Records the md5 of a fresh phrase export against PUB_PHRASE.RES; nothing changes if the
	 * export returns null.
	 */
	public final void syncPhraseRecord() {
		byte[] phraseData = exportPhraseFile();
		if (phraseData != null) {
			char[] chars = SysInfo.md5Hex(phraseData).toCharArray();
			updateFileMd5("PUB_PHRASE.RES", new String(chars));
		}
	}
	
	/**
	 * Updates only an entry that already exists in remoteData. mtime is reset to 0 next to the new
	 * md5 before saving.
	 */
	public final void updateFileMd5(String name, String md5) {
		loadRemoteData();
		JSONObject data = remoteData;
		if (data == null)
			return ;
		JSONObject file = data.optJSONObject(name);
		if (file == null)
			return;
		try {
			file.put("md5", md5);
			file.put("mtime", 0);
			data.put(name, file);
			saveRemoteData(data);
		} catch (JSONException e) {			
		}
	}
	
	/**
	 * time is in seconds. Multiplying by 1000L keeps the product in long; int multiplication would
	 * overflow past about 2.1 million seconds. Month and day are zero-padded: 86400 gives
	 * "1970-01-02" in a UTC time zone.
	 */
	public static final String formatDate(int time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000L);
		
		int m = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the + 1.
		int n = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		
		StringBuilder builder = new StringBuilder();
		builder.append(m);
		builder.append('-');
		if (n < 10) {
			builder.append('0');
		}
		builder.append(n);
		builder.append('-');
		if (d < 10) {
			builder.append('0');
		}
		builder.append(d);
		return builder.toString();
	}
	
	/**
	 * Reads the whole named file as UTF-8 JSON. A missing file, read error or bad JSON all give
	 * null.
	 */
	public static final JSONObject readJsonFile(String name) {
		String localPath = FilesManager.getInstance().getFilePath(name);
		File f = new File(localPath);
		JSONObject localJson = null;
		try {
			FileInputStream stream = new FileInputStream(f);
			byte[] buffer = new byte[stream.available()];
			stream.read(buffer);
			stream.close();
			String jsonStr = new String(buffer, "UTF-8");
			localJson = new JSONObject(jsonStr);
		} catch (Exception e) {
		} 
		return localJson;
	}

	/**
	 * Deletes the three files the backup and restore paths read by name.
	 */
	public final void deleteConfigFiles(){
		File file = new File(FilesManager.getInstance().getFilePath("android.conf"));
		if (file.exists())
			file.delete();
		file = new File(FilesManager.getInstance().getFilePath("pub.conf"));
		if (file.exists())
			file.delete();
		file = new File(FilesManager.getInstance().getFilePath("PUB_PHRASE.RES"));
		if (file.exists())
			file.delete();
	}
	/**
	 * Resets the inherited state, then deletes the config files.
	 */
	private final void clear() {
		localData = null;
		remoteData = null;
		listener = null;
		
		deleteConfigFiles();
	}

	/**
	 * Lists the three part names at fixed positions "0", "1" and "2". buildBackupData renumbers
	 * when a part is skipped, so its slots can differ from these.
	 */
	public String getJsonTags() {
		JSONObject tags = new JSONObject();
		String json = null;
		try {
			JSONObject tag = new JSONObject();
			tag.put("name", JsonTag.getAndroidConfPath());
			tags.put(String.valueOf(0), tag);

			tag = new JSONObject();
			tag.put("name", JsonTag.getPubConfPath());
			tags.put(String.valueOf(1), tag);

			tag = new JSONObject();
			tag.put("name", JsonTag.getPubPhraseResPath());
			tags.put(String.valueOf(2), tag);
			json = tags.toString();
		} catch (JSONException e) {
			json = null;
		}

		return json;
	}

}
