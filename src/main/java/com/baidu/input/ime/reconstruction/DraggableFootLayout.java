/*
 * Draws a two-half footer strip. The left half holds the ACG icon and word, the right half the
 * classic icon and word, with a short divider between them and, in the selected state, a small
 * upward triangle under the active half. The mode field picks which half gets the
 * foreground-tinted drawables and the arrow. The state field decides whether the arrow is drawn
 * and how a tap is handled. Both are set from outside through setMode and setState, which turn
 * unknown values into 0 and request a redraw; a release on either half forwards the chosen mode to
 * the guide view given to the constructor.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.editor.popupdelegate.guide.UserModeGuideView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;

/**
 * The layout item for bottom in GridView for switching between acg mode and classic mode.
 */
public class DraggableFootLayout extends LinearLayout {
  private Rect clipRect;
  private UserModeGuideView userModeGuideView;
  private Paint paint;

  /**
   * Values are in dp; onDraw multiplies them by Global.getDensity(). The right margin works out to
   * 48 dp, 9 more than the left.
   */
  private static final int MARGIN_LEFT_ICON_IN_FOOT = 39;
  private static final int MARGIN_RIGHT_ICON_IN_FOOT = MARGIN_LEFT_ICON_IN_FOOT + 9;
  /**
   * 0 highlights the classic (right) half and 1 the ACG (left) half; setMode stores any other
   * value as 0.
   */
  private int mode = 0;//模式ACG和传统
  /**
   * 1 draws the arrow and lets a tap switch mode directly; 0 shows a toast or activates the guide
   * before switching.
   */
  private int state = 0;//未选中状态还是选中状态

  /**
   * A LightingColorFilter with multiply 0 and add C replaces each pixel's RGB with C and keeps the
   * bitmap's alpha, so the icons take a flat tint.
   */
  private ColorFilter colorFilterNormal;
  private ColorFilter selectedColorFilter;
  private ColorFilter nightColorFilter;

  private BitmapDrawable acgIconNormal, acgWordNormal;
  private BitmapDrawable acgIconSelected, acgWordSelected;
  private BitmapDrawable classicIconNormal, classicWordNormal;
  private BitmapDrawable classicIconSelected, classicWordSelected;

  /**
   * Each list holds the icon first and then the word, and GuideUtils.drawBitmapRow lays them out
   * in that order inside a half rectangle.
   */
  private ArrayList<BitmapDrawable> acgNormalDrawables = new ArrayList<>();
  private ArrayList<BitmapDrawable> acgSelectedDrawables = new ArrayList<>();
  private ArrayList<BitmapDrawable> classicNormalDrawables = new ArrayList<>();
  private ArrayList<BitmapDrawable> classicSelectedDrawables = new ArrayList<>();

  private Rect leftRect = new Rect();
  private Rect rightRect = new Rect();
  private Path arrowPath = new Path();
  private Paint tintPaint = new ImeBasePaint();


  /**
   * DraggableFootLayout的构造器，实例化并初始化视图
   *
   * @param context
   * @param userModeGuideView
   */

