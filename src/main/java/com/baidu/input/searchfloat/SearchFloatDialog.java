/*
 * Shows a full-screen overlay window with a prompt that holds a toggle and an OK button; show()
 * adds it to the WindowManager and hide() removes it. show() always resets the toggle to on, and
 * tapping the toggle flips switchOn and its image. OK hides the overlay and, only if the toggle
 * was switched off, stores a timestamp, a flag and a zero value in Global.option, saves them and
 * releases SearchFloatWindowManager. The shown field prevents adding or removing the view twice,
 * and pressing Home, Back, Menu or Search also hides it.
 */
package com.baidu.input.searchfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

/**
 * 浮窗开启提示框
 */

public class SearchFloatDialog extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout dialogLayout;
    private ImageView switchIv;
    private TextView okTv;

    /**
     * True between a successful addView in show and removeView in hide; it stops WindowManager
     * from being asked to add or remove this view twice.
     */
    private boolean shown;
    private boolean switchOn;

    public SearchFloatDialog(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * A full-screen, focusable translucent overlay window. The dialog body stays hidden until
     * show().
     */
    private void init() {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = SearchFloatUtils.getWindowType();
        layoutParams.flags = 0;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        inflate(mContext, R.layout.search_float_dialog, this);
        dialogLayout = (FrameLayout) findViewById(R.id.flyt_float_dialog);
        dialogLayout.setVisibility(View.GONE);

        okTv = (TextView) dialogLayout.findViewById(R.id.tv_float_dialog_ok);
        switchIv = (ImageView) dialogLayout.findViewById(R.id.iv_float_dialog_switch);

        okTv.setOnClickListener(this);
        switchIv.setOnClickListener(this);
    }

    private void addView() {
        windowManager.addView(this, layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_float_dialog_ok:
                hide();

                // Runs only when the toggle is off at the moment OK is tapped; with it on, OK just
                // closes the prompt.
                if (!switchOn) {
                    // The option writes are followed by save(true) so they are persisted before
                    // the window manager is released.
                    Global.option.setLong((short) 2584, System.currentTimeMillis());
                    Global.option.setFlag(2581, true);
                    Global.option.setInt(2583, 0);
                    Global.option.save(true);

                    SearchFloatWindowManager.getInstance().release();
                }
                break;
            case R.id.iv_float_dialog_switch:
                if (switchOn) {
                    switchIv.setImageResource(R.drawable.search_float_dialog_switch_off);
                } else {
                    switchIv.setImageResource(R.drawable.search_float_dialog_switch_on);
                }
                switchOn = !switchOn;
                break;
        }
    }

    public void show() {
        // The toggle is reset to on at every call, even when the overlay is already shown.
        switchOn = true;
        switchIv.setImageResource(R.drawable.search_float_dialog_switch_on);
        if (!shown) {
            addView();
            dialogLayout.setVisibility(View.VISIBLE);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            dialogLayout.setVisibility(View.GONE);
            windowManager.removeView(this);
            shown = false;
        }
    }

    /**
     * Nulls the window fields after hiding, so a later show() would fail on the null
     * windowManager.
     */
    public void destroy() {
        hide();

        layoutParams = null;
        dialogLayout = null;
        windowManager = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // The listed keys hide the overlay on key down, and the event is still passed to the
        // superclass.
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_HOME ||
                    keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_MENU ||
                    keyCode == KeyEvent.KEYCODE_SEARCH
                    ) {
                hide();
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
