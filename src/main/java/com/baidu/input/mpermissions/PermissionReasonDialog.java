/*
 * Non-cancelable dialog that explains why permissions are needed before they are requested, with a
 * single button that hands control back to the caller. Code 256 shows the multi-permission
 * section; every other code shows the icons and highlighted reason text that PermissionManager
 * supplies for it. When a window token is given, the dialog is placed on that window as an
 * attached dialog.
 */
package com.baidu.input.mpermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.imebase.R;

public class PermissionReasonDialog extends AlertDialog {
  private static final int TYPE_SINGLE = 0;
  private static final int TYPE_CORE = 1;
  /**
   * Receives the next-button press; the dialog never dismisses itself, so the listener has to.
   */
  private OnClickListener listener;

  private IBinder token;

  private int style;
  private int code;

  public PermissionReasonDialog(Context context, IBinder token,
      OnClickListener listener, int code) {
    // Chains to the theme constructor so the menudialog style applies; the window attributes are
    // set here, before onCreate inflates the content.
    this(context, R.style.menudialog);

    this.listener = listener;
    this.token = token;

    if (this.token != null) {
      setWindowLayout();
    }
    this.code = code;

    setStyle(code);
  }

  public PermissionReasonDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  private void setStyle(int code) {
    // Only 256 gets the multi-permission layout.
    if (code == 256) {
      style = TYPE_CORE;
    } else {
      style = TYPE_SINGLE;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }

  private void setWindowLayout() {
    Window window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.token = token;
    lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    window.setAttributes(lp);
  }

  private void initViews() {
    setContentView(R.layout.permission_reason_dialog);
    TextView btn = (TextView) findViewById(R.id.next_btn);
    btn.setTypeface(TypefaceUtils.getInstance().getTypeface());
    btn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.onNextClick(PermissionReasonDialog.this);
        }
      }
    });
    // 2. Get all icons and title
    LinearLayout iconsLayout = (LinearLayout) findViewById(R.id.p_icons_layout);
    TextView reasonView = (TextView) findViewById(R.id.permission_intro);
    TextView titleView = (TextView) findViewById(R.id.title);

    LinearLayout multiPermissionLayout = (LinearLayout) findViewById(R.id.multi_permission_layout);

    // 3. Show dialog according to different code
    if (style == TYPE_SINGLE) {
      // The same params object is reused for every icon, so each icon gets weight 1 and an equal
      // share of the row.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      // A null icon list, as for any code other than 2, 4, 16 and 64, leaves the icon row empty
      // but still visible.
      int[] resIds = PermissionManager.getInstance().getIconsForCode(code);
      if (resIds != null) {
        for (int resId : resIds) {
          ImageView imageView = new ImageView(getContext());
          imageView.setImageResource(resId);
          params.weight = 1;
          iconsLayout.addView(imageView, params);
        }
      }

      TypefaceUtils utils = TypefaceUtils.getInstance();
      reasonView.setTypeface(utils.getTypeface());
      reasonView.setText(PermissionManager.getInstance().getReasonText(code));

      iconsLayout.setVisibility(View.VISIBLE);
      reasonView.setVisibility(View.VISIBLE);
      multiPermissionLayout.setVisibility(View.GONE);
    } else {
      iconsLayout.setVisibility(View.GONE);
      reasonView.setVisibility(View.GONE);
      multiPermissionLayout.setVisibility(View.VISIBLE);
    }

    // 4. Set title according to code
    if (code == 64) {
      titleView.setText(R.string.permission_title2);
    } else if (code == 256) {
      titleView.setText(R.string.permission_start_ime);
    }

    // Prevent to dismiss permission reason dialog on user touch out side.
    setCancelable(false);
  }

  /**
   * Single callback for the next button; the dialog is passed in so the handler can dismiss it.
   */
  public interface OnClickListener {
    void onNextClick(AlertDialog dialog);
  }
}
