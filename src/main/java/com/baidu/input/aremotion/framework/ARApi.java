/*
 * Holds process-wide static settings for the AR emotion module. init checks that a certificate
 * path is given, loads it through AppKeyVerifier and copies the Builder fields into static fields;
 * the static getters then read those copies, while setUE and setSoPath change single values
 * afterwards. init must run before getCertPath, which reads the verifier created there.
 */
package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.aremotion.ARApplication;
import com.baidu.input.aremotion.framework.security.AppKeyVerifier;

public class ARApi {
    private static Context mContext;
    private static boolean isUE = true;
    private static boolean isAdvacedMode = false;
    private static boolean isLog = false;
    /**
     * Shared default builder; init(context, certPath) writes its certificate path in place, so the
     * value stays on this object between calls.
     */
    private static Builder DEFAULT_BUILDER = new Builder().setUE2(true).setAdvancedMode(false).setTestUrl(false);
    private static boolean isTestUrl;
    private static String devinfo;
    private static boolean isPureBackground;
    private static boolean isCamera43;
    private static String mSOpath = null;
    private static boolean isOnTop = false;
    private static AppKeyVerifier verifier;
    private static boolean isLoadModelFromAssets;

    public static final String LOG_TAG = "ar-emotion-log";
    public static final String LOWEST_COMPAT_RENDER_VERSION = "3.1.0.0";

    /**
     * Collects settings for init; unset fields keep these defaults, with isUE true and the rest
     * false or null.
     */
    public static class Builder {
        private String certPath;
        private boolean isLog = false;
        private boolean isUE = true;
        private boolean isAdvacedMode = false;
        private boolean isTestUrl = false;
        private String  devinfo ;
        private boolean isPureBackground;
        private boolean isCamera43;
        private boolean isOnTop ;

        private boolean isLoadModelFromAssets = false;

        public Builder setCertPath(String value) {
            certPath = value;
            return this;
        }
        public Builder setLog(boolean value) {
            isLog = value;
            return this;
        }
        public Builder setUE2(boolean value) {
            isUE = value;
            return this;
        }
        public Builder setAdvancedMode(boolean value) {
            isAdvacedMode = value;
            return this;
        }
        public Builder setTestUrl(boolean value) {
            isTestUrl = value;
            return this;
        }

        public Builder setDevinfo(String value) {
            devinfo = value;
            return this;
        }
        public Builder setPureBackground(boolean value) {
            isPureBackground = value;
            return this;
        }

        public Builder setOnTop(boolean value) {
            isOnTop = value;
            return this;
        }

        public Builder setLoadModelFromAssets(boolean value) {
            isLoadModelFromAssets = value;
            return this;
        }
    }


    /**
     * Uses the shared defaults: UE2 on, advanced mode and test URL off, logging off.
     */
    public static void init(Context context, String certPath) {
        init(context, DEFAULT_BUILDER.setCertPath(certPath));
    }

    /**
     * A null or empty certificate path throws before any static state changes, so a failed call
     * leaves earlier settings in place.
     */
    public static void init(Context context, Builder builder) {
        if (TextUtils.isEmpty(builder.certPath)) {
            throw new RuntimeException("invalid certification path, please check....");
        }
        verifier = new AppKeyVerifier();
        verifier.load(context, builder.certPath);
        mContext = context;
        isUE = builder.isUE;
        isAdvacedMode = builder.isAdvacedMode;
        isLog = builder.isLog;
        isTestUrl = builder.isTestUrl;
        devinfo = builder.devinfo;
        isPureBackground = builder.isPureBackground;
        isCamera43 = builder.isCamera43;
        isOnTop = builder.isOnTop;
        isLoadModelFromAssets = builder.isLoadModelFromAssets;
    }

    public static Context context() {
        return mContext;
    }

    /**
     * Throws NullPointerException before init, since the verifier is only created there.
     */
    public static String getCertPath() {
        return verifier.getCertPath();
    }

    public static boolean isUE() {
        return isUE;
    }

    public static boolean isAdvacedMode() {
        return isAdvacedMode;
    }

    public static boolean isLogMode() {
        return isLog;
    }


    private static final String SWITCH_NAME = "arsdk";
    private static final String ON_NAME = "on";
    /**
     * Reads the boolean on from the private preferences file arsdk, false when absent; it does not
     * use the settings from init.
     */
    public static boolean isSwitchOn(Context context) {
        return context.getSharedPreferences(SWITCH_NAME, Context.MODE_PRIVATE).getBoolean(ON_NAME, false);
    }


    public  static boolean isTestUrl(){
       return isTestUrl;
    }

    public  static boolean isOutputLog(){
        return isLogMode();
    }

    public  static boolean isPureBackground(){
        return isPureBackground;
    }

    public  static void setUE(boolean isUE){
        ARApi.isUE = isUE;
    }

    /**
     * Never returns null: a null or empty devinfo yields the empty string.
     */
    public  static String getDevinfo(){
        return TextUtils.isEmpty(devinfo) ? "" : devinfo;
    }

    /**
     * Writes at info level only when init enabled logging.
     */
    public static void log(String log) {
        if (isLog) {
            Log.i(LOG_TAG, log);
        }
    }

    public  static boolean isCamera43(){
        return isCamera43;
    }

    /**
     * Sets the path both here and in ARApplication.dynamicSoPath.
     */
    public  static void setSoPath(String path){
        ARApi.mSOpath = path;
        ARApplication.dynamicSoPath = path;
    }

    public static  String getSoPath(){
         return mSOpath;
    }

    public static boolean isOnTop(){
        return isOnTop;
    }


    public static boolean isLoadModelFromAssets(){
        return isLoadModelFromAssets;
    }

}
