/*
 * Builds and drives a suggestion card. The constructor inflates the card layouts, scales text and
 * button sizes to the screen, wires three click handlers and starts in the loading preview.
 * Callers then pass a CardInfo to setCardInfo. A null info shows the failure text; otherwise the
 * display view is filled and the info is stored for the click handlers to read. The preview and
 * display views are toggled so at most one is visible, and dismiss hides both. The looping loading
 * animation is stopped whenever the loading state ends, and the handlers read the suggestion
 * action from the shared CloudOutputService at click time.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.click.WordClick;
import com.baidu.input.ime.front.pub.BackgroundStateListDrawable;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;

/**
 * Presenter of the suggestion card view.
 */

public class CardPresenter {
  protected CloudOutputService cloudOutputService;
  /**
   * Stays null until setCardInfo receives a non-null info; while it is null, the card-body click
   * and the open button skip openCommand.
   */
  protected CardInfo cardInfo;
  ViewGroup rootView;
  ViewGroup displayView;
  ViewGroup previewView;
  ImageView loadingIcon;
  AnimationDrawable loadingAnimation;
  ImageView iconView;
  ImageView subIconView;
  TextView titleView;
  TextView contentView;
  TextView labelView;
  TextView inputButton;
  TextView clickButton;
  /**
   * Notified after either button hides the card; may be null, which both button handlers check
   * before calling it.
   */
  protected OnDismissListener dismissListener;
  protected ImageOption imageOption;
  /**
   * A single span instance, set on each new content text to tint its first '|'.
   */
  protected ForegroundColorSpan highlightSpan;
  /**
   * Labels for the open button, picked by the action's cardType through getOpenText.
   */
  protected String[] openTexts;

  /**
   * Sets no fields; the view methods below read views that only the other constructor creates.
   */
  public CardPresenter() {}

