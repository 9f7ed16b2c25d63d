package com.baidu;

import android.view.View;

/**
 * A rendered card: its view, and the values its scripts run with.
 */
public class RenderResult extends ScriptContext {

    private final View view;

    public RenderResult(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
