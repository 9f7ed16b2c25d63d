/*
 * Candidate-area callbacks for AbsImeParentContainer: readiness is taken from the global IME
 * service, and window-show notification does nothing.
 */
package com.baidu.input.ime.viewmanager.implement.container;

import android.view.View;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.ime.viewmanager.container.IImeParentContainer;
import com.baidu.input.pub.Global;

public class CandContainerImpl implements IImeParentContainer {
    @Override
    public void notifyWindowShow() {
        // 候选的不需要
    }

    @Override
    public boolean isServiceReady() {
        return Global.imeService.isServiceInitialFinished();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // INVISIBLE and GONE both count as hidden: the panel's view switch manager is told the
        // candidate window hid, then reset.
        if (visibility != View.VISIBLE) {
            ServiceLocator2.getService(IPanel.class).getViewSwitchManager().onCandWindowHidden();
            ServiceLocator2.getService(IPanel.class).getViewSwitchManager().reset();
        }
    }
}
