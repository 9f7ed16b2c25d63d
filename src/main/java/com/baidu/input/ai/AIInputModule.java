/*
 * Lifecycle module that answers the IME lifecycle by creating an ImeAIObserver for the given
 * service.
 */
package com.baidu.input.ai;

import com.baidu.input.cocomodule.ai.IAIInput;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;

public class AIInputModule extends ImeLifecycleModule implements IAIInput {

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService imeService) {
        return createAIObserver(imeService);
    }

    /**
     * Subclasses can override this to supply a different observer, since createLifecycleObserver
     * goes through it.
     */
    protected ImeAIObserver createAIObserver(ObservableImeService imeService) {
        return new ImeAIObserver(imeService);
    }
}
