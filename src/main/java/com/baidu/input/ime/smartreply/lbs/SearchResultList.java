/*
 * A vertical RecyclerView of places with dividers, which installs its own adapter when built. The
 * adapter holds the SmartReplyLBSInfo list and draws each row as a name above an address. A row
 * with no name shows the address alone, in a larger and darker style. A check icon marks rows
 * whose selected flag is set. Row taps go to the one listener set through the list, together with
 * the adapter position. The caller keeps the selection state; the adapter only reflects it.
 */
package com.baidu.input.ime.smartreply.lbs;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.DividerItemDecoration;
import com.baidu.input.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultList extends RecyclerView {

    public SearchResultList(Context context) {
        super(context);
        init();
    }

    public SearchResultList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // 1 is the vertical orientation, which matches the layout manager, so dividers are drawn
        // between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), 1);
        itemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.recycleview_divider));
        addItemDecoration(itemDecoration);
        // Set here so the cast in getSearchResultAdapter holds; an adapter of any other type
        // breaks that cast.
        setAdapter(new SearchResultAdapter());
    }

    public SearchResultAdapter getSearchResultAdapter() {
        return (SearchResultAdapter) super.getAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        ((SearchResultAdapter) getAdapter()).setOnItemClickListener(onItemClickListener);
    }


    static class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
        private OnItemClickListener itemClickListener;
        /**
         * Starts empty. setData may replace it with the caller's list, which is then shared rather
         * than copied.
         */
        private List<SmartReplyLBSInfo> data = new ArrayList<>();

        @Override
        public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(SearchResultViewHolder holder, int i) {
            bindItem(holder, i);
        }

        public SearchResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new SearchResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.smart_reply_lbs_search_item, parent, false));
        }

        public void bindItem(final SearchResultViewHolder holder, int position) {
            SmartReplyLBSInfo info = data.get(position);
            // Visibility is set in both branches because a reused holder may still show the
            // previous row's state.
            if (info.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // With a name, the name line shows and the address drops to 13sp grey. Without one,
            // the name line is hidden and the address alone shows at 17sp, dark.
            if (!TextUtils.isEmpty(info.getLabel())) {
                holder.setPoi(info.getLabel());
                holder.poiText.setVisibility(View.VISIBLE);
                holder.addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.addressText.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.poiText.setVisibility(View.GONE);
                holder.addressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.addressText.setTextColor(Color.parseColor("#333333"));
            }
            // A null address shows as empty text.
            holder.setAddress(info.getAddress());
            // A fresh listener is bound each time, and the click reads the holder's current
            // adapter position rather than the position it was bound with.
            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon shows at once on a tap. The next rebind resets it from the selected
                    // flag, so a tap the caller ignores clears only then.
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    // The listener must be set before any row is tapped. The position can be -1
                    // while the list is being laid out; getItem returns null for it.
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        /**
         * Positions out of range, -1 included, give null instead of throwing.
         */
        public SmartReplyLBSInfo getItem(int position) {
            if (position >= 0 && position < data.size()) {
                return data.get(position);
            }
            return null;
        }

        public void setData(List<SmartReplyLBSInfo> data) {
            if (data == null) {
                // null empties the current list in place, which also empties any caller list
                // handed in earlier.
                this.data.clear();
            } else {
                this.data = data;
            }
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's views once per holder, so binding does not search the view tree
         * again.
         */
        static class SearchResultViewHolder extends RecyclerView.ViewHolder {
            TextView poiText;
            TextView addressText;
            RelativeLayout itemLayout;
            ImageView selectedIcon;

            SearchResultViewHolder(View itemView) {
                super(itemView);
                poiText = itemView.findViewById(R.id.poi_text);
                addressText = itemView.findViewById(R.id.address_text);
                itemLayout = itemView.findViewById(R.id.search_item_layout);
                selectedIcon = itemView.findViewById(R.id.selected_icon);

            }

            void setPoi(String poi) {
                poiText.setText(poi);
            }

            void setAddress(String address) {
                addressText.setText(address);
            }

            void setItemClickListener(OnClickListener clickListener) {
                // The click goes on the inner layout, not on itemView, so only taps inside that
                // layout count.
                itemLayout.setOnClickListener(clickListener);


            }
        }

    }


    public interface OnItemClickListener {
        void onItemClick(View v, int i);
    }

}
