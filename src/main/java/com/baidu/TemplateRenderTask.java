package com.baidu;

import com.baidu.mint.dom.Template;

import org.json.JSONObject;

/**
 * Binds card data to a fetched template; the requested size is already in its offsets.
 */
class TemplateRenderTask extends TemplateTask {
    private final Template template;
    private final JSONObject data;

    TemplateRenderTask(String templateId, ViewCreatorConfig config, int width, int height,
                       Template template, JSONObject data, TemplateCallback callback) {
        super(config, callback);
        this.template = template;
        this.data = data;
    }

    @Override
    protected Template load() {
        new DefaultTemplateBinder(config).bindData(template, data);
        return template;
    }
}
