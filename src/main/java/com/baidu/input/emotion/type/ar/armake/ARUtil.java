/*
 * Groups static AR helpers: mapping classifier category names to integer codes, running image
 * classification on demand for a LiveImageApi item, and checking whether the screen is off or
 * locked. classifyIfNeeded uses Integer.MIN_VALUE as the not-yet-classified marker, the same value
 * getCategoryCode returns for unknown names. On the classifying path, the adapter's result, or 0
 * on failure, is handed back through the RxUtils executor before the caller's continuation runs.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.aradapter.ImgClassifyCallback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.armake.liveimage.LiveImageApi;

public class ARUtil {

    /**
     * Known names map to fixed codes ("cat" gives 3), while null, empty or any other name gives
     * Integer.MIN_VALUE. The switch is case-sensitive, so "Cat" also gives MIN_VALUE.
     */
    public static int getCategoryCode(String categoryName) {
        if (!TextUtils.isEmpty(categoryName)) {
            switch (categoryName) {
                case "adult":
                    return 0;
                case "child":
                    return 2;
                case "cat":
                    return 3;
                case "dog":
                    return 4;
                default:
                    break;
            }
        }
        return Integer.MIN_VALUE;
    }

    public static void classifyIfNeeded(String path, Bitmap bitmap, final LiveImageApi bean, final Runnable runnable) {
        //若之前没有识别过，则执行识别任务，否则继续
        if (bean.getFaceCharacter() == Integer.MIN_VALUE) {
            // The continuation runs either immediately on the caller's thread or later from the
            // classifier callback, and in that case only after the category has been stored on the
            // bean.
            IResultCallback callback = new IResultCallback<Integer>() {
                @Override
                public void onResult(Integer category) {
                    bean.setFaceCharacter(category);
                    runnable.run();
                }
            };
            // A bitmap in hand takes precedence; the path is used only when bitmap is null.
            if (bitmap != null) {
                classifyBitmap(bitmap, callback);
            } else {
                classifyByPath(path, callback);
            }
        } else {
            runnable.run();
        }
    }

    private static void classifyByPath(final String path, final IResultCallback<Integer> callback) {
        ServiceLocator2.getService(IARAdapter.class).classifyImageUrl(path, new ImgClassifyCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (Macro.DEBUG) {
                            BDLog.d("dev", message);
                        }
                        // Failures are reported as category 0, the same code getCategoryCode
                        // assigns to "adult", rather than as an error.
                        RxUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(0);
                            }
                        });
                    }

                    @Override
                    public void onCategory(final int category) {
                        // The result is passed on through the RxUtils executor instead of being
                        // delivered directly from the adapter's callback.
                        RxUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(category);
                            }
                        });
                    }
                }
        );
    }

    private static void classifyBitmap(Bitmap bitmap, final IResultCallback<Integer> callback) {
        ServiceLocator2.getService(IARAdapter.class).classifyBitmap(bitmap,
                new ImgClassifyCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (Macro.DEBUG) {
                            BDLog.d("dev", message);
                        }
                        // Uses the same failure and result hand-off as classifyByPath, with the
                        // bitmap sent to the adapter instead of a path.
                        RxUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(0);
                            }
                        });
                    }

                    @Override
                    public void onCategory(final int category) {
                        RxUtils.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(category);
                            }
                        });
                    }
                }
        );
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as unlocked.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isScreenInactive(Context context) {
        // True when the screen is off or the keyguard is showing. With neither system service
        // available, this returns false.
        return !isScreenOn(context) || isKeyguardLocked(context);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being on.
        return powerManager == null || powerManager.isScreenOn();
    }
}
