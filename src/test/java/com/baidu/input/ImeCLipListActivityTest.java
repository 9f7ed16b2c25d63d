package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.db.ClipboardDatabaseHelper;
import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input.ime.front.clipboard.RecordManager;
import com.baidu.input.ime.front.clipboard.RecordService;
import com.baidu.input.ime.front.clipboard.RecordUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeCLipListActivityTest {

    @Before
    public void thisTestsStore() {
        // The record store and its database are kept across test classes.
        ReflectionHelpers.setStaticField(RecordManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ClipboardDatabaseHelper.class, "instance", null);
    }

    @Test
    public void showsTheClipListWithItsEmptyHint() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCLipListActivity.class)
                .putExtra("key", 0xBD28);
        ImeCLipListActivity page = Robolectric.buildActivity(ImeCLipListActivity.class, intent).setup().get();

        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.front_clip_empty),
                ((TextView) page.findViewById(R.id.err_hint)).getText().toString());
    }

    @Test
    public void twoCopiedTextsAreListedAndOneIsDeleted() throws InterruptedException {
        store(new Intent("INSERT_RECORD").putExtra("extra_note", copied("first text")));
        store(new Intent("INSERT_RECORD").putExtra("extra_note", copied("second text")));
        Intent fromFloat = new Intent(RuntimeEnvironment.getApplication(), ImeCLipListActivity.class)
                .putExtra("entry_from_float", true).putExtra("key", 48424);
        ImeCLipListActivity page = Robolectric.buildActivity(ImeCLipListActivity.class, fromFloat).setup().get();
        ListView list = page.findViewById(R.id.listview);
        waitFor(list, 2);

        TextView title = page.findViewById(R.id.text_center);
        assertTrue(title.isShown() && title.getText().length() > 0);
        assertEquals("second text", rowText(list, 0));
        assertEquals("first text", rowText(list, 1));
        // a row holds its text; its actions show once it is opened
        assertFalse(list.getChildAt(0).findViewById(R.id.btn_content_copy).isShown());

        list.getChildAt(0).findViewById(R.id.contentText).performLongClick();
        View delete = page.findViewById(R.id.btn_delete);
        layOut(delete);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        store(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        waitFor(list, 1);

        assertEquals("first text", rowText(list, 0));
        assertEquals(1, RecordManager.getInstance(page).count());
    }

    private static Record copied(String text) {
        Record record = RecordUtils.createRecord(text);
        record.setClipRecord(true);
        return record;
    }

    // The record service applies the write on its own thread, as the system runs it.
    private static void store(Intent write) {
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, write)
                .create().startCommand(0, 1);
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).idle();
    }

    // Waits for the list's loader and the entry animation, laying the window out at 480x800.
    private static void waitFor(ListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 100 && list.getCount() - list.getFooterViewsCount() != rows; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layOut(list);
        assertEquals(rows, list.getCount() - list.getFooterViewsCount());
    }

    private static void layOut(View view) {
        View window = view.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
    }

    private static String rowText(ListView list, int row) {
        View content = list.getChildAt(row).findViewById(R.id.contentText);
        assertTrue(content.isShown());
        return ((TextView) content).getText().toString();
    }
}
