/*
 * Takes over keymap hiding for the keyboard tag panel and always reports the hide as handled.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.pub.Global;

class CustomTagByKeyboradPanelKeymapInterceptor implements IKeyboardInputController.OnKeymapChangeInterceptor{
    CustomTagByKeyboradPanel panel;

    @Override
    public boolean shouldInterceptShow() {
        return false;
    }

    @Override
    public boolean shouldInterceptHide() {
        // On the first hide after a release, resets view switching, shows the panel through the
        // keymap manager and moves the candidate view into it at Global.topOffset height. Later
        // hides only reset the keymap until releaseInputConnection clears keyboardAdded.
        if (panel.keyboardAdded) {
            panel.inputController.resetKeymap();
        } else {
            ServiceLocator2.get(IPanel.class).getViewSwitchManager().reset();
            KeymapViewManager km = ServiceLocator2.get(IPanel.class).getKeymapViewManager();
            View v = panel.inputController.getCandView();
            km.showView(panel);
            panel.detachFromParent(v);
            panel.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, Global.topOffset);
            panel.keyboardAdded = true;
        }
        return true;
    }
}
