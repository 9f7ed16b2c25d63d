/*
 * Maps one trigger kind to an event class on the in-process event bus: checkEvent returns 0 when
 * an event fits that class and 1 otherwise, postEvent registers the given subscriber for the
 * class, and postSticky unregisters it. Subclasses override the class, the check and the register
 * steps. The static prebuilt method fills a five-slot cache on demand, so each trigger value 0 to
 * 4 gets one shared PrebuiltEventConfig.
 */
package com.baidu.input.ime.params.event;

import com.baidu.input.eventbus.EventBusException;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;

public class EventConfig {
    public int configType;
    private Class<? extends BasicEvent> eventClass;

    public EventConfig(int configType, Class<? extends BasicEvent> eventClass) {
        this.configType = configType;
        this.eventClass = eventClass;
    }

    // 用于PrebuiltEventConfig
    public static PrebuiltEventConfig[] prebuiltConfigs;

    /**
     * The static cache is created on the first call and shared by every caller; later calls with
     * the same trigger return the same object.
     */
    public static EventConfig prebuilt(byte trigger) {
        // Only 0 to 4 index the five slots; for example 5 or a negative byte throws before the
        // array is touched.
        if (trigger < 0 || trigger >= 5) {
            throw new IllegalArgumentException("prebuilt event trigger must >= 0 and < PREBUILT_ANIM_TRIGGER_NUM");
        }

        if (prebuiltConfigs == null) {
            prebuiltConfigs = new PrebuiltEventConfig[5];
        }

        PrebuiltEventConfig config = prebuiltConfigs[trigger];
        if (config == null) {
            config = new PrebuiltEventConfig();
            config.trigger = trigger;
            prebuiltConfigs[trigger] = config;
        }

        return config;
    }

    public Class<? extends BasicEvent> getEventClass() {
        return eventClass;
    }

    public byte checkEvent(BasicEvent event) {
        byte errCode = 0;

        // Returns 1 for a null event, a null class, or an unrelated class; instances of subclasses
        // pass because isAssignableFrom accepts them.
        if (event == null || eventClass == null || !eventClass.isAssignableFrom(event.getClass())) {
            errCode = 1;
        }

        return errCode;
    }

    public void postEvent(IPostEvent event) {
        Class<? extends BasicEvent> subscribe = getEventClass();

        if (subscribe != null && event != null) {
            try {
                // A registration failure is swallowed, so the caller is not told that the
                // subscriber was not added.
                InnerEventBus.getInstance().register(event, subscribe, false, 0, ThreadMode.PostThread);
            } catch (EventBusException ignored) {
            }
        }
    }

    public void postSticky(IPostEvent event) {
        InnerEventBus.getInstance().unregister(event, getEventClass());
    }

    public void clean() {
        // nop
    }

    public static class PrebuiltEventConfig extends EventConfig {
        public int trigger;

        public PrebuiltEventConfig() {
            // Config type 3 with no event class, so the base postEvent registers nothing.
            super(3, null);
        }

        @Override
        public byte checkEvent(BasicEvent event) {
            // Rejects every event regardless of its contents.
            return 1;
        }
    }
}
