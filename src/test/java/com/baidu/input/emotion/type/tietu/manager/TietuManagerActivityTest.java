package com.baidu.input.emotion.type.tietu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.DbManager;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBeanDao;
import com.baidu.input.manager.FilesManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TietuManagerActivityTest {

    /** The stored stickers are read on the IO thread and shown back on the main thread. */
    private static void waitForRemoveBar(TextView remove) throws InterruptedException {
        String shown = String.format(remove.getContext().getString(R.string.remove), 0);
        for (int i = 0; i < 50 && !shown.equals(remove.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsTheStickerGridWithNothingSelectedAndBackCloses() throws InterruptedException {
        TietuManagerActivity page = Robolectric.buildActivity(TietuManagerActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.collection_emotion_view);
        TextView remove = (TextView) page.findViewById(R.id.remove);

        assertTrue(grid.getAdapter() instanceof TietuManagerAdapter);
        waitForRemoveBar(remove);
        assertEquals(String.format(page.getString(R.string.remove), 0), remove.getText().toString());

        page.findViewById(R.id.activity_back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSelectedStickerIsDeletedThroughTheDeleteDialog() throws Exception {
        // the collected sticker's copied image, which deleting it removes too
        File image = new File(FilesManager.getInstance().getDirPath("emotion/collect/"), "cat.png");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile() || image.exists());
        String uri = "file://" + image.getAbsolutePath();
        EmotionBeanDao stickers = DbManager.getInstance().getDaoSession().getEmotionBeanDao();
        stickers.deleteAll();
        stickers.insert(new EmotionBean("cat", uri, 64, 64, uri, 64, 64, "cat", 1L));
        TietuManagerActivity page = Robolectric.buildActivity(TietuManagerActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.collection_emotion_view);
        TextView remove = (TextView) page.findViewById(R.id.remove);
        waitForRemoveBar(remove);
        View screen = page.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);

        grid.getChildAt(0).performClick();
        assertEquals(String.format(page.getString(R.string.remove), 1), remove.getText().toString());
        remove.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        TextView says = (TextView) confirm.findViewById(R.id.del_intro);
        assertEquals(page.getString(R.string.del_tietu, 1), says.getText().toString());
        assertTrue(says.isShown());
        // the dialog's own background, as its window is see-through
        assertNotNull(((View) says.getParent()).getBackground());
        confirm.findViewById(R.id.ok_btn).performClick();
        for (int i = 0; i < 50 && grid.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(0, stickers.count());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(image.exists());
    }
}
