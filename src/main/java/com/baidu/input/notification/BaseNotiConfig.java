/*
 * Base for notification configs: subclasses build a Notification for a given id from the shared
 * icon, ticker, title and content, and drop their listener on request.
 */
package com.baidu.input.notification;

import android.app.Notification;

public abstract class BaseNotiConfig {
    protected int smallIcon;
    protected String ticker;
    protected String title;
    protected String content;

    public void setSmallIcon2(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    protected abstract void clearListener(); // 清空listener

    protected abstract Notification buildNotification(int notiId); // 打包notification
}
