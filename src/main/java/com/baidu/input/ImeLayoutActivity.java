/*
 * Hosts one of several list-management screens, chosen by the launch intent's "type" extra and
 * wrapped in an AbsLayoutWrapper that fills a RelativeLayout. onCreate closes the screen when the
 * "key_uid" value is wrong. When "storage" is requested, it also closes unless the SD card is
 * ready and storage permission is granted. Start and resume tell the wrapper to show. Stop tells
 * it to hide and finishes the activity unless triggerKeep was called since the last stop. The back
 * key is swallowed on press and turned into setVisible(false) on release.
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
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.flauncher.CandSortWrapper;
import com.baidu.input.layout.store.emoji.EmojiMangerWrapper;
import com.baidu.input.layout.store.emoji.SYMCollectionWrapper;
import com.baidu.input.layout.store.emoji.custom.ManageWrapper;
import com.baidu.input.lazy.LazyCorpusCateMangerWrapper;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

/**
 * 列表形式的容器Activity，按type选择对应的Layout
 * <table cellpadding="2" cellspacing="0" border="1" align="center">
 * <tr><th>type</td><th>Layout</td><th>特殊要求</td></tr>
 * <tr><th>2</td><th>候选排序</td><th>无</td></tr>
 * <tr><th>3</td><th>自定义</td><th>无</td></tr>
 * <tr><th>4</td><th>快捷排序</td><th>无</td></tr>
 * <tr><th>5</td><th>表情管理</td><th>无</td></tr>
 * <tr><th>6</td><th>自选表情</td><th>无</td></tr>
 * </table>
 */
public final class ImeLayoutActivity extends ImeHomeFinishActivity {
    private RelativeLayout container;
    /**
     * One-shot flag: triggerKeep sets it, and the next onStop reads it and then clears it, so it
     * spares only one stop from finishing.
     */
    private boolean keepAlive = false;

    public final void triggerKeep() {
        keepAlive = true;
    }

    private AbsLayoutWrapper layoutWrapper;

    //onCreate(...)
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch whose "key_uid" extra is missing or differs from 48424 closes the screen before
        // any window setup.
        if (intent.getIntExtra("key_uid", 0) != 48424) {
            finish();
            return;
        }

        if (intent.getBooleanExtra("storage", false)) {
            SysInfo.checkSdcard(this);
            // Global.sdcardReady is read after SysInfo.checkSdcard runs. Both a ready card and the
            // storage permission are required, and failing either shows a toast and finishes.
            if (!Global.sdcardReady || !PermissionUtils.checkStoragePermission()) {
                ToastUtil.showText(this, getString(R.string.sdcard_removed), Toast.LENGTH_SHORT);
                finish();
                return;
            }
        }

        // The window feature must be requested before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(intent.getIntExtra("orientation",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

        switch (intent.getIntExtra("type", 0)) {
            //候选排序
            case 2: layoutWrapper = new CandSortWrapper(this, 0); break;
            //自定义表情
            case 3: layoutWrapper = new ManageWrapper(this); break;
            //快捷排序
            case 4: layoutWrapper = new CandSortWrapper(this, 1); break;
            //表情管理
            case 5: layoutWrapper = new EmojiMangerWrapper(this, 0); break;
            //自选表情
            case 6: layoutWrapper = new EmojiMangerWrapper(this, 1); break;
            //自定义符号
            case 7:
                String tips = intent.getStringExtra("tips");
                // Only a "tips" value that equals "true" after trimming turns the hint on: " true
                // " gives true, while "TRUE" or a missing extra gives false.
                boolean show = tips != null && tips.trim().equals("true");
                layoutWrapper = new SYMCollectionWrapper(this, show);
                break;
            //精选语料
            case 8: layoutWrapper = new LazyCorpusCateMangerWrapper(this); break;
            //其他
            default : finish(); return;
        }

        container = new RelativeLayout(this, null);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        container.addView(layoutWrapper.getContentView(), layoutParams);
        setContentView(container);

        // The "index" extra picks the mode; without it, the wrapper's own getLayoutHeight value is
        // passed back in.
        layoutWrapper.setLayoutMode(intent.getIntExtra("index", layoutWrapper.getLayoutHeight()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart and onResume both call onShow, so a fresh start notifies the wrapper once in
        // each callback.
        if (layoutWrapper != null) {
            layoutWrapper.onShow();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (layoutWrapper != null) {
            layoutWrapper.onShow();
        }
    }

    //onStop
    @Override
    protected final void onStop() {
        super.onStop();
        if (layoutWrapper != null) {
            layoutWrapper.onHide();
        }
        // Unless triggerKeep was called first, leaving the foreground ends the activity.
        if (!keepAlive) {
            finish();
        }
        keepAlive = false;
        // Once finishing, views are detached and the wrapper dropped, so later callbacks find null
        // and do nothing; an unknown type in onCreate also leaves the wrapper null.
        if (isFinishing()) {
            if (container != null) {
                container.removeAllViews();
                container = null;
            }
            layoutWrapper = null;
        }
    }

    //拦截back键
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the press stops the default back handling, which would finish the activity;
        // the release is handled in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        else return super.onKeyDown(keyCode, event);
    }

    //响应back键
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back hides the wrapper's content instead of closing; with no wrapper, it falls
        // through to the default behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK && layoutWrapper != null) {
            layoutWrapper.setVisible(false);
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
