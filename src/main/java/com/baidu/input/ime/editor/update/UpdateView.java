/*
 * Offers the same title, message, info, confirm, cancel and checkbox controls as an embeddable
 * view instead of a dialog. Each constructor inflates a popup layout, adds it so it fills this
 * RelativeLayout and binds the controls from its container. The setters for text, visibility and
 * listeners do nothing when a control is missing, and isChecked counts the checkbox only while it
 * is visible.
 */
package com.baidu.input.ime.editor.update;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;

public class UpdateView extends RelativeLayout {
  private TextView titleTextView;
  private TextView messageTextView;
  private TextView infoTextView;
  private Button confirmButton;
  private Button cancelButton;
  private CheckBox notRemindAgainCheckBox;

  /**
   * All three constructors call setupView, so the view is built the same way whether it comes from
   * XML or from code.
   */
  public UpdateView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupView();
  }

  public UpdateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupView();
  }

  public UpdateView(Context context) {
    super(context);
    setupView();
  }

  private void setupView() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so the root's own layout params are ignored; addView then makes
    // it fill this view in both directions.
    View popupView = inflater.inflate(R.layout.upware_popup_view, null);
    addView(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    // The controls are looked up inside this container, so the popup layout must hold it along
    // with the six ids.
    View view = popupView.findViewById(R.id.update_dialog_view_id_container);
    titleTextView = (TextView) view.findViewById(R.id.title);
    messageTextView = (TextView) view.findViewById(R.id.message);
    infoTextView = (TextView) view.findViewById(R.id.info);
    confirmButton = (Button) view.findViewById(R.id.confirm);
    cancelButton = (Button) view.findViewById(R.id.cancel);
    notRemindAgainCheckBox = (CheckBox) view.findViewById(R.id.not_remind_again);
  }

  public void setMessageVisibility(int visibility) {
    setVisibility(messageTextView, visibility);
  }

  public void setInfoVisibility(int visibility) {
    setVisibility(infoTextView, visibility);
  }

  public void setConfirmVisibility(int visibility) {
    setVisibility(confirmButton, visibility);
  }

  public void setCancelVisibility(int visibility) {
    setVisibility(cancelButton, visibility);
  }

  public void setCheckVisibility(int visibility) {
    setVisibility(notRemindAgainCheckBox, visibility);
  }

  /**
   * This two-argument helper is separate from View.setVisibility(int), which still shows or hides
   * this whole view.
   */
  private void setVisibility(View view, int visibility) {
    if (view != null) view.setVisibility(visibility);
  }

  public boolean isChecked() {
    // There is no null check, so the layout must contain the checkbox. A ticked but hidden
    // checkbox gives false.
    if (notRemindAgainCheckBox.getVisibility() == View.VISIBLE && notRemindAgainCheckBox.isChecked()) return true;
    return false;
  }

  public void setTitleText(CharSequence text) {
    setText(titleTextView, text);
  }

  public void setMessageText(CharSequence text) {
    setText(messageTextView, text);
  }

  public void setInfoText(CharSequence text) {
    setText(infoTextView, text);
  }

  public void setConfrimText(CharSequence text) {
    setText(confirmButton, text);
  }

  public void setCancelText(CharSequence text) {
    setText(cancelButton, text);
  }

  private void setText(TextView textView, CharSequence text) {
    if (textView != null) textView.setText(text);
  }

  /**
   * OnClickListener here is View.OnClickListener, inherited through RelativeLayout.
   */
  public void setConfirmListener(OnClickListener listener) {
    setListener(confirmButton, listener);
  }

  public void setCancelListener(OnClickListener listener) {
    setListener(cancelButton, listener);
  }

  private void setListener(View view, OnClickListener listener) {
    if (view != null) view.setOnClickListener(listener);
  }
}
