/*
 * Soft-keyboard callbacks for AbsImeParentContainer: readiness comes from the global IME service,
 * and any non-VISIBLE visibility tells the panel's view switch manager the soft window hid, then
 * resets it.
 */
package com.baidu.input.ime.viewmanager.implement.container;

import android.view.View;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.viewmanager.container.IImeParentContainer;
import com.baidu.input.pub.Global;

public class SoftContainerImpl implements IImeParentContainer {

    @Override
    public void notifyWindowShow() {
        // Hands the service's notifyWindowShow to the RxUtils executor instead of calling it
        // inside the container's dispatchDraw.
        RxUtils.getExecutor().execute(Global.imeService::notifyWindowShow);
    }

    @Override
    public boolean isServiceReady() {
        return Global.imeService.isServiceInitialFinished();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) {
            ServiceLocator2.getService(IPanel.class).getViewSwitchManager().onSoftWindowHidden();
            ServiceLocator2.getService(IPanel.class).getViewSwitchManager().reset();
        }
    }
}
