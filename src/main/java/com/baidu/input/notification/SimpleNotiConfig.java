/*
 * Builds a plain notification from the base fields: icon, title, content and ticker. Tapping and
 * dismissing each send an ACTION_SIMPLENOTIFICATION intent to ImeIntentService with the id and an
 * action value. The listener is only stored here, and it is dropped when the manager cancels or
 * cleans.
 */
package com.baidu.input.notification;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ImeIntentService;
import com.baidu.input.pub.Global;

public class SimpleNotiConfig extends BaseNotiConfig {

	public interface SimpleNotificationListener {
		void onAction(int action);
	}

	private SimpleNotificationListener listener;
	/**
	 * A value of -1 means no extra flags; any other value is ORed into the built notification's
	 * flags.
	 */
	private int flag = -1;


    /**
     * Keeps the id's low 24 bits and ORs in the action, so id 1001 with action 0 gives tap code
     * 1001, and the delete value gives another code.
     */
    private static final int makeRequestCode(int notificationAction, int notificationId) {
        return ((notificationId & 0x00ffffff) | notificationAction);
    }
    
	@SuppressLint("NewApi")
	@Override
	protected Notification buildNotification(int notiId) {

		Application context = Global.getApplication();

		Intent updateIntent = new Intent(context, ImeIntentService.class);
		updateIntent.setAction("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION");
		updateIntent.putExtra("noti_action", 0);
		updateIntent.putExtra("id", notiId);
		PendingIntent pIntent = PendingIntent.getService(context,  makeRequestCode(0,notiId), updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti;
		// Honeycomb and later use the framework builder; earlier versions use the support compat
		// builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 noti = new Notification.Builder(context)
	            .setSmallIcon(smallIcon)
	            .setContentTitle(title)
	            .setContentText(content)
	            .setContentIntent(pIntent)
	            .build();
		} else {
			noti = new NotificationCompat.Builder(context)
			.setSmallIcon(smallIcon)
			.setContentIntent(pIntent)
			.setContentTitle(title)
			.setContentText(content)
			.build();
		}
		
		// The ticker is set on the built notification rather than through either builder.
		noti.tickerText = ticker;	
		if (flag != -1) {
			noti.flags |= flag;
		}
		Intent notiDeleteIntent = new Intent(context,
				ImeIntentService.class);

		notiDeleteIntent
				.setAction("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION");
		notiDeleteIntent.putExtra("id", notiId);
		notiDeleteIntent.putExtra("noti_action", 50331648);

		noti.deleteIntent = PendingIntent.getService(context,
				makeRequestCode(50331648, notiId), notiDeleteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return noti;
	}

	@Override
	protected void clearListener() {
		this.listener = null;
	}

	public void setListener(SimpleNotificationListener listener) {
		this.listener = listener;
	}

	public SimpleNotificationListener getListener() {
		return listener;
	}

}
