/*
 * Derives the device's connection state from ConnectivityManager, TelephonyManager, the network
 * interface list and /proc, and stores it in static ImeBaseGlobal fields that the is...Network
 * checks read back. updateNetworkState runs three steps in order. getNetworkTypeCode sets the
 * connection code and proxy, refreshNetworkType maps the name from getNetworkTypeName to
 * networkType through a lazily loaded name|code table, and updateVpnState sets the VPN flag. The
 * quick variants skip the table lookup and the VPN scan.
 */
package com.baidu.input.network.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.input.imebase.R;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.ActionLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

/**
 * Util for network state<br>
 */
public class NetworkStateUtils {

	/**
	 * Parallel arrays parsed once from the resource array on the first refreshNetworkType call;
	 * the name at an index pairs with the code string at the same index, and both stay cached for
	 * the process.
	 */
	public static String[] networkTypeNames;
	public static String[] networkTypeCodes;

	/**
	 * Gets the connectivity manager
	 *
	 * @param context
	 *            Context
	 * @return ConnectivityManager
	 */
	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Gets the state of Wi-Fi
	 *
	 * @param context
	 *            Context
	 * @return boolean
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = getConnectivityManager(context);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only an active connection that is Wi-Fi and fully connected counts; a connecting or
		// absent network gives false.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
				&& networkInfo.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * dig up network connect info and update it to the global state
	 *
	 * @param context
	 *            current context
	 * @return true if the network is connected
	 */
	public static boolean updateNetworkState(Context context) {
		// Without INTERNET permission both global fields are zeroed, so isNetworkConnected reports
		// false until a later successful update.
		if (context.checkPermission(
				Manifest.permission.INTERNET,
				android.os.Process.myPid(),
				android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			// can't access network and refresh current network type
			ImeBaseGlobal.netConnectionCode = 0;
			ImeBaseGlobal.networkType = 0;
			return false;
		}

		// update network type first
		ImeBaseGlobal.netConnectionCode = getNetworkTypeCode(context);
		// then update network type code
		boolean refreshed = refreshNetworkType(context);
		// at last update the VPN state
		updateVpnState();
		
		// -1 means error
		return ImeBaseGlobal.netConnectionCode != (byte) -1 && refreshed;
	}

	/**
	 * @return true if network is low speed
	 */
	public static boolean isLowSpeedNetwork() {
		// These networkType values come from refreshNetworkType: 1 and 2 from the low-speed code
		// groups, 3 from the fast group or a name absent from the table, 4 from code 2, and 0
		// otherwise.
		return ImeBaseGlobal.networkType == 1 || ImeBaseGlobal.networkType == 2;
	}

	/**
	 * @return true if network is fast
	 */
	public static boolean isFastNetwork() {
		return ImeBaseGlobal.networkType == 3;
	}

	/**
	 *
	 * @return true if network is of the special type
	 */
	public static boolean isSpecialNetwork() {
		return ImeBaseGlobal.networkType == 4;
	}

	/**
	 *
	 * @return network is connected
	 */
	public static boolean isNetworkConnected() {
		return ImeBaseGlobal.networkType != 0;
	}

	/*
	 * ****************************************************************
	 * implementation from network manager
	 * ************************************************
	 */
	/**
	 * get network type through current connection state
	 */
	private static byte getNetworkTypeCode(Context context) {
		// get connectivity state
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] network = new NetworkInfo[1];
			network[0] = cm.getActiveNetworkInfo();

			if (network[0] == null) {
				// no network connected
				return 0;
			}

			// Codes produced are 0 for no or unavailable network, 2 for roaming, 3 for connected
			// Wi-Fi and 1 for any other connected or connecting network; a BLOCKED network keeps 0
			// and only records a counter when the previous code was positive.
			byte code = 0;
			if (network[0].isAvailable()) {
				boolean isWifi = network[0].getType() == ConnectivityManager.TYPE_WIFI;
				if (network[0].isRoaming()) {
					// roaming
					code = 2;
				} else if (network[0].isConnectedOrConnecting()) {
					// connected
					code = (byte) (isWifi ? 3 : 1);
				} else if (network[0].getDetailedState() == NetworkInfo.DetailedState.BLOCKED
						&& ImeBaseGlobal.netConnectionCode > 0) {
					ActionLogger.getInstance().addCount(556);
				}
			}

			// reset the proxy settings when there is no proxy
			if (code <= 0 || code >= 3
					|| updateProxySettings(network[0])) {
				// Reached for codes 0 and 3 without consulting updateProxySettings, because the ||
				// short-circuits; for codes 1 and 2 the host and port it stored survive only when
				// it reports a proxy.
				ImeBaseGlobal.proxyHost = null;
				ImeBaseGlobal.proxyPort = 0;
			}
			return code;
		} catch (Exception e) {
			// returns unknown
		}

