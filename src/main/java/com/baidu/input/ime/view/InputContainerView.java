package com.baidu.input.ime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.pub.Global;

/**
 * The view that hosts an IInputView (the candidate bar, the soft keyboard, the more-candidates
 * panel). Until the service has finished its initialisation a started container shows its
 * loading view instead.
 */
@SuppressLint("ViewConstructor")
public class InputContainerView extends View {

    private IInputView inputView;

    private IInputView loadingView;

    private boolean loading;

    public InputContainerView(Context context) {
        super(context);
    }

    public void setInputView(IInputView view) {
        inputView = view;
    }

    public void setLoadingView(IInputView view) {
        loadingView = view;
    }

    /**
     * Shows the loading view until the service is ready.
     */
    public void startLoading() {
        loading = loadingView != null;
        invalidate();
    }

    /**
     * Shows the input view at once.
     */
    public void prepare() {
        loading = false;
        invalidate();
    }

    private IInputView current() {
        if (loading && Global.imeService != null && Global.imeService.isServiceInitialFinished()) {
            loading = false;
        }
        return loading ? loadingView : inputView;
    }

    public void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void onHideView() {
        setVisibility(GONE);
    }

    public void onShowView() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IInputView view = current();
        if (view != null) {
            view.draw(canvas);
            view.onDraw(canvas);
        }
        if (view == loadingView && loading) {
            postInvalidateDelayed(100L);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        IInputView view = current();
        return view != null ? view.dispatchTouchEvent(event) : super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IInputView view = current();
        return view != null ? view.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        IInputView view = current();
        return view != null && view.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Wrapping its content, the soft keyboard's container is as tall as the keyboard: the height
     * that the candidate window leaves below it, or that fullscreen editing leaves to it below
     * the extract view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (inputView instanceof SoftKeyboardView
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMeasuredWidth(), Math.min(MeasureSpec.getSize(heightMeasureSpec),
                    ((SoftKeyboardView) inputView).getKeyboardHeight()));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (inputView != null) {
            inputView.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (inputView != null) {
            inputView.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (inputView != null) {
            inputView.onWindowVisibilityChanged(visibility);
        }
    }
}
