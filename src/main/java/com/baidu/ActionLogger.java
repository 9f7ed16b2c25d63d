package com.baidu;

import com.baidu.input.manager.FilesManager;

import java.io.BufferedOutputStream;

/**
 * Counter table of user actions. Each action id is the offset of its 16-bit counter.
 */
public class ActionLogger extends CountedCache {

	private static final int TABLE_SIZE = 948;
	private static volatile ActionLogger instance;

	public static ActionLogger getInstance() {
		if (instance == null) {
			synchronized (ActionLogger.class) {
				if (instance == null) {
					instance = new ActionLogger();
				}
			}
		}
		return instance;
	}

	@Override
	protected int getTableSize() {
		return TABLE_SIZE;
	}

	@Override
	protected String getFileName() {
		return FilesManager.getInstance().getFilePath("action_log");
	}

	@Override
	protected byte getStride() {
		return 2;
	}

	@Override
	protected void writePrefix(BufferedOutputStream bos) throws Exception {
	}

	@Override
	protected int getCountAt(int pos) {
		return pos;
	}

	@Override
	protected boolean isPersistent() {
		return false;
	}

	@Override
	protected boolean isSkipFlush() {
		return false;
	}

	public void logAction(int actionId) {
		addCount(actionId);
	}

	public void log(int actionId) {
		addCount(actionId);
	}

	public void logEvent(int actionId) {
		addCount(actionId);
	}

	public void record(int actionId) {
		addCount(actionId);
	}

	public void increase(int actionId) {
		addCount(actionId);
	}

	public void recordEvent(int actionId) {
		addCount(actionId);
	}

	public void recordAction(int actionId) {
		addCount(actionId);
	}

	public void countAction(int actionId) {
		addCount(actionId);
	}

	public void count(int actionId) {
		addCount(actionId);
	}

	public void flush(boolean background, boolean startMark) {
		saveWithoutCallback(background, startMark);
	}
}
