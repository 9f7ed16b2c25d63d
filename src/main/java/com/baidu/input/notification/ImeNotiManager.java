/*
 * Process-wide registry that posts notifications through the system NotificationManager and
 * remembers each BaseNotiConfig by id, so later updates and cancels reach the same config. Ids are
 * handed out from an incrementing counter, and all mutating methods are synchronized on the
 * instance.
 */
package com.baidu.input.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseArray;

import com.baidu.input.pub.Global;

/***
 * 负责通知的托管类
 * 
 * 
 */
public class ImeNotiManager {
	private volatile static ImeNotiManager instance = null;

	/**
	 * Holds the last id issued; add hands out nextId + 1, so the first id is 1001, and clean
	 * resets the counter.
	 */
	private volatile int nextId = 1000;
	private SparseArray<BaseNotiConfig> configs;
	private NotificationManager notificationManager;

	private ImeNotiManager() {
		this.configs = new SparseArray<BaseNotiConfig>();
		if (notificationManager == null)
			notificationManager = (NotificationManager) Global.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static ImeNotiManager getInstance() {
		if (instance == null) {
			synchronized (ImeNotiManager.class) {
				if (instance == null)
					instance = new ImeNotiManager();
			}
		}
		return instance;
	}

	/**
	 * 通过notiId获取Config
	 */
	public BaseNotiConfig getConfig(int notiId) {
		return configs.get(notiId);
	}

	/**
	 * 增加通知
	 */
	public synchronized int addNotification(BaseNotiConfig noti) {
		int notiId = nextId + 1;
		// The notification is posted before it is recorded, so a failing build leaves no entry for
		// the id.
		notificationManager.notify(notiId, noti.buildNotification(notiId));
		configs.put(notiId, noti);
		nextId = notiId;
		return nextId;
	}

	/**
	 * 通知更新
	 */
	public synchronized int updateNotification(int id, BaseNotiConfig noti) {
		int pos = configs.indexOfKey(id);
		if (pos < 0) {
			// addNotification never issues 1000, so this value signals an unknown id.
			return 1000;
		}
		notificationManager.notify(id, noti.buildNotification(id));
		configs.put(id, noti);
		return id;
	}

	/**
	 * 取消通知
	 */
	public synchronized void cancel(int notiId) {
		// The system notification is cancelled even when the id is not tracked.
		notificationManager.cancel(notiId);
		BaseNotiConfig config = configs.get(notiId);
		if (config != null) {
			config.clearListener();
			configs.remove(notiId);
		}
	}

	public synchronized void clean() {
		final int count = configs.size();
		BaseNotiConfig noti;
		for (int i = 0; i < count; i++) {
			int key = configs.keyAt(i);
			noti = configs.valueAt(i);
			if (noti != null)
				noti.clearListener();
			notificationManager.cancel(key);
		}
		configs.clear();
		nextId = 1000;
	}
}
