/*
 * A settings row with a seek bar whose range and tick marks come from setParam and whose end
 * labels come from setLabel or from default labels. onGetDefaultValue keeps the XML default.
 * onBindView applies the stored value, or that default, to the bar and its MarkView.
 * onProgressChanged persists each change, sets shared Global flags and, for some keys, gives
 * feedback at the chosen strength.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.R;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

/**
 * 自定义seekbar设置项,可以设置标尺的起始值、间隔和最大值
 */
public final class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**标尺的起始值*/
	private int start;
	/**标尺移动的间隔*/
	private int add;
	/**标尺的最大值*/
	private int max;
	/**标尺左端的文字提示*/
	private String minLabel;
	/**标尺右端的文字提示*/
	private String maxLabel;
	/**是否使用默认的文字提示，true：是，false：否*/
	private boolean useDefaultLabels = true;
	/**进度条的默认位置*/
	private int defaultProgress;

	public SeekBarPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must hold the title TextView at child 0 and a LinearLayout at child 1. That
		// LinearLayout holds the SeekBar and then a MarkView, because onBindView casts all of them
		// by position.
		setLayoutResource(R.layout.adjbar);
	}

	/**
	 * SeekBar的参数设置
	 * @param start 标尺的起始值
	 * @param add 标尺移动的间隔
	 * @param max 标尺的最大值
	 */
	public final void setParam(int start, int add, int max) {
		// These values are only stored here. They reach the SeekBar and MarkView at the next
		// onBindView, so a row already on screen keeps its old range until it is rebound.
		this.start = start;
		this.add = add;
		this.max = max;
	}

	/**
	 * 手动设置标尺两端的文案
	 * @param minLabel 左端文字提示
	 * @param maxLabel 右端文字提示
	 */
	public final void setLabel(String minLabel, String maxLabel) {
		this.minLabel = minLabel;
		this.maxLabel = maxLabel;
		// Turning off default labels makes MarkView's showText false at the next bind.
		useDefaultLabels = false;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		// Every change is persisted, not only user drags. onBindView sets the progress before
		// attaching this listener, so binding the view does not land here.
		persistInt(progress);
		Global.flagK = true;
		Global.flagP = true;
		// Only the first matching key's branch runs. The two size keys set bits in
		// Global.themeState by OR, which keeps any bits set earlier, while the two feedback
		// branches also need fromUser.
		if (getKey().equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANDSIZE))) {
			Global.themeState |= 0x1;
		} else if (getKey().equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SOFTH))) {
			Global.themeState |= 0x4;
		} else if (getKey().equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE)) && fromUser) {//键盘振动
			if (progress > 0) {
				Vibrator vibrator=(Vibrator)getContext().getSystemService(
					Context.VIBRATOR_SERVICE);
				// Vibration length scales with the value: progress 5 gives a 50 ms pulse, and
				// progress 0 skips vibrating.
				vibrator.vibrate(progress * 10);
			}
		} else if (getKey().equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV)) && fromUser
			&& progress > 0) {//按键音量
			AudioManager mAudioMgr = (AudioManager) getContext().
			getSystemService(Context.AUDIO_SERVICE);
			mAudioMgr.loadSoundEffects();
			// The volume is progress times 0.05, so progress 10 plays at 0.5 and progress 20 at
			// 1.0.
			mAudioMgr.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD,
				progress * 0.05f);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected final Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default becomes the fallback progress that onBindView uses when nothing has been
		// persisted yet.
		defaultProgress = a.getInt(index, 0);
		return super.onGetDefaultValue(a, index);
	}

	@Override
	protected final void onBindView(View view) {
		super.onBindView(view);
		ViewGroup viewGroup = (ViewGroup) view;
		//设置preference标题的属性
		TextView textView =	(TextView) ((ViewGroup) view).getChildAt(0);
		textView.setTextSize(ImeMainConfigActivity.titleTextSize);
		textView.setTextColor(ImeMainConfigActivity.titleTextColor);
		//自定义seekBar的设置
		LinearLayout ll = (LinearLayout) viewGroup.getChildAt(1);
		SeekBar seekBar = (SeekBar) ll.getChildAt(0);
		// setMax runs before setProgress so the persisted value is clamped to the new range rather
		// than the old one.
		seekBar.setMax(max);
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setProgress(getPersistedInt(defaultProgress));
		seekBar.setOnSeekBarChangeListener(this);
		MarkView markView = (MarkView) ll.getChildAt(1);
		markView.max = max;
		markView.add = add;
		markView.start = start;
		markView.leftText = minLabel;
		markView.rightText = maxLabel;
		markView.showText = useDefaultLabels;
		view.setPressed(true);
	}
}
