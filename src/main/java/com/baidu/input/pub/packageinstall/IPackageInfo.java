package com.baidu.input.pub.packageinstall;

/**
 * What was known about a package when the app started its install.
 */
public interface IPackageInfo {

    long getTimestamp();
}
