/*
 * Builds the keyboard-menu adjustment panel for a dialog, reusing one layout for three settings
 * chosen by setMenuFunction: key sound volume with touch-effect type, vibration strength, and
 * candidate font size. setMenuFunction must be called before the widgets fire events, since the
 * checkbox and seek bar listeners switch on menuFunction and a switch on a null enum throws. While
 * the dialog is open, the listeners preview each change by playing a sound, vibrating or resizing
 * a sample word. Nothing is stored until onClick gets the positive button; it writes preferences
 * or the font-size setting and then resets the IME service state, and onDismiss pauses the sound
 * effect.
 */
package com.baidu.input.ime.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.IFontSizeSetting;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

public final class MenuDialogLayout extends LinearLayout implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
		CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Preview volume as a fraction, the seek bar step times 0.1, so step 5 gives 0.5; previews
	 * play only while it is above zero.
	 */
	private float volumeScale;
	private MenuFunction menuFunction;
	private TextView previewView;
	private TextView wordView;
	private TextView radioLabel;
	private TextView seekBarLabel;
	private RadioGroup radioGroup;
	private CheckBox defaultSizeBox;
	private SeekBar sizeSeekBar;

	private TextView smallLabel;
	private TextView bigLabel;
	/**
	 * Touch-effect index 0 to 3 matching the radio buttons; it starts at 1, which is also the
	 * fallback when no type is stored.
	 */
	private int touchEffectType = 1;
	/**
	 * Chosen once per instance from the layout mode; it supplies the current, default and stored
	 * size and turns a seek bar step into a cell height.
	 */
	private IFontSizeSetting fontSizeSetting = Global.isCompactLayout() ? new AcgFontSizeSetting()
			: new ClassicFontSizeSetting();
	/**
	 * Last cell height computed from the seek bar, applied to the sample word as its text size.
	 */
	private short fontSize;

	public MenuDialogLayout(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as this view's only child, so this LinearLayout
		// just centers it horizontally.
		View view = inflater.inflate(R.layout.gear_adjustment, null);

		previewView = (TextView) view.findViewById(R.id.preview);
		wordView = (TextView) view.findViewById(R.id.show_word);
		radioLabel = (TextView) view.findViewById(R.id.label_radio);
		seekBarLabel = (TextView) view.findViewById(R.id.label_seekbar);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		// The skin sound choice is shown only when the current skin provides its own sounds.
		radioGroup.findViewById(R.id.bt_skin)
				.setVisibility(isSkinSupported() ? VISIBLE : GONE);
		defaultSizeBox = (CheckBox) view.findViewById(R.id.default_size);
		sizeSeekBar = (SeekBar) view.findViewById(R.id.candsize_seekbar);

		smallLabel = (TextView) view.findViewById(R.id.small);
		bigLabel = (TextView) view.findViewById(R.id.big);
		radioGroup.setOnCheckedChangeListener(this);
		defaultSizeBox.setOnCheckedChangeListener(this);
		sizeSeekBar.setOnSeekBarChangeListener(this);
		setGravity(Gravity.CENTER_HORIZONTAL);

		this.addView(view);
	}

	/**
	 * The skin key defaults to 5 and the plain key to 0, so a skin with sounds starts audible
	 * while the plain setting starts silent.
	 */
	private int readVolumeValue(IPreference defaultPreference) {
		if (!isSkinSupported()) {
			int defaultValue = 0;
			return defaultPreference.getInt(
					PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYWAV), defaultValue);
		} else {
			int defaultValue = 5;
			return defaultPreference.getInt(
					PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYWAV_SKIN), defaultValue);
		}
	}

	/**
	 * Uses the same test as readVolumeValue, so a saved level is read back from the key it was
	 * written to.
	 */
	private String getVolumeDataKey() {
		if (!isSkinSupported()) {
			return PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYWAV);
		} else {
			return PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_KEYWAV_SKIN);
		}
	}

	/**
	 * Uses the same theme-mode test as readVibrateValue, keeping the read and write keys paired.
	 */
	private String getVibrateDataKey() {
		if (KeymapLoader.themeMode != -1) {
			return PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VIBRATE_SKIN);
		} else {
			return PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VIBRATE);
		}
	}

	/**
	 * Shows only the widgets the chosen function needs and loads the seek bar from its stored
	 * value; marks 6 and 7 label vibration, 8 and 9 label sound and font size. Without a default
	 * preference, sound and vibration start at step 0 and the touch effect keeps its current
	 * value.
	 */
	public final void setMenuFunction(MenuFunction menuFunction) {
		this.menuFunction = menuFunction;

		String[] marks = getResources().getStringArray(R.array.MARKS);

		// Radio controls are hidden first and shown again only for sound.
		radioLabel.setVisibility(View.GONE);
		seekBarLabel.setVisibility(View.GONE);
		radioGroup.setVisibility(View.GONE);

		int value = 0;

		IPreference defaultPreference = PreferenceManager.defaultPreference;

		switch (this.menuFunction) {
		case CLICK_INDEX_SOUND:
			radioLabel.setVisibility(View.VISIBLE);
			seekBarLabel.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.VISIBLE);

			defaultSizeBox.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);
			wordView.setVisibility(View.GONE);

			if (defaultPreference != null) {
				value = readVolumeValue(defaultPreference);
				touchEffectType = defaultPreference.getInt(
						PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT), touchEffectType);
				// Kept in step with the seek bar so a radio change previews at the stored volume,
				// e.g. a stored 7 gives 0.7.
				volumeScale = value * 0.1f;
			}
			// Ten steps, 0 to 9; onClick stores the step itself.
			sizeSeekBar.setMax(9);
			sizeSeekBar.setProgress(value);
			smallLabel.setText(marks[8]);
			bigLabel.setText(marks[9]);
			selectRadioForEffect(touchEffectType);

			break;
		case CLICK_INDEX_VIBRATE:
			previewView.setVisibility(View.GONE);
			wordView.setVisibility(View.GONE);
			defaultSizeBox.setVisibility(View.GONE);
			if (defaultPreference != null)
				value = readVibrateValue(defaultPreference);
			sizeSeekBar.setMax(9);
			sizeSeekBar.setProgress(value);

			smallLabel.setText(marks[6]);
			bigLabel.setText(marks[7]);
			break;
		case CLICK_INDEX_FONTSIZE:
			wordView.setVisibility(View.VISIBLE);
			defaultSizeBox.setVisibility(View.VISIBLE);
			smallLabel.setText(marks[8]);
			bigLabel.setText(marks[9]);
			// Seven steps, 0 to 6; the step is passed straight to computeCellHeight.
			sizeSeekBar.setMax(6);
			sizeSeekBar.setProgress(fontSizeSetting.getSize());
			defaultSizeBox.setChecked(fontSizeSetting.isDefaultSize());
			break;
		default:
			break;
		}
	}

	/**
	 * When themeMode is set, it serves as the default under its own key.
	 */
	private int readVibrateValue(IPreference defaultPreference) {
		if (KeymapLoader.themeMode != -1) {
			return defaultPreference.getInt(
					PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VIBRATE_SKIN),
					KeymapLoader.themeMode);
		} else {
			return defaultPreference.getInt(
					PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_VIBRATE), 0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int i) {
		// Reads the type from the checked button rather than the id argument, then previews it at
		// the current volume; a volume of zero plays nothing.
		touchEffectType = getTouchEffectType();
		if (Float.compare(volumeScale, 0) > 0) {
			TouchEffectFactory.getEffect(touchEffectType).playSound(getContext(),
					volumeScale);
		}
	}

	/**
	 * Acts only for the default-size box in font mode: checking it moves the seek bar to the
	 * default step, and both checking and unchecking recompute the sample size from the current
	 * step.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton compoundButton,
			boolean isChecked) {
		switch (menuFunction) {
		case CLICK_INDEX_FONTSIZE:
			if (isChecked) {
				sizeSeekBar.setProgress(fontSizeSetting.getDefaultSize());
			}
			fontSize = fontSizeSetting.computeCellHeight(
					sizeSeekBar.getProgress());
			wordView.setTextSize((float)fontSize);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (menuFunction) {
		case CLICK_INDEX_SOUND:
			if (fromUser) {
				// Each step is a tenth of full volume, so step 9 previews at 0.9.
				float scale = progress * 0.1f;
				// Errors from playing the preview are swallowed, so dragging goes on.
				try {
					volumeScale = scale;
					if (Float.compare(volumeScale, 0) > 0) {
						TouchEffectFactory.getEffect(
										touchEffectType).playSound(
								getContext(), volumeScale);
					}
				} catch (Exception e) {

				}
			}
			break;
		case CLICK_INDEX_VIBRATE:
			// Vibrates for the step times 10 ms as a preview, e.g. step 4 for 40 ms; step 0 and
			// changes not made by the user do nothing.
			if (progress > 0 && fromUser) {
				((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(progress * 10);
			}
			break;
		case CLICK_INDEX_FONTSIZE:
			// Moving off the default step unchecks the box, so the box stays checked only while
			// the default step is chosen; this also runs for programmatic changes.
			if (sizeSeekBar.getProgress() != fontSizeSetting.getDefaultSize())
				defaultSizeBox.setChecked(false);
			fontSize = fontSizeSetting.computeCellHeight(
					sizeSeekBar.getProgress());
			wordView.setTextSize((float)fontSize);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Checks the radio button for a stored type; types outside 0 to 3 leave the group unchanged.
	 */
	private void selectRadioForEffect(int type) {
		if (radioGroup == null)
			return;

		int id;

		switch (type) {
		case 0:
			id = R.id.bt_default;
			break;
		case 1:
			id = R.id.bt_allegro;
			break;
		case 2:
			id = R.id.bt_tum;
			break;
		case 3:
			id = R.id.bt_skin;
			break;
		default:
			id = -1;
			break;
		}
		if (-1 != id) {
			// The listener is detached while checking so that restoring a saved choice plays no
			// preview, then attached again.
			radioGroup.setOnCheckedChangeListener(null);
			((RadioButton) radioGroup.findViewById(id))
					.setChecked(true);
			radioGroup.setOnCheckedChangeListener(this);
			((RadioButton) radioGroup.findViewById(id))
					.setVisibility(VISIBLE);
		}
	}

	/**
	 * Inverse of selectRadioForEffect; with no known button checked it returns 1.
	 */
	private int getTouchEffectType() {
		int type = 1;

		if (radioGroup == null)
			return type;

		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.bt_allegro:
			type = 1;
			break;
		case R.id.bt_tum:
			type = 2;
			break;
		case R.id.bt_default:
			type = 0;
			break;
		case R.id.bt_skin:
			type = 3;
			break;
		}
		return type;
	}

	/**
	 * True only when the root style sheet is loaded and marks a sound change.
	 */
	private boolean isSkinSupported() {
		return KeymapLoader.rootCss != null && KeymapLoader.rootCss.hasSoundChange;
	}

	@Override
	public final void onClick(DialogInterface d, int which) {
		// Any button other than the positive one saves nothing.
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;

		// Sound and vibration share one path: the seek bar step is stored under the key chosen by
		// the same rule used for reading, and copied as a byte into the in-memory ImePref fields.
		switch (menuFunction) {
		case CLICK_INDEX_SOUND:
		case CLICK_INDEX_VIBRATE:
			IPreference preference = PreferenceManager.defaultPreference;
			if (preference != null) {
				String key = menuFunction == MenuFunction.CLICK_INDEX_VIBRATE ? getVibrateDataKey()
						: getVolumeDataKey();
				int value = sizeSeekBar.getProgress();
				preference.putInt(key, value);
				if (menuFunction == MenuFunction.CLICK_INDEX_SOUND) {
					ImePref.soundLevel = (byte) value;
					ImePref.soundType = touchEffectType;
					preference.putInt(PreferenceKeys.getInstance().getKey(PreferenceKeys.PREF_KEY_TYPETOUCHEFFECT),
							ImePref.soundType);
				} else {
					ImePref.vibrateLevel = (byte) value;
				}
				// One apply covers the level and, for sound, the effect type.
				preference.apply();
			}
			break;
		case CLICK_INDEX_FONTSIZE:
			// The font size is saved by the setting object itself.
			fontSizeSetting.setSize(sizeSeekBar.getProgress());
			break;
		default:
			break;
		}

		// Runs after every positive click, whichever function was shown, and is skipped only when
		// no IME service exists.
		if (Global.imeService != null)
			Global.imeService.resetSysState();
	}

	@Override
	public void onDismiss(DialogInterface d) {
		// Stops a sound preview that may still be playing; the other functions have nothing to
		// pause.
		if (menuFunction == MenuFunction.CLICK_INDEX_SOUND)
			TouchEffectFactory.getCurrent().pause();

	}

}
