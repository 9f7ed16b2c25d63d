package com.baidu.input.aremotion.framework.performance;

/**
 * Running mean of the cost samples, in milliseconds.
 */
public class AvgCostTime {

    private long total;
    private int count;

    public synchronized void update(int costMs) {
        total += costMs;
        count++;
    }

    public synchronized float getAverage() {
        return count == 0 ? 0 : (float) total / count;
    }
}
