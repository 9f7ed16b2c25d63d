/*
 * Shows a quick-settings panel for the floating front windows and keeps three checkboxes in step
 * with three FloatWindowConfig switches (iconCheckBox with rotationSwitchOn, flingCheckBox with
 * extraSwitchOn, notificationCheckBox with hiddenInFullscreen). The constructor fetches the config
 * singleton, then inflates the layout and wires the listeners. handleIntent must run next to load
 * the saved values into the boxes. After that, every toggle passes through onCheckedChanged, which
 * saves the value and refreshes the float windows.
 */
package com.baidu.input.ime.front;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.note.ClipNotificationManager;
import com.baidu.input.pub.Global;

/*
 * 便签设置页面
 */
public class NoteSettingView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IQuickView {

	private CompoundButton iconCheckBox;
	private CompoundButton flingCheckBox;
	private CompoundButton notificationCheckBox;
	private View notificationButton;
	private FloatWindowConfig floatWindowConfig;
	private final Context mContext;

	/**
	 * 构造函数
	 *
	 * @param context
	 *            Context
	 */
	public NoteSettingView(Context context) {
		super(context);
		this.mContext = context;
		// init runs first so that floatWindowConfig is set before any code that reads it can run.
		init();
		setupViews();
	}

	/**
	 * 初始化
	 */
	public final void init() {
		floatWindowConfig = FloatWindowConfig.getInstance();
	}

	/**
	 * 初始化视图.
	 */
	public final void setupViews() {
		// A tap on the panel's own background, outside the child controls, closes the host
		// activity.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Inflating into this view adds the layout as its children, so the findViewById lookups
		// below depend on this step.
		inflate(mContext, R.layout.front_quick_setting, this);

		View buttonMore = findViewById(R.id.btn_more);
		View buttonAllowicon = findViewById(R.id.btn_allowicon);
		iconCheckBox = (CompoundButton)findViewById(R.id.checkbox_allowicon);
		View buttonAllowfling = findViewById(R.id.btn_allowfling);
		flingCheckBox = (CompoundButton)findViewById(R.id.checkbox_allowfling);
		notificationButton = findViewById(R.id.btn_allownotification);
		notificationCheckBox = (CompoundButton)findViewById(R.id.checkbox_allownotification);
		Button finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setTypeface(TypefaceUtils.getInstance().getTypeface());

		// 设置事件监听器
		buttonMore.setOnClickListener(this);
		buttonAllowicon.setOnClickListener(this);
		buttonAllowfling.setOnClickListener(this);
		notificationButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The listeners are attached after all lookups. From here on, any setChecked call that
		// changes a box, including those in handleIntent, runs onCheckedChanged.
		iconCheckBox.setOnCheckedChangeListener(this);
		flingCheckBox.setOnCheckedChangeListener(this);
		notificationCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public final void handleIntent(Intent intent) {
		// 处理intent
		if (intent != null) {
			// The notification row is shown only when the extra is true. A null intent leaves its
			// visibility as it was.
			if (intent.getBooleanExtra("key_from_noti", false)) {
				notificationButton.setVisibility(VISIBLE);
			} else {
				notificationButton.setVisibility(GONE);
			}
		}

		// A box whose state differs from the saved value fires onCheckedChanged, which writes that
		// same value back and resets the float windows.
		iconCheckBox.setChecked(floatWindowConfig.getRotationSwitchOn());
		flingCheckBox.setChecked(floatWindowConfig.getExtraSwitchOn());
		notificationCheckBox.setChecked(floatWindowConfig.getHiddenInFullscreen());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more: // 打开完整设置界面
			// The counter is bumped only when Global.option exists; the settings activity opens
			// either way.
			if(null != Global.option)
				Global.option.addCount((short)468);
			final Intent intentShow = new Intent();
			intentShow.setClass(mContext, ImeSubConfigActivity.class);
			intentShow.putExtra("settype", (byte) 15);
			intentShow.putExtra("title", mContext.getString(R.string.front_quick_access));
			mContext.startActivity(intentShow);
			break;
		case R.id.btn_allowicon:
			// Each row button flips its checkbox, so the change follows the same onCheckedChanged
			// path as a direct tap.
			iconCheckBox.setChecked(!iconCheckBox.isChecked());
			break;
		case R.id.btn_allowfling:
			flingCheckBox.setChecked(!flingCheckBox.isChecked());
			break;
		case R.id.btn_allownotification:
			notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
			break;
		case R.id.btn_finish: // 设置完成，退出此界面
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * finish Activity
	 */
	private void finish() {
		// When the context is not an Activity, nothing happens.
		if (mContext instanceof Activity) {
			((Activity)mContext).finish();
		}
	}

	@Override 
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		if (buttonView == iconCheckBox) {
			floatWindowConfig.setRotationSwitchOn(buttonView.isChecked());
		} else if (buttonView == flingCheckBox) {
			floatWindowConfig.setExtraSwitchOn(buttonView.isChecked());
		} else if (buttonView == notificationCheckBox) {
			floatWindowConfig.setHiddenInFullscreen(buttonView.isChecked());
		}
		// The label is visible while both boxes are unchecked and hidden otherwise.
		if (!iconCheckBox.isChecked() && !flingCheckBox.isChecked()) {
			findViewById(R.id.label_openfloat).setVisibility(VISIBLE);
		} else {
			findViewById(R.id.label_openfloat).setVisibility(GONE);
		}
		// The saved value is read after the write above, so the clip notification is dismissed
		// whenever hiding is off, no matter which box changed.
		if (!floatWindowConfig.getHiddenInFullscreen()) {
			ClipNotificationManager.getInstance(mContext).dismissNotification();
		}
		// The float windows are reset after every change so that they reflect the new config.
		FloatWindowManager.getInstance(mContext).resetAll();
	}

	@Override
	public void onExit(){
		// Leaving the panel clears the slip-hint state held by the float window manager.
		FloatWindowManager.getInstance(mContext).getSlipHintHandler().reset();
	}

}
