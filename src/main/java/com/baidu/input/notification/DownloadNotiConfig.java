/*
 * Builds and rebuilds a download-progress notification from its state: 1 shows the start, 2 shows
 * progress, and 3 shows completion with the content text. When Global.intG exceeds 14, a single
 * reused Notification.Builder produces every state. Otherwise a RemoteViews notification is cached
 * in state 1 and updated in state 2, and a compat builder makes the finished one. Tap and delete
 * both open ImeUpdateActivity with the id and an action value.
 */
package com.baidu.input.notification;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.pub.Global;

/**
 * 下载进度通知类
 * 
 */
public class DownloadNotiConfig extends BaseNotiConfig {
    public interface DownloadNotificationListener {
        void handleAction(int action, Context context, DialogInterface.OnDismissListener dismissListener);
    }

    private String appName;
    private int state;
    private int progress;
    /**
     * Set in state 1 of the older path and reused by state 2, so updates change only the progress
     * text and bar.
     */
    private Notification cachedNotification;
    private boolean useSystemIcon;

    private DownloadNotificationListener listener;
    /**
     * Created once and kept, so the icon, ongoing flag and tap intent all come from the first
     * build.
     */
    private Notification.Builder notificationBuilder;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setListener(DownloadNotificationListener listener) {
        this.listener = listener;
    }

    public DownloadNotificationListener getListener() {
        return listener;
    }

    @Override
    protected void clearListener() {
        this.listener = null;
    }

