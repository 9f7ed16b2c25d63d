/*
 * Base for timed motions driven by a MotionQueue entry. On the first updateMotion call for an
 * entry it stamps the start time and, when the subclass reports a positive duration, the end time.
 * Each call then multiplies a fade-in factor, the weight and a fade-out factor, passes that blend
 * to the subclass's doUpdateParam, and marks the entry finished once the current time has passed a
 * positive end time.
 */
package com.baidu;

import jp.live2d.ALive2DModel;

public abstract class MotionBase {
   int fadeIn = 1000;
   int fadeOut = 1000;
   float weight = 1.0f;

   public abstract void doUpdateParam(ALive2DModel model, long time, float fadeWeight, MotionQueue.MotionEntry entry);

   /**
    * init runs from this constructor, so a subclass override runs before that subclass's own field
    * initializers have been applied.
    */
   public MotionBase() {
      init();
   }

   public void setFadeIn(int msec) {
      this.fadeIn = msec;
   }

   public void setFadeOut(int msec) {
      this.fadeOut = msec;
   }

   public int getFadeOut() {
      return this.fadeOut;
   }

   public void init() {
   }

   /**
    * A non-positive duration leaves the end time open (-1) unless the queue clamps it when another
    * motion starts.
    */
   public int getDuration() {
      return -1;
   }

   public void updateMotion(ALive2DModel model, MotionQueue.MotionEntry me) {
      if (me.active && !me.finished) {
         long time = TimeUtil.getTimeMSec();
         // A negative startTime marks an entry not yet started, so the timing is stamped exactly
         // once per entry.
         if (me.startTime < 0) {
            me.startTime = time;
            me.fadeInStart = time;
            int duration = getDuration();
            // Keeps an end time already set by clampEndTime before the first update; e.g. duration
            // 3000 started at time 1000 gives endTime 4000.
            if (me.endTime < 0) {
               me.endTime = duration <= 0 ? -1 : me.startTime + duration;
            }
         }
         // fade-in factor * weight * fade-out factor
         float alpha = (this.fadeIn == 0 ? 1.0f : MathUtil.fade(((float) (time - me.fadeInStart)) / ((float) this.fadeIn))) * this.weight * (this.fadeOut == 0 || me.endTime < 0 ? 1.0f : MathUtil.fade(((float) (me.endTime - time)) / ((float) this.fadeOut)));
         assert 0.0f <= alpha && alpha <= 1.0f;
         doUpdateParam(model, time, alpha, me);
         // The positive check skips open-ended entries (-1), which only finish after a later clamp
         // gives them an end time.
         if (me.endTime > 0 && me.endTime < time) {
            me.finished = true;
         }
      }
   }
}
