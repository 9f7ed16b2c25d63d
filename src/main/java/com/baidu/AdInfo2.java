/*
 * Models one ad record that can be counted for statistics. It reports the fixed ad-info type, uses
 * the ad key as its key, and writes a brace-wrapped log string.
 */
package com.baidu;

/**
 * 可以被统计的广告信息
 *
 */
public class AdInfo2 implements StatisticItem {
    private static final int TYPE = StatisticType.AD_INFO;

    private String adKey;

    private int adCount;

    public AdInfo2(String adKey, int adCount) {
        this.adKey = adKey;
        this.adCount = adCount;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public String getKey() {
        return adKey;
    }

    /**
     * generate statistics log
     */
    @Override
    public String toLogString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("type:" + getType() + ",");
        // For adCount 3 the log reads {type:<ad-info type>,ad_count:3}, and the ad key is not
        // written.
        sb.append("ad_count:" + adCount);
        sb.append('}');
        return sb.toString();
    }
}
