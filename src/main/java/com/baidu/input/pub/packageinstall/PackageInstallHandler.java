package com.baidu.input.pub.packageinstall;

public interface PackageInstallHandler {

    void onPackageInstalled(String packageName);
}
