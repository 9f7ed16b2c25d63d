/*
 * Sets up the floating action button's background and elevation on API 21 and later.
 * setupBackground wraps a tinted shape, optionally layered over a border, in a RippleDrawable.
 * onElevationsChanged sets elevation and translationZ directly on API 21 and installs a
 * StateListAnimator on later levels. getPadding and onPaddingUpdated inset the background by
 * shadow padding when compat padding is on. No pre-draw listener is required, and drawable state
 * changes are ignored.
 */
package com.baidu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.CircularBorderDrawable;
import android.support.design.widget.ShadowViewDelegate;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.util.ArrayList;

public class FabImplLollipop extends FabImplBase {
   /**
    * Holds the ripple inset by the current padding; it is rebuilt on each padding update while
    * compat padding is on.
    */
   private InsetDrawable insetDrawable;

   @Override
   void setupBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth) {
      // Wrapping through DrawableCompat lets the tint list and tint mode below be applied to the
      // shape.
      this.shapeDrawable = DrawableCompat.wrap(this.createShapeDrawable());
      DrawableCompat.setTintList(this.shapeDrawable, backgroundTint);
      // The tint mode is set only when one is given.
      if (backgroundTintMode != null) {
         DrawableCompat.setTintMode(this.shapeDrawable, backgroundTintMode);
      }

      Drawable rippleContent;
      // A positive width puts the border at layer 0, drawn first, with the shape drawn over it;
      // zero or less clears borderDrawable and uses the shape alone.
      if (borderWidth > 0) {
         this.borderDrawable = this.createBorderDrawable(borderWidth, backgroundTint);
         Drawable[] layers = new Drawable[]{this.borderDrawable, this.shapeDrawable};
         rippleContent = new LayerDrawable(layers);
      } else {
         this.borderDrawable = null;
         rippleContent = this.shapeDrawable;
      }

      // With a null mask the ripple is masked by its content layers; the same ripple serves as
      // contentBackground and as the view background.
      this.rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), rippleContent, null);
      this.contentBackground = this.rippleDrawable;
      this.shadowViewDelegate.setBackgroundDrawable(this.rippleDrawable);
   }

   @Override
   void setRippleColor(int color) {
      // Only a RippleDrawable can take the new color directly; any other background goes to the
      // base implementation.
      if (this.rippleDrawable instanceof RippleDrawable) {
         RippleDrawable ripple = (RippleDrawable)this.rippleDrawable;
         ColorStateList colors = ColorStateList.valueOf(color);
         ripple.setColor(colors);
      } else {
         super.setRippleColor(color);
      }
   }

   @Override
   void onElevationsChanged(float elevation, float pressedTranslationZ) {
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
         // API 21 sets elevation and translationZ directly instead of using a StateListAnimator
         if (this.view.isEnabled()) {
            this.view.setElevation(elevation);
            // Focus or press adds pressedTranslationZ on top of elevation; for example elevation 6
            // and pressedTranslationZ 6 give a z of 12 while pressed and 6 otherwise.
            if (!this.view.isFocused() && !this.view.isPressed()) {
               this.view.setTranslationZ(0.0F);
            } else {
               this.view.setTranslationZ(pressedTranslationZ);
            }
         } else {
            // A disabled button gets zero elevation and zero translation.
            this.view.setElevation(0.0F);
            this.view.setTranslationZ(0.0F);
         }
      } else {
         // State sets are matched in the order they are added: pressed, then focused, then
         // enabled, with the empty set as the fallback.
         StateListAnimator stateListAnimator = new StateListAnimator();

         AnimatorSet pressedSet = new AnimatorSet();
         // Elevation changes at once (0 ms) while translationZ animates over 100 ms.
         pressedSet.play(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L))
               .with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{pressedTranslationZ}).setDuration(100L));
         pressedSet.setInterpolator(animInterpolator);
         stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, pressedSet);

         AnimatorSet focusedSet = new AnimatorSet();
         focusedSet.play(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L))
               .with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{pressedTranslationZ}).setDuration(100L));
         focusedSet.setInterpolator(animInterpolator);
         stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, focusedSet);

         AnimatorSet enabledSet = new AnimatorSet();
         ArrayList<Animator> animators = new ArrayList<>();
         animators.add(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L));
         // On API 22 to 24 the enabled set first holds translationZ at its current value for 100
         // ms and then moves it to 0, so leaving the pressed state takes 200 ms there instead of
         // 100 ms.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{this.view.getTranslationZ()})
                  .setDuration(100L));
         }

         animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{0.0F}).setDuration(100L));
         // playSequentially runs the steps in list order: elevation first, then each translation
         // step.
         enabledSet.playSequentially(animators.toArray(new ObjectAnimator[0]));
         enabledSet.setInterpolator(animInterpolator);
         stateListAnimator.addState(ENABLED_STATE_SET, enabledSet);

         AnimatorSet emptySet = new AnimatorSet();
         // The empty set matches any state, including disabled, and zeroes both values with no
         // animation.
         emptySet.play(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{0.0F}).setDuration(0L))
               .with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{0.0F}).setDuration(0L));
         emptySet.setInterpolator(animInterpolator);
         stateListAnimator.addState(EMPTY_STATE_SET, emptySet);

         this.view.setStateListAnimator(stateListAnimator);
      }

      // Elevation feeds the shadow padding, so padding is recomputed when compat padding is on.
      if (this.shadowViewDelegate.isCompatPaddingEnabled()) {
         this.updatePadding();
      }
   }

   @Override
   public float getElevation() {
      return this.view.getElevation();
   }

   @Override
   void jumpDrawableToCurrentState() {
   }

   @Override
   void onCompatShadowChanged() {
      this.updatePadding();
   }

   @Override
   boolean requirePreDrawListener() {
      return false;
   }

   @Override
   void onPaddingUpdated(Rect padding) {
      // With compat padding the ripple is wrapped in an InsetDrawable using the padding on each
      // side; otherwise the bare ripple is the background.
      if (this.shadowViewDelegate.isCompatPaddingEnabled()) {
         this.insetDrawable = new InsetDrawable(this.rippleDrawable, padding.left, padding.top, padding.right, padding.bottom);
         this.shadowViewDelegate.setBackgroundDrawable(this.insetDrawable);
      } else {
         this.shadowViewDelegate.setBackgroundDrawable(this.rippleDrawable);
      }
   }

   @Override
   void onDrawableStateChanged(int[] state) {
   }

   @Override
   void getPadding(Rect padding) {
      if (this.shadowViewDelegate.isCompatPaddingEnabled()) {
         float radius = this.shadowViewDelegate.getRadius();
         // Shadow size is the view's elevation plus extraElevation; each padding is rounded up to
         // whole pixels, so 4.2 becomes 5.
         float shadowSize = this.getElevation() + this.extraElevation;
         int horizontal = (int)Math.ceil(FabShadowDrawable.getHorizontalPadding(shadowSize, radius, false));
         int vertical = (int)Math.ceil(FabShadowDrawable.getVerticalPadding(shadowSize, radius, false));
         padding.set(horizontal, vertical, horizontal, vertical);
      } else {
         // Without compat padding every inset is zero.
         padding.set(0, 0, 0, 0);
      }
   }

   @Override
   GradientDrawable createGradientDrawable() {
      // isStateful() always returns true, so this drawable reports itself stateful whatever colors
      // it holds.
      return new FabImplLollipop.StatefulGradientDrawable();
   }

   @Override
   CircularBorderDrawable createShadowDelegate() {
      return new CircleOutlineProvider();
   }

   public FabImplLollipop(VisibilityAwareImageButton button, ShadowViewDelegate shadowViewDelegate) {
      super(button, shadowViewDelegate);
   }

   static class StatefulGradientDrawable extends GradientDrawable {
      @Override
      public boolean isStateful() {
         return true;
      }
   }
}
