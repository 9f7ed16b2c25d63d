package com.baidu.input.initial.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.view.IInputView;
import com.baidu.input.pub.Global;

/**
 * What a keyboard area shows while the service is still starting: three dots that light up in
 * turn in the middle of the area. Touches are swallowed until the real view takes over.
 */
abstract class AbsLoading implements IInputView {

    private static final long STEP_MS = 300L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadiusDp;

    AbsLoading(float dotRadiusDp) {
        this.dotRadiusDp = dotRadiusDp;
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = dotRadiusDp * Global.density;
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        int lit = (int) ((SystemClock.uptimeMillis() / STEP_MS) % 3);
        for (int i = 0; i < 3; i++) {
            paint.setColor(i == lit ? Color.GRAY : Color.LTGRAY);
            canvas.drawCircle(cx + (i - 1) * radius * 4, cy, radius, paint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
    }

    @Override
    public View getView() {
        return null;
    }
}
