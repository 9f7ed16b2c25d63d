/*
 * Keeps counts for a fixed list of twelve event ids, as a lazily created singleton on top of
 * CountedCache. It supplies the table size, file path, stride and a two-byte-value prefix.
 * Counting is ignored until preference 1815 is on.
 */
package com.baidu;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;

import java.io.BufferedOutputStream;

/**
 * 广告日志存储器</br>
 * 管理广告日志的统计并持久化。
 */
public class EventLogWriter extends CountedCache {

	/**
	 * Position p in the table maps to eventIds[p / 2], so 12 ids times stride 2 gives the table
	 * size of 24.
	 */
	protected int[] eventIds = new int[] { 40000, 40001, 40004, 40005, 40006,
			40007, 40009, 40010, 40011, 40014, 40016, 40015 };
	private static EventLogWriter instance;

	public static EventLogWriter getInstance() {
		if (instance == null) {
			synchronized (EventLogWriter.class) {
				if (instance == null) {
					instance = new EventLogWriter();
				}
			}
		}
		return instance;
	}

	@Override
	protected int getTableSize() {
		return 24;
	}

	@Override
	protected String getFileName() {
		return FilesManager.getInstance().getFilePath(
				"pre8409_log");
	}

	@Override
	protected byte getStride() {
		return 2;
	}

	@Override
	protected void writePrefix(BufferedOutputStream bos) throws Exception {
		bos.write(StatsEncoder.encodeValue(65535));
	}

	@Override
	protected int getCountAt(int pos) {
		// Example: pos 5 gives index 2, which is 40004. pos 24 gives index 12, which is past the
		// array, so the result is -1.
		int index = pos / getStride();
		return eventIds != null && index < eventIds.length ? eventIds[index]
				: -1;
	}

	@Override
	protected boolean isPersistent() {
		return false;
	}

	@Override
	protected boolean isSkipFlush() {
		return false;
	}

	@Override
	public void addCount(int eventId) {
		// The flag defaults to false, so nothing is counted until the option has been set.
		if (!PreferenceManager.optionLogPreference.getBoolean(1815, false)) {
			return;
		}
		super.addCount(eventId);
	}
}
