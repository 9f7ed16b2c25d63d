package com.baidu.input;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.acgfont.AcgFontView;
import com.baidu.input.pub.StrGroup;

public class ImeAcgFontActivity extends ImeHomeFinishActivity {
    private RelativeLayout rootLayout;
    private TextView titleView;
    private AcgFontView fontView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any launch without this exact "key" extra finishes at once, before any window or
        // resource setup.
        if(getIntent().getIntExtra("key", 0) != 0xBD28) {
            finish();
            return;
        }
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StrGroup.loadResources(this,true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = new RelativeLayout(this);
        // Inflating with a null root drops the XML root's layout params, so they are given again
        // when adding the view.
        titleView = (TextView)inflater.inflate(R.layout.acg_font_title, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The font view sits below the title through the title's id from the inflated layout.
        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        rootLayout.addView(titleView,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        fontView = new AcgFontView(this);
        rootLayout.addView(fontView,layoutParams);
        setContentView(rootLayout);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return false;
    }

    @Override
    public void finish() {
        // Nulling the field makes repeat calls harmless; onDestroy and the Up button both call
        // finish().
        if (fontView != null) {
            fontView.release();
            fontView = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Calls finish() so fontView is released even when the system destroys the activity
        // without finish().
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button closes the screen and releases fontView through finish().
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
