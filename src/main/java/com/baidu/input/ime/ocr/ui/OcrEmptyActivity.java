/*
 * Finishes in onCreate without setting any layout, and returns true from shouldFinishWhenHome, as
 * the camera screen does.
 */
package com.baidu.input.ime.ocr.ui;

import android.os.Bundle;

import com.baidu.input.ImeHomeFinishActivity;

public class OcrEmptyActivity extends ImeHomeFinishActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