		return 0;
	}

	/**
	 * @param currentConnection
	 *            current network connection
	 * @return true if connect without proxy
	 */
	private static boolean updateProxySettings(
			NetworkInfo currentConnection) {
		// Returns true for "no proxy" so callers clear the globals; false means proxyHost and
		// proxyPort now hold the proxy to use.
		boolean nonProxy = false;
		if (currentConnection == null) {
			return true;
		}

		if (currentConnection.getExtraInfo() != null) {
			// The system default proxy is stored before the APN is examined, so the no-proxy
			// branches also leave it set until the caller clears it.
			ImeBaseGlobal.proxyHost = Proxy.getDefaultHost();
			ImeBaseGlobal.proxyPort = Proxy.getDefaultPort();
			// The APN is lowercased first, so prefix matches ignore case; a wap-style prefix keeps
			// the default host but forces port 80, while a net-style prefix means no proxy.
			String apn = currentConnection.getExtraInfo().toLowerCase(
					Locale.US);
			if (apn.startsWith("cmwap") || apn.startsWith("uniwap")
					|| apn.startsWith("3gwap") || apn.startsWith("ctwap")) {
				ImeBaseGlobal.proxyPort = 80;
			} else if (apn.startsWith("cmnet") || apn.startsWith("uninet")
					|| apn.startsWith("ctnet") || apn.startsWith("3gnet")) {
				nonProxy = true;
			} else if (ImeBaseGlobal.proxyHost != null && ImeBaseGlobal.proxyHost.length() > 0) {
				// With an unrecognised APN, a non-empty default host keeps the proxy and returns
				// false; these two hosts also get port 80, while others keep the default port.
				if ("10.0.0.172".equals(ImeBaseGlobal.proxyHost.trim())) {
					ImeBaseGlobal.proxyPort = 80;
				} else if ("10.0.0.200".equals(ImeBaseGlobal.proxyHost.trim())) {
					ImeBaseGlobal.proxyPort = 80;
				}
			} else {
				nonProxy = true;
			}
		} else {
			nonProxy = true;
		}
		return nonProxy;
	}

	/**
	 * @param context
	 *            current context
	 * @return true if the network type was refreshed
	 */
	public static boolean refreshNetworkType(Context context) {
		try {
			String typeName = getNetworkTypeName(context);
			// A null or empty name means no usable connection, so both level fields are cleared
			// and false is returned.
			if (typeName == null || typeName.length() <= 0) {
				ImeBaseGlobal.networkType = 0;
				ImeBaseGlobal.isLowestNetLevel = false;
				return false;
			}

			typeName = typeName.toLowerCase(Locale.US);
			byte networkTypeCode = 12;

			if (networkTypeNames == null || networkTypeCodes == null) {
				// each entry is formatted as name|code
				String[] types = context.getResources().getStringArray(R.array.ap);
				networkTypeNames = new String[types.length];
				networkTypeCodes = new String[types.length];

				byte i = 0;
				for (byte j = 0; j < types.length; ++j) {
					String[] value = types[j].split("\\|");
					networkTypeNames[i] = value[0];
					networkTypeCodes[i] = value[1];
					++i;
				}
			}

			// Exact match against the lowercased name, so table names must be lowercase to ever
			// match.
			byte index = 0;
			for (; index < networkTypeNames.length; ++index) {
				if (typeName.equals(networkTypeNames[index])) {
					networkTypeCode = (byte) Integer
							.parseInt(networkTypeCodes[index]);
					break;
				}
			}

			// A name missing from the table keeps code 12 and level 3; a found name starts at 0
			// and is raised only if its code is in a group below, e.g. a found entry with code 2
			// ends at level 4.
			if (index == networkTypeNames.length) {
				ImeBaseGlobal.networkType = 3;
			} else {
				ImeBaseGlobal.networkType = 0;
			}

			if (networkTypeCode == 0 || networkTypeCode == 1
					|| networkTypeCode == 5 || networkTypeCode == 7
					|| networkTypeCode == 8 || networkTypeCode == 9
					|| networkTypeCode == 11 || networkTypeCode == 24
					|| networkTypeCode == 25 || networkTypeCode == 26
					|| networkTypeCode == 27 || networkTypeCode == 28) {
				ImeBaseGlobal.networkType = 1;
			}

			if (networkTypeCode == 3 || networkTypeCode == 4
					|| networkTypeCode == 29 || networkTypeCode == 30
					|| networkTypeCode == 31 || networkTypeCode == 32
					|| networkTypeCode == 33 || networkTypeCode == 34
					|| networkTypeCode == 35 || networkTypeCode == 36
					|| networkTypeCode == 37 || networkTypeCode == 38) {
				ImeBaseGlobal.networkType = 2;
			}

			if (networkTypeCode == 47 || networkTypeCode == 48
					|| networkTypeCode == 49 || networkTypeCode == 50) {
				ImeBaseGlobal.networkType = 3;
			}

			if (networkTypeCode == 2) {
				ImeBaseGlobal.networkType = 4;
			}

			// isLowestNetLevel mirrors level 1 only; netTypeCode keeps the raw code, which is 12
			// when the name was not found.
			ImeBaseGlobal.isLowestNetLevel = ImeBaseGlobal.networkType == 1;
			ImeBaseGlobal.netTypeCode = networkTypeCode;
		} catch (Exception e) {
			ImeBaseGlobal.networkType = 0;
			ImeBaseGlobal.isLowestNetLevel = false;
			return false;
		}
		return true;
	}

	/**
	 * refresh the state of VPN
	 */
	private static void updateVpnState() {
		try {
			// An interface that is up and whose name contains "tun0" or "ppp0" marks a VPN; an
			// exception while listing leaves the previous flag unchanged.
			Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
			while (iterator.hasNext()) {
				NetworkInterface intf = iterator.next();
				if (intf.isUp() && !TextUtils.isEmpty(intf.getName()) && (intf.getName().contains("tun0")
						|| intf.getName().contains("ppp0"))) {
					ImeBaseGlobal.isVpnConnected = true;
					return;
				}
			}
			ImeBaseGlobal.isVpnConnected = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * get network type through current connection state
	 */
	public static byte getNetworkTypeCodeQuick(Context context) {
		// get connectivity state
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();

			if (network == null) {
				// no network connected
				return 0;
			}

			// Gives the same codes as getNetworkTypeCode (0, 1, 2, 3), but without the BLOCKED
			// counter or any proxy update.
			if (network.isAvailable()) {
				boolean isWifi = network.getType() == ConnectivityManager.TYPE_WIFI;
				if (network.isRoaming()) {
					// roaming
					return 2;
				} else if (network.isConnectedOrConnecting()) {
					// connected
					return (byte) (isWifi ? 3 : 1);
				}
			}
		} catch (Exception e) {
			// returns unknown
		}

		return 0;
	}

	/**
	 * Returns null unless an active, available network is roaming or connected or connecting,
	 * "wifi" for Wi-Fi, and otherwise a cellular name built from generation, SIM operator and APN.
	 */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network == null) {
				return null;
			}

			if (!network.isAvailable()) {
				return null;
			}

			if (!network.isRoaming() && !network.isConnectedOrConnecting()) {
				return null;
			}

			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}


			//判断运营商类型
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String simType = null;
			// Telephony types not listed leave simType null, so the result then falls back to the
			// lowercased APN.
			switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					simType = "2g";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					simType = "3g";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					simType = "4g";
					break;
			}

			if (simType != null) {
				String operator = telephonyManager.getSimOperator();
				if (operator != null) {
					if (operator.equals("46000") || operator.equals("46002")) {
						simType += "_cmcc";
					} else if (operator.equals("46001")) {
						simType += "_cucc";
					} else if (operator.equals("46003")) {
						simType += "_ctcc";
					}
				}
			}

			if (simType != null && simType.contains("4g")) {
				return simType;
			}

			if (network.getTypeName() != null) {
				// Unlike updateProxySettings, these APN comparisons are case-sensitive; e.g. 3G
				// with operator "46001" and APN "uninet" gives "3g_cucc_net", an unlisted APN
				// returns the 2G/3G name unchanged, and a null APN falls through to null.
				String extraInfo = network.getExtraInfo();
				if (extraInfo != null) {
					if (simType != null && !simType.contains("4g") && (extraInfo.equals("cmnet")
							|| extraInfo.equals("3gnet") || extraInfo.equals("ctnet") || extraInfo.equals("uninet"))) {
						return simType + "_net";
					}

					if (simType != null && !simType.contains("4g") && (extraInfo.equals("cmwap")
							|| extraInfo.equals("3gwap") || extraInfo.equals("ctwap")
							|| extraInfo.equals("uniwap"))) {
						return simType + "_wap";
					}

					if (simType == null) {
						simType = extraInfo.toLowerCase(Locale.US);
					}

					return simType;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the traffic of the pdp/rmn/eth interfaces, in KB
	 *
	 * @return long
	 */
	@SuppressWarnings("resource")
	public static final long getNetworkTrafficKb() {
		try {
			// Each line of /proc/self/net/dev is scanned for its last colon; lines with no colon
			// after the first character are skipped.
			FileReader fileReader = new FileReader("/proc/self/net/dev");

			long rcvLense;
			BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
			long total = 0;
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				byte[] b = line.getBytes();
				int i = 0, seq = 0;
				for (i = 0; i < b.length; i++) {
					if (b[i] == 0x3a)
						seq = i;
				}
				if (seq == 0)
					continue;

				// The first lowercase letter before the colon starts the interface name, and only
				// names starting with pdp, rmn or eth are counted.
				for (i = 0; i < seq; i++) {
					if (b[i] >= 0x61 && b[i] <= 0x7a) // a-z
					{
						break;
					}
				}
				boolean iface = false;
				if (b[i] == 0x70 && b[i + 1] == 0x64 && b[i + 2] == 0x70)// pdp
					iface = true;
				else if (b[i] == 0x72 && b[i + 1] == 0x6d && b[i + 2] == 0x6e)// rmn
					iface = true;
				else if (b[i] == 0x65 && b[i + 1] == 0x74 && b[i + 2] == 0x68)// eth
					iface = true;

				if (!iface)
					continue;
				int p = seq;
				seq = 0;
				// digits between the colon and index 16
				for (i = p; i < 16; i++) {
					// Digits from the colon up to index 15 are concatenated into one int, which is
					// added as that interface's count; spaces between fields are skipped.
					if (b[i] >= 0x30 && b[i] <= 0x39) {// 0-9
						seq = (seq * 10) + (b[i] - 0x30);
					}
				}
				rcvLense = seq;
				total += rcvLense;
			}
			bufferedReader.close();
			fileReader.close();
			// Shifting by 10 divides the byte total by 1024, e.g. 5000 bytes gives 4 KB; any read
			// or parse error returns 0.
			return total >> 10;
		} catch (Exception ex) {
			// returns unknown
			return 0;
		}
	}

	/**
	 * Refresh the network type
	 *
	 * @param context
	 *            current context
	 */
	public static final void refreshNetworkState(Context context) {
		refreshNetworkType(context);
	}

	/**
	 * fast get network state
	 */
	public static final void updateNetworkStateQuick(Context context) {
		// Unlike updateNetworkState, denial leaves networkType as it is.
		if (context.checkPermission(Manifest.permission.INTERNET,
				android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			// can't access network and refresh current network type
			ImeBaseGlobal.netConnectionCode = 0;
		} else {
			ImeBaseGlobal.netConnectionCode = getNetworkTypeCodeQuick(context);
			// As in getNetworkTypeCode, the proxy globals are cleared unless the code is 1 or 2
			// and updateProxySettings finds a proxy.
			if (ImeBaseGlobal.netConnectionCode <= 0 || ImeBaseGlobal.netConnectionCode >= 3
					|| updateProxySettings(((ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo())) {
				ImeBaseGlobal.proxyHost = null;
				ImeBaseGlobal.proxyPort = 0;
			}
		}
	}
}
