/*
 * Supplies list rows for an array of CloudOutputService suggestions, each drawn by a
 * SugMoreItemView that takes its height, font size and text colors from the owning SugBarView.
 * Each row's view holder is also its click listener; it forwards clicks to the bar as an
 * ISugCallback and can toggle the selected state. The selected position is a static field shared
 * by every adapter instance; clicks write it, and getView reapplies it to each bound row.
 * setServices and clear replace the contents and notify the list.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.input.R;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.lazy.LazyCorpusColorPick;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class SugMoreAdapter extends BaseAdapter {


    /**
     * service and position are rebound on every getView, so a recycled row reports the item it
     * currently shows rather than the one it was created for.
     */
    public static class SugItemViewHolder implements View.OnClickListener {
        public SugMoreItemView itemView;
        private View divider;
        protected CloudOutputService service;
        protected int position;
        protected SugView.ISugCallback callback;

        @Override
        public void onClick(View v) {
            // In card-2 click mode a tap toggles selection: tapping row 3 sets selectedPosition to
            // 3, and tapping it again sets it to -1. Other rows pick up the change only when
            // getView rebinds them.
            if (service.isCard2Click()) {
                itemView.selected = !itemView.selected;
                if (callback != null) {
                    if (itemView.selected) {
                        SugMoreAdapter.selectedPosition = position;
                    } else {
                        SugMoreAdapter.selectedPosition = -1;
                    }
                }
            }
            if (callback != null) {
                // When not in card-2 click mode, the selected value passed on is whatever the last
                // getView set.
                callback.onSugClick(this.service, position, itemView.selected);
            }
        }
    }

    private SugBarView barView;
    private List<CloudOutputService> services = new ArrayList<CloudOutputService>();
    private LazyCorpusColorPick colorPick = new LazyCorpusColorPick();
    /**
     * Static, so setSelectedPosition on any adapter instance changes the selection seen by all of
     * them.
     */
    private static int selectedPosition = -1; // -1 表示没有选中项
    /**
     * Read once in the constructor; rows keep this height even if the bar is resized later.
     */
    private int barHeight;

    public Object getItem(int i) {
        return getService(i);
    }

    public SugMoreAdapter(SugBarView sugBarView) {
        barView = sugBarView;
        barHeight = barView.getBarHeightWithoutBorder();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CloudOutputService service = getService(position);

        SugItemViewHolder holder = null;

        // A new row is inflated when there is no reusable view or its tag is not a holder. Colors,
        // font, height, background and listener are applied only at inflation, so later style
        // changes in barView reach only newly inflated rows.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SugItemViewHolder)) {
            holder = new SugItemViewHolder();
            convertView = LayoutInflater.from(Global.getAppContext()).inflate(R.layout.sug_more_item_view, null, false);
            holder.itemView = (SugMoreItemView) convertView.findViewById(R.id.sug_more_item);
            holder.itemView.setCandTextNM(barView.getCandTextNM());
            // The highlight color is the bar's normal color for its first candidate.
            holder.itemView.setCandTextHL(barView.getCandFirstTextNM());
            holder.itemView.setFontSize(barView.getFontSize());
            holder.divider = convertView.findViewById(R.id.sug_more_divider);
            holder.divider.setBackgroundColor(colorPick.getPressOverlayColor());
            holder.itemView.getLayoutParams().height = barHeight;
            holder.itemView.setBackgroundDrawable(createPressedBackground());
            holder.itemView.setOnClickListener(holder);
            holder.callback = barView;
            convertView.setTag(holder);

        } else {
            holder = (SugItemViewHolder) convertView.getTag();
        }
        holder.itemView.setContent(service);
        holder.service = service;
        holder.position = position;
        // Selection is reapplied on every bind because a recycled view may still carry the
        // selected flag of the row it showed before.
        if(selectedPosition == position){
            holder.itemView.selected = true;
        }else{
            holder.itemView.selected = false;
        }
        return convertView;
    }

    /**
     * Builds a new drawable on each call. StateListDrawable uses the first state set that matches,
     * and the empty set matches every state, so the pressed entry must be added before it.
     */
    public StateListDrawable createPressedBackground() {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = new ColorDrawable(Color.TRANSPARENT);
        Drawable highlight = new ColorDrawable(colorPick.getItemBgColor());
        bg.addState(new int[] { android.R.attr.state_pressed }, highlight);
        bg.addState(new int[] {}, normal);
        return bg;
    }

    public int getCount() {
        return services == null ? 0 : services.size();
    }

    public CloudOutputService getService(int position) {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        return services == null ? null : services.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int pos) {
        SugMoreAdapter.selectedPosition = pos;
    }

    public int getSelectedPosition() {
        return SugMoreAdapter.selectedPosition;
    }

    public void clear() {
        services.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Entries are copied one by one; a null or empty array leaves the list empty. The list is
     * notified in both cases.
     */
    public void setServices(CloudOutputService[] list) {
        services.clear();
        if (!CollectionUtil.isEmpty(list)) {
            for (int i = 0; i < list.length; ++i) {
                services.add(list[i]);
            }
        }
        this.notifyDataSetChanged();
    }
}
