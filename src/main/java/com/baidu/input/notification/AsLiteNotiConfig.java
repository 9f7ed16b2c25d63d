/*
 * Builds a custom-layout notification whose text always comes from the app_update_num string,
 * using a dark or light layout chosen by NotificationStyleDiscover. Tapping or dismissing it sends
 * an ACTION_ASLITENOTI intent to ImeIntentService carrying the id and an action value, so the
 * service can tell the two events apart.
 */
package com.baidu.input.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;

import com.baidu.input.ImeIntentService;
import com.baidu.input.R;
import com.baidu.input.ime.front.note.NotificationStyleDiscover;
import com.baidu.input.pub.Global;

public class AsLiteNotiConfig extends BaseNotiConfig {
    public interface ASliteNotiListener {
        void onAction(int action);
    }

    private ASliteNotiListener listener;

    private static String bgColorMethod = "setBackgroundColor";

    @Override
    protected void clearListener() {
    }

    @Override
    protected Notification buildNotification(int notiId) {
        Context context = Global.getApplication();
        Notification noti = new Notification();

        noti.icon = R.drawable.ad_noti_icon;
        noti.tickerText = this.ticker;
        // Any content set by the caller is replaced here.
        this.content = context.getString(R.string.app_update_num);
        String packageName = context.getPackageName();
        NotificationStyleDiscover styleDiscover = NotificationStyleDiscover
                .getInstance(context);
        boolean isDarkStyle;
        // Prepares a Looper for the calling thread, if it has none, before style detection runs.
        if (Looper.myLooper() == null)
            Looper.prepare();
        isDarkStyle = styleDiscover.isDarkStyle();
        
        int layoutId = isDarkStyle ? R.layout.noti_aslite_layout
                : R.layout.noti_aslite_layout_white;

        Intent notiActionIntent =
                new Intent(context, ImeIntentService.class);
        notiActionIntent
                .setAction("com.baidu.input.notification.ACTION_ASLITENOTI");
        notiActionIntent.putExtra("noti_action", 0);
        notiActionIntent.putExtra("id", notiId);
        // FLAG_CANCEL_CURRENT replaces any earlier tap intent with this request code, whereas the
        // delete intent below updates its extras in place.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                makeRequestCode(0, notiId), notiActionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        noti.contentIntent = pendingIntent;
        RemoteViews contentView = new RemoteViews(packageName, layoutId);
		contentView.setTextViewText(R.id.aslite_noti_tv, this.content);
		// Sets the root container's background colour to 0, which is fully transparent.
		contentView.setInt(R.id.noti_root_container, bgColorMethod, 0);

        noti.contentView = contentView;
        // Auto-cancel removes the notification when the user taps it.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        
        
        Intent notiDeleteIntent =
            new Intent(context, ImeIntentService.class);
	        notiDeleteIntent
	        .setAction("com.baidu.input.notification.ACTION_ASLITENOTI");
	        notiDeleteIntent.putExtra("id", notiId);
	        notiDeleteIntent.putExtra("noti_action", 50331648);
	        noti.deleteIntent = PendingIntent.getService(context, makeRequestCode(50331648, notiId), notiDeleteIntent,
	                PendingIntent.FLAG_UPDATE_CURRENT);
        return noti;
    }
    
    /**
     * Keeps the id's low 24 bits and ORs in the action: with action 0 and id 1001 the tap code is
     * 1001, and the delete action value gives a different code.
     */
    private static final int makeRequestCode(int notificationAction, int notificationId) {
        return ((notificationId & 0x00ffffff) | notificationAction);
    }
    public ASliteNotiListener getListener() {
        return listener;
    }

}
