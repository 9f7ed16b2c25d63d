package com.baidu.input.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.baidu.input.pub.ImeBaseGlobal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <pre>
 *     desc   : 系统
 * </pre>
 */

public class RomUtil {

    /**
     * 是否大于sdk 9
     *
     * @return true if the current version of Android is at least Gingerbread.
     */
    public static boolean isSdkAtLeast9() {
        // Each isSdkAtLeastN check compares against the named version code, so it is true on that
        // release and every later one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * android 3.0 此版本之后，引入一些fragment
     *
     * @return true if the current version of Android is at least Honeycomb.
     */
    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * android 3.1
     *
     * @return true if the current version of Android is at least HoneycombMR1.
     */
    public static boolean isSdkAtLeast12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * android 4.0
     *
     * @return true if the current version of Android is at least IceCreamSandwich.
     */
    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * android 4.1
     *
     * @return true if the current version of Android is at least JellyBean.
     */
    public static boolean isSdkAtLeast16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * android 4.2
     *
     * @return true if the current version of Android is at least JellyBeanMR1.
     */
    public static boolean isSdkAtLeast17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * android 4.3
     *
     * @return true if the current version of Android is at least JellyBeanMR2.
     */
    public static boolean isSdkAtLeast18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * android 4.4
     *
     * @return true if the current version of Android is at least KitKat.
     */
    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * android 5.0
     *
     * @return true if the current version of Android is at least Lollipop.
     */
    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * android 5.1
     *
     * @return true if the current version of Android is at least Lollipop_MR1.
     */
    public static boolean isSdkAtLeast22() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * android 6.0
     *
     * @return true if the current version of Android is at least Marshmallow.
     */
    public static boolean isSdkAtLeast23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * android 7.0
     *
     * @return true if the current version of Android is at least Nougat.
     */
    public static boolean isSdkAtLeast24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * android 7.1
     *
     * @return true if the current version of Android is at least N_MR1.
     */
    public static boolean isSdkAtLeast25() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    /**
     * android 8.0
     *
     * @return true if the current version of Android is at least Oreo.
     */
    public static boolean isSdkAtLeast26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Gets the currently installed ABIs on this device.
     *
     * @return ABIs of the device.
     */
    @SuppressWarnings("deprecation")
    public static String[] getSupportedAbis() {
        String[] abis;
        // SUPPORTED_ABIS only exists from API 21. Older devices get a two-entry array built from
        // CPU_ABI and CPU_ABI2.
        if (isSdkAtLeast21()) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        return abis;
    }

    /**
     * Checks whether this device supports "armeabi-v7a" ABIs.
     *
     * @return {@code true} if "armeabi-v7a" is supported; {@code false} if not.
     */
    public static boolean isArmeabiV7a() {
        boolean isSupportArmabiV7 = false;
        String[] supportedABIs = getSupportedAbis();
        // The match is exact and case-sensitive. Only the literal "armeabi-v7a" counts.
        for (String s : supportedABIs) {
            if (s.equals("armeabi-v7a")) {
                isSupportArmabiV7 = true;
                break;
            }
        }
        return isSupportArmabiV7;
    }

    /**
     * Same scan as isArmeabiV7a, but looking for the literal "x86". Variants such as "x86_64" do
     * not match.
     */
    public static boolean isX86() {
        boolean isSupportx86 = false;
        String[] supportedABIs = getSupportedAbis();
        for (String s : supportedABIs) {
            if (s.equals("x86")) {
                isSupportx86 = true;
                break;
            }
        }
        return isSupportx86;
    }

    /**
     * The native input core ships for armeabi-v7a and x86 only; features that run through it are
     * offered on those devices.
     */
    public static boolean isSupportedRom() {
        return isArmeabiV7a() || isX86();
    }

    /**
     * A device with a built-in QWERTY keyboard.
     */
    public static boolean isHardKeyboardRom() {
        return Resources.getSystem().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    /**
     * Voice input needs a microphone.
     */
    public static boolean supportsVoice() {
        Context context = ImeBaseGlobal.getAppContext();
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * A screen reader is on: accessibility with touch exploration.
     */
    public static boolean isAccessibilityOn() {
        Context context = ImeBaseGlobal.getAppContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    //---------------------------------------------------------
    // Rom相关
    //---------------------------------------------------------
    // Rom信息由 init() 初始化
    private static volatile String romName;
    private static volatile String romVersion;

    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static volatile CountDownLatch initLatch = null;

    /**
     * Detection runs synchronously on the caller's thread. Each step below may start a getprop
     * process.
     */
    public static void init() {
        if (!initialized.get()) {
            // The latch is published before the slow property reads so that waitForInit has
            // something to block on. Until this line runs, readers return false without waiting.
            CountDownLatch latch = initLatch = new CountDownLatch(1);

            // The list is a mutable copy because findMatchingRom removes the matched entry. This
            // keeps fallbackRom from querying the same property a second time.
            LinkedList<RomBean> list = new LinkedList<>();
            Collections.addAll(list, RomBean.values());

            // Checking the manufacturer first costs at most one getprop process. Scanning every
            // ROM would cost one per enum entry.
            RomBean prevDetected = findMatchingRom(list);
            final boolean initialized = tryRom(prevDetected);
            if (!initialized) {
                fallbackRom(list);
            }

            // The latch is counted down only after romName and romVersion are written. A reader it
            // releases therefore sees both values.
            latch.countDown();
            RomUtil.initialized.set(true);
        }
    }

    /**
     * The manufacturer match ignores case, so "Xiaomi" matches XIAOMI and "GIONEE" matches
     * "GiONEE". The matched entry is removed from the list. Returns null if nothing matches.
     */
    private static RomBean findMatchingRom(List<RomBean> list) {
        final String manufacturer = Build.MANUFACTURER;
        for (Iterator<RomBean> it = list.iterator(); it.hasNext(); ) {
            final RomBean rs = it.next();
            if (rs.mManufacturer.equalsIgnoreCase(manufacturer)) {
                it.remove();
                return rs;
            }
        }
        return null;
    }

    /**
     * A null rom, or an empty or unreadable version property, returns false so that the caller
     * falls back.
     */
    private static boolean tryRom(RomBean rom) {
        if (rom != null) {
            final String versionProp = readSystemProperty(rom.mPropKeyVersion);
            if (!TextUtils.isEmpty(versionProp)) {
                romName = rom.mRomName;
                romVersion = versionProp;
                return true;
            }
        }
        return false;
    }

    /**
     * Remaining ROMs are tried in enum order, and the first non-empty version property wins. After
     * that, Flyme is recognised from Build.DISPLAY. Otherwise the name is the upper-cased
     * manufacturer and the version is "unknown".
     */
    private static void fallbackRom(List<RomBean> list) {
        for (RomBean rom : list) {
            final String versionProp = readSystemProperty(rom.mPropKeyVersion);
            if (!TextUtils.isEmpty(versionProp)) {
                romName = rom.mRomName;
                romVersion = versionProp;
                return;
            }
        }

        // 两种情况会进入这里：Build.MANUFACTURER 和 Rom特征prop_key_发现都找不到
        if (!TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.toUpperCase().contains("FLYME")) {
            romVersion = Build.DISPLAY;
            romName = "FLYME";
        } else {
            romVersion = "unknown";
            romName = Build.MANUFACTURER.toUpperCase();
        }
    }

    /**
     * 判断是不是emui rom
     */
    public static boolean isEmui() {
        // Returns false if init was never started, is not finished within 300 ms, or the wait is
        // interrupted.
        return waitForInit()
                && RomBean.EMUI.mRomName.equals(romName);
    }

    /**
     * 判断是不是miui rom
     */
    public static boolean isMiui() {
        return waitForInit()
                && RomBean.MIUI.mRomName.equals(romName);
    }

    /**
     * 判断是不是vivo rom
     */
    public static boolean isVivo() {
        // Compares against the ROM name "Funtouch", not the manufacturer "VIVO".
        return waitForInit()
                && RomBean.ViVO.mRomName.equals(romName);
    }

    /**
     * 判断是不是金立 rom
     */
    public static boolean isGionee() {
        return waitForInit()
                && RomBean.GIONEE.mRomName.equals(romName);
    }

    /**
     * A vendor ROM: one of the known ROMs or Flyme, as init() detected it.
     */
    public static boolean isCustomRom() {
        if (!waitForInit()) {
            return false;
        }
        for (RomBean rom : RomBean.values()) {
            if (rom.mRomName.equals(romName)) {
                return true;
            }
        }
        return "FLYME".equals(romName);
    }

    /**
     * 当前线程最多等待init300ms
     */
    private static boolean waitForInit() {
        // Once initialised, this returns immediately without touching the latch.
        if (!initialized.get()) {
            try {
                if (initLatch == null || !initLatch.await(300, TimeUnit.MILLISECONDS)) {
                    return false;
                }
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * enum for several of the most popular ROMs
     */
    enum RomBean {
        /**
         * 华为rom
         */
        EMUI("HUAWEI", "EMUI", "ro.build.version.emui"),
        /**
         * 小米 rom
         */
        MIUI("XIAOMI", "MIUI", "ro.miui.ui.version.name"),
        /**
         * vivo rom
         */
        ViVO("VIVO", "Funtouch", "ro.vivo.os.version"),
        /**
         * oppo rom
         */
        OPPO("OPPO", "ColorOS", "ro.build.version.opporom"),
        /**
         * 金立 rom
         */
        GIONEE("GiONEE", "amigo", "ro.gn.gnromvernumber");

        /**
         * Used for a case-insensitive comparison against Build.MANUFACTURER.
         */
        private final String mManufacturer;
        private final String mRomName;
        /**
         * A getprop key. Its non-empty value is taken as the ROM version.
         */
        private final String mPropKeyVersion;

        RomBean(String manufacturer, String romName, String propKeyVersion) {
            mManufacturer = manufacturer;
            mRomName = romName;
            mPropKeyVersion = propKeyVersion;
        }
    }

    /**
     * Runs "getprop <prop>" in a child process and returns only the first output line. Returns
     * null on IOException. Callers treat null and empty alike.
     */
    private static String readSystemProperty(String prop) {
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + prop);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String propVal = input.readLine();
            input.close();
            return propVal;
        } catch (IOException ex) {
            return null;
        } finally {
            // This covers the exception path. Closing a BufferedReader that is already closed has
            // no effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                try {
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                p.destroy();
            }
        }
    }
}
