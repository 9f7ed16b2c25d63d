package com.baidu;

import com.baidu.mint.dom.Template;

import java.io.File;

/**
 * Reads a template package that is already on this device.
 */
class TemplateLocalTask extends TemplateTask {
    private final String filePath;

    TemplateLocalTask(String filePath, ViewCreatorConfig config, TemplateCallback callback) {
        super(config, callback);
        this.filePath = filePath;
    }

    @Override
    protected Template load() throws Exception {
        return TemplatePackage.read(filePath, packageDir(new File(filePath).getName()));
    }
}
