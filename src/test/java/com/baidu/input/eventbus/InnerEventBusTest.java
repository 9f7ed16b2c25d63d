package com.baidu.input.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnerEventBusTest {

    static class Ping implements IEvent {
        @Override
        public boolean isSticky() {
            return false;
        }
    }

    static class Pong implements IEvent {
        @Override
        public boolean isSticky() {
            return true;
        }
    }

    @Test
    public void deliversByEventClassInPriorityOrderUntilUnregistered() {
        List<String> seen = new ArrayList<>();
        IPostEvent low = event -> seen.add("low:" + event.getClass().getSimpleName());
        IPostEvent high = event -> seen.add("high:" + event.getClass().getSimpleName());
        InnerEventBus bus = InnerEventBus.getInstance();
        bus.register(low, Ping.class, false, 0, ThreadMode.PostThread);
        bus.register(high, Ping.class, false, 5, ThreadMode.MainThread);

        bus.post(new Ping());
        bus.post(new Pong());
        bus.unregister(high, Ping.class);
        bus.post(new Ping());
        bus.unregister(low, Ping.class);

        assertEquals(List.of("high:Ping", "low:Ping", "low:Ping"), seen);
    }

    @Test
    public void handsOnlyStickyEventsToLaterStickySubscribers() {
        List<String> seen = new ArrayList<>();
        IPostEvent late = event -> seen.add(event.getClass().getSimpleName());
        InnerEventBus bus = InnerEventBus.getInstance();
        bus.post(new Ping());
        bus.post(new Pong());
        bus.register(late, Ping.class, true, 0, ThreadMode.PostThread);
        bus.register(late, Pong.class, true, 0, ThreadMode.PostThread);
        bus.unregister(late, Ping.class);
        bus.unregister(late, Pong.class);

        assertEquals(List.of("Pong"), seen);
    }
}
