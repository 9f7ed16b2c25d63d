package com.baidu.input.ime.ocr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ime.front.smartclipboard.widget.SegFlowLayout;
import com.baidu.input.ime.ocr.OcrHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrResultActivityTest {

    @Test
    public void recognisedTextIsShownAndCopiedToTheClipboard() {
        OcrHelper.ocrType = -1;
        OcrResultActivity page = Robolectric.buildActivity(OcrResultActivity.class,
                new Intent().putExtra("ocr_result", "Meeting at ten")).setup().get();
        EditText text = (EditText) page.findViewById(R.id.ocr_disable_result);
        assertEquals("\nMeeting at ten", text.getText().toString());
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        TextView copy = (TextView) page.findViewById(R.id.copy_btn);
        int[] at = new int[2];
        copy.getLocationInWindow(at);
        assertTrue(copy.isShown() && copy.getText().length() > 0 && at[1] + copy.getHeight() <= 800);

        copy.performClick();

        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("\nMeeting at ten", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anIdCardWordAsWideAsTheScreenIsShownWithTheWordAfterIt() {
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 600; i++) {
            address.append('路');
        }
        OcrHelper.ocrType = 0;
        try {
            OcrResultActivity page = Robolectric.buildActivity(OcrResultActivity.class,
                    new Intent().putExtra("ocr_result", address + "\n张三")).setup().get();
            View screen = page.getWindow().getDecorView();
            // The first word of the pair already fills its line, so no room is left for the next.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);

            SegFlowLayout words = (SegFlowLayout) page.findViewById(R.id.sf_seg_flow);
            assertEquals(2, words.getChildCount());
            assertEquals("张三", ((TextView) words.getChildAt(1)).getText().toString());
        } finally {
            OcrHelper.ocrType = -1;
        }
    }

    @Test
    public void theCursorStandsAfterTheLastRecognisedCharacter() {
        OcrHelper.ocrType = -1;
        OcrResultActivity page = Robolectric.buildActivity(OcrResultActivity.class,
                new Intent().putExtra("ocr_result", "Meeting at ten")).setup().get();
        EditText text = (EditText) page.findViewById(R.id.ocr_disable_result);

        assertEquals(text.length(), text.getSelectionStart());
        assertEquals(text.length(), text.getSelectionEnd());
    }
}
