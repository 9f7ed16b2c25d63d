/*
 * Carries one suggestion log record: callers fill its public fields, and the get_ methods expose
 * them under snake_case names. A static editor string is shared by all records.
 */
package com.baidu.input.ime.cloudinput;

public class CloudLog {
	/**
	 * Log kinds; each INDEX value below equals its matching LOGTYPE minus two, so request logs get
	 * no slot.
	 */
	public static final int LOGTYPE_REQ_SUG = 1;
	public static final int LOGTYPE_SHOW_SUG = 2;
	public static final int LOGTYPE_CLICK_SUG = 3;
	public static final int LOGTYPE_CLICK_CARD = 4;

	public int sugLogType;
	public int editorId;
	public int type;
	public int sourceId;
	public String word;
	public String packageId;
	public String requestCode;
	private static String editorString;

	/**
	 * Length of arrays indexed by the INDEX constants 0 to 2.
	 */
	public static final int ARRAY_COUNT = 3;

	public static final int INDEX_SHOW_SUG = 0;
	public static final int INDEX_CLICK_SUG = 1;
	public static final int INDEX_CLICK_CARD = 2;

	public int get_sug_log_type() {

		return sugLogType;
	}

	public int get_input_id() {

		return editorId;
	}

	public int get_click_type() {

		return type;
	}

	public int get_sug_source_id() {

		return sourceId;
	}

	public String get_pkg_name() {

		return packageId;
	}

	public String get_sug_word() {

		return word;
	}

	/**
	 * Returns requestCode, just as get_input_id returns editorId.
	 */
	public String get_input_inline() {

		return requestCode;
	}

	public static final String getEditorString() {
		return editorString;
	}

	public static final void setEditorString(String string) {
		editorString = string;
	}

	@Override
	public String toString() {

		return "sugLogType=" + sugLogType + ","
				+ "packageId=" + packageId + ","
				+ "editorId=" + editorId + ","
				+ "type=" + type + ","
				+ "word=" + word + ","
				+ "sourceId=" + sourceId + ","
				+ "requestCode=" + requestCode + "\n";
	}
}
