/*
 * Callbacks for quitting, recognition results and deleting text.
 */
package com.baidu.input.skyhandwriting;

public interface SkyListener {
    void onQuit();

    CharSequence getDeleteText();

    void onDelete();

    void onRecognized(String result);


}
