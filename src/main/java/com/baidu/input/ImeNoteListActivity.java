/*
 * Shows the note list as a panel inset by margins inside a full-screen layout with no title bar
 * and no window animation. Launch and new intents both go through handleIntent, which resets the
 * list and reads the extras that choose the entry source, whether the panel animates in and
 * whether a loaded broadcast is sent. On resume the panel either scales in after a short delay and
 * then enters edit mode, or enters edit mode at once. A tap outside the panel, the list's left and
 * right buttons, and back all close the list and finish. The left button, and back when the entry
 * came from the float window, also show the float window's content again.
 */
package com.baidu.input;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.input.ime.front.NoteExpandableListView;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The launch intent must carry the expected key value. Without it the activity finishes before any
 * view is built.
 */
public class ImeNoteListActivity extends ImeHomeFinishActivity {

    /**
     * 桌面时界面
     */
    private NoteExpandableListView noteListView;

    private Handler mHandler = new Handler();
    private boolean sendLoadedBroadcast;
    /**
     * True when the intent says it was opened from the float window. The back key then shows the
     * float window again on exit.
     */
    private boolean fromFloat;

    private FloatWindowManager floatWindowManager;

    /**
     * Starts true and is reread from each intent. playAnimation sets it false, so later resumes
     * skip the animation.
     */
    private boolean shouldPlayAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getIntExtra("key", 0) != 48424){
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setBackgroundDrawableResource(R.drawable.search_shadow_bg);
        // 加上下面一行无窗口动画
        getWindow().setWindowAnimations(0);

        noteListView = new NoteExpandableListView(this);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.front_list_left);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.front_list_right);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.front_list_top);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.front_list_bottom);
        layout.addView(noteListView, params);

        // A tap on the full-screen layout outside the inset panel closes the list and finishes
        // without showing the float window again.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noteListView != null) {
                    noteListView.close();
                }
                finishAndShowFloat(false);
            }
        });
        setContentView(layout);

        // The left button is the only button that shows the float window content again after
        // closing.
        noteListView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteListView != null) {
                    noteListView.close();
                }
                finishAndShowFloat(true);
            }
        });

        noteListView.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noteListView != null) {
                    noteListView.close();
                }
                finishAndShowFloat(false);
            }
        });

        floatWindowManager = FloatWindowManager.getInstance(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The loaded broadcast is sent at most once for each intent that asks for it, because the
        // flag is cleared right after.
        if (sendLoadedBroadcast) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.baidu.input.ime.front.floatwindow.action_activity_loaded"));
            sendLoadedBroadcast = false;
        }

        if (shouldPlayAnimation) {
            // The panel is hidden first so it does not show before the scale-in. The 50 ms delay
            // gives the activity time to draw.
            noteListView.setVisibility(View.INVISIBLE);
            // 延时0.05s, 等待activity绘制出来，开始执行动画效果
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    playAnimation();
                }
            }, 50);
        } else {
            // 不播放动画时直接进入编辑模式
            noteListView.go2Edit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (noteListView != null) {
            noteListView.onConfigureChaned(newConfig);
        }
    }

    @Override
    public void onHomePressed() {
        if (noteListView != null) {
            noteListView.close();
        }
        super.onHomePressed();
    }

    /**
     * Runs in onCreate and onNewIntent, so a reused activity resets the list and takes the new
     * extras. A null intent gives the defaults: not from the float window, animate, no broadcast.
     */
    private void handleIntent(Intent intent) {
        if (noteListView != null) {
            noteListView.handleIntent(intent);
            noteListView.reset();
        }

        if (intent != null) {
            fromFloat = intent.getBooleanExtra("entry_from_float", false);
            shouldPlayAnimation = intent.getBooleanExtra("entry_play_animation", true);
            sendLoadedBroadcast = intent.getBooleanExtra("entry_send_broadcast", false);
        } else {
            fromFloat = false;
            shouldPlayAnimation = true;
            sendLoadedBroadcast = false;
        }
    }

    private void playAnimation() {
        // Edit mode starts only in onAnimationEnd, once the panel is visible again after the
        // scale-in.
        noteListView.setVisibility(View.INVISIBLE);
        Animation floatInAnimation = AnimationUtils.loadAnimation(this, R.anim.float_scale_in);
        floatInAnimation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        floatInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                noteListView.setVisibility(View.VISIBLE);
                noteListView.go2Edit();
            }
        });
        noteListView.startAnimation(floatInAnimation);
        // Cleared here, not when the animation ends, so a resume during the animation does not
        // start a second one.
        shouldPlayAnimation = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back is offered to the list first. If the list does not consume it, the activity
                // finishes and shows the float window again only when fromFloat is set.
                if (!isFinishing()) {
                    if (!noteListView.dispatchKeyEvent(event)) {
                        finishAndShowFloat(fromFloat);
                        break;
                    }
                    return true;
                }
                break;
            // Menu and search key presses are consumed so they have no effect here.
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noteListView != null) {
            noteListView.onExit();
        }
    }

    private void finishAndShowFloat(boolean isSecondView) {
        // Finishes first and then, only if asked, asks the float window manager to show its
        // content.
        finish();
        // 需要时重新显示悬浮窗
        if (isSecondView) {
            floatWindowManager.showContent(true, true, true);
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
