/*
 * Builds a themed dialog from one layout holding a title, message, info text, confirm and cancel
 * buttons and a not-remind-again checkbox, and exposes setters for their text, visibility and
 * click listeners. The constructor inflates and binds the views at once, so the setters work
 * before show(). The window is made as wide as its parent and as tall as its content. isChecked
 * reports the checkbox only while it is visible.
 */
package com.baidu.input.ime.editor.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.input.R;

public class UpdateDialog extends Dialog {
  private TextView titleTextView;
  private TextView messageTextView;
  private TextView infoTextView;
  private Button confirmButton;
  private Button cancelButton;
  private CheckBox notRemindAgainCheckBox;

  /**
   * The one-argument constructor passes theme 0, which makes Dialog use the default dialog theme
   * from the context.
   */
  public UpdateDialog(Context context, int theme) {
    super(context, theme);
    setupView();
  }

  public UpdateDialog(Context context) {
    this(context, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  private void setupView() {
    this.setContentView(R.layout.upware_dialog_view);

    // Every control is looked up inside this container view, so the container must hold all six
    // ids.
    View view = this.findViewById(R.id.update_dialog_view_id_container);
    titleTextView = (TextView) view.findViewById(R.id.title);
    messageTextView = (TextView) view.findViewById(R.id.message);
    infoTextView = (TextView) view.findViewById(R.id.info);
    confirmButton = (Button) view.findViewById(R.id.confirm);
    cancelButton = (Button) view.findViewById(R.id.cancel);
    notRemindAgainCheckBox = (CheckBox) view.findViewById(R.id.not_remind_again);

    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    // Full width with content height, applied after setContentView so that the window already
    // exists.
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.getWindow().setAttributes(params);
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
   * The null check makes each visibility setter do nothing when its control is missing from the
   * layout.
   */
  private void setVisibility(View view, int visibility) {
    if (view != null) view.setVisibility(visibility);
  }

  public void setChecked(boolean checked) {
    // Unlike the other setters, this one has no null check, so the layout must contain the
    // checkbox.
    notRemindAgainCheckBox.setChecked(checked);
  }

  public boolean isChecked() {
    // A hidden checkbox counts as unchecked; for example, a box ticked and then hidden with
    // setCheckVisibility(View.GONE) gives false.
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
    // Text setters likewise do nothing when their view is missing.
    if (textView != null) textView.setText(text);
  }

  public void setConfirmListener(View.OnClickListener listener) {
    setListener(confirmButton, listener);
  }

  public void setCancelListener(View.OnClickListener listener) {
    setListener(cancelButton, listener);
  }

  private void setListener(View view, View.OnClickListener listener) {
    // Listener setters follow the same rule and skip a missing button.
    if (view != null) view.setOnClickListener(listener);
  }
}
