/*
 * Base for the template-info background jobs: run() only delegates to the subclass's execute(),
 * and subclasses report a result map through notifySuccess, which drops it when no listener was
 * given.
 */
package com.baidu.input.ime.searchservice.card.tasks;

import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

public abstract class BaseTemplateInfoTask implements Runnable{
    protected TemplateInfoListener listener;

    public BaseTemplateInfoTask(TemplateInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        execute();
    }

    protected void notifySuccess(Map<String, TemplateWrapper> result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    protected abstract void execute();
}
