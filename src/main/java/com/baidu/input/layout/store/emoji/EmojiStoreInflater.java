/*
 * Builds and binds the cells of an emoji store list for AbsThumbInflater. createItemView stores
 * the thumbnail, a progress bar and five extra views in a ThumbHolder. bindItemView then fills
 * them for a package (adPosX 0 or 1) or for an ad (any other adPosX), and links the DownloadButton
 * to the item through attachButton. The item width is fixed at 134dp and the height at 0, and
 * setItemWidth and setItemHeight ignore their arguments. toUI passes a URL from command 34 to
 * IThumbDownloadListener.
 */
package com.baidu.input.layout.store.emoji;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.layout.store.AbsThumbInflater;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.store.ThumbResInfo;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.EmojiInfo;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;

public
class EmojiStoreInflater extends AbsThumbInflater {

    /**
     * Receives the URL that toUI pulls out of a command 34 message.
     */
    public static
    interface IThumbDownloadListener {

        void onDownloadUrl(String url);
    }

    private View.OnClickListener clickListener;
    private IThumbDownloadListener downloadListener;
    /**
     * Indexed by EmojiInfo.mark; index 0 holds 0 rather than a drawable id, and marks 1 to 3 pick
     * the three badge drawables.
     */
    private static final int[] markResIds = new int[] { 0, R.drawable.emoji_mark_recom, R.drawable.emoji_mark_hot,
        R.drawable.emoji_mark_new };

