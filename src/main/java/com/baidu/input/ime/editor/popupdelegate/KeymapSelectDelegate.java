/*
 * Shows a grid of input-type choices over the keyboard, one entry per leaf node from
 * CnInputTypeSwitchPresenter plus a last earth entry that opens another keymap popup. updateLayout
 * sets the popup bounds and icon area, then layoutIcons builds IconBean objects, measures them and
 * places them in four columns. Touch down and move hit-test the point and highlight the entry
 * under it; touch up hit-tests again, and handleRelease dismisses, opens more keymaps or the
 * handwriting panel, or passes the chosen node to the presenter. selectedIndex carries the hit
 * result between these steps and into accessibility handling, which announces hovered labels.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.NinePatchHelper;
import com.baidu.StatisticsManager2;
import com.baidu.StatsReporter;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.KeymapSelectAccessibilityHelper;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageTreeLeafNode;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.presenter.CnInputTypeSwitchPresenter;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pref.HWKeyHandAlertDailog;
import com.baidu.input.pub.Global;

import java.util.List;

public class KeymapSelectDelegate extends AbsPopupDelegate {

  /**
   * One selectable entry: an icon with a label below it.
   */
  class IconBean {
    private ILanguageTreeLeafNode node;
    private Bitmap bitmap;
    private String mText;
    private int textBaseline;
    private float textSize;
    /**
     * Whole cell rectangle after layout; hit testing and the pressed highlight use it, while
     * imageRect holds only the icon.
     */
    private Rect bounds = new Rect();
    private boolean pressed;
    private boolean selected;
    private Rect imageRect = new Rect();
    /**
     * Entries with this false are skipped by hitTestIcon and drawn at half alpha.
     */
    private boolean mIsEnabled = true;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public IconBean(ILanguageTreeLeafNode node, Bitmap bitmap, String text) {
      this.node = node;
      this.bitmap = bitmap;
      mText = text;
    }

    /**
     * Computes the natural size: the bitmap scaled by iconScale / screenScale over a label band 20
     * * iconScale high, e.g. a 96x96 bitmap with iconScale 2 and screenScale 3 becomes 64x64, the
     * label band is 40 and the text size 20. A 50-wide label gives bounds 64x104; an 80-wide label
     * centers the icon at 8..72. layout reads the textSize set here as an upper limit, so measure
     * must run first.
     */
    public void measure() {
      int imgW = bitmap == null ? 0 : bitmap.getWidth();
      int imgH = bitmap == null ? 0 : bitmap.getHeight();
      if (iconScale != Global.screenScale) {
        imgW = (int) (imgW * iconScale / Global.screenScale);
        imgH = (int) (imgH * iconScale / Global.screenScale);
      }
      int labelH = (int) (20.0f * iconScale);
      textSize = 10.0f * iconScale;
      textPaint.setTextSize(textSize);
      int labelW = 0;
      if (!TextUtils.isEmpty(mText)) {
        labelW = (int) textPaint.measureText(mText);
      }

      int maxW = Math.max(labelW, imgW);
      bounds.set(0, 0, maxW, imgH + labelH);
      imageRect.set((maxW >> 1) - (imgW >> 1), 0, (maxW >> 1) + (imgW >> 1), imgH);
    }

    /**
     * Gives the label 38% of the inner height, caps the text at 90% of that, and shrinks the icon
     * into the rest keeping its aspect ratio before centering it. Example: t 0, b 200 and paddings
     * 10 give inner 180, labelHeight 68 and an image area 112 high; a 150x150 icon in a 100-wide
     * area scales to min(112, 100) = 100, so 100x100.
     */
    public void layout(int l, int t, int r, int b) {
      int labelHeight = (int) ((b - t - paddingTop - paddingBottom) * 0.38f);
      textSize = Math.min(textSize, labelHeight * 0.9f);
      imageRect.set(l + paddingLeft, t + paddingTop, r - paddingRight, b - labelHeight - paddingBottom);
      int imgW = bitmap == null ? 0 : bitmap.getWidth();
      int imgH = bitmap == null ? 0 : bitmap.getHeight();
      if (iconScale != Global.screenScale) {
        imgW = (int) (imgW * iconScale / Global.screenScale);
        imgH = (int) (imgH * iconScale / Global.screenScale);
      }
      if (imgH > imageRect.height() && imgW > imageRect.width()) {
        int min = Math.min(imageRect.height(), imageRect.width() * imgH / imgW);
        imgW = imgW * min / imgH;
        imgH = min;
      } else if (imgH > imageRect.height()) {
        imgW = imgW * imageRect.height() / imgH;
        imgH = imageRect.height();
      } else if (imgW > imageRect.width()) {
        imgH = imgH * imageRect.width() / imgW;
        imgW = imageRect.width();
      }
      imageRect.set(imageRect.centerX() - imgW / 2, imageRect.centerY() - imgH / 2, imageRect.centerX() + imgW / 2,
          imageRect.centerY() + imgH / 2);
      // Baseline sits at the label band's middle, lowered by a third of the text size to roughly
      // center the glyphs vertically.
      textBaseline = (int) (b - paddingBottom - (labelHeight >> 1) + textSize / 3);
      bounds.set(l, t, r, b);
    }

    public String getText() {
      return mText;
    }

    /**
     * Paints the pressed nine-patch over the whole cell, then the icon tinted by the selected or
     * normal filter, then the label centered horizontally on the cell.
     */
    public void draw(Canvas canvas) {
      if (pressed) {
        pressedPatch.draw(canvas, bounds);
      }

      if (bitmap != null && !bitmap.isRecycled()) {
        if (selected) {
          iconPaint.setColorFilter(selectedColorFilter);
        } else {
          iconPaint.setColorFilter(normalColorFilter);
        }
        if (mIsEnabled) {
          iconPaint.setAlpha(255);
        } else {
          iconPaint.setAlpha(127);
        }
        canvas.drawBitmap(bitmap, null, imageRect, iconPaint);
      }

      if (mText != null) {
        textPaint.setTextSize(textSize);
        if (selected) {
          textPaint.setColor(pressedColor);
        } else {
          textPaint.setColor(borderColor);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mText, bounds.centerX(), textBaseline, textPaint);
      }
    }

    public void setPressed(boolean pressed) {
      this.pressed = pressed;
    }

    public boolean contains(int x, int y) {
      return bounds.contains(x, y);
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }

    public ILanguageTreeLeafNode getNode() {
      return node;
    }

    public int getWidth() {
      return bounds.width();
    }

    public int getHeight() {
      return bounds.height();
    }

    public void setPadding(int left, int top, int right, int bottom) {
      paddingLeft = left;
      paddingTop = top;
      paddingRight = right;
      paddingBottom = bottom;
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

  /**
   * Set by layoutIcons to at least 70% of screenScale before entries are measured.
   */
  private float iconScale = 1.0f;
  private final Function<InputType, String> inputTypeNamer = new Function<InputType, String>() {
    @Override
    public String apply(InputType inputType) throws Exception {
      return typeName(inputType);
    }

    public String typeName(InputType inputType) {
      return inputType.getName();
    }
  };

  private final Function<Layout, String> layoutNamer = new Function<Layout, String>() {
    @Override
    public String apply(Layout inputType) throws Exception {
      return layoutName(inputType);
    }

    public String layoutName(Layout layout) {
      // For these two layout types, the same ones isHandwriting checks, only the parent name is
      // shown; other layouts join parent and layout names with no separator.
      if (layout.getType() == 33751296 || layout.getType() == 33751552) {
        return layout.getParent().getName();
      } else {
        return layout.getParent().getName() + layout.getName();
      }
    }
  };

  /**
   * Leaf-node entries in presenter order, then one last slot for the earth entry; that slot stays
   * null while the game keyboard corpus is active.
   */
  private IconBean[] icons;
  private Rect iconArea = new Rect();
  /**
   * -1 means no entry was hit; otherwise the low eight bits hold the index, and bit 0x100 is read
   * as a flag that skips pressed-state updates and sends the release to the handwriting panel.
   */
  private int selectedIndex = -1;
  /**
   * Both paints are shared by all entries; IconBean.draw sets filter, alpha, size, color and
   * alignment before each use.
   */
  private Paint iconPaint;
  private Paint textPaint;
  private ColorFilter normalColorFilter;
  private ColorFilter selectedColorFilter;
  private NinePatch pressedPatch;
  private final CnInputTypeSwitchPresenter presenter;

  public KeymapSelectDelegate(KeymapPopupView popupView) {
    super(popupView);
    drawSplitLine = false;
    // With input type 53 the constructor sends key 4 and reselects the keymap from the resulting
    // input type before the entries are built.
    if (imeService.inputEventHandler.inputStat.inputType == 53) {
      imeService.inputEventHandler.handleKey(4);
      KeyMapSwitcher.selectByKey(imeService.inputEventHandler.inputStat.inputType);
    }
    iconPaint = new Paint();
    iconPaint.setAntiAlias(true);
    iconPaint.setStyle(Paint.Style.FILL);

    textPaint = new ImeBasePaint();
    textPaint.setAntiAlias(true);
    iconPaint.setStyle(Paint.Style.FILL);

    // The presenter supplies the leaf nodes, tells which one is current, and receives the chosen
    // node.
    presenter = new CnInputTypeSwitchPresenter(LanguageManager.getInstance().getLanguageSetting(Global.appContext));
  }

  @Override
  protected void initSizes() {
    // A multiplier of 0 drops the source RGB, so icons drawn with these filters take borderColor
    // or pressedColor while keeping their alpha.
    normalColorFilter = new LightingColorFilter(0, borderColor);
    selectedColorFilter = new LightingColorFilter(0, pressedColor);
    Global.option.setFlag(2756, true);
    Global.option.addCount((short) 114);
  }

  @Override
  protected void initPaints() {
    // updateLayout calls pressedPatch.setPaint, so this must have run before the first layout
    // pass.
    pressedPatch = NinePatchHelper.createNinePatchFromChunk(
        BitmapFactory.decodeResource(imeService.getResources(), R.drawable.btn_pressed), true);
  }

  @Override
  protected void updateLayout() {
    popupBounds.left = Global.coolDownShort;
    popupBounds.right = Global.secondShort;
    // The popup spans the keyboard width from the keyboard top to the screen bottom, or to the top
    // of the mini map band when miniMapMode is positive.
    popupBounds.top = Global.screenHeight - Global.keyboardHeight;
    if (Global.miniMapMode > 0) {
      popupBounds.bottom = Global.screenHeight - MiniMapManager.getBottom();
    } else {
      popupBounds.bottom = Global.screenHeight;
    }

    // With scale 3 the icon area is inset 21 on each side and (int) 9.42 = 9 at the top.
    int paddingHorz = (int) (7 * Global.getScale());
    iconArea.set(popupBounds);
    int keyBoardTop = (int) (3.14f * Global.getScale());
    iconArea.top += keyBoardTop;
    iconArea.bottom = popupBounds.bottom;
    iconArea.left += paddingHorz;
    iconArea.right -= paddingHorz;

    float totalKeymapPopupHeight = 200 * Global.getScale();
    // Popups taller than 200 * scale (600 at scale 3) push the icon area's bottom down by that
    // same top inset.
    if (popupBounds.height() > totalKeymapPopupHeight) {
      iconArea.bottom += keyBoardTop;
    }
    layoutIcons();
    pressedPatch.setPaint(pressedPaint);
  }

  private void layoutIcons() {
    iconScale = Math.max(Global.getScale(), Global.screenScale * 0.7f);
    float eachWeight = 1.0f / 4;

    List<ILanguageTreeLeafNode> data = presenter.getLeafNodes();

    // One slot more than the leaf count, reserved for the earth entry.
    int len = data.size() + 1;

    icons = new IconBean[len];

    for (int i = 0; i < data.size(); i++) {
      ILanguageTreeLeafNode node = data.get(i);
      Bitmap bitmap = loadIconBitmap(node);
      IconBean iconBean = new IconBean(node, bitmap, getIconText(node));

      iconBean.setSelected(presenter.isCurrent(node));
      iconBean.measure();
      icons[i] = iconBean;
    }

    if (!GameKeyboardManager.getInstance().isCorpusActive()) {
      Bitmap bitmap =
          BitmapFactory.decodeResource(imeService.getResources(), R.drawable.intl_keymap_select_icon_earth)
              .extractAlpha();
      String text = imeService.getResources().getString(R.string.inputselect_delegate_earth);
      IconBean iconBean = new IconBean(null, bitmap, text);
      iconBean.measure();
      icons[len - 1] = iconBean;
    }

    float unit = eachWeight * iconArea.width();
    // Every cell uses the first entry's measured size, not each entry's own.
    int iconW = icons[0].getWidth();
    int iconH = icons[0].getHeight();
    // Rows round up: 8 entries give 2 rows, 9 give 3.
    int rowCount = len / 4 + (len % 4 == 0 ? 0 : 1);
    int sideH;
    int sideV;
    // If the rows don't fit, vertical gaps drop to 0 and cells shrink to height / rows; otherwise
    // the spare height is split into rows + 1 gaps. Example: height 600, iconH 104, 2 rows leave
    // 392, so sideV 130.
    if (iconArea.height() < iconH * rowCount) {
      sideV = 0;
      iconH = iconArea.height() / rowCount;
    } else {
      float marginV = iconArea.height() - iconH * rowCount;
      sideV = (int) (marginV / (rowCount + 1));
    }

    // Each column is width / 4; with width 1038 and iconW 64 the spare 259 - 64 = 195 gives sideH
    // 195 >> 2 = 48 of padding per side.
    if (iconArea.width() < iconW * 4) {
      sideH = 0;
    } else {
      float marginH = (iconArea.width() / 4 - iconW);
      sideH = (int) marginH >> 2;
    }
    int halfmarginV = sideV >> 1;
    for (int i = 0; i < len; i++) {
      // Columns are rounded to the nearest pixel. Shifting up by half a gap and padding by half a
      // gap makes rows touch: with iconH 104 and sideV 130, row 0 spans 65..299 and row 1 starts
      // at 299.
      int iconX = (int) (unit * (i % 4) + 0.5f) + iconArea.left;
      int iconY = iconH * (i / 4) + sideV * (i / 4 + 1) + iconArea.top;
      iconY -= halfmarginV;

      IconBean iconBean = icons[i];
      if (iconBean != null) {
        iconBean.setPadding(sideH, halfmarginV, sideH, halfmarginV);
        iconBean.layout(iconX, iconY, (int) (iconX + unit), iconY + iconH + halfmarginV * 2);
      }
    }
  }

  private String getIconText(ILanguageTreeLeafNode node) {
    // Returns an empty label for a null node, for data that is neither InputType nor Layout, or
    // when a namer throws.
    String name = "";

    try {
      if (node == null) {
        return name;
      }

      if (node.getData() instanceof InputType) {
        InputType inputType = (InputType) node.getData();
        name = inputTypeNamer.apply(inputType);
      } else if (node.getData() instanceof Layout) {
        Layout layout = (Layout) node.getData();
        name = layoutNamer.apply(layout);
      }
    } catch (Exception e) {
    }

    return name;
  }

  /**
   * Maps known node types to drawables and extracts their alpha so the color filters can tint
   * them; other types get null, and the entry then shows only its label.
   */
  private Bitmap loadIconBitmap(ILanguageTreeLeafNode node) {
    Bitmap bitmap = null;
    if (node != null) {
      Resources resources = imeService.getResources();
      switch (node.getType()) {
        case 34078720:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_cj).extractAlpha();
          break;
        case 33882112:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_bh).extractAlpha();
          break;
        case 33620480:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_py26).extractAlpha();
          break;
        case 33620224:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_py9).extractAlpha();
          break;
        case 34013184:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_zy).extractAlpha();
          break;
        case 33817088:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_wb26).extractAlpha();
          break;
        case 33816832:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_wb9).extractAlpha();
          break;
        case 33686016:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_en26).extractAlpha();
          break;
        case 33685760:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_en9).extractAlpha();
          break;
        case 33947648:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_voice).extractAlpha();
          break;
        case 33751296:
        case 33751552:
          bitmap = BitmapFactory.decodeResource(resources, R.drawable.guide_input_hw).extractAlpha();
          break;
        default:
          break;
      }
    }

    return bitmap;
  }

  @Override
  protected void drawContent(Canvas canvas) {
    // computeArrowTop sets arrowUp, so once it has run the arrow background in normalColor is
    // drawn.
    if (!arrowUp) {
      drawPopupBackground(canvas);
    } else {
      drawPopupBackgroundWithArrow(canvas, normalColor);
    }
    drawIcons(canvas);
  }

  private void drawIcons(Canvas canvas) {
    if (icons != null) {
      for (IconBean iconBean : icons) {
        if (iconBean != null) {
          iconBean.draw(canvas);
        }
      }
    }
  }

  @Override
  protected int computeArrowTop(int anchorTop) {
    // Places the arrow at 0 and turns arrow drawing on.
    int arrowTop = 0;
    arrowUp = true;
    drawArrow = true;
    return arrowTop;
  }

  @Override
  protected void releaseResources() {
    CandHandler.menuFlagR = false;
  }

  @Override
  protected final void onTouchDownAt(int x, int y) {
    // Down and move share the same steps; the invalidate redraws the pressed highlight.
    hitTestIcon(x, y);
    updatePressedState();
    popupView.invalidate();
  }

  @Override
  protected final void onTouchMoveAt(int x, int y) {
    hitTestIcon(x, y);
    updatePressedState();
    popupView.invalidate();
  }

  @Override
  protected final void onTouchUpAt(int x, int y) {
    // Re-hit-testing on release means the action follows where the finger lifts, not where it went
    // down.
    hitTestIcon(x, y);
    handleRelease();
    if (selectedIndex != -1) {
      // Flag 2483 is set only when the release lands on an entry; composing text is cleared in
      // either case.
      Global.option.setFlag(2483, true);
    }
    notifyKeymapChanged();
  }

  protected void notifyKeymapChanged() {
    if (Global.latinManager != null) {
      Global.latinManager.onComposingTextClear();
    }
  }

  private final void hitTestIcon(int x, int y) {
    // Picks the first enabled, non-null entry whose cell contains the point.
    selectedIndex = -1;
    if (icons != null) {
      for (int i = 0; i < icons.length; i++) {
        if (icons[i] != null && icons[i].mIsEnabled && icons[i].contains(x, y)) {
          selectedIndex = 0 | i;
          break;
        }
      }
    }
  }

  private void updatePressedState() {
    // When nothing is hit, pressed flags stay as they were; otherwise only the hit entry is marked
    // pressed.
    if (selectedIndex == -1 || (selectedIndex & 0x100) != 0) {
      return;
    }
    for (int i = 0; i < icons.length; i++) {
      if (icons[i] != null) {
        if ((selectedIndex & 0xFF) == i) {
          icons[i].setPressed(true);
        } else {
          icons[i].setPressed(false);
        }
      }
    }
  }

  private void handleRelease() {
    // A release on no entry just closes the popup.
    if (selectedIndex == -1) {
      popupView.dismiss();
      return;
    }

    boolean disable = (selectedIndex & 0x100) == 0x100;
    int index = selectedIndex & 0xFF;
    if (disable) {
      showHandwritingPanel();
      return;
    }

    if (index < 0 || index >= icons.length) {
      return;
    }

    // hitTestIcon reports only non-null entries, so the last index is reached only when the earth
    // entry exists; with accessibility enabled the release does nothing here.
    if (index == icons.length - 1) {
      if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
        return;
      }
      showMoreKeymaps();
      return;
    } else if (icons[index] == null || icons[index].getNode() == null) {
      popupView.dismiss();
    } else {
      popupView.dismiss();
      onIconChosen(index, icons[index]);
    }
  }

  private void showMoreKeymaps() {
    // Dismisses the current popup before re-showing it with handler 47 on the keymap view.
    if (Global.keymapPopupView.isShowing()) {
      Global.keymapPopupView.dismiss();
    }
    Global.keymapPopupView.setPopupHandler((byte) 47);
    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
    StatisticsManager2.getInstance().logEvent(50144, "cn_more");
  }

  private void onIconChosen(int index, IconBean iconBean) {
    // The position is recorded one-based, e.g. the first entry as 1.
    Stats.get(StatsReporter.class).recordByte((byte) 20, (byte) 1, (byte) (index + 1));
    ILanguageTreeLeafNode node = iconBean.getNode();
    // A handwriting node returns here without selecting while KeyMapSwitcher.isKeymapEnabled() is
    // true, after the popup was already dismissed.
    if (isHandwriting(node) && KeyMapSwitcher.isKeymapEnabled()) {
      return;
    }
    if (imeService.inputStat.primaryMode == 48) {
      imeService.inputEventHandler.handleKey(4);
    }
    Global.option.addCount((short) 118);
    Global.option.setFlag(2456, true);
    if (node.getType() == 33947648) {
      VoicePanelEntranceManager.setEntrance(5);
    }
    presenter.selectNode(node);
  }

  private boolean isHandwriting(ILanguageTreeLeafNode node) {
    return node.getType() == 33751552 || node.getType() == 33751296;
  }

  private void showHandwritingPanel() {
    // Without the handwriting file an alert is shown and the popup stays open.
    if (!Global.isHandWritingFileReady()) {
      HWKeyHandAlertDailog.show(Global.getContext(), Global.imeService.softKeyboardView);
      return;
    }
    Global.keymapPopupView.dismiss();
    Global.keymapPopupView.setPopupHandler((byte) 27);
    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
    ActionLogger.getInstance().logAction(406);
  }

  @Override
  public boolean handleAccessibilityEvent(View keyboardView, AccessibilityHelper helper, MotionEvent motionEvent) {
    if (helper == null) {
      return false;
    }

    int posX = (int) motionEvent.getX();
    int posY = (int) motionEvent.getY();

    // This hit test overwrites selectedIndex, the same state the touch handlers use.
    hitTestIcon(posX, posY);
    // A miss gives -1 & 0xFF = 255, which falls through to the base handler whenever there are
    // fewer than 256 entries.
    int index = (selectedIndex & 0xFF);
    if (index < 0 || index >= icons.length) {
      return super.handleAccessibilityEvent(keyboardView, helper, motionEvent);
    }
    String description = icons[index].getText();
    // entries at these positions are announced as disabled
    if (index == 2 || index == 3 || index == 9 || index == 10 ||
        index == icons.length - 1) {
      description += imeService.getString(R.string.accessibility_disable);
    }

    int action = motionEvent.getAction();
    KeymapSelectAccessibilityHelper keymapSelectAccessibilityHelper =
        ((KeymapSelectAccessibilityHelper) helper);

    switch (action) {
      // Only hover enter and exit are announced; other actions pass silently.
      case MotionEvent.ACTION_HOVER_ENTER: {
        keymapSelectAccessibilityHelper.announce(popupView, description, action);
        break;
      }
      case MotionEvent.ACTION_HOVER_EXIT: {
        keymapSelectAccessibilityHelper.announce(popupView, description, action);
        break;
      }
      default: {
        break;
      }
    }

    // disabled entries consume the event
    if (index == 2 || index == 3 || index == 9 ||
        index == 10 || index == icons.length - 1) {
      return true;
    }

    return super.handleAccessibilityEvent(keyboardView, helper, motionEvent);
  }
}
