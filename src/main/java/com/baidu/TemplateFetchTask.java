package com.baidu;

import com.baidu.mint.dom.Template;

/**
 * Fetches a template package by url, reads it and keeps it in the template cache under its id.
 */
class TemplateFetchTask extends TemplateTask {
    private final String templateId;
    private final String url;

    TemplateFetchTask(String templateId, String url, ViewCreatorConfig config, TemplateCallback callback) {
        super(config, callback);
        this.templateId = templateId;
        this.url = url;
    }

    @Override
    protected Template load() throws Exception {
        config.templateCache.putTemplate(templateId,
                TemplatePackage.read(localPath(url), packageDir(templateId)));
        return config.templateCache.getTemplate(templateId);
    }
}
