/*
 * Settings screen for the floating keyboard's opacity: two radio buttons choose automatic or
 * manual alpha, and a seek bar sets the manual value. onCreate checks the launch key and picks the
 * model, a new GameKeyBoardModel when opened from game mode and FloatModeManager's model
 * otherwise. init loads that model's mode and opacity into the views. Each change is written both
 * to ImePref fields and to the model, and the screen finishes whenever it stops.
 */
package com.baidu.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.gamekeyboard.model.GameKeyBoardModel;
import com.baidu.input.gamekeyboard.model.IFloatKeyBoardModel;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

public class ImeFloatModeActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private RadioButton autoAlphaRadio;
	private RadioButton manualAlphaRadio;
	private SeekBar alphaSeekBar;
	private ImageView alphaImageView;
	private boolean isAlphaAuto = false;
	private int alpha = 255;
	private IPreference preference;
	private IFloatKeyBoardModel floatKeyBoardModel;
	private boolean isGameMode = false;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any launch without the expected key extra finishes at once.
		if (getIntent().getIntExtra("key", 0) != 48424) {
			finish();
		} else {
			isGameMode = "game".equals(getIntent().getStringExtra("from"));
			// Game mode gets a new GameKeyBoardModel only when FloatModeManager's current model is
			// not already one.
			if (isGameMode && !( FloatModeManager.getModel() instanceof GameKeyBoardModel))
			{
				floatKeyBoardModel = new GameKeyBoardModel();
			} else {
				floatKeyBoardModel = FloatModeManager.getModel();
			}

			setContentView(R.layout.float_mode_setting);
			init();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init() {
		ImePref.load(this, true);
		isAlphaAuto = floatKeyBoardModel.isFloatEnabled();
		alpha = floatKeyBoardModel.getOpacity();
		preference = PreferenceManager.defaultPreference;
		// The null checks mean each view is looked up and given its listener once, even if init
		// runs again.
		if (autoAlphaRadio == null) {
			autoAlphaRadio = (RadioButton) findViewById(R.id.float_mode_alpha_auto);
			autoAlphaRadio.setOnCheckedChangeListener(this);
		}

		if (manualAlphaRadio == null) {
			manualAlphaRadio = (RadioButton) findViewById(R.id.float_mode_alpha_manual);
			manualAlphaRadio.setOnCheckedChangeListener(this);
		}

		if (alphaSeekBar == null) {
			alphaSeekBar = (SeekBar) findViewById(R.id.float_mode_alpha_seekbar);
			// Maps alpha 76 to 255 onto progress 0 to 100: 255 gives 100, 76 gives 0, and 166
			// gives 90 * 100 / 179 = 50.
			alphaSeekBar.setProgress((alpha - 76) * 100 / (255 - 76));
			alphaSeekBar.setOnSeekBarChangeListener(this);
		}

		if (alphaImageView == null) {
			alphaImageView = (ImageView) findViewById(R.id.float_mode_alpha_image);

			// setImageAlpha exists from API 16; older versions fall back to setAlpha.
			if (Global.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				alphaImageView.setImageAlpha(alpha);
			} else {
				alphaImageView.setAlpha(alpha);
			}
		}

		if (isAlphaAuto) {
			// Checking a radio fires onCheckedChanged, which sets the other radio, the seek bar's
			// enabled state and the model's mode.
			autoAlphaRadio.setChecked(true);
		} else {
			manualAlphaRadio.setChecked(true);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		case R.id.float_mode_alpha_auto:
			if (isChecked) {
				// The other button is unchecked directly; its own callback then arrives with
				// isChecked false and does nothing.
				manualAlphaRadio.setChecked(!isChecked);
				alphaSeekBar.setEnabled(false);
				ImePref.floatModeAlphaAuto = true;
				floatKeyBoardModel.setFloatEnabled(true);
			}
			break;
		case R.id.float_mode_alpha_manual:
			if (isChecked) {
				autoAlphaRadio.setChecked(!isChecked);
				alphaSeekBar.setEnabled(true);
				ImePref.floatModeAlphaAuto = false;
				floatKeyBoardModel.setFloatEnabled(false);
			}
			break;

		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The preference check means no change is applied before init has run.
		if (alphaImageView != null && preference != null) {
			// Inverse of the mapping in init: progress 50 gives 50 * 179 / 100 + 76 = 165, so
			// integer division can move a loaded value of 166 down by one.
			int alpa = (progress * (255 - 76) / 100 + 76);
			if (Global.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				alphaImageView.setImageAlpha(alpa);
			} else {
				alphaImageView.setAlpha(alpa);
			}

			ImePref.floatModeAlpha = alpa;
			floatKeyBoardModel.setOpacity(alpa);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on every stop means leaving the screen closes it instead of keeping it in the
		// back stack.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
