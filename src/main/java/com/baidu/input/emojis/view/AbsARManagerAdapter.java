/*
 * Base RecyclerView adapter for the AR management grids. It binds each file path to an image view
 * through ImageLoader and keeps a per-item selection array that is used in edit mode. Subclasses
 * supply the image options and the row view holder. A click or long click on a row flips the
 * adapter's own flag and the row's check and overlay views, and reports the position to
 * OnItemClickListener, which keeps the page's separate flag array in step. setData() must run
 * before the list is displayed, because getItemCount() reads the list.
 */
package com.baidu.input.emojis.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.Scheme;

import java.util.List;

/**
 * ar表情管理相关的适配器，包含了item布局数据绑定，数据接口，点击事件的统一管理
 */
public abstract class AbsARManagerAdapter<T extends ImageView> extends RecyclerView.Adapter {
    protected Context context;
    private boolean editable; // 页面是否处于编辑模式，与是否正在选取并无联系
    /**
     * When set, it has one entry per path. setEditable(false) sets it to null, and setData()
     * creates it again even outside edit mode.
     */
    private boolean[] selectedFlags; // 选中状态标志位
    private List<String> emojiList;
    /**
     * When null, rows get no click or long-click handlers at all.
     */
    private OnItemClickListener clickListener; // 点击事件

    /**
     * 设置编辑模式，同时重置选中状态并刷新列表
     *
     * @param editable 是否进入编辑模式
     */
    public void setEditable(boolean editable) {
        // emojiList must already be set. Entering or leaving edit mode throws away any earlier
        // selection.
        this.editable = editable;
        if (editable) {
            selectedFlags = new boolean[emojiList.size()];
        } else {
            selectedFlags = null;
        }
        notifyDataSetChanged();
    }

    public void setData(List<String> infos) {
        emojiList = infos;
        // Every new list starts with nothing selected.
        selectedFlags = new boolean[emojiList.size()];
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stores the parent's context for ImageLoader in onBindViewHolder and for subclasses that
        // inflate with it.
        context = parent.getContext();
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder vh = (MyViewHolder) holder;
        final ImageView imageView = vh.imageView;
        final ImageView checkedView = vh.checkedView;
        final ImageView overlayer = vh.overlayView;
        String path = emojiList.get(position);
        ImageOption option = getImageOption();
        ImageLoader.with(context).load(Scheme.FILE.wrap(path)).options(option).into(imageView);
        // The check and overlay state is rebuilt from the flags on every bind, so recycled rows do
        // not carry over another row's state.
        if (!editable) {
            checkedView.setVisibility(View.GONE);
            checkedView.setSelected(false);
            overlayer.setVisibility(View.GONE);
        } else {
            checkedView.setVisibility(View.VISIBLE);
            if (selectedFlags[position]) {
                checkedView.setSelected(true);
                overlayer.setVisibility(View.VISIBLE);
            } else {
                checkedView.setSelected(false);
                overlayer.setVisibility(View.GONE);
            }
        }
        // The handlers capture the position at bind time. Because every data change calls
        // notifyDataSetChanged, rows are rebound and the captured positions are refreshed.
        if (clickListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(position, overlayer, checkedView);
                    clickListener.onItemClick(vh.itemView, position);
                }
            });
            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onItemLongClick(vh.itemView, position);
                    toggleSelection(position, overlayer, checkedView);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 处理点击的选择事件，非编辑模式下只隐藏遮罩
     */
    private void toggleSelection(int position, ImageView iv, ImageView checkedView) {
        // Outside edit mode it only hides the overlay and leaves the flags alone.
        if (editable) {
            if (selectedFlags[position]) {
                selectedFlags[position] = false;
                checkedView.setSelected(false);
                iv.setVisibility(View.GONE);
            } else {
                selectedFlags[position] = true;
                checkedView.setSelected(true);
                iv.setVisibility(View.VISIBLE);
            }
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return emojiList.size();
    }

    /**
     * 选中所有的条目的方法
     */
    public void selectAll() {
        // Requires non-null flags, so this is meant for edit mode or after setData().
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 取消选中所有的条目方法
     */
    public void deselectAll() {
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }
        notifyDataSetChanged();
    }

    interface OnItemClickListener {
        void onItemLongClick(View v, int position);

        void onItemClick(View v, int position);
    }

    /**
     * Each row layout must contain ar_emoji_image, ar_emoji_checked and ar_overlayer. The image
     * and overlay views are cast to E without checking.
     */
    class MyViewHolder<E extends ImageView> extends RecyclerView.ViewHolder {
        E imageView;
        ImageView checkedView;
        E overlayView;

        public MyViewHolder(View v) {
            super(v);
            imageView = (E) v.findViewById(R.id.ar_emoji_image);
            checkedView = (ImageView) v.findViewById(R.id.ar_emoji_checked);
            overlayView = (E) v.findViewById(R.id.ar_overlayer);
        }
    }

    protected abstract ImageOption getImageOption();

    /**
     * 由子类创建具体的ViewHolder
     *
     * @param parent   视图的父级
     * @param viewType 视图类型
     * @return 具体的ViewHolder的子类
     */
    public abstract MyViewHolder<T> createItemViewHolder(ViewGroup parent, int viewType);
}
