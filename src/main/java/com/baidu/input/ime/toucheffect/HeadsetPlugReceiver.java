/*
 * Broadcast receiver that maintains two static flags read by the touch effects. Each non-null
 * broadcast clears stateChanged, which makes the next key press or preview reconfigure sound.
 * headsetConnected is set to true unless the event shows the output is gone.
 */
package com.baidu.input.ime.toucheffect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.input.pub.Global;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    public static boolean headsetConnected = false;
    /**
     * False means a change has not been applied yet; AbsTouchEffect sets it back to true after
     * reconfiguring.
     */
    public static boolean stateChanged = false;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            try {
                // Before API 14 only the adapter on/off broadcast is handled here: off means no
                // headset, and any other state counts as connected.
                if (Global.sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                        BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    headsetConnected = true;
                    stateChanged = false;
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        headsetConnected = false;
                    }
                    return;
                }
            } catch (Throwable ignore) {
            }

            // Every other broadcast starts from connected. It clears only when the Bluetooth
            // headset profile reports disconnected, or when a plug event carries state 0.
            headsetConnected = true;
            stateChanged = false;

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (Global.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && adapter != null) {
                        int profile = BluetoothProfile.HEADSET;
                        int state = adapter.getProfileConnectionState(profile);
                        if (state == BluetoothProfile.STATE_DISCONNECTED) {
                            headsetConnected = false;
                        }
                    }
                } catch (Throwable ignore) {
                }


            } else if (action != null
                    && action.equals(Intent.ACTION_HEADSET_PLUG)
                    && intent.hasExtra("state")
                    && intent.getIntExtra("state", 0) == 0) {
                headsetConnected = false;
            }
        }
    }
}
