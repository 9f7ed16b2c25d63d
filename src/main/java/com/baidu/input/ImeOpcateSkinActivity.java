/*
 * Shows a skin ranking view below a title bar whose heading is the "name" extra and whose back
 * button finishes the activity. Past the key check, the view is built from the "url" extra; if its
 * loading indicator is visible once content is set, an action is logged and any loading ad is
 * recorded. Resume, pause and key events are forwarded to the view, and it is released in finish
 * or onDestroy, whichever runs first. Whether pressing home finishes the activity depends on the
 * view.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.theme.SkinRankView;
import com.baidu.LabelRecorder;
import com.baidu.ActionLogger;

public class ImeOpcateSkinActivity extends ImeHomeFinishActivity {

    private SkinRankView skinRankView;
    private ActivityTitle titleBar;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing "key" extra reads as 0, so only a launch carrying exactly 48424 continues.
        if (intent.getIntExtra("key", 0) != 48424) {
            finish();

            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleBar = (ActivityTitle) inflater.inflate(R.layout.activity_title, null);
        titleBar.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.banner_back:
                        finish();
                        break;
                }
            }
        });

        rootLayout = new RelativeLayout(this);

        Intent in = getIntent();

        String url = (String) in.getExtras().get("url");
        String name = in.getExtras().getString("name");

        ImeTextView textView = ((ImeTextView)titleBar.findViewById(R.id.banner_heading));
        // A missing "name" extra gives null, which TextView shows as empty text.
        textView.setText(name);

        skinRankView = new SkinRankView(this, 1, url, false);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());

        rootLayout.setBackgroundColor(0xffeeeeee);
        rootLayout.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(skinRankView, layoutParams);

        setContentView(rootLayout);

        // Checked after setContentView; action 90 is logged only while the loading indicator is
        // visible, and an ad record is written only when the view has loading ad info.
        if (skinRankView.isLoadingVisible()) {
            ActionLogger.getInstance()
                    .logAction(90);

            AdInfo adInfo = skinRankView.getLoadingAdInfo();
            if (adInfo != null)
                LabelRecorder.getInstance().record(
                        1,
                        adInfo.getAdZone(), adInfo.getPosId(),
                        adInfo.getAdId(), null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (skinRankView != null && skinRankView.onKeyDown(keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skinRankView != null) {
            // Both calls run on every resume, not only the first.
            skinRankView.onResume();
            skinRankView.onShown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (skinRankView != null) {
            skinRankView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only when finish has not already done so, since finish nulls the field after
        // releasing.
        if (skinRankView != null) {
            skinRankView.release();
        }

        titleBar = null;
        skinRankView = null;
        rootLayout = null;
    }

    @Override
    public void finish() {
        // Releases early and nulls the field so onDestroy skips a second release.
        if (skinRankView != null) {
            skinRankView.release();
            skinRankView = null;
        }
        super.finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        // Finishes on home unless the view is still held and sets preventFinishOnHome; once
        // released by finish, the field is null and this returns true.
        return skinRankView == null || !skinRankView.preventFinishOnHome;
    }
}