  public CardPresenter(Context context, CloudOutputService cloudOutputService,
                       OnDismissListener onDismissListener, ImageOption imageOption){
    this.cloudOutputService = cloudOutputService;
    this.dismissListener = onDismissListener;
    this.imageOption = imageOption;

    LayoutInflater layoutInflater =
        (LayoutInflater) context.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent; getRootView hands it out for placement elsewhere.
    rootView = (ViewGroup) layoutInflater.inflate(R.layout.sug_card, null);
    BackgroundStateListDrawable background =
        new BackgroundStateListDrawable(context.getResources().
          getDrawable(R.drawable.sug_card_bg));
    FrontUtils.setViewBackground(rootView, background);

    /*
     * loading view and content view, switch by set visible/invisible
     * after getting title and subtitle, possible drawable
     * */
    displayView = (ViewGroup) rootView.findViewById(R.id.display);
    previewView = (ViewGroup) rootView.findViewById(R.id.preview);

    // The right column width scales the pixel dimension by screenScale over baseScale, so 100px at
    // a ratio of 1.5 gives 150px. The display and preview right panes both get this width at full
    // height.
    int rightWidth = (int)(context.getResources().
        getDimensionPixelSize(R.dimen.card_right_width) * Global.screenScale /
        Global.baseScale);

    View rightLayout =
        layoutInflater.inflate(R.layout.sug_card_display_right, null);
    ((ViewGroup) displayView.findViewById(R.id.lv_right)).
        addView(rightLayout, rightWidth, ViewGroup.LayoutParams.MATCH_PARENT);

    View rightLayout2 =
        layoutInflater.inflate(R.layout.sug_card_preview_right, null);
    ((ViewGroup) previewView.findViewById(R.id.lv_right)).
        addView(rightLayout2, rightWidth, ViewGroup.LayoutParams.MATCH_PARENT);

    // Button geometry follows the content height: each button is 30% of it, and the second sits
    // 12% lower. A height of 153 gives 45px buttons and an 18px gap.
    int height = (int)context.getResources().getDimension(R.dimen.card_content_height);
    int rh = (int)(0.3f * height);

    Button btn1 = (Button) ((ViewGroup) rightLayout).findViewById(R.id.btn_input);
    Button btn2 = (Button) ((ViewGroup) rightLayout).findViewById(R.id.btn_click);
    RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)btn1.getLayoutParams();
    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)btn2.getLayoutParams();
    lp1.topMargin = 0;
    lp1.height = rh;
    lp2.topMargin = (int)(0.12f * height);
    lp2.height = rh;
    btn1.setLayoutParams(lp1);
    btn2.setLayoutParams(lp2);

    loadingIcon = (ImageView) previewView.findViewById(R.id.loading);

    iconView = (ImageView) displayView.findViewById(R.id.icon);
    subIconView = (ImageView) displayView.findViewById(R.id.subIcon);
    titleView = (TextView) displayView.findViewById(R.id.title);
    contentView = (TextView) displayView.findViewById(R.id.content);
    labelView = (TextView) displayView.findViewById(R.id.label);
    inputButton = (TextView) displayView.findViewById(R.id.btn_input);
    inputButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
    clickButton = (TextView) displayView.findViewById(R.id.btn_click);
    clickButton.setTypeface(TypefaceUtils.getInstance().getTypeface());

    float contentHeight =
        context.getResources().getDimension(R.dimen.card_content_height);

    // Sizes scale linearly with the content height, using 76.5 as the divisor. A height of 153
    // gives title 36px, content 20px and buttons 24px.
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * contentHeight / 76.5));
    contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(10 * contentHeight / 76.5));
    inputButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12 * contentHeight / 76.5));
    clickButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(contentHeight * 12 / 76.5));

    // Tapping the card body runs the action's command2 rather than command. It needs both a bound
    // card and an action, and unlike the buttons it does not dismiss the card.
    displayView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cardInfo != null && cloudOutputService.getSugAction() != null) {
          cardInfo.openCommand(cloudOutputService.word, cloudOutputService.data,
              cloudOutputService.getSugAction(),
              cloudOutputService.getSugAction().command2);
        }
      }
    });

    // Hides the card, notifies the listener, then commits the service's word through WordClick, in
    // that order.
    inputButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
        if (cloudOutputService != null) {
          new WordClick(cloudOutputService.word, cloudOutputService.type, false).handleClick();
        }
      }
    });

    BackgroundStateListDrawable drawable =
        new BackgroundStateListDrawable(context.getResources().
            getDrawable(R.drawable.sug_card_button_bg));

    // Padding is captured before the new background goes in and reapplied below, with only the
    // left side scaled.
    int left = clickButton.getPaddingLeft();
    int top = clickButton.getPaddingTop();
    int right = clickButton.getPaddingRight();
    int bottom = clickButton.getPaddingBottom();

    // setBackground exists only from API 16 on; older releases use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      clickButton.setBackground(drawable);
    } else {
      clickButton.setBackgroundDrawable(drawable);
    }

    // Ratio of secondShort minus coolDownShort to keyboardWidthDefault; the integer subtraction
    // happens before the float cast. With 540 over 1080 it is 0.5, which halves the click button's
    // left padding and its drawable gap.
    float rate =
        (float) (Global.secondShort -
            Global.coolDownShort) / Global.keyboardWidthDefault;

    clickButton.setPadding((int)(left * rate), top, right, bottom);
    clickButton.setCompoundDrawablePadding
        ((int)(clickButton.getCompoundDrawablePadding() * rate));
    // getTextSize is already in pixels, so the pixel unit keeps it. This multiplies the sizes set
    // above a second time, so 24px at rate 0.5 becomes 12px.
    clickButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, clickButton.getTextSize() * rate);
    inputButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputButton.getTextSize() * rate);

    // Hides the card and notifies the listener before running the action's primary command. It
    // mirrors the card-body handler but uses command instead of command2.
    clickButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
        if (cardInfo != null && cloudOutputService.getSugAction() != null) {
          cardInfo.openCommand(cloudOutputService.word, cloudOutputService.data,
              cloudOutputService.getSugAction(),
              cloudOutputService.getSugAction().command);
        }
      }
    });

    Resources res = context.getResources();
    // Set loading animation
    loadingAnimation = new AnimationDrawable();
    loadingAnimation.addFrame(res.getDrawable(R.drawable.sug_card_loading1), 250);
    loadingAnimation.addFrame(res.getDrawable(R.drawable.sug_card_loading2), 250);
    loadingAnimation.addFrame(res.getDrawable(R.drawable.sug_card_loading3), 250);
    loadingAnimation.addFrame(res.getDrawable(R.drawable.sug_card_loading4), 250);
    loadingAnimation.setOneShot(false);
    loadingIcon.setImageDrawable(loadingAnimation);

    openTexts = res.getStringArray(R.array.card_opens);
    // Black at alpha 0x33, a faint tint that dims the separator.
    highlightSpan = new ForegroundColorSpan(0x33000000);

    // Cards open in the loading state, so the animation runs until setCardInfo is called.
    setLoadingState(true);
  }

  public CloudOutputService getCloudOutputService() {
    return cloudOutputService;
  }

  /**
   * Always shows the preview and hides the display, whichever state is chosen. True shows the icon
   * and loading text; false stops the animation, hides the icon and shows the failure text. The
   * isRunning checks keep a running animation from being restarted.
   */
  protected void setLoadingState(boolean isLoading) {
    previewView.setVisibility(View.VISIBLE);
    displayView.setVisibility(View.GONE);

    if (isLoading) {
      loadingIcon.setVisibility(View.VISIBLE);
      if (!loadingAnimation.isRunning()) {
        loadingAnimation.start();
      }
      TextView textView = (TextView) previewView.findViewById(R.id.text);
      textView.setText(R.string.loading);
    } else {
      if (loadingAnimation.isRunning()) {
        loadingAnimation.stop();
      }

      loadingIcon.setVisibility(View.GONE);
      TextView textView = (TextView) previewView.findViewById(R.id.text);
      textView.setText(R.string.sug_loading_fail);
    }
  }

  /**
   * Switches to the display view even when cardInfo is null, in which case nothing is filled and
   * the old contents stay. Most absent fields fall back to blanks, but an empty image URL leaves
   * the previous icon and an empty open text keeps the previous button label.
   */
  protected void bindCardInfo(CardInfo cardInfo) {
    displayView.setVisibility(View.VISIBLE);
    previewView.setVisibility(View.GONE);

    if (loadingAnimation.isRunning()) {
      loadingAnimation.stop();
    }

    if (cardInfo != null) {
      if (!TextUtils.isEmpty(cardInfo.getImg_url())) {
        ImageLoader.with(iconView.getContext()).
            load(cardInfo.getImg_url()).options(imageOption).into(iconView);
      }

      if (!TextUtils.isEmpty(cardInfo.getIcon_url())) {
        subIconView.setVisibility(View.VISIBLE);
       ImageLoader.with(subIconView.getContext()).
            load(cardInfo.getIcon_url()).options(imageOption).into(subIconView);
      } else {
        subIconView.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(cardInfo.getTitle())) {
        titleView.setText(cardInfo.getTitle());
      } else {
        titleView.setText("");
      }

      // source stays null when there is no action, which hides the label below.
      String source = null;
      if (cloudOutputService.getSugAction() != null) {
        String text = getOpenText(cloudOutputService.getSugAction().cardType);
        if (!TextUtils.isEmpty(text)) {
          clickButton.setText(text);
        }

        source = cloudOutputService.getSugAction().sourceMsg;
      }
      // Content parts join as content1, ' | ', content2, then a newline and content3, with
      // separators only between present parts. 'A', 'B', 'C' gives 'A | B\nC', and only 'B' and
      // 'C' gives 'B\nC'.
      String msg = "";
      if (!TextUtils.isEmpty(cardInfo.getContent1())) {
        msg = cardInfo.getContent1();
      }

      if (!TextUtils.isEmpty(cardInfo.getContent2())) {
        if (TextUtils.isEmpty(msg)) {
          msg = cardInfo.getContent2();
        } else {
          msg = msg + " |" + " " + cardInfo.getContent2();
        }
      }

      if (!TextUtils.isEmpty(cardInfo.getContent3())) {
        if (TextUtils.isEmpty(msg)) {
          msg = cardInfo.getContent3();
        } else {
          msg = msg + "\n" + cardInfo.getContent3();
        }
      }

      // Only the first '|' in the joined text gets the tint; in 'A | B' that is index 2, so the
      // span covers [2,3).
      int index = msg.indexOf('|');
      SpannableStringBuilder builder = new SpannableStringBuilder(msg);
      if (index != -1) {
        builder.setSpan(highlightSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      contentView.setText(builder);

      if (!TextUtils.isEmpty(source)) {
        labelView.setText(source);
        labelView.setVisibility(View.VISIBLE);
      } else {
        labelView.setText("");
        labelView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns '' when CollectionUtil reports no labels, the matching label for an in-range type, and
   * the first label otherwise. With three labels, types -1 and 5 both give openTexts[0].
   */
  protected String getOpenText(int cardType) {
    if (CollectionUtil.isEmpty(openTexts)) {
      return "";
    }

    if (cardType >= 0 && cardType < openTexts.length) {
      return openTexts[cardType];
    }

    return openTexts[0];
  }

  public ViewGroup getRootView() {
    return rootView;
  }

  /**
   * The view is updated before the field is stored. Null is stored too, which stops the click
   * handlers from calling openCommand.
   */
  public void setCardInfo(CardInfo cardInfo) {
    if (cardInfo == null) {
      setLoadingState(false);
    } else {
      bindCardInfo(cardInfo);
    }

    this.cardInfo = cardInfo;
  }

  /**
   * Hides both inner views but not rootView itself, and stops the animation. A later setCardInfo
   * makes one of them visible again.
   */
  public void dismiss() {
    displayView.setVisibility(View.GONE);
    previewView.setVisibility(View.GONE);
    if (loadingAnimation.isRunning()) {
      loadingAnimation.stop();
    }
  }

  /**
   * Callback that the two buttons fire right after dismiss.
   */
  public interface OnDismissListener {
    void onDismiss();
  }
}
