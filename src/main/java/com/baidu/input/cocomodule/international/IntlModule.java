/*
 * Installs an ImeIntlObserver as the lifecycle observer and exposes selection updates through
 * IIntl by forwarding them to it.
 */
package com.baidu.input.cocomodule.international;

import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;

/**
 * 处理国际化键盘相关逻辑
 *
 */
public class IntlModule extends ImeLifecycleModule implements IIntl {

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService imeService) {
        return createObserver(imeService);
    }

    protected ImeIntlObserver createObserver(ObservableImeService imeService) {
        return new ImeIntlObserver(imeService);
    }

    /**
     * The cast relies on getObserver returning the object createObserver built, whose declared
     * type is ImeIntlObserver.
     */
    @Override
    public void updateSelection(int lastSelectionStart, int lastSelectionEnd,
                                int candidatesStart, int candidatesEnd, int newSelStart, int newSelEnd) {
        ((ImeIntlObserver) getObserver()).updateSelection(lastSelectionStart, lastSelectionEnd,
                candidatesStart, candidatesEnd, newSelStart, newSelEnd);
    }
}
