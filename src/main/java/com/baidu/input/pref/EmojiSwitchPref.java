/*
 * Lets the user switch three emoji options together in a multi-choice dialog. handleClick loads
 * the three stored booleans into choiceStates, defaulting to false, true and true, and builds the
 * dialog over them. Each tick updates the array, and the confirm button writes all three values
 * back in one apply. The labels come from a string array, and the last label is dropped when
 * ARUtil reports no support, which hides the third option.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.aremotion.ARUtil;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EmojiSwitchPref extends AbsCustPref implements DialogInterface.OnMultiChoiceClickListener {
    private String[] itemLabels;
    /**
     * Indexed 0 to 2 in the order of the three preference keys; refilled on each click, so every
     * dialog starts from the stored values.
     */
    private boolean[] choiceStates;

    public EmojiSwitchPref(Context ctx, AttributeSet as) {
        super(ctx, as);
        choiceStates = new boolean[3];
    }

    @Override
    protected void handleClick() {
        IPreference pref = PreferenceManager.defaultPreference;
        choiceStates[0] = pref.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_INPUT), false);
        choiceStates[1] = pref.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_LX), true);
        choiceStates[2] = pref.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AREMOJI_CAND), true);
        itemLabels = Global.getAppContext().getResources().getStringArray(R.array.mix);
        // With the last label gone only two rows show, so choiceStates[2] keeps its loaded value
        // and is written back unchanged.
        if (!ARUtil.isSupported()) {
            List<String> labelList = new ArrayList<>(Arrays.asList(itemLabels));
            labelList.remove(labelList.size() - 1);
            itemLabels = labelList.toArray(new String[labelList.size()]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitle());
        builder.setMultiChoiceItems(itemLabels, choiceStates, this);
        builder.setPositiveButton(R.string.bt_confirm, this);
        builder.setNegativeButton(R.string.bt_cancel, null);
        Global.prefDialog = builder.create();
        Global.prefDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel has no listener, so it never reaches here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            IPreference pref = PreferenceManager.defaultPreference;
            // Nothing is written when no preference store exists; the labels are still dropped
            // below.
            if (pref != null) {
                pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_INPUT), choiceStates[0]);
                pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_EMOJI_ON_LX), choiceStates[1]);
                pref.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_AREMOJI_CAND), choiceStates[2]);
                pref.apply();
            }
        }
        itemLabels = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the row index, and it matches the choiceStates slot for that option.
        choiceStates[which] = isChecked;
    }
}
