/*
 * Shows a confirmation dialog for updating the dictionary. Confirming stores a preference flag and
 * starts a word upgrade request. When that request succeeds, its listener installs the downloaded
 * cell, counts option 432 and requests the hotword list. The installer finishes at once, and the
 * request's result arrives later through that listener.
 */
package com.baidu.input.installer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.DownloadHotwordsListReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.UpgradeWordReq;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

public final class CikuInstaller extends AbsInstaller {
	public CikuInstaller(Context context) {
		super(context);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.ciku_inform_dialog, null);
		ImeTextView infoTv = (ImeTextView) view.findViewById(R.id.ciku_remind_info);
		infoTv.setText(R.string.update_ciku_dialog_content);
		infoTv.setTextSize(17.0f);
		showAlertDialog(context.getString(R.string.update_ciku_dialog_title), null, view,
				R.string.bt_confirm, R.string.bt_cancel, 0);
	}

	@Override
	public final void onClick(DialogInterface dialog, int key) {
		// Cancel while the waiting dialog shows stops the run and cancels the install; state 1 and
		// every non-positive button just finish.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			if (key == DialogInterface.BUTTON_NEGATIVE) {
				running = false;
				cancelInstall();
				return;
			}
		}
		if (state == 1) {
			finish();
			return;
		}
		if (key == DialogInterface.BUTTON_POSITIVE) {
			// onButtonClick always returns true, so confirming always finishes here.
			if (onButtonClick(key)) {
				finish();
				return;
			}
			continueInstall();
			return;
		}
		finish();
		return;
	}

	@Override
	protected final boolean onButtonClick(int aKey) {
		PreferenceManager.defaultPreference.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_OEM_HOTWORD_UPDATE), 1).apply();
		UpgradeWordReq upgradeReq = new UpgradeWordReq(new INetListener(){

			@Override
			public void toUI(int msgType, String[] iParam) {
				// Only a first param of "true" installs the file from cache "fsw".
				if (iParam != null && iParam.length != 0 && iParam[0].equals("true")) {
					String filePath = FilesManager.getInstance().getCachePath("fsw");
					Global.imeCore.installCell(filePath);
					if (Global.option != null) {
						Global.option.addCount((short) 432);
					}
					new DownloadHotwordsListReq().request();
				}
			}
		});
		upgradeReq.request();
		return true;
	}
}
