/*
 * Runs a list of motion entries each frame. startMotion gives every queued entry an end time at
 * most its motion's fade-out away, then appends a fresh entry for the new motion, so old motions
 * fade out while the new one fades in. updateParam advances each entry through
 * MotionBase.updateMotion and drops null, motion-less and finished entries; isFinished reports
 * whether any unfinished entry remains. The entries' timing fields are shared between this queue
 * and MotionBase.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.Iterator;

import jp.live2d.ALive2DModel;

public class MotionQueue {
   boolean debug = false;
   ArrayList motions = new ArrayList();

   /**
    * Returns the new entry's id, or -1 for a null motion; existing entries are set to fade out in
    * both cases.
    */
   public int startMotion(MotionBase motion, boolean force) {
      int size = this.motions.size();
      for (int i = 0; i < size; i++) {
         MotionEntry motionEntry = (MotionEntry) this.motions.get(i);
         if (motionEntry != null) {
            // Entries that already end sooner keep their earlier end time.
            motionEntry.clampEndTime(motionEntry.motion.getFadeOut());
            if (this.debug) {
               DebugLog.print("MotionQueueManager[size:%2d]->startMotion() / start fade out (m%d)\n", size, Integer.valueOf(motionEntry.id));
            }
         }
      }
      if (motion == null) {
         return -1;
      }
      MotionEntry me = new MotionEntry();
      me.motion = motion;
      this.motions.add(me);
      int id = me.id;
      if (this.debug) {
         DebugLog.print("MotionQueueManager[size:%2d]->startMotion() / new motion (m%d)\n", size, Integer.valueOf(id));
      }
      return id;
   }

   /**
    * Returns true when at least one entry with a motion was updated, and false when the list is
    * empty or held only null entries.
    */
   public boolean updateParam(ALive2DModel model) {
      boolean updated = false;
      try {
         Iterator it = this.motions.iterator();
         while (it.hasNext()) {
            MotionEntry e = (MotionEntry) it.next();
            if (e == null) {
               it.remove();
            } else {
               MotionBase motion = e.motion;
               if (motion == null) {
                  it.remove();
               } else {
                  motion.updateMotion(model, e);
                  if (e.isFinished()) {
                     if (this.debug) {
                        DebugLog.print("MotionQueueManager[size:%2d]->updateParam() / finish motion (m%d)\n", Integer.valueOf(this.motions.size() - 1), Integer.valueOf(e.id));
                     }
                     it.remove();
                  }
                  // A finished entry still counts as updated on the pass that removes it.
                  updated = true;
               }
            }
         }
      } catch (Exception e2) {
         // An exception ends the pass early, leaving later entries unvisited this frame, and is
         // still reported as an update.
         e2.printStackTrace();
         updated = true;
      }
      return updated;
   }

   /**
    * An empty list counts as finished; null and motion-less entries are pruned on the way.
    */
   public boolean isFinished() {
      Iterator it = this.motions.iterator();
      while (it.hasNext()) {
         MotionEntry e = (MotionEntry) it.next();
         if (e == null) {
            it.remove();
         } else if (e.motion == null) {
            it.remove();
         } else if (!e.isFinished()) {
            return false;
         }
      }
      return true;
   }

   public static class MotionEntry {
      /**
       * Ids are numbered in creation order from one counter shared by entries of every queue.
       */
      static int idCounter = 0;
      long endTime = -1;
      long fadeInStart = -1;
      int id;
      MotionBase motion;
      long startTime;
      boolean active = true;
      boolean finished = false;

      {
         this.motion = null;
         this.startTime = -1;
         this.id = idCounter;
         idCounter++;
      }

      MotionEntry() {
      }

      boolean isFinished() {
         return this.finished;
      }

      /**
       * Moves the end time to now plus fadeTime only if unset or later; e.g. now 3000, fadeTime
       * 1000 turns endTime 5000 into 4000 but leaves 3500 as is.
       */
      public void clampEndTime(long fadeTime) {
         long tmpEndTIme = TimeUtil.getTimeMSec() + fadeTime;
         if (this.endTime < 0 || tmpEndTIme < this.endTime) {
            this.endTime = tmpEndTIme;
         }
      }
   }
}
