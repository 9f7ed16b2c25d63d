package com.baidu.input.pub;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.DeviceIdHelper;
import com.baidu.input.common.utils.SystemPropertiesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Measures the device: display metrics into ImeBaseGlobal, storage state, and the ids sent with
 * requests (deviceInfo: channel, imei, version, model, cuid).
 */
public final class SysInfo {

    public static String[] deviceInfo;
    public static String[] apArray;
    public static int fullScreenHeight;
    public static int realScreenHeight;
    private static Resources resources;

    private SysInfo() {
    }

    public static void init() {
        if (Global.appContext != null) {
            init(Global.appContext);
        }
    }

    public static void init(Context context) {
        if (context == null) {
            init();
            return;
        }
        initContext(context);
        initDeviceInfo(context);
        updateMetrics(context.getResources());
    }

    public static void init(Resources r) {
        updateMetrics(r);
    }

    /**
     * A url as the server sends it, with its %-escapes undone.
     */
    public static char[] decodeUrl(String url) {
        return Uri.decode(url).toCharArray();
    }

    public static void initContext(Context context) {
        ImeBaseGlobal.setContext(context);
    }

    public static void initDeviceInfo(Context context) {
        initContext(context);
        try {
            android.content.pm.PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            Global.versionName = info.versionName;
            Global.versionCode = info.versionCode;
            Global.appName = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            // an unknown version stays empty
        }
        Global.isTablet = SystemPropertiesUtils.isTablet();
        deviceInfo = new String[]{Global.channel, getImei(context), Global.versionName, Build.MODEL,
                DeviceIdHelper.getCUID(context)};
    }

    public static void refreshDeviceId(Context context) {
        if (deviceInfo == null) {
            initDeviceInfo(context);
        } else {
            deviceInfo[4] = DeviceIdHelper.getCUID(context);
        }
    }

    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static void initDisplay(Context context) {
        initContext(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics real = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(real);
            realScreenHeight = real.heightPixels;
            fullScreenHeight = real.heightPixels;
        }
        updateMetrics(context.getResources());
    }

    public static void update(Resources r) {
        updateMetrics(r);
    }

    public static void update(Context context) {
        refresh(context);
        updateMetrics(context.getResources());
    }

    /**
     * Reads the display of the given resources: density, screen size and orientation, the
     * default keyboard size and one dp in pixels that follow from them, and the hardware keyboard
     * type (1: 12-key, 2: qwerty) of the configuration.
     */
    public static void updateMetrics(Resources r) {
        if (r == null) {
            return;
        }
        resources = r;
        DisplayMetrics dm = r.getDisplayMetrics();
        ImeBaseGlobal.density = dm.density;
        ImeBaseGlobal.screenDensity = dm.density;
        ImeBaseGlobal.sysScale = dm.density;
        ImeBaseGlobal.screenWidth = dm.widthPixels;
        ImeBaseGlobal.screenHeight = dm.heightPixels;
        ImeBaseGlobal.displayWidth = dm.widthPixels;
        ImeBaseGlobal.displayHeight = dm.heightPixels;
        Global.displayLongSide = Math.max(dm.widthPixels, dm.heightPixels);
        Global.displayShortSide = Math.min(dm.widthPixels, dm.heightPixels);
        ImeBaseGlobal.isLandscape =
                r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ImeBaseGlobal.isPortrait = !ImeBaseGlobal.isLandscape;
        int keyboard = r.getConfiguration().keyboard;
        Global.hardKeyboardType = keyboard == Configuration.KEYBOARD_12KEY ? 1
                : keyboard == Configuration.KEYBOARD_QWERTY ? 2 : 0;
        ImeBaseGlobal.screenScale = getScale(dm.widthPixels, ImeBaseGlobal.isLandscape);
        ImeBaseGlobal.keyboardWidthDefault = dm.widthPixels;
        ImeBaseGlobal.keyboardHeightDefault = dm.heightPixels;
        ImeBaseGlobal.softWidth = dm.widthPixels;
        ImeBaseGlobal.panelWidth = dm.widthPixels;
        ImeBaseGlobal.keyboardWidth = (short) dm.widthPixels;
        Global.fullKeyboardWidth = dm.widthPixels;
        Global.dipUnit = (int) (dm.density + 0.5f);
        Global.pixelUnit = Global.dipUnit;
        Global.paddingUnit = Global.dipUnit;
        Global.textBaselineOffset = Global.dipUnit;
        int id = r.getIdentifier("navigation_bar_height", "dimen", "android");
        ImeBaseGlobal.navBarHeight = id > 0 ? r.getDimensionPixelSize(id) : 0;
    }

    public static float getScale(int width, boolean landscape) {
        return ImeBaseGlobal.getDisplayFactor(width, !landscape);
    }

    public static int getScreenHeight() {
        return fullScreenHeight != 0 ? fullScreenHeight : ImeBaseGlobal.screenHeight;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Refreshes the storage state and the display of the given context.
     */
    public static void refresh(Context context) {
        if (context != null) {
            checkSdcard(context);
            updateMetrics(context.getResources());
        }
    }

    /**
     * The first-start job reads the address book, so it may run only once contacts may be read.
     */
    public static void checkFirstStart(Context context) {
        Global.firstStartAllowed = context.checkCallingOrSelfPermission(
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSdcard(Context context) {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        Global.sdcardReady = mounted && dir != null;
        Global.sdcardAvailable = Global.sdcardReady;
        return Global.sdcardReady;
    }

    /**
     * A standard device reports the usual 160 dpi steps, a density of at least 1.
     */
    public static boolean isStandardDevice() {
        return ImeBaseGlobal.density >= 1.0f;
    }

    /**
     * Counts one event of the log type under its command in the option's counters.
     */
    public static void addCount(byte logType, short cmd) {
        if (Global.option != null) {
            Global.option.addCount(cmd);
        }
    }

    /**
     * Whether the device has an audio output, so that key sounds can be played.
     */
    public static boolean isSoundAvailable() {
        return Global.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
    }

    public static boolean isNeonSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The handwriting core runs on ARM devices with NEON.
     */
    public static boolean isHandwritingSupported() {
        return isNeonSupported();
    }

    /**
     * Besides single-character mode, the continuous and overlapped handwriting modes need a
     * standard screen.
     */
    public static boolean supportsAllHwModes() {
        return isHandwritingSupported() && isStandardDevice();
    }

    public static byte[] md5Bytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5Digest(InputStream in) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] fileDigest(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return md5Digest(in);
        }
    }

    /**
     * The file's MD5, or no bytes when it cannot be read, so that no digest matches it.
     */
    public static byte[] md5Bytes(File file) {
        try {
            return fileDigest(file);
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String md5Hex(byte[] data) {
        return toHex(md5Bytes(data));
    }

    /**
     * The md5 of the text as hex characters.
     */
    public static char[] md5(String text) {
        return md5Hex(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toCharArray();
    }

}
