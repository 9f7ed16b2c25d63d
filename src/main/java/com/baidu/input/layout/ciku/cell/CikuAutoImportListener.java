/*
 * Saves the auto-import checkbox's checked state in the default preferences on each click, under
 * the key from PreferenceKeys. Clicks on other views, or with no preference store, do nothing.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.PreferenceKeys;

public class CikuAutoImportListener implements View.OnClickListener {
	private Context ctx;

	public CikuAutoImportListener(final Context sctx) {
		ctx = sctx;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof CheckBox) {
			boolean checked = ((CheckBox) v).isChecked();
			IPreference pref = PreferenceManager.defaultPreference;
			if (pref != null) {
				// 保存勾选状态
				pref.putBoolean(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT), checked).apply();
			}
		}
	}
}
