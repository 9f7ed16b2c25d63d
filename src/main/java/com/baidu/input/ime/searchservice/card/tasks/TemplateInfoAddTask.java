/*
 * Inserts one template into a caller-supplied map keyed by template id and then saves the whole
 * map through TemplateInfoUtil.saveInfo; the listener is never called.
 */
package com.baidu.input.ime.searchservice.card.tasks;

import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateInfoUtil;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

public class TemplateInfoAddTask extends BaseTemplateInfoTask{

    private TemplateWrapper templateWrapper;
    private Map<String, TemplateWrapper> templates;

    public TemplateInfoAddTask(TemplateWrapper templateWrapper, Map<String, TemplateWrapper> templates, TemplateInfoListener listener) {
        super(listener);
        this.templateWrapper = templateWrapper;
        this.templates = templates;
    }

    @Override
    protected void execute() {
        if (templates != null) {
            // An existing entry with the same id is overwritten; a null map skips both the put and
            // the save.
            templates.put(templateWrapper.getId(), templateWrapper);
            TemplateInfoUtil.saveInfo(templates);
        }
    }
}
