package com.baidu.input.pub;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.EditorInfo;

import com.baidu.util.ChiperEncrypt;

/**
 * State of the process that the keyboard and the app screens share: the application context, the
 * display metrics that SysInfo measures, the network state and the editor being typed into.
 */
public class ImeBaseGlobal {

    public static Context appContext;

    public static ChiperEncrypt cipher;

    // display, set by SysInfo.updateMetrics
    public static float density = 1.0f;
    public static float screenDensity = 1.0f;
    public static float sysScale = 1.0f;
    public static float screenScale = 1.0f;
    public static float baseScale = 1.0f;
    public static int screenWidth;
    public static int screenHeight;
    public static int displayWidth;
    public static int displayHeight;
    public static boolean isPortrait = true;
    public static boolean isLandscape;
    public static int navBarHeight;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final int sdkInt = Build.VERSION.SDK_INT;

    // keyboard geometry, derived from the display
    public static int keyboardWidthDefault;
    public static int keyboardHeightDefault;
    public static int softWidth;
    public static short keyboardWidth;
    public static int panelWidth;
    public static int keyboardHeight;
    public static int keymapHeight;
    public static int keyboardLeft;
    public static int keyboardRight;
    public static int keymapTop;
    public static int candBarHeight;
    public static int textPadding;
    public static int keyRadius;

    // network, set by the network state checks
    public static int networkType;
    public static int netConnectionCode;
    public static int netTypeCode;
    public static String proxyHost;
    public static int proxyPort;
    public static boolean isLowestNetLevel;
    public static boolean isVpnConnected;

    // the editor being typed into
    private static EditorInfo editorInfo;
    public static int inputType;
    public static int editorCategory;
    public static int editorVariation;
    public static int inputState;
    public static String uid;

    // shared by the keyboard and the app screens
    public static AlertDialog alertDialog;

    public static void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Application getApplication() {
        return (Application) appContext;
    }

    public static int getSDKVersion() {
        return sdkVersion;
    }

    public static float getDensity() {
        return density;
    }

    public static float getScale() {
        return screenScale;
    }

    public static float getDensityScale() {
        return density;
    }

    public static float getScreenScale(int width, boolean portrait) {
        return getDisplayFactor(width, portrait);
    }

    /**
     * The scale of a layout made for a 320 dp wide portrait (480 dp landscape) screen when it is
     * shown at the given pixel width.
     */
    public static float getDisplayFactor(int width, boolean portrait) {
        return width / (portrait ? 320.0f : 480.0f);
    }

    /**
     * Sets the default keyboard width to the given percent of the screen width, and the base
     * scale of the layouts shown at that width; with align the width is kept to whole dp.
     */
    public static void applyWidth(int percent, boolean align) {
        int width = screenWidth * percent / 100;
        if (align && density > 0) {
            width = (int) ((int) (width / density) * density);
        }
        softWidth = width;
        baseScale = getDisplayFactor(width, isPortrait);
    }

    public static void setEditorInfo(EditorInfo info) {
        editorInfo = info;
        inputType = info != null ? info.inputType : 0;
    }

    public static void updateEditorInfo(EditorInfo info) {
        setEditorInfo(info);
    }

    public static EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public static int getInputType() {
        return inputType;
    }

    public static String getEditorPackageName() {
        return editorInfo != null && editorInfo.packageName != null ? editorInfo.packageName : "";
    }

    public static String getCurrentPackageName() {
        return getEditorPackageName();
    }

    public static String getCurrentPackage() {
        return getEditorPackageName();
    }

    public static PackageInfo getPackageInfo(String packageName, int flags) {
        if (appContext == null || packageName == null) {
            return null;
        }
        try {
            return appContext.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The text as it goes into a query parameter, in UTF-8; a cuid's "|" separator is escaped.
     */
    public static String urlEncode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }
}
