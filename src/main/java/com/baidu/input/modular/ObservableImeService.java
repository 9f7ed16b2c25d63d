package com.baidu.input.modular;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.BaseComponent;
import com.baidu.ServiceLocator2;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.ImeBaseGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * Input method service whose lifecycle is shared with its registered modules: an interceptor
 * may take each call first, then every module's observer hears of it. Each *Module method returns
 * true (or an int other than -1) when the call has been handled and the service must not go on.
 */
public abstract class ObservableImeService extends InputMethodService {

    private final List<Class<?>> moduleInterfaces = new ArrayList<>();
    private final List<ImeAbstractObserver> observers = new ArrayList<>();
    private ImeLifecycleInterceptor interceptor;
    private volatile boolean initialFinished;

    void addModule(Class<?> moduleInterface) {
        if (!moduleInterfaces.contains(moduleInterface)) {
            moduleInterfaces.add(moduleInterface);
        }
    }

    public void setInterceptor(ImeLifecycleInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public boolean isServiceInitialFinished() {
        return initialFinished;
    }

    protected boolean onCreateModule() {
        super.onCreate();
        ImeBaseGlobal.setContext(this);
        PreferenceManager.init(this);
        for (Class<?> moduleInterface : moduleInterfaces) {
            Object module = ServiceLocator2.get(moduleInterface);
            if (module instanceof BaseComponent && !(module instanceof ImeLifecycleModule)) {
                ((BaseComponent) module).attach(getApplication());
            }
            if (module instanceof ImeLifecycleModule) {
                ImeLifecycleModule lifecycleModule = (ImeLifecycleModule) module;
                lifecycleModule.onAttach(getApplication());
                ImeAbstractObserver observer = lifecycleModule.bind(this);
                if (observer != null) {
                    observers.add(observer);
                }
            }
        }
        if (interceptor != null && interceptor.onCreate()) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onInit();
        }
        return false;
    }

    protected boolean onInitializeInterfaceModule() {
        for (ImeAbstractObserver observer : observers) {
            observer.onInitializeInterface();
        }
        return false;
    }

    protected boolean onBindInputModule() {
        for (ImeAbstractObserver observer : observers) {
            observer.onBindInput();
        }
        return false;
    }

    protected boolean onUnbindInputModule() {
        for (ImeAbstractObserver observer : observers) {
            observer.onUnbindInput();
        }
        return false;
    }

    protected boolean onStartInputModule(EditorInfo attribute, boolean restarting) {
        if (interceptor != null && interceptor.onStartInput(attribute, restarting)) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onStartInput(attribute, restarting);
        }
        return false;
    }

    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        if (interceptor != null && interceptor.onStartInputView(info, restarting)) {
            return;
        }
        if (!initialFinished) {
            executeAllDestroyWaiter();
            initialFinished = true;
            onInitFinish(info, restarting);
            for (ImeAbstractObserver observer : observers) {
                observer.onInitFinish(info, restarting);
            }
        }
        onStartInputViewInternal(info, restarting);
        for (ImeAbstractObserver observer : observers) {
            observer.onStartInputView(info, restarting);
        }
    }

    protected void onStartInputViewInternal(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
    }

    /**
     * Runs once, before the first input view starts, when every observer's initial work is done.
     */
    public void onInitFinish(EditorInfo info, boolean restarting) {
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        for (ImeAbstractObserver observer : observers) {
            observer.onWindowShown();
        }
    }

    protected boolean onWindowHiddenModule() {
        if (interceptor != null && interceptor.onHideWindowFlag()) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onWindowHidden();
        }
        return false;
    }

    protected boolean onFinishInputViewModule(boolean finishingInput) {
        if (interceptor != null && interceptor.onFinishInputViewFlag()) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onFinishInputView(finishingInput);
        }
        return false;
    }

    protected boolean onFinishInputModule() {
        if (interceptor != null && interceptor.onFinishInputFlag()) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onFinishInput();
        }
        return false;
    }

    protected boolean onConfigurationChangedModule(Configuration configuration) {
        if (interceptor != null && interceptor.onConfigurationChanged(configuration)) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onConfigurationChanged(configuration);
        }
        return false;
    }

    protected boolean onUpdateSelectionModule(int oldSelStart, int oldSelEnd, int newSelStart,
            int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (interceptor != null && interceptor.onUpdateSelection(oldSelStart, oldSelEnd,
                newSelStart, newSelEnd, candidatesStart, candidatesEnd)) {
            return true;
        }
        for (ImeAbstractObserver observer : observers) {
            observer.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
        return false;
    }

    protected boolean onViewClickedModule(boolean focusChanged) {
        for (ImeAbstractObserver observer : observers) {
            observer.onViewClicked(focusChanged);
        }
        return false;
    }

    protected boolean onComputeInsetsModule(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        return interceptor != null && interceptor.onComputeInsets(outInsets);
    }

    protected int onKeyDownModule(int keyCode, KeyEvent event) {
        return interceptor != null ? interceptor.onKeyDownFlag(keyCode, event) : -1;
    }

    protected int onKeyUpModule(int keyCode, KeyEvent event) {
        return interceptor != null ? interceptor.onKeyUpFlag(keyCode, event) : -1;
    }

    protected int onEvaluateFullscreenModeModule() {
        if (interceptor != null && interceptor.onEvaluateFullscreenMode(super.onEvaluateFullscreenMode())) {
            return 0;
        }
        return -1;
    }

    protected int onEvaluateInputViewShownModule() {
        if (interceptor != null && interceptor.onEvaluateInputViewShownFlag()) {
            return 0;
        }
        return -1;
    }

    protected InputConnection getCurrentInputConnectionModule() {
        return interceptor != null ? interceptor.getCurrentInputConnection() : null;
    }

    protected boolean onDestroyModule() {
        for (ImeAbstractObserver observer : observers) {
            observer.onDestroy();
        }
        super.onDestroy();
        return false;
    }

    /**
     * Blocks until the work that the observers have handed to their executors has ended.
     */
    public void executeAllDestroyWaiter() {
        for (ImeAbstractObserver observer : observers) {
            observer.waitForTasks();
        }
    }
}
