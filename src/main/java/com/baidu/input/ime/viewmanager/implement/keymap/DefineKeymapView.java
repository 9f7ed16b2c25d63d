/*
 * Wraps a given View and an optional IDefineKeymapViewLifeCycle as an IKeymapView. getView returns
 * the view as given. onCreate, onDestory and size changes go to the lifecycle when one is present.
 * Configuration changes are ignored.
 */
package com.baidu.input.ime.viewmanager.implement.keymap;

import android.graphics.Rect;
import android.view.View;

import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.modular.definekeymap.IDefineKeymapViewLifeCycle;

public class DefineKeymapView implements IKeymapView {

    protected IDefineKeymapViewLifeCycle lifeCycle;
    protected View view;

    public DefineKeymapView(View view, IDefineKeymapViewLifeCycle lifeCycle) {
        this.lifeCycle = lifeCycle;
        this.view = view;
    }

    @Override
    public void onCreate() {
        if (lifeCycle != null) {
            lifeCycle.onCreate();
        }
    }

    @Override
    public void onConfigrationChanged() {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int onKeymapSizeChanged(int oldsize, int newSize, Rect rect) {
        if (lifeCycle != null) {
            // The lifecycle may answer with a size other than newSize, and its value is what the
            // caller gets; without a lifecycle, newSize is kept.
            return lifeCycle.onKeymapSizeChanged(oldsize,newSize,rect);
        }
        return newSize;
    }

    @Override
    public void onDestory() {
        if (lifeCycle != null) {
            lifeCycle.onDestory();
        }
    }
}