  public DraggableFootLayout(Context context, UserModeGuideView userModeGuideView) {
    super(context);
    initParams(context);
    this.userModeGuideView = userModeGuideView;

    // LinearLayout skips onDraw by default, and the whole footer is painted in onDraw.
    setWillNotDraw(false);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * 初始化参数
   * @param context
   */
  private void initParams(Context context) {
    clipRect = new Rect();
    paint = new ImeBasePaint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setColor(0x99FFFFFF);


    // Theme colours are read once here, so the tints keep the colours that were current when the
    // view was built.
    colorFilterNormal = new LightingColorFilter(0, ThemeColors.computePressedColor());
    selectedColorFilter = new LightingColorFilter(0, ThemeColors.computeFgColor());
    nightColorFilter = new LightingColorFilter(GraphicsLibrary.changeToNightMode(-1), 0);

    acgIconNormal = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
        R.drawable.user_mode_guide_switch_acg_normal_icon));
    // Only the ACG normal icon takes the night filter, and only if night mode is on at
    // construction; otherwise it keeps its own colours.
    if (ImePref.nightMode) {
      acgIconNormal.setColorFilter(nightColorFilter);
    }
    acgWordNormal = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
        R.drawable.user_mode_guide_switch_acg_normal_word));
    acgWordNormal.setColorFilter(colorFilterNormal);
    acgNormalDrawables.add(acgIconNormal);
    acgNormalDrawables.add(acgWordNormal);

    // Both selected icons use the same image, so the word bitmap is what tells the two halves
    // apart.
    acgIconSelected =
        new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
            R.drawable.user_mode_guide_switch_selected_icon));
    acgIconSelected.setColorFilter(selectedColorFilter);
    // The selected word reuses the normal word image and differs only by its foreground tint.
    acgWordSelected = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
        R.drawable.user_mode_guide_switch_acg_normal_word));
    acgWordSelected.setColorFilter(selectedColorFilter);

    acgSelectedDrawables.add(acgIconSelected);
    acgSelectedDrawables.add(acgWordSelected);

    classicIconNormal = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
        getResources(), R.drawable.user_mode_guide_switch_classic_normal_icon));
    classicIconNormal.setColorFilter(colorFilterNormal);
    classicWordNormal = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
        getResources(), R.drawable.user_mode_guide_switch_classic_normal_word));
    classicWordNormal.setColorFilter(colorFilterNormal);
    classicNormalDrawables.add(classicIconNormal);
    classicNormalDrawables.add(classicWordNormal);

    classicIconSelected = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
        getResources(), R.drawable.user_mode_guide_switch_selected_icon));
    classicIconSelected.setColorFilter(selectedColorFilter);
    classicWordSelected = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
        getResources(), R.drawable.user_mode_guide_switch_classic_normal_word));
    classicWordSelected.setColorFilter(selectedColorFilter);
    classicSelectedDrawables.add(classicIconSelected);
    classicSelectedDrawables.add(classicWordSelected);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.getClipBounds(clipRect);

    final int height = getHeight();
    final int width = getWidth();
    // Example at density 2 and width 720: leftRect spans x 78 to 278 (360 − 41·2), and rightRect
    // spans 456 (360 + 48·2) to 620 (720 − 50·2). Both use the full height.
    leftRect.set((int) (MARGIN_LEFT_ICON_IN_FOOT * Global.getDensity()), 0, (int) (width / 2 - (MARGIN_LEFT_ICON_IN_FOOT + 2)
        * Global.getDensity()), height);
    rightRect.set((int) (width / 2 + (MARGIN_RIGHT_ICON_IN_FOOT) * Global.getDensity()), 0, (int) (width - (MARGIN_RIGHT_ICON_IN_FOOT + 2)
        * Global.getDensity()), height);

    int spacing = (int) (7 * Global.getDensity());
    arrowPath.reset();
    // In mode 0 the classic half is highlighted, so the arrow path is built under rightRect;
    // otherwise it goes under leftRect.
    if (mode == 0) {
      GuideUtils.drawBitmapRow(canvas, acgNormalDrawables, spacing, leftRect);
      GuideUtils.drawBitmapRow(canvas, classicSelectedDrawables, spacing, rightRect);

      // The triangle's base is 14 dp wide on the bottom edge, centred on the half, with its apex 7
      // dp higher.
      arrowPath.moveTo(rightRect.centerX() - 7 * Global.getDensity(), height);
      arrowPath.lineTo(rightRect.centerX() + 7 * Global.getDensity(), height);
      arrowPath.lineTo(rightRect.centerX(), height - 7 * Global.getDensity());
    } else {
      GuideUtils.drawBitmapRow(canvas, acgSelectedDrawables, spacing, leftRect);
      GuideUtils.drawBitmapRow(canvas, classicNormalDrawables, spacing, rightRect);

      arrowPath.moveTo(leftRect.centerX() - 7 * Global.getDensity(), height);
      arrowPath.lineTo(leftRect.centerX() + 7 * Global.getDensity(), height);
      arrowPath.lineTo(leftRect.centerX(), height - 7 * Global.getDensity());
    }

    //Draw middle line.
    int lineHeight = (int) (17 * Global.getDensity());
    // The bitwise AND keeps the RGB and turns the alpha into alpha & 0x66, so an opaque colour
    // becomes about 40 % opaque.
    tintPaint.setColor(ThemeColors.computePressedColor() & 0x66FFFFFF);
    // The divider is 17 dp tall and centred vertically at the exact middle x.
    canvas.drawLine(width / 2, (height - lineHeight) / 2, width / 2, (height + lineHeight) / 2, tintPaint);
    //Draw arrow
    if (state == 1) {
      if (ImePref.nightMode) {
        tintPaint.setColor(GraphicsLibrary.changeToNightMode(Color.WHITE));
      } else {
        tintPaint.setColor(Color.WHITE);
      }
      tintPaint.setStyle(Paint.Style.FILL);
      canvas.drawPath(arrowPath, tintPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // In state 0, tapping the half whose mode is already active shows a toast. Otherwise the tap
    // activates the guide and sets its mode, and ACG also checks its download status. Both halves
    // log a count either way, and a release exactly at width/2 matches neither branch.
    if (state == 0) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (event.getX() < this.getWidth() / 2) {
          if (this.mode == 1) {
            KeyboardToastCompat.showToast(R.string.usermode_guide_toast_acg_applied, false);
          } else {
            userModeGuideView.activateGuideState();
            userModeGuideView.setMode(1);
            userModeGuideView.checkDownloadStatus();
          }
          ActionLogger.getInstance().addCount(336);
        } else if (event.getX() > this.getWidth() / 2) {
          if (this.mode == 0) {
            ToastUtil.showTextRes(this.getContext(), R.string.usermode_guide_toast_classic_applied, Toast.LENGTH_SHORT);
          } else {
            userModeGuideView.activateGuideState();
            userModeGuideView.setMode(0);
          }
          ActionLogger.getInstance().addCount(334);
        }
      }
    } else {
      // In state 1 a tap only sets the guide's mode (plus the download check for ACG), with no
      // toast, activation or logging.
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (event.getX() < this.getWidth() / 2) {
          userModeGuideView.setMode(1);
          userModeGuideView.checkDownloadStatus();
        } else if (event.getX() > this.getWidth() / 2) {
          userModeGuideView.setMode(0);
        }
      }
    }
    // Returning true consumes every event, including the DOWN, so this view keeps receiving the
    // rest of the gesture.
    return true;
  }

  /**
   * 根据传入的参数选择ACG模式或是传统模式
   *
   * @param mode
   */
  public void setMode(int mode) {
    // Only 0 and 1 are kept; postInvalidate lets the call come from any thread.
    switch (mode) {
      case 0:
      case 1:
        this.mode = mode;
        break;
      default:
        this.mode = 0;
        break;
    }
    postInvalidate();
  }

  /**
   * 根据传入的参数选GuideView切换至选中或者未选中状态
   *
   * @param state
   */
  public void setState(int state) {
    // Only 0 and 1 are kept, anything else becomes 0; the redraw shows or hides the arrow.
    switch (state) {
      case 0:
      case 1:
        this.state = state;
        break;
      default:
        this.state = 0;
        break;
    }
    postInvalidate();
  }
}
