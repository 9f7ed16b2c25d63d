/*
 * Runs a network dictionary sync in SynNetCikuRunner behind a progress dialog that can't be
 * cancelled, then reports the login count in an alert. Runner results go through runListener to
 * mHandler as message 1. A positive result swaps the progress dialog for the result dialog, and
 * dismissing that dialog reaches the installer's dismiss listener.
 */
package com.baidu.input.installer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ime.loginguide.LoginManager;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.SynNetCikuRunner;

/**
 * 同步网络词库
 */
public class CikuSyncInstaller extends AbsInstaller {

	/** 网络词库同步类 */
	private SynNetCikuRunner syncRunner;

	/** 同步词库接口回调 */
	private IRunListener runListener = new IRunListener() {

		@Override
		public void toUI(int msgType, int result) {
			// Hands the result to mHandler, which runs on the looper of the thread that built this
			// installer, so the dialogs change there.
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = result;
			mHandler.sendMessage(msg);
		}
	};

	private ProgressDialog progressDialog;
	private AlertDialog resultDialog;

	public CikuSyncInstaller(Context context) {
		super(context);
		startSync();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case 1:
						int result = msg.arg1;
						// Only positive results close the progress dialog; zero or negative
						// results leave it showing.
						if (result > 0) {
							dismissProgressDialog();
							showResultDialog();
						}
						break;
					default:
						break;
				}
			} else {
				dismissProgressDialog();
			}
		}
	};



	private final void dismissResultDialog() {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
		resultDialog = null;
	}

	private final void showResultDialog() {
		if (context != null) {
			dismissResultDialog();
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.app_name);
			// A loginCount of 0 shows the error text; otherwise the count is put into the success
			// text.
			if (LoginManager.loginCount == 0) {
				builder.setMessage(context.getResources().getString(R.string.login_error));
			} else {
				builder.setMessage(context.getResources().getString(R.string.login_end,
						LoginManager.loginCount));
			}
			builder.setNegativeButton(R.string.bt_confirm, null);
			handler.post(new Runnable() {
				@Override
				public void run() {
					resultDialog = builder.create();
					resultDialog.setOnDismissListener(CikuSyncInstaller.this);
					AcgfontUtils.showDialog(resultDialog);
				}
			});
		}
	}

	private final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private final void showProgressDialog(String msg) {
		dismissProgressDialog();
		// An empty message shows no dialog, but an earlier one is still dismissed.
		if (!TextUtils.isEmpty(msg)) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(false);
			AcgfontUtils.showDialog(progressDialog);
		}
	}

	private void startSync() {
		// The runner is created and started only once; later calls only show the progress dialog
		// again. Field initializers run before the constructor body, so runListener and mHandler
		// exist when the runner starts.
		if (null == syncRunner) {
			syncRunner = new SynNetCikuRunner(context, runListener);
			syncRunner.start();
		}
		if (context != null) {
			showProgressDialog(context.getResources().getString(R.string.syn_netciku_doing));
		}
	}
}
