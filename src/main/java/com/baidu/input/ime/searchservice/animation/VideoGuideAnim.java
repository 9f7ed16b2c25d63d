/*
 * Shows a one-time guide over a search list. show nudges the list with a short scroll animation,
 * then anchors a popup near the container and plays a Lottie animation; as that starts, a hint
 * bubble fades in and lifts. The guide appears only when all four conditions hold: the static
 * enable switch is on, the service window is hardware accelerated, a stored prerequisite flag is
 * set, and the stored played flag is unset. The played flag is written as the scroll starts.
 * Touching the popup dismisses it and, when the touch is inside its bounds, asks the fragment
 * stored by show to select video. The constructor inflates the views before building the popup and
 * animators that use them.
 */
package com.baidu.input.ime.searchservice.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.R;
import com.baidu.input.ime.searchservice.view.ListFragment;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

/**
 * Manage video guide animation for Search page list fragment.
 */
public class VideoGuideAnim {
    private Context mContext;
    private PopupWindow popupWindow;
    private FrameLayout guideView;
    private View bubbleView;
    private ValueAnimator valueAnimator;
    private LottieAnimationView lottieView;
    private AnimatorSet animatorSet;
    /**
     * Set by show before any popup can appear; the touch listener calls selectVideo on it.
     */
    private ListFragment listFragment;
    /**
     * Shared by all instances and false by default, so canShow rejects every call until
     * setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public VideoGuideAnim(Context context) {
        mContext = context;
        initViews();
        setupPopup();
        setupAnimators();
    }

    private void setupPopup() {
        popupWindow = new PopupWindow();
        popupWindow.setContentView(guideView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Disabling clipping lets the popup be placed partly beyond the screen edges.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(true);
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                Rect rect = new Rect();
                // The drawing rect is in the view's own coordinates, matching getX and getY, which
                // are relative to the touched view.
                view.getDrawingRect(rect);

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (rect.contains(x, y)) {
                    listFragment.selectVideo();
                }
                return true;
            }
        });
    }

    private void initViews() {
        guideView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.video_search_guide, null);
        bubbleView = guideView.findViewById(R.id.video_hint_bubble);
        lottieView = guideView.findViewById(R.id.lottie_view);
    }

    private void setupAnimators() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(bubbleView, "alpha", 0.0f, 1.0f);
        // Example: with density 2 the bubble rises 12 px while fading from transparent to opaque,
        // both over 700 ms.
        ObjectAnimator upAnim = ObjectAnimator.ofFloat(bubbleView, "translationY", 0.0f, -6.0f * Global.density);

        animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnim).with(upAnim);
        animatorSet.setDuration(700);

        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Ties the bubble to the Lottie playback, which is started only from the scroll
                // animator's onAnimationEnd.
                animatorSet.start();
            }
        });
    }

    public void show(final View containerView, final ListFragment fragment) {
        if (canShow()) {
            listFragment = fragment;
            // Posting moves the start onto the container's UI thread queue rather than running it
            // inside this call.
            containerView.post(new Runnable() {

                @Override
                public void run() {
                    // Created once, so its listeners keep the fragment and container of this first
                    // call, and later calls replay against those.
                    if (valueAnimator == null) {
                        prepareValueAnimator(fragment, containerView);
                    }
                    valueAnimator.start();
                }
            });
        }
    }

    private void prepareValueAnimator(final ListFragment fragment, final View containerView) {
        // Each update scrolls by the current animated value, truncated, not by a delta. With
        // density 3 the values rise to 3.9, so frames scroll 0, then 1, 2 and 3 px each, and the
        // total is the sum over all frames.
        valueAnimator = ValueAnimator.ofFloat(0, 1.3f * Global.density);
        valueAnimator.setDuration(500);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                fragment.scrollListBy(0, (int) value.floatValue());
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is marked at the start, so the guide is not offered again even if the
                // popup below is never shown.
                markPlayed();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The popup needs an anchor attached to a window; without a window token the popup
                // and Lottie playback are skipped.
                if (containerView.getWindowToken() != null) {
                    // Example: density 2 gives a yOffset of -198 and an xOffset of -20, so the
                    // popup sits 198 px above the container's bottom edge and 20 px to the left of
                    // its left edge.
                    int yOffset = -(int)(99 * Global.density);
                    int xOffset = -(int)(10 * Global.density);
                    popupWindow.showAsDropDown(containerView, xOffset, yOffset);
                    lottieView.playAnimation();
                }
            }
        });
    }

    private boolean canShow() {
        boolean playedGuide = PreferenceManager.mmkvPreference.getBoolean("video_guide_anim_played", false);
        boolean importantHintShowed = PreferenceManager.defaultPreference.getBoolean(300, false);
        boolean hardwareAccelerated = Global.imeService.isHardwareAccelerated();
        // All four conditions are required: the prerequisite flag from the default preferences, no
        // earlier play, a hardware-accelerated service window, and the static switch.
        return importantHintShowed && !playedGuide && hardwareAccelerated && enabled;
    }

    private void markPlayed() {
        // Uses the same key that canShow reads, which ends future shows.
        PreferenceManager.mmkvPreference.putBoolean("video_guide_anim_played", true );
        PreferenceManager.mmkvPreference.apply();
    }

    public void release() {
        // Only the popup is dismissed, and calling this when nothing is showing does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void setEnabled(boolean enabled) {
        VideoGuideAnim.enabled = enabled;
    }
}
