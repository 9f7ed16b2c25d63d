/*
 * Two static e overloads taking a message and an optional tag; both bodies are empty.
 */
package com.baidu.input.imgclssify.classifyclient;

public class ImgLogUtils {
    private static final String TAG = "jdoe";

    public static void e(String s) {
    }

    public static void e(String tag, String s) {
    }


}
