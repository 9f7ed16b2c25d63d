/*
 * Shows a one-off tutorial hint over the keyboard, anchored on the space key: a text bubble plus
 * either a breathing circle or a sliding finger. The hint type, fixed in the constructor, picks
 * the bubble text, the layout branch, the animation and the preference flag written on close.
 * initSizes inflates the views and updateLayout positions them, then defers showBubble by 100 ms.
 * The bubble enters, runs its animation and then hides itself via hideBubble, which dismisses the
 * popup. isInteractive sets the shared dismissed flag so pending tasks and animator callbacks stop
 * the chain, and a touch release closes the hint early.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ColorMatrixConstants;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.keymap.KeyMapHandwriting;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.voicerecognize.anim.SpaceHintView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;
import com.baidu.ActionLogger;

public final class SpaceHoldVoiceHintDelegate extends AbsPopupDelegate {

    private Context mContext;

    private ViewGroup bubbleLayout;

    private SpaceHintView breathImage;
    private ImageView fingerImage;

    /**
     * Set once in isInteractive and never cleared. The delayed show task and every animator end
     * listener check it so nothing starts or dismisses again after the popup has closed.
     */
    private boolean dismissed = false;

    // 0: space hold voice, 1: handwrite, 2: voice guide, 3: space hold switch language
    private int hintType = -1;

    private View hintView;

    /**
     * Posted from updateLayout. If the hint is closed within the delay, the bubble never animates
     * and stays invisible.
     */
    private Runnable showBubbleTask = new Runnable() {
        @Override
        public void run() {
            if (!dismissed) {
                showBubble();
            }
        }
    };

    public SpaceHoldVoiceHintDelegate(KeymapPopupView popView, int hintType) {
        super(popView);
        mContext = popView.getContext();
        this.hintType = hintType;
    }

    /**
     * Types 1 and 3 get their own text. Type 1 sets it only when the current keymap is a
     * KeyMapHandwriting. Type 2, and type 1 without that keymap, keep whatever text the layout
     * declares.
     */
    @Override
    protected final void initSizes() {
        // Inflated without a parent and added with MATCH_PARENT both ways, so the hint
        // covers the whole popup. Margins set later are relative to that area.
        hintView = LayoutInflater.from(mContext).inflate(R.layout.voice_space_hint, null, false);
        popupView.addView(hintView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bubbleLayout = (ViewGroup) hintView.findViewById(R.id.space_hint_bubble);
        breathImage = (SpaceHintView) hintView.findViewById(R.id.breath_image);
        fingerImage = (ImageView) hintView.findViewById(R.id.finger_image);

        final TextView bubbleTv = (TextView) hintView.findViewById(R.id.bubble_tv);
        switch (hintType) {
            case 0:
                bubbleTv.setText(mContext.getResources().getString(R.string.space_hint_1));
                break;
            case 1:
                if (Global.imeService.keymapState.keyMap instanceof KeyMapHandwriting) {
                    bubbleTv.setText(R.string.write_hint);
                    ActionLogger.getInstance().logAction(646);

                }
                break;
            case 3:
                bubbleTv.setText(mContext.getResources().getString(R.string.space_switch_language_hint));
                break;
        }
    }

    @Override
    protected final void initPaints() {
    }

    /**
     * Applies only in night mode. The ColorMatrixColorFilter is built lazily once and cached in
     * the static KeymapLoader.colorFilter, so later hints and other code reading that field share
     * the same instance.
     */
    private void applyThemeFilter() {
        if (ImePref.nightMode) {
            if (KeymapLoader.colorFilter == null) {
                KeymapLoader.colorFilter = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
            }
            applyColorFilterTree(bubbleLayout, KeymapLoader.colorFilter);
        }
    }

    /**
     * Walks the bubble subtree depth-first. Every view with a background gets the filter on it.
     * Groups recurse into their children, a TextView gets it on its text paint and an ImageView on
     * its drawable, so bubble text and icons darken along with backgrounds.
     */
    private void applyColorFilterTree(View view, ColorFilter colorFilter) {
        if (view.getBackground() != null) {
            view.getBackground().setColorFilter(colorFilter);
        }
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyColorFilterTree(((ViewGroup) view).getChildAt(i), colorFilter);
            }

        } else if (view instanceof TextView) {
            ((TextView) view).getPaint().setColorFilter(colorFilter);
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }

        }
    }

    /**
     * All margins are measured up from a bottom edge taken as Global.keymapHeight and are
     * horizontally centred on the space key. For types 0, 1 and 2 the bottom margins are added to
     * the layout's existing values rather than replacing them. If the keymap or the space key is
     * missing, the XML positions are kept unchanged.
     */
    @Override
    protected void updateLayout() {


        Resources res = mContext.getResources();
        int bubbleWidth = res.getDimensionPixelSize(R.dimen.space_hint_bubble_width);
        int circleSize = res.getDimensionPixelSize(R.dimen.space_hint_circle_size);
        int fingerSize = res.getDimensionPixelSize(R.dimen.space_hint_finger_size);
        int fingerHeight = res.getDimensionPixelSize(R.dimen.space_hint_finger_height);


        KeyParam spaceKeyParam = null;

        if (imeService.keymapState.keyMap != null) {
            // The index is used only after the next check confirms it is non-negative, inside the
            // keys array and not null.
            int spaceKeyCode = imeService.keymapState.keyMap.findKeyIndex((byte) 2, 983078);

            KeyParam[] keyParams = imeService.keymapState.keyMap.keys;
            if (spaceKeyCode >= 0 && keyParams != null && spaceKeyCode < keyParams.length && keyParams[spaceKeyCode] != null) {
                spaceKeyParam = keyParams[spaceKeyCode];

                //高度从底部计算
                int bubbleHeightBottom = Global.keymapHeight;
                //修正一下坐标
                switch (hintType) {
                    case 3:
                        //语音切换语言设置
                        RelativeLayout.LayoutParams bubbleLayoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                        // Centres the bubble on the key and puts its bottom edge at the key's top,
                        // then 6dp lower. For example, a keymap height of 600 and a key top of 520
                        // give 80 before the 6dp are taken off.
                        bubbleLayoutParams.leftMargin = spaceKeyParam.keyBounds.centerX() - bubbleWidth / 2;
                        bubbleLayoutParams.bottomMargin = bubbleHeightBottom - spaceKeyParam.keyBounds.top;
                        //底边距减去6dp
                        bubbleLayoutParams.bottomMargin -= SysInfo.dip2px(popupView.getContext(), 6f);

                        RelativeLayout.LayoutParams fingerLayoutParams = (RelativeLayout.LayoutParams) fingerImage.getLayoutParams();
                        // The finger's bottom edge sits fingerHeight below the key's vertical
                        // centre. Example: height 600, centerY 550, fingerHeight 60 gives a bottom
                        // margin of -10.
                        fingerLayoutParams.leftMargin = spaceKeyParam.keyBounds.centerX() - fingerSize / 2;
                        fingerLayoutParams.bottomMargin = bubbleHeightBottom - spaceKeyParam.keyBounds.centerY() - fingerHeight;
                        break;
                    // Handwriting uses the larger bubble width, both as the view width and for
                    // centring, so the wider bubble still sits centred on the key.
                    case 1:
                        bubbleLayoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                        int handwriteBubbleWidth = res.getDimensionPixelSize(R.dimen.space_hint_bubble_width_large);
                        bubbleLayoutParams.width = handwriteBubbleWidth;
                        bubbleLayoutParams.leftMargin = spaceKeyParam.keyBounds.centerX() - handwriteBubbleWidth / 2;
                        bubbleLayoutParams.bottomMargin += bubbleHeightBottom - spaceKeyParam.keyBounds.centerY() - circleSize / 2;


                        RelativeLayout.LayoutParams circleLayoutParams = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
                        circleLayoutParams.leftMargin = spaceKeyParam.keyBounds.centerX() - circleSize / 2;
                        circleLayoutParams.bottomMargin += bubbleHeightBottom - spaceKeyParam.keyBounds.centerY() - circleSize / 2;
                        break;
                    // The circle's bottom margin is keymapHeight - centerY - circleSize/2, which
                    // centres the circle vertically on the key. Example: 600 - 550 - 40 = 10 for
                    // an 80px circle, spanning 510 to 590 from the top. Type 2 also takes this
                    // branch.
                    case 0:
                    default:
                        bubbleLayoutParams = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                        bubbleLayoutParams.leftMargin = spaceKeyParam.keyBounds.centerX() - bubbleWidth / 2;
                        bubbleLayoutParams.bottomMargin += bubbleHeightBottom - spaceKeyParam.keyBounds.centerY() - circleSize / 2;


                        circleLayoutParams = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
                        circleLayoutParams.leftMargin = spaceKeyParam.keyBounds.centerX() - circleSize / 2;
                        circleLayoutParams.bottomMargin += bubbleHeightBottom - spaceKeyParam.keyBounds.centerY() - circleSize / 2;
                        break;
                }
            }
        }

        // When the keymap is scaled, the whole hint is scaled by screenScale/sysScale around the
        // finger's or circle's horizontal centre. The pivot's vertical position is the view's
        // bottom, raised by the mini-map bottom in mini-map mode. This keeps the anchor over the
        // space key while it shrinks, e.g. 0.9/1.0 gives 90% size.
        if (Global.keymapScaleLevel > 0 || Global.isKeymapScaled()) {
            int pivotX;
            int pivotY;
            switch (hintType) {
                case 3:

                    RelativeLayout.LayoutParams fingerLayoutParams = (RelativeLayout.LayoutParams) fingerImage.getLayoutParams();
                    pivotX = fingerLayoutParams.leftMargin + fingerSize / 2;
                    pivotY = getViewHeight() - (Global.isMiniMapMode() ? MiniMapManager.getBottom() : 0);

                    break;
                case 1:
                case 0:
                default:
                    RelativeLayout.LayoutParams circleLayoutParams = (RelativeLayout.LayoutParams) breathImage.getLayoutParams();
                    pivotX = circleLayoutParams.leftMargin + circleSize / 2;
                    pivotY = getViewHeight() - (Global.isMiniMapMode() ? MiniMapManager.getBottom() : 0);
                    break;
            }

            hintView.setScaleX(Global.screenScale / Global.sysScale);
            hintView.setScaleY(Global.screenScale / Global.sysScale);

            hintView.setPivotX(pivotX);
            hintView.setPivotY(pivotY);
        }

        applyThemeFilter();

        // Hidden until showBubble fades them in, so they don't first appear at full opacity in
        // their final place.
        bubbleLayout.setVisibility(View.INVISIBLE);
        fingerImage.setVisibility(View.INVISIBLE);
        breathImage.setVisibility(View.INVISIBLE);
        // showBubble animates y from bubbleLayout.getTop(). It is deferred rather than run here,
        // before the margins just set have been laid out.
        hintView.postDelayed(showBubbleTask, 100);
    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        // Drops the inflated hint view along with any other children, so the next initSizes
        // inflates a fresh copy.
        popupView.removeAllViews();
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public final void onTouchDownAt(int x, int y) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    public void onTouchMoveAt(int x, int y) {

    }

    /**
     * Any touch release closes the hint early. Closing then runs the same bookkeeping as a
     * timed-out hint.
     */
    @Override
    public void onTouchUpAt(int x, int y) {
        if (popupView != null && popupView.isShowing()) {
            popupView.dismiss();
        }
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    /**
     * Records that this hint type was shown, using a different store per type: an option flag, a
     * timestamp, or an mmkv boolean. It then sets dismissed so the pending show task and animator
     * end listeners do nothing, and stops the circle's breath animation.
     */
    @Override
    public boolean isInteractive() {
        switch (hintType) {
            case 0:
                if (Global.option != null) {
                    Global.option.setFlag(2856, true);
                }
                break;
            case 1:
                PreferenceManager.defaultPreference.putLong(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VOICE_ENTRANCE_HINT_TIME), System.currentTimeMillis()).apply();
                break;
            case 3:
                PreferenceManager.mmkvPreference.putBoolean("KEY_space_hint_language_download_shown", true).apply();
                break;
            case 2:
                PreferenceManager.mmkvPreference.putBoolean("has_show_voice_guide_hint", true);
                PreferenceManager.mmkvPreference.apply();
                break;
        }
        dismissed = true;
        if (bubbleLayout != null) {
            ViewPropertyAnimator animate = bubbleLayout.animate();
            if (animate != null) {
                animate.cancel();
            }
        }

        if (breathImage != null) {
            ViewPropertyAnimator animate = breathImage.animate();
            if (animate != null) {
                animate.cancel();
            }
            breathImage.cancelBreathAnimation();
        }
        if (breathImage != null) {
            ViewPropertyAnimator animate = breathImage.animate();
            if (animate != null) {
                animate.cancel();
            }
            breathImage.cancelBreathAnimation();
        }

        if (fingerImage != null) {
            ViewPropertyAnimator animate = fingerImage.animate();
            if (animate != null) {
                animate.cancel();
            }
        }
        return true;
    }

    //region 动画集合

    private void showBubble() {
        // The bubble fades in and moves its y from its laid-out top to 6dp lower over 500 ms.
        // Because y grows downward, this is a short slide down.
        int appearLength = SysInfo.dip2px(popupView.getContext(), 6f);
        ObjectAnimator bubbleLayoutAlpha = ObjectAnimator.ofFloat(bubbleLayout, "alpha", 0f, 1f);
        ObjectAnimator bubbleLayoutTrans = ObjectAnimator.ofFloat(bubbleLayout, "y", bubbleLayout.getTop(), bubbleLayout.getTop() + appearLength);

        AnimatorSet bubbleAnimatorSet = new AnimatorSet();
        bubbleAnimatorSet.playTogether(bubbleLayoutAlpha, bubbleLayoutTrans);
        bubbleAnimatorSet.setDuration(500);
        bubbleAnimatorSet.start();
        bubbleLayout.setVisibility(View.VISIBLE);
        switch (hintType) {
            case 3:
                //开启手指动画
                ObjectAnimator fingerAnimator = ObjectAnimator.ofFloat(fingerImage, "translationX", 200f, 0f);
                // Sliding from 200px right back to 0, reversing on each repeat. Five repeats make
                // six one-second passes, ending back at 200px after about 6 s before the bubble
                // hides.
                fingerAnimator.setDuration(1000);
                fingerAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                fingerAnimator.setRepeatCount(5);
                fingerAnimator.start();
                // Attached after start(), but the end callback only fires when all repeats finish,
                // so it is not missed.
                fingerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!dismissed)
                            hideBubble();
                    }
                });
                fingerImage.setVisibility(View.VISIBLE);

                break;
            case 1:
            default:
                //开启呼吸动画
                ObjectAnimator circleLayoutAlpha = ObjectAnimator.ofFloat(breathImage, "alpha", 0f, 1f);
                ObjectAnimator circleLayoutTransX = ObjectAnimator.ofFloat(breathImage, "scaleX", 0.8f, 1f);
                ObjectAnimator circleLayoutTransY = ObjectAnimator.ofFloat(breathImage, "scaleY", 0.8f, 1f);

                // Types 0, 1 and 2: the circle fades in and grows from 80% to full size over 500
                // ms, then starts its breath animation. The breath animation's completion callback
                // leads to hideBubble.
                AnimatorSet circleAnimatorSet = new AnimatorSet();
                circleAnimatorSet.playTogether(circleLayoutAlpha, circleLayoutTransX, circleLayoutTransY);
                circleAnimatorSet.setDuration(500);
                circleAnimatorSet.start();

                circleAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (dismissed) {
                            return;
                        }
                        breathImage.startBreathAnimation(new Runnable() {
                            @Override
                            public void run() {
                                if (!dismissed)
                                    hideBubble();
                            }
                        });
                    }

                });
                breathImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reverses the entry motion: the bubble fades out and moves from 6dp below its top back up
     * over 500 ms.
     */
    private void hideBubble() {
        int appearLength = SysInfo.dip2px(popupView.getContext(), 6f);
        ObjectAnimator alphaDismissAnim = ObjectAnimator.ofFloat(bubbleLayout, "alpha", 1f, 0f);
        ObjectAnimator transDismissAnim = ObjectAnimator.ofFloat(bubbleLayout, "y", bubbleLayout.getTop() + appearLength, bubbleLayout.getTop());

        AnimatorSet dismissAnim = new AnimatorSet();
        dismissAnim.playTogether(alphaDismissAnim, transDismissAnim);
        dismissAnim.setDuration(500);
        dismissAnim.start();

        switch (hintType) {
            // The finger hint closes the popup at once instead of waiting for the bubble fade to
            // finish.
            case 3:

                if (!dismissed) {
                    popupView.dismiss();
                }

                break;
            case 1:
            default:
                // The circle fades and shrinks back to 80%, and the popup is dismissed only when
                // that animation ends. The dismissed check avoids closing it twice if it was
                // already closed by touch.
                ObjectAnimator circleLayoutAlpha = ObjectAnimator.ofFloat(breathImage, "alpha", 1f, 0f);
                ObjectAnimator circleLayoutTransX = ObjectAnimator.ofFloat(breathImage, "scaleX", 1f, 0.8f);
                ObjectAnimator circleLayoutTransY = ObjectAnimator.ofFloat(breathImage, "scaleY", 1f, 0.8f);

                AnimatorSet circleAnimatorSet = new AnimatorSet();
                circleAnimatorSet.playTogether(circleLayoutAlpha, circleLayoutTransX, circleLayoutTransY);
                circleAnimatorSet.setDuration(500);
                circleAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (!dismissed) {
                            popupView.dismiss();
                        }
                    }
                });
                circleAnimatorSet.start();
                break;
        }
    }

    //endregion
}
