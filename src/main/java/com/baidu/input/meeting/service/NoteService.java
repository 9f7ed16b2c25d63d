/*
 * Runs a bound service that gives its clients one binder, through which they reach shared voice,
 * poll and player presenters, and which keeps the service in the foreground while recognition is
 * active. onCreate builds the binder once per service instance and onBind returns that same
 * object, so all bound clients share the same presenters. The binder also implements the voice
 * view callbacks. onReady puts the service in the foreground with an ongoing notification,
 * showNotification later rewrites that notification's title, and onExit leaves the foreground and
 * removes the notification. Of the voice callbacks, only onReady and onExit act here.
 */
package com.baidu.input.meeting.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.meeting.player.PlayerPresenter;
import com.baidu.input.meeting.player.PlayerPresenterImpl;
import com.baidu.input.meeting.poll.PollPresenterImpl;
import com.baidu.input.meeting.ui.activity.NoteActivity;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.Injection;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.VoicePresenterImpl;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

/**
 * 快记后台service，运行语音识别
 */
public class NoteService extends Service {

    /**
     * Created in onCreate and never replaced, so it lives as long as this service instance.
     */
    private NoteBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new NoteBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * This static nested class reaches the service through an explicit field. The constructor
     * needs a usable service because it immediately asks it for the notification system service.
     */
    public static class NoteBinder extends Binder implements VoiceView {

        private NotificationManager notificationManager;
        private Notification.Builder notificationBuilder;
        private VoicePresenterImpl voicePresenter;
        private PollPresenterImpl pollPresenter;
        private PlayerPresenter playerPresenter;

        private Service service;
        /**
         * Set only by onReady and cleared only by onExit, so startForeground is called once per
         * recognition run.
         */
        private boolean isForeground;

        public NoteBinder(Service service) {
            voicePresenter = new VoicePresenterImpl(Injection.createVoiceModel(Global.getAppContext()));
            pollPresenter = new PollPresenterImpl();
            playerPresenter = new PlayerPresenterImpl();
            this.service = service;
            notificationManager = (NotificationManager) this.service
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        public VoicePresenterImpl getVoicePresenter() {
            return voicePresenter;
        }

        public PollPresenterImpl getPollPresenter() {
            return pollPresenter;
        }

        public PlayerPresenter getPlayerPresenter() {
            return playerPresenter;
        }

        /**
         * Posts under id 1, the same id passed to startForeground in onReady, so this replaces the
         * foreground notification's content instead of adding a second one. Below API 21 it does
         * nothing.
         */
        public void showNotification(String title) {
            if (RomUtil.isSdkAtLeast21()) {
                notificationManager.notify(1, buildNotification(title));
            }
        }

        public boolean isForeground() {
            return isForeground;
        }

        /**
         * The builder is created on the first call and reused, so each call overwrites fields on
         * the same builder. Tapping the notification opens NoteActivity.
         */
        private Notification buildNotification(String title) {
            Intent intent = new Intent(service, NoteActivity.class);
            if (notificationBuilder == null) {
                notificationBuilder = new Notification.Builder(service);
            }
            notificationBuilder.setSmallIcon(R.drawable.icon)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(service, 0, intent, 0));
            // On API 21 and up the caller's title is shown with the recording text below it. Older
            // releases get the recording text as the title, a case reached only from onReady
            // because showNotification already skips them.
            if (RomUtil.isSdkAtLeast21()) {
                notificationBuilder.setContentTitle(title)
                        .setContentText(service.getString(R.string.note_recording));
            } else {
                notificationBuilder.setContentTitle(service.getString(R.string.note_recording));
            }
            return notificationBuilder.getNotification();
        }

        @Override
        public void onReady() {
            // Repeated onReady calls while in the foreground are ignored, so the notification
            // built from the default timer text at the first call stays until showNotification
            // changes it.
            if (!isForeground) {
                isForeground = true;
                service.startForeground(1, buildNotification(service.getString(R.string.timer_default)));
            }
        }

        @Override
        public void onBegin(String sessionId) {

        }

        @Override
        public void onPcmData(byte[] data, int offset, int le) {

        }

        @Override
        public void onVolume(int volume, int db) {

        }

        @Override
        public void onEnd(String sessionId) {

        }

        @Override
        public void onResult(String result, String sessionId, int le) {

        }

        @Override
        public void onFinish(String result, NluResult nluResult, String hotkey,
                             String sessionId, VoiceError error, int le) {

        }

        @Override
        public void onExit() {
            // stopForeground(true) also removes the notification, so a later onReady posts a fresh
            // one.
            isForeground = false;
            service.stopForeground(true);
        }

        @Override
        public void setIsUsingOfflineVoice(boolean isOffline) {

        }
    }
}
