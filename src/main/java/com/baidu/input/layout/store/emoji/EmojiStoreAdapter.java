/*
 * Fills a grid of emoji store cells from emojiList, which addEmojis either replaces or extends.
 * getView reuses a ViewHolder and pads each cell by its column and by whether it sits in the final
 * row. It then binds the cell in one of two ways: as an ad, when adPosX is neither 0 nor 1, whose
 * click goes to the ad; or as a package whose DownloadButton is linked to the item and to any
 * running download task. columnCount, itemWidth, itemHeight, inflater, mContext and clickListener
 * come from AbsEmojiStoreAdapter.
 */
package com.baidu.input.layout.store.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.layout.store.emoji.EmojiDownloader.EmojiDownLoaderTakListener;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.EmojiInfo;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;

public
class EmojiStoreAdapter extends AbsEmojiStoreAdapter {

    /**
     * Position of the last cell bound; an impression is recorded only when a different position is
     * bound, so binding the same position twice in a row records once.
     */
    private int lastBoundId = -1;
    private ImageOption thumbOption;
    private ArrayList<EmojiInfo> emojiList = new ArrayList<EmojiInfo>();

    static
    class ViewHolder {

        private ImageView thumbView;
        private TextView nameView;
        private ImageView appliedView;
        private DownloadButton downloadButton;

    }

    public
    EmojiStoreAdapter(final Context context, View.OnClickListener lis) {
        super(context);
        clickListener = lis;
        // The same drawable serves as placeholder and error image, and thumbnails are stretched to
        // the cell size with FIT_XY.
        ImageOption.Builder builder = new ImageOption.Builder()
                .setPlaceholder(R.drawable.loading_bg_big)
                .setErrorImage(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY);
        thumbOption = builder.build();
}

    /**
     * cover false clears the list before adding and cover true appends; null entries are skipped.
     * With 3 items, cover true and an array of 4 that holds one null, the result is 6.
     */
    public
    int addEmojis(EmojiInfo[] info, boolean cover) {
        if (!cover) {
            emojiList.clear();
    }
        for (int i = 0; info != null && i < info.length; i++) {
            if (info[i] == null){
                continue;
            }
            emojiList.add(info[i]);
        }
        notifyDataSetChanged();
        return emojiList.size();
    }

    public
    ArrayList<EmojiInfo> getEmojiList() {
        return emojiList;
    }

    public
    void cancelDownloads() {
        // Walks from last to first and calls updateState on each non-null item.
        for (int i = emojiList.size() - 1; i >= 0; i--) {
            EmojiInfo info = emojiList.get(i);
            if (info != null) {
                info.updateState();
            }
    }
    }

    public final
    EmojiInfo getEmojiAt(final int position) {
        // Out-of-range positions give null, which getView treats as nothing to bind.
        return position >= 0 && position < emojiList.size() ? emojiList.get(position) : null;
    }

    @Override
    public
    int getCount() {
        return emojiList.size();
    }

