/*
 * Fills three fixed category slots in a container from a window of a category array and reports
 * taps on them. setData stores the array, a start offset and a slot count. invalidate then shows
 * or hides each slot and loads icons. onClick maps the tapped view back to its slot and passes
 * that slot's category to the listener. New data appears only after invalidate runs.
 */
package com.baidu.input.ime.searchservice.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.layout.widget.LinearGradientStrokeView;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

public class CategoryFragment implements View.OnClickListener {
    private final View container;
    private View[] categoryViews;
    private ImageView[] iconViews;
    private LinearGradientStrokeView[] textViews;

    /**
     * Read only through getCategoryAt, which applies offset and count.
     */
    private VerticalCategoryBean[] categories;
    private int offset;
    private int count;

    private ImageOption loadingOption;
    private final CardLayout.IClickCategoryFunction clickListener;

    public CategoryFragment(View container, CardLayout.IClickCategoryFunction clickListener) {
        // Three slots; the arrays are indexed by slot number.
        categoryViews = new View[3];
        iconViews = new ImageView[3];
        textViews = new LinearGradientStrokeView[3];
        this.container = container;
        this.clickListener = clickListener;

        Context ctx = this.container.getContext();
        Resources res = ctx.getResources();
        int id;
        for (int i = 0; i < 3; ++i) {
            // Ids are found by name ("category0", "icon0", "text0" and so on up to slot 2), so the
            // layout must define all nine.
            id = res.getIdentifier("category" + i, "id", ctx.getPackageName());
            int iconId = res.getIdentifier("icon" + i, "id", ctx.getPackageName());
            int textId = res.getIdentifier("text" + i, "id", ctx.getPackageName());

            categoryViews[i] = this.container.findViewById(id);
            iconViews[i] = (ImageView) this.container.findViewById(iconId);
            textViews[i] = (LinearGradientStrokeView) this.container.findViewById(textId);

            // Slot container, icon and text all listen, and indexOfView maps each to the same slot
            // index.
            categoryViews[i].setOnClickListener(this);
            iconViews[i].setOnClickListener(this);
            textViews[i].setOnClickListener(this);
        }

        loadingOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .build();
    }

    /**
     * 设置数据源
     */
    public void setData(VerticalCategoryBean[] categories, int offset, int count) {
        this.categories = categories;
        this.offset = offset;
        this.count = count;
    }

    /**
     * 刷新
     */
    public void invalidate() {
        // Filled slots become visible; empty ones go INVISIBLE, keeping their space so the other
        // slots stay in place.
        for (int i = 0; i < 3; ++i) {
            VerticalCategoryBean categoryBean = getCategoryAt(i);
            if (categoryBean != null) {
                categoryViews[i].setVisibility(View.VISIBLE);
                textViews[i].setText(categoryBean.getPrefix());
                if (! TextUtils.isEmpty(categoryBean.getIcon())) {
                    ImageLoader.with(container.getContext())
                            .load(categoryBean.getIcon())
                            .option(loadingOption)
                            .into(iconViews[i]);
                    // The 5dp shift is converted to pixels with the screen density; at density 2.0
                    // it is 10px.
                    iconViews[i].setVisibility(View.VISIBLE);
                    // 有图标时, 文本中心偏移 5dp
                    textViews[i].setTextCenterOffset(5.0F * Global.screenDensity);
                } else {
                    iconViews[i].setVisibility(View.GONE);
                    textViews[i].setTextCenterOffset(0.0F);
                }
            } else {
                categoryViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Slot i maps to categories[offset + i], but only while i < count and the index is inside the
     * array. Example: 7 categories, offset 6, count 3 gives index 6 in slot 0 and leaves slots 1
     * and 2 empty.
     */
    private VerticalCategoryBean getCategoryAt(int i) {
        VerticalCategoryBean categoryBean = null;
        if (!CollectionUtil.isEmpty(categories) && i < count && offset + i < categories.length) {
            categoryBean = categories[offset + i];
        }
        return categoryBean;
    }

    /**
     * Returns -1 for views that belong to no slot.
     */
    private int indexOfView(View v) {
        for (int i = 0; i < categoryViews.length; ++i) {
            if (v == categoryViews[i]) {
                return i;
            }
        }
        for (int i = 0; i < iconViews.length; ++i) {
            if (v == iconViews[i]) {
                return i;
            }
        }
        for (int i = 0; i < textViews.length; ++i) {
            if (v == textViews[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int i = indexOfView(v);
        // Taps on unknown views or empty slots are ignored; a hit passes the category on and logs
        // its prefix.
        if (i >= 0) {
            VerticalCategoryBean categoryBean = getCategoryAt(i);
            if (categoryBean != null) {
                clickListener.onClickCategory(categoryBean);
                StatisticsManager2.getInstance().logEvent(50103, categoryBean.getPrefix());
            }
        }
    }
}
