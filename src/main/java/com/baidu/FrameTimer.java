/*
 * Adds up wall-clock milliseconds and a frame count for each start/end pair; start must come
 * before end, and reset only touches lastReset.
 */
package com.baidu;

public class FrameTimer {

	private long maxTime = Long.MIN_VALUE;
	private long minTime = Long.MAX_VALUE;
	private long totalTime;
	private long frameCount;
	private long start;
	private long lastReset = -1;

	public void start() {
		start = System.currentTimeMillis();
	}

	public void end() {
		long end = System.currentTimeMillis();
		long elapsed = end - start;
		totalTime += elapsed;
		frameCount++;
	}

	public synchronized void reset() {
		lastReset = -1;
	}
}