    public
    void clearList() {
        if (emojiList != null) {
            emojiList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public
    Object getItem(int position) {
        return null;
    }

    @Override
    public
    long getItemId(int position) {
        return position;
    }

    @Override
    public
    View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder holder;
        // A recycled view without a holder tag is inflated again, not reused.
        if (convertView == null || convertView.getTag() == null) {
            v = inflater.inflate(R.layout.emoji_store_item, null);
            holder = new ViewHolder();
            holder.thumbView = (ImageView) v.findViewById(R.id.skin_thumbnail);
            holder.appliedView = (ImageView) v.findViewById(R.id.skin_applied);
            holder.nameView = (ImeTextView) v.findViewById(R.id.skin_name);
            holder.downloadButton = (DownloadButton) v.findViewById(R.id.skin_down);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // The view id carries the adapter position, so clickListener receives a view whose id is
        // its position.
        v.setId(position);
        int paddingX;
        int paddingTop;
        int paddingBottom;
        // Scaled by screen density: at density 2.0 these are 16, 20 and 28 pixels.
        paddingX = (int) (8.0f * Global.screenDensity);
        paddingTop = (int) (10.0f * Global.screenDensity);
        paddingBottom = (int) (14.0f * Global.screenDensity);
        // The final two positions count as the last row when the count is even, and only the final
        // position when it is odd; at density 2.0 that row gets bottom padding 28 and the others
        // 10, with top padding always 10. With 6 items, positions 4 and 5 get 28.
        if (emojiList.size() % 2 == 0) {
            if (position == emojiList.size() - 1 || position == emojiList.size() - 2) {
                v.setPadding(0, paddingTop / 2, 0, paddingBottom);
            }else {
                v.setPadding(0, paddingTop / 2, 0, paddingTop / 2);
            }
        }else {
            if (position == emojiList.size() - 1) {
                v.setPadding(0, paddingTop / 2, 0, paddingBottom);
            } else {
                v.setPadding(0, paddingTop / 2, 0, paddingTop / 2);
            }
        }
        // The calls above set left and right to 0; the first column then gets left padding and the
        // last column right padding. With columnCount 1 every cell takes the first branch.
        if (position % columnCount == 0) {
            v.setPadding(paddingX, v.getPaddingTop(), 0, v.getPaddingBottom());
        } else if (position % columnCount == columnCount - 1) {
            v.setPadding(0, v.getPaddingTop(), paddingX, v.getPaddingBottom());
        }
        EmojiInfo item = getEmojiAt(position);
        if (item != null) {
            // Any adPosX other than 0 or 1 marks the cell as an ad with no name and no download
            // button.
            if (item.adPosX != 0 && item.adPosX != 1) {
                if (lastBoundId != position) {
                    if (item.adInfo != null) {
                        LabelRecorder.getInstance().record((byte) 1, item.adInfo.getAdZone(),
                            item.adInfo.getPosId(), item.adInfo.getAdId(), null);
                    }
                }
                holder.thumbView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
                holder.thumbView.getLayoutParams().width = itemWidth;
                holder.thumbView.getLayoutParams().height = itemHeight;
                holder.downloadButton.setVisibility(View.GONE);
                // A new listener is set on each bind, replacing the one from the cell's previous
                // item.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (item.adInfo != null) {
                            item.adInfo.performClick();
                        }
                    }
                });
                ImageLoader.with(mContext).load(item.thumbUrl)
                        .apply(thumbOption).into(holder.thumbView);
            } else {
                if (lastBoundId != position) {
                    // In the package branch, only adPosX 1 records an impression.
                    if (item.adPosX == 1) {
                        LabelRecorder.getInstance().record((byte) 1, item.adWidth,
                                item.adHeight, item.adPosY, item.uid);
                    }
                }

                holder.downloadButton.setOnClickListener(clickListener);
                holder.downloadButton.setTag(item);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setText(mContext.getString(R.string.bt_download),
                        mContext.getString(R.string.skin_downloaded));
                // The item and its button point at each other, so download progress can reach the
                // button now showing this item.
                item.extra = holder.downloadButton;
                DownloadTaskWrapper task = item.createDownloadTask();
                if (task != null) {
                    // The task listener is created and added to the task once per item; later
                    // binds only point it at the current item and the recycled button.
                    if (item.target == null) {
                        item.target = new EmojiDownloader.EmojiDownLoaderTakListener(
                                item.extra, item);
                                task.addListener(
                                        (EmojiDownLoaderTakListener)item.target);
        }else {
                        ((EmojiDownLoaderTakListener)item.target).info = item;
                        ((EmojiDownLoaderTakListener)item.target).target = item.extra;
                    }
                    // A download task exists, so the button shows state 2 whatever the stored
                    // downloadState is.
                    holder.downloadButton.setState(2);
                } else {
                    // With no task, downloadState picks the button: 3 gives state 1, 4 gives the
                    // update label in state 0, and any other value gives the download label in
                    // state 0.
                    item.updateState();
                    if (item.downloadState != 3) {
                        if (item.downloadState == 4) {
                            holder.downloadButton.setText(R.string.sym_store_update,
                                    R.string.skin_downloaded);
    }else {
                            holder.downloadButton.setText(R.string.bt_download,
                                    R.string.skin_downloaded);
                        }
                        holder.downloadButton.setState(0);
    }else {
                        holder.downloadButton.setState(1);
                    }
                    }
                // Package cells use the shared listener, which takes over from any ad click
                // listener left on a recycled view.
                v.setOnClickListener(clickListener);
                holder.thumbView.setVisibility(View.VISIBLE);
                holder.nameView.setText(item.name);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.thumbView.getLayoutParams().width = itemWidth;
                holder.thumbView.getLayoutParams().height = itemHeight;
                ImageLoader.with(mContext).load(item.thumbUrl).
                        apply(thumbOption).into(holder.thumbView);
            }
            lastBoundId = position;
            // Recorded on every bind of a non-null item, whether or not it repeats lastBoundId.
            StatisticsManager2.getInstance().addRecord(50000,
                    position);
        }

        return v;
    }
}
