package com.baidu.input.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches events by their exact class to the subscribers registered for that class, in order of
 * priority (highest first), on the thread named by each registration.
 */
public final class InnerEventBus {
    private static final InnerEventBus INSTANCE = new InnerEventBus();

    private final Map<Class<?>, List<Subscription>> subscriptions = new HashMap<>();
    private final Map<Class<?>, IEvent> stickyEvents = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static InnerEventBus getInstance() {
        return INSTANCE;
    }

    public static InnerEventBus getDefault() {
        return INSTANCE;
    }

    public void register(IPostEvent subscriber, Class<? extends IEvent> eventClass, boolean sticky,
                         int priority, ThreadMode threadMode) {
        if (subscriber == null || eventClass == null) {
            throw new EventBusException("subscriber and event class must not be null");
        }
        IEvent stickyEvent;
        synchronized (this) {
            List<Subscription> list = subscriptions.get(eventClass);
            if (list == null) {
                list = new ArrayList<>();
                subscriptions.put(eventClass, list);
            }
            for (Subscription s : list) {
                if (s.subscriber == subscriber) {
                    throw new EventBusException(subscriber.getClass() + " already registered for " + eventClass);
                }
            }
            int index = 0;
            while (index < list.size() && list.get(index).priority >= priority) {
                index++;
            }
            list.add(index, new Subscription(subscriber, priority, threadMode));
            stickyEvent = sticky ? stickyEvents.get(eventClass) : null;
        }
        if (stickyEvent != null) {
            deliver(new Subscription(subscriber, priority, threadMode), stickyEvent);
        }
    }

    public synchronized void unregister(Object subscriber, Class<? extends IEvent> eventClass) {
        List<Subscription> list = subscriptions.get(eventClass);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).subscriber == subscriber) {
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            subscriptions.remove(eventClass);
        }
    }

    public void post(IEvent event) {
        if (event == null) {
            return;
        }
        List<Subscription> targets;
        synchronized (this) {
            if (event.isSticky()) {
                stickyEvents.put(event.getClass(), event);
            }
            List<Subscription> list = subscriptions.get(event.getClass());
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (Subscription s : targets) {
            deliver(s, event);
        }
    }

    private void deliver(final Subscription s, final IEvent event) {
        if (s.threadMode == ThreadMode.MainThread && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> s.subscriber.onEvent(event));
        } else {
            s.subscriber.onEvent(event);
        }
    }

    private static final class Subscription {
        final IPostEvent subscriber;
        final int priority;
        final ThreadMode threadMode;

        Subscription(IPostEvent subscriber, int priority, ThreadMode threadMode) {
            this.subscriber = subscriber;
            this.priority = priority;
            this.threadMode = threadMode;
        }
    }
}
