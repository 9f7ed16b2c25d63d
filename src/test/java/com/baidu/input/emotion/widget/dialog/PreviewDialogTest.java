package com.baidu.input.emotion.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.baidu.input.emotion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewDialogTest {

    @Test
    public void replacedPreviewReportsItsOwnCollectState() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = host.findViewById(android.R.id.content);
        List<Boolean> reported = new ArrayList<>();
        PreviewDialog dialog = new PreviewDialog(host);
        dialog.setListener(new PreviewDialog.PreviewDialogListener() {
            @Override
            public void onSend() {
            }

            @Override
            public void onCollectChanged(boolean collected) {
                reported.add(collected);
            }

            @Override
            public void onResult(String result) {
            }
        });
        PreviewDialog.PreviewInfo info = new PreviewDialog.PreviewInfo("file:///stickers/cat.png", false, 64, 64);

        // mode 1: can be collected, not collected yet
        dialog.show(anchor, 1, 400, info);
        // mode 2: already collected
        dialog.show(anchor, 2, 400, info);

        assertEquals(1, reported.size());
        assertFalse(reported.get(0));
    }

    @Test
    public void nextPreviewDoesNotReportTheLastSend() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = host.findViewById(android.R.id.content);
        List<String> results = new ArrayList<>();
        PreviewDialog dialog = new PreviewDialog(host);
        dialog.setListener(new PreviewDialog.PreviewDialogListener() {
            @Override
            public void onSend() {
            }

            @Override
            public void onCollectChanged(boolean collected) {
            }

            @Override
            public void onResult(String result) {
                results.add(result);
            }
        });
        PreviewDialog.PreviewInfo info = new PreviewDialog.PreviewInfo("file:///stickers/cat.png", false, 64, 64);

        View send = new View(host);
        send.setId(R.id.send);

        dialog.show(anchor, 1, 400, info);
        dialog.onClick(send);
        dialog.show(anchor, 1, 400, info);
        dialog.dismiss();

        assertEquals(Arrays.asList("send", "preview"), results);
    }
}
