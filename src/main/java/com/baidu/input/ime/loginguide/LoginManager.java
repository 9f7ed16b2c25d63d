/*
 * Runs as a background thread. While holding the core monitor, it asks the core for a count with
 * command 30 and stores it in loginCount. When the count is above 100 it posts notification id 1
 * unless option flag 2555 is set, and the notification opens ImeUpdateActivity with type 25. In
 * the same case it sets logoDescription unless flag 2556 is set. clearLoginPrompt undoes the
 * prompt: it can launch the same activity with type 26, cancels notification id 1 and clears
 * logoDescription.
 */
package com.baidu.input.ime.loginguide;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class LoginManager extends Thread{
    private Context ctx = null;
    public LoginManager(Context ctx) {
        this.ctx = ctx;
    }
    /**
     * Static and shared: written by run and readable from anywhere, with no lock on reads.
     */
    public static int loginCount = 0;
    public static String logoDescription;

    /**
     * Cancels the same notification id, 1, that run posts.
     */
    public static void clearLoginPrompt(Context context, boolean hasVbsPop) {
        if (hasVbsPop) {
            Intent updateIntent = new Intent();
            updateIntent.putExtra("type", (byte) 26);
            updateIntent.setClass(context, ImeUpdateActivity.class);
            context.startActivity(updateIntent);
        }
        
        NotificationManager notificationManager = (NotificationManager) 
                                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        logoDescription = null;
    }
    
    @Override
    public void run() {
        synchronized(Global.imeCore) {
            loginCount = Global.imeCore.PlFindUsWord("", 30);
            // Strictly above 100: a count of exactly 100 posts nothing.
            if (loginCount > 100) {
                if (Global.option != null && !Global.option.getFlag(2555)) {
                    // 发notification
                    NotificationManager notificationManager = (NotificationManager) 
                                                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    CharSequence tickerText = ctx.getResources().
                                               getString(R.string.login_des, loginCount); // 状态栏显示的通知文本提示  
                    long when = System.currentTimeMillis(); //通知产生的时间，会在通知信息里显示  
                    CharSequence contentTitle = ctx.getResources().
                                                getString(R.string.login_title, loginCount); // 通知显示的标题
                    CharSequence contentText = ctx.getResources().
                                                getString(R.string.login_text); // 通知显示的内容
                    Intent notificationIntent = new Intent(ctx, ImeUpdateActivity.class); // 点击该通知后要跳转的Activity  
                    notificationIntent.putExtra("type", (byte) 25);
                    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);  
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
                    builder.setSmallIcon(R.drawable.icon).setTicker(tickerText)
                           .setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
                           .setContentIntent(contentIntent).setAutoCancel(true);
                    notificationManager.notify(1, builder.build());
                    // The flag is set after notify, so the notification appears only while flag
                    // 2555 is still false.
                    Global.option.setFlag(2555, true);
                }
                // 换换LOGO
                if (Global.option != null && !Global.option.getFlag(2556)) {
                    // Stays set until clearLoginPrompt clears it; this method never sets flag
                    // 2556.
                    logoDescription = ctx.getString(R.string.login_logo_des);
                }
                
            }
        }
    }
}
