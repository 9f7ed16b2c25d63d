package com.baidu.input.pub.packageinstall;

/**
 * A package the app has started to install, and who is told when the install is done.
 */
public class InfoHandler {

    public IPackageInfo packageInfo;
    public PackageInstallHandler installHandler;
}
