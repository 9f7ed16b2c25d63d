/*
 * Declares the contract between the AR material panel's presenter and its view as nested
 * interfaces. The presenter side covers loading and switching categories, selecting and applying
 * materials, live photo mode and the photo picker. The view side is what the presenter calls back:
 * list refreshes keyed by a layer type, selection and scroll updates, live photo mode changes and
 * user-facing error prompts. MaterialItemView and OnMaterialSelectedListener declare no members.
 */
package com.baidu.input.emotion.type.ar.armake.view.material;

import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.MaterialAdapter;

import java.util.ArrayList;
import java.util.List;

public interface BaseArMaterialContract {
    interface MaterialItemView {

    }

    interface OnMaterialSelectedListener {
    }

    interface Presenter {
        void loadCategories();

        /**
         * The layer argument picks the target list; the material panel passes 1 for root category
         * tabs.
         */
        void switchCategory(int layer, ARMaterialCategroyList.ARMaterialCategroy category);

        void refreshCategory(int layer, ARMaterialCategroyList.ARMaterialCategroy category);

        void selectMaterial(ARMaterial material, int layerType, int catePos);

        void setClickable(boolean clickable);

        /**
         * Restores a saved selection; the material panel calls it once material data is
         * initialized.
         */
        void applyConfig(MaterialConfig config);

        // 没有素材配置时，按类别和素材位置进行选择
        void applyCategoryMaterial(int category, int nMaterial);

        ArrayList<Integer> getSelectedPositions();

        void enterLivePhotoMode(ARMaterial material, ARMaterialCategroyList.ARMaterialCategroy category);

        void setOnMaterialSelectListener(MaterialAdapter.OnMaterialSelectListener listener);

        void onTabSelected(int position);
        /**
         * The type argument is passed through with the callback that receives the picked image.
         */
        void requestAddPhotoWindow(int type, IPickImageCallBack callBack);
    }

    interface View {
        /**
         * Layer type 1 means the material list; the panel forwards other values to its live photo
         * view.
         */
        void refreshView(int layerType);

        // 更新列表，type:1 素材列表
        void refreshView(int layerType, List<?> dataList);

        // 滚动到素材
        void refreshView(int layerType, ARMaterial material);

        // 设置当前选择项
        void setCurItem(int layerType, ARMaterial material);

        void notifyMaterialItem(int layerType, ARMaterial material);

        void scrollToCategory(ARMaterialCategroyList.ARMaterialCategroy category);

        void enterLivePhotoMode(ARMaterial material, ARMaterialCategroyList.ARMaterialCategroy category);

        void enterlivePhotoWithoutApplying();

        void exitLivePhotoMode();
        void showNetError();

        void showDownloadFailed();

        void showArFlowAlertDialog(IResultCallback<Boolean> callback);

        void showAddPhotoWindow(IPickImageCallBack callBack);

        void showMaterialNonExistenceReason(String message);

        void showMaterialIncompatible();
    }
}
