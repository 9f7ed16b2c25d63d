package com.baidu.input.network.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.network.freenetflow.FreeNetFlowHelper;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

/**
 * broad cast receiver for network state<br>
 * the network state is detected on a separate detection thread
 *
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	private static NetworkStateReceiver receiver = null;

	/**
	 * thread on which the network state is detected
	 */
	private static HandlerThread detectorThread = null;

	/**
	 * handler of the detection thread
	 */
	private static Handler detectorHandler = null;
	private static Handler mainHandler = null;

	/*
	 * **********************************************************************
	 * handler network state change event and process broad cast
	 * ************************************************************
	 */

	/**
	 * register the receiver
	 * 
	 * @param context
	 *            current context
	 * @return true if this is the first time to register
	 */
	public static boolean registerReceiver(Context context) {
		// Only the first call sets up the handlers and thread; later calls change nothing and
		// return false.
		if (receiver != null)
			return false;

		mainHandler = new Handler(Looper.getMainLooper());

		detectorThread = new HandlerThread("ime_network_detector", Process.THREAD_PRIORITY_BACKGROUND);
		detectorThread.start();
		Looper looper = detectorThread.getLooper();
		detectorHandler = new Handler(looper);

		receiver = new NetworkStateReceiver();
		IntentFilter filter = new IntentFilter();
		//检测网络状态放在子线程中
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Passing detectorHandler makes onReceive run on the detector thread instead of the main
		// thread.
		context.registerReceiver(receiver, filter, null, detectorHandler);

		return true;
	}

	/**
	 * request net work state.
	 *
	 * @param listener send net state to listener on main thread
	 */
	public static void requestNetworkState(final NetworkStateListener listener) {
		// Requires registerReceiver to have run, since detectorHandler and mainHandler are
		// assigned only there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (listener == null) {
				throw new IllegalArgumentException(
						"you must set listener on main thread when get net state!");
			}

			// Detection is moved off the main thread, and the result is posted back to the main
			// thread for the listener.
			detectorHandler.post(new Runnable() {
				@Override
				public void run() {
					if (NetworkStateUtils.updateNetworkState(Global.getContext())) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onNetworkConnected();
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onNetworkDisconnected();
							}
						});
					}
				}
			});
		} else {
			// Off the main thread, detection runs synchronously on the caller's thread, and the
			// listener is called there too.
			if (listener == null) {
				// only get status, won't send it to the listener
				requestNetworkStateDirectly();
			} else {
				if (NetworkStateUtils.updateNetworkState(Global.getContext())) {
					listener.onNetworkConnected();
				} else {
					listener.onNetworkDisconnected();
				}
			}
		}
	}
	
	/**
	 * request network state from outside
	 * @return true if network is connected
	 */
	public static boolean requestNetworkStateDirectly() {
		return NetworkStateUtils.updateNetworkState(Global.getContext());
	}

	/**
	 * unregister the receiver and stop the detection thread
	 * 
	 * @param context
	 *            current context
	 * @return true
	 */
	public static boolean unregisterReceiver(Context context) {
		// Any failure, such as a receiver that was never registered, is swallowed, and the result
		// is always true.
		try {
			context.unregisterReceiver(receiver);
			receiver = null;
			if (RomUtil.isSdkAtLeast19()) {
				// quitSafely lets messages already due finish before the looper stops; older
				// platforms only have quit.
				detectorThread.quitSafely();
			} else {
				detectorThread.quit();
			}
		} catch (Exception e) {
			// ignored
		}
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ActionLogger.getInstance().addCount(710);

			// Refreshes the type and level only; the connection code, proxy and VPN flag are left
			// as they were.
			NetworkStateUtils.refreshNetworkType(context);
			// Runs after the refresh, so the level is read afterwards.
			ReqManager.activateLevel(Global.networkType);
			FreeNetFlowHelper.getInstance().invalidate();
		}
	}
}
