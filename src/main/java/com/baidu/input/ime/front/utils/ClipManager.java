/*
 * Watches the system clipboard and turns each new non-blank copied text into a clip record, a
 * notification and stored smart-clip state. startMonitoring sets up a primary-clip listener and a
 * local broadcast receiver, and stopMonitoring removes both. onClipChanged runs on every clipboard
 * change. All state is static and shared. The flags notifyOnCopy and captureEnabled apply to the
 * next change only, and lastSource stops the same text from being captured twice. The receiver
 * follows record inserts, edits, deletes and clears made elsewhere; when the tracked clip is
 * deleted or all records are cleared, it dismisses the notification and overwrites the clipboard
 * with a single space.
 */
package com.baidu.input.ime.front.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input.ime.front.clipboard.RecordManager;
import com.baidu.input.ime.front.clipboard.RecordUtils;
import com.baidu.input.ime.front.note.ClipNotificationManager;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.hardkey.DocInvoker;
import com.baidu.input.ime.pubevent.ShowSmartClipEvent;
import com.baidu.input.manager.PreferenceManager;

@SuppressWarnings("deprecation")
public class ClipManager {
	/**
	 * Held as Object and cast where used. While it is non-null, startMonitoring does nothing and
	 * stopMonitoring can tear down.
	 */
	private static Object primaryClipListener;

	private static boolean notifyOnCopy = true;
	private static boolean captureEnabled = true;
	private static boolean editPending = false;
	private static boolean needsSync = false;
	private static String lastSource = null;
	private static String lastContent = null;
	private static String pendingContent = null;
	/**
	 * Long.MIN_VALUE means not yet loaded, so getSmartClipTime reads preference key 160 on first
	 * use; clearSmartClipTime sets it to 0 instead.
	 */
	private static long lastCopyTime = Long.MIN_VALUE;
	private static long pendingTime = Long.MIN_VALUE;
	@SuppressWarnings("unused")
	private static long lastSaveTime = 0;
	private static boolean receiverRegistered = false;

