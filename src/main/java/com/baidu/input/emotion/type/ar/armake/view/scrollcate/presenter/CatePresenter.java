/*
 * Supplies the items for a horizontal row of emotion tabs and routes clicks on them. start() reads
 * a tab type and initial index from the IARAdapter service and builds one of four item sets: icon
 * drawables, text strings, image drawables, or category names followed by a settings icon. It then
 * adds the recommended-emoji count to the item total and passes span, count and index to the view
 * through bindTabs. The view pulls the built items back with getTabItems, so start must run first,
 * and both methods switch on the same tabType field. Clicks on category tabs (type 3) notify a
 * TabSwitchListener and store the chosen index.
 */
package com.baidu.input.emotion.type.ar.armake.view.scrollcate.presenter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList.ARMaterialCategroy;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.ICateView;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.TabSwitchListener;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CatePresenter implements ICatePresenter {
    /**
     * Selects which item set is built and returned. The value -1 matches no case, so getTabItems
     * returns null until a type from 0 to 3 is read.
     */
    private int tabType = -1;
    /**
     * Holds the tab type seen by the previous start() call.
     */
    private int lastTabType = -1;

    private ICateView view;
    private BitmapDrawable[] iconDrawables;
    private BitmapDrawable[] imageDrawables;
    private String[] textTabs;
    private int spanCount;
    /**
     * Tab total reported to the view. For types 0 to 2 it is the adapter's tab item count, and for
     * type 3 it is the category count plus one settings tile; start() then adds the
     * recommended-emoji count in every case.
     */
    private int itemCount;
    /**
     * Tab to select first. start() forces it to 0 for the category type.
     */
    private int initialIndex;
    private TabSwitchListener tabSwitchListener;
    private Resources mResources;

    private ARMaterialManager materialManager;
    /**
     * Mixed list of category name strings followed by one BitmapDrawable settings icon, which is
     * why its element type is Object.
     */
    private List<Object> categoryTabs;
    private List<ARMaterialCategroy> categories;

    /**
     * Reads the tab type and initial index here so they hold values before start(). start() reads
     * them again and picks up any change made since construction.
     */
    public CatePresenter(ICateView view, ARMaterialManager manager) {
        this.view = view;
        this.materialManager = manager;
        mResources = Global.getAppContext().getResources();
        tabType = ServiceLocator2.getService(IARAdapter.class).getRecentCount();
        initialIndex = ServiceLocator2.getService(IARAdapter.class).getRecentIndex();
    }

    @Override
    public void start() {
        IARAdapter adapter = ServiceLocator2.getService(IARAdapter.class);
        tabType = adapter.getRecentCount();
        initialIndex = adapter.getRecentIndex();
        if (tabType != lastTabType)
            lastTabType = tabType;

        // Span count is 3 for text tabs (type 1) and 5 for the others; the presenter only passes
        // it through to bindTabs.
        switch (tabType) {

            case 0:
                spanCount = 5;
                buildIconDrawables();
                itemCount = adapter.getTabItemCount(tabType);
                break;

            case 1:
                spanCount = 3;
                buildTextTabs();
                itemCount = adapter.getTabItemCount(tabType);
                break;

            case 2:
                spanCount = 5;
                buildImageDrawables();
                itemCount = adapter.getTabItemCount(tabType);
                break;

            case 3:
                spanCount = 5;
                // Category tabs start at the first category, ignoring the index read from the
                // adapter.
                initialIndex = 0;
                // buildCategoryTabs sets itemCount itself, from the list it builds.
                buildCategoryTabs();
                break;
            default:
                break;
        }

        // Runs after every case, including default. Example: type 3 with 4 categories gives
        // itemCount 5 (4 names plus settings), then getRecommendEmojiCount(3) is added on top.
        itemCount += ServiceLocator2.getService(IARAdapter.class).getRecommendEmojiCount(tabType);

        view.bindTabs(spanCount,itemCount,initialIndex);
    }

    /**
     * Layout is the first bitmap, then the recommended previews, then the remaining bitmaps. With
     * 4 bitmaps and 2 previews that is [b0, p0, p1, b1, b2, b3]. The array is rebuilt when its
     * length differs from the bitmap count plus the preview count. Assumes at least one bitmap
     * whenever the total is positive.
     */
    private void buildIconDrawables() {
        ArrayList<Bitmap> bitmaps = ServiceLocator2.getService(IARAdapter.class).getFirstTabBitmaps();
        int count = bitmaps.size();
        int recommendCount = ServiceLocator2.getService(IARAdapter.class).getRecommendEmojiCount(0);
        // Keeps the cached array when the total is unchanged. New bitmaps that arrive with the
        // same count therefore keep the old drawables.
        if (iconDrawables == null || (iconDrawables.length != count + recommendCount)) {
            iconDrawables = new BitmapDrawable[count+recommendCount];
            if (count+recommendCount > 0) {
                int index = 0;
                iconDrawables[index++] = new BitmapDrawable(mResources, bitmaps.get(0));
                if (recommendCount > 0) {
                    for (int i = 0; i < recommendCount; i++) {
                        iconDrawables[index] = ServiceLocator2.getService(IARAdapter.class).getEmojiPreviewFirstTab(i);
                        index++;
                    }
                }
                for (int i=1; i<count; i++) {
                    // Bounds check on the write; index still advances either way.
                    if (index < iconDrawables.length)
                        iconDrawables[index] = new BitmapDrawable(mResources, bitmaps.get(i));
                    index++;
                }
            }
        }
    }

    /**
     * Orders text tabs as the first three strings, then the recommended emoji texts, then the
     * strings from index 3 onward, with each string passed through queryText(string, 1). Example:
     * 5 strings and 2 recommendations give [q(s0), q(s1), q(s2), e0, e1, q(s3), q(s4)]. The array
     * is rebuilt only when its length differs from strings plus recommendations. At least three
     * strings are needed whenever that total is positive.
     */
    private void buildTextTabs() {
        ArrayList<String> texts = ServiceLocator2.getService(IARAdapter.class).getSecondTabStrings();
        int count = texts.size();
        int recommendCount = ServiceLocator2.getService(IARAdapter.class).getRecommendEmojiCount(1);
        if (textTabs == null || (textTabs.length != count + recommendCount)) {
            textTabs = new String[count+recommendCount];
            if (count+recommendCount > 0) {
                int index = 0;
                for (int i=0; i<3; i++) {
                    String string = texts.get(i);
                    textTabs[index] = ServiceLocator2.getService(IARAdapter.class).queryText(string, 1);
                    index++;
                }
                if (recommendCount > 0) {
                    for (int i = 0; i < recommendCount; i++) {
                        textTabs[index] = ServiceLocator2.getService(IARAdapter.class).getEmojiText(i);
                        index++;
                    }
                }
                for (int i=index-recommendCount; i<count; i++) {
                    String string = texts.get(i);
                    textTabs[index] = ServiceLocator2.getService(IARAdapter.class).queryText(string,1);
                    index++;
                }
            }
        }
    }

    /**
     * Places the recommended emoji icons first, then one drawable per bitmap. With 3 bitmaps and 2
     * recommendations the order is [e0, e1, b0, b1, b2]. Like the other builders, it keeps the
     * cached array when the total length is unchanged.
     */
    private void buildImageDrawables() {
        ArrayList<Bitmap> bitmaps = ServiceLocator2.getService(IARAdapter.class).getThirdTabBitmaps();
        int count = bitmaps.size();
        int recommendCount = ServiceLocator2.getService(IARAdapter.class).getRecommendEmojiCount(2);
        if (imageDrawables == null || (imageDrawables.length != count + recommendCount)) {
            imageDrawables = new BitmapDrawable[count+recommendCount];
            if (count+recommendCount > 0) {
                int index = 0;
                if (recommendCount > 0) {
                    for (int i = 0; i < recommendCount; i++) {
                        imageDrawables[index] = ServiceLocator2.getService(IARAdapter.class).getEmojiIcon(i);
                        index++;
                    }
                }
                for (int i=0; i<count; i++) {
                    imageDrawables[index] = new BitmapDrawable(mResources, bitmaps.get(i));
                    index++;
                }
            }
        }
    }

    /**
     * Reloads categories from the material manager on every call and refills categoryTabs in
     * place, reusing the list object instead of replacing it. The settings drawable is appended
     * after every category name, so category i sits at tab position i.
     */
    private void buildCategoryTabs() {

        categories = materialManager.getRootCategories();

        if (categoryTabs == null) {
            categoryTabs = new ArrayList<>();
        } else {
            categoryTabs.clear();
        }

        for (ARMaterialCategroy categroy : categories) {
            categoryTabs.add(categroy.getName());
        }

        BitmapDrawable settingDrawable = new BitmapDrawable(mResources,
                BitmapFactory.decodeResource(mResources, R.drawable.icon_material_manager_normal));
        categoryTabs.add(settingDrawable);
        itemCount = categoryTabs.size();
    }

    /**
     * Dispatches on the tabType set by the last start(), so the click index is read against that
     * type's item layout.
     */
    @Override
    public void onTabClick(int index) {
        switch (tabType) {
            case 0:
                handleIconTabClick(index);
                break;
            case 1:
                handleTextTabClick(index);
                break;
            case 2:
                handleImageTabClick(index);
                break;
            case 3:
                handleCategoryTabClick(index);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until a listener is set. Position itemCount - 1 is treated as the settings tile
     * and calls onManageClick. Any other position is stored through the adapter service and under
     * "emoji_last_ar_index" before onTabSelected is called. Example: 4 categories and no
     * recommendations give itemCount 5, so position 4 opens management and positions 0 to 3 select
     * categories.
     */
    private void handleCategoryTabClick(int position) {
        if (tabSwitchListener != null) {
            if (position == itemCount - 1) {
                tabSwitchListener.onManageClick();
            } else {
                ServiceLocator2.getService(IARAdapter.class).setRecentIndex(position);
                PreferenceManager.mmkvPreference.putInt("emoji_last_ar_index",position).apply();
                tabSwitchListener.onTabSelected(position);
            }
        }
    }

    private void handleImageTabClick(int index) {

    }

    private void handleTextTabClick(int index) {

    }

    private void handleIconTabClick(int index) {

    }

    @Override
    public void setOnTabSwitchListener(TabSwitchListener listener) {
        tabSwitchListener = listener;
    }

    /**
     * Types 0 to 2 wrap their cached arrays with Arrays.asList, a fixed-size list backed by the
     * array. Type 3 returns the categoryTabs list itself, and any other type returns null.
     */
    @Override
    public List<?> getTabItems() {
        List<?> items = null;
        switch (tabType) {
            case 0:
                items = Arrays.asList(iconDrawables);
                break;
            case 1:
                items = Arrays.asList(textTabs);
                break;
            case 2:
                items = Arrays.asList(imageDrawables);
                break;
            case 3:
                items = categoryTabs;
                break;
            default:
                break;
        }

        return items;
    }

    /**
     * Returns an empty list before the first category build, so callers can iterate without a null
     * check.
     */
    public List<ARMaterialCategroy> getCategories() {
        if (categories == null) {
            return Collections.emptyList();
        } else {
            return categories;
        }
    }
}
