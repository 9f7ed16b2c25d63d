/*
 * Builds the full-screen AR material picker by stacking a category tab strip, a four-column
 * material grid and a live-photo view into the inherited container. initMaterialRecycler creates
 * the grid and its adapter and calls initCateView. It then adds the grid and selects the first
 * tab. The tab listener maps a tab position to a root category and hands it to the presenter,
 * while the manage button opens AREmojiManagerActivity. Live-photo mode hides the grid and tabs
 * and shows the live-photo view, and exiting reverses this; image picking goes through the
 * IARAdapter service.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.AREmojiManagerActivity;
import com.baidu.input.emotion.type.ar.armake.view.material.ArMaterialView;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.ARFullMaterialAdapter;
import com.baidu.input.emotion.type.ar.armake.view.material.full.tab.ArEmotionTab;
import com.baidu.input.emotion.type.ar.armake.view.material.livephoto.FullArLivePhotoView;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.TabSwitchListener;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.util.SysInfo;
import com.baidu.input.emotion.view.IEmotionChangedView;

import java.util.List;

public class ArFullMaterialView extends ArMaterialView implements IEmotionChangedView {

    private ArEmotionTab emotionTab;

    public ArFullMaterialView(Context context, ARMaterialManager materialManager) {
        super(context, materialManager);
    }

    @Override
    public void initMaterialRecycler() {
        materialRecycler = new RecyclerView(mContext);
        materialRecycler.setHasFixedSize(true);
        materialRecycler.setBackgroundColor(0xffe5e5e5);
        materialRecycler.setClipToPadding(false);
        // With clipping to padding turned off, the 60dp bottom padding lets the last grid rows
        // scroll clear of whatever overlaps the bottom edge.
        materialRecycler.setPadding(PixelUtils.dip2px(mContext, 3), PixelUtils.dip2px(mContext, 2),
                PixelUtils.dip2px(mContext, 3), PixelUtils.dip2px(mContext, 60));
        materialAdapter = new ARFullMaterialAdapter(materialRecycler, presenter);
        materialRecycler.setAdapter(materialAdapter);
        // The tab strip must be added before the grid so it sits above it in the container, and
        // emotionTab must exist before selectTab is called at the end of this method.
        initCateView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , SysInfo.getScreenHeight() - Global.keyboardHeight * 4 / 3);
        container.addView(materialRecycler, params);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        materialRecycler.setLayoutManager(manager);
        emotionTab.selectTab(0);
    }

    @Override
    public void initCateView() {
        emotionTab = new ArEmotionTab(mContext, materialManager);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , PixelUtils.dip2px(mContext, 43));
        params.topMargin = PixelUtils.dip2px(mContext, 20);
        container.addView(emotionTab.getView(), params);
        emotionTab.setOnTabSwitchListener(new TabSwitchListener() {
            @Override
            public void onTabSelected(int position) {
                List<ARMaterialCategroyList.ARMaterialCategroy> list =  materialManager.getRootCategories();
                // Positions that have no root category, or a negative position, are ignored, so
                // tabs beyond the category list do not switch anything.
                if(position >= 0 && position < list.size()){
                    presenter.switchCategory(1,list.get(position));
                }
            }

            @Override
            public void onManageClick() {
                Intent intent = new Intent();
                intent.setClass(Emotion.getContext(), AREmojiManagerActivity.class);
                // The intent is built on Emotion.getContext(), and the new-task flag lets it be
                // started from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ar_emoji_manager_type", 2);
                // In the full-screen presenter these are the material ids held by its record
                // helper, passed to the manager screen as the installed materials.
                intent.putIntegerArrayListExtra("ar_installed_materials",presenter.getSelectedPositions());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public void resetCategoryScroll() {
        emotionTab.refresh();
    }

    @Override
    public void showAddPhotoWindow(IPickImageCallBack imageCallBack) {
        // The picker is anchored to the whole container with a zeroed location array;
        // showAddPhotoWindowAt below does the same for a caller-chosen anchor.
        int[] location = new int[2];
        ServiceLocator2.getService(IARAdapter.class).showImagePicker(container, location ,imageCallBack);
    }

    @Override
    public void updatePhotoWindow() {

    }

    @Override
    public void showMaterialNonExistenceReason(String reason) {
        ToastUtil.showText(mContext, reason, Toast.LENGTH_SHORT);
    }

    public void showAddPhotoWindowAt(View anchor, IPickImageCallBack imageCallBack) {
        int[] location = new int[2];
        ServiceLocator2.getService(IARAdapter.class).showImagePicker(anchor,location,imageCallBack);
    }

    @Override
    public void enterLivePhotoMode(ARMaterial material, ARMaterialCategroyList.ARMaterialCategroy categroy) {
        // The material and category arguments are not used here, so this and
        // enterlivePhotoWithoutApplying produce the same visibility switch.
        materialRecycler.setVisibility(View.GONE);
        emotionTab.getView().setVisibility(View.GONE);
        livePhotoView.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void enterlivePhotoWithoutApplying() {
        materialRecycler.setVisibility(View.GONE);
        emotionTab.getView().setVisibility(View.GONE);
        livePhotoView.getView().setVisibility(View.VISIBLE);
    }


    @Override
    public void initLivePhotoView() {
        // Must run before any enter or exit of live-photo mode, which toggle this view's
        // visibility; onCreate gets null because there is no saved state.
        livePhotoView = new FullArLivePhotoView(mContext);
        livePhotoView.setPresenter(presenter);
        livePhotoView.onCreate(null);
        // Added without layout params, after the tab strip and grid, so it takes the container's
        // default child layout.
        container.addView(livePhotoView.getView());
    }

    @Override
    public void exitLivePhotoMode() {
        materialRecycler.setVisibility(View.VISIBLE);
        emotionTab.getView().setVisibility(View.VISIBLE);
        livePhotoView.getView().setVisibility(View.GONE);
    }

    @Override
    public void scrollToCategory(ARMaterialCategroyList.ARMaterialCategroy category) {
        emotionTab.scrollToCategory(category);
    }
}
