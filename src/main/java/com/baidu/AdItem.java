package com.baidu;

/**
 * An item sent to the page monitor: its statistic type, the page URL it belongs to, and its data
 * as a JSON string.
 */
public interface AdItem {

    int getType();

    String getUrl();

    String getData();
}
