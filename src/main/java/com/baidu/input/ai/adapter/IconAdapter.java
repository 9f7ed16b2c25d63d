/*
 * Grid adapter that shows a list of IconBean items, each as an icon with a check mark when the
 * bean is checked. getView inflates a row once and keeps its child views in a ViewHolder stored as
 * the view's tag, so recycled rows skip the lookups. Name and description are filled in but kept
 * hidden.
 */
package com.baidu.input.ai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ai.bean.IconBean;

import java.util.List;

public class IconAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<IconBean> beans;

    public IconAdapter(Context context, List<IconBean> beans) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor directly, so that list must be non-null.
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.gv_icon_item, viewGroup, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.descView = (TextView) view.findViewById(R.id.tv_desc);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so every field below is reset
            // for the new bean.
            holder = (ViewHolder) view.getTag();
        }
        IconBean bean = beans.get(position);
        holder.nameView.setText(bean.getName());
        holder.descView.setText(bean.getDesc());
        // 名称和描述暂不显示
        holder.nameView.setVisibility(View.GONE);
        holder.descView.setVisibility(View.GONE);
        holder.iconView.setImageResource(bean.getIconRes());

        //是否选中状态
        if (bean.isChecked()) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space. The else branch is required
            // because a recycled row may still show a previous bean's check.
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class ViewHolder {
        private TextView nameView;
        private TextView descView;
        private ImageView iconView;
        private ImageView checkView;
    }
}
