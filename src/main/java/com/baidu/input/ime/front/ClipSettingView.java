package com.baidu.input.ime.front;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.AiPrefKeys;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.manager.PreferenceManager;

/*
 * 剪贴板设置页面
 */
public class ClipSettingView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IQuickView {

	private CompoundButton clipCheckBox;
	private final Context mContext;

	public ClipSettingView(Context context) {
		super(context);
		this.mContext = context;
		inflate(mContext, R.layout.front_clip_setting, this);

		clipCheckBox = (CompoundButton) findViewById(R.id.checkbox_allowclip);
		findViewById(R.id.btn_allowclip).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		clipCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void handleIntent(Intent intent) {
		clipCheckBox.setChecked(ClipboardConfig.getInstance().isSmartClipEnabled());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			final Intent intentShow = new Intent();
			intentShow.setClass(mContext, ImeSubConfigActivity.class);
			intentShow.putExtra("settype", (byte) 17);
			intentShow.putExtra("title", mContext.getString(R.string.front_quick_access));
			mContext.startActivity(intentShow);
			break;
		case R.id.btn_allowclip:
			clipCheckBox.setChecked(!clipCheckBox.isChecked());
			break;
		case R.id.btn_finish:
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceManager.defaultPreference.putBoolean(AiPrefKeys.SMART_CLIP_COMM_SWITCH, isChecked).apply();
		if (isChecked) {
			ClipManager.startMonitoring(mContext.getApplicationContext());
		} else {
			ClipManager.stopMonitoring(mContext.getApplicationContext());
		}
	}

	@Override
	public void onExit() {
	}
}
