package com.baidu;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.mint.dom.Template;

import org.json.JSONObject;

/**
 * Loads templates through a TaskScheduler built from the config.
 */
public class TemplateLoaderImpl implements TemplateLoader {

    private ViewCreatorConfig config;
    private TaskScheduler taskScheduler;

    /**
     * Template Loader Constructor.
     *
     * @param config view creator configuration.
     */
    public TemplateLoaderImpl(ViewCreatorConfig config) {
        // Fails fast so every later use of config can assume it is non-null.
        if (config == null) {
            throw new IllegalArgumentException("view creator configuration can not be initialized with null");
        }

        this.config = config;
        this.taskScheduler = new TaskScheduler(config);
    }

    /**
     * fetch template
     *
     * @param templateId template id will be fetching.
     * @param url template url.
     * @param callback template callback function.
     */
    public void fetchTemplate(final String templateId, final String url,
                                     final TemplateCallback callback) {
        // A null id is reported through the callback and never reaches the cache or the scheduler.
        if (templateId == null) {
            if (callback != null) {
                callback.onError("Template id should not be null");
            }
            return;
        }

        final Template template = config.templateCache.getTemplate(templateId);

        if (template != null) {
            // On a cache hit, onLoaded runs synchronously on the caller's thread. On a miss it
            // runs later from the fetch task. With a null callback, a hit does nothing.
            if (callback != null) {
                BDLog.d("Memory cache exist");
                callback.onLoaded(template);
            }
        } else {
            // The wrapper lets the task always call back, even when the caller passed no callback.
            TemplateFetchTask fetchTask = new TemplateFetchTask(templateId, url, config, new TemplateCallback() {
                @Override
                public void onLoaded(Template template) {
                    if (callback != null) {
                        callback.onLoaded(template);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorMessage);
                    }
                }
            });

            taskScheduler.submit(fetchTask);
        }
    }

    /**
     * load template with data.
     *
     * @param templateUrl template url path
     * @param dataUrl data url path
     * @param callback template callback function.
     */
    @Override
    public void loadTemplateWithData(String templateUrl, String dataUrl,
                                     TemplateCallback callback) {
        final TemplateRemoteTask remoteTask =
                new TemplateRemoteTask(templateUrl, dataUrl, config, callback);

        taskScheduler.submit(remoteTask);
    }

    /**
     * load local template.
     *
     * @param filePath local package file path
     * @param callback template callback
     */
    @Override
    public void loadTemplate(String filePath, TemplateCallback callback) {
        TemplateLocalTask localTask =
                new TemplateLocalTask(filePath, config, callback);
        taskScheduler.submit(localTask);
    }

    /**
     * render template.
     *
     * @param templateId template id literal string
     * @param templateUrl template url literal string
     * @param data json data to bind
     * @param width view width param
     * @param height view height param
     * @param callback template callback
     */
    @Override
    public void renderTemplate(final String templateId, final String templateUrl, final JSONObject data,
                               final int width, final int height,
                               final TemplateCallback callback) {
        fetchTemplate(templateId, templateUrl, new TemplateCallback() {
            @Override
            public void onLoaded(Template template) {
                // The offsets carry the requested size. OffsetY holds the width and OffsetX the
                // height, and DefaultTemplateBinder reads them back that way.
                template.setOffsetY(width);
                template.setOffsetX(height);

                // Rendering is queued only after the template is available, so a fetch error never
                // schedules a render.
                final TemplateRenderTask renderTask =
                        new TemplateRenderTask(templateId, config, width, height,
                                               template, data, callback);

                taskScheduler.submit(renderTask);
            }

            @Override
            public void onError(String errorMessage) {
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            }
        });

    }

    /**
     * release.
     */
    @Override
    public void release() {
        // Shuts down the scheduler shared by all load, fetch and render tasks.
        taskScheduler.shutdown();
    }

}
