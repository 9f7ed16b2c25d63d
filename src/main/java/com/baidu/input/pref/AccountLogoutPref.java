/*
 * Preference that asks for confirmation and then logs the account out. A tap while logged in
 * passes the base double-click filter and shows a confirm/cancel alert through buildAlert. Confirm
 * reaches onClick with BUTTON_POSITIVE, which logs out, refreshes the login preference and writes
 * the option flags. Cancel has no effect, because this onClick ignores every other button.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;

/**
 * 帐号退出Preference，用于退出登录帐号
 */
public final class AccountLogoutPref extends AbsCustPref {
    /**
     * Equal from the constructor, so a tap is handled unless one of them changes.
     */
    private byte clickState = 0, expectedState;
    private Context mContext;

    public AccountLogoutPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        clickType = 5;
        expectedState = clickState;
    }

    public void updatePreferenceAccount() {
        final Context context = mContext;
        if (context instanceof PreferenceActivity) {
            PreferenceKeys keys = PreferenceKeys.getInstance();
            PreferenceActivity activityContext = (PreferenceActivity) context;
            AccountLoginPref loginPref = (AccountLoginPref)
                    activityContext.findPreference(keys.getValue(0));
            if (loginPref != null) {
                loginPref.updatePreferenceAccount();
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            logoutAccount();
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
            // When no account is logged in, the tap does nothing and no dialog appears.
            if (AccountManagerFactory.getManager().isLogin()) {
                // The title (index 20) and the message (index 70) both come from
                // StrGroup.infoNames; the last argument of 0 means there is no third button.
                buildAlert((byte) 20, StrGroup.infoNames[70],
                        R.string.bt_confirm, R.string.bt_cancel, 0);
            }
        }
    }
}
