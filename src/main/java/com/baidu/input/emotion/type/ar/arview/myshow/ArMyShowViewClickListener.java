/*
 * Click listener that passes every click to the show view's login launcher.
 */
package com.baidu.input.emotion.type.ar.arview.myshow;

import android.view.View;

final class ArMyShowViewClickListener implements View.OnClickListener {

    private ArMyShowView arMyShowView;

    @Override
    public void onClick(View v) {
        arMyShowView.openLoginActivity(v);
    }
}
