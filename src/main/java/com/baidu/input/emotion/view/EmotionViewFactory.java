/*
 * Process-wide singleton cache of emotion views, keyed by class name. getView builds a view on
 * first request by reflection, through the class's public single-Context constructor and with the
 * module's application context, and returns the same instance afterwards. Reflection failures are
 * printed and yield null, and nothing is cached, so a later call retries. clean empties the cache
 * and drops the singleton, so the next getInstance builds a fresh, empty factory.
 */
package com.baidu.input.emotion.view;

import android.content.Context;

import android.support.v4.util.ArrayMap;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.base.IEmotionView;

import java.lang.reflect.InvocationTargetException;

public class EmotionViewFactory {

    private ArrayMap<String, Object> cache = new ArrayMap<>();

    private EmotionViewFactory() {
    }

    private static volatile EmotionViewFactory instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static EmotionViewFactory getInstance() {
        if (instance == null) {
            synchronized (EmotionViewFactory.class) {
                if (instance == null) {
                    instance = new EmotionViewFactory();
                }
            }
        }
        return instance;
    }

    public void clean() {
        cache.clear();
        instance = null;
    }

    @Deprecated
    public <T extends IEmotionView> T createView(Class<T> clazz) {
        return getView(clazz);
    }

    /**
     * The cached view of this class, built with the module's context on first request.
     */
    public <T extends IEmotionView> T getView(Class<T> clazz) {
        return getOrCreateView(clazz, Emotion.getAppContext());
    }

    @SuppressWarnings("unchecked")
    private <T extends IEmotionView> T getOrCreateView(Class<T> clazz, Context context) {
        IEmotionView emotionView = null;
        // A null class or a null app context returns null without touching the cache.
        if (null != clazz && null != context) {

            emotionView = (T) cache.get(clazz.getName());
            if (emotionView == null) {
                try {
                    emotionView = clazz.getConstructor(Context.class).newInstance(context);
                    cache.put(clazz.getName(), emotionView);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return (T) emotionView;
    }
}
