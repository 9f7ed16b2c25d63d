package com.baidu;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The keyboard's side of its accessibility service: whether the service is switched on, and the
 * listeners and providers the service reports to. No service runs in this build, so the window
 * root and the queries give null.
 */
public class AcsServiceClient {

    private static final String SERVICE_CLASS = "com.baidu.acs.service.AcsService";
    private static final String VERSION = "1.0";

    private final Context context;
    private final AcsErrorListener errorListener;
    private final List<AcsResultListener> listeners = new CopyOnWriteArrayList<>();
    private AcsIdProvider idProvider;
    private AcsEmojiListener emojiConfig;
    private AcsErrListener errListener;

    public AcsServiceClient(Context context, AcsErrorListener errorListener) {
        this.context = context;
        this.errorListener = errorListener;
    }

    public static String getAppName() {
        Context app = AppContextHolder.sContext;
        return app == null ? "" : String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    public void init() {
        if (!isAvailable() && errorListener != null) {
            errorListener.onError(new IllegalStateException("accessibility service is off"), SERVICE_CLASS);
        }
    }

    public boolean isServiceEnabled(String component) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled) || TextUtils.isEmpty(component)) {
            return false;
        }
        for (String service : enabled.split(":")) {
            if (component.equalsIgnoreCase(service)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        return isServiceEnabled(context.getPackageName() + "/" + SERVICE_CLASS);
    }

    public AccessibilityNodeInfo getRootNode() {
        return null;
    }

    public String query(String input) {
        return null;
    }

    public String queryAt(int x, int y, String extras, int timeoutSeconds) {
        return null;
    }

    public String getVersion() {
        return VERSION;
    }

    public void addListener(AcsResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AcsResultListener listener) {
        listeners.remove(listener);
    }

    public void setIdProvider(AcsIdProvider idProvider) {
        this.idProvider = idProvider;
    }

    public void setAutoSendEmojiConfig(AcsEmojiListener emojiConfig) {
        this.emojiConfig = emojiConfig;
    }

    public void setErrListener(AcsErrListener errListener) {
        this.errListener = errListener;
    }
}
