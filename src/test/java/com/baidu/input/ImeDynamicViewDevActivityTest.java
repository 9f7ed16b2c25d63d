package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImeDynamicViewDevActivityTest {

    @Test
    public void aPickedDataFileAndTheTypedSizeReachTheCard() {
        ImeDeveloperActivity developer = Robolectric.buildActivity(ImeDeveloperActivity.class).setup().get();
        ListView items = (ListView) ((ViewGroup) developer.findViewById(android.R.id.content)).getChildAt(0);
        items.performItemClick(null, ImeDeveloperActivity.DeveloperItems.DYNAMIC_TEMPLATE.ordinal(), 0);
        Intent start = shadowOf(developer).getNextStartedActivity();
        ImeDynamicViewDevActivity page = Robolectric.buildActivity(ImeDynamicViewDevActivity.class, start).setup().get();

        page.findViewById(R.id.data_path_value).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/cards/weather.json")));
        assertEquals("/sdcard/cards/weather.json", ((TextView) page.findViewById(R.id.data_path_value)).getText().toString());

        ((EditText) page.findViewById(R.id.card_height_value)).setText("120");
        ((EditText) page.findViewById(R.id.card_width_value)).setText("200");
        page.findViewById(R.id.dev_reload).performClick();
        ViewGroup.LayoutParams card = page.findViewById(R.id.card_layout).getLayoutParams();
        assertEquals(120, card.height);
        assertEquals(200, card.width);
    }

    @Test
    public void anEmptySizeLeavesTheCardAsItIs() {
        ImeDynamicViewDevActivity page = Robolectric.buildActivity(ImeDynamicViewDevActivity.class).setup().get();
        int height = page.findViewById(R.id.card_layout).getLayoutParams().height;

        ((EditText) page.findViewById(R.id.card_height_value)).setText("");
        ((EditText) page.findViewById(R.id.card_width_value)).setText("200");
        page.findViewById(R.id.dev_reload).performClick();
        assertEquals(height, page.findViewById(R.id.card_layout).getLayoutParams().height);
    }
}
