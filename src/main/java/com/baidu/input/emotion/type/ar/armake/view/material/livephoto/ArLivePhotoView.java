/*
 * Live-photo material panel holding two horizontal RecyclerView lists, each driven by a
 * LivePhotoMaterialAdapter built with the presenter held when onCreate runs. onCreate must run
 * before any refresh, scroll, select or notify call, since the lists and adapters exist only after
 * initMaterialViews. Each of those calls takes an int type and routes 2 to the face list and 3 to
 * the emotion list, ignoring any other value. initMaterialViews is protected so a subclass can
 * swap the layout and adapters while keeping all of this routing.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.livephoto;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialContract;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialView;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.LivePhotoMaterialAdapter;
import com.baidu.input.emotion.view.IEmotionChangedView;

import java.util.List;

public class ArLivePhotoView extends BaseArMaterialView<BaseArMaterialContract.Presenter> implements IEmotionChangedView {

    protected Context mContext;
    protected RelativeLayout containerView;
    protected RecyclerView faceRecyclerView;
    protected RecyclerView emotionRecyclerView;
    protected LivePhotoMaterialAdapter faceAdapter;
    protected LivePhotoMaterialAdapter emotionAdapter;

    public ArLivePhotoView(Context context) {
        super(context);
        this.mContext = context;
        // Parent used only for layout inflation; initMaterialViews replaces it with the inflated
        // container, so getView before onCreate returns this empty layout.
        containerView = new RelativeLayout(mContext);
    }

    public void onCreate(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        initMaterialViews();
    }

    @Override
    public void onDestory() {

    }

    @Override
    public View getView() {
        return containerView;
    }

    /**
     * Redraws the chosen list without changing its data.
     */
    @Override
    public void refreshView(int type) {
        switch (type) {
            case 2:
                faceAdapter.notifyDataSetChanged();
                break;
            case 3:
                emotionAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the chosen list's data, then redraws it.
     */
    @Override
    public void refreshView(int type, List<?> datas) {
        switch (type) {
            case 2:
                faceAdapter.setData(datas);
                faceAdapter.notifyDataSetChanged();
                break;
            case 3:
                emotionAdapter.setData(datas);
                emotionAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the chosen list to the given material.
     */
    @Override
    public void refreshView(int type, ARMaterial arMaterial) {
        switch (type) {
            case 2:
                faceAdapter.scrollToMaterial(arMaterial);
                break;
            case 3:
                emotionAdapter.scrollToMaterial(arMaterial);
                break;
            default:
                break;
        }
    }

    /**
     * Same 2-to-face, 3-to-emotion routing as the switch blocks; other types are ignored.
     */
    @Override
    public void setCurItem(int curCategoryType, ARMaterial arMaterial) {
        if (curCategoryType == 2) {
            faceAdapter.changeSelected(arMaterial);
        } else if (curCategoryType == 3) {
            emotionAdapter.changeSelected(arMaterial);
        }
    }

    @Override
    public void notifyMaterialItem(int type, ARMaterial arMaterial) {
        switch (type) {
            case 2:
                // The refresh is skipped while the list is computing layout. RecyclerView
                // rejects adapter changes made during layout.
                if (faceRecyclerView.isComputingLayout()) {
                    break;
                }
                faceAdapter.refreshSelection(arMaterial);
                break;
            case 3:
                if (emotionRecyclerView.isComputingLayout()) {
                    break;
                }
                emotionAdapter.refreshSelection(arMaterial);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates against containerView only to get RelativeLayout layout params, then keeps the
     * inflated layout as the new container. bringToFront draws the face list above the emotion
     * list where they overlap.
     */
    protected void initMaterialViews() {
        containerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.aremotion_material_livephoto_container, containerView, false);
        faceRecyclerView = containerView.findViewById(R.id.rv_face_material);
        faceRecyclerView.bringToFront();
        faceRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        faceAdapter = new LivePhotoMaterialAdapter(faceRecyclerView, presenter, 3);
        faceRecyclerView.setAdapter(faceAdapter);

        emotionRecyclerView = containerView.findViewById(R.id.rv_emotion_material);
        emotionRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        emotionAdapter = new LivePhotoMaterialAdapter(emotionRecyclerView, presenter, 2);
        emotionRecyclerView.setAdapter(emotionAdapter);

    }

    @Override
    public void enterLivePhotoMode(ARMaterial arMaterial, ARMaterialCategroyList.ARMaterialCategroy category) {

    }

    @Override
    public void enterlivePhotoWithoutApplying() {

    }

    @Override
    public void exitLivePhotoMode() {


    }

    @Override
    public void showAddPhotoWindow(IPickImageCallBack callBack) {

    }

    @Override
    public void showMaterialNonExistenceReason(String reason) {

    }
}
