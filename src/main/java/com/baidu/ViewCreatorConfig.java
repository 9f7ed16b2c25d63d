package com.baidu;

import android.content.Context;

import com.baidu.mint.dom.Template;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the card engine works with: where template packages are kept and how they are fetched,
 * the loaders for images and videos, the native modules the scripts may call, how card data is
 * prepared, and the templates already parsed.
 */
public class ViewCreatorConfig {

    public final Context context;
    public final String templateDir;
    public final BaseTemplateDownloader downloader;
    public final CardImageLoader imageLoader;
    public final VideoSourceLoader videoSourceLoader;
    public final List<NativeModule> modules;
    public final DataProcessor dataProcessor;
    public final TemplateCache templateCache = new TemplateCache();

    private ViewCreatorConfig(Builder builder) {
        context = builder.context;
        templateDir = builder.templateDir;
        downloader = builder.downloader;
        imageLoader = builder.imageLoader;
        videoSourceLoader = builder.videoSourceLoader;
        modules = builder.modules;
        dataProcessor = builder.dataProcessor;
    }

    public static ViewCreatorConfig create(Context context) {
        return new Builder(context).build();
    }

    /**
     * Prepares the json a template is bound to; by default the data is used as it comes.
     */
    public interface DataProcessor {
        JSONObject process(JSONObject data);
    }

    /**
     * Parsed templates by id. Binding changes a template, so each caller gets its own copy.
     */
    public static class TemplateCache {
        private final Map<String, Template> templates = new HashMap<String, Template>();

        public synchronized Template getTemplate(String templateId) {
            Template template = templates.get(templateId);
            return template == null ? null : new Template(template);
        }

        public synchronized void putTemplate(String templateId, Template template) {
            templates.put(templateId, template);
        }

        public synchronized void removeTemplate(String templateId) {
            templates.remove(templateId);
        }
    }

    public static class Builder {
        private final Context context;
        private String templateDir;
        private BaseTemplateDownloader downloader;
        private CardImageLoader imageLoader;
        private VideoSourceLoader videoSourceLoader;
        private List<NativeModule> modules = new ArrayList<NativeModule>();
        private DataProcessor dataProcessor = new DataProcessor() {
            @Override
            public JSONObject process(JSONObject data) {
                return data;
            }
        };

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setTemplateDir(String templateDir) {
            this.templateDir = templateDir;
            return this;
        }

        public Builder setDownloader(BaseTemplateDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setImageLoader(CardImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setVideoProvider(VideoSourceLoader videoSourceLoader) {
            this.videoSourceLoader = videoSourceLoader;
            return this;
        }

        public Builder setModules(List<NativeModule> modules) {
            this.modules = modules;
            return this;
        }

        public ViewCreatorConfig build() {
            return new ViewCreatorConfig(this);
        }
    }
}
