package com.baidu.input;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.baidu.input.noti.NotificationArranger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeNotiCenterActivityTest {

    @Test
    public void withoutNotificationsTheListShowsItsEmptyText() {
        ImeNotiCenterActivity page = Robolectric.buildActivity(ImeNotiCenterActivity.class,
                new Intent().putExtra("key", 48424)).setup().get();

        assertEquals(View.INVISIBLE, page.findViewById(R.id.noti_list).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.noti_list_empty).getVisibility());
    }

    @Test
    public void aNotificationReplyWithoutALogoAdsTimeIsApplied() {
        Robolectric.buildActivity(ImeNotiCenterActivity.class, new Intent().putExtra("key", 48424)).setup();

        assertEquals(0, NotificationArranger.getInstance().parseAndApply("{\"status\":0,\"message_time\":{\"1\":1}}"));
    }
}
