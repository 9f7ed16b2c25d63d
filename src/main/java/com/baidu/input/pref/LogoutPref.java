/*
 * Logout preference that asks for confirmation and then signs the user out. handleClick refreshes
 * network state and shows a confirmation alert only when an account is logged in. The positive
 * button runs logout, finishes the hosting activity and updates several option flags along with a
 * timestamp.
 */
package com.baidu.input.pref;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

public class LogoutPref extends AbsCustPref {
    
    /** 初始状态 **/
    private byte initialState = 0;
    /** 当前状态 **/
    private byte currentState;

    /**
     * 构造函数
     * @param context Context
     * @param attrs AttributeSet
     */
    public LogoutPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        // clickType is read by AbsCustPref, which decides how the click is routed to handleClick.
        clickType = 5;
        currentState = initialState;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Logout runs before the activity is finished. getContext() must be an Activity, or
            // the cast fails.
            logout();
            ((Activity) getContext()).finish();
            // When Global.option is null, the flag and timestamp updates are skipped, but logout
            // and finish have already happened.
            if (Global.option != null) {
                Global.option.setFlag(2554, true);
                Global.option.setFlag(2555, false);
                Global.option.setFlag(2556, false);
                // Stores the wall-clock time of this logout in milliseconds.
                Global.option.setLong((short) 2565, System.currentTimeMillis());
            }
        }
    }
    
    private final void logout() {
        AccountManagerFactory.getManager().logout();
    }
    
    @Override
    protected final void handleClick() {
        //只需处理初始状态
        if (initialState == currentState) {
            // Network state is refreshed before the login check, so the check runs against current
            // state.
            NetworkStateUtils.refreshNetworkState(Global.getAppContext());
    		NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
            // When no one is logged in, the click does nothing.
            if(AccountManagerFactory.getManager().isLogin()) {
                buildAlert(
                        (byte) 20, 
                        StrGroup.infoNames[70],
                        R.string.bt_confirm,R.string.bt_cancel,0);
            }
        }
    }
}
