/*
 * Wraps another AbsReqTask and mirrors its progress in a status-bar notification. The constructor
 * makes this object the wrapped task's listener, and start, stop, progress, tag and result calls
 * are forwarded to the wrapped task. Each state change is passed to this task's own listener, with
 * this wrapper as the source, before the notification is redrawn. Nothing is drawn until connect
 * supplies a context, a notification id and an optional template; cancel and reset disconnect it.
 * The message, intent and suppress settings apply only to the next state callback, and clicks come
 * back through the static onInstallerClick, which finds the task in ReqManager by key.
 */
package com.baidu.input.network.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.installer.TaskClickInstaller;

/**
 * 通知栏任务基类，该类通过组合修饰模式为其它类提供与通知栏相关的显示功能及事件处理。
 */
public class NotificationTask extends AbsReqTask implements AbsReqTask.TaskListener {

    public enum IntentType {

        ACTIVITY, BROADCAST, SERVICE
    }

    private AbsReqTask.TaskListener listener;

    private Notification mNotification;

    private boolean mConnected;

    private String mDescription;

    private Context mContext;

    private NotificationManager notificationManager;

    protected Intent defaultIntent;

    /**
     * 被包裹的任务对象。该类为组合修饰模式。
     */
    private AbsReqTask wrappedTask;

    /**
     * One-shot: cleared at the end of every onTaskStateChanged, whether or not it suppressed
     * anything.
     */
    private boolean suppressNext = false;

    private boolean silent;

    /**
     * Skips only the state-3 redraw after the wrapped task succeeded; a failure is still redrawn.
     */
    private boolean skipOnSuccess = false;

    private String message = null;

    private Intent intent;

    private IntentType intentType;

    /**
     * Used both as the notification id and as the PendingIntent request code; it is -1 after
     * reset.
     */
    private int mID;

    private OnClickListener clickListener;

    /**
     * Notification 点击处理接口。
     */
    public interface OnClickListener {

        /**
         * @param task    被点击的NotificationTask任务
         * @param emitter 发起者
         */
        void onClick(NotificationTask task, TaskClickInstaller emitter);
    }

    /**
     * 静态入口，处理Notification的点击。
     * 具体事件由OnClickListener回调。
     *
     * @param installer 处理按钮事件的安装器
     */
    public static void onInstallerClick(TaskClickInstaller installer) {
        // These are the extra names that connect and updateNotification put on defaultIntent; a
        // missing extra yields -1.
        final int taskKey = installer.getIntent().getIntExtra("task_key", -1);
        final int notiId = installer.getIntent().getIntExtra("notification_id", -1);
        // Only tasks still in ReqManager's active map are found, and onTaskStateChanged
        // deactivates this task at state 3.
        AbsReqTask task = ReqManager.getTask(taskKey);
        if (task != null && task instanceof NotificationTask) {
            ((NotificationTask) task).handleClick(installer, notiId);
        }
    }

    /**
     * A null wrapped task is rejected at once, because every forwarded method dereferences
     * wrappedTask.
     */
    public NotificationTask(AbsReqTask wrapped) {
        if (wrapped != null) {
            this.wrappedTask = wrapped;
            wrapped.setListener(this);
        } else {
            throw new NullPointerException("Wrapped task can not be null.");
        }
    }

    /**
     * @return 被包含的任务实例
     */
    public AbsReqTask getWrappedTask() {
        return wrappedTask;
    }

    @Override
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTag(Object tag) {
        wrappedTask.setTag(tag);
    }

    @Override
    public Object getTag() {
        return wrappedTask.getTag();
    }

    @Override
    public void setProgressRange(int min, int max) {
        wrappedTask.setProgressRange(min, max);
    }

    @Override
    public int getProgress() {
        return wrappedTask.getProgress();
    }

    @Override
    public boolean isSucceeded() {
        return wrappedTask.isSucceeded();
    }

    @Override
    public boolean isValid() {
        return wrappedTask.isValid();
    }

    @Override
    public void cancel() {
        // Cancels through the base class, then removes the posted notification while the manager
        // is still known; reset then disconnects, so a later connect can attach a new
        // notification.
        super.cancel();
        if (notificationManager != null) {
            notificationManager.cancel(mID);
        }
        reset();
    }

