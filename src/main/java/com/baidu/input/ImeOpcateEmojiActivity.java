/*
 * Shows an emoji store list below a title bar whose back button finishes the activity. Past the
 * key check, the "url" and "type" extras configure the list mode, which loads its session from the
 * url and reports a name used as the heading, with a fallback string chosen by type when the name
 * is empty. The list mode is released in finish or onDestroy, whichever runs first, and the key
 * handler lets it consume keys before the default handling.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.store.emoji.EmojiStoreListMode;
import com.baidu.input.layout.widget.ActivityTitle;

public class ImeOpcateEmojiActivity extends ImeHomeFinishActivity {
    private int type;
    private TextView headingView;
    private ActivityTitle titleBar;
    private EmojiStoreListMode listMode;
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

        intent = getIntent();

        // Extras are present here because the key check read 48424 from them; the "url" value is
        // cast to String.
        String url = (String)intent.getExtras().get("url");
        type = intent.getExtras().getInt("type");

        headingView = ((ImeTextView)titleBar.findViewById(R.id.banner_heading));

        ImageView imageView = (ImageView)titleBar.findViewById(R.id.banner_imageview);
        imageView.setImageResource(R.drawable.app_tabaction_banner_logo_4);

        listMode = new EmojiStoreListMode(this, type);
        listMode.setSuccessListener(new EmojiStoreListMode.RequestSuccessListener() {
            @Override
            public void onResult(final String name, boolean isForSession) {
                if(isForSession) {
                    headingView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!TextUtils.isEmpty(name)){
                                headingView.setText(name);
                            } else {
                                // With no name, type 1 picks the icon label and any other type the
                                // plain emoji label; a blank label leaves the heading unchanged.
                                String title = type == 1 ?
                                        getString(R.string.bottom_action_bar_emoji_icon)
                                        : getString(R.string.bottom_action_bar_emoji);
                                if(title != null && title.trim().length() != 0){
                                    headingView.setText(title);
                                }
                            }
                        }
                    });
                }
            }
        });
        listMode.loadForSession(url);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Places the list below the title bar inside the relative root.
        layoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());

        rootLayout.setBackgroundColor(0xffeeeeee);
        rootLayout.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(listMode.getRootLayout(), layoutParams);

        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only when finish has not already done so, since finish nulls the field after
        // releasing.
        if (listMode != null) {
            listMode.release();
        }

        titleBar = null;
        listMode = null;
        rootLayout = null;
    }

    /**
     * Releases the list before finishing and nulls the field so onDestroy does not release it
     * twice; after the early key-check finish the field is still null and this step is skipped.
     */
    @Override
    public void finish() {
        if (listMode != null) {
            listMode.release();
            listMode = null;
        }
        super.finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The list mode gets each key first; a true return consumes it.
        if (listMode != null && listMode.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
