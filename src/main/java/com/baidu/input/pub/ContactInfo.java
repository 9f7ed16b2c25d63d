/*
 * Stores a contact's display name and up to six sets of string values, one set per numbered slot.
 */
package com.baidu.input.pub;

import java.util.HashSet;

public final class ContactInfo {

	String mName;// 用户名称
	// 号码等信息
	private HashSet<String> values[] = new HashSet[6];

	public final String getName() {
		return mName;
	}

	public final HashSet<String>[] getValues() {
		return values;
	}

	/**
	 * type must be 0–5 or the array access throws. Each slot's set is created on first use and
	 * ignores duplicate values.
	 */
	public final void addValue(byte type, String value) {
		if (values[type] == null) {
			values[type] = new HashSet<String>();
		}

		values[type].add(value);
	}

}
