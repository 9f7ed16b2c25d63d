/*
 * Shows the "my corpus" manager through a MyCorpusMangerWrapper that fills a RelativeLayout; type
 * 1 is the only accepted screen. Launch checks mirror the other list activity: the expected
 * "key_uid" value and, when "storage" is set, a ready SD card, with no permission check. Start and
 * resume refresh the wrapper, and resume also hides the input method's soft keyboard when it is
 * showing. Stop hides the wrapper and finishes unless triggerKeep was called since the previous
 * stop. The back key is swallowed on press, and its release calls switchMode(false).
 */
package com.baidu.input;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.lazy.MyCorpusMangerWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

/**
 * 精选语料中相关Activity
 * <table cellpadding="2" cellspacing="0" border="1" align="center">
 * <tr><th>type</td><th>Layout</td><th>特殊要求</td></tr>
 * <tr><th>1</td><th>我的语料</td><th>无</td></tr>
 * </table>
 */
public final class ImeLazyCorpusActivity extends ImeHomeFinishActivity {
    private RelativeLayout container;
    /**
     * Every onStop clears it after reading, so one triggerKeep call keeps the activity alive
     * across a single stop.
     */
    private boolean keepAlive = false;

    public final void triggerKeep() {
        keepAlive = true;
    }

    private MyCorpusMangerWrapper corpusWrapper;

    //onCreate(...)
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing or different "key_uid" closes the screen before any layout is built.
        if (intent.getIntExtra("key_uid", 0) != 48424) {
            finish();
            return;
        }

        if (intent.getBooleanExtra("storage", false)) {
            SysInfo.checkSdcard(this);
            // Only the card's readiness is tested here, read after SysInfo.checkSdcard runs.
            if (!Global.sdcardReady) {
                ToastUtil.showText(this, getString(R.string.sdcard_removed), Toast.LENGTH_SHORT);
                finish();
                return;
            }
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(intent.getIntExtra("orientation",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        switch (intent.getIntExtra("type", 0)) {
            //我的语料
            case 1:
                String tips = intent.getStringExtra("tips");
                // A trimmed "true" enables tips; any other text, including null, leaves them off.
                boolean show = tips != null && tips.trim().equals("true");
                corpusWrapper = new MyCorpusMangerWrapper(this, show);
                container = new RelativeLayout(this, null);
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT);
                container.addView(corpusWrapper.getRootView(), layoutParams);
                setContentView(container);
                // The wrapper's current state is the fallback when no "index" extra is given.
                corpusWrapper.setState(intent.getIntExtra("index",corpusWrapper.getState()));
                break;
            default:
                // Any other type finishes with corpusWrapper left null, and the later null checks
                // rely on this.
                finish();
                break;
        }
    }

    //onResume
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (corpusWrapper != null) {
            corpusWrapper.refresh();
        }
        //打开时，需要隐藏软键盘
        if (Global.imeService != null && Global.imeService.isInputViewShown())
            Global.imeService.hideSoft(true);
    }

    //onStart
    @Override
    protected final void onStart() {
        super.onStart();
        if (corpusWrapper != null) {
            corpusWrapper.refresh();
        }
    }

    //onStop
    @Override
    protected final void onStop() {
        super.onStop();
        if (corpusWrapper != null) {
            corpusWrapper.onHide();
        }
        if (!keepAlive) {
            finish();
        }
        keepAlive = false;
        // After finish, views are removed and the wrapper reference released, so later callbacks
        // skip it.
        if (isFinishing()) {
            if (container != null) {
                container.removeAllViews();
                container = null;
            }
            corpusWrapper = null;
        }
    }

    //onPause
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //拦截back键
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the press keeps the default back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //响应back键
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // On release, the wrapper leaves its current mode instead of the activity closing; without
        // a wrapper, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && corpusWrapper != null) {
            corpusWrapper.switchMode(false);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
