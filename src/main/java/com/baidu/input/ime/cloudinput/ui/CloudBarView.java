/*
 * Shows the cloud candidate word as a floating bubble and commits the word when the bubble is
 * tapped. Its right edge sits at Global.secondShort and its bottom at topOffset less the status
 * bar height. show checks a series of input states, stores the service, sets the text with any
 * composing prefix, measures the bubble, then shows or moves the popup. refresh repeats the
 * styling, measuring and placement for the current text. A press highlights the text; a release
 * without a long drag calls onCardClicked, which commits through the stored service and closes the
 * popup via cancel.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.GraphicsLibrary;
import com.baidu.ActionLogger;

public class CloudBarView extends RelativeLayout implements View.OnTouchListener {
  private FloatPopupWindow popupWindow;
  private int width;
  private int height;
  private RelativeLayout cloudLayout;
  private TextView textView;
  private TextView numberView;
  private ImageView cloudIcon;
  private float touchDownX;
  private float touchDownY;
  private int paddingLeft;
  private int paddingRight;
  private int middlePadding;
  private int paddingTop;
  private int paddingBottom;
  private int imageWidth;
  private Context context;
  private InputEventHandler inputEventHandler;
  /**
   * Border and fill layers of the background, in that order, kept so applyColors can recolor them
   * without rebuilding.
   */
  private GradientDrawable[] cardDrawables;
  private int backgroundColor;
  private int borderColor;
  private int textColor;
  private CloudOutputService cloudOutputService;
  public CloudBarView(Context context, InputEventHandler inputEventHandler) {
    super(context);
    this.context = context;
    this.inputEventHandler = inputEventHandler;
    popupWindow = new FloatPopupWindow(this);
    popupWindow.setTouchable(false);
    popupWindow.setClippingEnabled(false);
    popupWindow.setFloatMode(true);
    loadPaddings();
    initViews();
    setOnTouchListener(this);
  }

  private boolean hasMoved = false;
  /**
   * -1 means no source yet; show records each accepted index and cancel resets it.
   */
  private int lastShowSource = -1;

  /**
   * Returns silently unless every check passes: accessibility off; service, popup and handler
   * present; candidates showing in either candidate view; service type 2 or 101; not composing in
   * input bar mode 2. A show with index 1 also blocks index-0 shows until cancel runs.
   */
  public void show(CloudOutputService cloudOutputService, int index) {
    if (Global.isAccessibilityEnabled() || cloudOutputService == null || popupWindow == null ||
        inputEventHandler == null ||
        (!inputEventHandler.getCandState().isShowingCandidates() &&
            !Global.imeService.moreCandidateView.isShowing()) ||
        (cloudOutputService.type != 2 &&
            cloudOutputService.type != 101) ||
        (inputEventHandler.getInputBarState().getMode() == 2 && inputEventHandler
            .getInputBarState().isComposing()) || (index == 0 && lastShowSource == 1))
      return;

    lastShowSource = index;
    ActionLogger.getInstance().log(552);
    this.cloudOutputService = cloudOutputService;

    // Any composing prefix goes in front of the word, so 'ab' plus 'cd' shows 'abcd'.
    String recom_scel = inputEventHandler.getInputBarState().getComposingPrefix();
    updateContent( recom_scel == null ? cloudOutputService.word : recom_scel + cloudOutputService.word );

    measureSize();
    // The bubble's bottom lands at topOffset minus statusBarHeight and its right edge at
    // secondShort. With secondShort 1080 and width 300, x is 780.
    int yOff = Global.topOffset - Global.statusBarHeight - height;
    int xOff = Global.secondShort - width;
    // The popup is first shown only when the active view is attached and visible, and it becomes
    // touchable then. update runs either way to resize and move an existing popup.
    if (!popupWindow.isShowing()) {
      View view = inputEventHandler.getActiveView();
      if (view != null && view.getWindowToken() != null && view.isShown()) {
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xOff, yOff);
        popupWindow.setTouchable(true);
      }
    }

    popupWindow.update(xOff, yOff, width, height);
  }

  /**
   * Clearing lastShowSource lets index-0 shows through again.
   */
  public void cancel() {
    lastShowSource = -1;
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.update(0,0);
      popupWindow.dismiss();
    }
  }

  /**
   * Reuses the text already shown, prefix included, so only style, colors, size and position
   * change.
   */
  public void refresh(){
    if (isShowing()) {
      updateContent(textView.getText().toString());
      measureSize();
      int yOff = Global.topOffset - Global.statusBarHeight - height;
      int xOff = Global.secondShort - width;
      popupWindow.update(xOff, yOff, width, height);
    }
  }

  /**
   * maxWidth is 52.8% of secondShort minus coolDownShort, so 1000 gives 528. The text gets that
   * width less paddings and icon as an AT_MOST limit, with any height, so it wraps. Paddings of
   * 20, 10 and 10 with a 40px icon leave 448px. The final width is capped at maxWidth.
   */
  private void measureSize() {
    int maxWidth =
        (int) ((Global.secondShort - Global.coolDownShort) * 0.528f);

    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
        maxWidth - paddingRight - middlePadding - paddingLeft - imageWidth,
        View.MeasureSpec.AT_MOST);

    int heightMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    textView.measure(widthMeasureSpec, heightMeasureSpec);

    height =
        textView.getMeasuredHeight() + paddingTop + paddingBottom;
    width = textView.getMeasuredWidth() + paddingLeft + middlePadding +
        paddingRight + imageWidth;
    width = (width <= maxWidth) ? width : maxWidth;
  }

  private void updateContent(String word) {
    // Colors are reloaded on every update, so theme or night-mode changes take effect on both show
    // and refresh.
    loadStyleColors();

    // 17.3dp scaled by screenScale over baseScale; with corpus mode active it is raised to at
    // least 13.6dp. The number label uses half of it.
    float textSize = SysInfo.dip2px(Global.imeService, 17.3f) *
        Global.screenScale / Global.baseScale;

    if (GameKeyboardManager.getInstance().isCorpusActive()){
      textSize = Math.max(textSize, SysInfo.dip2px(Global.getAppContext(), 13.6f));
    }

    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    textView.setTypeface(TypefaceUtils.getInstance().getTypeface());

    numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize / 2);
    numberView.setTypeface(TypefaceUtils.getInstance().getTypeface());

    textView.setText(word);
    cloudIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    applyColors(textColor, borderColor, backgroundColor);


    // The number label shows only when Global.keyboardType is 2.
    if (Global.keyboardType == 2) {
      numberView.setVisibility(VISIBLE);
    } else {
      numberView.setVisibility(GONE);
    }
  }

  private void applyColors(int fontColor, int borderColor,
                           int backgroundColor) {
    textView.setTextColor(fontColor);

    // Skipped until createBackground has stored the two layers. Layer 0 gets a 1px stroke, and
    // layer 1, inset 1px only at left and top, covers the stroke on the right and bottom.
    if (cardDrawables != null && cardDrawables.length == 2) {
      cardDrawables[1].setColor(backgroundColor);
      cardDrawables[0].setStroke(1, borderColor);
    }
  }

  private void initViews() {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    cloudLayout =
        (RelativeLayout) inflater.inflate(R.layout.cloud_input_layout, null);
    textView = (TextView) cloudLayout.findViewById(R.id.cloud_text);
    numberView = (TextView) cloudLayout.findViewById(R.id.number_text);
    cloudIcon = (ImageView) cloudLayout.findViewById(R.id.cloud_icon);
    cloudLayout.setBackgroundDrawable(createBackground());

    ViewGroup.LayoutParams params =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    addView(cloudLayout, params);
  }

  private Drawable createBackground() {
    // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left corners,
    // so only the top-left corner is rounded, by 6dp.
    int radius = SysInfo.dip2px(context, 6);
    float[] radiusLToR =
        { radius, radius, 0, 0, 0, 0, 0, 0 };

    GradientDrawable border = new GradientDrawable();
    border.setShape(GradientDrawable.RECTANGLE);
    border.setCornerRadii(radiusLToR);

    GradientDrawable background = new GradientDrawable();
    background.setShape(GradientDrawable.RECTANGLE);
    background.setCornerRadii(radiusLToR);

    GradientDrawable[] drawables = { border, background };
    LayerDrawable layerDrawalbe = new LayerDrawable(drawables);
    layerDrawalbe.setLayerInset(1, 1, 1, 0, 0);

    cardDrawables = drawables;

    return layerDrawalbe;
  }

  private void loadPaddings() {
    paddingLeft =
        context.getResources().
            getDimensionPixelSize(R.dimen.cloud_word_padding_left);
    paddingRight =
        context.getResources().
            getDimensionPixelSize(R.dimen.cloud_word_padding_right);
    middlePadding =
        context.getResources()
            .getDimensionPixelSize(R.dimen.cloud_word_padding_middle);
    paddingTop =
        context.getResources()
            .getDimensionPixelSize(R.dimen.cloud_word_padding_top);
    paddingBottom =
        context.getResources().
            getDimensionPixelSize(R.dimen.cloud_word_padding_bottom);
    imageWidth =
        context.getResources()
            .getDimensionPixelSize(R.dimen.cloud_word_image_width);
  }

  public boolean isShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  /**
   * With a valid theme (themeType above 1 and flag 256), text and border come from the theme
   * loader, converted in night mode. Otherwise the text uses the current style's normal color and
   * the border uses the primary style's stroke. A missing current style gives text color 0, and
   * with a valid theme it also leaves borderColor unchanged.
   */
  private void loadStyleColors() {
    backgroundColor =
        ThemeColors.getCachedKeyColor();
    boolean themeValid =
        KeymapLoader.themeType > 1 &&
            KeymapLoader.themeLoader
                .hasFlag(256);

    StyleParam wordStyle;
    if (Global.inputParam != null) {
      wordStyle = KeymapLoader.rootCss.getStyle(Global.inputParam.current);
    } else {
      wordStyle = null;
    }

    if (wordStyle != null) {
      if (themeValid) {
        textColor = KeymapLoader.themeLoader.inputFontColor;
        borderColor = KeymapLoader.themeLoader.inputBordColor;
        if (ImePref.nightMode) {
          textColor = GraphicsLibrary.changeToNightMode(textColor);
          borderColor = GraphicsLibrary.changeToNightMode(borderColor);
        }
      } else {
        textColor = wordStyle.normalColor;
      }
    } else {
      textColor = 0;
    }

    if (!themeValid) {
      StyleParam cloudBord;
      if (Global.inputParam != null) {
        cloudBord = KeymapLoader.rootCss.getStyle(Global.inputParam.primary);
      } else {
        cloudBord = null;
      }

      if (cloudBord != null) {
        borderColor = cloudBord.strokeColor;
      } else {
        borderColor = 0;
      }
    }
  }

  /**
   * Waits on the core thread before any handling. Only ACTION_DOWN returns true, which keeps the
   * gesture's later events coming; the press tints the text with the foreground color and the
   * release restores textColor.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean result = true;

    inputEventHandler.waitForCoreThread();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        hasMoved = false;
        touchDownX = event.getX();
        touchDownY = event.getY();
        applyColors(ThemeColors.computeFgColor(), borderColor, backgroundColor);
        break;

      case MotionEvent.ACTION_MOVE:
        hasMoved = true;
        result = false;
        break;

      case MotionEvent.ACTION_UP:
        applyColors(textColor, borderColor, backgroundColor);
        // touchDownX and touchDownY now hold the distance travelled. A release after moving 30 by
        // 10 px still clicks, while one after 50 px sideways does not; with no move event,
        // distance is ignored.
        touchDownX = Math.abs(event.getX() - touchDownX);
        touchDownY = Math.abs(event.getY() - touchDownY);
        // 如果滑动距离大于40像素，就认为是滑动事件，不是候选词点击事件
        if (!hasMoved || (touchDownX < 40 && touchDownY < 40)) {
          onCardClicked();
        }
        result = false;
        break;

      default:
        result = false;
        break;
    }

    return result;
  }

  /**
   * Uses the service stored by the last accepted show. It logs usage, commits through the service,
   * resets the input handler, then closes the bubble.
   */
  public void onCardClicked() {
    CloudDataManager.getInstance().
        setCloudUsageLog(cloudOutputService.word,
            (short) 1);
    cloudOutputService.click();
    inputEventHandler.resetState();
    ActionLogger.getInstance().log(554);
    cancel();
  }
}
