package com.baidu;

/**
 * Log of network and download results, each a type and a text, kept in its own statistics file.
 */
public class LogManager extends StatisticsManager2 {

	private static volatile LogManager instance;

	public static LogManager getInstance() {
		if (instance == null) {
			synchronized (LogManager.class) {
				if (instance == null) {
					instance = new LogManager();
				}
			}
		}
		return instance;
	}

	private LogManager() {
		super("net_log");
	}

	public void addLog(int type, Object value) {
		record(type, value);
	}
}