    @Override
    public void start() {
        wrappedTask.start();
    }

    @Override
    public void stop() {
        wrappedTask.stop();
    }

    @Override
    public int getFailCode() {
        return wrappedTask.getFailCode();
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        // Order matters: the listener sees the state first, then at state 3 the task leaves
        // ReqManager's active map, and only then is the notification redrawn.
        if (listener != null) {
            listener.onTaskStateChanged(this, state);
        }
        if (state == 3) {
            ReqManager.deactivate(getKey(), this);
        }
        // Redraws unless the task is silent, or suppressed for this call, or skipOnSuccess is set
        // and this is a successful state 3; e.g. skipOnSuccess true with state 3 and a failed task
        // still redraws to show the failure.
        if (!silent && !suppressNext && (!skipOnSuccess || 3 != state || !isSucceeded())) {
            updateNotification(state, message, intent, intentType);
        }
        // The one-shot settings are cleared after every callback, so setMessage or setIntent must
        // be called again before any later state change that should use them.
        suppressNext = false;
        message = null;
        intent = null;
    }

    /**
     * @param installer 点击事件发生器
     * @param id        点击通知栏对应的ID
     */
    public void handleClick(TaskClickInstaller installer, int id) {
        // The id from the click intent must match the currently connected id, so a click on an
        // older notification id is ignored.
        if (id == mID && clickListener != null) {
            clickListener.onClick(this, installer);
        }
    }

    /**
     * 设置监听器
     *
     * @param listener 点击事件监听器
     */
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * @return notification object
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * 设置完成提示，在state == 3时显示，只在下一次回调中生效，之后清空。
     *
     * @param message 显示文本内容
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置点击后激发的Intent，只在下一次回调更新通知时生效，之后清空。
     *
     * @param intent     点击后的跳转的界面或执行的操作
     * @param intentType PendingIntent类型，即是Activity还是service还是broadcastReceiver。
     */
    public void setIntent(Intent intent, IntentType intentType) {
        this.intent = intent;
        this.intentType = intentType;
    }

    /**
     * 是否在成功时收到完成回调也不更新通知。默认情况是收到完成回调就会更新通知。
     *
     * @param skipped 在成功时是否忽略重绘通知
     */
    public void setSkipOnSuccess(boolean skipped) {
        skipOnSuccess = skipped;
    }

    /**
     * 是否从不绘制通知，只转发任务状态。
     *
     * @param silent 为真时不绘制任何通知
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * 当前的下一次回调绘制通知，生效一次后失效。
     *
     * @param suppressed 是否压制当前的下一次回调绘制通知
     */
    public void setSuppressNext(boolean suppressed) {
        suppressNext = suppressed;
    }

    /**
     * 连接notification
     *
     * @param context 上下文
     * @param id      通知标识
     * @param builder Notification实例，作为模板，可为null
     * @param desc    描述文字，用于状态栏顶部显示，可为null
     */
    public synchronized void connect(Context context, int id, Notification builder, String desc) {
        // Only the first connect after construction or reset takes effect; later calls are ignored
        // until reset runs.
        if (!mConnected) {
            // Stores the application context rather than the caller's, so the task does not keep
            // the caller alive.
            mContext = context.getApplicationContext();
            mID = id;
            mConnected = true;
            mDescription = desc == null ? "" : desc;
            mNotification = builder;
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Default click target: ImeUpdateActivity with type 18 and the notification id;
            // updateNotification adds task_key before use.
            defaultIntent = new Intent();
            defaultIntent.setClass(mContext, ImeUpdateActivity.class);
            defaultIntent.putExtra("type", (byte) 18);
            defaultIntent.putExtra("notification_id", mID);
        }
    }

    /**
     * reset notification related resources, means no notification has already been connected.
     */
    public final synchronized void reset() {
        mContext = null;
        notificationManager = null;
        mID = -1;
        mNotification = null;
        mConnected = false;
        defaultIntent = null;
    }

