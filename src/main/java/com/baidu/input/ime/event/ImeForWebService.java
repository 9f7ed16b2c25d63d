/*
 * Bound service that receives Messenger messages from a client. It rebroadcasts message 272 inside
 * the app as a local "voice_status" broadcast carrying arg1.
 */
package com.baidu.input.ime.event;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import android.support.v4.content.LocalBroadcastManager;

public class ImeForWebService extends Service {

    /**
     * The Handler is built on the thread that creates the service, so messages are handled on that
     * thread's looper.
     */
    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every other message code is ignored.
            if (msg.what == 272) {
                try {
                    Intent intent = new Intent("voice_status");
                    intent.putExtra("voice_status", msg.arg1);
                    // A local broadcast reaches only receivers registered in this app's process.
                    LocalBroadcastManager.getInstance(ImeForWebService.this).sendBroadcast(intent);
                } catch (Exception e) {

                }
            }
        }
    });


    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
