/*
 * Dialog preference for mini mode: closed, left side or right side. onBindDialogView finds the
 * three radio buttons and checks the one matching the current setting. onCheckedChanged tracks the
 * selection in mode, and onDialogClosed saves it on confirm.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.baidu.input.R;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public final class MiniModelPref extends DialogPreference implements CompoundButton.OnCheckedChangeListener{
	/**
	 * 0 means mini mode off, 1 means the left side and 2 means the right side.
	 */
	private byte mode;

	private RadioButton leftButton;
	private RadioButton rightButton;
	private RadioButton closeButton;

	/**
	 * 构造函数
	 * @param context Context 上下文
	 * @param attrs AttributeSet
	 */
	public MiniModelPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.minimode);
	}

	/**
	 * 配置开关
	 */
	private final void init() {
		// 迷你模式开启时读取所在侧
		if (Global.option.getFlag(70)) {
			mode = MiniMapManager.getSide();
		} else {
			mode = 0;
		}
		switch (mode) {
		case 1:
			leftButton.setChecked(true);
			break;
		case 0:
			closeButton.setChecked(true);
			break;
		case 2:
			rightButton.setChecked(true);
			break;
		// A side value other than 0, 1 or 2 leaves every button unchecked.
		default:
			break;
		}
	}

	/**
	 * 绑定
	 */
	@Override
	protected final void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// 控件初始化
		leftButton = (RadioButton) view.findViewById(R.id.rbt_left);
		// Listeners are set before init. The setChecked in init therefore passes through
		// onCheckedChanged and sets mode to the same value.
		leftButton.setOnCheckedChangeListener(this);

		rightButton = (RadioButton) view.findViewById(R.id.rbt_right);
		rightButton.setOnCheckedChangeListener(this);

		closeButton = (RadioButton) view.findViewById(R.id.rbt_close);
		closeButton.setOnCheckedChangeListener(this);

		// 内容初始化
		init();
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Uncheck events are ignored, so mode always follows the button that became checked.
		if (buttonView == null || !isChecked)
			return;
		if (buttonView == leftButton) {
			mode = 1;
		} else if (buttonView == rightButton) {
			mode = 2;
		} else if (buttonView == closeButton) {
			mode = 0;
		}
	}

	@Override
	protected final void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			if (mode == 0) {
				Global.option.setFlag(70, false);
			} else {
				Global.option.setFlag(70, true);
				
				// When the side changes, the horizontal bounds are mirrored across the screen
				// width. For example, with sw 1080, left 100 and right 500, the values passed are
				// 580 and 980.
				if (MiniMapManager.getSide() != mode) {
					short sw = MiniMapManager.getScreenSize();
					MiniMapManager.setLayout(sw - MiniMapManager.getRight(), 
							MiniMapManager.getHeight(), sw - MiniMapManager.getLeft(), 
							MiniMapManager.getBottom());
				}
				
				// The side is stored after setLayout, so the comparison above still sees the old
				// side.
				MiniMapManager.setSide(mode);
				
                // In float mode, key 96 is sent so the keyboard picks up the new layout.
                if (Global.isFloatMode()) {
					// 布局变化，通知键盘
					Global.imeService.inputEventHandler.handleKey(96);
                }
			}
			// The refresh is requested on every confirmed close, including turning mini mode off.
			Global.needRefresh = true;
			Global.themeState = 3;
		}
	}
}
