package com.baidu;

import com.baidu.mint.dom.Template;

import java.io.File;

/**
 * A template task: its work runs on the scheduler's thread, and a failure is reported to the
 * callback with its message.
 */
abstract class TemplateTask implements Runnable {
    protected final ViewCreatorConfig config;
    protected final TemplateCallback callback;

    TemplateTask(ViewCreatorConfig config, TemplateCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Template template = load();
            if (callback != null) {
                callback.onLoaded(template);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(String.valueOf(e.getMessage()));
            }
        }
    }

    protected abstract Template load() throws Exception;

    /**
     * The local path of a package url: fetched by the downloader, or the path itself without one.
     */
    protected String localPath(String url) throws Exception {
        return config.downloader == null ? url : config.downloader.download(url);
    }

    protected File packageDir(String name) {
        return new File(config.templateDir, name);
    }
}
