package com.baidu;

import com.baidu.input.manager.FilesManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Records statistics events, each an event id with a text or number value, in the order they happen.
 */
public class StatisticsManager2 extends ItemWriter {

	private static volatile StatisticsManager2 instance;

	public static StatisticsManager2 getInstance() {
		if (instance == null) {
			synchronized (StatisticsManager2.class) {
				if (instance == null) {
					instance = new StatisticsManager2("stat_log");
				}
			}
		}
		return instance;
	}

	StatisticsManager2(String fileName) {
		filePath = FilesManager.getInstance().getFilePath(fileName);
	}

	@Override
	protected void init() {
		items = new ArrayList<>();
	}

	public void record(int eventId, Object value) {
		synchronized (getLock()) {
			if (isExpired()) {
				saveWithoutCallback(false, true);
			}
			items.add(new Event(eventId, String.valueOf(value)));
		}
	}

	public void addCount(int eventId, Object value) {
		record(eventId, value);
	}

	public void addEvent(int eventId, Object value) {
		record(eventId, value);
	}

	public void addEventValue(int eventId, Object value) {
		record(eventId, value);
	}

	public void addInt(int eventId, Object value) {
		record(eventId, value);
	}

	public void addIntData(int eventId, Object value) {
		record(eventId, value);
	}

	public void addIntEvent(int eventId, Object value) {
		record(eventId, value);
	}

	public void addIntStat(int eventId, Object value) {
		record(eventId, value);
	}

	public void addIntStatistic(int eventId, Object value) {
		record(eventId, value);
	}

	public void addRecord(int eventId, Object value) {
		record(eventId, value);
	}

	public void addStatistic(int eventId, Object value) {
		record(eventId, value);
	}

	public void addString(int eventId, Object value) {
		record(eventId, value);
	}

	public void addStringData(int eventId, Object value) {
		record(eventId, value);
	}

	public void addStringEvent(int eventId, Object value) {
		record(eventId, value);
	}

	public void addStringLog(int eventId, Object value) {
		record(eventId, value);
	}

	public void addStringStat(int eventId, Object value) {
		record(eventId, value);
	}

	public void addText(int eventId, Object value) {
		record(eventId, value);
	}

	public void addValue(int eventId, Object value) {
		record(eventId, value);
	}

	public void log(int eventId, Object value) {
		record(eventId, value);
	}

	public void logEvent(int eventId, Object value) {
		record(eventId, value);
	}

	public void logInt(int eventId, Object value) {
		record(eventId, value);
	}

	public void logString(int eventId, Object value) {
		record(eventId, value);
	}

	public void onEvent(int eventId, Object value) {
		record(eventId, value);
	}

	public void recordEvent(int eventId, Object value) {
		record(eventId, value);
	}

	public void recordInt(int eventId, Object value) {
		record(eventId, value);
	}

	public void recordString(int eventId, Object value) {
		record(eventId, value);
	}

	public void recordText(int eventId, Object value) {
		record(eventId, value);
	}

	public void recordValue(int eventId, Object value) {
		record(eventId, value);
	}

	public void report(int eventId, Object value) {
		record(eventId, value);
	}

	public void reportEvent(int eventId, Object value) {
		record(eventId, value);
	}

	@Override
	protected TimedData snapshotData() {
		synchronized (getLock()) {
			return new TimedData(mTime, new ArrayList<>(items));
		}
	}

	@Override
	protected void writePrefix(BufferedOutputStream bos) throws Exception {
	}

	@Override
	protected void writeItem(Object item, BufferedOutputStream bos) throws IOException {
		Event event = (Event) item;
		byte[] value = event.value.getBytes(StandardCharsets.UTF_8);
		bos.write(StatsEncoder.encodeValue(event.id));
		bos.write(StatsEncoder.encodeValue(value.length));
		bos.write(value);
	}

	@Override
	protected boolean isPersistent() {
		return false;
	}

	@Override
	protected boolean isSkipFlush() {
		return false;
	}

	static class Event {
		final int id;
		final String value;

		Event(int id, String value) {
			this.id = id;
			this.value = value;
		}
	}
}
