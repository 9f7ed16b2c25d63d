/*
 * Runs one download behind a progress notification and fans its state out to several listeners.
 * The constructor registers the wrapper in DownloadManager under a key built from url and path.
 * start wraps a new DownloadTask in CustomDescriptionNotificationTask, makes itself that task's
 * listener and hands it to ReqManager, optionally gated by setVersionRange. Each state from the
 * task is forwarded to the listeners. On state 3, the listeners and registry entry are cleared, a
 * retry may be queued, and the notification is updated with an open or failure entry. Tapping the
 * notification asks for confirmation, and the positive button cancels the download.
 */
package com.baidu.input.network.task;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.network.task.AbsReqTask.TaskListener;
import com.baidu.input.network.task.DownloadTask.DownloadParam;
import com.baidu.input.network.task.NotificationTask.IntentType;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskWrapper implements DialogInterface.OnClickListener, TaskListener,
        NotificationTask.OnClickListener {
    /**
     * Holds the application context, so the registry entry does not keep the caller's Context
     * alive.
     */
    private Context mContext;
    private DownloadParam param;
    private int key;
    /**
     * Created lazily and set back to null by clear; it is guarded by the wrapper's lock in
     * addListener, removeListener, notifyListeners and clear.
     */
    private volatile ArrayList<TaskListener> listeners;
    /**
     * Added to listeners on each start, so it receives every forwarded state, including the final
     * one.
     */
    private volatile TaskListener finishListener;
    private CustomDescriptionNotificationTask notificationTask;
    private boolean descriptionVisible = false;
    private boolean systemIconEnabled = false;
    /**
     * Both stay -1 unless setVersionRange is called before start. A minVersion above -1 makes
     * launch use startIfVersion, and a retryVersion above -1 lets a failed task be requeued.
     */
    private int minVersion = -1;
    private int retryVersion = -1;
    private Intent defaultIntent;

    public DownloadTaskWrapper(Context context, DownloadParam param, byte how, TaskListener finishListener) {
        this.mContext = context.getApplicationContext();
        this.param = param;
        this.finishListener = finishListener;
        // A null title becomes empty, so the notification strings built from it don't read "null".
        // Registering replaces any earlier wrapper stored under the same key.
        if (this.param.title == null) {
            this.param.title = "";
        }
        this.key = DownloadManager.getInstance().computeKey(param.url, param.path);
        DownloadManager.getInstance().put(key, this);
    }

    public void setDescriptionVisible(boolean visible) {
        descriptionVisible = visible;
        if (notificationTask != null) {
            notificationTask.setDescriptionVisible(descriptionVisible);
        }
    }

    public synchronized void cancelDownload() {
        // Sends state 4 to the listeners before cancelling, because clear then drops them;
        // afterwards isRunning returns false.
        if (notificationTask != null) {
            notifyListeners(notificationTask, 4);
            notificationTask.cancel();
            notificationTask = null;
        }
        clear();
    }

    public void dismiss() {
        // Unlike cancelDownload, this leaves the task, the listeners and the registry entry in
        // place.
        if (notificationTask != null) {
            notificationTask.cancelNotification();
        }
    }

    private synchronized void notifyListeners(AbsReqTask task, int state) {
        if (listeners != null) {
            for (TaskListener l : listeners) {
                l.onTaskStateChanged(task, state);
            }
        }
    }

    public synchronized void addListener(TaskListener l) {
        if (listeners == null) {
            listeners = new ArrayList<TaskListener>();
        }
        // Null listeners and listeners already present are ignored.
        if (listeners != null && l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(TaskListener l) {
        if (listeners != null && l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public void setVersionRange(int v1, int v2) {
        minVersion = v1;
        retryVersion = v2;
    }

    public void enableSystemIcon() {
        this.systemIconEnabled = true;
    }

    public boolean start() {
        // Returns false without starting when Global.networkType is 0 or when ReqManager already
        // has a task for this key. In the second case only the running task's description
        // visibility is updated, so repeated starts for the same url and path don't duplicate the
        // download.
        if (Global.networkType == 0) {
            return false;
        }
        if (ReqManager.hasTask(key)) {
            AbsReqTask t = ReqManager.getTask(key);
            if (t instanceof CustomDescriptionNotificationTask) {
                ((CustomDescriptionNotificationTask) t).setDescriptionVisible(descriptionVisible);
            }
            return false;
        }
        if (listeners == null) {
            listeners = new ArrayList<TaskListener>();
        }
        // A null finishListener is skipped by addListener.
        addListener(finishListener);

        DownloadTask task = new DownloadTask();
        task.withParam(param);
        notificationTask = new CustomDescriptionNotificationTask(task);
        notificationTask.setDescriptionVisible(descriptionVisible);
        if (systemIconEnabled) {
            notificationTask.enableSystemIcon();
        }
        notificationTask.setTag(key);
        notificationTask.connect(mContext, key, null, mContext.getString(R.string.download) + param.title);
        notificationTask.setOnClickListener((NotificationTask.OnClickListener) this);

        launch(notificationTask);
        return true;
    }

    private void launch(AbsReqTask task) {
        // Replaces any listener already set on the task with this wrapper.
        task.setListener(this);
        if (minVersion > -1) {
            task.startIfVersion(key, minVersion, mContext);
        } else {
            task.startByKey(key);
        }
    }

    public boolean isRunning() {
        return notificationTask != null ? notificationTask.isRunning() : false;
    }

	@Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        if (state == 3) {
            // succeeded is read and the listeners notified before clear, which empties the list
            // and drops the registry entry.
            boolean succeeded = task.isSucceeded();
            notifyListeners(task, state);
            clear();
            // Only a failed task with fail code 2 is handed back to ReqManager under retryVersion;
            // other failures stay finished.
            if (!succeeded && retryVersion > -1) {
                int type = task.getFailCode();
                if (type == 2) {
                    ReqManager.registerContextTask(mContext, task, retryVersion);
                }
            }
            if (task instanceof NotificationTask) {
                AbsReqTask t = ((NotificationTask) task).getWrappedTask();
                if (t instanceof DownloadTask) {
                    Intent intent;
                    String description;
                    // Failure gets an empty intent and the download_fail text; success opens the
                    // downloaded path through defaultIntent or createOpenIntent.
                    if (!succeeded) {
                        intent = new Intent();
                        description = mContext.getResources().getString(R.string.download_fail);
                    } else {
                        String path = ((DownloadTask) t).getParam().path;
                        intent = defaultIntent == null ? createOpenIntent(path) : defaultIntent;
                        description = mContext.getResources().getString(R.string.view_pic);
                    }
                    ((NotificationTask) task).setSuppressNext(true);
                    ((NotificationTask) task).updateNotification(3, description, intent, IntentType.ACTIVITY);
                }
            }
        } else {
            notifyListeners(task, state);
        }
    }

    /**
     * Afterwards listeners is null until addListener or start recreates it, and the key's entry is
     * removed from DownloadManager.
     */
    private synchronized void clear() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        DownloadManager.getInstance().remove(key);
    }

	@Override
    public void onClick(NotificationTask nt, TaskClickInstaller installer) {
        String title =  param.title + mContext.getString(R.string.installer_cancel_downloading);
        // The confirm dialog reports back to onClick(DialogInterface, int) on this wrapper.
        installer.showConfirmDialog(title, this);
    }

	@Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button leaves the download running.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancelDownload();
        }
    }

    /**
     * When the description is hidden, buildNotification returns null.
     */
    class CustomDescriptionNotificationTask extends NotificationTask {
        private boolean descriptionVisible;

        private boolean systemIconEnabled;

        /**
         * Created on first use and reused for every later update on SDK 14 and above, so the icon
         * chosen then stays until the finished update changes it.
         */
        private Notification.Builder builder;

        public CustomDescriptionNotificationTask(AbsReqTask task) {
            super(task);
        }

        public void setDescriptionVisible(boolean visible) {
            this.descriptionVisible = visible;
        }

        public void enableSystemIcon() {
            this.systemIconEnabled = true;
        }

        @TargetApi(14)
        private Notification buildNotification(String title, String text, int progress,
                boolean finished) {
            if (builder == null) {
                builder = new Notification.Builder(DownloadTaskWrapper.this.mContext);
                if (systemIconEnabled) {
                    builder.setSmallIcon(android.R.drawable.stat_sys_download);
                } else {
                    builder.setSmallIcon(R.drawable.noti);
                }
                builder.setOngoing(true);
            }
            // The finished look turns off ongoing, turns on auto-cancel, and switches to the
            // system done icon when that icon is enabled. A progress outside 0..100, such as the
            // -1 used for the finished view, skips the progress bar call.
            if (finished) {
                if (systemIconEnabled) {
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                }
                builder.setOngoing(false);
                builder.setAutoCancel(true);
            }
            builder.setContentTitle(title);
            builder.setContentText(text);
            if (progress >= 0 && progress <= 100) {
                builder.setProgress(100, progress, false);
            }
            return builder.getNotification();
        }

        @Override
        public synchronized void connect(Context context, int icon, Notification Notification, String title) {
            // After the parent connect, a set defaultIntent gets NEW_TASK and CLEAR_TOP so it can
            // start an activity from the notification.
            super.connect(context, icon, Notification, title);
            if (defaultIntent != null) {
                defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        @Override
        public Notification buildNotification(int type, Notification temp, String text) {
            // temp is the parent's notification. Types 1 and 2 show the scaled progress as a
            // percent, with type 1 starting the bar at 0, and type 3 shows the finished title with
            // text.
            Notification notification = (descriptionVisible) ? temp : null;
            if (descriptionVisible) {
                int icon = R.drawable.noti;
                // SDK 14 and above use the reused builder. Older versions build a legacy
                // Notification for type 1, defer to the parent for type 2, and use
                // NotificationCompat for type 3.
                if (RomUtil.isSdkAtLeast14()) {
                    switch (type) {
                        case 1 :
                            notification = buildNotification(DownloadTaskWrapper.this.mContext.getResources().getString(R.string.now_downloading_text) + param.title, getProgress() + "%", 0, false);
                            break;
                        case 2 :
                            notification = buildNotification(DownloadTaskWrapper.this.mContext.getResources().getString(R.string.now_downloading_text) + param.title, getProgress() + "%", getProgress(), false);
                            break;
                        case 3 :
                            notification = buildNotification(param.title + DownloadTaskWrapper.this.mContext.getResources().getString(R.string.download_finish), text, -1, true);
                            break;
                        default :
                            break;
                    }
                } else {
                    switch (type) {
                        case 1 : {
                            // The legacy path reuses temp when one is given and creates a
                            // Notification only when it is null; either way, the ongoing flag and
                            // the status_progress layout are applied.
                            if (notification == null) {
                                if (systemIconEnabled) {
                                    icon = android.R.drawable.stat_sys_download;
                                }
                                String title = DownloadTaskWrapper.this.mContext.getResources().getString(R.string.now_downloading_text) + param.title;
                                long when = System.currentTimeMillis();
                                notification = new Notification(icon, title, when);
                            }
                            notification.flags |= Notification.FLAG_ONGOING_EVENT;
                            notification.contentView = new RemoteViews(DownloadTaskWrapper.this.mContext.getPackageName(),
                                    R.layout.status_progress);
                            notification.contentView.setTextViewText(R.id.status_title,
                                    DownloadTaskWrapper.this.mContext.getString(R.string.doing) + getDescription());
                            break;
                        }
                        case 2 :
                            notification = super.buildNotification(type, temp, text);
                            break;
                        case 3 : {
                            int statusBarCompleteIcon = systemIconEnabled ? android.R.drawable.stat_sys_download_done : icon;
                            NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(DownloadTaskWrapper.this.mContext);
                            builderCompat
                                    .setSmallIcon(statusBarCompleteIcon)
                                    .setAutoCancel(true)
                                    .setContentTitle(param.title + DownloadTaskWrapper.this.mContext.getResources().getString(R.string.download_finish))
                                    .setContentText(text)
                                    .build();
                            notification = builderCompat.build();
                            break;
                        }
                        default :
                            break;
                    }
                }
            }
            return notification;
        }
    }

    private Intent createOpenIntent(String file) {
        String mimeType = null;
        int fileType = StrGroup.findSuffixIndex(file);
        switch (fileType) {
            // image
            case 4 :
                mimeType = "image/*";
                break;
            // apk
            case 12 :
                mimeType = "application/vnd.android.package-archive";
                break;
            default :
                break;
        }
        // Any suffix other than the two handled ones gives an empty Intent with no action.
        if (mimeType == null) {
            return new Intent();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required because the intent is launched from a notification rather than from
        // an activity; MULTIPLE_TASK lets each opened file get its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setDataAndType(Uri.fromFile(new File(file)), mimeType);
        return intent;
    }
}
