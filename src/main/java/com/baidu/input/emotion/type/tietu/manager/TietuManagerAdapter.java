/*
 * Grid adapter for the management screen that holds no data of its own: the item count, the bean
 * in each cell and its checked state all come from the presenter. Each holder implements the
 * item-view interface, so binding passes the holder to the presenter, which calls back into
 * showItem with the bean and its checked flag. A tap toggles that position in the presenter and
 * redraws only that cell.
 */
package com.baidu.input.emotion.type.tietu.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;

/**
 * 说明: 管理界面Adapter
 */
public class TietuManagerAdapter extends RecyclerView.Adapter {

    /**
     * One option set is shared by every cell. The same placeholder appears while loading and on
     * failure, and thumbnails are stretched to fill the image view.
     */
    private final ImageOption imageOption;
    private Context mContext;
    private TietuManagerContract.Presenter presenter;

    public TietuManagerAdapter(Context context, TietuManagerContract.Presenter presenter) {
        mContext = context;
        this.presenter = presenter;
        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TietuManagerAdapter.MyHolder createHolder(ViewGroup parent, int viewType) {
        return new TietuManagerAdapter.MyHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.tietu_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TietuManagerAdapter.MyHolder) holder, position);
    }

    public void bindItem(TietuManagerAdapter.MyHolder thisHolder, int position) {
        presenter.bindItem(thisHolder, position);
        // The listener captures the bound position and is replaced on every bind, so a reused
        // holder toggles the position it was last bound to.
        thisHolder.itemView.setOnClickListener(view -> {
            presenter.toggleSelection(position);
            // Only this cell needs redrawing, because the presenter updates the remove-bar count
            // inside toggleSelection.
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    class MyHolder
            extends RecyclerView.ViewHolder
            implements TietuManagerContract.ManagerItemView {

        ImageView imageView;
        ImageView checkView;
        ImageView overlayView;

        public MyHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.tietu_image);
            checkView = (ImageView) itemView.findViewById(R.id.tietu_checked);
            checkView.setSelected(false);
            overlayView = (ImageView) itemView.findViewById(R.id.tietu_overlayer);
        }

        @Override
        public void showItem(EmotionBean bean, boolean checked) {
            // 显示图片
            ImageLoader.with(mContext)
                    .load(bean.getThumbUrl())
                    .options(imageOption)
                    .into(imageView);

            // 选中状态
            if (checked) {
                // Checked cells show the selected check and the overlay, and unchecked cells clear
                // both. Clearing matters because holders are reused across positions and would
                // otherwise keep an earlier cell's state.
                checkView.setSelected(true);
                overlayView.setVisibility(View.VISIBLE);
            } else {
                checkView.setSelected(false);
                overlayView.setVisibility(View.GONE);
            }
        }
    }
}
