package com.baidu.input.pub;

public final class Edition91
{
    /**
     * List of file names. It stays null until something assigns it.
     */
    public static String[] fileList = null;

    /**
     * The toasts shown after a theme sync; null until something assigns it, like fileList.
     */
    public static String[] tips = null;
}
