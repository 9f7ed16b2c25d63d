package com.baidu;

/**
 * An item counted in the statistics log: its statistic type, its key, and its log line.
 */
public interface StatisticItem {

    int getType();

    String getKey();

    String toLogString();
}