	private static BroadcastReceiver recordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("INSERT_RECORD".equals(action) || "EDIT_RECORD".equals(action)) {
				Record note = (Record) intent.getParcelableExtra("extra_note");
				if (note != null) {
					// An insert or edit whose source equals the last captured text marks the smart
					// clip as pending (needsSync) and clears editPending.
					if (TextUtils.equals(lastContent, note.getSource())) {
						editPending = false;
						needsSync = true;
					}
				}
			} else if ("DELETE_RECORDS".equals(action)) {
				// Deletions are checked only while a clipboard text is being tracked.
				if (!TextUtils.isEmpty(lastSource)) {
					Parcelable[] parcelables = intent
							.getParcelableArrayExtra("extra_notes");
					if (parcelables != null && parcelables.length > 0) {
						Record[] notes = new Record[parcelables.length];
						for (int i = 0; i < notes.length; i++) {
							notes[i] = (Record) parcelables[i];
						}
						for (Record note : notes) {
							if (note.isClipRecord()
									&& TextUtils.equals(lastSource,
											note.getSource())) {
								ClipNotificationManager.getInstance(context).dismissNotification();
								lastSource = null;
								// Replaces the clipboard with a space. The change event this
								// causes finds blank text, so no record is stored, and lastSource
								// becomes " ".
								ClipUtils.copyText(context, " ");
								break;
							}
						}
					}
				}
			} else if ("CLEAN_RECORDS".equals(action)) {
				ClipNotificationManager.getInstance(context).dismissNotification();
				lastSource = null;
				ClipUtils.copyText(context, " ");
			}
		}
	};

	public static void setNotifyOnCopy(boolean enable) {
		notifyOnCopy = enable;
	}

	public static void setCaptureEnabled(boolean enable) {
		captureEnabled = enable;
	}

	public static void setEditPending(boolean enable) {
		editPending = enable;
	}

	// Called when the primary clip changes; stores new non-blank text as a record.
	@SuppressWarnings("NewApi")
	private static void onClipChanged(final Context context) {
		CharSequence seq = ClipUtils.getClipText(context);
		String text = null;
		if (seq != null) {
			text = seq.toString();
			// Dispatched before the blank and repeat checks, so it runs on every change that has
			// text.
			DocInvoker.getInstance().dispatchCommand(text, 1);
		}
		// Example: copying "abc" twice in a row: the second time lastSource already equals "abc",
		// so no notification, record or smart-clip event follows.
		if (!isBlank(text) && !TextUtils.equals(lastSource, text)) {
			if (captureEnabled) {
				if (notifyOnCopy) {
					ClipNotificationManager.getInstance(context).showNotification(text, true);
				} else {
					ClipNotificationManager.getInstance(context).showNotification(text, false);
				}
				Record toSave = RecordUtils.createRecord(text);
				toSave.setClipRecord(true);
				// Stays false until a matching INSERT_RECORD or EDIT_RECORD broadcast sets it
				// again, so hasPendingSmartClip is false until then.
				needsSync = false;
				RecordManager.getInstance(context).insertNote(toSave);
				long time = System.currentTimeMillis();
				PreferenceManager.defaultPreference
						.putLong(160, time)
						.putString(212, text)
						.apply();
				lastContent = text;
				lastCopyTime = time;
				lastSaveTime = time;
			}
			// Runs even when capture is disabled, so the smart-clip content and event still update
			// without a record being saved.
			PreferenceManager.mmkvPreference
					.putString("smart_clip_content", text)
					.putLong("smart_clip_time",
							System.currentTimeMillis())
					.apply();
			RxBus.get()
					.post(new ShowSmartClipEvent(false, true));
		}
		// Runs for every change, blank ones included. Resetting both flags to true means
		// setNotifyOnCopy(false) or setCaptureEnabled(false) affects only the next clipboard
		// change.
		lastSource = text;
		notifyOnCopy = true;
		captureEnabled = true;
	}

	private static boolean isBlank(String text) {
		return text == null || TextUtils.isEmpty(text.trim());
	}

	public static boolean hasPendingSmartClip() {
		// Needs both a matching record broadcast and a copy time that was stored and not cleared.
		return needsSync && getSmartClipTime() > 0;
	}

	public static void clearSmartClipTime() {
		lastCopyTime = 0;
		PreferenceManager.defaultPreference
				.remove(160).apply();
	}

	public static long getSmartClipTime() {
		if (Long.MIN_VALUE == lastCopyTime) {
			lastCopyTime = PreferenceManager.defaultPreference
					.getLong(160, 0);
		}
		return lastCopyTime;
	}

	public static String getSmartClipContent() {
		if (lastContent != null) {
			return lastContent;
		}
		// The "" default is cached too, so the preference is read at most once while lastContent
		// stays non-null.
		lastContent = PreferenceManager.defaultPreference.getString(
				212, "");
		return lastContent;
	}

	public static void setPendingSource(String source) {
		// Null or empty sources are ignored and the earlier pending values are kept.
		if (!TextUtils.isEmpty(source)) {
			pendingContent = source;
			pendingTime = System.currentTimeMillis();
			PreferenceManager.defaultPreference
					.putString(214,
							pendingContent)
					.putLong(213, pendingTime)
					.apply();
		}
	}

	@SuppressLint("NewApi")
	public static void startMonitoring(final Context context) {
		boolean smartClip = ClipboardConfig.getInstance().isSmartClipEnabled();
		if (!smartClip) {
			return;
		}
		// A second call while monitoring is active does nothing.
		if (primaryClipListener == null) {
			primaryClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
				@Override
				public void onPrimaryClipChanged() {
					onClipChanged(context);
				}
			};
			if (primaryClipListener instanceof ClipboardManager.OnPrimaryClipChangedListener) {
				ClipboardManager cm = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null) {
					// If registration fails, the error is swallowed; the listener field stays set
					// and the record receiver is still registered below.
					try {
						cm.addPrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) primaryClipListener);
						ClipNotificationManager.getInstance(context).register();
					} catch (Exception e) {
					}
				}
			}
			registerRecordReceiver(context);
		}
	}

	private static void registerRecordReceiver(final Context context) {
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("INSERT_RECORD");
			filter.addAction("EDIT_RECORD");
			filter.addAction("DELETE_RECORDS");
			filter.addAction("CLEAN_RECORDS");
			LocalBroadcastManager.getInstance(context).registerReceiver(
					recordReceiver, filter);
			receiverRegistered = true;
		}
	}

	private static void unregisterRecordReceiver(final Context context) {
		if (receiverRegistered) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					recordReceiver);
			receiverRegistered = false;
		}
	}

	@SuppressLint("NewApi")
	public static void stopMonitoring(final Context context) {
		// Tears down only when a listener is set; the record receiver is unregistered here too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && primaryClipListener != null) {
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.removePrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) primaryClipListener);
			primaryClipListener = null;
			ClipNotificationManager.getInstance(context).unRegister();
			unregisterRecordReceiver(context);
		}
	}
}
