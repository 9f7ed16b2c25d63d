/*
 * Single-method contract whose implementers return a View from getRegisterView.
 */
package com.baidu.input.emotion.type.ar.arview.ardetailitem;

import android.view.View;

public interface ARDetailItemLifeContract {
    View getRegisterView();
}
