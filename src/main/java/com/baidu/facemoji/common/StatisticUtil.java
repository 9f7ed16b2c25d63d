/*
 * Sends usage statistics from worker threads. uploadUU reports the enabled subtypes, whether this
 * IME is the default, the caller's priority and the screen diagonal. It does this once per 8-hour
 * bucket, and a later upload in the same bucket goes out only for a higher priority.
 * reportDailyInformaion sends the current language at most once per day. Both do nothing unless
 * AppContextHolder.enabled is set, and both keep their last-run bucket in
 * SimejiMultiProcessPreference so the limit survives restarts.
 */
package com.baidu.facemoji.common;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.facemoji.input.dictionary.facilitator.DictionaryLoader;
import com.baidu.facemoji.subtype.Subtype;
import com.baidu.facemoji.subtype.SubtypeManager;
import com.baidu.simeji.common.statistic.ActionStatistic;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.statistic.UUStatistic;
import com.baidu.simeji.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.SimejiMultiProcessPreference;
import com.baidu.simeji.util.DebugLog;
import com.baidu.AppContextHolder;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticUtil {

    public static final String TAG = "Statistic";

    /**
     * Within one 8-hour bucket an upload is allowed only if its priority is higher than the last
     * one. So a commit-text upload can follow a keyboard one, but not the reverse.
     */
    public static final int PRIORITY_PULL_KEYBOARD = 30;
    public static final int PRIORITY_COMMIT_TEXT = 40;

    /**
     * Non-final switch that only gates the debug log lines below.
     */
    public static boolean DEBUG = false;

    private static JSONArray BATCH_ACTIONS;
    private static final int BATCH_MAX_COUNT = 100;
    private static final ReentrantLock LOCK = new ReentrantLock();

    // uu 上传优先级: 30 弹出键盘; 40 上屏时
    private static long lastUploadTime = 0;
    private static int lastUploadPriority = PRIORITY_PULL_KEYBOARD;

    /**
     * Synchronized on the class, so the check and claim of bucket and priority cannot interleave
     * with the worker's updates, which lock the same monitor.
     */
    public static synchronized void uploadUU(final int priority) {
        if (AppContextHolder.enabled) {
            // Zero means not yet loaded, or cleared after a failed upload, so the saved bucket is
            // read lazily.
            if (lastUploadTime == 0) {
                lastUploadTime = SimejiMultiProcessPreference.getLongPreference(AppContextHolder.sContext, "key_uu_upload", 0);
            }
            // PRIORITY_PULL_KEYBOARD doubles as the not-loaded marker, so the saved priority is
            // re-read whenever memory holds 30.
            if (lastUploadPriority == PRIORITY_PULL_KEYBOARD) {
                lastUploadPriority = SimejiMultiProcessPreference.getIntPreference(AppContextHolder.sContext, "key_uu_priority", PRIORITY_PULL_KEYBOARD);
            }
            // 每8小时一个周期
            final long time = System.currentTimeMillis() / (8 * 60 * 60 * 1000) * (8 * 60 * 60 * 1000);
            // A new bucket resets the stored priority, so any priority, even 30, uploads once.
            if (lastUploadTime != time) {
                lastUploadPriority = PRIORITY_PULL_KEYBOARD;
                SimejiMultiProcessPreference.saveIntPreference(AppContextHolder.sContext, "key_uu_priority", PRIORITY_PULL_KEYBOARD);
            } else {
                // Same bucket: a saved 40 ignores a later 30 or 40, while a saved 30 lets 40
                // through.
                if (priority <= lastUploadPriority) {
                    if (DEBUG) {
                        Logger.d(TAG, "Ignore priority:" + priority);
                    }
                    return;
                }
            }

            if (DEBUG) {
                Logger.d(TAG, "Upload uu of priority:" + priority);
            }
            // Claimed in memory before the async send, so further calls in this bucket are
            // filtered while it runs.
            lastUploadTime = time;
            lastUploadPriority = priority;
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Context context = AppContextHolder.sContext;
                    List<Subtype> subtypes = SubtypeManager.getEnableSubtypes();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        for (Subtype s : subtypes) {
                            jsonArray.put(s.getLocaleValue());
                        }
                        jsonObject.put("subtypeList", jsonArray);

                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // True when this IME is both enabled and current.
                        boolean isDefaultIme = (UncachedInputMethodManagerUtils.isThisImeEnabled(context, imm)
                                && UncachedInputMethodManagerUtils.isThisImeCurrent(context, imm));
                        jsonObject.put("isDefault", isDefaultIme);

                        jsonObject.put("priority", priority);

                        float size = computeScreenSize(context);
                        jsonObject.put("physicalSize", size);

                        String extra = jsonObject.toString();
                        StatisticManager.saveLastUuExtra(context, extra);
                        UUStatistic.send(context, extra);
                        // The bucket and priority are saved only after send returns. Any
                        // exception clears the in-memory values, so a later call re-reads and retries.
                        synchronized (StatisticUtil.class) {
                            // Resetting the in-memory priority to 30 makes the next call re-read
                            // the priority just saved to preferences.
                            lastUploadTime = time;
                            SimejiMultiProcessPreference.saveLongPreference(context, "key_uu_upload", time);
                            lastUploadPriority = PRIORITY_PULL_KEYBOARD;
                            SimejiMultiProcessPreference.saveIntPreference(context, "key_uu_priority", priority);
                        }
                    } catch (Exception e) {
                        synchronized (StatisticUtil.class) {
                            lastUploadTime = 0;
                            lastUploadPriority = PRIORITY_PULL_KEYBOARD;
                        }
                        android.util.Log.w(TAG, "UploadUU Failed.");
                    }
                }
            });
        }
    }

    /**
     * Returns the diagonal in inches as sqrt((width/xdpi)^2 + (height/ydpi)^2). For example,
     * 1080x1920 px at 480 dpi gives 2.25 and 4.0 inches, for a diagonal of about 4.59.
     */
    public static float computeScreenSize(Context mContext) {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float screenSize = 0f;
        // getRealSize exists from API 17 and counts system decorations. Older devices fall back to
        // DisplayMetrics pixels, which can be smaller.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            manager.getDefaultDisplay().getRealSize(point);
            screenSize = (float) Math.sqrt(point.x /metrics.xdpi * point.x /metrics.xdpi + point.y /metrics.ydpi * point.y /metrics.ydpi);
        } else {
            screenSize = (float) Math.sqrt(metrics.widthPixels /metrics.xdpi * metrics.widthPixels /metrics.xdpi + metrics.heightPixels /metrics.ydpi * metrics.heightPixels /metrics.ydpi);
        }
        return screenSize;
    }

    // 每半小时
    private static final long DURATION_INSTALL_REAL_LOG = 1800000;
    // 每半小时
    private static final long DURATION_UPDATE_REAL_LOG = 1800000;
    private static final int EVENT_CURRENT_LANGUAGE = 210023;
    
    public static void reportDailyInformaion(final Context context){
		if (AppContextHolder.enabled) {
			long oldData = SimejiMultiProcessPreference.getLongPreference(context, "key_skin_information", 0);
			// Floors now to a UTC day boundary, a multiple of 86,400,000 ms.
			long newData = System.currentTimeMillis() / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000);
			if (oldData != newData) {
				// Saved before the task runs, so a failure inside reportCurrentLanguage is not
				// retried until the next day.
				SimejiMultiProcessPreference.saveLongPreference(context, "key_skin_information", newData);
				WorkerThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						reportCurrentLanguage();
					}
				});

			}
		}
	}
    
	private static void reportCurrentLanguage(){
		String locale  = SubtypeManager.getCurrentSubtype().getLocaleValue();
		// 1 only when the loader reports status 1 for the current subtype. The same flag fills
		// both trailing fields, e.g. "<locale>|1|1" or "<locale>|0|0".
		int hasDic = DictionaryLoader.getStatus(SubtypeManager.getCurrentSubtype()) == 1 ? 1 : 0;
		sendEventImmediately(EVENT_CURRENT_LANGUAGE, locale + "|" + hasDic + "|" + hasDic);
	}
	
	private static void sendEventImmediately(int event, String desc) {
        if(DEBUG){
            DebugLog.d(TAG, "event:" + event + ",desc:" + desc);
        }
        // onlyCount always returns false, so these events are recorded with isCount false.
        writeStatistic(event, desc, onlyCount(event));
    }
	
    private static void writeStatistic(int event, String desc, boolean isCount) {
        // Non-positive event ids are dropped. Otherwise the event is recorded, and both the action
        // and UU statistics are flushed right away.
        if (event > 0) {
            ActionStatistic.onEvent(AppContextHolder.sContext, event, desc, isCount);
            ActionStatistic.send(AppContextHolder.sContext, false);
            UUStatistic.send(AppContextHolder.sContext);
        }
    }

    private static boolean onlyCount(int event) {
        return false;
    }
	
}
