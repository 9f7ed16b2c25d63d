// Stand-in for the accessibility service SDK.
package com.baidu.acs.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.util.Collections;
import java.util.List;

public class AcsService extends AccessibilityService {

    public interface IdListener {
        List<String> getIdList(String packageName, String versionName);
    }

    public interface AcsErrListener {
        void onError(int code, String message);
    }

    private final IdListener idListener = (packageName, versionName) -> Collections.<String>emptyList();
    private final AcsErrListener errListener = (code, message) -> { };

    public IdListener getIdListener() {
        return idListener;
    }

    public AcsErrListener getAcsErrListener() {
        return errListener;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
