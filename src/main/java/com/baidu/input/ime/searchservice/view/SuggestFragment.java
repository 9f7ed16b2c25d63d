/*
 * Shows the search suggestion panel: a ListView of category rows, suggestion rows and an optional
 * clear-history row, next to the search-type list driven by ListFragment. The constructor picks
 * the panel background from the opaque-background state, creates the ListFragment for the type
 * list and starts the video guide animation on it. showSuggestions makes the panel visible,
 * rebinds the adapter, switches between the list and the empty view, and reports each suggestion
 * when type is 0. Row clicks hand content back through the CardLayout callbacks supplied by the
 * caller, and release frees the ListFragment and the animation.
 */
package com.baidu.input.ime.searchservice.view;

import java.util.Arrays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.animation.VideoGuideAnim;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.search.db.HistoryManager;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

public class SuggestFragment {
    private final ViewGroup container;
    private final CardLayout.ISearchCardFunction searchCardCallback;
    private final CardLayout.IClickCategoryFunction categoryCallback;
    private final CardLayout.ICommitTextFunction commitCallback;
    private SuggestAdapter adapter;
    private ListView listView;
    private View emptyView;
    /**
     * Chooses which statistics are reported. With 0, suggestion shows and clicks are reported,
     * clicks tagged with the tab name. With 1, only clicks are reported, under a different id. Set
     * from outside through setType.
     */
    private int type = 0;

    private ListFragment listFragment;
    private VideoGuideAnim videoGuideAnim;

    public SuggestFragment(ViewGroup container,
                           CardLayout.ISearchCardFunction searchCardCallback,
                           CardLayout.IClickCategoryFunction categoryCallback,
                           CardLayout.ICommitTextFunction commitTextFunction) {
        this.container = container;
        this.searchCardCallback = searchCardCallback;
        this.categoryCallback = categoryCallback;
        this.commitCallback = commitTextFunction;

        listView = container.findViewById(R.id.list_view);
        emptyView = container.findViewById(R.id.list_empty_inc);

        ViewGroup typeList = container.findViewById(R.id.type_list);
        DrawableUtils.setViewBackground(typeList, DrawableUtils.loadNinePatch(container.getResources(), R.drawable.search_service_list_placeholder_bg));

        // Opaque and translucent states use different nine-patch backgrounds.
        if (isOpaqueBackground()) {
            DrawableUtils.setViewBackground(this.container, DrawableUtils.loadNinePatch(this.container.getResources(), R.drawable.search_service_suggest_bg));
        } else {
            DrawableUtils.setViewBackground(this.container, DrawableUtils.loadNinePatch(this.container.getResources(), R.drawable.search_service_suggest_translucent_bg));
        }

        // The ListFragment is created first because the guide animation receives it in show.
        listFragment = new ListFragment(typeList);

        videoGuideAnim = new VideoGuideAnim(this.container.getContext());
        videoGuideAnim.show(typeList, listFragment);
    }

