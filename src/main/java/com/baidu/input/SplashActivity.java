/*
 * Shows a splash screen, with an ad when one is available, and then opens ImeMainActivity.
 * onCreate sets up the window and a Handler, then startSplashFlow logs the start and tries to show
 * the ad. Showing the ad raises the delay from 1000 to 3000 ms. The flow then either schedules the
 * timed jump at once or, in test mode, waits for a callback from another screen. The Handler's
 * pending jumpRunnable is shared by the timer and the skip button, and finish removes it, so the
 * main screen is opened once and not after the splash has closed.
 */
package com.baidu.input;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.ActionLogger;
import com.baidu.ActivityWindowHelper;
import com.baidu.LabelRecorder;
import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

public class SplashActivity  extends ImeHomeFinishActivity {

    private AdInfo splashAd = null;
    private Handler mHandler;
    /**
     * Read only when scheduleMainLaunch posts the runnable, so a later change does not move a jump
     * that is already posted.
     */
    private int adDelayMillis;
    /**
     * Kept in a field so the skip button can cancel this exact runnable.
     */
    private Runnable jumpRunnable;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content is set; content is only set later, in showSplashAd.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityWindowHelper.setupWindow(this);

        mHandler = new Handler();
        adDelayMillis = 1000;
        // Starts nothing when super.onCreate or the window setup has already left the activity
        // finishing.
        if (!isFinishing()) {
            startSplashFlow();
        }

    }

    private void scheduleMainLaunch() {
        jumpRunnable = () -> {
            openMainActivity();
        };
        // Example: with no ad the jump fires after 1000 ms; after showSplashAd found an ad it
        // fires after 3000 ms.
        mHandler.postDelayed(jumpRunnable, adDelayMillis);
    }

    private void showSplashAd() {
        // A null result means there is no ad, so no layout is set and the 1000 ms default stays.
        splashAd = AdInfoManager.getInstance().getAdInfo((byte) 19);
        if (null != splashAd) {
            LabelRecorder.getInstance().record(1,
                    splashAd.getAdZone(), splashAd.getPosId(),
                    splashAd.getAdId(), null);
            setContentView(R.layout.view_splash_ad);
            // Cancels the pending timer before jumping, so ImeMainActivity is not started a second
            // time when the timer fires.
            findViewById(R.id.tv_view_splash_ad_jump).setOnClickListener(v -> {
                if (null != mHandler) {
                    mHandler.removeCallbacks(jumpRunnable);
                }
                openMainActivity();
            });

            ImageView imageView = (ImageView) findViewById(R.id.ad_image);
            // decodeFile returns null for a missing or unreadable file, which leaves the image
            // empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(splashAd.getImagePath()));
            imageView.setOnClickListener(v -> {
                if (null != splashAd) {
                    splashAd.performClick();
                }
            });

            // show the ad longer before moving on
            adDelayMillis = 3000;
        }
    }

    private void startSplashFlow() {
        if (Global.option != null) {
            Global.option.setFlag(654, true);
        }
        ActionLogger.getInstance().logAction(18);
        // Must run before scheduleMainLaunch, because it sets the delay that the scheduling step
        // reads.
        showSplashAd();
        NetworkStateUtils.updateNetworkStateQuick(this);
        // In test mode the jump waits for the callback: onResult schedules it and onError finishes
        // without opening the main screen.
        if (Global.isTestMode()) {
            IntentManager.startTarget(this,(byte) 37, "33");
            ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
                @Override
                public void onResult(byte key) {
                    scheduleMainLaunch();
                }
                @Override
                public void onError(byte key) {
                    finish();
                }
            };
        } else {
            scheduleMainLaunch();
        }
    }

    private void openMainActivity() {

        Intent intent = new Intent(this,ImeMainActivity.class);
        startActivity(intent);

        // Finishing here also removes any remaining Handler callbacks through the overridden
        // finish.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void onPause() {
        overridePendingTransition(0, R.anim.fade_out);
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes every pending runnable and message, so a queued jump cannot open the main screen
        // after this activity closes.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // On API 23 and later, a permission request still in progress is reset when the splash
        // closes.
        if (RomUtil.isSdkAtLeast23()) {
            PermissionManager instance = PermissionManager.getInstance();
            if (instance.isRequesting()) {
                instance.reset();
            }
        }
    }

    protected boolean shouldFinishWhenHome() {
        return true;
    }

}