    @Override
    public
    int getBaseWidth() {
        // 134dp turned into pixels and truncated: 268 at density 2.0, 402 at density 3.0.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 134, mContext.getResources()
                .getDisplayMetrics()));
    }

    @Override
    public
    int getBaseHeight() {
        return 0;
    }

    @Override
    public
    void setItemWidth(int width) {
    }

    @Override
    public
    void setItemHeight(int height) {
    }

    @Override
    public
    View createItemView() {
        RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.emoji_item, null);
        ThumbHolder holder = new ThumbHolder();
        holder.thumbImage = (ImageView)layout.findViewById(R.id.thumb);
        holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.progressBar = (ProgressBar)layout.findViewById(R.id.progress);
        // Index 0 is the download button, 1 the name, 2 the size, 3 the download count and 4 the
        // mark; both branches of bindItemView depend on this order.
        holder.extraViews = new View[5];
        holder.extraViews[0] = layout.findViewById(R.id.button);
        holder.extraViews[1] = layout.findViewById(R.id.name);
        holder.extraViews[2] = layout.findViewById(R.id.size);
        holder.extraViews[3] = layout.findViewById(R.id.downloads);
        holder.extraViews[4] = layout.findViewById(R.id.mark);
        layout.setTag(holder);
        return layout;
    }

    /**
     * When the button is recycled from another item, that item's link to it is cleared, so the old
     * item stops driving this button. Then the button and info are linked both ways.
     */
    private static void attachButton(DownloadButton button, StoreResInfo info) {
        StoreResInfo sInfo = (StoreResInfo)button.getTag();
        if (sInfo != null && sInfo != info && sInfo.extra == button) {
            sInfo.extra = null;
        }
        info.extra = button;
        button.setTag(info);
    }

    @Override
    public
    void bindItemView(View view, final StoreResInfo info) {
        final EmojiInfo emojiInfo = (EmojiInfo)info;
        // With the operators as written this reads as (non-null and adPosX 0) or adPosX 1; every
        // other adPosX takes the ad branch at the else.
        if (emojiInfo != null && emojiInfo.adPosX == 0 || emojiInfo.adPosX == 1) {
            if (emojiInfo != null && emojiInfo.adPosX == 1) {
                LabelRecorder.getInstance().record((byte) 1, ((EmojiInfo) info).adWidth,
                        ((EmojiInfo) info).adHeight, ((EmojiInfo) info).adPosY,
                        ((EmojiInfo) info).uid);
            }
            ThumbHolder holder = (ThumbHolder)view.getTag();
            holder.info = (ThumbResInfo)info;
            // Clears the bitmap left by the cell's previous item before the new thumbnail is
            // scheduled.
            holder.thumbImage.setImageBitmap(null);
            holder.thumbImage.setOnClickListener(clickListener);
            holder.thumbImage.setTag(info);
            holder.extraViews[1].setVisibility(View.VISIBLE);
            holder.extraViews[2].setVisibility(View.VISIBLE);
            holder.extraViews[3].setVisibility(View.VISIBLE);
            holder.extraViews[4].setVisibility(View.VISIBLE);
            // The record is made only when the name view already carries a tag; that tag is parsed
            // as an int, so it must hold a decimal number.
            if (holder.extraViews[1].getTag() != null) {
                StatisticsManager2.getInstance().addRecord(50000,
                        Integer.parseInt(holder.extraViews[1].getTag().toString()));
            }
            DownloadButton button = (DownloadButton)holder.extraViews[0];
            button.setText(mContext.getString(R.string.bt_download), mContext.getString(R.string.skin_downloaded));
            button.setType((byte) 2);
            // Cuts the button off from the item it was last recycled from before this item's state
            // is written to it.
            attachButton(button, info);
            button.setOnClickListener(clickListener);

            // A running task of type 2 is tagged with this item and drives the button's progress;
            // without one, downloadState 3 gives state 1 and anything else gives state 0.
            AbsReqTask task = info.getTask((byte) 2);
            if (task != null) {
                task.setTag(info);
                button.setState(2);
                button.setProgress(task.getProgress());
            } else {
                info.updateState();
                if (info.downloadState != 3) {
                    button.setState(0);
                } else {
                    button.setState(1);
                }
            }

            ((TextView)holder.extraViews[1]).setText(info.name);
            ((TextView)holder.extraViews[2]).setText(String.format("%dK", info.size / 1000));
            ((TextView)holder.extraViews[3]).setText(mContext.getResources().getString(R.string.skin_downloads_time)
                    + info.download);
            // Only an upper bound is checked, so a mark of 4 or more leaves the mark image
            // unchanged.
            if (((EmojiInfo)info).mark < markResIds.length) {
                ((ImageView)holder.extraViews[4]).setImageResource(markResIds[((EmojiInfo)info).mark]);
            }
            scheduleThumbLoad(holder, -1, 300);
        } else {
            // The ad branch records an impression on every bind that has adInfo.
            if (emojiInfo.adInfo != null) {
                LabelRecorder.getInstance().record((byte) 1, emojiInfo.adInfo.getAdZone(),
                        emojiInfo.adInfo.getPosId(), emojiInfo.adInfo.getAdId(), null);
            }
            ThumbHolder holder = (ThumbHolder)view.getTag();
            holder.info = (ThumbResInfo)info;
            holder.thumbImage.setImageBitmap(null);
            holder.thumbImage.setTag(info);
            DownloadButton button = (DownloadButton)holder.extraViews[0];
            attachButton(button, info);
            View.OnClickListener openDownloadUrlClickListener = new View.OnClickListener() {

                @Override
                public
                void onClick(final View v) {
                    emojiInfo.adInfo.performClick();
                }
            };

            // The first click info decides the button: no adInfo, no first click info, or click
            // type 0 gives a blank, inert button in state 1; type 1 gives the download label; any
            // other type gives the open label. Both labelled cases send button and thumbnail
            // clicks to performClick.
            if (emojiInfo.adInfo == null || emojiInfo.adInfo.getClickInfos()[0] == null || emojiInfo.adInfo.getClickInfos()[0].getClickType() == 0) {
                button.setText( "", "");
                button.setState(1);
                button.setOnClickListener(null);
                holder.thumbImage.setOnClickListener(null);
            } else if (emojiInfo.adInfo.getClickInfos()[0].getClickType() == 1) {
                button.setText(mContext.getString(R.string.emoji_ad_download), mContext
                        .getString(R.string.emoji_ad_download));
                button.setState(0);
                button.setOnClickListener(openDownloadUrlClickListener);
                holder.thumbImage.setOnClickListener(openDownloadUrlClickListener);
            } else {
                button.setText(mContext.getString(R.string.emoji_ad_open), mContext.getString(R.string.emoji_ad_open));
                button.setState(0);
                button.setOnClickListener(openDownloadUrlClickListener);
                holder.thumbImage.setOnClickListener(openDownloadUrlClickListener);
            }
            // INVISIBLE rather than GONE keeps the ad cell the same size as a package cell.
            holder.extraViews[1].setVisibility(View.INVISIBLE);
            holder.extraViews[2].setVisibility(View.INVISIBLE);
            holder.extraViews[3].setVisibility(View.INVISIBLE);
            holder.extraViews[4].setVisibility(View.INVISIBLE);
            if (holder.extraViews[1].getTag() != null) {
                StatisticsManager2.getInstance().addRecord(50000,
                        Integer.parseInt(holder.extraViews[1].getTag().toString()));
            }
            scheduleThumbLoad(holder, -1, 300);
        }
    }

    @Override
    public
    void toUI(int command, String[] content) {
        // Acts only on command 34 with exactly two strings, where the first equals "true" and the
        // second is a non-empty URL, and only when a listener is set.
        if (34 == command  && content != null && content.length == 2) {
            boolean inFlow = String.valueOf(true).equals(content[0]);
            if (inFlow && !TextUtils.isEmpty(content[1]) && downloadListener != null) {
                downloadListener.onDownloadUrl(content[1]);
            }
        }
    }

    protected
    EmojiStoreInflater() {
        super(null);
    }
}