    @Override
    protected Notification buildNotification(int notiId) {
       
    	  Context context = Global.getApplication();
        Intent updateIntent = new Intent(context, ImeUpdateActivity.class);
        // These extras identify the notification to ImeUpdateActivity; noti_action 0 is the value
        // used for a tap.
        updateIntent.putExtra("type", (byte) 18);
        updateIntent.setAction("com.baidu.input.notification.ACTION_DOWNLOADNOTIFICATION");
        updateIntent.putExtra("noti_action", 0);
        updateIntent.putExtra("id", notiId);
        PendingIntent updatePendingIntent = PendingIntent.getActivity(context,
                makeRequestCode(0, notiId), updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti = null;
        // Any state other than 1, 2 or 3 leaves noti null, and it is returned as null.
        if (Global.intG > 14) {
            switch (state) {
                case 1:
                    // The starting state passes progress 0, which buildProgressNotification skips,
                    // so no bar is drawn yet.
                    noti = buildProgressNotification(context.getResources()
                            .getString(R.string.now_downloading_text) + appName, progress + "%", 0,
                            false, updatePendingIntent);
                    break;
                case 2:
                    noti = buildProgressNotification(context.getResources()
                            .getString(R.string.now_downloading_text) + appName, progress + "%",
                            progress, false, updatePendingIntent);
                    break;
                case 3:
                    noti = buildProgressNotification(appName
                            + context.getResources().getString(R.string.download_finished),
                            content, -1, true, updatePendingIntent);
                    break;
            }
        }else{
            int icon = smallIcon;
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
					context);

            switch (state) {
            case 1:
                if (noti == null) {

                    if (useSystemIcon) {
                        icon = android.R.drawable.stat_sys_download;
                    }

                    // Cached here so the state 2 branch can update the same RemoteViews instead of
                    // recreating it.
                    noti = cachedNotification = new Notification(
                            icon,
                            context.getResources().getString(
                                            R.string.now_downloading_text)
                                    + appName, System.currentTimeMillis());
                }
                // Ongoing keeps the in-progress notification from being swiped away.
                noti.flags |= Notification.FLAG_ONGOING_EVENT;
                noti.contentView = new android.widget.RemoteViews(
                        context.getPackageName(), R.layout.status_progress);
                noti.contentView.setTextViewText(
                        R.id.status_title,
                        context.getResources().getString(
                                R.string.now_downloading_text)
                                + appName);
                noti.contentView.setOnClickPendingIntent(R.layout.status_progress,
                        updatePendingIntent);
                break;
            case 2:
                // Relies on state 1 having run first, so the cached notification already has its
                // status_progress content view.
                noti = cachedNotification;
                if (noti == null) {
                    if (useSystemIcon) {
                        icon = android.R.drawable.stat_sys_download;
                    }

                    noti = new Notification(
                            icon,
                            context.getResources().getString(
                                            R.string.now_downloading_text)
                                    + appName, System.currentTimeMillis());
                }
                noti.contentView.setTextViewText(R.id.status_description, progress + "%");
                // The bar's maximum is 100, so progress is a percentage: 40 fills 40 percent.
                noti.contentView.setProgressBar(R.id.status_progress_bar, 100, progress, false);
                noti.contentView.setOnClickPendingIntent(R.layout.status_progress,
                        updatePendingIntent);
                break;

            case 3:
            {
            	if(noti==null){
            		noti = cachedNotification;
            	}

            	if (useSystemIcon) {
            		icon = android.R.drawable.stat_sys_download_done;
            	}  
            	
            	// Completion is built fresh with the compat builder and auto-cancels on tap,
            	// rather than reusing the cached notification.
            	noti = nBuilder
            			.setSmallIcon(icon)
            			.setTicker(
            					appName
            					+ context.getResources().getString(
            							R.string.download_finished))
            							.setWhen(System.currentTimeMillis())
            							.setContentTitle(
            									appName
            									+ context.getResources()
            									.getString(
            											R.string.download_finished))
            											.setContentText(content).setContentIntent(updatePendingIntent)
            											.setAutoCancel(true).build();
            }
                
            }

        }
        // Tap and delete intents are set after the branches, so every non-null notification gets
        // them.
        if(noti!=null){
        	 noti.contentIntent = updatePendingIntent;
             Intent notiDeleteIntent = new Intent(context,
                     ImeUpdateActivity.class);

             notiDeleteIntent
                     .setAction("com.baidu.input.notification.ACTION_DOWNLOADNOTIFICATION");
             notiDeleteIntent.putExtra("type", (byte) 18);
             notiDeleteIntent.putExtra("noti_action", 50331648);
             notiDeleteIntent.putExtra("id", notiId);

             // The delete action value differs from the tap value 0, so makeRequestCode gives the
             // two PendingIntents separate codes and neither overwrites the other.
             noti.deleteIntent = PendingIntent.getActivity(context,
                     makeRequestCode(50331648, notiId), notiDeleteIntent,
                     PendingIntent.FLAG_UPDATE_CURRENT);
        }
       
        return noti;
    }

    /**
     * Keeps the id's low 24 bits and ORs in the action, so id 1002 with action 0 gives 1002.
     */
    private static final int makeRequestCode(int notificationAction, int notificationId) {
        return ((notificationId & 0x00ffffff) | notificationAction);
    }

    @TargetApi(14)
    private Notification buildProgressNotification(String title, String content, int progress,
            boolean completed, PendingIntent pIntent) {
        Application context = Global.getApplication();
        Notification notification;

        // Only the first call sets the icon, ongoing flag and tap intent; later calls reuse those
        // settings and change just the title, text and progress.
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(context);
            if (useSystemIcon) {
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            } else {
                // customizable icon
                notificationBuilder.setSmallIcon(smallIcon);
            }
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentIntent(pIntent);
        }

        // Completion switches to the done icon when system icons are used, allows auto-cancel and
        // forces progress to 100.
        if (completed) {
            if (useSystemIcon)
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            notificationBuilder.setAutoCancel(true);
            progress = 100; // Download completed
        }

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);

        // setProgress with proper arguments only if progress between 0 and 100
        if (0 < progress && progress <= 100) {
            // Reached only for values from 1 to 100: the start state's 0 leaves the bar as it was,
            // while completion's -1 has already been forced to 100.
            notificationBuilder.setProgress(100, progress, false);
        }

        notification = notificationBuilder.getNotification();
        return notification;
    }

	

}
