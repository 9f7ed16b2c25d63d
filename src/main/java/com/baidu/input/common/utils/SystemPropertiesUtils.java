/*
 * Reads Android system properties by calling the hidden SystemProperties.get(String) through
 * reflection, resolved lazily on first use and cached in static fields. get() runs init() before
 * every lookup and returns null whenever the lookup or invocation fails. isTablet() builds on
 * get(), while isOppoHeteromorphism() checks the build brand and a package-manager feature
 * instead.
 */
package com.baidu.input.common.utils;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 系统信息帮助类
 */

public class SystemPropertiesUtils {

    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static String oppoBrand = "OPPO";

    public static String get(String key) {
        init();

        String ret = null;

        try {
            // If init() could not resolve the method, getMethod is null and the resulting
            // exception is swallowed, so the caller gets null.
            ret = (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception ignored) {
            // ignore
        }
        return ret;
    }

    // init会懒加载调用
    private static void init() {
        try {
            // Only the class reference is checked, so once both lookups succeed, later calls skip
            // reflection.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否是平板
     *
     * @return true if tablet.
     */
    public static boolean isTablet() {
        // A missing property or a failed lookup yields null, which never equals "tablet", so the
        // result is false.
        String mode = get("ro.build.characteristics");
        return "tablet".equals(mode);
    }


    /**
     * 是否为异形屏
     */
    public static boolean isOppoHeteromorphism(Context context) {
        return oppoBrand.equals(Build.BRAND) && context.getPackageManager().
                hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
