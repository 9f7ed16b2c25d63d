/*
 * Four mutable static flags; by default only isOnlineVersion is true.
 */
package com.baidu.input.emotion.util;

public class VersionUtils {

    public static boolean isTestVersion = false;
    public static boolean isOnlineVersion = true;
    public static boolean isPreviewVersion = false;
    public static boolean useTestUrl = false;
}
