/*
 * Receives a key press; LifeManager treats a return value of 1 as handled.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

import android.view.KeyEvent;

public interface ARKeyDownListener {

    int onKeyDown(int keyCode, KeyEvent event);

}
