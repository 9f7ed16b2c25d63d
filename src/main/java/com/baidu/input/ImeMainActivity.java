/*
 * Entry screen: onCreate prepares shared state in Global, loads options if absent, refreshes
 * network state, records usage and a launcher entry, and starts a theme update check. It then
 * builds a layout whose four clickable views open settings, other screens through IntentManager,
 * or OCR. ImageLoader memory is released when the system reports TRIM_MEMORY_COMPLETE and again on
 * destroy, where any shared dialog still showing is also dismissed.
 */
package com.baidu.input;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.ActionLogger;
import com.baidu.ActivityWindowHelper;
import com.baidu.DailyUsageTracker;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.voicerecognize.ScrollGuideManager;
import com.baidu.input.layout.widget.SimpleRoundImageView;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.freenetflow.FreeNetFlowHelper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.alphatest.CuidCheck;
import com.baidu.input.theme.update.ThemeUpdateReq;

public class ImeMainActivity extends ImeHomeFinishActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is handed to the link handler before Global is initialized and
        // the launch intent is handled.
        AbsLinkHandler.setContext(getApplicationContext());
        Global.initGlobal(this);
        new CuidCheck(this);
        Global.handleLaunchIntent(this);
        // Options must be loaded before addCount below, which dereferences Global.option.
        if (Global.option == null) {
            Global.option = Option.load();
        }
        NetworkStateUtils.refreshNetworkState(this);
        NetworkStateUtils.updateNetworkStateQuick(this);

        Intent intent = getIntent();
        // The "launcher" extra defaults to true, so an intent without it still counts as a
        // launcher entry.
        if (intent != null && intent.getBooleanExtra("launcher", true)) {
            Global.option.addCount((short) 570);
            //Launcher方式进入
            ActionLogger.getInstance().log(130);
        }
        DailyUsageTracker.getInstance().recordUsage();
        FreeNetFlowHelper.getInstance().invalidate();
        new ThemeUpdateReq().checkThemeUpdates();
        initView();
    }

    private void initView() {
        // Requested before setContentView, as Android requires; the rest of initView depends on
        // views from activity_ime_main.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityWindowHelper.setupWindow(this);
        setContentView(R.layout.activity_ime_main);
        findViewById(R.id.ll_iv_setting).setOnClickListener(this);
        SimpleRoundImageView ar = (SimpleRoundImageView)findViewById(R.id.iv_ar);
        ar.setOnClickListener(this);
        ar.setRadius(34);
        SimpleRoundImageView note = (SimpleRoundImageView)findViewById(R.id.iv_note);
        note.setOnClickListener(this);
        note.setRadius(34);
        SimpleRoundImageView ocr = (SimpleRoundImageView) findViewById(R.id.iv_ocr);
        ocr.setOnClickListener(this);
        ocr.setRadius(34);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_iv_setting:
                // Each click passes a fixed byte code to IntentManager.startTarget to open the
                // chosen screen.
                IntentManager.startTarget(this, (byte) 2, null);
                break;
            case R.id.iv_ar:
                // The AR and OCR entries both hide the scroll guide before leaving.
                ScrollGuideManager.hideGuide();
                IntentManager.startTarget(this, (byte) 99, null);
                break;
            case R.id.iv_ocr:
                ScrollGuideManager.hideGuide();
                OcrHelper.startOcrWithSize(this, true, 1, -1);
                break;
            case R.id.iv_note:
                IntentManager.startTarget(this, (byte) 97, null);
                break;
        }
    }

    @Override
    @TargetApi(14)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the most severe trim level triggers cleanup; lighter levels do nothing beyond the
        // default.
        if (level == TRIM_MEMORY_COMPLETE) {
            freeMemory();
        }
    }

    private void freeMemory() {
        // Skipped while finishing; onDestroy then clears the image memory through release.
        if (!isFinishing()) {
            ImageLoader.clearMemory(this);
            ImageLoader.releaseResources(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception while dismissing the shared dialog is swallowed, so release below
            // still runs.
            if (Global.currentDialog != null && Global.currentDialog.isShowing()) {
                Global.currentDialog.dismiss();
                Global.currentDialog = null;
            }
        } catch (Exception e) {
        }
        release();
    }

    private void release() {
        ImageLoader.clearMemory(this);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
