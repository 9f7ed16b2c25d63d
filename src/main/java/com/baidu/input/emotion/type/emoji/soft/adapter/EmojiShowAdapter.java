/*
 * Inner grid adapter that shows the emoji images of one nest row. It keeps only a count set from
 * outside, and each bind passes the holder to presenter.bindItemView, which is expected to call
 * showEmoji with a bean. showEmoji attaches a click that reports the bean to the presenter. It
 * then shows the bean's bitmap, decoding it from the app assets the first time and caching it on
 * the bean. All cell dimensions are fractions of Global.scrollOffsetUnit.
 */
package com.baidu.input.emotion.type.emoji.soft.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.EmojiBean;
import com.baidu.input.emotion.type.emoji.soft.EmojiSoftContract;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;

import java.io.IOException;
import java.io.InputStream;

public class EmojiShowAdapter extends AbsRecyclerViewAdapter {
    private Context mContext;
    private EmojiSoftContract.Presenter presenter;
    /**
     * Number of cells; EmojiNestAdapter.setItems sets it before notifyDataSetChanged, and it is
     * zero until then.
     */
    private int itemCount;

    public EmojiShowAdapter(Context context, EmojiSoftContract.Presenter presenter) {
        this.mContext = context;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmojiViewHolder(parent, viewType);
    }

    public EmojiViewHolder createEmojiViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_show_item, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmojiViewHolder((EmojiViewHolder) holder, position);
    }

    public void bindEmojiViewHolder(EmojiViewHolder holder, int position) {
        presenter.bindItemView(holder, position);
    }

    /**
     * Opens the asset named by the bean and decodes it; on IOException the trace is printed and
     * null is returned, as it is when BitmapFactory cannot decode the data, so the cell shows no
     * image.
     */
    private Bitmap loadBitmap(String assetName) {
        AssetManager assetManager = mContext.getResources().getAssets();

        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Observers are not notified here, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder implements EmojiSoftContract.ItemView {
        ImageView emojiImage;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            emojiImage = (ImageView) itemView.findViewById(R.id.emoji_image);
            // Sizes scale with Global.scrollOffsetUnit; with a unit of 1000 the image box is 196
            // by 179 px, with 34 px horizontal and 25 px vertical padding.
            emojiImage.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
            emojiImage.getLayoutParams().width = getImageWidth();
            emojiImage.getLayoutParams().height = getImageHeight();
        }

        @Override
        public void showEmoji(EmojiBean bean) {
            // The listener is replaced on every bind so that a recycled cell reports the bean it
            // currently shows.
            emojiImage.setOnClickListener(v -> {
                presenter.onEmojiClick(bean);
            });

            // Decode lazily from assets and cache on the bean
            if(bean.getBitmap() == null) {
                // A failed load leaves the bean's bitmap null, so the decode is tried again on the
                // next bind.
                bean.setBitmap(loadBitmap(bean.getName()));
            }

            emojiImage.setImageBitmap(bean.getBitmap());
        }

        private int getVerticalPadding() {
            return (int)(Global.scrollOffsetUnit * 0.025);
        }

        /**
         * The int cast truncates toward zero: with a unit of 1080 the horizontal padding is 36.72,
         * which gives 36 px.
         */
        private int getHorizontalPadding() {
            return (int)(Global.scrollOffsetUnit * 0.034);
        }

        private int getImageWidth() {
            return (int)(Global.scrollOffsetUnit * 0.196);
        }

        private int getImageHeight() {
            return (int)(Global.scrollOffsetUnit * 0.179);
        }
    }
}
