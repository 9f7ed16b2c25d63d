/*
 * Coordinates toasts so that one shows at a time while at most one waits, each tracked by a
 * ToastRecord that holds a weak reference to its callback. Public methods find a record by
 * callback identity while holding mLock. Timeouts are delayed messages on a main-looper Handler
 * that carry the record as their object, so removeCallbacksAndMessages(record) cancels that
 * record's timeout. A timeout or dismiss calls onDismiss, and handleDismissed then promotes the
 * waiting record.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class ToastManager {
    private static ToastManager sInstance;
    interface ToastCallback {
        void show();
        void onDismiss(int event);
    }

    /**
     * Creates the single instance on first call.
     */
    static ToastManager getInstance() {
        if (sInstance == null) {
            sInstance = new ToastManager();
        }

        return sInstance;
    }

    private ToastManager() {
    }

    /**
     * Only the current or waiting toast is dismissed; its timeout is cancelled before its callback
     * gets onDismiss with the event code.
     */
    public void dismiss(ToastCallback callback, int event) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                dismissRecord(currentToast, event);
            } else if (isNext(callback)) {
                dismissRecord(nextToast, event);
            }
        }
    }

    /**
     * Promotes the waiting toast only when the caller was the current one.
     */
    public void handleDismissed(ToastCallback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                currentToast = null;
                if (nextToast != null) {
                    showNext();
                }
            }
        }
    }

    public void restartTimeout(ToastCallback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentToast);
            }
        }
    }

    /**
     * Pausing cancels the pending timeout.
     */
    public void pause(ToastCallback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                if (!currentToast.paused) {
                    currentToast.paused = true;
                    mHandler.removeCallbacksAndMessages(currentToast);
                }
            }
        }
    }

    /**
     * Resuming schedules a full new delay, not the time left.
     */
    public void resume(ToastCallback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                if (currentToast.paused) {
                    currentToast.paused = false;
                    scheduleTimeout(currentToast);
                }
            }
        }
    }

    public boolean isShowing(ToastCallback callback) {
        synchronized (mLock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    static class ToastRecord {
        WeakReference<ToastCallback> callback;
        int duration;
        boolean paused;

        /**
         * Compares by identity; a null argument or a collected reference never matches.
         */
        boolean matches(ToastCallback callback1) {
            return callback1 != null && this.callback.get() == callback1;
        }
    }

    private final Object mLock = new Object();

    private ToastRecord currentToast;
    private ToastRecord nextToast;

    /**
     * If the waiting toast's callback was collected, nothing shows and currentToast ends up null.
     */
    private void showNext() {
        if (nextToast != null) {
            currentToast = nextToast;
            nextToast = null;

            ToastCallback callback = currentToast.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                currentToast = null;
            }
        }
    }

    /**
     * Returns false and leaves the handler untouched when the callback was collected.
     */
    private boolean dismissRecord(ToastRecord record, int event) {
        ToastCallback callback = record.callback.get();
        if (callback != null) {
            mHandler.removeCallbacksAndMessages(record);
            callback.onDismiss(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(ToastCallback callback) {
        return currentToast != null && currentToast.matches(callback);
    }

    private boolean isNext(ToastCallback callback) {
        return nextToast != null && nextToast.matches(callback);
    }

    private void scheduleTimeout(ToastRecord r) {
        int delay;

        // -2 means the toast stays until dismissed, -1 is the short duration
        if (r.duration == -2) {
            return;
        } else if (r.duration > 0) {
            delay = r.duration;
        } else if (r.duration == -1) {
            delay = 1500;
        } else {
            // 0 and any negative other than -1 or -2 get 2750 ms; a positive duration such as 4000
            // is used as milliseconds.
            delay = 2750;
        }

        // Removing first keeps at most one pending timeout per record.
        mHandler.removeCallbacksAndMessages(r);
        Message message = Message.obtain(mHandler, 0, r);
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Handles only what 0, on the main thread, so handleTimeout runs there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean result = true;
            switch (message.what) {
                case 0:
                    handleTimeout((ToastRecord) message.obj);
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }
    });

    void handleTimeout(ToastRecord record) {
        synchronized (mLock) {
            // A record that is neither current nor waiting is ignored; a timeout dismisses with
            // event 2.
            if (currentToast == record || nextToast == record) {
                dismissRecord(record, 2);
            }
        }
    }
}
