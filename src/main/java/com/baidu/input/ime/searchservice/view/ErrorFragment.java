/*
 * Drives one status area in the search UI: an image view and a text view found under the given
 * root view. Public calls switch it between a spinning progress drawable, a Lottie brand animation
 * that hands off to a looping loading animation, and static error images with text; hide()
 * collapses it. Each visible state goes through the private show(), which stops the spinner and
 * detaches any deferred hide listener before making the root visible. That way a later show call
 * wins over an earlier hide() that was still waiting for the brand animation to end. showVideo()
 * enlarges the picture, and hideNow() shrinks it back.
 */
package com.baidu.input.ime.searchservice.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import android.support.v4.content.ContextCompat;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.baidu.input.R;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.pub.Global;
import com.airbnb.lottie.LottieComposition;

public class ErrorFragment {

  private View rootView;
  private TextView txtView;
  private ImageView picView;
  private MaterialProgressDrawable progressDrawable;

  private LottieDrawable brandAnimation;
  private LottieDrawable loadingAnimation;
  /**
   * Deferred-hide listener attached by hide() while the brand animation runs; kept in a field so
   * show() and showVideo() can detach it and stop a pending hide.
   */
  private Animator.AnimatorListener hideListener;

  /**
   * Pressed theme color, computed once here. It is used for the text, the spinner outside the
   * simple layout, and tinting the error pictures.
   */
  private int color;

  /**
   * @param rootView The root view of search ui
   */
  public ErrorFragment(View rootView) {
    this.rootView = rootView;

    picView = (ImageView) rootView.findViewById(R.id.search_err_pic);
    txtView = (TextView) rootView.findViewById(R.id.search_err_txt);
    color = ThemeColors.computePressedColor();
    txtView.setTextColor(color);

    initAnimations();
  }

  private void initAnimations() {
    brandAnimation = new LottieDrawable();
    LottieComposition.Factory.fromAssetFileName(rootView.getContext(), "lottie/vidy_brand.json", new OnCompositionLoadedListener() {
      @Override
      public void onCompositionLoaded(LottieComposition composition) {
        brandAnimation.setComposition(composition);
      }
    });

    loadingAnimation = new LottieDrawable();
    LottieComposition.Factory.fromAssetFileName(rootView.getContext(), "lottie/video_loading.json", new OnCompositionLoadedListener() {
      @Override
      public void onCompositionLoaded(LottieComposition composition) {
        loadingAnimation.setComposition(composition);
        loadingAnimation.loop(true);
      }
    });
  }

  public void showLoading() {
    // Calling this while the spinner already runs does nothing, so repeated loading calls don't
    // restart the spin.
    if (progressDrawable == null || !progressDrawable.isRunning()) {
      show();
      txtView.setVisibility(View.GONE);

      // The spinner is built lazily once and then reused; release() nulls it so the next call
      // rebuilds it with the current theme.
      if (progressDrawable == null) {
        progressDrawable = new MaterialProgressDrawable(rootView.getContext(), picView);

        if (ServiceLocator3.getState().isSimpleLayout()) {
          if (!HwTheme.isActive()) {
            progressDrawable.setColorSchemeColors(0xFF478CFF, 0xFFF66364);
          } else {
            int[] colors = new int[] {ThemeColors.getFgColor(), 0xFFF66364};
            progressDrawable.setColorSchemeColors(colors);
          }
        } else {
          // Forces the alpha byte to opaque, e.g. 0x80336699 becomes 0xFF336699, so a translucent
          // theme color still gives a solid arc.
          int colorWithAlpha = color | 0xFF000000;
          progressDrawable.setColorSchemeColors(colorWithAlpha);
        }
        progressDrawable.setAlpha(255);
        progressDrawable.showArrow(false);
        progressDrawable.setSizeParameters(36.7d, 36.7d, 15.6f, 2.6F, 0, 0);
      }

      picView.setImageDrawable(progressDrawable);
      progressDrawable.start();
    }
  }

