/*
 * Answers each interceptor hook shown with a fixed value and no side effects. Boolean hooks return
 * false, int hooks return -1, and getCurrentInputConnection returns null. No hook looks at its
 * arguments, and prepare, releaseResources and resetState have empty bodies.
 */
package com.baidu.input.initial;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.aiboard.ImeService;
import com.baidu.input.modular.ImeLifecycleInterceptor;

public class DirectBootInterceptor implements ImeLifecycleInterceptor {

    /**
     * Set by the constructor; no method in this class reads it.
     */
    private ImeService imeService;

    public DirectBootInterceptor(ImeService imeService) {
        this.imeService = imeService;
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        return null;
    }

    /**
     * prepare, releaseResources and resetState do nothing.
     */
    public void prepare() {

    }

    public void releaseResources() {

    }

    public void resetState() {

    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onStartInputFlag() {
        return false;
    }

    @Override
    public boolean onEvaluateFullscreenMode(boolean isFullscreen) {
        return false;
    }

    @Override
    public boolean onStartInput(EditorInfo attribute, boolean restarting) {
        return false;
    }

    @Override
    public boolean onStartInputView(EditorInfo info, boolean restarting) {
        return false;
    }

    @Override
    public boolean onConfigurationChanged(Configuration newConfig) {
        return false;
    }

    @Override
    public boolean onFinishInputFlag() {
        return false;
    }

    @Override
    public boolean onFinishInputViewFlag() {
        return false;
    }

    @Override
    public boolean onShowWindowFlag() {
        return false;
    }

    @Override
    public boolean onHideWindowFlag() {
        return false;
    }

    @Override
    public boolean onShowInputRequested(boolean isShow) {
        return false;
    }

    @Override
    public boolean onEvaluateInputViewShownFlag() {
        return false;
    }

    @Override
    public boolean onComputeInsets(InputMethodService.Insets outInsets) {
        return false;
    }

    /**
     * Both height getters give -1 rather than a measured height.
     */
    @Override
    public int getCandidatesHiddenHeight() {
        return -1;
    }

    @Override
    public int getSoftInputHeight() {
        return -1;
    }

    /**
     * Key hooks return -1 whatever the key code or event.
     */
    @Override
    public int onKeyDownFlag(int keyCode, KeyEvent event) {
        return -1;
    }

    @Override
    public int onKeyUpFlag(int keyCode, KeyEvent event) {
        return -1;
    }

    @Override
    public boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        return false;
    }
}
