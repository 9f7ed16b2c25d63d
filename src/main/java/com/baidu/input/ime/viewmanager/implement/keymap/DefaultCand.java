/*
 * Candidate keymap view backed by the global IME service's candidateView: getView returns its
 * view, or null when there is none. A size change is accepted as newSize, and the lifecycle
 * callbacks do nothing.
 */
package com.baidu.input.ime.viewmanager.implement.keymap;

import android.graphics.Rect;
import android.view.View;

import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.pub.Global;

public class DefaultCand implements IKeymapView {

    @Override
    public void onConfigrationChanged() {

    }

    @Override
    public View getView() {
        return Global.imeService.candidateView != null ? Global.imeService.candidateView.getView() : null;
    }

    @Override
    public int onKeymapSizeChanged(int oldsize, int newSize, Rect rect) {
        return newSize;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onCreate() {

    }
}