    private boolean isOpaqueBackground() {
        return ServiceLocator3.getState().isOpaqueBackground();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The adapter is created once and reused; later calls only swap data and notify.
     * setSelection(0) returns the list to the top on every update.
     */
    private void updateAdapter(VerticalCategoryBean[] categories, SuggestBean[] beenArr) {
        if (adapter == null) {
            adapter = new SuggestAdapter(categories, beenArr);
            listView.setAdapter(adapter);
        } else {
            adapter.updateData(categories, beenArr);
            adapter.notifyDataSetChanged();
        }
        listView.setSelection(0);
    }

    /**
     * Rows run as category rows first (three categories per row), then suggestions, then one
     * clear-history row when any suggestion is history. Example: 4 categories and 5 suggestions
     * with 2 history give 2 + 5 + 1 = 8 rows. Positions 0-1 are categories, 2-6 suggestions and 7
     * the clear row.
     */
    class SuggestAdapter extends BaseAdapter {
        private SuggestBean[] suggestBeen;
        private VerticalCategoryBean[] verticalCategoryBeen;
        private int historyCount;

        public SuggestAdapter(VerticalCategoryBean[] verticalCategoryBeen, SuggestBean[] suggestBeen) {
            updateData(verticalCategoryBeen, suggestBeen);
        }

        @Override
        public int getCount() {
            int count = getCategoryRowCount() + getSuggestCount();

            if (historyCount > 0) {
                count++;
            }

            return count;
        }

        /**
         * Three view types (0 category, 1 suggestion, 2 clear) make ListView recycle each layout
         * only into rows of the same type, which keeps the holder casts in getView valid.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position < getCategoryRowCount() ? 0 : (
                    historyCount > 0 && (getCount() - 1) == position ? 2 : 1);
        }

        private int getSuggestCount() {
            return CollectionUtil.isEmpty(suggestBeen) ? 0 : suggestBeen.length;
        }

        private int getCategoryCount() {
            return CollectionUtil.isEmpty(verticalCategoryBeen) ? 0 : verticalCategoryBeen.length;
        }

        private int getCategoryRowCount() {
            // Ceiling division by three: 7 categories need (7 + 2) / 3 = 3 rows, and 0 categories
            // need 0.
            return (getCategoryCount() + 3 - 1) / 3;
        }

        @Override
        public Object getItem(int position) {
            // Only suggestion rows have an item, and the index is shifted back by the number of
            // category rows. Category and clear rows return null.
            return isSuggestItem(position) ? suggestBeen[position - getCategoryRowCount()] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final boolean isSuggest = isSuggestItem(position);
            // Same test as view type 2 in getItemViewType.
            final boolean isClearable = historyCount > 0 && position == getCount() - 1;
            if (convertView == null) {
                if (isSuggest) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_service_suggest_item, parent, false);
                    convertView.setTag(new ViewSuggestHolder(convertView));
                } else if (isClearable) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_service_clear_item, parent, false);
                    convertView.setTag(new ViewClearHolder(convertView));
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_service_category_item, parent, false);
                    convertView.setTag(new ViewCategoryHolder(convertView));
                }
            }

            if (isSuggest) {
                ViewSuggestHolder holder = (ViewSuggestHolder) convertView.getTag();
                holder.setSuggestBean((SuggestBean) getItem(position));
                holder.invalidate();
            } else if (isClearable) {
                ViewClearHolder holder = (ViewClearHolder) convertView.getTag();
                String str;
                // The clear label names translate history when the saved search type is 5, and
                // search history otherwise.
                if (GlobalSetting.getSearchType() == 5) {
                    str = container.getContext().getResources().getString(R.string.translate);
                } else {
                    str = container.getContext().getResources().getString(R.string.search);
                }
                holder.clearButton.setText(
                        container.getContext().getResources().getString(R.string.clean_variable_history, str));
            } else {
                ViewCategoryHolder holder = (ViewCategoryHolder) convertView.getTag();
                // The start index is three per row, and the count covers every category from start
                // to the end. Example: with 7 categories, row 2 gets start 6 and count 1, while
                // row 0 gets count 7.
                holder.bindCategories(verticalCategoryBeen, position * 3, getCategoryCount() - 3 * position);
                holder.invalidate();
            }
            return convertView;
        }

        private boolean isSuggestItem(int position) {
            return 1 == getItemViewType(position);
        }

        /**
         * Recounts history entries on every update. When more than three non-history suggestions
         * sit alongside any history, non-history entries after the first three are dropped.
         * Example: 7 suggestions with history only at index 5 give historyCount 1 and a temp size
         * of 4. Indices 3, 4 and 6 are skipped, leaving 0, 1, 2 and 5. Null input leaves
         * suggestBeen null and historyCount 0.
         */
        public void updateData(VerticalCategoryBean[] categories, SuggestBean[] beenArr) {
            verticalCategoryBeen = categories;

            historyCount = 0;
            this.suggestBeen = beenArr;
            if (beenArr != null) {
                for (final SuggestBean bean : beenArr) {
                    if (bean.isHistory()) {
                        ++historyCount;
                    }
                }

                // keep the first three suggestions plus every history entry
                if (beenArr.length - historyCount > 3 &&
                        historyCount > 0) {
                    // Sized for the case where none of the first three is history; copyOf then
                    // trims to the entries actually kept.
                    SuggestBean[] temp = new SuggestBean[3 + historyCount];
                    int skipped = 0;
                    for (int i = 0; i < beenArr.length; ++i) {
                        if (i < 3 || beenArr[i].isHistory()) {
                            temp[i - skipped] = beenArr[i];
                        } else {
                            skipped++;
                        }
                    }
                    this.suggestBeen = Arrays.copyOf(temp, beenArr.length - skipped);
                }
            }
        }
    }

    /**
     * One holder per suggestion row view. Its click listeners are set once and read suggestBean at
     * click time, so after recycling they act on the bean most recently bound by getView.
     */
    class ViewSuggestHolder {

        private SuggestBean suggestBean;
        final ImageView typeIcon;
        final TextView contentText;
        final ImageView submitIcon;

        private ViewSuggestHolder(View parent) {
            typeIcon = parent.findViewById(R.id.image_type);
            contentText = parent.findViewById(R.id.text_content);
            submitIcon = parent.findViewById(R.id.image_submit);

            parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != searchCardCallback && suggestBean != null) {

                        // The tab name is looked up by the saved search type and the source string
                        // by the bean type, both as array indexes.
                        if (type == 0) {
                            String tab
                                    = SearchTypeChangeEvent.TYPE_NAMES[GlobalSetting.getSearchType()];

                            StatisticsManager2.getInstance().report(
                                    50152,
                                    tab + "_"
                                            + SuggestBean.WATERFLOW_SUG_SRC_STRING[suggestBean.getType()]);

                        } else if (type == 1) {
                            StatisticsManager2.getInstance().report(
                                    50101,
                                    SuggestBean.WATERFLOW_SUG_SRC_STRING[suggestBean.getType()]);
                        }
                        // Both statistics branches end in the same search callback with the
                        // suggestion text.
                        searchCardCallback.onSearchCard(suggestBean.getContent());
                    }
                }
            });

            submitIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != commitCallback && suggestBean != null) {
                        // The submit icon commits the text through the commit callback instead of
                        // searching.
                        commitCallback.onCommitText(suggestBean.getContent());

                        ActionLogger.getInstance().log(426);
                    }
                }
            });
        }

        private void setSuggestBean(final SuggestBean bean) {
            suggestBean = bean;
        }

        /**
         * Maps bean types 0-7 to three icons: text for 0, 1 and 4, search for 2, 5 and 6, history
         * for 3 and 7.
         */
        private void invalidate() {
            if (suggestBean != null) {
                contentText.setText(suggestBean.getContent());

                if (suggestBean.getType() == 0) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_text);
                } else if (1 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_text);
                } else if (2 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_search);
                } else if (3 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_history);
                } else if (4 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_text);
                } else if (5 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_search);
                } else if (6 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_search);
                } else if (7 == suggestBean.getType()) {
                    typeIcon.setImageResource(R.drawable.search_service_suggest_history);
                }
            }
        }
    }

    /**
     * Wraps a CategoryFragment bound to the category callback; getView rebinds it per row with a
     * start index and a count.
     */
    class ViewCategoryHolder {
        CategoryFragment categoryFragment;

        private ViewCategoryHolder(View parent) {
            categoryFragment = new CategoryFragment(parent, categoryCallback);
        }

        private void bindCategories(VerticalCategoryBean[] beenArr, int start, int count) {
            categoryFragment.setData(beenArr, start, count);
        }

        private void invalidate() {
            categoryFragment.invalidate();
        }
    }

    class ViewClearHolder {
        ImeTextView clearButton;

        private ViewClearHolder(View parent) {
            clearButton = parent.findViewById(R.id.clear_history);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes history only for the currently saved search type.
                    HistoryManager.getInstance(parent.getContext()).deleteByTab(GlobalSetting.getSearchType());

                    ActionLogger.getInstance().log(596);
                }
            });

        }
    }

    private void onRelease() {
        listFragment.release();
        videoGuideAnim.release();
    }

    public final void release() {
        onRelease();
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Statistics cover every element of the array passed in, including entries the adapter trims
     * away.
     */
    public void showSuggestions(VerticalCategoryBean[] categories, SuggestBean[] suggestions, int searchType) {
        showAndUpdate(categories, suggestions);
        updateEmptyState(searchType, categories, suggestions);

        if (getType() == 0 && suggestions != null) {
            for (SuggestBean sug : suggestions) {
                StatisticsManager2.getInstance().report(
                        50111,
                        SuggestBean.WATERFLOW_SUG_SRC_STRING[sug.getType()]);
            }
        }
    }

    private void showAndUpdate(VerticalCategoryBean[] categories, SuggestBean[] suggestions) {
        show();
        updateAdapter(categories, suggestions);
    }

    /**
     * The empty view appears only for translate searches (type 5) with no categories and no
     * suggestions. Every other case shows the list, even when it has no rows.
     */
    private void updateEmptyState(int searchType, VerticalCategoryBean[] categories, SuggestBean[] suggestions) {
        if (searchType == 5 && CollectionUtil.isEmpty(categories)
                && CollectionUtil.isEmpty(suggestions)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }
}
