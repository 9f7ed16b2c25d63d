package com.baidu.input.ime.voicerecognize.voicecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.event.OperatingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceCardsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout container = new FrameLayout(context);

    @Test
    public void theCorrectHintCardShowsInItsContainerAtItsBounds() {
        CorrectHintCard card = new CorrectHintCard(context, new Rect(10, 100, 310, 400), container);
        card.showOnScreen();
        card.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertSame(container, card.getParent());
        assertEquals(100, ((ViewGroup.MarginLayoutParams) card.getLayoutParams()).topMargin);
        card.setHint("hint");
        assertEquals("hint", ((TextView) card.findViewById(R.id.tv_correct_hint_content)).getText().toString());
    }

    @Test
    public void theOperatingActivityCardListsItsActivity() {
        OperatingBean bean = new OperatingBean();
        bean.setName("Spring sale");
        OperatingActCard card = new OperatingActCard(new Rect(0, 0, 320, 600), container, null, bean);
        card.execute();
        RecyclerView list = card.findViewById(R.id.iv_card_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