  public void showVideo(boolean needPlayBrandAnimation) {
    rootView.setVisibility(View.VISIBLE);
    // Drops a hide still waiting on the brand animation, so it can't collapse this new video state
    // when that animation ends.
    brandAnimation.removeAnimatorListener(hideListener);
    txtView.setVisibility(View.GONE);
    setLargeSize();
    if (needPlayBrandAnimation) {
      picView.setImageDrawable(brandAnimation);
      // The listener removes itself on end, so it fires once per play and hands the picture over
      // to the looping loading animation.
      brandAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          animation.removeListener(this);
          picView.setImageDrawable(loadingAnimation);
          loadingAnimation.playAnimation();
        }
      });
      GlobalSetting.setHotWordEnabled(false);
      brandAnimation.playAnimation();
    } else {
      picView.setImageDrawable(loadingAnimation);
      loadingAnimation.playAnimation();
    }
  }

  private void setLargeSize() {
    // The cast truncates; at density 2.0 this gives 168 by 132 pixels, while setSmallSize gives
    // 151 by 118.
    int width = (int) (84f * Global.screenDensity);
    int height = (int) (66f * Global.screenDensity);
    ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
    layoutParams.height = height;
    layoutParams.width = width;
    picView.setLayoutParams(layoutParams);
  }

  private void setSmallSize() {
    int width = (int) (75.7 * Global.screenDensity);
    int height = (int) (59.3 * Global.screenDensity);
    ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
    layoutParams.height = height;
    layoutParams.width = width;
    picView.setLayoutParams(layoutParams);
  }


  public void showNetError() {
    show();
    // Stops both Lottie animations so nothing running can replace the static error picture set
    // below.
    cancelAnimations();

    Drawable drawable = getDrawable(R.drawable.search_net_error);
    picView.setImageDrawable(drawable);

    txtView.setVisibility(View.VISIBLE);
    txtView.setText(rootView.getResources().getString(R.string.search_net_error));
  }


  public void showSocketError() {
    show();
    cancelAnimations();

    Drawable drawable = getDrawable(R.drawable.search_net_error);
    picView.setImageDrawable(drawable);

    txtView.setVisibility(View.VISIBLE);
    txtView.setText(rootView.getResources().getString(R.string.search_socket_error));
  }


  public void showNotFound(String message) {
    show();
    cancelAnimations();

    Drawable drawable = getDrawable(R.drawable.search_not_found);
    picView.setImageDrawable(drawable);

    txtView.setVisibility(View.VISIBLE);
    // A null or empty message falls back to the default not-found string.
    if (!TextUtils.isEmpty(message)) {
      txtView.setText(message);
    } else {
      txtView.setText(rootView.getResources().getString(R.string.search_not_found));
    }
  }

  /**
   * Returns the plain drawable for the default skin, otherwise one tinted with the text color.
   */
  private Drawable getDrawable(int drawableId) {
    Context context = rootView.getContext();
    if (ServiceLocator3.getState().isSimpleLayout()) {
      return ContextCompat.getDrawable(context, drawableId);
    } else {
      return DrawableUtils.getTintedDrawable(context, drawableId, color);
    }
  }


  public void hide() {
    // The spinner stops at once; only the Lottie brand animation is allowed to finish before the
    // area is hidden.
    if (progressDrawable != null && progressDrawable.isRunning()) {
      progressDrawable.stop();
    }

    if (brandAnimation != null && brandAnimation.isAnimating()) {
      // Any earlier deferred listener is swapped for a fresh one, so at most one hideNow() is
      // queued on the brand animation.
      brandAnimation.removeAnimatorListener(hideListener);
      hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Removing itself keeps a later brand play from triggering a stale hide.
          animation.removeListener(this);
          hideNow();
        }
      };
      brandAnimation.addAnimatorListener(hideListener);
    } else {
      hideNow();
    }
  }

  private void hideNow() {
    if (loadingAnimation != null && loadingAnimation.isAnimating()) {
      loadingAnimation.cancelAnimation();
    }
    // Restores the small picture size that showVideo() enlarged, so the spinner and error images
    // use the small frame next time.
    setSmallSize();
    rootView.setVisibility(View.GONE);
  }


  private void show() {
    if (progressDrawable != null) {
      progressDrawable.stop();
    }
    // Without this, a hide() still waiting on the brand animation would collapse the area right
    // after it was shown.
    brandAnimation.removeAnimatorListener(hideListener);

    rootView.setVisibility(View.VISIBLE);
  }


  private void cancelAnimations() {
    if (brandAnimation != null && brandAnimation.isAnimating()) {
      brandAnimation.cancelAnimation();
    }

    if (loadingAnimation != null && loadingAnimation.isAnimating()) {
      loadingAnimation.cancelAnimation();
    }
  }


  /**
   * Only the spinner is stopped and dropped here; the Lottie drawables and view references stay as
   * they are.
   */
  public final void release() {
    if (progressDrawable != null) {
      progressDrawable.stop();
      progressDrawable = null;
    }
  }

}
