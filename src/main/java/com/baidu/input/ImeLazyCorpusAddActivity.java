/*
 * A dialog-style screen for entering a single corpus entry, built from lazy_add_dialog and, in
 * night mode, overlaid with a cover view. It closes itself on a configuration change, a new intent
 * or any pause, and each finish plays the float_scale_in transition. A static clipPasted flag is
 * reset on each create and is read and written through its static getter and setter.
 */
package com.baidu.input;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baidu.input.ime.ImePref;
import com.baidu.input.lazy.LazyCorpusAddLayout;

/**
 * 软键盘输入单条精选精品内容界面
 */
public class ImeLazyCorpusAddActivity extends ImeHomeFinishActivity {

    private EditText editText;
    private LazyCorpusAddLayout addLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long key = intent.getIntExtra("key_uid", 0);
        // The int extra, widened to long, must equal 48424; otherwise the screen closes before any
        // content is set.
        if (key != 48424) {
            finish();
            return;
        }
        if (!ImePref.nightMode) setContentView(R.layout.lazy_add_dialog);
        else {
            // In night mode, the inflated dialog and a full-size cover painted with a fixed ARGB
            // color are stacked in a FrameLayout, with the cover added last so it draws on top.
            FrameLayout layout = new FrameLayout(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.inflate(R.layout.lazy_add_dialog, layout);
            View cover = new View(this);
            cover.setBackgroundColor(0x80000000);
            layout.addView(cover);
            setContentView(layout);
        }
        editText = (EditText) findViewById(R.id.sym_collection);
        // Uses a fixed input type value, and single-line is turned off so an entry may span
        // several lines.
        editText.setInputType(1920);
        editText.setSingleLine(false);
        addLayout = (LazyCorpusAddLayout) findViewById(R.id.lazy_col_root);
        setClipPasted(false);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // LazyCorpusAddLayout is posted as a Runnable, so its run executes on the UI thread 200 ms
        // after each resume.
        addLayout.postDelayed(addLayout, 200);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground for any reason ends this screen, so it never resumes from the
        // background.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.float_scale_in, 0);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    /**
     * Being static, the value is shared by all instances and outlives each activity; onCreate
     * resets it to false.
     */
    private static boolean clipPasted;

    public static void setClipPasted(boolean clip) {
        clipPasted = clip;
    }

    public static boolean isClipPasted() {
        return clipPasted;
    }
}
