/*
 * Hosts the clipboard list view full-screen over a translucent dark backdrop, and runs only when
 * the launching intent carries the expected key extra. handleIntent passes each intent to the list
 * view, resets it, and records two flags: whether the entry came from the floating window, and
 * whether to play an entry animation. onResume reads the animation flag and either slides the list
 * in through playAnimation or switches it to edit mode after a 200 ms delay. Tapping the backdrop,
 * the list's right button, Home or Back closes the list and finishes, and only Back can reopen the
 * floating window's content.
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

import com.baidu.input.ime.front.ClipExpandableListView;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.pub.IntentManager;

/**
 * 粘贴板显示Activity
 *
 */
public class ImeCLipListActivity extends ImeHomeFinishActivity {
    
    /**
     * Posts the 200 ms delayed tasks from onResume and from the end of the entry animation.
     */
    private Handler mHandler = new Handler(); 
    private ClipExpandableListView clipListView;
    /**
     * Set by handleIntent; only the Back key path passes it to finishAndReturnToFloat, so backdrop
     * and right-button closes never reopen the floating window.
     */
    private boolean entryFromFloat; // 从小朋友进入的标识
    /**
     * Defaults to true when the extra is absent or the intent is null; playAnimation clears it, so
     * a later onResume with no new intent goes straight to edit mode.
     */
    private boolean playEntryAnimation = false;

    private FloatWindowManager floatWindowManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Any other value, including a missing extra read as 0, finishes before any window or view
        // setup.
        if (intent.getIntExtra("key", 0) != 0x0000BD28) { // 只接受带校验key的启动
            finish();
            return;
        }
        
        // Window features must be requested before setContentView, so this comes ahead of building
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Passing 0 clears the window's animation style.
        getWindow().setWindowAnimations(0);
        
        clipListView = new ClipExpandableListView(this);
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The margins inset the list from the screen edges, which leaves backdrop around it for
        // the outside-tap listener below.
        rlp.leftMargin = getResources().getDimensionPixelSize(R.dimen.front_list_left);
        rlp.rightMargin = getResources().getDimensionPixelSize(R.dimen.front_list_right);
        rlp.topMargin = getResources().getDimensionPixelSize(R.dimen.front_list_top);
        rlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.front_list_bottom);
        rl.addView(clipListView, rlp);
        // Taps on the backdrop around the list land here; the list is closed before finishing, and
        // the floating window is not reopened.
        rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (clipListView != null) {
                    clipListView.close();
                }
                finishAndReturnToFloat(false);
			}
		});
        // ARGB value with alpha 0xB2, roughly 70% opaque black, so the screen behind stays faintly
        // visible.
        rl.setBackgroundColor(0xB2000000);
        setContentView(rl);
        
        clipListView.setLeftOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The left button hands off through IntentManager and leaves this activity open.
            	IntentManager.startTarget(ImeCLipListActivity.this, (byte) 64, null);
            }
        });
        clipListView.setRightOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (clipListView != null) {
                    clipListView.close();
                }
                finishAndReturnToFloat(false);
            }
        });

        // Obtained once here; finishAndReturnToFloat relies on it being set.
        floatWindowManager = FloatWindowManager.getInstance(this);
        
        // The launching intent gets the same handling that onNewIntent gives to later ones.
        handleIntent(getIntent());
    }
    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reruns handleIntent, which resets the list and rereads the flags that the
        // next onResume acts on.
        handleIntent(intent);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // 播放进入的动画
        if (playEntryAnimation) {
        	clipListView.setVisibility(View.INVISIBLE);
	        mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					playAnimation();
				}
			}, 200);
        } else {
        	// Without the animation, edit mode is still entered after the same 200 ms delay.
        	mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					clipListView.go2Edit();
				}
			}, 200);
        }
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (clipListView != null) {
			// Forwards the new configuration so the list can adapt its own layout.
			clipListView.onConfigureChaned(newConfig);
		}
	}

	@Override
	protected boolean shouldFinishWhenHome() {
		return true;
	}

	@Override
	public void onHomePressed() {
        if (clipListView != null) {
            // The list is closed before the base Home handling runs.
            clipListView.close();
        }
		super.onHomePressed();
	}

	/**
	 * 处理intent
	 */
	private void handleIntent(Intent intent) {
        // The list view gets the intent first and is then reset; the entry flags are read
        // independently of the view.
        if (clipListView != null) {
            clipListView.handleIntent(intent);
            clipListView.reset();
        }
        if (intent != null) {
            entryFromFloat = intent.getBooleanExtra("entry_from_float", false);
            playEntryAnimation = intent.getBooleanExtra("entry_play_animation", true);
        } else {
            entryFromFloat = false;
            playEntryAnimation = true;
        }
	}

	/**
	 * Loads the right-in slide animation and overrides its duration with the platform long
	 * animation time. When it ends, the list becomes visible and enters edit mode 200 ms later.
	 * Clearing the flag right after starting means the animation plays once per intent.
	 */
	private void playAnimation() {
		clipListView.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.float_right_in);
        animation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				clipListView.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						clipListView.go2Edit();
					}
				}, 200);
			}
		});
        clipListView.startAnimation(animation);
		playEntryAnimation = false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// Only key-down events are intercepted; key-up and other actions go to the default
		// dispatch.
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				// Menu and Search are consumed here and do nothing.
				return true;
			case KeyEvent.KEYCODE_BACK:
				// While the activity is already finishing, Back falls through to the default
				// dispatch.
				if (!isFinishing()) {
					// The list sees Back first. If it consumes the key, the activity stays open;
					// otherwise the activity finishes, reopening the floating window when the
					// entry came from there. The break still hands the event to the superclass.
					if (!clipListView.dispatchKeyEvent(event)) {
						finishAndReturnToFloat(entryFromFloat);
						break;
					}
					return true;
				}
				break;

			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (clipListView != null) {
           // Lets the list view release its state as the activity goes away.
           clipListView.onExit();
        }
	}

	/**
	 * finish is called first; showContent(true, true, true) follows only when the caller passes
	 * true.
	 */
	private void finishAndReturnToFloat(boolean fromFloat) {
        finish();
        if (fromFloat) {
            floatWindowManager.showContent(true, true, true);
        }
	}
	
}
