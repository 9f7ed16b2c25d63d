/*
 * Shows a popup with a title line, a content hint, and insert and cancel buttons for text held by
 * the insert-text handler, and acts on the area the user taps. The constructor reads the hint
 * data. initPaints loads the press and divider nine-patches and the text paint, initSizes sets
 * pixel sizes, and computeArrowTop derives maxHeight and the popup height. updateLayout then uses
 * maxHeight and the popup bounds to place the button, divider and content rectangles. A touch down
 * records the hit area in pressedButton2, the lift runs that area's action, and releaseResources
 * drops the drawing objects and clears the insert-text handler's data.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.NinePatchHelper;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.insert.HintString;
import com.baidu.input.ime.insert.IFloatHintData;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.util.GraphicsLibrary;

public final class MultimediaResultDelegate extends AbsPopupDelegate {
   private NinePatch leftPressPatch;
   private NinePatch rightPressPatch;
   /**
    * Divider thickness in pixels, taken from the divider bitmap's height; it sizes both the
    * horizontal line and the rotated vertical one.
    */
   private byte dividerWidth;
   private int textColor;
   private NinePatch dividerPatch;
   private Paint textPaint;
   private Paint pressPaint;
   private int padding;
   private int baseTextSize;
   private int sideMargin;
   private String insertLabel;
   private String cancelLabel;
   private Rect contentRect;
   private Rect insertRect;
   private Rect cancelRect;
   private Rect dividerRect;
   private Rect rotatedDividerRect;
   private Rect touchRect;
   /**
    * Popup height in pixels, as returned by computeArrowTop.
    */
   private int height;
   private int buttonHeight;
   /**
    * Upper bound on the popup height set by computeArrowTop; updateLayout trims the bounds to it
    * when the arrow points up.
    */
   private int maxHeight;
   /**
    * Area hit by the last touch down: 0 none, 1 insert, 2 cancel, 3 the external touch area, 4 the
    * content text.
    */
   private byte pressedButton2 = 0;
   private IFloatHintData hintData;
   private HintString contentHint;
   private HintString secondaryHint;
   private String hintText;


   /**
    * Reads the body, title and body text of the current hint data once, at construction.
    */
   public MultimediaResultDelegate(KeymapPopupView view) {
      super(view);
      this.hintData = Global.imeService.insertTextHandler.getHintData();
      this.contentHint = this.hintData.getBody();
      this.secondaryHint = this.hintData.getTitle();
      this.hintText = this.hintData.getBodyText();
   }

   @Override
   protected final void initPaints() {
      this.textColor = ThemeColors.getPressedColor();
      if(ImePref.nightMode) {
         this.textColor = GraphicsLibrary.changeToNightMode(this.textColor);
      }

      this.leftPressPatch = NinePatchHelper.createNinePatchFromChunk(BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.multimedia_press_left), true);
      this.rightPressPatch = NinePatchHelper.createNinePatchFromChunk(BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.multimedia_press_right), true);
      this.pressPaint = new ImeBasePaint();
      if(SkinStatus.isInputSkinActive()) {
         if(ImePref.nightMode) {
            this.pressPaint.setColor(GraphicsLibrary.changeToNightMode(15330800));
         } else {
            this.pressPaint.setColor(15330800);
         }
      } else {
         this.pressPaint.setColor(this.pressedColor);
      }

      // The press highlight uses this low-alpha paint, and both press patches share it.
      this.pressPaint.setAlpha(51);
      this.pressPaint.setAntiAlias(true);
      this.leftPressPatch.setPaint(this.pressPaint);
      this.rightPressPatch.setPaint(this.pressPaint);
      Bitmap dividerBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.voice_btn_devider);
      this.dividerWidth = (byte)dividerBitmap.getHeight();
      // The divider shares textPaint, so it is drawn in whatever color textPaint holds at draw
      // time, which drawContent sets to textColor.
      this.dividerPatch = NinePatchHelper.createNinePatchFromChunk(dividerBitmap, !SkinStatus.isInputSkinActive() || ImePref.nightMode);
      this.baseTextSize = (int)(16.0F * this.density);
      this.textPaint = new ImeBasePaint();
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextSize((float)this.baseTextSize);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setColor(this.borderColor);
      this.dividerPatch.setPaint(this.textPaint);
      this.insertLabel = this.imeService.getString(R.string.bt_insert);
      this.cancelLabel = this.imeService.getString(R.string.bt_cancel);
   }

   @Override
   protected final void initSizes() {
      if(Global.isLandscape) {
         this.sideMargin = 286;
      } else {
         this.sideMargin = 370;
      }

      this.sideMargin = (int)((float)this.sideMargin * this.density);
      // Keeps half of the keyboard width left over after the density-scaled width. Example:
      // portrait at density 2 gives 740, and a default keyboard width of 1080 leaves (1080 - 740)
      // >> 1 = 170.
      this.sideMargin = Global.keyboardWidthDefault - this.sideMargin >> 1;
      this.padding = (int)(5.0F * this.density);
      this.buttonHeight = (int)(36.0F * this.density);
   }

   /**
    * Depends on maxHeight from computeArrowTop and on textPaint from initPaints, and recreates
    * every rectangle on each call.
    */
   @Override
   protected final void updateLayout() {
      // Only an arrow-up popup is capped at maxHeight.
      if(this.popupBounds.height() > this.maxHeight && this.arrowUp) {
         this.popupBounds.bottom = this.popupBounds.top + this.maxHeight;
      }

      this.popupBounds.left = Global.coolDownShort + this.marginLeft;
      this.popupBounds.right = Global.secondShort - this.marginRight;
      this.insertRect = new Rect();
      this.cancelRect = new Rect();
      this.contentRect = new Rect();
      this.dividerRect = new Rect();
      this.rotatedDividerRect = new Rect();
      this.insertRect.left = this.popupBounds.left + this.ninePatchPadding[0];
      // Insert takes half of the inner width after removing the divider width; cancel runs from
      // there to the right padding and so also takes any odd pixel and the divider's width.
      // Example: width 1000, paddings 10 and 10 and divider 2 give insert 489 and cancel 491
      // pixels.
      this.insertRect.right = this.insertRect.left + (this.popupBounds.width() - this.dividerWidth - this.ninePatchPadding[0] - this.ninePatchPadding[2] >> 1);
      this.insertRect.bottom = this.popupBounds.bottom - this.ninePatchPadding[3];
      this.insertRect.top = this.insertRect.bottom - this.buttonHeight;
      this.cancelRect.set(this.insertRect);
      this.cancelRect.right = this.popupBounds.right - this.ninePatchPadding[2];
      this.cancelRect.left = this.insertRect.right;
      this.dividerRect = new Rect(this.popupBounds);
      this.dividerRect.left = this.popupBounds.left + this.ninePatchPadding[0];
      this.dividerRect.right = this.popupBounds.right - this.ninePatchPadding[2];
      this.dividerRect.bottom = this.insertRect.top;
      // The horizontal divider spans the inner width and sits directly above the buttons.
      this.dividerRect.top = this.dividerRect.bottom - this.dividerWidth;
      // Laid out at the origin, with the button height as its length and the divider width as its
      // thickness; drawDivider moves and rotates the canvas to draw it as the vertical divider.
      this.rotatedDividerRect.left = 0;
      this.rotatedDividerRect.right = this.rotatedDividerRect.left + this.insertRect.height();
      this.rotatedDividerRect.top = 0;
      this.rotatedDividerRect.bottom = this.rotatedDividerRect.top + (int)this.dividerWidth;
      int contentWidth = (int)this.textPaint.measureText(this.contentHint.getContent());
      // This trimming applies only when the title starts with one specific character; the content
      // is cut at its first line break.
      if(this.secondaryHint.getContent() != null && this.secondaryHint.getContent().length() > 0 && this.secondaryHint.getContent().charAt(0) == '\u662f') {
         // Keep only the first line of the content and ellipsize it if it is too wide.
         int lineBreak = this.contentHint.getContent().indexOf("\n");
         if(lineBreak > 0) {
            this.contentHint.setContent(this.contentHint.getContent().substring(0, lineBreak));
         } else if(lineBreak == -1) {
            int crlfIndex = this.contentHint.getContent().indexOf("\r\n");
            if(crlfIndex > 0) {
               this.contentHint.setContent(this.contentHint.getContent().substring(0, crlfIndex));
            }
         }

         contentWidth = (int)this.textPaint.measureText(this.contentHint.getContent());
         int ellipsisWidth = (int)this.textPaint.measureText("...");
         if(contentWidth >= this.popupBounds.width() - ellipsisWidth) {
            // Estimates how many characters fit by dividing the width left after two text sizes
            // and the ellipsis by the width of one reference character. Example: width 1000, text
            // size 32, ellipsis 30 and character width 32 give (1000 - 64 - 30) / 32 = 28.
            int maxChars = (int)(((float)this.popupBounds.width() - (float)(this.baseTextSize << 1) - (float)ellipsisWidth) / this.textPaint.measureText(String.valueOf('\u7530')));
            this.contentHint.setContent(this.contentHint.getContent().substring(0, maxChars) + "...");
         }
      }

      // contentWidth was measured before the ellipsis cut, so the rect keeps the uncut width. An
      // empty content gives width 0, which disables both drawing and tapping of the content.
      int halfWidth = contentWidth >> 1;
      this.contentRect.left = this.popupBounds.centerX() - halfWidth;
      this.contentRect.right = halfWidth + this.popupBounds.centerX();
      // The rect's top is half a text size above the midpoint between the popup top and the
      // buttons, and the rect is two text sizes tall.
      this.contentRect.top = (this.insertRect.top - this.popupBounds.top >> 1) + this.popupBounds.top;
      this.contentRect.top -= this.baseTextSize >> 1;
      this.contentRect.bottom = this.contentRect.top + (this.baseTextSize << 1);
   }

   /**
    * Returns the popup height. maxHeight starts from the global maximum, then loses the arrow
    * height less 3 and the status bar bottom. If that leaves less than the minimum content height,
    * the popup takes that minimum and arrowUp turns false.
    */
   @Override
   protected final int computeArrowTop(int availableHeight) {
      this.maxHeight = Global.popupMaxHeight;
      if(ServiceLocator3.getState().getKeyboardMode() == 2) {
         this.maxHeight += Global.topOffset;
      }

      // The arrow bitmap is loaded from assets only once and kept as an alpha mask.
      if(this.arrowBitmap == null) {
         String arrowPath = SysIO.getDensityDir(this.density) + "pop_arrow_up.png";
         this.arrowBitmap = FileUtils.decodeAsset(this.imeService, arrowPath);
         if(this.arrowBitmap != null) {
            this.arrowBitmap = this.arrowBitmap.extractAlpha();
         }
      }

      if(this.arrowBitmap != null) {
         this.maxHeight -= this.arrowBitmap.getHeight() - 3;
      }

      if(Global.statusRect != null) {
         this.maxHeight -= Global.statusRect.bottom;
      }

      // Two paddings, one button and four text sizes. Example at density 2: 10 + 72 + 128 + 10 =
      // 220 pixels.
      int minHeight = this.padding + this.buttonHeight + (this.baseTextSize << 2) + this.padding;
      if(this.maxHeight < minHeight) {
         this.height = minHeight;
         this.arrowUp = false;
      } else {
         if(Global.isLandscape) {
            this.height = 168;
         } else {
            this.height = 134;
         }

         // Portrait float mode uses the taller 168 on screens with an aspect ratio below 2.3 when
         // it fits availableHeight, else 134. Example: 2340 by 1080 is about 2.17, so 168, which
         // at density 2 is 336 pixels.
         if(!Global.isLandscape && Global.isFloatMode()) {
            float aspectRatio = 1.0F * (float)Global.displayLongSide / (float)Global.displayShortSide;
            if(aspectRatio < 2.3F) {
               this.height = 168;
               if((int)((float)this.height * this.density) > availableHeight) {
                  this.height = 134;
               }
            } else {
               this.height = 134;
            }
         }

         this.height = (int)((float)this.height * this.density);
         this.arrowUp = true;
      }

      return this.height;
   }

   /**
    * Acts on the area recorded at touch down, not where the finger lifts, and does not reset
    * pressedButton2. Insert commits the texts, dismisses and releases; cancel clears the pending
    * data and dismisses; the external area calls hideSoft; the content starts a target with the
    * trimmed body text and clears the data without dismissing.
    */
   private final void performButtonAction() {
      switch(this.pressedButton2) {
      case 1:
         Global.imeService.insertTextHandler.commitTexts(true, false);
         this.popupView.dismiss();
         this.release();
         Global.option.addCount((short)228);
         break;
      case 2:
         Global.imeService.insertTextHandler.clear();
         this.popupView.dismiss();
         break;
      case 3:
         this.imeService.hideSoft(true);
         break;
      case 4:
         if(this.hintText != null) {
            IntentManager.startTarget(this.imeService, (byte)30, this.hintText.trim());
         }

         Global.imeService.insertTextHandler.clear();
      }

   }

   /**
    * Checks areas in a fixed order, so where they overlap, insert wins over cancel, cancel over
    * the external area, and that over the content rect.
    */
   private final void updatePressedButton(int x, int y) {
      if(this.insertRect.contains(x, y)) {
         this.pressedButton2 = 1;
      } else if(this.cancelRect.contains(x, y)) {
         this.pressedButton2 = 2;
      } else if(this.touchRect != null && this.touchRect.contains(x, y)) {
         this.pressedButton2 = 3;
      } else if(this.contentRect.width() > 0 && this.contentRect.contains(x, y)) {
         this.pressedButton2 = 4;
      } else {
         this.pressedButton2 = 0;
      }

   }

   /**
    * Every release clears the insert-text handler's data, including after the insert action has
    * committed it.
    */
   @Override
   protected final void releaseResources() {
      this.leftPressPatch = null;
      this.rightPressPatch = null;
      this.dividerPatch = null;
      this.textPaint = null;
      this.pressPaint = null;
      this.insertLabel = null;
      this.cancelLabel = null;
      this.insertRect = null;
      this.cancelRect = null;
      this.dividerRect = null;
      this.rotatedDividerRect = null;
      this.touchRect = null;
      Global.imeService.insertTextHandler.clear();
   }

   /**
    * Optional extra hit area checked in updatePressedButton; while it is null, that area is never
    * hit.
    */
   public final void setTouchArea(Rect area) {
      this.touchRect = area;
   }

   /**
    * Draws nothing until the top nine-patch exists and the bounds have height.
    */
   @Override
   protected final void drawContent(Canvas canvas) {
      if(this.topNinePatch != null && this.popupBounds.height() != 0) {
         this.borderNinePatch.draw(canvas, this.popupBounds);
         this.topNinePatch.draw(canvas, this.popupBounds);
         if(this.contentHint != null) {
            this.textPaint.setColor(this.textColor);
            if(this.contentRect.width() > 0) {
               int baseline = this.contentRect.bottom - (this.baseTextSize >> 1) - Global.textBaselineOffset;
               // Underline turns on when getFromExtra is true and is turned off only before the
               // title is drawn.
               if(this.contentHint.getFromExtra()) {
                  this.textPaint.setUnderlineText(true);
               }

               String content = this.contentHint.getContent();
               int length = content.length();
               // A rough test that treats each char as one text size wide. Example: width 1000 and
               // text size 32 allow 1000 / 7 - 3 = 139 chars before the ellipsis.
               if((float)length * this.textPaint.getTextSize() > (float)this.popupBounds.width()) {
                  int maxChars = this.popupBounds.width() / (this.baseTextSize > 25 ? this.baseTextSize - 25 : this.baseTextSize) - 3;
                  if(maxChars < length) {
                     content = content.substring(0, maxChars) + "...";
                  }
               }

               canvas.drawText(content, (float)this.popupBounds.centerX(), (float)baseline, this.textPaint);
            }

            String title;
            if(this.secondaryHint.getContent() != null) {
               int titleBaseline = this.contentRect.top - Global.textBaselineOffset;
               this.textPaint.setUnderlineText(false);
               title = this.secondaryHint.getContent();
               if((float)this.secondaryHint.getContent().length() * this.textPaint.getTextSize() > (float)this.popupBounds.width()) {
                  // The title allows width / text size - 3 chars. Example: 1000 / 32 - 3 = 28.
                  int titleMaxChars = this.popupBounds.width() / this.baseTextSize - 3;
                  title = this.secondaryHint.getContent().substring(0, titleMaxChars) + "...";
               }

               canvas.drawText(title, (float)this.popupBounds.centerX(), (float)titleBaseline, this.textPaint);
            }

            // The pressed button's patch is drawn before the labels so the text stays on top.
            int labelBaseline = this.insertRect.centerY() + (this.baseTextSize >> 1) - Global.textBaselineOffset - 2;
            if(this.pressedButton2 == 1) {
               this.leftPressPatch.draw(canvas, this.insertRect);
            }

            if(this.pressedButton2 == 2) {
               this.rightPressPatch.draw(canvas, this.cancelRect);
            }

            canvas.drawText(this.insertLabel, (float)this.insertRect.centerX(), (float)labelBaseline, this.textPaint);
            canvas.drawText(this.cancelLabel, (float)this.cancelRect.centerX(), (float)labelBaseline, this.textPaint);
            this.drawDivider(canvas);
         }
      }
   }

   /**
    * The horizontal divider is drawn first. The canvas is then moved to the divider's center, less
    * half its thickness, at the buttons' top and turned 90 degrees, so rotatedDividerRect runs
    * down across the button height; save and restore keep the transform out of later drawing.
    */
   private void drawDivider(Canvas canvas) {
      this.dividerPatch.draw(canvas, this.dividerRect);
      canvas.save();
      canvas.translate((float)(this.dividerRect.centerX() - (this.dividerWidth >> 1)), (float)this.insertRect.top);
      canvas.rotate(90.0F);
      this.dividerPatch.draw(canvas, this.rotatedDividerRect);
      canvas.restore();
   }

   @Override
   protected final void onTouchDownAt(int x, int y) {
      this.updatePressedButton(x, y);
      this.popupView.postInvalidate();
   }

   /**
    * Moves are ignored, so sliding off a button keeps it pressed.
    */
   @Override
   protected final void onTouchMoveAt(int x, int y) {}

   /**
    * Runs the action for the area picked at touch down, then redraws.
    */
   @Override
   protected final void onTouchUpAt(int x, int y) {
      this.performButtonAction();
      this.popupView.postInvalidate();
   }


   @Override
   public boolean isInteractive() {
      return true;
   }

   @Override
   protected boolean useAltColors() {
      return true;
   }

   @Override
   protected void onPointerDown(MotionEvent event) {
   }

   @Override
   protected void onMultiTouchMove(MotionEvent event) {

   }

   @Override
   protected void onPointerUp(MotionEvent event) {

   }
}
