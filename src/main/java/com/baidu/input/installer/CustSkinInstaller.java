/*
 * Handles the dialog of a custom skin: when its positive button is pressed in state 37, it opens
 * ImeUpdateActivity with the skin link in uri. The checkbox value, tracked in isChecked through
 * onCheckedChanged, is reported to CustThemeHandler.syncEdition91Status with true after that
 * launch and with false when the dialog is closed or cancelled.
 */
package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.theme.CustThemeHandler;

public class CustSkinInstaller extends AbsInstaller implements CompoundButton.OnCheckedChangeListener {
    private Context mContext;
    private String uri;
    private boolean isChecked;
    
    @Override
    protected boolean onButtonClick(int which) {
        boolean shouldDismiss = true;
        // Only this case returns false; every other button, or the positive button in any other
        // state, returns true.
        if (which == DialogInterface.BUTTON_POSITIVE  &&  state == 37) {
            launchUpdateActivity();
            CustThemeHandler.syncEdition91Status(mContext, true, isChecked);
            shouldDismiss = false;
        }
        return shouldDismiss;
    }
    
    @Override
    protected void onDialogClose(DialogInterface dialog, int witch) {
        CustThemeHandler.syncEdition91Status(mContext, false, isChecked);
        super.onDialogClose(dialog, witch);
    }
    
    @Override
    protected void onDialogCancel(DialogInterface dialog, int witch) {
        CustThemeHandler.syncEdition91Status(mContext, false, isChecked);
        super.onDialogCancel(dialog, witch);
    }
    
    private void launchUpdateActivity() {
        Intent intent = new Intent();
        intent.putExtra("type", (byte) 4 );
        intent.putExtra("dlink", uri);
        intent.putExtra("exhibit", false);
        intent.putExtra("ask", false);
        intent.putExtra("cust_skin", false);
        intent.setClass(mContext, ImeUpdateActivity.class);
        // NEW_TASK lets startActivity work when mContext is not an Activity, where the platform
        // would otherwise throw; CLEAR_TOP reuses an ImeUpdateActivity already on the stack by
        // clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void run() {
        if (running) {
            super.run();
        }
    }

    @Override
    protected void finish() {
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        isChecked = checked;
    }
    
    protected CustSkinInstaller(Context context, String uri) {
        super(context);
        mContext = context;
        this.uri = uri;
    }
};
