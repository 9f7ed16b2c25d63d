/*
 * Full-screen variant that keeps all routing from ArLivePhotoView and only overrides
 * initMaterialViews: it inflates the full container layout, uses FullLivePhotoMaterialAdapter for
 * both lists and lays the emotion list out as a four-column vertical grid.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.livephoto;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.FullLivePhotoMaterialAdapter;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.SysInfo;

public class FullArLivePhotoView extends ArLivePhotoView {

    public FullArLivePhotoView(Context context) {
        super(context);
    }

    @Override
    protected void initMaterialViews() {
        containerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.aremotion_full_material_livephoto_container, containerView, false);
        faceRecyclerView = containerView.findViewById(R.id.rv_face_material);
        faceRecyclerView.bringToFront();
        faceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        faceAdapter = new FullLivePhotoMaterialAdapter(faceRecyclerView, presenter, 3);
        faceRecyclerView.setAdapter(faceAdapter);

        emotionRecyclerView = containerView.findViewById(R.id.rv_emotion_material);
        // Four columns scrolling vertically, unlike the horizontal face list.
        emotionRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        emotionAdapter = new FullLivePhotoMaterialAdapter(emotionRecyclerView, presenter, 2);
        emotionRecyclerView.setAdapter(emotionAdapter);
        ViewGroup.LayoutParams params = emotionRecyclerView.getLayoutParams();
        // Height is screen height minus four thirds of the keyboard height, multiplied before
        // dividing; a 2000 px screen with a 600 px keyboard gives 2000 - 800 = 1200.
        params.height = SysInfo.getScreenHeight() - Global.keyboardHeight * 4 / 3;
    }
}
