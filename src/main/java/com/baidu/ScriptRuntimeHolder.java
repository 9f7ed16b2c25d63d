package com.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mint.dom.Node;
import com.baidu.mint.dom.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The card engine of the process: initialize sets up the template loader and the script engine
 * for a config, and release drops them with the listeners. Cards are made from loaded templates:
 * the data is bound, then each node becomes a view of its kind (text, image/img, video, any other
 * name a layout) with its styles and events.
 */
public final class ScriptRuntimeHolder {

    private static final ScriptRuntimeHolder INSTANCE = new ScriptRuntimeHolder();

    private final List<ScriptListener> listeners = new CopyOnWriteArrayList<ScriptListener>();
    private Context context;
    private ViewCreatorConfig config;
    private TemplateLoaderImpl loader;
    private ScriptEngine scriptEngine;

    private ScriptRuntimeHolder() {
    }

    public static ScriptRuntimeHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ViewCreatorConfig config) {
        if (loader != null) {
            loader.release();
            scriptEngine.release();
        }
        this.context = context;
        this.config = config;
        loader = new TemplateLoaderImpl(config);
        scriptEngine = new ScriptEngine(config.modules, listeners);
    }

    public void addListener(ScriptListener listener) {
        listeners.add(listener);
    }

    public ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    public synchronized void release() {
        if (loader != null) {
            loader.release();
            scriptEngine.release();
        }
        loader = null;
        scriptEngine = null;
        listeners.clear();
    }

    /**
     * Fetches the template (from the cache when it is there) and binds the data at the given size.
     */
    public void loadTemplate(String templateId, String url, JSONObject data, int width, int height,
                             TemplateCallback callback) {
        loader.renderTemplate(templateId, url, data, width, height, callback);
    }

    /**
     * Fetches the template again, replacing the cached one.
     */
    public void updateTemplate(String templateId, String url, TemplateCallback callback) {
        config.templateCache.removeTemplate(templateId);
        loader.fetchTemplate(templateId, url, callback);
    }

    /**
     * Drops the template from the cache; the callback is told with no template.
     */
    public void removeTemplate(String templateId, TemplateCallback callback) {
        config.templateCache.removeTemplate(templateId);
        if (callback != null) {
            callback.onLoaded(null);
        }
    }

    /**
     * Null when the template's root is dropped by its binding.
     */
    public RenderResult createCard(Template template, JSONObject data) {
        new DefaultTemplateBinder(config).bindData(template, data);
        if (template.getNode() == null) {
            return null;
        }
        List<Object[]> events = new ArrayList<Object[]>();
        View root = createView(template.getNode(), events);
        RenderResult result = new RenderResult(root);
        for (Object[] event : events) {
            BaseViewBuilder builder = (BaseViewBuilder) event[0];
            Node node = (Node) event[2];
            builder.bindEvents(result, (View) event[1], node.getEventAttributeIterator());
        }
        return result;
    }

    private View createView(Node node, List<Object[]> events) {
        BaseViewBuilder builder = builderFor(node.getName());
        View view = builder.createView(context, node);
        builder.applyAttributes(view, node.getAttributeIterator());
        events.add(new Object[] {builder, view, node});
        if (view instanceof ViewGroup) {
            for (int i = 0; i < node.getChildCount(); i++) {
                ((ViewGroup) view).addView(createView(node.getChild(i), events));
            }
        }
        builder.postCreate(view);
        return view;
    }

    private BaseViewBuilder builderFor(String name) {
        if ("text".equalsIgnoreCase(name)) {
            return new TextViewBuilder(scriptEngine, config);
        } else if ("image".equalsIgnoreCase(name) || "img".equalsIgnoreCase(name)) {
            return new ImageViewBuilder(scriptEngine, config);
        } else if ("video".equalsIgnoreCase(name)) {
            return new VideoViewBuilder(scriptEngine, config);
        }
        return new LayoutViewBuilder(scriptEngine, config);
    }
}
