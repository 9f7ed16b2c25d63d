package com.baidu.input.pub.packageinstall;

public class BasePackageInfo implements IPackageInfo {

    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
