/*
 * Builds and drives the quick-phrase popup: a horizontal category strip of corpora above a pager
 * of phrase lists, kept in step by selecting the same index in both. The constructor takes the
 * refreshed, non-hidden entries from LazyCorpusManger and picks the starting tab before any view
 * exists, so selectedIndex is ready when the pager and strip are built. Phrase lists load per
 * corpus id into contentCache when the pager asks for a page. Tapping a phrase commits its text,
 * records it as recent and dismisses the popup. close saves the selected id, any cleared flags and
 * the recent list, then drops view references.
 */
package com.baidu.input.lazy;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyCorpusMode implements View.OnClickListener {

    /**
     * Sizes in pixels scaled by screen density, read from Global on every call so they follow
     * orientation and keyboard changes.
     */
    public static class LazyCorpusDime {
        public static float getTitleTextSize() {
            return Global.getDensity() * 15;
        }

        public static int getSmallPadding() {
            return (int) (Global.getDensity() * 10);
        }

        public static int getIconSize() {
            return (int) (Global.getDensity() * 34.7);
        }

        public static float getLabelTextSize() {
            return getTitleTextSize();
        }

        public static float getSubTextSize() {
            return Global.getDensity() * 21;
        }

        public static float getSubLabelSize() {
            return getSubTextSize();
        }

        /**
         * Example: keyboardHeight 800, keymap type other than 37, density 2 gives 800*0.19+2 =
         * 154. In landscape with the mini map on, its bottom is subtracted first, and a result of
         * zero or less falls back to keyboardHeightDefault.
         */
        public static int getCategoryHeight() {
            int height = Global.keyboardHeight;
            if (Global.isLandscape) {
                if (Global.miniMapMode > 0) {
                    height -= MiniMapManager.getBottom();
                }
            }
            if (height <= 0) {
                height = Global.keyboardHeightDefault;
            }

            if (Global.imeService.keymapState.keymapType == 37) {
                return (int) (height * 0.158f + Global.getDensity() * 1);
            } else {
                return (int) (height * 0.19f + Global.getDensity() * 1);
            }
        }

        public static int getBackWidth() {
            return (int) (53.3 * Global.getDensity());
        }

        /**
         * Uses the root view height, then the keyboard height, and 0 when neither is positive; for
         * example, 1000 gives 300.
         */
        public static int getMapHeight30() {
            int rootViewHeight = 0;
            if (Global.rootViewHeight > 0) {
                rootViewHeight = Global.rootViewHeight;
            } else {
                if (Global.keyboardHeight > 0) {
                    rootViewHeight = Global.keyboardHeight;
                }
            }
            return (int) (rootViewHeight * 0.30f);
        }

        /**
         * Same source heights as getMapHeight30 at 35 percent; for example, 1000 gives 350.
         */
        public static int getMapHeight35() {
            int rootViewHeight = 0;
            if (Global.rootViewHeight > 0) {
                rootViewHeight = Global.rootViewHeight;
            } else {
                if (Global.keyboardHeight > 0) {
                    rootViewHeight = Global.keyboardHeight;
                }
            }
            return (int) (rootViewHeight * 0.35f);
        }

        public static int getDividerSize() {
            if (Global.isLandscape) {
                return (int) (Global.getDensity() * 20);
            } else {
                return (int) (Global.getDensity() * 10);
            }
        }
    }

    private LazyCorpusColorPick colorPick;

    private ViewGroup rootView;
    private ViewPager viewPager;
    /**
     * Starts at -1 so the first selectPage call always takes effect.
     */
    private int selectedIndex = -1;
    /**
     * Set when an entry's flag is cleared; close saves the list only when it is set.
     */
    private boolean dirty = false;
    private LazyViewPageAdapter pageAdapter;
    private LazyCorpusAdapter corpusAdapter;
    private LazyCateView cateView;

    private LazyCategory<LazyInfo> category;
    private ArrayList<LazyInfo> infoList;
    private LazyCorpusManger manager;
    private LazyInfo currentInfo;
    private boolean defaultSelectMode;

    /**
     * Phrase lists keyed by corpus id; loadPage fills it and the add button reads it.
     */
    private HashMap<Integer, ArrayList<LazyInfo.Content>> contentCache;

    public LazyCorpusMode() {
        rootView = (ViewGroup) LayoutInflater.from(Global.getContext())
                .inflate(R.layout.lazy_corpus_map, null);
        manager = LazyCorpusManger.getInstance();
        SysInfo.checkSdcard(Global.getContext());
        // Without storage only a toast appears: infoList, contentCache and the views stay unset,
        // and close's null checks cover that case.
        if (!Global.sdcardReady) {
            ToastUtil.showTextRes(Global.getContext(), R.string.sdcard_error_tips, Toast.LENGTH_SHORT);
        } else {
            initInfoList();
            // The size is only a capacity hint; entries are added as pages load.
            contentCache = new HashMap<>(infoList.size());

            initView();
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * The color picker must exist before both parts. The pager is set up before the category
     * because the category's select listener uses pageAdapter and viewPager.
     */
    private void initView() {
        colorPick = new LazyCorpusColorPick();
        rootView.setBackgroundColor(colorPick.getPopupBgColor());
        setupViewPager();
        setupCategory();
    }

    private void setupCategory() {
        cateView = (LazyCateView) rootView.findViewById(R.id.corpus_category);
        ViewGroup.LayoutParams layoutParams = cateView.getLayoutParams();
        HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll_view);
        View catRoot = rootView.findViewById(R.id.category_root);
        View divider = rootView.findViewById(R.id.map_divider);
        // Custom themes get a fixed divider color, darkened in night mode. Otherwise the divider
        // uses the press color with its alpha masked by 0x19, and the strip background uses the
        // press color.
        if (LazyCorpusColorPick.isCustomTheme()) {
            divider.setBackgroundColor(ImePref.nightMode ?
                    GraphicsLibrary.changeToNightMode(-3618100) : -3618100);
            catRoot.setBackgroundColor(colorPick.getCateBgColor());
        } else {
            divider.setBackgroundColor(colorPick.getCatePressBgColor() & 0x19ffffff);
            catRoot.setBackgroundColor(colorPick.getCatePressBgColor());
        }
        scrollView.setBackgroundColor(colorPick.getCateBgColor());
        category = new LazyCategory<>(colorPick, scrollView);
        cateView.setScrollInterface(category);
        category.setItems(infoList);
        layoutParams.height = LazyCorpusDime.getCategoryHeight();
        // Tapping a category hides the backup guide and moves the pager; for a LazyInfo item it
        // also records the new selection.
        category.setSelectListener(new LazyCateView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                pageAdapter.hideBackupGuide();
                if (item instanceof LazyInfo) {
                    viewPager.setCurrentItem(position);
                    selectPage(position);
                }
            }
        });
        // Highlights the starting tab chosen in initInfoList.
        category.setSelectedIndex(selectedIndex);
        ImageView close = (ImageView) rootView.findViewById(R.id.corpus_back);
        close.getDrawable().setColorFilter(colorPick.getColorFilter());
        ViewGroup.LayoutParams backLayout = close.getLayoutParams();
        backLayout.height = LazyCorpusDime.getCategoryHeight();
        backLayout.width = LazyCorpusDime.getBackWidth();

        close.setOnClickListener(this);
        close.setBackgroundColor(colorPick.getCateBgColor());
    }

    /**
     * Hidden entries are skipped in both branches, so every index here points into infoList, not
     * into the manager's list.
     */
    private void initInfoList() {
        infoList = new ArrayList<>();
        int id = LazyCorpusManger.getDefaultId();
        ArrayList<LazyInfo> list = manager.getUpdatedList();
        // In new-year mode the new-year entry is selected if it is visible; otherwise index 0 is
        // selected.
        if (LazyCorpusManger.getNewYearMode()) {
            int newYearIdx = 0;
            int newYearLazyId = LazyCorpusManger.DefaultLazy.LAZY_NEW_YEAR.getId();
            for (int j = 0; j < list.size(); ++j) {
                if (!list.get(j).hide) {
                    infoList.add(list.get(j));
                    //选中新年模式入口
                    if (newYearLazyId == list.get(j).id) {
                        newYearIdx = infoList.size() - 1;
                    }
                }
            }
            selectPage(newYearIdx);
        } else {
            defaultSelectMode = LazyCorpusManger.shouldUseNewDefault();
            id = defaultSelectMode ?
                    LazyCorpusManger.DefaultLazy.LAZY_MY.getId() : id;

            // Read before it is set at the end, so it tells whether the panel has been shown
            // before.
            boolean lazyIntroSeen = Global.option.getFlag(2699);
            int openIndex = -1, customIndex = -1, myIndex = -1, freqIndex = -1;
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).hide) {
                    continue;
                }
                infoList.add(list.get(i));
                // Priority is flag 2, then flag 1, then a custom corpus, then the default id. Once
                // a higher-priority index is found, later entries are still added but no longer
                // examined for lower ones. Example: [recent, my, X flag 1, Y flag 2] gives myIndex
                // 1, openIndex 2, freqIndex 3, and 3 is selected.
                if (lazyIntroSeen) {
                    if (list.get(i).flag == 2 && freqIndex == -1) {
                        freqIndex = infoList.size() - 1;
                    } else if (freqIndex != -1) {
                        continue;
                    }

                    if (list.get(i).flag == 1 && openIndex == -1) {
                        openIndex = infoList.size() - 1;
                    } else if (openIndex != -1) {
                        continue;
                    }
                }
                //找定制词库
                if (!defaultSelectMode && manager.isForCurrentIme(list.get(i))
                        && customIndex == -1) {
                    customIndex = infoList.size() - 1;
                } else if (customIndex != -1) {
                    continue;
                }

                //找到用户默认词库
                if (id == list.get(i).id) {
                    myIndex = infoList.size() - 1;
                }
            }
            // Without a flag-2 entry, the fallback order is open, then custom, then the default
            // id.
            if (freqIndex == -1) {
                freqIndex = (openIndex != -1) ? openIndex
                        : (customIndex != -1) ? customIndex : myIndex;
            }
            // Clamps into range: no match gives 0. An empty infoList gives -1, which equals the
            // initial selectedIndex, so selectPage does nothing and no entry is selected.
            freqIndex = freqIndex >= 0 ? freqIndex : 0;
            freqIndex = freqIndex >= infoList.size() ? infoList.size() - 1 : freqIndex;
            selectPage(freqIndex);

            // After the first showing flag 2699 is set, so later openings take the lazyIntroSeen
            // path.
            if (!lazyIntroSeen) {
                defaultSelectMode = true;
            }

            if (Global.option != null) {
                Global.option.setFlag(2699, true);
            }
        }
    }

    /**
     * The adapter gets infoList and this object as click listener. Pages are filled through
     * loadPage when needed and lose their adapter when released, while the offscreen limit of 1
     * keeps neighbouring pages ready.
     */
    private void setupViewPager() {
        pageAdapter = new LazyViewPageAdapter(infoList, colorPick, this);
        pageAdapter.setContentLoader(new LazyViewPageAdapter.LoadPageContent() {
            @Override
            public void loadContent(ListView page, int position, LazyInfo info) {
                loadPage(info, page, position);
            }

            @Override
            public void releaseContent(ListView page, int position, LazyInfo info) {
                page.setAdapter(null);
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.lazy_view_pager);
        viewPager.setDrawingCacheEnabled(false);
        viewPager.setWillNotCacheDrawing(false);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Runs before selectPage replaces currentInfo, so the flag cleared belongs to the
                // page being left; dirty makes close save the list.
                if (null != currentInfo && currentInfo.flag != 0) {
                    currentInfo.flag = 0;
                    dirty = true;
                }
                selectPage(index);
                category.setSelectedIndex(selectedIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Guarded on change so the statistic counts once per distinct selection; index must be a valid
     * infoList position.
     */
    private void selectPage(int index) {
        if (index != selectedIndex) {
            selectedIndex = index;
            currentInfo = infoList.get(selectedIndex);
            StatisticsManager2.getInstance().addValue(50055, currentInfo.id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_root:
                ActionLogger.getInstance().logAction(272);
                IntentManager.startTarget(Global.getContext(), (byte) 80, null);
                dismiss();
                break;
            case R.id.add_root:
                ActionLogger.getInstance().logAction(270);
                // Reads the phrases loadPage cached when the current page was shown. At 100 or
                // more it opens the same target as edit, with an extra argument.
                if (contentCache.get(currentInfo.id).size() >= 100) {
                    IntentManager.startTarget(Global.getContext(), (byte) 80, "true");
                } else {
                    IntentManager.startTarget(Global.getContext(), (byte) 82, "1");
                }
                Global.imeService.hideSoft(true);
                dismiss();
                break;
            case R.id.cloud_backup:
                ActionLogger.getInstance().logAction(660);
                Global.keymapPopupView.dismiss();
                FloatWindowManager.getInstance(Global.getContext()).hideContentAnimated();
                Intent PilotActivityIntent = new Intent();
                PilotActivityIntent.setClass(Global.getContext(), ImeSubConfigActivity.class);
                PilotActivityIntent.putExtra("settype", (byte) 16);
                // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK,
                // which Android also requires when starting from a context that is not an
                // activity.
                PilotActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PilotActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Global.getContext().startActivity(PilotActivityIntent);
                dismiss();
                break;
            case R.id.expandable_text:
                // The tag holds the Content the adapter bound to this view. The phrase moves to
                // the front of the recent list, which is written on close.
                LazyInfo.Content content = (LazyInfo.Content) v.getTag();
                FrontUtils.commitText(content.text);
                manager.addRecentContent(content);
                StatisticsManager2.getInstance().addValue(50056, currentInfo.id);
                dismissOnPaste();
                break;
            case R.id.corpus_back:
                dismiss();
                break;
            case R.id.lazy_corpus_guide_pop:
                pageAdapter.hideBackupGuide();
                break;
            default:
                break;
        }
    }

    /**
     * A new adapter is made per page, but each corpus file is parsed only once per popup because
     * the list stays in contentCache until close.
     */
    public void loadPage(LazyInfo info, ListView page, int position) {
        corpusAdapter = new LazyCorpusAdapter(LazyCorpusMode.this, colorPick);
        page.setAdapter(corpusAdapter);
        if (contentCache.get(info.id) == null) {
            ArrayList<LazyInfo.Content> temp = LazyCorpusParse.getContents(info.id);
            contentCache.put(info.id, temp);
        }
        corpusAdapter.setContents(contentCache.get(info.id));
        corpusAdapter.notifyDataSetChanged();
    }

    private void dismissOnPaste() {
        dismiss();
    }

    private void dismiss() {
        if (Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
        }
    }

    /**
     * Stores the last viewed id, clears its flag, saves the list only when dirty and always saves
     * the recent list. It then drops the pager adapter, the root view and the cache, so getView
     * returns null afterwards.
     */
    public void close() {
        if (null != currentInfo) {
            LazyCorpusManger.setSelectedId(currentInfo.id);
            if (currentInfo.flag != 0) {
                currentInfo.flag = 0;
                dirty = true;
            }
        }
        if (dirty) {
            manager.saveInfoList();
        }
        manager.saveRecent();

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        pageAdapter = null;

        rootView = null;
        if (contentCache != null) {
            contentCache.clear();
        }
    }
}
