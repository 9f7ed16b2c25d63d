/*
 * Renders a keyboard preview bitmap on a runner thread, with at most one run at a time. The
 * synchronized startPreview and finishPreview share previewing, pendingRestart and
 * pendingListener: a request made during a run is held, keeping only the latest listener, and
 * started when that run ends. execute draws the panel through captureScreenshot, crops it in mini
 * map mode, keeps it for getPreviewBitmap, and reports 1 or 0.
 */
package com.baidu.input.runner;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.diy.ImageCutter;

public class ThemePreviewRunner extends AbsRunner {

   private static boolean previewing = false;
   private static boolean pendingRestart = false;
   private static IRunListener pendingListener;

   private static Bitmap previewBitmap;
   private static int lastResult = 0;

   public static final synchronized void startPreview(IRunListener listener) {
      // A request made while a preview is running only sets pendingRestart and does not start a
      // second runner; it starts, for the latest listener, when the running one ends.
      if (pendingRestart || previewing) {
         pendingRestart = true;
         pendingListener = listener;
      } else {
         // Cleared so getPreviewBitmap returns null until the new run finishes.
         previewBitmap = null;
         previewing = true;
         new ThemePreviewRunner(listener).start();
      }
   }

   private ThemePreviewRunner(IRunListener listener) {
      super(listener, 102);
   }

   public static Bitmap getPreviewBitmap() {
      return previewBitmap;
   }

   @Override
   protected final void execute() {
      // Starts at 4, so a thrown exception reports failure; only 0 counts as success.
      int error = 4;
      try {
         error = generatePreview();
      } catch (Exception e) {
      }
      boolean isSuccess = (error == 0);
      lastResult = error;
      if (runListener != null) {
         runListener.toUI(code, isSuccess ? 1 : 0);
      }
      finishPreview();
      return;
   }

   private static synchronized void finishPreview() {
      // previewing is cleared and pendingRestart reset before the call, so startPreview takes its
      // start branch; the listener field is cleared after it has been handed over.
      previewing = false;
      if (pendingRestart) {
         pendingRestart = false;
         startPreview(pendingListener);
         pendingListener = null;
      }
   }

   private final int generatePreview() throws Exception {
      Bitmap bitmap = captureScreenshot();
      int error = 0;
      // A null screenshot gives 2.
      if (bitmap == null) {
         error = 2;
      }

      previewBitmap = bitmap;
      if (Global.miniMapMode > 0) {
         ImageCutter cutter = new ImageCutter();
         previewBitmap = cutter.cropBitmap(bitmap);
      }
      return error;
   }

   /**
    * Any exception is swallowed, so the result is null only when the bitmap was never created. For
    * a panel 600 high, topOffset 100 and accessory 40, the bitmap is 740 high and the keyboard is
    * drawn from y 140.
    */
   public static final Bitmap captureScreenshot() {
      Bitmap bitmap = null;
      try {
         ImeBasePaint p = new ImeBasePaint();
         int y = 0;
         boolean previewAccessory = false;
         if (Global.topOffset > 0) {
            y = Global.topOffset;
            if (ImePref.showAccessory) {
               int accessoryHeight = Global.imeService.candidateView.heterotypeHandler.getOffsetY(true);
               if (accessoryHeight > 0) {
                  y += accessoryHeight;
                  previewAccessory = true;
               }
            }
         }
         bitmap = Bitmap.createBitmap(Global.panelWidth, Global.panelHeight + y, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);

         canvas.translate(0, y);
         if (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.keymap != null) {
            Global.imeService.softKeyboardView.keymap.drawContent(canvas, p, 0, canvas.getClipBounds());
         }

         canvas.translate(0, -y);
         if (Global.imeService.softKeyboardView != null) {
            if (y > 0 && Global.imeService.candidateView != null) {
               if (previewAccessory) {
                  Global.imeService.candidateView.heterotypeHandler.drawHeadFoot(canvas, p);
                  // Shifts by the accessory height (y minus topOffset, 40 in the example) so the
                  // candidate view is drawn below the head and foot.
                  canvas.translate(0, y - Global.topOffset);
               }
               Global.imeService.candidateView.draw(canvas);
            }
         }
      } catch (Exception e) {
      }

      return bitmap;
   }
}
