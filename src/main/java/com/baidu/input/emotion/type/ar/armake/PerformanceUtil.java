/*
 * Decides whether the phone counts as high-performance for AR work and keeps that answer in
 * preferences. fetchPerformance() sends device metrics and stored timing costs to the report API
 * and maps the reply to a PerformanceResult, falling back to a local hardware check.
 * loadPerformance() runs the fetch off the main thread and hands the result to saveResult().
 * isHighPerformance() then reads the stored answer, defaulting to the local check.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.network.bean.PerformanceBean;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.DeviceInforHandler;
import com.baidu.input.pub.ImeBaseGlobal;

public class PerformanceUtil {

    public static void loadPerformance(long version) {
        // The fetch runs on the io scheduler and the save on the main thread. An error is only
        // logged, and only in debug builds, so the previously stored answer stays in place.
        fetchPerformance(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<PerformanceResult>) PerformanceUtil::saveResult, (Consumer<Throwable>) e -> {
                    if (Macro.DEBUG) {
                        BDLog.i(e);
                    }
                });
    }

    public static Observable<PerformanceResult> fetchPerformance(long version) {
        long cpuFreqency, ram, faceTimeCost, renderTimeCost;
        cpuFreqency = DeviceInforHandler.getMaxCpuFreq();
        ram = DeviceInforHandler.getTotalRam();
        // Timing costs stored under these keys; each reads 0 if nothing was stored.
        faceTimeCost = PreferenceManager.mmkvPreference.getInt("ar_face_time_cost", 0);
        renderTimeCost = PreferenceManager.mmkvPreference.getInt("ar_render_time_cost", 0);

        Observable chain = APIWrapper.reportPerformance(version, android.os.Build.DISPLAY,
                android.os.Build.MODEL, android.os.Build.PRODUCT, cpuFreqency, ram, faceTimeCost, renderTimeCost);
        // No request chain was returned: use the local check with isSuccess false, so saveResult()
        // stores no version.
        if (chain == null) {
            return Observable.just(new PerformanceResult(false, isDevicePerformanceHigh(), version));
        }
        return chain
                .flatMap((Function<BaseBean, ObservableSource>) bean -> {
                    // Error codes 0 and 3 both count as success, but only code 0 uses the server's
                    // flag. Example: error 3 with data gives isSuccess true and the local result,
                    // and the version is still saved.
                    boolean isSuccess = bean != null && bean.data != null && (bean.error == 0 || bean.error == 3);
                    boolean result = isSuccess && bean.error == 0 ? ((PerformanceBean) bean.data).isHighPerformancePhone : isDevicePerformanceHigh();
                    return Observable.just(new PerformanceResult(isSuccess, result, version));
                });
    }

    public static class PerformanceResult {
        public final boolean isSuccess;
        public final boolean isHighPerformance;
        public final long version;


        PerformanceResult(boolean isSuccess, boolean isHighPerformance, long version) {
            this.isSuccess = isSuccess;
            this.isHighPerformance = isHighPerformance;
            this.version = version;
        }
    }


    public static void saveResult(PerformanceResult result) {
        // A version of 0 is never stored. The result flag is written with commit(), which is
        // synchronous, while the version uses apply().
        if (result.isSuccess && result.version != 0L) {
            savePerformanceVersion(result.version);
        }
        PreferenceManager.mmkvPreference.putBoolean("phone_performance_result", result.isHighPerformance).commit();
    }

    public static boolean isHighPerformance() {
        return PreferenceManager.mmkvPreference.getBoolean("phone_performance_result", isDevicePerformanceHigh());
    }

    public static long getPerformanceVersion() {
        return PreferenceManager.mmkvPreference.getLong("phone_performance_version", 0L);
    }

    private static void savePerformanceVersion(long version) {
        PreferenceManager.mmkvPreference.putLong("phone_performance_version", version).apply();
    }

    /**
     * All three values must strictly exceed their thresholds; for example, a display factor of
     * exactly 3 fails.
     */
    private static boolean isDevicePerformanceHigh() {
        float virtual = ImeBaseGlobal.getDisplayFactor(ImeBaseGlobal.displayWidth, !ImeBaseGlobal.isLandscape);
        long cpuFreq = DeviceInforHandler.getMaxCpuFreq();
        long ram = DeviceInforHandler.getTotalRam();
        return virtual > 3F && cpuFreq > 1900000L && ram > 3100000000L;
    }
}
