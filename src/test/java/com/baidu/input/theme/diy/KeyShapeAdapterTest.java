package com.baidu.input.theme.diy;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.input.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyShapeAdapterTest {

    @Test
    public void aShapeWhoseThumbnailIsMissingShowsAnEmptyCell() {
        Context context = RuntimeEnvironment.getApplication();
        KeyShapeAdapter adapter = new KeyShapeAdapter(context);
        // a shape listed without its thumbnail among the assets
        KeyShapeInfoParser.KeyShapeInfo shape = new KeyShapeInfoParser().new KeyShapeInfo();
        shape.setKeyboardImage("keyshape_9.png");
        shape.setSettingsImage("keyshape_9_set.png");
        adapter.keyShapeInfos.add(shape);

        View cell = adapter.getView(adapter.getCount() - 1, null, new FrameLayout(context));

        assertNull(((ImageView) cell.findViewById(R.id.img_keyShape_item)).getDrawable());
    }
}
