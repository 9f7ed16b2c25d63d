/*
 * Image row holder: it caches the photo, rounded container and check box found in the item view,
 * and implements ViewHolderContract with no behaviour. getVideoPlayer returns null, so any caller
 * using the player needs a null check for these rows. Binding, resource-ready and focus calls are
 * ignored.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.base.baseview.RoundLayout;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;

public class NormalViewHolder extends RecyclerView.ViewHolder implements ViewHolderContract {

    public ImageView photoView;
    public RoundLayout roundContainer;
    public CheckBox checkIcon;

    public NormalViewHolder(View itemView) {
        super(itemView);
        photoView = (ImageView) itemView.findViewById(R.id.photo);
        roundContainer = (RoundLayout) itemView.findViewById(R.id.round_container);
        checkIcon = (CheckBox) itemView.findViewById(R.id.check_icon);
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return null;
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
