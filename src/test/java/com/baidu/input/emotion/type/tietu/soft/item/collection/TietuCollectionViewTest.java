package com.baidu.input.emotion.type.tietu.soft.item.collection;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.baidu.input.emotion.data.db.DbManager;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TietuCollectionViewTest {

    /** The saved stickers are read on the IO thread and handed back on the main thread. */
    private static void waitForCount(RecyclerView.Adapter adapter, int count) throws InterruptedException {
        for (int i = 0; i < 50 && adapter.getItemCount() != count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, adapter.getItemCount());
    }

    private static EmotionBean sticker(String id, long collectTime) {
        String uri = "file:///stickers/" + id + ".png";
        return new EmotionBean(id, uri, 64, 64, uri, 64, 64, id, collectTime);
    }

    @Test
    public void reloadingTheSavedListTellsTheGridOfTheNewStickers() throws InterruptedException {
        EmotionBeanDao stickers = DbManager.getInstance().getDaoSession().getEmotionBeanDao();
        stickers.deleteAll();
        stickers.insert(sticker("cat", 1L));
        TietuCollectionView page = new TietuCollectionView(RuntimeEnvironment.application);
        RecyclerView grid = (RecyclerView) ((ViewGroup) page.getView()).getChildAt(0);
        page.refresh();
        // one sticker and six blanks
        waitForCount(grid.getAdapter(), 7);

        int[] net = new int[1];
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                net[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                net[0] -= itemCount;
            }
        });
        for (int i = 2; i <= 8; i++) {
            stickers.insert(sticker("dog" + i, i));
        }
        page.refresh();
        // eight stickers and one trailing blank
        waitForCount(grid.getAdapter(), 9);

        assertEquals(2, net[0]);
        stickers.deleteAll();
    }
}
