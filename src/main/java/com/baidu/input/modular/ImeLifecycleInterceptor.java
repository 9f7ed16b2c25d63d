package com.baidu.input.modular;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Gets each lifecycle call of the service first. A boolean hook returns true when it has handled
 * the call, an int hook returns -1 when it has not.
 */
public interface ImeLifecycleInterceptor {

    InputConnection getCurrentInputConnection();

    boolean onCreate();

    boolean onStartInputFlag();

    boolean onEvaluateFullscreenMode(boolean isFullscreen);

    boolean onStartInput(EditorInfo attribute, boolean restarting);

    boolean onStartInputView(EditorInfo info, boolean restarting);

    boolean onConfigurationChanged(Configuration newConfig);

    boolean onFinishInputFlag();

    boolean onFinishInputViewFlag();

    boolean onShowWindowFlag();

    boolean onHideWindowFlag();

    boolean onShowInputRequested(boolean isShow);

    boolean onEvaluateInputViewShownFlag();

    boolean onComputeInsets(InputMethodService.Insets outInsets);

    int getCandidatesHiddenHeight();

    int getSoftInputHeight();

    int onKeyDownFlag(int keyCode, KeyEvent event);

    int onKeyUpFlag(int keyCode, KeyEvent event);

    boolean onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd);
}
