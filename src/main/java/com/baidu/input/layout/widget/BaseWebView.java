/*
 * Web view subclass whose constructors all run init. init appends a client tag to the user agent
 * and enables zoom while hiding its controls. It also turns on DOM storage, database and app cache
 * with private app directories, and sets GBK as the default text encoding. A static block looks up
 * onPause and onResume by reflection so doPause and doResume can call them on platforms below
 * Honeycomb. checkWebViewFlaw tells whether a URL's scheme comes out as "javascript" after
 * normalising.
 */
package com.baidu.input.layout.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.baidu.browser.sailor.BdSailorWebSettings;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.input.pub.Global;
import com.baidu.webkit.sdk.WebSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseWebView extends BdSailorWebView {
    public static final String APP_DATABASE_PATH = "databases";
    public static final String APP_GEO_PATH = "geolocation";
    public static final String APP_CACHE_PATH = "appcache";
    /**
     * Reflective handles found once per class load; each is null when the lookup fails, and
     * callers check for null before invoking it.
     */
    private static final Method N_ON_PAUSE_METHOD;
    private static final Method ON_RESUME_METHOD;

    static {
        N_ON_PAUSE_METHOD = findOnPauseMethod() ;
        ON_RESUME_METHOD = findOnResumeMethod();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        BdSailorWebSettings bdWebSettings = getSettings();
        // Builds the new user agent from the engine's current string, so the suffix is added to
        // the default and does not replace it.
        String ua = getUserAgent(getContext(), bdWebSettings.getUserAgentString());
        bdWebSettings.setUserAgentString(ua);
        bdWebSettings.setLightTouchEnabled(false);
        bdWebSettings.setNeedInitialFocus(false);
        bdWebSettings.setLoadsImagesAutomatically(true);
        bdWebSettings.setSupportZoom(true);
        bdWebSettings.setBuiltInZoomControls(true);
        bdWebSettings.setDefaultTextEncodingName("GBK");
        bdWebSettings.setLoadWithOverviewMode(true);
        bdWebSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
        bdWebSettings.setDatabaseEnabled(true);
        bdWebSettings.setDomStorageEnabled(true);
        bdWebSettings.setAppCacheEnabled(true);
        // The database, geolocation and app cache directories are obtained through getDir in
        // private mode, named by the constants above.
        if (context != null) {
            String dbpath = context.getDir(APP_DATABASE_PATH, Context.MODE_PRIVATE).getPath();
            String geoPath = context.getDir(APP_GEO_PATH, Context.MODE_PRIVATE).getPath();
            String cachePath = context.getDir(APP_CACHE_PATH, Context.MODE_PRIVATE).getPath();
            bdWebSettings.setDatabasePath(dbpath);
            bdWebSettings.setGeolocationDatabasePath(geoPath);
            bdWebSettings.setAppCachePath(cachePath);
        }
        // Plugin support is set only above ECLAIR_MR1.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            bdWebSettings.setPluginState(WebSettings.PluginState.ON);
        }
        hideZoomController();
    }

    /**
     * getMethod also finds public methods that are inherited; any failure is swallowed and leaves
     * the result null.
     */
    private static Method findOnPauseMethod() {
        Method onPauseMethod = null;
        try {
            onPauseMethod = BdSailorWebView.class.getMethod("onPause");
        } catch (Exception e) {

        }
        return onPauseMethod;
    }

    private static Method findOnResumeMethod() {
        Method onResumeMethod = null;
        try {
            onResumeMethod = BdSailorWebView.class.getMethod("onResume");
        } catch (Exception e) {

        }
        return onResumeMethod;
    }

    /**
     * Any exception from the reflective call is swallowed, so pausing on older platforms can
     * silently do nothing.
     */
    private void pauseOnLowLevelApi() {
        if (N_ON_PAUSE_METHOD != null) {
            try {
                N_ON_PAUSE_METHOD.invoke(this);
            } catch (Exception e) {
            }
        }
    }

    private void resumeOnLowLevelApi() {
        if (ON_RESUME_METHOD != null) {
            try {
                ON_RESUME_METHOD.invoke(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * On Honeycomb and later the settings flag hides the zoom buttons. Earlier platforms have no
     * such flag, so the private field is replaced by reflection instead.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private void hideZoomController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setDisplayZoomControls(false);
        } else {
            setZoomControlGone(this);
        }
    }

    /**
     * Puts into the field a new controller whose zoom controls are already GONE. Any failure, such
     * as a missing field or denied access, is ignored and leaves the default controls in place.
     */
    private void setZoomControlGone(View bdSailorWebView) {
        Field mZoomButtonsControllerField = null;
        try {
            mZoomButtonsControllerField = BdSailorWebView.class.getDeclaredField("mZoomButtonsController");
            mZoomButtonsControllerField.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(bdSailorWebView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                mZoomButtonsControllerField.set(bdSailorWebView, mZoomButtonsController);
            } catch (IllegalArgumentException ec) {

            } catch (IllegalAccessException ec) {

            }
        } catch (Exception e1) {

        }
    }

    /**
     * Appends " baiduinput" and, when Global.getPackageInfo gives a PackageInfo, "/" plus its versionName.
     */
    private static String getUserAgent(Context context, String afterUa) {
        StringBuilder sb = new StringBuilder();
        sb.append(afterUa);
        sb.append(" ");
        sb.append("baiduinput");
        PackageInfo info = Global.getPackageInfo(context.getPackageName(), 0);
        if (info != null) {
            sb.append("/");
            sb.append(info.versionName);
        }
        return sb.toString();
    }

    public static boolean checkWebViewFlaw(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            int index = scheme.indexOf(":");
            if (index < 0 || index >= scheme.length()) {
                return false;
            }
            scheme = scheme.substring(0, index);
            scheme = scheme.toLowerCase(Locale.US);
            Pattern pattern = Pattern.compile("[a-z1-9.+-]");
            Matcher matcher = pattern.matcher(scheme);
            StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                sb.append(matcher.group());
            }
            scheme = sb.toString();
            return "javascript".equals(scheme);
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void disableHardwareAccelerated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Uses the public onPause from Honeycomb on, and the reflective handle below it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void doPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onPause();
        } else {
            pauseOnLowLevelApi();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void doResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            onResume();
        } else {
            resumeOnLowLevelApi();
        }
    }

    /**
     * Stops loading and pauses before clearing the cache and removing children; destroy comes
     * last, after which the view must not be used.
     */
    public void doDestory() {
        stopLoading();
        doPause();
        clearCache(false);
        removeAllViews();
        destroyDrawingCache();
        destroy();
    }

    /**
     * After turning JavaScript on, removes the bridge named "searchBoxJavaBridge_" so loaded pages
     * cannot reach it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableJavaScript() {
        getSettings().setJavaScriptEnabled(true);
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    public void disableJavaScript() {
        getSettings().setJavaScriptEnabled(false);
    }
}
