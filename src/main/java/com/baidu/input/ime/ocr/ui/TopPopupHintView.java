/*
 * Shows a one-line hint text with an entry animation and plays a closing animation three seconds
 * later. The view is itself the Runnable posted to its own Handler, so removeCallbacks(this)
 * cancels a pending close both when a new hint arrives and when the view detaches.
 */
package com.baidu.input.ime.ocr.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.input.R;

public class TopPopupHintView extends TextView implements Runnable {

    private Animation showAnimation;
    private Animation hideAnimation;

    private Handler mHandler;

    public TopPopupHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ocr_top_popup_hint);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ocr_top_close_hint);
        // Keeps the closing animation's last frame after it ends, because nothing sets the view
        // back to GONE once it has been shown.
        hideAnimation.setFillAfter(true);

        setVisibility(View.GONE);
        // With no Looper argument, the Handler binds to the looper of the thread that builds the
        // view, so run executes on that thread.
        mHandler = new Handler();
    }

    public void showHint(String str) {
        setVisibility(View.VISIBLE);
        setText(str);
        startAnimation(showAnimation);
        // Every call replaces any pending hide with its own delayed hide.
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, 3000);
    }

    public void showHint(int id) {
        // Resolves the string resource and shows it through the same path.
        showHint(getResources().getString(id));
    }

    @Override
    public void run() {
        startAnimation(hideAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showAnimation.cancel();
        hideAnimation.cancel();
        // Drops any pending close, so run cannot start an animation after detach.
        mHandler.removeCallbacks(this);
    }
}
