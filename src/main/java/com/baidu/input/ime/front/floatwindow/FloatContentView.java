/*
 * Hosts a floating quick-input panel and a note list inside one layout, and animates them between
 * three placements. The panel starts off-screen to one side, which side depending on the config's
 * enabled flag. It slides in either by drag steps through move() or by the two-stage
 * playAnimation(), then rests in the UP position. In UP its top margin and height are fitted to
 * the soft keyboard's height, read from Global and refreshed by local broadcasts. The interactive
 * flag is shared by touch, key, broadcast and animation callbacks, and input is ignored while a
 * transition runs. Receiver registration starts in handleIntent() and ends in onExit().
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.baidu.input.ImeCLipListActivity;
import com.baidu.input.ImeNoteListActivity;
import com.baidu.input.R;
import com.baidu.input.ime.front.IQuickView;
import com.baidu.input.ime.front.NoteExpandableListView;
import com.baidu.input.ime.front.QuickInputView;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;

public class FloatContentView extends RelativeLayout implements IQuickView {

    /**
     * Placement states read by setStatus(). INIT and MOVABLE put the panel one full width
     * off-screen at the clamped hotspot height, and UP puts it at x 0 and the keyboard-aware
     * height from getUpOffsetY().
     */
    enum Status {
        INIT,
        MOVABLE,
        UP;
    }

    private Context mContext;
    private int mWidth;
    private float density;
    /**
     * Current horizontal and vertical margins of quickInputView, changed only through setOffset().
     * playAnimation() sets the layout margins directly, so for the length of its animation these
     * can differ from what is on screen.
     */
    private int offsetX;
    private int offsetY;
    private Status status = Status.INIT;
    private FloatWindowManager windowManager;
    private FloatWindowConfig floatWindowConfig;
    private RelativeLayout rootLayout;
    private QuickInputView quickInputView;
    private NoteExpandableListView noteListView;
    private Animation hideToLeftAnimation;
    private Animation hideToRightAnimation;
    /**
     * Shared by both slide-out animations. It dismisses any global popup as the slide starts, then
     * hides the keyboard and the content window once the slide has finished.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (Global.popup != null && Global.popup.isShowing()) {
                Global.popup.dismiss();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideSoft();
            windowManager.hideContent();
        }
    };
    private Animation fadeInAnimation;
    private Animation settleAnimation;
    private int minOffsetY;
    private int maxOffsetY;
    /**
     * Keyboard height plus its extra height, in pixels, or 0 when unknown. It starts from the
     * persisted display mode and is stored back whenever updateKeyboardOffset() changes it.
     */
    private int keyboardOffset;
    /**
     * True only while the user may act on the panel. It is cleared at the start of each transition
     * and set again when that transition's last animation ends.
     */
    private boolean interactive = false;
    private boolean registered = false;
    private AnimationSet toListAnimationSet;
    private AnimationSet noteListEnterSet;
    private AnimationSet toInputAnimationSet;
    private AnimationSet noteListExitSet;

    /**
     * Handles two local broadcasts. A keyboard-height change refits the panel, but only when it is
     * at rest in UP and interactive. The activity-loaded action hides the content window, whatever
     * the current state.
     */
    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED".equals(action)) {
                    if (interactive && Status.UP == status) {
                        adjustInputHeight();
                    }
                } else if ("com.baidu.input.ime.front.floatwindow.action_activity_loaded".equals(action)) {
                    windowManager.hideContent();
                }
            }
        }
    };
    /**
     * Chosen by startAnimationShow(). When true, move() may drag the panel in; when false, the
     * entrance is left to playAnimation().
     */
    private boolean movable;

    public FloatContentView(Context context) {
        this(context, null);
    }

    public FloatContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init() must run before setupViews(), because setupViews() reads windowManager,
     * keyboardOffset and the offset bounds to size the input view.
     */
    public FloatContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
        setupViews();
    }

    /**
     * Registers with LocalBroadcastManager at most once; the flag keeps repeated handleIntent()
     * calls from adding the receiver twice.
     */
    private void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED");
            filter.addAction("com.baidu.input.ime.front.floatwindow.action_activity_loaded");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(keyboardReceiver, filter);
            registered = true;
        }
    }

    private void unRegister() {
        if (registered) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(keyboardReceiver);
            registered = false;
        }
    }

    /**
     * Starts from the clamped hotspot Y. When a soft keyboard is in use and either its height is
     * unknown or the panel would start at or below the keyboard's top, the panel is centred in the
     * space above the keyboard. Example: maxOffsetY 1000, keyboardOffset 600, hotspot 500 gives
     * 500 >= 400, so up = 400 >> 1 = 200, raised to minOffsetY if that is larger. With an unknown
     * keyboard, up drops to 0 and is then raised to minOffsetY.
     */
    private int getUpOffsetY() {
        int up = getMoveOffsexY();
        if (Global.withSoftKeyboard
                && (keyboardOffset <= 0 || up >= maxOffsetY - keyboardOffset)) {
            up = 0;
            if (keyboardOffset > 0) {
                up = (maxOffsetY - keyboardOffset) >> 1;
            }
            if (up < minOffsetY) {
                up = minOffsetY;
            }
        }

        return up;
    }

    /**
     * Clamps the window manager's hotspot Y into [minOffsetY, maxOffsetY]. Example: with bounds
     * 100..800, a hotspot of 50 gives 100 and a hotspot of 900 gives 800.
     */
    private int getMoveOffsexY() {
        int up = windowManager.getHotspotY();
        if (up < minOffsetY) {
            up = minOffsetY;
        }
        if (up > maxOffsetY) {
            up = maxOffsetY;
        }
        return up;
    }

    /**
     * Returns true only when the combined keyboard height actually changed, so callers refit the
     * layout only then. The current keyboard height is preferred and the last known one is the
     * fallback. Example: extra 40 and height 700 store 740 and persist it as the display mode.
     */
    private boolean updateKeyboardOffset() {
        // 如果键盘高点低点都有效才调节
        if (Global.withSoftKeyboard && Global.keyboardExtraHeight > 0) {
            short keyHeight;
            if (Global.keyboardHeight > 0) {
                keyHeight = (short) Global.keyboardHeight;
            } else if (Global.lastKeyboardHeight > 0) {
                keyHeight = (short) Global.lastKeyboardHeight;
            } else {
                keyHeight = 0;
            }

            if (keyHeight > 0) {
                int keyboard = Global.keyboardExtraHeight + keyHeight;
                if (keyboard != keyboardOffset) {
                    keyboardOffset = keyboard;
                    floatWindowConfig.setDisplayMode(keyboardOffset);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing when the state is unchanged. A repeated MOVABLE call therefore keeps whatever x
     * the last move() left behind.
     */
    private void setStatus(Status status) {
        if (this.status != status) {
            int x = offsetX;
            int y = offsetY;

            this.status = status;
            if (this.status == Status.UP) {
                x = 0;
                y = getUpOffsetY();
            } else if (this.status == Status.MOVABLE) {
                x = floatWindowConfig.getEnabled() ? -mWidth : mWidth;
                y = getMoveOffsexY();
            } else if (this.status == Status.INIT) {
                x = floatWindowConfig.getEnabled() ? -mWidth : mWidth;
                y = getMoveOffsexY();
            }

            setOffset(x, y);
        }
    }

    /**
     * The right margin is the negative of the left one, so the view shifts sideways without
     * changing its width. For example, x = -1080 moves the whole panel one screen width to the
     * left. Layout params are rewritten only when a value differs.
     */
    private void setOffset(int x, int y) {
        if (this.offsetX != x || this.offsetY != y) {
            this.offsetX = x;
            this.offsetY = y;

            LayoutParams params = (LayoutParams) quickInputView.getLayoutParams();
            params.setMargins(this.offsetX, this.offsetY, -this.offsetX, 0);
            quickInputView.setLayoutParams(params);
        }
    }

    /**
     * Ignored unless interactive, and interaction stays off until the chosen transition ends. The
     * animation sets are built lazily on first use for each direction and reused afterwards. Each
     * list animation runs 750 - 225 - 37 = 488 ms.
     */
    public void switchToList(boolean show) {
        if (interactive) {
            interactive = false;
            if (show) {
                if (toListAnimationSet == null) {
                    final long exitDuration = 225L;
                    final long enterDuration = 37L;
                    final long listDuration = 750L - exitDuration - enterDuration;

                    // 收缩
                    Animation shrinkAnimation = new ScaleAnimation(1.0F, 0.95F,
                            1.0F, 0.95F, Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    shrinkAnimation.setDuration(exitDuration);

                    // 上移
                    Animation enterAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, -0.3F);
                    enterAnimation.setDuration(enterDuration);
                    enterAnimation.setStartOffset(exitDuration);
                    // Fires at 225 ms, once the shrink has finished. The keyboard is hidden first.
                    // At 262 ms the note list is given an intent asking it not to load data, made
                    // visible, and started on its entrance while the input view keeps scaling
                    // down.
                    enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hideSoft();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_load_data", false);
                            noteListView.handleIntent(intent);

                            noteListView.setVisibility(VISIBLE);
                            noteListView.startAnimation(noteListEnterSet);
                        }
                    });

                    // 向底部缩小
                    Animation scaleAnimation = new ScaleAnimation(
                            1.0F, 0.5F,
                            1.0F, 0.5F,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5F,
                            ScaleAnimation.RELATIVE_TO_SELF, 1.0F);
                    scaleAnimation.setDuration(listDuration);
                    scaleAnimation.setStartOffset(exitDuration + enterDuration);

                    toListAnimationSet = new AnimationSet(true);
                    toListAnimationSet.addAnimation(shrinkAnimation);
                    toListAnimationSet.addAnimation(enterAnimation);
                    toListAnimationSet.addAnimation(scaleAnimation);
                    // The input view is removed from layout only after all three stages end, at
                    // 750 ms. Until then it stays visible while shrinking toward its bottom edge.
                    toListAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            quickInputView.setVisibility(GONE);
                        }
                    });

                    // noteListView enter
                    noteListEnterSet = new AnimationSet(true);
                    ScaleAnimation shrinkListAnimation = new ScaleAnimation(1.1F, 1.0F,
                            1.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    // Starts one parent height below its place and rises to it, while scaling down
                    // from 110% to full size.
                    TranslateAnimation flipAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_PARENT, 1.0F,
                            Animation.RELATIVE_TO_PARENT, 0.0F);
                    noteListEnterSet.addAnimation(shrinkListAnimation);
                    noteListEnterSet.addAnimation(flipAnimation);
                    noteListEnterSet.setDuration(listDuration);
                    // When the list has settled, interaction is re-enabled and the note list
                    // activity is launched without its own animation. FLAG_ACTIVITY_NEW_TASK lets
                    // the start succeed from a context that is not an activity.
                    noteListEnterSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 开始赋予交互
                            interactive = true;

                            noteListView.setVisibility(VISIBLE);
                            // 拉起notelist
                            Intent intent = new Intent(mContext.getApplicationContext(), ImeNoteListActivity.class);
                            intent.putExtra("entry_from_float", true);
                            intent.putExtra("entry_play_animation", false);
                            intent.putExtra("entry_send_broadcast", true);
                            intent.putExtra("key", 48424);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        }
                    });
                }
                quickInputView.startAnimation(toListAnimationSet);
            } else {
                if (noteListExitSet == null) {
                    // Same 488 ms as the forward transition, so the list exit and the input return
                    // run side by side.
                    final long listDuration = 750L - 225L - 37L;
                    // noteListExit
                    noteListExitSet = new AnimationSet(true);
                    Animation dismissScaleAnimation = new ScaleAnimation(1.0F, 1.1F,
                            1.0F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    TranslateAnimation dismissFlipAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_PARENT, 0.0F,
                            Animation.RELATIVE_TO_PARENT, 1.0F);
                    noteListExitSet.addAnimation(dismissScaleAnimation);
                    noteListExitSet.addAnimation(dismissFlipAnimation);
                    noteListExitSet.setDuration(listDuration);
                    noteListExitSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            noteListView.setVisibility(GONE);
                        }
                    });

                    // 放大回
                    Animation enlargeAnimation = new ScaleAnimation(
                            0.5F, 1.0F,
                            0.5F, 1.0F,
                            Animation.RELATIVE_TO_SELF, 0.5F,
                            Animation.RELATIVE_TO_SELF, 0.5F);
                    final TranslateAnimation enableFlipAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_SELF, 0.0F,
                            Animation.RELATIVE_TO_PARENT, 1.0F,
                            Animation.RELATIVE_TO_PARENT, 0.0F);
                    toInputAnimationSet = new AnimationSet(true);
                    toInputAnimationSet.addAnimation(enlargeAnimation);
                    toInputAnimationSet.addAnimation(enableFlipAnimation);
                    toInputAnimationSet.setDuration(listDuration);
                    // Only after the input view is back at full size are interaction and the soft
                    // keyboard restored.
                    toInputAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 开始赋予交互
                            interactive = true;

                            quickInputView.setVisibility(VISIBLE);
                            quickInputView.showSoftKeyboard();
                        }
                    });
                }
                // Made visible before the animation starts, because the forward transition left it
                // GONE.
                quickInputView.setVisibility(VISIBLE);
                quickInputView.startAnimation(toInputAnimationSet);

                noteListView.startAnimation(noteListExitSet);
            }
        }
    }

    /**
     * Applies a drag step only in MOVABLE state with dragging allowed, and only for delX in [0,
     * mWidth); other values are ignored. Example: mWidth 1080 and delX 300 give x = -780 when
     * enabled and 780 otherwise. y stays at the current offset.
     */
    public void move(int delX) {
        if (movable && status == Status.MOVABLE) {
            if (delX >= 0 && delX < mWidth) {
                int y = offsetY;
                int x = floatWindowConfig.getEnabled() ? -mWidth + delX
                        : mWidth - delX;

                setOffset(x, y);
            }
        }
    }

    /**
     * Runs only from MOVABLE. The layout is first moved to its final UP margins. Two translations
     * then hide the jump: a horizontal slide from offsetX to 0 at the old height, followed by a
     * vertical settle from that height down to 0. Fill-before and fill-after keep each animation's
     * end frame on screen between the two stages.
     */
    public void playAnimation() {
        if (Status.MOVABLE != status) {
            return;
        }
        quickInputView.clearAnimation();

        // Distance between the MOVABLE and UP heights. It is used as a y translation because the
        // layout top is already at the UP offset.
        int delY = getMoveOffsexY() - getUpOffsetY();

        int immediaOffsetX = offsetX;
        int immediaOffsetY = delY;

        Animation animation = new TranslateAnimation(immediaOffsetX, 0,
                immediaOffsetY, immediaOffsetY);
        // About 0.56 ms per density-independent pixel. Example: offsetX -1080 at density 3 gives
        // 1080 * 0.5555556 / 3 ≈ 200 ms.
        long animDuration = (long) (Math.abs(immediaOffsetX) * 0.5555556F / density);
        animation.setDuration(animDuration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setFillBefore(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // settleAnimation is assigned below before either animation starts, so this field
                // read picks up the new instance.
                quickInputView.startAnimation(settleAnimation);
            }
        });

        // 恢复到原始位置
        settleAnimation = new TranslateAnimation(0, 0, immediaOffsetY, 0);
        long settleDuration = (long) (Math.abs(immediaOffsetY) * 0.5555556F / density);
        settleAnimation.setDuration(settleDuration);
        settleAnimation.setFillEnabled(true);
        settleAnimation.setFillAfter(true);
        settleAnimation.setFillBefore(true);
        settleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // setStatus(UP) syncs the offset fields with the margins already applied above.
                // When the keyboard still has to appear, it is requested after 10 ms and the
                // height refit runs at 50 ms, after the keyboard request has been posted.
                setStatus(Status.UP);
                if (!isKeyboardShowing() && Global.withSoftKeyboard) {
                    windowManager.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quickInputView.showSoftKeyboard();
                        }
                    }, 10);
                    windowManager.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustInputHeight();
                        }
                    }, 50);
                } else {
                    adjustInputHeight();
                }
                interactive = true;
            }
        });

        // The margins are written directly rather than through setOffset(), so offsetX keeps the
        // off-screen value that the animation above starts from.
        int top = getUpOffsetY();

        LayoutParams params = (LayoutParams) quickInputView
                .getLayoutParams();
        params.setMargins(0, top, 0, 0);
        quickInputView.setLayoutParams(params);

        quickInputView.startAnimation(animation);
    }

    /**
     * Last height applied to quickInputView, which starts at the hotspot height. It tells
     * adjustInputHeight() whether a shrunk view still needs to be restored.
     */
    private int inputHeight = 0;

    /**
     * Acts only in UP and only when the keyboard height changed. The free height is window height
     * minus status bar, top offset and keyboard. Example: 1920 - 60 - 200 - 740 = 920, which
     * shrinks a 1000 px hotspot-height view to 920. If the space later exceeds the hotspot height
     * and the view had been shrunk, the full hotspot height is restored. A result of 0 or less
     * leaves the height unchanged.
     */
    private void adjustInputHeight() {
        if (Status.UP == status && updateKeyboardOffset()) {
            int x = offsetX;
            int y = getUpOffsetY();
            final int upInputHeight = windowManager.getHeight()
                    - FrontUtils.getStatusBarHeight(mContext) - y - keyboardOffset;
            if (upInputHeight < windowManager.getHotspotHeight() && upInputHeight > 0) {
                ViewGroup.LayoutParams layoutParams = quickInputView.getLayoutParams();
                layoutParams.height = upInputHeight;
                quickInputView.setLayoutParams(layoutParams);
                inputHeight = upInputHeight;
            } else if (upInputHeight > windowManager.getHotspotHeight()
                    && inputHeight < windowManager.getHotspotHeight()) {
                ViewGroup.LayoutParams layoutParams = quickInputView.getLayoutParams();
                layoutParams.height = windowManager.getHotspotHeight();
                quickInputView.setLayoutParams(layoutParams);
                inputHeight = windowManager.getHotspotHeight();
            }
            // The top offset depends on keyboardOffset, so it is reapplied even when the height
            // stays the same.
            setOffset(x, y);
        }
    }

    /**
     * Hides the content and puts the panel back off-screen, ready for the next
     * startAnimationShow().
     */
    public void reset() {
        rootLayout.setVisibility(GONE);
        setStatus(Status.INIT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down press that reaches this view itself, while interactive, closes the panel with
        // animation and bumps usage counter 506 when Global is initialized. The event is still
        // passed to the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (interactive) {
                    windowManager.hideContentAnimated();
                    windowManager.updateLayout();
                    FloatWindowManager.getInstance(mContext).getSlipHintHandler().dismissHint();
                    if (Global.isInitialized()) {
                        Global.option.addCount((short) 506);
                    }
                }
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On key down, menu and search are consumed with no action. Back is consumed and slides
        // the panel out only when interactive; otherwise it falls through to default handling. All
        // key-up events go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_SEARCH:
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (interactive) {
                        FloatWindowManager.getInstance(mContext).getSlipHintHandler().dismissHint();
                        startAnimationHide();
                        windowManager.updateLayout();
                        break;
                    }
                default:
                    return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    private void hideSoft() {
        FrontUtils.hideSoft();
    }

    private boolean isKeyboardShowing() {
        return FrontUtils.isInputViewShown();
    }

    /**
     * Resets both child views for a fresh entry, then places the panel off-screen in MOVABLE. With
     * a hotspot, the panel animates itself in and cannot be dragged; without one, it fades in and
     * waits for move() calls. The final handleIntent(null) registers the broadcast receiver.
     * Interaction stays off until playAnimation() finishes.
     */
    public final void startAnimationShow(boolean hasHotspot, boolean needFade, boolean autoCommit) {
        rootLayout.clearAnimation();
        rootLayout.setVisibility(VISIBLE);
        quickInputView.setVisibility(VISIBLE);
        if (autoCommit) {
            // With autoCommit, the input view receives an entry intent of type 4 instead of null.
            Intent intent = QuickInputView.createEntryIntent(4, null);
            quickInputView.handleIntent(intent);
        } else {
            quickInputView.handleIntent(null);
        }
        noteListView.setVisibility(GONE);
        interactive = false;
        // Hides a keyboard that is already showing when this mode does not use a soft keyboard.
        if (isKeyboardShowing() && !Global.withSoftKeyboard) {
            hideSoft();
        }

        setStatus(Status.MOVABLE);
        if (hasHotspot) {
            movable = false;
            if (needFade) {
                rootLayout.startAnimation(fadeInAnimation);
            }
            playAnimation();
        } else {
            movable = true;
            rootLayout.startAnimation(fadeInAnimation);
        }
        handleIntent(null);
    }

    /**
     * Slides the whole root out by its own width, to the left when the config is enabled and to
     * the right otherwise. This matches the side the panel entered from. The hide listener then
     * closes the content window.
     */
    public final void startAnimationHide() {
        rootLayout.clearAnimation();
        if (floatWindowConfig.getEnabled()) {
            rootLayout.startAnimation(hideToLeftAnimation);
        } else {
            rootLayout.startAnimation(hideToRightAnimation);
        }
    }

    /**
     * Passed to the input view's exit animation when the finish button is pressed with text
     * present. At the end it removes the input, hides the keyboard, and hides and relayouts the
     * window.
     */
    private Animation.AnimationListener exitAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            quickInputView.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 移动完成
            quickInputView.setVisibility(GONE);
            hideSoft();
            windowManager.hideContent();
            windowManager.updateLayout();
        }
    };

    /**
     * Returns null only when the input view has not been set up yet.
     */
    public String getInputContent() {
        return quickInputView != null ? quickInputView.getInputText() : null;
    }

    /**
     * Reads screen density and vertical bounds from the window manager, and restores the last
     * keyboard height from the persisted display mode so the first layout can already allow for
     * it.
     */
    public void init() {
        density = getResources().getDisplayMetrics().density;
        windowManager = FloatWindowManager.getInstance(mContext);
        minOffsetY = windowManager.getQuickInputMinY();
        maxOffsetY = windowManager.getMaxY();
        floatWindowConfig = FloatWindowConfig.getInstance();

        keyboardOffset = floatWindowConfig.getDisplayMode();

        inputHeight = windowManager.getHotspotHeight();
    }

    /**
     * Inflates the content into this layout and wires the input view's buttons. When a soft
     * keyboard is used, the initial input height uses the same formula as adjustInputHeight() but
     * can only shrink the view. onConfigureChaned(null) runs last because it needs the animations
     * and the note list assigned above.
     */
    public void setupViews() {
        setBackgroundResource(R.drawable.search_shadow_bg);

        inflate(mContext, R.layout.front_quick_content, this);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        quickInputView = (QuickInputView) findViewById(R.id.quickInputView);
        if (Global.withSoftKeyboard) {
            int upOffsetY = getUpOffsetY();

            final int upInputHeight = windowManager.getHeight()
                    - FrontUtils.getStatusBarHeight(mContext) - upOffsetY - keyboardOffset;
            if (upInputHeight < windowManager.getHotspotHeight() && upInputHeight > 0) {
                ViewGroup.LayoutParams layoutParams = quickInputView.getLayoutParams();
                layoutParams.height = upInputHeight;
                quickInputView.setLayoutParams(layoutParams);
                inputHeight = upInputHeight;
            }
        }
        quickInputView.setFinishOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindowManager.getInstance(mContext).getSlipHintHandler().dismissHint();
                // An empty input closes the window with the standard animation, while non-empty
                // text plays the input view's own exit animation first.
                if (TextUtils.isEmpty(quickInputView.getInputText())) {
                    windowManager.hideContentAnimated();
                    windowManager.updateLayout();
                } else {
                    quickInputView.playExitAnimation(exitAnimationListener);
                }
            }
        });

        quickInputView.setClipListOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and the floating content before opening the clip list in a
                // new task.
                FrontUtils.hideSoft();
                windowManager.hideContent();

                Intent intent = new Intent(mContext.getApplicationContext(), ImeCLipListActivity.class);
                intent.putExtra("entry_from_float", true);
                intent.putExtra("key", 48424);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        quickInputView.setNoteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToList(true);

            }
        });

        noteListView = (NoteExpandableListView) findViewById(R.id.noteListView);

        hideToLeftAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        hideToRightAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

        hideToLeftAnimation.setAnimationListener(hideAnimationListener);
        hideToRightAnimation.setAnimationListener(hideAnimationListener);

        fadeInAnimation = new AlphaAnimation(0, 1);

        onConfigureChaned(null);
    }

    /**
     * Registers the broadcast receiver and ignores the intent.
     */
    @Override
    public void handleIntent(Intent intent) {
        register();
    }

    /**
     * Rereads width and maximum Y and rescales the slide-out durations to match the new width.
     * minOffsetY is not refreshed here. Both child views receive the configuration too.
     */
    public void onConfigureChaned(Configuration newConfig) {
        mWidth = windowManager.getWidth();
        maxOffsetY = windowManager.getMaxY();

        hideToLeftAnimation.setDuration((long) (mWidth * 0.5555556F / density));
        hideToRightAnimation.setDuration((long) (mWidth * 0.5555556F / density));

        quickInputView.onConfigureChaned(newConfig);
        noteListView.onConfigureChaned(newConfig);
    }

    @Override
    public void onExit() {
        quickInputView.onExit();
        noteListView.onExit();

        reset();
        unRegister();
    }

}
