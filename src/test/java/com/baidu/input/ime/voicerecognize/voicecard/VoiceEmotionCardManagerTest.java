package com.baidu.input.ime.voicerecognize.voicecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.baidu.input.ime.searchservice.card.ICardManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VoiceEmotionCardManagerTest {

    @Test
    public void cardsAreBuiltOnTheGivenContextAndFitTheMaxHeight() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        View[] cards = new View[1];
        ICardManager manager = new VoiceEmotionCardManager(context, 150);
        manager.renderCard("1016", 0, new JSONObject("{\"width\":200,\"height\":300,\"pic\":\"\"}"), 0, 0,
                new ICardManager.ICardManagerCallback() {
                    @Override
                    public void onCardRendered(View view, String offsetY) {
                        cards[0] = view;
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
        assertSame(context, cards[0].getContext());
        assertEquals(100, cards[0].getLayoutParams().width);
        assertEquals(150, cards[0].getLayoutParams().height);
    }
}
