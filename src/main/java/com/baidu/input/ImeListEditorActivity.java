/*
 * Shows the list editor layout, closing at once unless the "key" extra equals 48424 and closing
 * again on any configuration change. When Global.useSystemTitle is set and density is above 0.75,
 * it keeps the system title bar and centers its text; otherwise the title bar is removed.
 */
package com.baidu.input;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.pub.Global;

public class ImeListEditorActivity extends ImeHomeFinishActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long key = intent.getIntExtra("key", 0);
        if ( key != 48424){
            finish();
            return;
        }
        if (Global.useSystemTitle && !(Global.density <= 0.75f)) {
            setTitle(R.string.editlist);
            // The platform's own title view is looked up by name; a zero id means it was not
            // found, and styling is skipped.
            int titleId = getResources().getIdentifier("title", "id", "android");
            if (titleId > 0) {
                View title = findViewById(titleId);
                if (title != null && title instanceof TextView) {
                    TextView textView = (TextView) title;
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    ViewGroup.LayoutParams lp = textView.getLayoutParams();
                    // The height is a fixed pixel count, not scaled by density.
                    lp.height = 144;
                    textView.setLayoutParams(lp);
                }
            }
        } else {
            // This must run before setContentView, as Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.listeditor);
        TypefaceUtils.getInstance().applyTypeface(this, "typefacename");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
