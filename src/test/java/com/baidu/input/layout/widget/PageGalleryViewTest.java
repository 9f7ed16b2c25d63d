package com.baidu.input.layout.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageGalleryViewTest {

    @Test
    public void dragOnALaterPageCancelsTheChildUnderTheFinger() {
        final Context context = RuntimeEnvironment.getApplication();
        final int[] lastAction = new int[3];
        PageGalleryView gallery = new PageGalleryView(context);
        gallery.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 3;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                return new View(context) {
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent event) {
                        lastAction[position] = event.getActionMasked();
                        return true;
                    }
                };
            }
        });
        gallery.layout(0, 0, 360, 200);
        gallery.setSelection(1);

        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 100, 0));
        assertEquals(MotionEvent.ACTION_DOWN, lastAction[1]);
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 180, 160, 0));

        assertEquals(MotionEvent.ACTION_CANCEL, lastAction[1]);
    }
}
