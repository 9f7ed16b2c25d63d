package com.baidu.input.ime.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.baidu.input.R;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ocr.bean.OcrTranslateLanguagesSelectedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransSelectorPopupTest {

    @Test
    public void commitPostsThePickedPairAndClosesTheDialog() {
        List<IEvent> posted = new ArrayList<>();
        IPostEvent subscriber = posted::add;
        InnerEventBus.getInstance().register(subscriber, OcrTranslateLanguagesSelectedEvent.class,
                false, 0, ThreadMode.PostThread);
        try {
            new TransSelectorPopup(RuntimeEnvironment.getApplication()).show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.tv_commit).performClick();

            assertEquals(1, posted.size());
            OcrTranslateLanguagesSelectedEvent event = (OcrTranslateLanguagesSelectedEvent) posted.get(0);
            assertNotNull(event.getSelectedResult());
            assertFalse(dialog.isShowing());
        } finally {
            InnerEventBus.getInstance().unregister(subscriber, OcrTranslateLanguagesSelectedEvent.class);
        }
    }
}
