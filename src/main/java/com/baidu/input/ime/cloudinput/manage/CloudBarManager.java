/*
 * Drives a result bar view and a waiting view for cloud input. Every show, cancel, close and
 * refresh call is posted as a runnable to a main-looper Handler, so any thread can call them; they
 * run on the UI thread in the order posted. isShowing is the exception: it reads the bar view
 * directly on the caller's thread.
 */
package com.baidu.input.ime.cloudinput.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.ui.CloudBarView;
import com.baidu.input.ime.cloudinput.ui.CloudBarWaitingView;

public class CloudBarManager {

    private CloudBarView barView;
    private CloudBarWaitingView waitingView;

    private Handler handler;

    public CloudBarManager(Context context, InputEventHandler inputHandler) {
        handler = new Handler(Looper.getMainLooper());
        barView = new CloudBarView(context, inputHandler);
        waitingView = new CloudBarWaitingView(context, inputHandler);
    }

    /**
     * Both parameters are captured as finals, so the bar shows the values passed at call time even
     * if the caller changes its state before the runnable runs.
     */
    public void showResult(final CloudOutputService service, final int cloudState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                barView.show(service, cloudState);
            }
        });
    }

    /**
     * Cancels the bar before showing the waiting view, so the two are not visible together.
     */
    public void switchToWaiting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                barView.cancel();
                waitingView.show();
            }
        });
    }

    public void cancelWaiting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingView.cancel();
            }
        });
    }

    public void closeWaiting() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingView.close();
            }
        });
    }

    public void cancelBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                barView.cancel();
            }
        });
    }

    public void refreshBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                barView.refresh();
            }
        });
    }

    /**
     * The isShown check happens when the runnable runs, not when it is posted; the bar's
     * card-click handling runs only if it is shown then.
     */
    public void hideBarIfShown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (barView.isShown()) {
                    barView.onCardClicked();
                }
            }
        });
    }

    /**
     * Not posted, so the answer may not yet reflect calls still waiting in the handler queue.
     */
    public boolean isShowing() {
        return barView.isShowing();
    }
}
