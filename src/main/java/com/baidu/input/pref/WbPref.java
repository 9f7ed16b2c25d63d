/*
 * Lets the user choose one of the two ARRAY_WB_MODE entries in a single-choice dialog. The choice
 * is stored as 0 or 1 under PREF_KEY_WBMODE and copied into ImePref.key97Value, and the input core
 * is restarted. A confirmation then names the chosen mode. The stored value is read at
 * construction.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

public class WbPref extends Preference {
    private Context appContext;
    private int selectedMode;
    public WbPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadState(context);
    }

    public WbPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadState(context);
    }

    public WbPref(Context context) {
        super(context);
        loadState(context);
    }

    private void loadState(Context context) {
        appContext = context.getApplicationContext();
        // Any nonzero stored value maps to index 1; for example, 2 becomes 1.
        selectedMode = PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance()
                .getValue(PreferenceKeys.PREF_KEY_WBMODE), 0) != 0 ? 1 : 0;
    }

    @Override
    protected final void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getTitle());
        // The current mode is preselected, and tapping an entry applies it at once.
        builder.setSingleChoiceItems(R.array.ARRAY_WB_MODE, selectedMode,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        applyMode(which);
                    }
        });
        builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Global.currentDialog = builder.create();
        Global.currentDialog.show();
    }

    private void applyMode(int mode) {
        // Choosing the current mode skips storage and the restart but still shows the
        // confirmation.
        if (selectedMode != mode) {
            final int value;
            // Any index other than 1 is stored as 0.
            switch (mode) {
            case 1:
                value = 1;
                break;
            default:
                value = 0;
                break;
            }
            PreferenceManager.defaultPreference
                    .putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_WBMODE), value).apply();

            ImePref.key97Value = value;

            if (Global.imeCore != null) {
                // Holding the core's lock keeps other code synchronized on it from using the core
                // while it is closed and reset.
                synchronized (Global.imeCore) {
                    Global.closeImeCore();
                    Global.resetCangJie(appContext);
                }
            }

            this.selectedMode = mode;

            if (Global.option != null) {
                Global.option.addCount((short) 422);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        // mode indexes the same array the dialog showed, so it is always within range.
        builder.setMessage(String.format(appContext.getResources().getString(R.string.str_wb_wbsetsucess),
                appContext.getResources().getStringArray(R.array.ARRAY_WB_MODE)[mode]));
        builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This confirmation is not stored in Global.currentDialog.
        builder.create().show();
    }
}
