/*
 * Shows a game corpus's strings in a ListView, adding one action row at the end whenever there is
 * at least one string, and swaps in an empty view when there are none. The constructor inflates
 * the layout, sizes the list and empty view for tiny voice state or the normal popup, and attaches
 * a ContentAdapter. setData passes the bean's list into that adapter. Tapping a string commits it
 * through the presenter. A long press in record type 3 writes the selection, edit and focus
 * indices into GameCorpusSetting and then calls the OnItemLongClickListener.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

import java.util.List;

/**
 * Discription corpus recorder detail layout
 */

public class ContentLayout extends RelativeLayout {
    private ListView listView;
    private ContentAdapter adapter;
    private View emptyView;
    private LinearLayout emptyLayout;
    private View emptyIcon;
    private TextView emptyText;
    private TextView emptySubText;
    /**
     * Every click handler below checks this for null, so taps do nothing until setPresenter has
     * been called.
     */
    private GameCorpusPresenter presenter;
    private OnItemLongClickListener itemLongClickListener;
    private Context mContext;

    public void setPresenter(GameCorpusPresenter presenter) {
        this.presenter = presenter;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * A null bean becomes a null list, which the adapter treats as empty and so shows the empty
     * view.
     */
    public void setData(GameCorpusBean gameCorpusBean) {
        adapter.setData(gameCorpusBean == null ? null : gameCorpusBean.getData());
    }

    public ContentLayout(Context context) {
        this(context, null);
    }

    public ContentLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * initEmptyView must run before updateLayoutParams, because the non-tiny branch there resizes
     * emptyView and emptyLayout. setEmptyView lets the ListView toggle between the list and that
     * view as the adapter count changes.
     */
    private void initView() {
        final View rootView = inflate(getContext(), R.layout.layout_game_corpus_content, this);
        listView = (ListView) rootView.findViewById(R.id.lv_content);
        initEmptyView(rootView);
        updateLayoutParams();
        adapter = new ContentAdapter(mContext);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    private void initEmptyView(View rootView) {
        emptyView = rootView.findViewById(R.id.sv_content_empty);
        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.ll_content_empty);
        emptyIcon = emptyView.findViewById(R.id.iv_empty);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_empty);
        emptySubText = (TextView) emptyView.findViewById(R.id.tv_empty_two);
        updateEmptyText();

        // In the normal popup, both empty-state lines take the presenter's title size in raw
        // pixels; tiny voice state keeps the sizes from the layout XML.
        if (!GameCorpusPresenter.isTinyVoiceState()) {
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameCorpusPresenter.CorpusDime.getTitleSize());
            emptySubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameCorpusPresenter.CorpusDime.getTitleSize());
        }
    }

    /**
     * Only tab types 3 and 4 change the text; any other tab type leaves the current text and
     * sub-text visibility as they are.
     */
    private void updateEmptyText() {
        if (GameCorpusSetting.getTabType() == 3) {
            emptySubText.setVisibility(VISIBLE);
            emptyText.setText(getContext().getString(R.string.game_corpus_pre_empty_tips));
        } else if (GameCorpusSetting.getTabType() == 4) {
            emptySubText.setVisibility(GONE);
            emptyText.setText(getContext().getString(R.string.game_corpus_history_empty));
        }
    }

    /**
     * In tiny voice state the list is (popupOffset minus columnWidth) wide and rowHeight tall,
     * with row padding on all sides but the left, and no background. Otherwise the list and empty
     * view take getPopupHeight as width and getPopupWidth minus the key gap as height.
     */
    private void updateLayoutParams() {
        if (GameCorpusPresenter.isTinyVoiceState()) {
            final int width = GameCorpusPresenter.getPopupOffset() - GameCorpusPresenter.getColumnWidth();
            final LayoutParams p = new LayoutParams(width, GameCorpusPresenter.getRowHeight());
            listView.setPadding(0, GameCorpusPresenter.getRowPadding(), GameCorpusPresenter.getRowPadding(), GameCorpusPresenter.getRowPadding());
            listView.setLayoutParams(p);
            setBackgroundResource(0);
        } else {
            // The key gap is truncated to an int, so a gap of 4.7 px removes 4 px from the height.
            final int gap = (int) GameCorpusPresenter.CorpusDime.getKeyGap();
            final LayoutParams p = new LayoutParams(GameCorpusPresenter.getPopupHeight(), GameCorpusPresenter.getPopupWidth() - gap);
            setBackgroundResource(R.drawable.bg_image_game_corpus);
            listView.setLayoutParams(p);

            // Discription change emptyView params
            final ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
            emptyParams.width = GameCorpusPresenter.getPopupHeight();
            emptyParams.height = GameCorpusPresenter.getPopupWidth() - gap;
            emptyView.setLayoutParams(emptyParams);
            // This cast holds only while emptyLayout sits directly inside a FrameLayout in the
            // inflated XML.
            final FrameLayout.LayoutParams emptyP = (FrameLayout.LayoutParams) emptyLayout.getLayoutParams();
            // Input type 36 pins the empty content to the start edge with 15dp vertical padding;
            // every other type centers it.
            if (Global.imeService.inputStat.inputType == 36) {
                emptyP.gravity = Gravity.START;
                emptyLayout.setPadding(0, (int) DensityUtils2.dpToPx(15.0F), 0, (int) DensityUtils2.dpToPx(15.0F));
            } else {
                emptyP.gravity = Gravity.CENTER;
            }
            emptyLayout.setGravity(Gravity.CENTER);
            emptyLayout.setLayoutParams(emptyP);
        }

    }

    /**
     * Backs the list with the corpus strings plus one trailing clear or settings row, using view
     * type 0 for strings and 1 for that row.
     */
    class ContentAdapter extends BaseAdapter {
        private List<String> data;

        /**
         * True only when the last setData left a non-empty list; it adds the extra row that
         * getCount and getItemViewType account for.
         */
        private boolean hasClearItem;

        private Context mContext;

        public ContentAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Keeps a reference to the caller's list, which is passed to removeEmptyItems before the
         * emptiness check, and then refreshes the empty-view text or enables the extra row.
         */
        public void setData(List<String> data) {
            this.data = data;

            // Discription remove the empty data
            GameCorpusPresenter.removeEmptyItems(this.data);

            if (CollectionUtil.isEmpty(data)) {
                updateEmptyText();
                hasClearItem = false;
            } else {
                hasClearItem = true;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Three strings give a count of 4; an empty or null list gives 0, which makes the
            // ListView show its empty view.
            return getDataSize() + (hasClearItem ? 1 : 0);
        }

        private int getDataSize() {
            return CollectionUtil.isEmpty(data) ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        public String getItemText(int position) {
            // The extra row and an empty list both yield null rather than a string.
            return getItemViewType(position) == 0 && !CollectionUtil.isEmpty(data) ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // With three strings, only position 3 (count 4 minus 1) is type 1.
            return hasClearItem && getCount() - 1 == position ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep ListView from recycling a clear row as a string row, or the
            // reverse.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            View itemView;
            ItemHolder itemHolder = null;
            ClearItemHolder clearHolder = null;

            if (type == 1) {
                // The tag check re-inflates whenever the recycled view holds the other holder
                // type.
                if (convertView == null || !(convertView.getTag() instanceof ClearItemHolder)) {
                    itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_game_corpus_clear_item, parent, false);
                    clearHolder = new ClearItemHolder(itemView);
                    itemView.setTag(clearHolder);
                } else {
                    itemView = convertView;
                    clearHolder = (ClearItemHolder) convertView.getTag();
                }
            } else {
                if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                    itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_game_corpus_item, parent, false);
                    itemHolder = new ItemHolder(itemView);
                    itemView.setTag(itemHolder);
                } else {
                    itemView = convertView;
                    itemHolder = (ItemHolder) convertView.getTag();
                }
            }

            if (type == 0) {
                // The size guard stops a stale position from reading past the end of the list
                // after data shrinks.
                if (itemHolder != null && position < data.size()) {
                    itemHolder.bind(getItemText(position), position);
                }
            } else if (type == 1) {
                if (clearHolder != null) {
                    clearHolder.refresh();
                }
            }
            return itemView;
        }

        /**
         * One row holds both a history layout (clear label and icon) and a corpus layout (settings
         * icon); refresh decides which one shows for the current tab.
         */
        class ClearItemHolder {
            View historyLayout;
            View corpusLayout;
            TextView clearLabel;
            View preIcon;
            View settingIcon;

            public ClearItemHolder(View view) {
                historyLayout = view.findViewById(R.id.ll_history);
                corpusLayout = view.findViewById(R.id.ll_corpus);
                clearLabel = (TextView) historyLayout.findViewById(R.id.tv_item_clear);
                preIcon = historyLayout.findViewById(R.id.iv_pre_icon);
                settingIcon = corpusLayout.findViewById(R.id.iv_setting_icon);

                // Outside tiny voice state, the label, icon and row height follow the presenter's
                // body size, caption size and button height.
                if (!GameCorpusPresenter.isTinyVoiceState()) {
                    // Discription: Set history text size
                    clearLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            GameCorpusPresenter.CorpusDime.getBodySize());

                    // Discription: Set icon size
                    LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) preIcon.getLayoutParams();
                    ivParams.width = (int) GameCorpusPresenter.CorpusDime.getCaptionSize();
                    ivParams.height = (int) GameCorpusPresenter.CorpusDime.getCaptionSize();
                    preIcon.setLayoutParams(ivParams);

                    // Discription: Set clear item height
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) historyLayout.getLayoutParams();
                    layoutParams.height = GameCorpusPresenter.CorpusDime.getButtonHeight();
                    historyLayout.setLayoutParams(layoutParams);
                }

                clearLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing history only works in record type 4; in any other record type
                        // the label ignores taps.
                        if (GameCorpusSetting.getRecordType() == 4 && presenter != null) {
                            presenter.clearHistory();
                        }
                    }
                });

                settingIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GameCorpusSetting.getRecordType() == 3 && presenter != null) {
                            presenter.openGameCorpusActivity();
                            // The event value is the current uid, an underscore, then 2 in tiny
                            // voice state or 3 otherwise.
                            StatisticsManager2.getInstance().recordEvent(50163,
                                    GameCorpusSetting.getCurrentUid()
                                            + "_" + (GameCorpusPresenter.isTinyVoiceState() ?
                                            2 : 3));
                        }
                    }
                });
            }

            /**
             * In tiny voice state, tab 3 shows only the corpus part and other tabs show only the
             * history part. Otherwise the history part stays visible, showing the long-press tip
             * without the icon on tab 3, or the clear-history text with the icon on other tabs.
             */
            public void refresh() {
                if (GameCorpusPresenter.isTinyVoiceState()) {
                    if (GameCorpusSetting.getTabType() == 3) {
                        corpusLayout.setVisibility(VISIBLE);
                        historyLayout.setVisibility(GONE);
                    } else {
                        historyLayout.setVisibility(VISIBLE);
                        corpusLayout.setVisibility(GONE);
                    }
                } else {
                    if (GameCorpusSetting.getTabType() == 3) {
                        clearLabel.setText(R.string.game_corpus_long_click_tip);
                        preIcon.setVisibility(GONE);
                    } else {
                        clearLabel.setText(R.string.clear_corpus_history);
                        preIcon.setVisibility(VISIBLE);
                    }
                }
            }
        }

        /**
         * The listeners read message and position when they fire, so a recycled row always acts on
         * whatever bind last gave it.
         */
        class ItemHolder {
            TextView itemText;
            private String message;
            private int position;

            public ItemHolder(View view) {
                itemText = (TextView) view.findViewById(R.id.tv_item);

                if (!GameCorpusPresenter.isTinyVoiceState()) {
                    itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameCorpusPresenter.CorpusDime.getTitleSize());
                    itemText.getLayoutParams().height = GameCorpusPresenter.CorpusDime.getButtonHeight();
                }

                itemText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.commitText2(message);
                        }
                    }
                });

                itemText.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press only in record type 3; in other
                        // types it returns false without touching the settings.
                        if (GameCorpusSetting.getRecordType() == 3) {
                            GameCorpusSetting.setSelectionIndex(position);
                            GameCorpusSetting.setEditIndex(1);
                            GameCorpusSetting.setFocusIndex(position);

                            if (itemLongClickListener != null) {
                                itemLongClickListener.onItemLongClick(message, position);
                            }
                            return true;
                        }
                        return false;
                    }

                });
            }

            /**
             * A 40-character string is shown in full, but message, which click and long-click pass
             * on, keeps only its first 30 characters; a null or empty text is stored as is.
             */
            public void bind(String text, int position) {
                if (!TextUtils.isEmpty(text) && text.length() > 30) {
                    this.message = text.substring(0, 30);
                } else {
                    this.message = text;
                }
                this.position = position;
                itemText.setText(text);
            }

        }

    }

    /**
     * Called from a long press in record type 3 with the string (cut to at most 30 characters) and
     * its list position.
     */
    interface OnItemLongClickListener {
        void onItemLongClick(String text, int position);
    }
}
