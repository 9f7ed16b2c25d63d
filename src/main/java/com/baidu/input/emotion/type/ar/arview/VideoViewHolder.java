/*
 * Video row holder: it caches the VideoPlayer, rounded container, a selection check box and the
 * ar_collect_voice check box from the item view. Of the ViewHolderContract methods only
 * getVideoPlayer does anything, returning the cached player; binding, resource-ready and focus
 * callbacks are empty.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.base.baseview.RoundLayout;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;

public class VideoViewHolder extends RecyclerView.ViewHolder implements ViewHolderContract {

    public VideoPlayer videoPlayer;
    public RoundLayout roundContainer;
    public CheckBox checkIcon;
    public CheckBox collectVoiceCheck;

    public VideoViewHolder(View itemView) {
        super(itemView);

        // Looked up once, so getVideoPlayer returns this same view for the holder's life, or null
        // if the layout has no R.id.video.
        videoPlayer = (VideoPlayer) itemView.findViewById(R.id.video);
        roundContainer = (RoundLayout) itemView.findViewById(R.id.round_container);
        checkIcon = (CheckBox) itemView.findViewById(R.id.check_icon);
        collectVoiceCheck = (CheckBox) itemView.findViewById(R.id.ar_collect_voice);
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void setBaseBean(ArBaseBean bean, int position) {

    }

    @Override
    public void onResourceReady() {

    }

    @Override
    public void onFocus(int currentPos) {

    }

    @Override
    public void onUnFocus(int currentPos) {

    }
}
