package com.baidu.input.modular;

import android.app.Application;

import com.baidu.ViewComponent;

/**
 * A module of the input method service: it is attached to the application, then bound to the
 * service, which creates its observer and calls it through the service's lifecycle.
 */
public abstract class ImeLifecycleModule extends ViewComponent {

    private ObservableImeService imeService;
    private ImeAbstractObserver observer;

    protected abstract ImeAbstractObserver createLifecycleObserver(ObservableImeService imeService);

    @Override
    public void initViews() {
        registerViews();
    }

    protected void registerViews() {
    }

    public void onAttach(Application application) {
        attach(application);
    }

    final ImeAbstractObserver bind(ObservableImeService service) {
        imeService = service;
        observer = createLifecycleObserver(service);
        return observer;
    }

    public ObservableImeService getImeService() {
        return imeService;
    }

    public ImeAbstractObserver getObserver() {
        return observer;
    }
}
