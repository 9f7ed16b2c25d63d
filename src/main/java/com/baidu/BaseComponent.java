/*
 * Holds shared state for components: an application context stored by attach, a paused flag that
 * onResume clears and isPaused reads, and a map from event name to listener lists that
 * dispatchEvent walks in list order.
 */
package com.baidu;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseComponent {

    protected Context context;
    private AtomicBoolean paused = new AtomicBoolean(false);
    private Map<String, List<EventListener2>> listeners = new ConcurrentHashMap<>();

    /**
     * Dispatch specified event inside the component
     *
     * @param event the event to hand to the listeners registered for its name
     */
    public void dispatchEvent(Event event) {
        // Listeners are found by exact event name; a name with no list gives null, and the event
        // is dropped.
        List<EventListener2> eventListeners = listeners.get(event.getName());

        if (eventListeners != null) {
            for (EventListener2 listener : eventListeners) {
                listener.onEvent(event);
            }
        }
    }

    public void attach(Application app) {
        context = app;
    }

    public void onResume() {
        paused.set(false);
    }

    public boolean isPaused() {
        return paused.get();
    }
}
