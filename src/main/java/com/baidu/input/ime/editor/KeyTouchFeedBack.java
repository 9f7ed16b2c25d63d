/*
 * Builds the touch-feedback settings panel: a radio group that picks the key sound effect, and two
 * seek bars for sound volume and vibration strength. The constructor inflates and adapts the
 * layout to the keyboard mode and theme, then calls init, which loads saved values into the
 * widgets. While the user edits, the listener callbacks keep touchEffectType and touchEffectVolume
 * current and play a short sound or vibration preview. saveSettings writes the widget state back
 * to preferences under the same keys init read from, and it runs when the host dialog is dismissed
 * or its positive button is clicked.
 */
package com.baidu.input.ime.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.util.ArrayList;

/**
 * KeyTouchFeedBack class, which manages the touch feedback.
 */
public final class KeyTouchFeedBack
        extends LinearLayout
        implements
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener,
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Root of the inflated feedback layout; the radio group is added inside it, and
     * setShownInBoard later looks up labels and buttons through it.
     */
    private RelativeLayout feedbackView;
    private SeekBar soundSeekBar;
    private SeekBar vibrateSeekBar;
    private RadioGroup effectRadioGroup;

    /**
     * Effect index, 0 to 4, kept in step with the checked radio button by getTouchEffectType and
     * checkEffectButton; it starts at 1, which is also the fallback when nothing matches.
     */
    private int touchEffectType = 1;
    /**
     * Preview volume, derived as 0.1 per seek-bar step, so step 5 gives 0.5; at zero no preview
     * sound is played.
     */
    private float touchEffectVolume;

    private ArrayList<TextView> labelViews = new ArrayList<TextView>();
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private boolean shownInBoard = false;
    /**
     * True only while init checks the saved button, so onCheckedChanged can tell that programmatic
     * check apart from a user tap.
     */
    private boolean checkingSaved = false;

    public KeyTouchFeedBack(Context context) {
        super(context);

        LayoutInflater lif = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RadioGroup view = (RadioGroup) lif.inflate(R.layout.sound_effect_list,
                null);
        TypefaceUtils.getInstance().applyTypefaceToGroup(view,
                "typefacename");

        feedbackView = (RelativeLayout) lif.inflate(R.layout.keytouch_feedback,
                null);
        // With a customized keymap, the compact layout or mini-map mode, the radio group goes into
        // the radioGroup_container; otherwise it goes into the sound-type root.
        LinearLayout layout = !(isKeymapCustomized() ||
                Global.isCompactLayout() ||
                Global.miniMapMode > 0)
                ? (LinearLayout) feedbackView
                .findViewById(R.id.keytouch_feedback_sound_type_root)
                : (LinearLayout) feedbackView
                        .findViewById(R.id.radioGroup_container);
        layout.addView(view);

        // In float or mini-map mode, each padding side is scaled by (secondShort - coolDownShort)
        // / keyboardWidthDefault using integer math; for example, padding 20 with a difference of
        // 540 and a default width of 1080 becomes 10.
        if (Global.isFloatMode() || Global.miniMapMode > 0) {
            int diff = (Global.secondShort - Global.coolDownShort);
            int paddingLeft = feedbackView.getPaddingLeft() * diff
                    / Global.keyboardWidthDefault;
            int paddingTop = feedbackView.getPaddingTop() * diff
                    / Global.keyboardWidthDefault;
            int paddingRight = feedbackView.getPaddingRight() * diff
                    / Global.keyboardWidthDefault;
            int paddingBottom = feedbackView.getPaddingBottom() * diff
                    / Global.keyboardWidthDefault;
            feedbackView.setPadding(paddingLeft, paddingTop,
                    paddingRight, paddingBottom);
        }

        soundSeekBar = (SeekBar) feedbackView.findViewById(R.id.sound_seekbar);
        vibrateSeekBar = (SeekBar) feedbackView
                .findViewById(R.id.vibrate_seekbar);
        effectRadioGroup = view;
        // Under the Huawei theme, each radio button and both seek bars get theme drawables whose
        // resource ids come from HuaweiUtils.getFlagValue. Each drawable is mutated so that state
        // changes on one widget do not leak into the others that share the same resource.
        if (HwTheme.isEnabled()) {
            // sound effect radio button
            int len = effectRadioGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                int id = HuaweiUtils.getFlagValue(1);
                Drawable dw = context.getResources().getDrawable(id)
                        .mutate();
                StateListDrawable drawable = (StateListDrawable) dw;
                ((RadioButton) effectRadioGroup.getChildAt(i))
                        .setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                        null, null);
            }
            // sound size seekbar
            Drawable dwThumbS = context.getResources()
                    .getDrawable(HuaweiUtils.getFlagValue(2)).mutate();
            Drawable dwProgessS = context.getResources()
                    .getDrawable(HuaweiUtils.getFlagValue(3)).mutate();
            soundSeekBar.setThumb(dwThumbS);
            soundSeekBar.setProgressDrawable(dwProgessS);
            // vibrate size seekbar
            Drawable dwThumbV = context.getResources()
                    .getDrawable(HuaweiUtils.getFlagValue(2)).mutate();
            Drawable dwProgessV = context.getResources()
                    .getDrawable(HuaweiUtils.getFlagValue(3)).mutate();
            vibrateSeekBar.setThumb(dwThumbV);
            vibrateSeekBar.setProgressDrawable(dwProgessV);
        }
        // The skin button is shown only when the keymap carries its own sound. The acg button
        // below is shown only in the compact layout. checkEffectButton may still make either one
        // visible if it is the saved choice.
        effectRadioGroup.findViewById(R.id.bt_skin).setVisibility(
                (isKeymapCustomized()) ?
                        RadioButton.VISIBLE :
                        RadioButton.GONE);

        if (Global.isCompactLayout()) {
            effectRadioGroup.findViewById(R.id.bt_acg).setVisibility(
                    RadioButton.VISIBLE);
        } else {
            effectRadioGroup.findViewById(R.id.bt_acg).setVisibility(
                    RadioButton.GONE);
        }
        // Listeners are attached before init runs, so the saved values that init sets also reach
        // these callbacks.
        effectRadioGroup.setOnCheckedChangeListener(this);
        soundSeekBar.setOnSeekBarChangeListener(this);
        vibrateSeekBar.setOnSeekBarChangeListener(this);

        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(feedbackView);
        init();
    }

    /**
     * When shown inside the keyboard, labels and radio buttons have their text size and right
     * padding scaled by the keyboard width over the default width, with a floor of 0.8. For
     * example, 540 / 1080 = 0.5 is raised to 0.8. Under a non-default theme they also take the
     * pressed color.
     */
    public void setShownInBoard(boolean shown) {
        shownInBoard = shown;
        if (shown) {
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.label_radio));
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.label_seekbar_sound));
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.small));
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.big));
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.label_seekbar_vibrate));
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.vibrate_small));
            labelViews.add((ImeTextView) feedbackView.findViewById(R.id.vibrate_big));

            float ratio =
                    Math.max((float) (Global.keyboardRight - Global.keyboardLeft) / Global.keyboardWidthDefault
                            , 0.8f);
            for (int i = 0; i < labelViews.size(); i++) {
                labelViews.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        labelViews.get(i).getTextSize() * ratio);
                if (needsCustomTextColor()) {
                    labelViews.get(i).setTextColor(ThemeColors.computePressedColor());
                }
            }

            radioButtons.add((RadioButton) feedbackView.findViewById(R.id.bt_default));
            radioButtons.add((RadioButton) feedbackView.findViewById(R.id.bt_allegro));
            radioButtons.add((RadioButton) feedbackView.findViewById(R.id.bt_tum));
            radioButtons.add((RadioButton) feedbackView.findViewById(R.id.bt_skin));
            radioButtons.add((RadioButton) feedbackView.findViewById(R.id.bt_acg));

            for (int i = 0; i < radioButtons.size(); i++) {
                radioButtons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        radioButtons.get(i).getTextSize() * ratio);
                radioButtons.get(i).setPadding(0, 0,
                        (int) (radioButtons.get(i).getPaddingRight() * ratio), 0);

                if (needsCustomTextColor()) {
                    radioButtons.get(i).setTextColor(ThemeColors.computePressedColor());
                }
            }
        }
    }

    private boolean needsCustomTextColor() {
        return !ServiceLocator3.getState().isDefaultTheme();
    }

    /**
     * Chooses the same key as getVolumeDataKey, so what saveSettings writes is what init reads
     * back. Skin and acg volumes default to step 5; the plain key defaults to 0.
     */
    private int readVolumePref(IPreference pref) {
        return !isKeymapCustomized() ?
                (Global.isCompactLayout() ?
                        pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV_ACG), 5) :
                        pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV), 0)) :
                pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV_SKIN), 5);
    }

    private String getVolumeDataKey() {
        return !isKeymapCustomized() ?
                (Global.isCompactLayout() ?
                        PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV_ACG) :
                        PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV)) :
                PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYWAV_SKIN);
    }

    /**
     * Vibration uses the skin key whenever KeymapLoader.themeMode is not -1; readVibratePref must
     * make the same choice.
     */
    private String getVibrateDataKey() {
        return KeymapLoader.themeMode != -1
                ? PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE_SKIN)
                : PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE);
    }

    /**
     * function to init read setting value
     */
    public final void init() {
        // If defaultPreference is null, both bars start at 0 and touchEffectType keeps its current
        // value.
        int soundVolume = 0;
        IPreference pref = PreferenceManager.defaultPreference;
        if (pref != null) {
            soundVolume = readVolumePref(pref);
            touchEffectType = SoundUtils.getSoundType();
            touchEffectVolume = 0.1f * soundVolume;
        }
        // Both bars run 0 to 9, giving ten steps; saveSettings stores the raw step.
        soundSeekBar.setMax(9);
        soundSeekBar.setProgress(soundVolume);
        checkingSaved = true;
        checkEffectButton(touchEffectType);
        checkingSaved = false;

        int vibrateVolume = 0;
        if (pref != null) {
            vibrateVolume = readVibratePref(pref);
        }
        vibrateSeekBar.setMax(9);
        vibrateSeekBar.setProgress(vibrateVolume);
    }

    /**
     * The key choice must match getVibrateDataKey. When themeMode is not -1 it is also the
     * default.
     */
    private int readVibratePref(IPreference pref) {
        return KeymapLoader.themeMode != -1
                ? pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE_SKIN), KeymapLoader.themeMode)
                : pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE), 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The listener is attached before init, so checking the saved button in init also lands
        // here. The checkingSaved flag keeps that call from playing a preview.
        touchEffectType = getTouchEffectType();
        // A preview plays only for a user-driven change and only when the volume is above zero, so
        // a silent setting makes no sound on selection.
        if (!checkingSaved && Float.compare(touchEffectVolume, 0) > 0) {
            TouchEffectFactory.getEffect(touchEffectType)
                    .playSound(getContext(), touchEffectVolume);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags trigger a preview; the setProgress calls made by init arrive with
        // fromUser false and are ignored here.
        switch (seekBar.getId()) {
            case R.id.sound_seekbar:
                if (0 <= progress && fromUser) {
                    // Any exception from playing the preview is swallowed, but touchEffectVolume
                    // has already been updated before playback.
                    try {
                        touchEffectVolume = 0.1f * progress;
                        if (Float.compare(touchEffectVolume, 0) > 0) {
                            TouchEffectFactory.getEffect(touchEffectType)
                                    .playSound(getContext(), touchEffectVolume);
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                break;
            case R.id.vibrate_seekbar:
                if (0 <= progress && fromUser) {
                    // Vibration length is 10 ms per step, so step 9 vibrates for 90 ms and step 0
                    // asks for 0 ms.
                    long delay = 10 * progress;
                    Vibrator v = (Vibrator) getContext().getSystemService(
                            Context.VIBRATOR_SERVICE);
                    v.vibrate(delay);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the effect index to its button: 0 default, 1 allegro, 2 tum, 3 skin, 4 acg. Any other
     * value checks nothing.
     */
    private void checkEffectButton(int type) {
        if (effectRadioGroup == null) {
            return;
        }
        int checkId = -1;
        switch (type) {
            case 0:
                checkId = R.id.bt_default;
                break;
            case 1:
                checkId = R.id.bt_allegro;
                break;
            case 2:
                checkId = R.id.bt_tum;
                break;
            case 3:
                checkId = R.id.bt_skin;
                break;
            case 4:
                checkId = R.id.bt_acg;
                break;
            default:
                break;
        }

        if (-1 != checkId) {
            ((RadioButton) effectRadioGroup.findViewById(checkId))
                    .setChecked(true);
            // Forcing the checked button visible keeps a saved choice on screen even when the
            // constructor hid that button, for example a saved type 3 after the keymap's custom
            // sound is gone.
            effectRadioGroup.findViewById(checkId).setVisibility(
                    RadioButton.VISIBLE);
        }
    }

    /**
     * Inverse of checkEffectButton; no group, no checked button or an unknown id all yield 1.
     */
    private int getTouchEffectType() {
        if (effectRadioGroup == null) {
            return 1;
        }
        switch (effectRadioGroup.getCheckedRadioButtonId()) {
            case R.id.bt_default:
                return 0;
            case R.id.bt_allegro:
                return 1;
            case R.id.bt_tum:
                return 2;
            case R.id.bt_skin:
                return 3;
            case R.id.bt_acg:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * A keymap counts as customized only when a root stylesheet is loaded and it flags a sound
     * change.
     */
    private boolean isKeymapCustomized() {
        return (KeymapLoader.rootCss != null) && KeymapLoader.rootCss.hasSoundChange;
    }

    /**
     * Persists both bar positions and mirrors them into the ImePref fields. SoundUtils is updated
     * only when the chosen type differs from its current one. The effect factory is reconfigured
     * afterward even when no preference store exists.
     */
    public void saveSettings() {
        IPreference pref = PreferenceManager.defaultPreference;
        if (pref != null) {
            String key = getVolumeDataKey();
            int progress = soundSeekBar.getProgress();
            pref.putInt(key, progress);
            ImePref.soundLevel = (byte) progress;

            ImePref.soundType = touchEffectType;
            if (touchEffectType != SoundUtils.getSoundType()) {
                SoundUtils.setSoundType(ImePref.soundType);
            }
            key = getVibrateDataKey();
            progress = vibrateSeekBar.getProgress();
            pref.putInt(key, progress);
            ImePref.vibrateLevel = (byte) progress;
            // apply commits all the puts made above in one batch.
            pref.apply();
        }
        TouchEffectFactory.getInstance().configure(getContext(), false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog saves the current widget state no matter which button, if any,
        // closed it.
        saveSettings();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves here; other buttons rely on the dismiss path.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveSettings();
        }
    }
}
