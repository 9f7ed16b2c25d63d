package com.baidu.input.network.util;

/**
 *
 * send net state through this listener
 *
 */
public interface NetworkStateListener {

	/**
	 * When requested from the main thread, both callbacks arrive on it.
	 */
	public void onNetworkConnected();

	public void onNetworkDisconnected();
}
