/*
 * Lists the layouts of one input type as radio rows and reports taps. The constructor copies the
 * type's layouts into its own list, so later changes to that source list don't reach the adapter.
 * onBindViewHolder fetches each layout by position and hands it to the holder. The holder colors
 * the name and checks the radio button only for the row at selectedPosition. A tap stores the
 * tapped index in selectedPosition and passes the layout to the ItemClickListener; the adapter
 * calls no notify method, so the checked row changes on screen only when rows are bound again.
 */
package com.baidu.input.ime.international.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.presenter.IInputTypeSettingPresenter;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Use for support layout.
 */

public class SupportLayoutAdapter extends RecyclerView.Adapter<SupportLayoutAdapter.SupportLayoutViewHolder> {


    private List<Layout> layouts;

    private IInputTypeSettingPresenter presenter;

    private InputType inputType;

    /**
     * Index of the checked row; starts at the value the caller passes and is overwritten by each
     * tap.
     */
    private int selectedPosition;

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public SupportLayoutAdapter(IInputTypeSettingPresenter presenter, InputType inputType, int selectedPosition) {
        this.presenter = presenter;
        this.inputType = inputType;
        this.selectedPosition = selectedPosition;
        layouts = new ArrayList<>(inputType.getLayouts());
    }


    @Override
    public SupportLayoutViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflating with attachToRoot false gives the item the parent's layout params without
        // adding it; the RecyclerView attaches it later.
        LayoutInflater layoutInflater = LayoutInflater.from(Global.getAppContext());
        View root = layoutInflater.inflate(R.layout.support_layout_item, viewGroup, false);
        return new SupportLayoutViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SupportLayoutViewHolder supportLayoutViewHolder, int position) {
        Layout layout = getLayout(position);
        if (layout != null) {
            supportLayoutViewHolder.bind(layout, position);
        }
    }

    @Override
    public int getItemCount() {
        return layouts == null ? 0 : layouts.size();
    }

    public Layout getLayout(int position) {
        // A position outside 0..getItemCount()-1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return layouts == null ? null : layouts.get(position);
    }

    interface ItemClickListener {
        void onLayoutClick(Layout layout);
    }


    class SupportLayoutViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutItem;

        TextView nameView;

        RadioButton radioButton;

        View splitLine;

        Layout layout;

        /**
         * Set by bind; -1 until the holder is first bound.
         */
        int position = -1;

        public SupportLayoutViewHolder(View supportLayoutView) {
            super(supportLayoutView);
            layoutItem = (LinearLayout) supportLayoutView.findViewById(R.id.layout_item);
            nameView = (TextView) supportLayoutView.findViewById(R.id.tv_layout);
            radioButton = (RadioButton) supportLayoutView.findViewById(R.id.radio_layout);
            if (HwTheme.isEnabled()) {
                // Under HwTheme, the radio button's drawable is replaced with the one returned by
                // HuaweiUtils.getFlagValue(6).
                radioButton.setButtonDrawable(HuaweiUtils.getFlagValue(6));
            }
            splitLine = supportLayoutView.findViewById(R.id.split_line);
            initClickListener();
        }

        public void bind(final Layout layout, final int index) {
            this.layout = layout;
            this.position = index;
            nameView.setText(layout.getName());
            // The selected row gets the theme foreground color when HwTheme is enabled, otherwise
            // layout_name_selected_color. Every other row gets layout_name_normal_color and an
            // unchecked button, which clears state left from the row a recycled holder showed
            // before.
            if (selectedPosition == index) {
                if (HwTheme.isEnabled()) {
                    nameView.setTextColor(ThemeColors.getFgColor());
                } else {
                    nameView.setTextColor(Global.getAppContext().getResources().getColor(R.color.layout_name_selected_color));
                }

                radioButton.setChecked(true);
            } else {
                nameView.setTextColor(Global.getAppContext().getResources().getColor(R.color.layout_name_normal_color));
                radioButton.setChecked(false);
            }
            // The last row hides its divider; INVISIBLE keeps the line's space, so the row stays
            // as tall as the others.
            if (index == getItemCount() - 1) {
                splitLine.setVisibility(View.INVISIBLE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }

            // Replaces the listener set in initClickListener, capturing this bind's index and
            // layout; both update selectedPosition and call the listener the same way.
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = index;
                    if (itemClickListener != null) {
                        itemClickListener.onLayoutClick(layout);
                    }

                }
            });
        }

        private void initClickListener() {
            // Reads the holder's position and layout fields at tap time; before the first bind
            // these are -1 and null, so a tap then sends null to the listener.
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    if (itemClickListener != null) {
                        itemClickListener.onLayoutClick(layout);
                    }
                }
            });
        }

    }
}
