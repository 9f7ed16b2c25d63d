/*
 * Shows a non-cancelable two-button dialog that explains why a permission is needed, using the
 * reason text PermissionManager returns for the request code. Button taps go to an
 * OnButtonClickListener, which gets the dialog itself; the dialog never dismisses itself. When a
 * window token is supplied, the window is attached to that token as an application-attached
 * dialog. This lets it appear over a window the caller owns.
 */
package com.baidu.input.mpermissions;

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

public class PermissionResultDialog extends AlertDialog implements View.OnClickListener {

	private OnButtonClickListener listener;
	private IBinder token;
	private int code;

	/**
	 * The token must be applied in the constructor, before the dialog is shown, because window
	 * attributes set after show() would not retarget an already-added window; with a null token
	 * the dialog keeps the theme's default window type.
	 */
	public PermissionResultDialog(Context context, IBinder token,
								  OnButtonClickListener l,int code) {
		this(context, R.style.menudialog);
		this.listener = l;
		this.token = token;
		this.code = code;
		if(this.token != null){
			setWindowLayout();
		}
	}

	public PermissionResultDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void setWindowLayout(){
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = token;
		// TYPE_APPLICATION_ATTACHED_DIALOG only works with a token from an existing window, which
		// is why setWindowLayout is called only when token is non-null.
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
	}

	/**
	 * Runs from onCreate, so code and listener from the constructor are already set. The AI-mode
	 * flag picks one of two layouts, both of which must contain cancel_btn, ok_btn and
	 * permission_content or the casts below fail.
	 */
	private void initViews() {
		if (PermissionManager.getInstance().isAiMode()) {
			setContentView(R.layout.ai_permission_result_dialog);
		} else {
			setContentView(R.layout.permission_result_dialog);
		}
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		TextView okButton = (TextView) findViewById(R.id.ok_btn);

		cancelButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
		okButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
		// For code 64 only, the right button gets a different label; every other code keeps the
		// layout's text.
		if(code == 64){
			okButton.setText(R.string.permission_board_goto);
		}
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		TextView content = (TextView)findViewById(R.id.permission_content);
		content.setText(PermissionManager.getInstance().getReasonText(code));
		setCancelable(false);
	}

	@Override
	public void onClick(View view) {
		// Without a listener taps do nothing, and since the dialog is not cancelable it then
		// cannot be closed by the user.
		if (listener != null) {
			if (view.getId() == R.id.cancel_btn) {
				listener.onLeftButtonClick(this);
			} else if (view.getId() == R.id.ok_btn) {
				listener.onRightButtonClick(this);
			}
		}
	}

	public interface OnButtonClickListener {
		void onLeftButtonClick(AlertDialog dialog);

		void onRightButtonClick(AlertDialog dialog);
	}

}
