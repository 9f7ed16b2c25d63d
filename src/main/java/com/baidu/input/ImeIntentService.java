/*
 * Handles notification actions on the IntentService worker thread, one intent at a time.
 * onHandleIntent dispatches by action string. The ad, simple and AsLite handlers share one
 * pattern: read "id" (default 1000) and act only on ids above 1000. They then fetch that id's
 * config from ImeNotiManager, forward "noti_action" (default 0) to the config's listener and
 * cancel the notification. A missing config just cancels it; only the ad path also collapses the
 * status bar.
 */
package com.baidu.input;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.baidu.input.notification.AsLiteNotiConfig;
import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.notification.SimpleNotiConfig;
import com.baidu.input.notification.ad.AdStyleNotiConfig;

import java.lang.reflect.Method;

public class ImeIntentService extends IntentService {

    /**
     * The system instantiates the service through this no-argument constructor, which names the
     * worker thread "ImeIntentService".
     */
    public ImeIntentService() {
        this("ImeIntentService");
    }

    public ImeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, as the system may deliver on a restart, is ignored.
        if (intent == null) return;
        final String action = intent.getAction();

        if ("com.baidu.input.notification.ad.ACTION_ADNOTIFICATION".equals(action)) {
            handleAdNotification(intent);

        } else if ("com.baidu.input.ad.info.click.ACTION_CLICKICON".equals(action)) {
            handleClickIcon(intent);

        } else if ("com.baidu.input.notification.ACTION_SIMPLENOTIFICATION".equals(action)) {
            handleSimpleNotification(intent);

        } else if ("com.baidu.input.notification.ACTION_ASLITENOTI".equals(action)) {
            handleAsLiteNotification(intent);
        }
    }

    private final void handleAdNotification(Intent intent) {
        if (intent != null) {
            final int id = intent.getIntExtra("id", 1000);
            // Ids of 1000 or less, including a missing extra, are ignored; id 1001 would be
            // handled.
            if (id > 1000) {
                final ImeNotiManager manager = ImeNotiManager.getInstance();
                // The config registered for this id must be an AdStyleNotiConfig, or the cast
                // throws ClassCastException; the other two handlers have the same rule for their
                // types.
                final AdStyleNotiConfig adStyleNotiConfig =
                        (AdStyleNotiConfig) manager.getConfig(id);
                if (adStyleNotiConfig == null) {
                    manager.cancel(id);

                } else {
                    final int notiAction = intent.getIntExtra(
                            "noti_action", 0);
                    adStyleNotiConfig.getListener().onAction(notiAction);
                    manager.cancel(id);
                    // Closes the notification shade after the action has been forwarded.
                    collapseStatusBar();
                }
            }
        }
    }

    private final void handleClickIcon(Intent intent) {
    }

    private final void handleSimpleNotification(Intent intent) {
        if (intent != null) {
            final int id = intent.getIntExtra("id", 1000);
            if (id > 1000) {
                final ImeNotiManager manager = ImeNotiManager.getInstance();
                final SimpleNotiConfig simpleNotiConfig =
                        (SimpleNotiConfig) manager.getConfig(id);
                if (simpleNotiConfig == null) {
                    ImeNotiManager.getInstance().cancel(id);

                } else {
                    final int notiAction = intent.getIntExtra(
                            "noti_action", 0);
                    simpleNotiConfig.getListener().onAction(notiAction);
                    manager.cancel(id);
                }
            }
        }
    }

    private final void handleAsLiteNotification(Intent intent) {
        if (intent != null) {
            final int id = intent.getIntExtra("id", 1000);
            if (id > 1000) {
                final ImeNotiManager manager = ImeNotiManager.getInstance();
                final AsLiteNotiConfig asLiteNotiConfig =
                        (AsLiteNotiConfig) manager.getConfig(id);
                if (asLiteNotiConfig == null) {
                    ImeNotiManager.getInstance().cancel(id);

                } else {
                    final int notiAction = intent.getIntExtra(
                            "noti_action", 0);
                    asLiteNotiConfig.getListener().onAction(notiAction);
                    manager.cancel(id);
                }
            }
        }
    }

    private void collapseStatusBar() {
        final Object statusBarManager = getSystemService("statusbar");
        try {
            final Class<?> statusBarManagerCls = Class.forName("android.app.StatusBarManager");
            // Up to API 16 StatusBarManager offers collapse, and later versions offer
            // collapsePanels. Both are reached by reflection on the "statusbar" service object,
            // and any failure is ignored.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                final Method method = statusBarManagerCls.getMethod("collapse");
                method.invoke(statusBarManager);
            } else {
                final Method method = statusBarManagerCls.getMethod("collapsePanels");
                method.invoke(statusBarManager);
            }
        } catch (Exception e) {
        }
    }
}
