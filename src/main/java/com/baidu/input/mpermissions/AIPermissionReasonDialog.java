/*
 * Shows a dialog that cannot be cancelled and explains why permissions are about to be requested.
 * It shows the storage, audio recording, location and contacts rows only for permissions in the
 * given list and hides the others. Its single button calls the supplied listener. The list is
 * stored at construction and read in onCreate when the content is built, so it must be set and
 * non-null before the dialog is first shown.
 */
package com.baidu.input.mpermissions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.imebase.R;

import java.util.ArrayList;

public class AIPermissionReasonDialog extends AlertDialog {
  public interface OnClickListener {
    void onClick(AlertDialog dialog);
  }

  private AIPermissionReasonDialog.OnClickListener listener;
  private int code;
  private ArrayList<String> mPermissions;
  private IBinder token;

  public AIPermissionReasonDialog(ArrayList<String> permissions, Context context, IBinder token ,AIPermissionReasonDialog.OnClickListener listener, int code) {
    this(context, R.style.menudialog);
    this.listener = listener;
    this.token = token;
    // With a window token, the window is tied to that token as an application-attached dialog
    // before it is shown. With a null token, the default dialog window type is kept.
    if (this.token != null) {
      setWindowLayout();
    }
    this.mPermissions = permissions;
    this.code = code;

  }

  public AIPermissionReasonDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initViews();
  }

  private void setWindowLayout() {
    Window window = getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.token = token;
    attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    window.setAttributes(attributes);
  }

  private void initViews() {
    setContentView(R.layout.ai_permission_reason_dialog);

    TextView leftBtn = findViewById(R.id.next_btn);
    leftBtn.setTypeface(TypefaceUtils.getInstance().getTypeface());
    // The button does not dismiss the dialog itself, so the listener must do that. With a null
    // listener, a tap does nothing.
    leftBtn.setOnClickListener(v -> {
      if (listener != null) {
        listener.onClick(this);
      }
    });

    findViewById(R.id.storage_permission).setVisibility(shouldShow(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    findViewById(R.id.voice_permission).setVisibility(shouldShow(Manifest.permission.RECORD_AUDIO));
    findViewById(R.id.location_permission).setVisibility(shouldShow(Manifest.permission.ACCESS_COARSE_LOCATION));
    findViewById(R.id.contact_permission).setVisibility(shouldShow(Manifest.permission.READ_CONTACTS));

    // The back key and outside taps cannot close the dialog, so the button is the only way
    // forward.
    setCancelable(false);
  }

  private int shouldShow(String permission) {
    return mPermissions.contains(permission) ? View.VISIBLE : View.GONE;
  }



}
