/*
 * Removes one template by id from a caller-supplied map and saves the remaining map with
 * TemplateInfoUtil.saveInfo; the listener is never called.
 */
package com.baidu.input.ime.searchservice.card.tasks;

import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateInfoUtil;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

public class TemplateInfoDeleteTask extends BaseTemplateInfoTask{

    private String id;
    private Map<String, TemplateWrapper> templates;

    public TemplateInfoDeleteTask(String id, Map<String, TemplateWrapper> templates, TemplateInfoListener listener) {
        super(listener);
        this.id = id;
        this.templates = templates;
    }

    @Override
    protected void execute() {
        // The containsKey check means an unknown id or a null map triggers no save at all.
        if (templates != null && templates.containsKey(id)) {
            templates.remove(id);
            TemplateInfoUtil.saveInfo(templates);
        }
    }
}
