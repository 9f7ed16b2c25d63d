package com.baidu;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.mint.dom.Template;

import org.json.JSONObject;

import java.io.File;

/**
 * Fetches a template package and its data (a json file) and binds the data to the template.
 */
class TemplateRemoteTask extends TemplateTask {
    private final String templateUrl;
    private final String dataUrl;

    TemplateRemoteTask(String templateUrl, String dataUrl, ViewCreatorConfig config, TemplateCallback callback) {
        super(config, callback);
        this.templateUrl = templateUrl;
        this.dataUrl = dataUrl;
    }

    @Override
    protected Template load() throws Exception {
        String path = localPath(templateUrl);
        Template template = TemplatePackage.read(path, packageDir(new File(path).getName()));
        JSONObject data = new JSONObject(FileUtils.readText(localPath(dataUrl)));
        new DefaultTemplateBinder(config).bindData(template, data);
        return template;
    }
}
