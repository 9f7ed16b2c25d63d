/*
 * Binds to ImeForWebService and sends it int commands over a Messenger. bind must come first.
 * sendMessage does nothing until onServiceConnected has stored the Messenger, and onConnected
 * tells the owner when sending will work. unbind releases the binding and drops the callback.
 */
package com.baidu.input.ime.event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class WebBrowserHelper {
    private Context mContext;

    private Messenger messenger;

    /**
     * True only between onServiceConnected and a disconnect or unbind.
     */
    private boolean bound;

    /**
     * Records that bindService was called, so unbind calls unbindService at most once per bind.
     */
    private boolean bindRequested;

    private ICallBack callback;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messenger = new Messenger(service);
            bound = true;
            if (callback != null) {
                callback.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
            bound = false;
        }
    };

    public WebBrowserHelper(Context context, ICallBack callback) {
        mContext = context;
        this.callback = callback;
    }

    public void bind() {
        Intent intent = new Intent(mContext, ImeForWebService.class);

        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    public void sendMessage(int msg) {
        if(messenger != null && bound) {
            try {
                // Every message uses what 272 with the command in arg1. A RemoteException from a
                // dead service is ignored.
                Message msgObj = Message.obtain(null, 272);
                msgObj.arg1 = msg;
                messenger.send(msgObj);
            } catch (RemoteException e) {
            }
        }
    }

    public void unbind() {
        if(bindRequested) {
            bindRequested = false;
            mContext.unbindService(connection);
            // onServiceDisconnected is not delivered after unbindService, so the state is cleared
            // here. messenger stays set, but bound being false blocks sendMessage.
            callback = null;
            bound = false;
        }
    }

    public boolean isBound() {
        return bound;
    }

    public interface ICallBack {
        void onConnected();
    }
}
