/*
 * Preference that shows the account's name and summary and opens the account login screen when
 * tapped while logged out. updatePreferenceAccount refreshes this entry and switches the logout
 * preference's layout to match the login state. The positive dialog branch logs out through
 * logoutAccount and then writes option flags and a timestamp. A tap passes the base double-click
 * filter, refreshes network state, and starts ImeAccountActivity only when Global.networkType is
 * not 0.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PrefUtil;

/**
 * 帐号登录级联Preference，用于显示用户名
 */
public final class AccountLoginPref extends AbsCustPref {
    /**
     * Both start equal from the constructor, so handleClick acts on a tap unless one of them is
     * changed.
     */
    private byte clickState = 0, expectedState;

    public AccountLoginPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickType = 5;
        expectedState = clickState;
    }

    public void updatePreferenceAccount() {
        // Index 0 selects the account entry whose display name and summary become this
        // preference's title and summary.
        final String displayName = PrefUtil.getDisplayName(0);
        final String summary = PrefUtil.getSummary(0);
        this.setTitle(displayName);
        this.setSummary(summary);
        this.setEnabled(true);
        // Keeps the logout entry's layout in step with the login state just displayed, including
        // right after a logout.
        refreshLogoutPref();
    }

    private void refreshLogoutPref() {
        final Context context = this.context;
        if (context instanceof PreferenceActivity) {
            PreferenceActivity activityContext = (PreferenceActivity) context;
            AccountLogoutPref logoutPref = (AccountLogoutPref)
                    activityContext.findPreference(
                            context.getResources().getString(R.string.pref_key_logout));
            if (logoutPref != null) {
                // The logout entry gets the pref_item_logout layout while logged in and the
                // pref_item_logout_unable layout otherwise.
                if (AccountManagerFactory.getManager().isLogin()) {
                    logoutPref.setLayoutResource(R.layout.pref_item_logout);
                } else {
                    logoutPref.setLayoutResource(R.layout.pref_item_logout_unable);
                }
            }
        }
    }

    /**
     * Replaces the base handler, so only the positive button acts here and a negative click does
     * not cancel linkHandler or networkReq.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            logoutAccount();
            // Global.option may be null; the three flags and the current time in milliseconds are
            // written only when it exists.
            if (null != Global.option) {
                Global.option.setFlag(2554, true);
                Global.option.setFlag(2555, false);
                Global.option.setFlag(2556, false);
                Global.option.setLong((short) 2565, System
                        .currentTimeMillis());
            }
        }
    }

    private final void logoutAccount() {
        AccountManagerFactory.getManager().logout();
        updatePreferenceAccount();
    }

    @Override
    protected final void handleClick() {
        if (clickState == expectedState) {
            NetworkStateUtils.refreshNetworkState(Global.getAppContext());
            NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
            if (!AccountManagerFactory.getManager().isLogin()) {
                // When networkType is 0, the network error toast is shown instead of opening
                // login.
                if (Global.networkType == 0) {
                    ToastUtil.showTextRes(Global.getAppContext(), R.string.network_err, Toast.LENGTH_SHORT);
                    return;
                }
                //登录
                ImeSubConfigActivity context = (ImeSubConfigActivity) getContext();
                Intent intent = new Intent();
                intent.setClass(context, ImeAccountActivity.class);
                context.fromSubPage = true;
                context.startActivity(intent);
            }
        }
    }
}
