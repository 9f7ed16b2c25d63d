/*
 * Receives screen, phone-state and close-system-dialogs broadcasts, packs each relevant one into a
 * Bundle with an action string and an integer flag, and forwards it to
 * FloatWindowManager.onSystemEvent. register must run first to set the context and config;
 * unRegister clears them, so any later callback is dropped in dispatchAction. The first
 * phone-state broadcast attaches a call-state listener, which reports only calls that started by
 * ringing.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 悬浮窗系统事件广播接收类
 *
 */
public class FloatWindowReceiver extends BroadcastReceiver {

    /**
     * True once the call-state listener is attached; unRegister detaches it and resets the flag.
     */
    private boolean phoneListening = false;
    private FloatWindowConfig config;
    private Context mContext;
    private static boolean homeKeyPressed = false;

    /**
     * Reports state codes equal to the TelephonyManager constants, which handler code 5 reads.
     * inCall is set on ringing, so offhook or idle without a prior ring is not reported; idle ends
     * the tracked call.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        private boolean inCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            int phoneState = Integer.MIN_VALUE;
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    phoneState = TelephonyManager.CALL_STATE_RINGING;
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (inCall) {
                        phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (inCall) {
                        phoneState = TelephonyManager.CALL_STATE_IDLE;
                        inCall = false;
                    }
                    break;
                default:
                    // ignore
                    break;
            }
            // mContext is null after unRegister, so callbacks arriving late are not forwarded.
            if (Integer.MIN_VALUE != phoneState && mContext != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "android.intent.action.PHONE_STATE");
                bundle.putInt("key_flag", phoneState);
                dispatchAction(mContext, bundle);
            }
        }
    };

    /**
     * register
     *
     * @param context
     */
    public void register(final Context context) {
        mContext = context;
        config = FloatWindowConfig.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("com.baidu.input.entry.launcer");
        // Only senders holding the given permission can deliver these broadcasts to this receiver.
        context.registerReceiver(this, filter, "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
    }

    /**
     * unregister
     *
     * @param context
     */
    public void unRegister(final Context context) {
        // Clearing the context and config first makes dispatchAction ignore anything still in
        // flight; the listener is detached only if it was attached.
        mContext = null;
        config = null;
        if (phoneListening) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening = false;
        }
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null == intent) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("android.intent.action.SCREEN_OFF".equals(action) || "android.intent.action.SCREEN_ON".equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_action", action);
            dispatchAction(context, bundle);
        } else if ("android.intent.action.PHONE_STATE".equals(action)) {
            if (!phoneListening) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                phoneListening = true;
            }
        } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
            // Maps the reason to the manager's handler codes: homekey to 3, recentapps to 6; any
            // other reason is ignored.
            int event = -1;
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                homeKeyPressed = true;
                event = 3;
            } else if ("recentapps".equals(reason)) {
                event = 6;
            }
            if (event != -1) {
                Bundle bundle = new Bundle();
                bundle.putString("key_action", action);
                bundle.putInt("key_flag", event);
                dispatchAction(context, bundle);
            }
        }
    }

    /**
     * Drops events when not registered or when config reports no system overlay is needed. The
     * flag defaults to -1 for screen on and off, which carry none.
     */
    private void dispatchAction(final Context context, final Bundle bundle) {
        if (null == bundle || null == mContext) {
            return;
        }
        if (null == config || !config.needsSystemOverlay()) {
            return;
        }
        final String action = bundle.getString("key_action");
        final int flag = bundle.getInt("key_flag", -1);
        if (!TextUtils.isEmpty(action)) {
            FloatWindowManager.getInstance(context).onSystemEvent(action, flag);
        }
    }
}
