package com.baidu;

/**
 * 包检测接口
 *
 */
public interface PackageChecker {

    /**
     * 检测app是否安装
     *
     * @param packageName app包名
     * @return 是否安装
     */
    boolean isPackageAvailable(String packageName);

    /**
     * 保存包名
     *
     * @param packageName app包名
     */
    void savePackage(String packageName);
}
