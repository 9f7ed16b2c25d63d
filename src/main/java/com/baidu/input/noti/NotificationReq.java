/*
 * Sends a notification request the moment an instance is built and handles its reply. The
 * constructor collects query parameters and a body from NotificationArranger, then posts them with
 * itself as the callback. toUI applies a successful payload through NotificationArranger and
 * passes a condensed result to the wrapped listener.
 */
package com.baidu.input.noti;

import com.baidu.ActionLogger;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class NotificationReq implements INetListener {
	private final INetListener listener;
	private boolean manual = false;

	/**
	 * Both fields are set before posting, because getRequestBody reads manual and the reply
	 * handler reads listener.
	 */
	public NotificationReq(INetListener listener,boolean manual) {
		this.listener = listener;
		this.manual = manual;
		Map<String, String> params = new HashMap<String, String>();
		params.put("sp", String.valueOf(Global.spCode));
		int pm3 = buildPm3();
		params.put("pm3", String.valueOf(pm3));
		long last = Global.timestamps[4];
		// Seconds since timestamps[4], or -1 when it is unset: a stamp 90,000 ms old gives 90.
		params.put("ptime", String.valueOf(last == 0 ? -1 : ((System
				.currentTimeMillis() - last) / 1000)));

		CheckUpdateManager.postWithResult(102,
				params, getRequestBody(), this);
		ActionLogger.getInstance().log(204);
	}

	/**
	 * Packs seven option checks into bits, with the first check in the highest bit: if only 1911
	 * and 1908 pass, total is 1000001 binary, 65, before the hash prefix is added.
	 */
	private int buildPm3() {

		int total = 0;
		if((Global.option.getByte(1911) & 0xFF) >= 1)
			total += 1;
		total <<= 1;
		if(Global.option.getInt(1907) >= 1)
			total += 1;
		total <<= 1;

		if(Global.option.getInt(1906) >= 1)
			total += 1;
		total <<= 1;

		if((Global.option.getByte(1910) & 0xFF) > 1)
			total += 1;
		total <<= 1;

		if((Global.option.getByte(1912) & 0xFF) > 1)
			total += 1;
		total <<= 1;

		if(Global.option.getFlag(1909))
			total += 1;
		total <<= 1;

		if((Global.option.getByte(1908) & 0xFF) > 3)
			total += 1;
		
		total &= 0xFF;
		char[] pm =SysInfo.md5(SysInfo.deviceInfo[1]);
		total += Integer.parseInt(new String(pm,0,5),16);
		return total;
    }
	protected final byte[] getRequestBody() {
		byte[] data = null;
		String slims = NotificationArranger.getInstance()
				.serializeForRequest(manual);
		if(slims != null) {
			try {
				data =  slims.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return data;
	}

	@Override
	public void toUI(int action, String[] result) {
		// Success needs the payload in result[1], and the listener then gets the applied count in
		// its place; any other reply passes through unchanged.
		if (!CollectionUtil.isEmpty(result) && "success".equals(result[0])) {
			Global.option.setLong((short) 1784,
					System.currentTimeMillis());
			ActionLogger.getInstance().log(206);

			int size = NotificationArranger.getInstance().parseAndApply(
					result[1]);
			NotificationArranger.getInstance().notifyPending(NotificationArranger.getMaxByLevel(), Global.getApplication());
			if (listener != null) {
				listener.toUI(action, new String[] { result[0],
						Integer.toString(size) });
			}

		} else {
			if (listener != null) {
				listener.toUI(action, result);
			}
		}
	}

}
