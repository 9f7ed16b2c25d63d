package com.baidu;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.R;
import android.support.design.widget.CircularBorderDrawable;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;

/**
 * The floating action button's background, elevation and shadow padding, shared by the
 * version-specific implementations.
 */
abstract class FabImplBase {
   static final TimeInterpolator animInterpolator = new FastOutLinearInInterpolator();
   static final int[] PRESSED_ENABLED_STATE_SET = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
   static final int[] FOCUSED_ENABLED_STATE_SET = new int[]{android.R.attr.state_focused, android.R.attr.state_enabled};
   static final int[] ENABLED_STATE_SET = new int[]{android.R.attr.state_enabled};
   static final int[] EMPTY_STATE_SET = new int[0];
   final VisibilityAwareImageButton view;
   final ShadowViewDelegate shadowViewDelegate;
   Drawable shapeDrawable;
   Drawable rippleDrawable;
   CircularBorderDrawable borderDrawable;
   Drawable contentBackground;
   float extraElevation;

   FabImplBase(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
      this.view = view;
      this.shadowViewDelegate = shadowViewDelegate;
   }

   abstract void setupBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth);

   void setRippleColor(int color) {
      if (this.rippleDrawable != null) {
         DrawableCompat.setTintList(this.rippleDrawable, ColorStateList.valueOf(color));
      }
   }

   abstract void onElevationsChanged(float elevation, float pressedTranslationZ);

   abstract float getElevation();

   abstract void jumpDrawableToCurrentState();

   abstract void onCompatShadowChanged();

   abstract boolean requirePreDrawListener();

   abstract void onPaddingUpdated(Rect padding);

   abstract void onDrawableStateChanged(int[] state);

   abstract void getPadding(Rect padding);

   abstract GradientDrawable createGradientDrawable();

   abstract CircularBorderDrawable createShadowDelegate();

   final void updatePadding() {
      Rect padding = new Rect();
      this.getPadding(padding);
      this.onPaddingUpdated(padding);
      this.shadowViewDelegate.setShadowPadding(padding.left, padding.top, padding.right, padding.bottom);
   }

   GradientDrawable createShapeDrawable() {
      GradientDrawable drawable = this.createGradientDrawable();
      drawable.setShape(GradientDrawable.OVAL);
      drawable.setColor(Color.WHITE);
      return drawable;
   }

   CircularBorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
      Context context = this.view.getContext();
      CircularBorderDrawable drawable = this.createShadowDelegate();
      drawable.setGradientColors(ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color),
            ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color),
            ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color),
            ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color));
      drawable.setBorderWidth((float)borderWidth);
      drawable.setBorderTint(backgroundTint);
      return drawable;
   }
}
