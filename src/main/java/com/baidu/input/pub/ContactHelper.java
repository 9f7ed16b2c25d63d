/*
 * Keeps one process-wide ContactHelper built from the application context. Each getContacts call
 * reloads all contacts into a single reused map.
 */
package com.baidu.input.pub;

import android.content.Context;

import java.util.HashMap;

public final class ContactHelper {

	private static ContactHelper instance;
	private ContactAPI contactAPI;

	public static boolean loaded = false;

	public static String[] indexLabels;

	private HashMap<String, ContactInfo> contactCache;

	private ContactHelper(Context context) {
		contactAPI = new ContactAPI(context);
	}

	/**
	 * Creation is guarded by the class lock. indexLabels is rebuilt on every call as six strings,
	 * "0" through "5".
	 */
	public static final ContactHelper getInstance(Context context) {
		synchronized (ContactHelper.class) {
			if (instance == null) {
				instance = new ContactHelper(context.getApplicationContext());
			}

			indexLabels = new String[6];
			for (int i = 0; i < 6; ++i) {
				indexLabels[i] = String.valueOf(i);
			}
		}
		return instance;
	}

	/**
	 * Returns the same map object each time, cleared and refilled, so a map held from an earlier
	 * call changes with the next call.
	 */
	public final HashMap<String, ContactInfo> getContacts() {
		if (contactCache == null) {
			contactCache = new HashMap<String, ContactInfo>();
		} else {
			contactCache.clear();// 每次调用之前都要清空一次列表
		}

		contactAPI.loadContactInfo(contactCache);

		return contactCache;
	}

	/**
	 * Drops the cache; the next getContacts call builds a new map.
	 */
	public final void clear() {
		if (contactCache != null) {
			contactCache.clear();
		}
		contactCache = null;
	}
}
