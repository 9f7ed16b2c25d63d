/*
 * Creates views by registered name through reflection and keeps one instance per name in a static
 * cache shared by every caller. registerView binds a name to a View class. obtainView returns the
 * cached view, or builds one with the class's single Context constructor and caches it; views
 * implementing ViewLifecycle also get onCreate and attach/detach callbacks. releaseView calls
 * onDestroy and drops the entry, so the next obtainView builds a fresh instance.
 */
package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory to create views
 */
public class ViewFactory2 {

    private static Map<String, Class<? extends View>> viewClasses = new HashMap<>();
    /**
     * Keyed by name only, so a later obtainView with another context or component gets the view
     * built for the first caller.
     */
    private static Map<String, View> viewCache = new HashMap<>();
    private static final Object lock = new Object();

    public static <T extends View> void registerView(String name, Class<T> clazz) {
        viewClasses.put(name, clazz);
    }

    public static <M extends BaseComponent> View obtainView(Context context, M component, String name, Bundle params) {
        synchronized (lock) {
            View v = viewCache.get(name);

            if (v == null) {
                v = buildView(context, component, name, params);
                viewCache.put(name, v);
            }

            return v;
        }
    }

    public static void releaseView(String name) {
        synchronized (lock) {
            View v = viewCache.get(name);
            if (v instanceof ViewLifecycle) {
                ((ViewLifecycle) v).onDestroy();
            }
            viewCache.remove(name);
        }
    }

    private static <M extends BaseComponent> View buildView(Context context, M component, String name, Bundle params) {
        final View v = instantiateView(context, name);
        // onCreate runs once, before the listener is added and before the first return. The params
        // of later obtainView calls for the same name are therefore ignored.
        if (v instanceof ViewLifecycle) {
            ((ViewLifecycle) v).onCreate(component, params);
            v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View view) {
                    ((ViewLifecycle) v).onAttach();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    ((ViewLifecycle) v).onDetach();
                }
            });
        }

        return v;
    }

    private static View instantiateView(Context context, String name) {
        try {
            // An unregistered name gives null here, so getConstructor throws a
            // NullPointerException that none of the catches below wrap.
            Class<? extends View> clazz = viewClasses.get(name);
            Constructor c = clazz.getConstructor(Context.class);
            return (View) c.newInstance(context);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Failed to create view: " + name + " for reason: " + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to create view: " + name + " for reason: " + e.getMessage());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create view: " + name + " for reason: " + e.getMessage());
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to create view: " + name + " for reason: " + e.getMessage());
        }
    }
}
