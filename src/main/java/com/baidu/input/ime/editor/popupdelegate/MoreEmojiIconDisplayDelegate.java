/*
 * Shows a popup grid of up to seven cell units of candidates plus a trailing empty "more" cell,
 * lets the user pick one by touch, and commits the pick to the input handler. The constructor
 * filters and sorts the candidates. initPaints builds the paints, the focus nine-patch and the
 * bounds rect, and initSizes then fills in the cell rectangles, four columns per row, where
 * entries over 10 chars span two columns. drawContent paints separators, the focus background on
 * the selected cell and each label. Touch down and move update selectedIndex, touch up commits it
 * and dismisses the shared popup view, and releaseResources drops the cells and clears the shown
 * flag in CandHandler.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.ActionLogger;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MoreEmojiIconDisplayDelegate extends AbsPopupDelegate {
   public static boolean sSkipAnimation = false;
   public static float sAlphaRatio = 0.6F;
   public static boolean sCompactMode = false;
   /**
    * Cleared by a down that dismissed this popup, so the same gesture does not bring it back.
    */
   public static boolean canShow = true;
   /**
    * Uses the theme foreground color when HwTheme is enabled, otherwise a fixed ARGB value; it is
    * evaluated once, at class load.
    */
   public static final int sDefaultTextColor = HwTheme.isEnabled() ? ThemeColors.getFgColor() : -14581287;
   public static Rect sCachedBounds = null;
   private Paint textPaint;
   private int textSize;
   private List<CellItem> cells;
   /**
    * Number of grid cell units in use: a candidate over 10 chars counts as 2 and others as 1.
    * initSizes adds 1 for the more item, and the column and row counts come from this total.
    */
   private int cellCount;
   private Rect bounds;
   private int cellsAreaHeight;
   private int cellWidth;
   private int cellHeight;
   private int viewHeight3;
   private int viewWidth2;
   private NinePatch focusPatch;
   private boolean plainSkin;
   /**
    * Index into cells of the touched cell, or -1 when the last touch point hit no cell.
    */
   private int selectedIndex = -1;
   private int col = 0;
   private int row = 0;
   /**
    * Set by any touch down and not cleared in this class; while it is false, releaseResources
    * resets the candidate bar's pressed icon.
    */
   private boolean keepOpen = false;
   private int normalTextColor = -8615011;
   private int pressedTextColor = -14184981;
   private int focusColor = -1;
   /**
    * Index of the appended more item in both strings and cells, equal to the filtered candidate
    * count.
    */
   private int moreItemIndex = 0;
   private List<CoreString> strings;


   /**
    * Filters and sorts the candidates up front; initSizes later appends to this list. When
    * candidates is null or empty, strings stays null.
    */
   public MoreEmojiIconDisplayDelegate(KeymapPopupView view, CoreString[] candidates) {
      super(view);
      this.arrowUp = true;
      view.removeAllViews();
      this.strings = this.filterStrings(candidates);
   }

   /**
    * Returns null for null or empty input; otherwise returns a new list of the candidates that fit
    * into 7 cell units and stores the units used in cellCount. A long entry that no longer fits is
    * skipped, so a later short one may still fill the space, but a short entry arriving at 7 used
    * units ends the scan. Example: lengths 3, 12, 4, 15, 5, 2 reach 1, 3, 4, 6, 7 units, and the 2
    * is dropped.
    */
   public List<CoreString> filterStrings(CoreString[] candidates) {
      if(candidates != null && candidates.length != 0) {
         List<CoreString> result = new ArrayList<>();
         int usedCells = 0;

         // Entries longer than 10 chars take two cells; at most 7 cells are filled.
         for(CoreString candidate : candidates) {
            // Candidates with a null value are skipped and take no cell.
            if(candidate.value != null) {
               if(candidate.value.length() > 10) {
                  if(usedCells + 2 > 7) {
                     continue;
                  }

                  usedCells += 2;
               } else {
                  if(usedCells >= 7) {
                     break;
                  }

                  ++usedCells;
               }

               if(usedCells > 7) {
                  break;
               }

               result.add(candidate);
            }
         }

         this.cellCount = usedCells;
         // When one length is at least 10 and the other at most 10, the longer one sorts first.
         // Two entries both over 10, or both under 10, compare equal, and Collections.sort is
         // stable, so those keep their input order and long entries end up in the leading cells.
         Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
               return this.compareStrings((CoreString)first, (CoreString)second);
            }
            public int compareStrings(CoreString first, CoreString second) {
               return (first.value.length() <= 10 || second.value.length() <= 10) && (first.value.length() >= 10 || second.value.length() >= 10)?(first.value.length() > second.value.length()?-1:1):0;
            }
         });
         return result;
      } else {
         return null;
      }
   }

   /**
    * Appends the more item, splits the view width evenly across the columns and gives each
    * CellItem its rectangle, left to right, starting a new row once a row's units reach col. It
    * relies on bounds and textPaint from initPaints and on strings being non-null. Each call
    * appends one more item to strings and raises cellCount.
    */
   @Override
   protected final void initSizes() {
      this.arrowUp = true;
      this.selectedIndex = -1;
      this.bounds.setEmpty();
      this.cellWidth = (int)(50.0F * this.density);
      this.cellHeight = (int)(31.2D * (double)this.density);
      this.cellsAreaHeight = this.cellHeight * 2;
      // Taken before the add, so it is the index the more item gets in strings and, because cells
      // mirror strings, in cells.
      this.moreItemIndex = this.strings.size();
      CoreString moreItem = new CoreString();
      moreItem.index = -1;
      moreItem.value = "";
      this.strings.add(moreItem);
      ++this.cellCount;
      int arrowGap;
      // Four columns at most, and row is the ceiling of cellCount / 4. Example: 7 units plus the
      // more item give 8, so col 4 and row 2; two short candidates give 3, so col 3 and row 1.
      this.col = this.cellCount > 4 ? 4 : this.cellCount;
      this.row = (this.cellCount + 4 - 1) / 4;
      this.viewWidth2 = Global.secondShort - Global.coolDownShort;
      // Replaces the density-based width set above with the width inside the horizontal paddings
      // divided by col; any remainder is left for centering.
      this.cellWidth = (this.viewWidth2 - this.ninePatchPadding[0] - this.ninePatchPadding[2]) / this.col;
      this.cellsAreaHeight = this.cellHeight * this.row;
      this.viewHeight3 = this.cellsAreaHeight + this.ninePatchPadding[1] + this.ninePatchPadding[3];
      // When the bottom padding exceeds the top one, the content moves down by the difference and
      // the view height grows by the same amount.
      if(this.arrowUp && this.ninePatchPadding[1] < this.ninePatchPadding[3]) {
         arrowGap = this.ninePatchPadding[3] - this.ninePatchPadding[1];
      } else {
         arrowGap = 0;
      }

      this.viewHeight3 += arrowGap;
      this.bounds.set(0, arrowGap, this.viewWidth2, this.viewHeight3);
      // Since cellsAreaHeight is cellHeight * row, this works out to 0.
      int verticalInset = (this.cellsAreaHeight / this.row - this.cellHeight) / 2;
      // Starts one cell width left of the first column, because the loop moves each rect right by
      // its current width before widening it. The middle term centers the columns within the
      // padded width.
      int startLeft = this.bounds.left + this.ninePatchPadding[0] + (this.bounds.right - this.bounds.left - this.ninePatchPadding[0] - this.ninePatchPadding[2] - this.cellWidth * this.col) / 2 - this.cellWidth;
      int startRight = startLeft + this.cellWidth;
      Rect cellRect = new Rect(startLeft, verticalInset + (this.bounds.top + this.ninePatchPadding[1]), startRight, verticalInset + (this.bounds.top + this.ninePatchPadding[1]) + this.cellHeight);
      this.textPaint.setTextSize((float)this.textSize);
      this.cells = new ArrayList<>();
      int usedInRow = 0;

      for(int i = 0; i < this.strings.size(); ++i) {
         MoreEmojiIconDisplayDelegate.CellItem cell = this.new CellItem();
         cell.text = this.strings.get(i);
         int span;
         if(cell.text.value.length() > 10) {
            span = 2;
         } else {
            span = 1;
         }

         // A wrap happens only at the start of a cell, once earlier cells filled col units; the
         // rect then returns to the pre-first-column position one row lower.
         if(usedInRow >= this.col) {
            cellRect.top += this.cellHeight;
            cellRect.bottom += this.cellHeight;
            cellRect.left = startLeft;
            cellRect.right = startRight;
            usedInRow = 0;
         }

         usedInRow += span;
         // The new left is the previous right, and the right then grows by span widths. Example
         // with cell width 100 and startLeft 0: the first short cell gets 100..200 and a following
         // long cell gets 200..400.
         cellRect.left = cellRect.width() + cellRect.left;
         cellRect.right += span * this.cellWidth;
         cell.bounds = new Rect(cellRect);
         this.cells.add(cell);
      }

   }

   /**
    * Resolves the text colors, the text size and the focus nine-patch. On a simple layout the
    * default colors stay and the focus patch keeps its bitmap's own colors.
    */
   @Override
   protected final void initPaints() {
      this.textPaint = new ImeBasePaint();
      this.textPaint.setAntiAlias(true);
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setColor(-16777216);
      if(!ServiceLocator3.getState().isSimpleLayout()) {
         this.focusColor = 822083583;
         if(KeymapLoader.themeType > 0) {
            this.normalTextColor = KeymapLoader.themeLoader.textColor;
            // A theme color of 0 counts as unset and falls back to a computed color.
            if(this.normalTextColor == 0) {
               this.normalTextColor = ThemeColors.computePressedColor();
            }

            this.pressedTextColor = KeymapLoader.themeLoader.midKeyColor;
            if(this.pressedTextColor == 0) {
               this.pressedTextColor = ThemeColors.computeFgColor();
            }
         } else {
            this.normalTextColor = ThemeColors.computePressedColor();
            this.pressedTextColor = ThemeColors.computeFgColor();
         }
      }

      this.plainSkin = ServiceLocator3.getState().isSimpleLayout();
      // Outside a simple layout the paint takes the normal color masked by a constant; on a simple
      // layout it stays black.
      if(!this.plainSkin) {
         this.textPaint.setColor(this.normalTextColor & -855638017);
      }

      this.textSize = (int)(14.0F * this.density);
      // English uses a smaller text size.
      if("en".equals(Global.currentLanguage)) {
         this.textSize = (int)(10.9D * (double)this.density);
      }

      this.textPaint.setTextSize((float)this.textSize);
      Global.tryEnableHandWriting();
      this.bounds = new Rect();
      Bitmap focusBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.emoji_cell_focus_bkg);
      if(focusBitmap != null) {
         // Outside a simple layout the patch is built from the bitmap's alpha only, so focusPaint
         // tints it with focusColor.
         if(!this.plainSkin) {
            byte[] chunk = focusBitmap.getNinePatchChunk();
            int offset = 48;

            // Overwrite each 4-byte entry of the chunk from offset 48 with 1, 0, 0, 0.
            while(offset < chunk.length) {
               int second = offset + 1;
               chunk[offset] = 1;
               int third = second + 1;
               chunk[second] = 0;
               int fourth = third + 1;
               chunk[third] = 0;
               offset = fourth + 1;
               chunk[fourth] = 0;
            }

            this.focusPatch = new NinePatch(focusBitmap.extractAlpha(), chunk, (String)null);
            ImeBasePaint focusPaint = new ImeBasePaint();
            focusPaint.setColor(this.focusColor);
            this.focusPatch.setPaint(focusPaint);
         } else {
            this.focusPatch = new NinePatch(focusBitmap, focusBitmap.getNinePatchChunk(), (String)null);
         }

         // In night mode this paint replaces the one set above, so the focus tint color is dropped
         // and the patch draws at alpha 51.
         if(ImePref.nightMode) {
            ImeBasePaint nightPaint = new ImeBasePaint();
            nightPaint.setAlpha(51);
            this.focusPatch.setPaint(nightPaint);
         }
      }

   }

   /**
    * Only sets the fill paint's alpha and attaches that paint to the top nine-patch; the layout
    * itself is fixed in initSizes.
    */
   @Override
   protected final void updateLayout() {
      this.fillPaint.setAlpha(250);
      this.topNinePatch.setPaint(this.fillPaint);
   }

   /**
    * The arrow top is the full view height, whatever availableHeight is.
    */
   @Override
   protected final int computeArrowTop(int availableHeight) {
      return this.viewHeight3;
   }

   /**
    * If no touch down happened while the popup was open, keepOpen is false and the candidate bar's
    * pressed icon is reset and redrawn here. Afterwards cells and bounds are null, so nothing may
    * draw or handle touches until initPaints and initSizes rebuild them.
    */
   @Override
   protected final void releaseResources() {
      if(!this.keepOpen) {
         Global.keymapPopupView.getIMEService().candidateView.candHandler.pressedIconIndex = 0;
         Global.keymapPopupView.getIMEService().candidateView.invalidate();
      }

      this.selectedIndex = -1;
      this.textPaint = null;
      this.cells.clear();
      this.cells = null;
      this.bounds = null;
      CandHandler.moreEmojiPopupShown = false;
   }

   /**
    * Tracks cumulative cell units to place separators: a vertical line on a cell's right edge
    * unless that cell ends a row, and a horizontal line on its bottom edge while it is still in
    * the first row.
    */
   @Override
   protected final void drawContent(Canvas canvas) {
      this.borderNinePatch.draw(canvas, this.bounds);
      this.topNinePatch.draw(canvas, this.bounds);
      int usedCells = 0;

      for(int i = 0; i < this.cells.size(); ++i) {
         // Reset on every pass, because drawCell may shrink the size for a wide label and also
         // sets a 3-pixel stroke.
         this.textPaint.setTextSize((float)this.textSize);
         byte span;
         if(this.cells.get(i).text.value.length() > 10) {
            span = 2;
         } else {
            span = 1;
         }

         usedCells += span;
         this.textPaint.setStrokeWidth(0.1F);
         // left + width equals right, so this line runs from the top-right to the bottom-right
         // corner.
         if(usedCells % this.col != 0) {
            canvas.drawLine((float)this.cells.get(i).bounds.left + (float)this.cells.get(i).bounds.width(), (float)this.cells.get(i).bounds.top, (float)this.cells.get(i).bounds.right, (float)this.cells.get(i).bounds.bottom, this.textPaint);
         }

         if(usedCells <= this.col) {
            canvas.drawLine((float)this.cells.get(i).bounds.left, (float)this.cells.get(i).bounds.top + (float)this.cells.get(i).bounds.height(), (float)this.cells.get(i).bounds.right, (float)this.cells.get(i).bounds.bottom, this.textPaint);
         }

         boolean focused;
         if(this.selectedIndex == i) {
            focused = true;
         } else {
            focused = false;
         }

         this.drawCell(canvas, this.cells.get(i).text.value, this.cells.get(i).bounds, focused);
      }

   }

   /**
    * Draws the focus background first, then the label centered in rect, with the size scaled down
    * so that the label plus 2 * Global.textPadding fits the width.
    */
   private void drawCell(Canvas canvas, String text, Rect rect, boolean focused) {
      if(focused) {
         this.focusPatch.draw(canvas, rect);
      }

      // This call clears every other flag.
      this.textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      this.textPaint.setStrokeWidth(3.0F);
      int textWidth = (int)(this.textPaint.measureText(text) + 2.0F * Global.textPadding);
      if(textWidth > rect.width()) {
         // Scales the size by the rect width over the needed width. Example: size 28, needed 140
         // and rect 100 give 20.
         float scaled = this.textPaint.getTextSize() * (float)rect.width();
         this.textPaint.setTextSize(scaled / (float)textWidth);
      }

      Paint.FontMetricsInt metrics = this.textPaint.getFontMetricsInt();
      // Centers the glyph box vertically: the box top sits half the spare height below rect.top,
      // and subtracting the negative metrics.top moves down to the baseline.
      int baseline = rect.top + (rect.bottom - rect.top - metrics.bottom + metrics.top) / 2 - metrics.top;
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(text, (float)rect.centerX(), (float)baseline, this.textPaint);
   }

   /**
    * Marks keepOpen so that releaseResources leaves the candidate bar's pressed icon alone.
    */
   @Override
   protected final void onTouchDownAt(int x, int y) {
      this.keepOpen = true;
      this.updateSelection(x, y);
      this.popupView.invalidate();
   }

   @Override
   protected final void onTouchMoveAt(int x, int y) {
      this.updateSelection(x, y);
      this.popupView.invalidate();
   }

   /**
    * Picks the cell under the lift point. Tapping the more item while AR mode is active only shows
    * a toast and keeps the popup open; any other lift commits, possibly nothing, and dismisses.
    */
   @Override
   protected final void onTouchUpAt(int x, int y) {
      this.updateSelection(x, y);
      if(this.selectedIndex >= 0 && this.selectedIndex < this.cells.size() && this.selectedIndex == this.moreItemIndex && com.baidu.input.emotion.util.Global.isArModeActive()) {
         KeyboardToastCompat.show(R.string.aremotion_others_function_disable, false);
      } else {
         this.commitSelection();
         Global.keymapPopupView.dismiss();
      }

   }

   /**
    * A lift outside every cell leaves selectedIndex at -1, so the candidate bar's pressed icon is
    * reset instead. The more item commits nothing here.
    */
   public void commitSelection() {
      if(this.selectedIndex >= 0 && this.selectedIndex < this.cells.size()) {
         if(this.selectedIndex != this.moreItemIndex) {
            CoreString selected = this.cells.get(this.selectedIndex).text;
            // A negative index means the entry is committed as raw text, after which composition
            // is finished; otherwise the whole CoreString goes to handleInput.
            if(selected.index >= 0) {
               Global.imeService.inputEventHandler.handleInput(selected);
            } else {
               Global.imeService.inputEventHandler.commitText(selected.value);
               Global.imeService.inputEventHandler.finishComposing();
            }

            if(Global.isDebug()) {
               ActionLogger.getInstance().addCount(302);
            }
         }
      } else {
         Global.imeService.candidateView.candHandler.pressedIconIndex = 0;
         Global.imeService.candidateView.invalidate();
      }

   }

   /**
    * Clears the selection first, so a point in no cell yields -1. The outer bounds test skips the
    * scan for points outside the popup, and the first cell containing the point wins.
    */
   private final void updateSelection(int x, int y) {
      this.selectedIndex = -1;
      if(this.bounds.contains(x, y)) {
         for(int i = 0; i < this.cells.size(); ++i) {
            if(this.cells.get(i).bounds.contains(x, y)) {
               this.selectedIndex = i;
               break;
            }
         }

      }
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
   protected int getViewWidth() {
      return this.viewWidth2;
   }

   @Override
   protected int getViewHeight() {
      return this.viewHeight3;
   }

   @Override
   public int getExtraHeight() {
      return Global.coolDownShort;
   }

   /**
    * With the arrow up, the offset is the top offset, reduced by the extra bar height when that
    * bar is shown, minus the bottom padding. Otherwise it is the negated view height plus the
    * bottom padding, minus the arrow height, plus 1.
    */
   @Override
   public int getBottomOffset() {
      return this.arrowUp?(ServiceLocator3.getState().isExtraBarShown()?Global.topOffset - Global.extraBarHeight:Global.topOffset) - this.ninePatchPadding[3]:-this.getViewHeight() + this.ninePatchPadding[3] - this.arrowBitmap.getHeight() + 1;
   }

   /**
    * True only while the shared popup view is showing with an instance of this class as its
    * handler.
    */
   public static boolean isShowing() {
      return Global.keymapPopupView != null && Global.keymapPopupView.isShowing() && Global.keymapPopupView.getPopupHandler() instanceof MoreEmojiIconDisplayDelegate;
   }

   public static void dismissIfShowing() {
      if(Global.keymapPopupView != null && Global.keymapPopupView.isShowing() && Global.keymapPopupView.getPopupHandler() instanceof MoreEmojiIconDisplayDelegate) {
         Global.keymapPopupView.dismiss();
      }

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

   /**
    * One grid cell: the string shown and its rectangle in view coordinates, built in initSizes in
    * the same order as strings.
    */
   public class CellItem {
      CoreString text;
      Rect bounds;
   }
}