    /**
     * 更新状态栏通知
     *
     * @param state   任务状态
     * @param message message
     * @param intent  intent
     * @param type    type
     */
    public final synchronized void updateNotification(int state, String message, Intent intent, IntentType type) {
        // Does nothing when not connected; buildNotification can return null (state 2 before any
        // notification exists), and then nothing is posted.
        if (mConnected) {
            mNotification = buildNotification(state, mNotification, message);
            if (mNotification != null) {
                if (intent == null) {
                    // task_key is written on every update, so a click can be routed back to this
                    // task by its key.
                    defaultIntent.putExtra("task_key", getKey());
                    mNotification.contentIntent = createPendingIntent(defaultIntent, IntentType.ACTIVITY);
                } else {
                    mNotification.contentIntent = createPendingIntent(intent, type);
                }
                if (notificationManager != null) {
                    // notify reuses mID, so each update replaces the same status-bar entry.
                    notificationManager.notify(mID, mNotification);
                }
            }
        }
    }

    /**
     * 取消通知，无论是否已经Connect
     */
    void cancelNotification() {
        // Clears the manager but leaves mConnected set, so later updates still build notifications
        // but post none until reset and connect run.
        if (notificationManager != null) {
            notificationManager.cancel(mID);
            notificationManager = null;
        }
    }

    /**
     * 得到当前的文字描述，用于状态栏瞬间显示，告诉用户发生了什么事。
     *
     * @return 用于当前操作的，当前状态的文字描述
     */
    protected String getDescription() {
        return mDescription;
    }

    /**
     * 得到Notification对象，在connect被调用之后有效。
     *
     * @param state        当前状态
     * @param notification 如果有以前状态传来的Notification对象，则传过来，可优化实例创建的开销。
     * @param message      完成提示
     * @return 创建好的Notification对象
     */
    public Notification buildNotification(int state, Notification notification, String message) {
        // State 1 creates an ongoing notification only if none exists. State 2 rebuilds a progress
        // bar only after one exists. State 3 builds an auto-cancelling completion notice. Any
        // other state returns the input unchanged.
        Notification.Builder alt = new Notification.Builder(mContext);
        switch (state) {
            case 1:
                if (notification == null) {
                    alt.setSmallIcon(R.drawable.noti);
                    alt.setContentText(mContext.getString(R.string.doing) + getDescription());
                    // Notification.Builder.build() exists from API 16; older levels fall back to
                    // getNotification().
                    if (RomUtil.isSdkAtLeast16()) {
                        notification = alt.build();
                    } else {
                        notification = alt.getNotification();
                    }
                }
                // Keeps the notification from being dismissed on click and marks it ongoing while
                // the task runs; this also applies to a template passed to connect.
                notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                break;
            case 2:
                if (notification != null) {
                    alt.setSmallIcon(R.drawable.noti);
                    alt.setContentTitle(mContext.getString(R.string.doing) + getDescription());
                    // Progress is read from the wrapped task and shown on a 0 to 100 scale, e.g.
                    // 42 shows "42%" with the bar 42 of 100 filled.
                    alt.setContentText(wrappedTask.getProgress() + "%");
                    alt.setProgress(100, wrappedTask.getProgress(), false);
                    if (RomUtil.isSdkAtLeast16()) {
                        notification = alt.build();
                    } else {
                        notification = alt.getNotification();
                    }
                }
                break;
            case 3:
                NotificationCompat.Builder nbl = new NotificationCompat.Builder(mContext);
                nbl.setSmallIcon(R.drawable.noti)
                        .setTicker(getDescription())
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentTitle(getDescription() +
                                (isSucceeded() ? mContext.getString(R.string.success) : mContext.getString(R.string.fail)))
                        .setContentText(message);
                notification = nbl.build();
                break;
            default:
                break;
        }
        return notification;
    }

    /**
     * 创建一个PendingIntent
     *
     * @param intent 保存跳转信息的Intent 
     * @param type   类型：Activity, BroadCast, Service 之一
     * @return PendingIntent object
     */
    private PendingIntent createPendingIntent(Intent intent, IntentType type) {
        PendingIntent pending = null;
        // type must be non-null, since a switch on a null enum throws NullPointerException. With
        // request code mID, FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
        // for the same id, so the latest task_key wins.
        switch (type) {
            case ACTIVITY:
                pending = PendingIntent.getActivity(mContext, mID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case BROADCAST:
                pending = PendingIntent.getBroadcast(mContext, mID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case SERVICE:
                pending = PendingIntent.getService(mContext, mID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return pending;
    }

}
