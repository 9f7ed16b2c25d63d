/*
 * Declares no members; the private constructor blocks creating instances from outside the class.
 */
package com.baidu.input.ime.inputtype;

/**
 * 输入类型下载管理
 *
 */
public class InputTypeDownloadManager {

    private InputTypeDownloadManager() {
    }

}
