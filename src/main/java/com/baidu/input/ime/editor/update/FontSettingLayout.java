/*
 * Shows a font settings panel centred in a LinearLayout. The constructor inflates one of two
 * layouts depending on Global.isKeymapSwitchable(), colours the text views from ThemeColors, wires
 * the click and seek listeners, picks a size strategy and then calls init() to set up the seek
 * bar. Moving the bar only previews the size on the title text through computeCellHeight. Nothing
 * is stored until saveFontSize() writes the bar's progress back through the IFontSizeSetting and
 * asks the IME service to reset its state. The font-change and current-font views open another
 * screen and hide the popup and the keyboard.
 */
package com.baidu.input.ime.editor.update;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.IFontSizeSetting;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

public class FontSettingLayout extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  private RelativeLayout contentLayout;
  private TextView fontSizeText, resetText, fontChangeText, titleText, bigText, smallText;
  /**
   * Assigned only in the non-switchable branch of the constructor, so these stay null when
   * Global.isKeymapSwitchable() is true.
   */
  private TextView currentFontText, fontSelectText;
  private SeekBar fontSizeSeekBar;
  /**
   * Holds the latest preview size; it is written just before each setTextSize call on the title
   * and read nowhere else.
   */
  private short fontSize;
  /**
   * Chosen once in the constructor; it supplies the stored, default and cell-height values that
   * the seek bar works with.
   */
  private IFontSizeSetting fontSizeSetting;

  public FontSettingLayout(Context context) {
    super(context);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // In the switchable-keymap case only the shared views further down are looked up, so the
    // font-change, current-font and font-select views get no colours or listeners.
    if (Global.isKeymapSwitchable()) contentLayout = (RelativeLayout) inflater.inflate(
        R.layout.fontsetting_intl_layout, null);
    else {
      contentLayout = (RelativeLayout) inflater.inflate(R.layout.fontsetting_layout, null);
      fontChangeText = (TextView) contentLayout.findViewById(R.id.font_change_tv);
      currentFontText = (TextView) contentLayout.findViewById(R.id.cur_font_tv);
      fontSelectText = (TextView) contentLayout.findViewById(R.id.font_select);

      currentFontText.setTextColor(ThemeColors.computePressedColor());
      float[] bgHsv = new float[3];
      // Brightens the theme background for the current-font label by scaling the HSV value by
      // 1.02; for example, a value of 0.5 becomes 0.51, and values above 1 are pinned by
      // Color.HSVToColor.
      Color.colorToHSV(ThemeColors.computeBgColor(), bgHsv);
      bgHsv[2] *= 1.02f;
      currentFontText.setBackgroundColor(Color.HSVToColor(bgHsv));
      currentFontText.setOnClickListener(this);

      fontChangeText.setTextColor(ThemeColors.computeFgColor());
      fontChangeText.setOnClickListener(this);

      fontSelectText.setTextColor(ThemeColors.computePressedColor());
      // Shows a string stored in the default preferences, or the preview resource string when none
      // is stored.
      String str = PreferenceManager.defaultPreference.getString(221,
          context.getString(R.string.acgfont_preview));
      currentFontText.setText(str);
    }
    // These views are looked up in whichever layout was inflated, so both layouts must provide
    // these ids.
    fontSizeText = (TextView) contentLayout.findViewById(R.id.font_size);
    fontSizeSeekBar = (SeekBar) contentLayout.findViewById(R.id.fontsize_seekbar);
    resetText = (TextView) contentLayout.findViewById(R.id.font_reset);
    titleText = (TextView) contentLayout.findViewById(R.id.tv_title);
    bigText = (TextView) contentLayout.findViewById(R.id.big);
    smallText = (TextView) contentLayout.findViewById(R.id.small);

    bigText.setTextColor(ThemeColors.computePressedColor());
    titleText.setTextColor(ThemeColors.computePressedColor());
    resetText.setTextColor(ThemeColors.computeFgColor());
    smallText.setTextColor(ThemeColors.computePressedColor());
    fontSizeText.setTextColor(ThemeColors.computePressedColor());

    resetText.setOnClickListener(this);
    fontSizeSeekBar.setOnSeekBarChangeListener(this);
    // The size strategy depends on Global.isCompactLayout(); changing it changes the current,
    // default and preview values together.
    if (Global.isCompactLayout()) fontSizeSetting = new AcgFontSizeSetting();
    else fontSizeSetting = new ClassicFontSizeSetting();

    setGravity(Gravity.CENTER_HORIZONTAL);
    addView(contentLayout);
    // init() reads fontSizeSetting.getSize(), so it must run after the strategy is assigned above.
    init();
  }

  private void init() {
    // The bar has seven positions, 0 to 6. The stored size is used directly as the progress, and
    // setProgress clamps any value outside that range.
    fontSizeSeekBar.setMax(6);
    fontSizeSeekBar.setProgress(fontSizeSetting.getSize());
    if (HwTheme.isEnabled()) {
      // Under HwTheme the thumb and track drawables come from resource ids given by
      // HuaweiUtils.getFlagValue. mutate() keeps changes to them from affecting other users of the
      // same resource.
      Drawable thumbDrawable = getResources().getDrawable(HuaweiUtils.getFlagValue(2))
          .mutate();
      Drawable progressDrawble = getResources().getDrawable(
          HuaweiUtils.getFlagValue(3)).mutate();
      fontSizeSeekBar.setThumb(thumbDrawable);
      fontSizeSeekBar.setProgressDrawable(progressDrawble);
    }

  }

  /**
   * This is the only place the size is saved; dragging the bar alone leaves the stored setting
   * unchanged.
   */
  public void saveFontSize() {
    fontSizeSetting.setSize(fontSizeSeekBar.getProgress());
    if (Global.imeService != null) {
      Global.imeService.resetSysState();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // The preview applies only to the title text and is recomputed from the bar's current position
    // on every change.
    fontSize = fontSizeSetting.computeCellHeight(fontSizeSeekBar.getProgress());
    titleText.setTextSize(fontSize);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.font_change_tv:
    case R.id.cur_font_tv:
      launchFontChange();
      break;
    case R.id.font_reset:
      // setProgress notifies onProgressChanged only when the value actually changes, so the
      // preview is repeated here to refresh the title even when the bar already sits at the
      // default.
      fontSizeSeekBar.setProgress(fontSizeSetting.getDefaultSize());
      fontSize = fontSizeSetting.computeCellHeight(fontSizeSeekBar.getProgress());
      titleText.setTextSize(fontSize);
      break;
    default:
      break;
    }
  }

  private void launchFontChange() {
    // Opens target code 87 through IntentManager with the application context, then dismisses the
    // keymap popup and hides the soft keyboard, but only if each is currently showing.
    IntentManager.startTarget(Global.getAppContext(), (byte) 87, null);
    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) Global.keymapPopupView.dismiss();
    if (Global.imeService != null && Global.imeService.isInputViewShown()) Global.imeService.hideSoft(true);
  }
}
