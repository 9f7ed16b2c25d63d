/*
 * Drives the AR material picker: it turns category switches and tab changes into lists pushed to
 * the view through refreshView, resolves the materials named by a saved MaterialConfig or by a
 * category and material id, and downloads materials that are not ready, with an optional
 * data-usage prompt first. A pick flows through selectMaterial, which reports result codes to the
 * registered OnMaterialSelectListener and, for state 100, goes on to handleMaterialSelection,
 * checkFlowAndDownload and downloadMaterial. currentCategory is shared by most methods and must be
 * set before switchCategory(1, ...) or onTabSelected read it. pendingMaterial carries a
 * face-driven material from applyConfigWithFaceDriven into enterLivePhotoMode.
 */
package com.baidu.input.emotion.type.ar.armake.view.material;

import android.text.TextUtils;

import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList.ARMaterialCategroy;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;
import com.baidu.input.emotion.type.ar.armake.material.FaceDrivenMaterial;
import com.baidu.input.emotion.type.ar.armake.material.MaterialUtils;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.MaterialAdapter;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseArMaterialPresenter<T extends BaseArMaterialContract.View> implements
        BaseArMaterialContract.Presenter {
    /**
     * Receives every list refresh and item mark; typed as T so subclasses can call their own view
     * interface.
     */
    protected T view;
    /**
     * Set only in enterLivePhotoMode; it is the base that the photo and face-driven tabs ask the
     * manager for compatible materials against.
     */
    protected ARMaterial currentMaterial = null;
    /**
     * Null until a category is switched to or a config is applied; loadCurrentCategory and
     * onTabSelected dereference it without a null check.
     */
    protected ARMaterialCategroy currentCategory = null;
    private ARMaterialManager materialManager;
    private MaterialAdapter.OnMaterialSelectListener selectListener;
    /**
     * Face-driven material waiting to be restored by enterLivePhotoMode; every selectMaterial call
     * resets it to null.
     */
    private ARMaterial pendingMaterial = null;

    public BaseArMaterialPresenter(T view, ARMaterialManager materialManager) {
        this.view = view;
        this.materialManager = materialManager;
    }

    /**
     * The position picks which list is rebuilt: 1 the category's own content, 2 the photo list, 3
     * the face-driven list. Any other position only updates currentCategory, and the listener is
     * told of the category in every case.
     */
    @Override
    public void switchCategory(int position, ARMaterialCategroy categroy) {
        currentCategory = categroy;
        switch (position) {
            case 1:
                loadCurrentCategory();
                break;
            case 2:
                loadPhotoList();
                break;
            case 3:
                loadFaceDrivenList();
                break;
        }
        if (selectListener != null) {
            selectListener.onCategorySelected(categroy);
        }
    }

    private void loadFaceDrivenList() {
        // Tab 3 asks the manager for its type 2 list, while loadPhotoList asks for type 3 on tab
        // 2.
        view.refreshView(3,
                materialManager.getCompatibleMaterials(currentMaterial, 2, currentCategory));
    }

    private void loadPhotoList() {
        view.refreshView(2,
                materialManager.getCompatibleMaterials(currentMaterial, 3, currentCategory));
    }

    private void loadCurrentCategory() {
        // Branches on the category kind: 3 lists an add-photo entry, then the saved custom photo
        // if any, then the category's materials; 1 lists its materials; 2 lists child categories.
        // Any other kind leaves the view as it is.
        switch (currentCategory.getCate()) {
            case 3:
                List<Object> list = new ArrayList<>();
                list.add(new MaterialAdapter.AddPhotoObject());
                CustomPhotoMaterial customPhotoMaterial = materialManager.getCustomPhotoMaterial();
                if (customPhotoMaterial != null) {
                    list.add(customPhotoMaterial);
                }
                list.addAll(materialManager.getMaterialsByCategory(currentCategory));
                view.refreshView(1, list);
                break;
            case 1:
                if (!materialManager.isInitialized()) {
                    //素材管理器未初始化时显示占位项
                    view.refreshView(1,
                            ARMaterialManager.createPlaceholders(10));
                    break;
                }
                view.refreshView(1, materialManager.getMaterialsByCategory(currentCategory));
                break;
            case 2:
                loadCategoryMaterials(currentCategory);
                break;
        }
    }

    /**
     * Shows the child categories of a two-level category in tab 1; choosing one of them goes
     * through refreshCategory, which lists its materials.
     */
    protected void loadCategoryMaterials(ARMaterialCategroy categroy) {
        view.refreshView(1, materialManager.getChildCategories(categroy));
    }

    @Override
    public void setOnMaterialSelectListener(MaterialAdapter.OnMaterialSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void selectMaterial(ARMaterial item, int position, int state) {
        // State 100 is a pick: the listener first gets 111, then handleMaterialSelection may add
        // 222 or 333. State 200 only reports 444, and other states report nothing.
        if (state == 100) {
            notifySelectListener(item, currentCategory,
                    111);
            // item is passed as both data and object, so a material that is already ready reports
            // 222.
            handleMaterialSelection(item, currentCategory, position,item);
        } else if (state == 200) {
            notifySelectListener( item,currentCategory,
                    444);
        }
        pendingMaterial = null;
    }

    @Override
    public void onTabSelected(int position) {
        // Tab 1 reloads only when the current category is two-level, bringing back its
        // child-category list; tabs 2 and 3 reload tab 1's content and leave live photo mode on
        // the panel's material view. Every position then gets refreshView(position).
        switch (position) {
            case 1:
                if (currentCategory.getCate() == 2) {
                    switchCategory(position, currentCategory);
                }
                break;
            case 2:
            case 3:
                switchCategory(1, currentCategory);
                EmotionViewFactory.getInstance().getView(AREmotionPanelContainer.class)
                        .getMaterialView().exitLivePhotoMode();
            default:
                break;
        }
        view.refreshView(position);
    }

    /**
     * Does nothing without a listener. Codes used here: 111 before a pick is handled, 222 when the
     * material is ready, 333 for no data, no network or a failed or incompatible download, 444 for
     * state 200.
     */
    public void notifySelectListener(ARMaterial item, ARMaterialCategroy categroy, int result) {
        if (selectListener != null) {
            selectListener.onMaterialSelected(item, categroy, result);
        }
    }

    @Override
    public void setClickable(boolean clickable) {

    }

    /**
     * Acts only for position 1 and falls back to the recommend category when none is set. It
     * returns quietly when the id is unknown or the material does not belong to currentCategory;
     * otherwise it rebuilds the list, marks the item, reports 111 and handles the pick.
     */
    private void selectMaterialById(int position, int materialId) {
        if (position == 1) {
            if (currentCategory == null) {
                currentCategory = ARMaterialCategroyList.ARMaterialCategroy.createRecommendCategory();
            }
            ARMaterial material = materialManager.findById(materialId);
            if (material == null || !material.matchesCategory(currentCategory.getId())) {
                return;
            }
            switchCategory(position, currentCategory);
            view.setCurItem(position, material);
            view.refreshView(position, material);
            notifySelectListener(material, currentCategory,
                    111);
            handleMaterialSelection(material, currentCategory, position,material);
        }
    }

    @Override
    public void applyConfig(MaterialConfig materialConfig) {
        // A null config or one with no entries is ignored; hasLiveType sends it down the
        // face-driven path instead.
        if (materialConfig == null || CollectionUtil.isEmpty(materialConfig.getList())) {
            return;
        }
        if (!materialConfig.hasLiveType()) {
            applyConfigMaterial(materialConfig);
        } else {
            applyConfigWithFaceDriven(materialConfig);
        }
    }

    @Override
    public void applyCategoryMaterial(int categoryId, int materialId) {
        // Looks for categoryId among the root categories and their children; a root match records
        // only the root, a child match records the root and the leaf. For example, id 7 found as a
        // child of root 2 gives root 2 and leaf 7.
        List<ARMaterialCategroy> rootCategories = materialManager.getRootCategories();
        ARMaterialCategroy rootCategory = null;
        ARMaterialCategroy leafCategory = null;
        for (ARMaterialCategroy category : rootCategories) {
            if (categoryId == category.getId()) {
                rootCategory = category;
                break;
            }
            List<ARMaterialCategroy> subCategroies = materialManager.getChildCategories(category);
            for (ARMaterialCategroy subCategroy : subCategroies) {
                if (categoryId == subCategroy.getId()) {
                    rootCategory = category;
                    leafCategory = subCategroy;
                    break;
                }
            }
        }
        if (rootCategory != null) {
            ARMaterial material = materialManager.findById(materialId);
            // If the material is unknown or belongs to neither recorded category, the root
            // category is shown without selecting anything.
            if (material == null || !(material.matchesCategory(rootCategory.getId())
                    || (leafCategory != null && material.matchesCategory(leafCategory.getId())))) {
                currentCategory = rootCategory;
                view.scrollToCategory(currentCategory);
                switchCategory(1, rootCategory);
            } else {
                currentCategory = rootCategory;
                view.scrollToCategory(currentCategory);
                // Without a leaf the material is selected by id in the root; with a leaf, the
                // leaf's list is shown with its back entry before the material is selected and
                // marked.
                if (leafCategory == null) {
                    selectMaterialById(1, material.getId());
                } else {
                    refreshCategory(1, leafCategory);
                    selectMaterial(material, 1, 100);
                    view.setCurItem(1, material);
                    view.refreshView(1, material);
                }
            }
        }
    }

    /**
     * @param materialConfig 配置material码
     */
    private void applyConfigMaterial(MaterialConfig materialConfig) {
        // Only the first config entry is used. The material's category is searched first among the
        // roots, then among their children; an unknown material has its reason fetched by
        // MaterialUtils and shown by the view, and a known material with no matching category
        // changes nothing.
        ARMaterial material = null;
        ARMaterialCategroy rootCategory = null;//一级分类
        ARMaterialCategroy leafCategory = null;//二级分类
        int id = materialConfig.getList().get(0).getMaterialId();
        material = materialManager.findById(id);
        if (material != null) {
            List<ARMaterialCategroy> rootCategories = materialManager.getRootCategories();
            for (ARMaterialCategroy categroy : rootCategories) {
                if (material.matchesCategory(categroy.getId())) {//素材属于这个分类
                    rootCategory = categroy;
                    break;
                }
            }
            //在二级分类里面寻找
            if (rootCategory == null) {
                for (ARMaterialCategroy rCategory : rootCategories) {
                    List<ARMaterialCategroy> leafCategories =
                            materialManager.getChildCategories(rCategory);
                    for (ARMaterialCategroy lCategory : leafCategories) {
                        if (material.matchesCategory(lCategory.getId())) {
                            rootCategory = rCategory;
                            leafCategory = lCategory;
                            break;
                        }
                    }
                }
            }
            //找到分类，应用配置文件
            if (rootCategory != null) {
                currentCategory = rootCategory;
                view.scrollToCategory(currentCategory);
                if (leafCategory == null) {
                    selectMaterialById(1,
                            materialConfig.getList().get(0).getMaterialId());
                } else {
                    refreshCategory(1, leafCategory);
                    selectMaterial(material, 1, 100);
                    view.setCurItem(1, material);
                    view.refreshView(1, material);
                }
            }
        } else {
            int materialId = materialConfig.getList().get(0).getMaterialId();
            MaterialUtils.loadMaterial(materialId, view::showMaterialNonExistenceReason);
        }
    }

    /**
     * 应用配置文件，第3种现场模式
     *
     * @param materialConfig materialConfig
     */
    private void applyConfigWithFaceDriven(MaterialConfig materialConfig) {
        // Entries are split by live type: 1 is the base material and 2 the face-driven one, with a
        // later entry of the same type replacing an earlier one. Nothing happens unless a root
        // category of kind 3 exists and a type 1 entry is present.
        ARMaterial lMaterial = null;
        MaterialConfig.MaterialConfigBean lBean = null;
        MaterialConfig.MaterialConfigBean rBean = null;
        ARMaterialCategroy faceDrivenCategory = null;//人脸驱动素材分类

        for (MaterialConfig.MaterialConfigBean materialConfigBean : materialConfig.getList()) {
            if (materialConfigBean.getLiveType() == 1) {
                rBean = materialConfigBean;
            } else if (materialConfigBean.getLiveType() == 2) {
                lBean = materialConfigBean;
            }
        }
        List<ARMaterialCategroy> allCategory = materialManager.getRootCategories();
        for (ARMaterialCategroy category : allCategory) {
            if (category.getCate() == 3) {
                faceDrivenCategory = category;
                break;
            }
        }
        if (faceDrivenCategory != null && rBean != null) {
            ARMaterial rMaterial = findMaterialForBean(rBean);
            if (rMaterial != null) {
                if (lBean != null) {
                    lMaterial = materialManager.findById(lBean.getMaterialId());
                    // A missing face-driven material aborts before anything is selected, so the
                    // base material is not applied alone.
                    if (lMaterial == null) {
                        MaterialUtils.loadMaterial(lBean.getMaterialId(),
                                view::showMaterialNonExistenceReason);
                        return;
                    }
                }
                currentCategory = faceDrivenCategory;
                view.scrollToCategory(currentCategory);
                selectMaterial(rMaterial, 1, 100);
                // Assigned after selectMaterial because that call clears pendingMaterial; swapping
                // the two lines would lose the face-driven material.
                pendingMaterial = lMaterial;
            } else {
                MaterialUtils.loadMaterial(rBean.getMaterialId(),
                        view::showMaterialNonExistenceReason);
            }
        }
    }

    /**
     * Id -100 stands for the custom photo: the saved one if there is one, else the first material
     * of currentCategory as it stands when called, or null if that list is empty. Other ids are
     * looked up in the manager.
     */
    private ARMaterial findMaterialForBean(MaterialConfig.MaterialConfigBean materialConfigBean) {
        ARMaterial material = null;
        if (materialConfigBean.getMaterialId() == -100) {
            CustomPhotoMaterial customPhotoMaterial = materialManager.getCustomPhotoMaterial();
            if (customPhotoMaterial == null) { //没有存储当前拍摄的图片，使用分类第一个
                List<ARMaterial> materials =
                        materialManager.getMaterialsByCategory(currentCategory);
                if (!CollectionUtil.isEmpty(materials)) {
                    material = materials.get(0);
                }
            } else {
                material = customPhotoMaterial;
            }
        } else {
            material = materialManager.findById(materialConfigBean.getMaterialId());
        }
        return material;
    }

    @Override
    public void requestAddPhotoWindow(int position, final IPickImageCallBack callBack) {
        // The caller's callback is wrapped: a non-empty path is first selected as a new custom
        // photo in tab 1, then the path, even an empty one, is passed on. The position argument is
        // not used.
        view.showAddPhotoWindow(new IPickImageCallBack() {
            @Override
            public void setImagePath(String path) {
                if (!TextUtils.isEmpty(path)) {
                    selectMaterial(new CustomPhotoMaterial(path),
                            1, 100);
                }
                if (callBack != null) {
                    callBack.setImagePath(path);
                }
            }
        });
    }

    @Override
    public void refreshCategory(int position, ARMaterialCategroy categroy) {
        // Only tab 1 is handled. Two-level categories get a back entry followed by their
        // materials, and the listener is told of the category whatever its kind.
        if (position == 1) {
            if (categroy.getCate() == 2) {
                List<Object> list = new ArrayList<>();
                list.add(createBackObject());
                list.addAll(materialManager.getMaterialsByCategory(categroy));
                view.refreshView(position, list);
            }
            if (selectListener != null) {
                selectListener.onCategorySelected(categroy);
            }
        }
    }

    /**
     * Back entry placed first in a sub-category list so the user can return to the parent's
     * child-category list.
     */
    public MaterialAdapter.BackObject createBackObject() {
        return new MaterialAdapter.BackObject(R.drawable.ar_back_showscene_half);
    }

    @Override
    public void enterLivePhotoMode(ARMaterial material, ARMaterialCategroy faceDrivenCategory) {
        // Copied before anything else because the selectMaterial calls below reset pendingMaterial
        // to null.
        ARMaterial faceDrivenMaterial = pendingMaterial;
        currentMaterial = material;
        // material must not be null here; a -100 material is stored in the manager as the custom
        // photo so later lists can offer it again.
        if (currentMaterial.getId() == -100) {
            materialManager.setCustomPhotoMaterial((CustomPhotoMaterial) currentMaterial);
        }
        view.setCurItem(1, currentMaterial);
        // Tab 3 is rebuilt before tab 2, both against the new currentMaterial; then a
        // FaceDrivenMaterial is selected on tab 2 and, if one was pending, the face-driven
        // material is marked and selected on tab 3.
        switchCategory(3, faceDrivenCategory);
        switchCategory(2, faceDrivenCategory);
        selectMaterial(new FaceDrivenMaterial(), 2,
                100);
        if (faceDrivenMaterial != null) {
            view.setCurItem(3, faceDrivenMaterial);
            view.refreshView(3, faceDrivenMaterial);
            selectMaterial(faceDrivenMaterial, 3,
                    100);
        }
    }


    @Override
    public void loadCategories() {
        view.enterlivePhotoWithoutApplying();
    }

    public void resume() {
        // Skipped until a category has been chosen.
        if (currentCategory != null) {
            view.scrollToCategory(currentCategory);
        }
    }

    public void destroy() {

    }

    @Override
    public ArrayList<Integer> getSelectedPositions() {
        return null;
    }

    private void handleMaterialSelection(ARMaterial data, ARMaterialCategroy categroy,
                                         int position, Object object) {
        // A null material reports 333 at once and goes no further.
        if (data == null) {
            notifySelectListener(null, categroy,
                    333);
            return;
        }
        // A material that is not expanded or needs an update must be downloaded, which needs a
        // network; offline, an error is shown, 333 is reported and the item mark is cleared.
        if (!data.isExpanded() || ARMaterialManager.needsUpdate(data)) {
            if (NetworkStateUtils.isNetworkConnected()) {
                checkFlowAndDownload(data, categroy, position);
            } else {
                view.showNetError();
                notifySelectListener(null, categroy,
                        333);
                view.setCurItem(position, null);
            }
        } else {
            // Compared by identity, so 222 is sent only when the caller passes the same object as
            // data.
            if (object == data) {
                notifySelectListener(data, categroy,
                        222);
            }
        }

    }


    private void checkFlowAndDownload(ARMaterial data, ARMaterialCategroy categroy, int pos) {
        // The preference flag defaults to true, so the prompt is on until the setting is stored as
        // false.
        boolean isMaterialAlert = PreferenceManager.mmkvPreference
                .getBoolean("PREF_KEY_AR_MATERIAL_FLOW_ALERT", true);
        // The network state is refreshed first so isSpecialNetwork reads the current connection.
        NetworkStateUtils.updateNetworkState(Emotion.getContext());
        // The prompt is shown only when the flag is on, the material's live type is not 3 and the
        // network is not special; otherwise the download starts at once.
        boolean showDialog = isMaterialAlert && data.getLiveType() != 3
                && !NetworkStateUtils.isSpecialNetwork();
        if (showDialog) {
            view.showArFlowAlertDialog(new IResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    onFlowResult(result);
                }

                public void onFlowResult(Boolean result) {
                    // Accepting starts the download; declining clears the mark at pos so no item
                    // stays selected.
                    if (result) {
                        downloadMaterial(data, categroy, pos);
                    } else {
                        view.setCurItem(pos, null);
                    }
                }
            });
        } else {
            downloadMaterial(data, categroy, pos);
        }
    }

    /**
     * @param data     data
     * @param position 选择素材tab的位置
     */
    private void downloadMaterial(ARMaterial data, ARMaterialCategroy categroy, int position) {
        // The downloading flag stops a second download of the same instance; it is set before the
        // request and cleared in the completion callback.
        if (data.isDownloading()) {
            return;
        }
        data.setDownloading(true);
        view.notifyMaterialItem(position, data);
        materialManager.download(data,
                (currentSize, totalSize, completed)
                        -> data.setProgress((int) (currentSize * 100L / totalSize)),
                (path) -> RxUtils.getExecutor().execute(() -> {
                    data.setDownloading(false);
                    // An empty path or "0" means the download failed: a toast, 333 and a cleared
                    // mark.
                    if (TextUtils.isEmpty(path) || "0".equals(path)) {
                        view.showDownloadFailed();
                        notifySelectListener(data, categroy,
                                333);
                        view.setCurItem(position, null);
                        return;
                    }
                    // "1" marks an incompatible material: besides 333, the category list is
                    // reloaded and the mark cleared.
                    if ("1".equals(path)) { //素材不兼容
                        view.showMaterialIncompatible();
                        notifySelectListener(data, categroy,
                                333);
                        switchCategory(position, categroy);
                        view.setCurItem(position, null);
                        return;
                    }
                    // Any other path is a success: the listener gets 222 and the item is redrawn
                    // without its downloading state.
                    notifySelectListener(data, categroy,
                            222);
                    view.notifyMaterialItem(position, data);

                }));
    }

}
