/*
 * Shows an animated speech-bubble guide above the voice keyboard. initSizes reads the height from
 * resources, inflates the bubble at the bottom centre and starts a three-step animation chain 100
 * ms later. It also tints the bubble for game-corpus mode, night mode or the default look.
 * isInteractive also tears the guide down: it stops the chain, clears the views, turns off the
 * voice keymap's bubble flag and stores that the bubble was shown. Any touch-up dismisses the
 * popup.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ColorMatrixConstants;
import com.baidu.input.R;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class WhisperGuideDelegate extends AbsPopupDelegate {
    /**
     * As an Android 4×5 colour matrix, this zeroes the red, green and blue rows and sets alpha to
     * 0.9 × source alpha, giving a black tint at 90% of the original opacity.
     */
    public static final float[] filterMatrix = new float[]{0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0.9f, 0.0f};

    private ViewGroup bubbleView;
    private int viewHeight4;
    /**
     * yOffset2 is the guide's resource offset plus the offset passed by the caller;
     * getBottomOffset uses it.
     */
    private final int yOffset2;

    /**
     * The runnable only starts the animation sequence; initSizes posts it on the bubble view.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimationSequence();
        }
    };
    /**
     * Once set, this stops chainAnimations from starting the next step when the current one ends.
     */
    private boolean dismissed = false;

    public WhisperGuideDelegate(KeymapPopupView popupView, int offset) {
        super(popupView);
        yOffset2 = imeService.getResources().getDimensionPixelSize(R.dimen.voice_whisper_guide_pop_offset) + offset;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        popupView.dismiss();
    }

    @Override
    protected void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int y) {
        return 0;
    }

    @Override
    public boolean isInteractive() {
        // Every call tears down state here, whatever the return value is used for.
        dismissed = true;
        if (bubbleView != null) {
            bubbleView.clearAnimation();
        }
        if (popupView != null) {
            popupView.removeAllViews();
        }
        KeyMap curKeyMap = Global.imeService.softKeyboardView.keymap;
        if (curKeyMap != null && curKeyMap instanceof KeymapVoice) {
            /*dismiss时，直接在这里判断*/
            ((KeymapVoice) curKeyMap).setShowWhisperBubble(false);
        }

        // The shown flag is written to the mmkv store under a string key, not to the default
        // preference.
        PreferenceManager.mmkvPreference.putBoolean("voice_whisper_bubble_shown", true).apply();

        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected int getViewHeight() {
        return viewHeight4;
    }

    @Override
    protected int getViewWidth() {
        return Global.keyboardRight - Global.keyboardLeft;
    }

    @Override
    public int getBottomOffset() {
        // The popup is shifted by its own height, then moved by topOffset and yOffset2: height
        // 120, topOffset 0 and yOffset2 30 give −90.
        return -viewHeight4 + Global.topOffset + yOffset2;
    }

    @Override
    public int getExtraHeight() {
        return Global.keyboardLeft;
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    protected void initSizes() {
        viewHeight4 = imeService.getResources().getDimensionPixelSize(R.dimen.voice_whisper_guide_pop_height);
        bubbleView = (ViewGroup) LayoutInflater.from(imeService).inflate(R.layout.voice_whisper_guide, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popupView.addView(bubbleView, layoutParams);

        // The bubble starts invisible, and the animation is posted 100 ms later rather than
        // started directly.
        bubbleView.setVisibility(View.INVISIBLE);
        bubbleView.postDelayed(hideRunnable, 100);

        TextView textView = (TextView) bubbleView.findViewById(R.id.whisper_bubble_text);
        // Game-corpus mode wins over night mode, since only one of the three branches runs.
        if (GameKeyboardManager.getInstance().isCorpusActive()) {
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(filterMatrix);
            ((ImageView) bubbleView.findViewById(R.id.bubble_left)).getBackground().setColorFilter(colorMatrixColorFilter);
            ((ImageView) bubbleView.findViewById(R.id.middle)).getBackground().setColorFilter(colorMatrixColorFilter);
            ((ImageView) bubbleView.findViewById(R.id.bubble_right)).getBackground().setColorFilter(colorMatrixColorFilter);
            textView.setTextColor(0xFFFFFFFF);
        } else if (ImePref.nightMode) {
            // The night-mode filter is created lazily and cached in KeymapLoader.colorFilter, so
            // later guides reuse one instance.
            if (KeymapLoader.colorFilter == null) {
                KeymapLoader.colorFilter = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
            }
            ((ImageView) bubbleView.findViewById(R.id.bubble_left)).getBackground().setColorFilter(KeymapLoader.colorFilter);
            ((ImageView) bubbleView.findViewById(R.id.middle)).getBackground().setColorFilter(KeymapLoader.colorFilter);
            ((ImageView) bubbleView.findViewById(R.id.bubble_right)).getBackground().setColorFilter(KeymapLoader.colorFilter);
            textView.setTextColor(GraphicsLibrary.changeToNightMode(0xFF778699));
        } else {
            textView.setTextColor(0xFF778699);
        }
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * All moves are fractions of the bubble's own height. For a 100 px bubble it rises 8 px while
     * fading in, then 12 px, then floats between 12 and 4 px above its base.
     */
    private void startAnimationSequence() {

        Animation appearAnimation = new AlphaAnimation(0, 1);
        appearAnimation.setFillAfter(true);

        //  第一段动画
        Animation aboveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.08f);
        aboveAnimation.setFillAfter(true);
        // The set shares its linear interpolator, so both the rise and the fade run linearly over
        // the 800 ms.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new LinearInterpolator());
        set.addAnimation(aboveAnimation);
        set.addAnimation(appearAnimation);
        set.setDuration(800);
        set.setFillAfter(true);

        //  第二段动画
        Animation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.08f, Animation.RELATIVE_TO_SELF, -0.12f);
        hide.setDuration(300);
        hide.setInterpolator(new AccelerateInterpolator());
        hide.setFillAfter(true);

        //  第三段动画
        Animation floatAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.12f, Animation.RELATIVE_TO_SELF, -0.04f);
        floatAnimation.setDuration(600);
        // Ten repeats in REVERSE mode give eleven 600 ms runs, about 6.6 s of bobbing, ending at
        // the −4% end.
        floatAnimation.setRepeatCount(10);
        floatAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        floatAnimation.setFillAfter(true);

        // The chain must be wired before the first animation starts, so that its end listener is
        // already in place.
        chainAnimations(bubbleView, null, set, hide, floatAnimation);
        bubbleView.startAnimation(set);
    }

    /*连接动画*/
    private void chainAnimations(final View view, Animation.AnimationListener startAnimationListener, final Animation... as) {
        for (int i = 0; i < as.length - 1; i++) {
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            as[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!dismissed) {
                        view.startAnimation(as[index + 1]);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        as[as.length - 1].setAnimationListener(startAnimationListener);
    }
}
