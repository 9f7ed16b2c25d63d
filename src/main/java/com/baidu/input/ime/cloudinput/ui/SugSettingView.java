/*
 * Shows a settings panel for suggestions. It holds a checkbox bound to the local suggestion switch
 * preference, the source logo and label taken from the cloud requester's suggestion whitelist, and
 * a finish button. Toggling the checkbox changes only the view. Pressing finish saves the state,
 * tells the dismiss listener, and either dismisses the whole suggestion bar or hides this panel.
 * Touches on the panel itself are consumed.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

public class SugSettingView extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private SugMoreView moreView;
    protected CompoundButton allowCheckBox;
    protected final IPreference preferences;
    /**
     * Receives the checkbox state right after it has been saved.
     */
    protected OnDismissListener dismissListener;

    public interface OnDismissListener {
        public void onDismiss(boolean cloudInputEnableState);
    }

    /**
     * Saves the checkbox state and copies it into ImePref.key223Enabled, so the in-memory flag
     * matches without rereading preferences. Unchecked dismisses the whole sug bar; checked only
     * hides this settings view.
     */
    protected void finish() {
        if (preferences != null && allowCheckBox != null) {
            preferences.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SUG_LOCAL_SWITCH), allowCheckBox.isChecked());
            preferences.apply();
            ImePref.key223Enabled = allowCheckBox.isChecked();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(allowCheckBox.isChecked());
        }
        if (moreView != null) {
            if (!allowCheckBox.isChecked()) {
                moreView.barView.dismissAll();
            } else {
                moreView.barView.hideSettingView();
            }
        }
    }

    public SugSettingView(Context context, OnDismissListener dis) {
        super(context);
        this.mContext = context;
        this.dismissListener = dis;
        // The same store that finish writes to, so reopening the panel shows the last saved
        // choice.
        this.preferences = PreferenceManager.defaultPreference;
        setupViews();
    }

    public void setupViews() {
        inflate(mContext, R.layout.sug_setting, this);

        allowCheckBox = (CompoundButton) findViewById(R.id.checkbox_allow_sug);
        Button button = (Button) findViewById(R.id.btn_sug_set_finish);
        // A missing key reads as true, so suggestions stay on until the user unchecks them and
        // presses finish.
        boolean allow = preferences.getBoolean(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_SUG_LOCAL_SWITCH), true);
        allowCheckBox.setChecked(allow);
        // Only a click listener is registered, so a toggle stays in the view until finish saves
        // it.
        allowCheckBox.setOnClickListener(this);

        button.setTypeface(TypefaceUtils.getInstance().getTypeface());

        // The logo is looked up by SugAction.sourceId and type and shows the sug_logo placeholder
        // while it loads; when no URL is found, the icon from the layout stays.
        String logoUrl = Global.imeService.cloudRequester.getSugWhiteList()
                .getSourceName(SugAction.sourceId, SugAction.type);
        if (logoUrl != null) {
            ImageOption options = new ImageOption.Builder()
                    .placeholder(R.drawable.sug_logo)
                    .build();
            ImageLoader.with(Global.imeService)
                    .load(logoUrl)
                    .options(options)
                    .into((ImageView) findViewById(R.id.sug_source_icon));
        }
        // The label uses the same lookup; a null result keeps the layout's text.
        String copyright = Global.imeService.cloudRequester.getSugWhiteList()
                .getSourceLabel(SugAction.sourceId, SugAction.type);
        if (copyright != null) {
            ((ImeTextView) findViewById(R.id.sug_source_text)).setText(copyright);
        }

        button.setOnClickListener(this);
        // Returning true consumes every touch on the panel, so it does not pass to the views
        // behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == allowCheckBox) {
            allowCheckBox.setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_sug_set_finish:
                finish();
                break;
        }
    }

    /**
     * Drops the reference to the checkbox, while the inflated children stay attached.
     */
    public void clear() {
        if (allowCheckBox != null) {
            allowCheckBox = null;
        }
    }
}
