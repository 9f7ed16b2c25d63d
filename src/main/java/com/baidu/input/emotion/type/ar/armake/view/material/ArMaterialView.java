/*
 * Builds the AR material picker panel as a vertical container holding a category tab bar, a
 * horizontal material list and a live photo view, and acts as the View side of the material
 * contract for an inherited presenter. The presenter is handed to the adapter and the live photo
 * view when onCreate builds them. Presenter callbacks carry a layer type: 1 is routed to the
 * material list, and any other value is forwarded to the live photo view. Entering and leaving
 * live photo mode swaps which children are visible and resizes the keyboard area. Material data
 * may still need initializing, so it is applied asynchronously, and later work is guarded by a
 * destroyed flag that onDestory sets.
 */
package com.baidu.input.emotion.type.ar.armake.view.material;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.ServiceLocator2;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.AREmojiManagerActivity;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.ARMaterialViewAdapter;
import com.baidu.input.emotion.type.ar.armake.view.material.adapter.MaterialAdapter;
import com.baidu.input.emotion.type.ar.armake.view.material.livephoto.ArLivePhotoView;
import com.baidu.input.emotion.type.ar.armake.panelview.ARMakeView;
import com.baidu.input.emotion.type.ar.armake.view.material.type.ArMaterialViewContainer;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.EmotionScrollCateView;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.TabSwitchListener;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.util.EmotionToastUtil;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.IEmotionChangedView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.ime.viewmanager.container.AbsImeParentContainer;
import com.baidu.input.pub.ImeBaseGlobal;

import java.util.List;

public class ArMaterialView extends BaseArMaterialView<BaseArMaterialContract.Presenter> implements IEmotionChangedView {
    /**
     * Built in initMaterialRecycler, so it is null until onCreate runs; refresh calls with layer
     * type 1 land here.
     */
    protected ARMaterialViewAdapter materialAdapter;
    protected Context mContext;
    protected RecyclerView materialRecycler;
    protected ArLivePhotoView livePhotoView;
    protected ArMaterialViewContainer container;
    protected EmotionScrollCateView cateScrollView;
    protected ARMaterialManager materialManager;
    /**
     * Popup returned by the image picker service; kept so layout changes can realign it and
     * onDestory can dismiss it.
     */
    private PopupWindow photoWindow;
    /**
     * Set once by onDestory; async initialization callbacks check it so they don't touch a
     * torn-down panel.
     */
    private boolean destroyed = false;
    private boolean inLivePhotoMode = false;
    private ViewTreeObserver treeObserver;
    private ARMakeView arMakeView;

    public ArMaterialView(Context context, ARMaterialManager materialManager) {
        super(context);
        container = new ArMaterialViewContainer(context);
        container.setOrientation(LinearLayout.VERTICAL);
        mContext = context;
        this.materialManager = materialManager;
    }

    /**
     * Children are added in call order, so the vertical container ends up as: category bar,
     * material list, then live photo view.
     */
    protected void initViews() {
        initMaterialRecycler();
        initLivePhotoView();
    }

    public void initLivePhotoView() {
        livePhotoView = new ArLivePhotoView(mContext);
        // Reads the inherited presenter now, so it has to be in place before onCreate triggers
        // this.
        livePhotoView.setPresenter(presenter);
        livePhotoView.onCreate(null);
        container.addView(livePhotoView.getView());
    }

    public void initMaterialRecycler() {
        materialRecycler = new RecyclerView(mContext);
        materialRecycler.setHasFixedSize(true);
        materialAdapter = new ARMaterialViewAdapter(materialRecycler, presenter);
        materialRecycler.setAdapter(materialAdapter);
        // Called before the list is added so the tab bar sits above the material list in the
        // vertical container.
        initCateView();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        // Offset scales with screen density; for example, a screenScale of 2 gives a 120 pixel
        // margin.
        lp.leftMargin = (int) (ImeBaseGlobal.screenScale * 60.0F);
        container.addView(materialRecycler, lp);
        LinearLayoutManager manager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        materialRecycler.setLayoutManager(manager);
        materialRecycler.setAdapter(materialAdapter);
        materialRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any drag or fling posts a fab state message on the bus; returning to idle posts
                // nothing.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
                }
            }
        });
    }

    public void initCateView() {
        cateScrollView = new EmotionScrollCateView(mContext, materialManager);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(cateScrollView, lp);
        cateScrollView.setOnTabSwitchListener(new TabSwitchListener() {
            @Override
            public void onTabSelected(int num) {
                List<ARMaterialCategroyList.ARMaterialCategroy> categoryList = materialManager.getRootCategories();
                // Tab indices outside the root category list are ignored; with 3 categories, index
                // 3 does nothing.
                if (num >= 0 && num < categoryList.size()) {
                    presenter.switchCategory(1, categoryList.get(num));
                }
            }

            @Override
            public void onManageClick() {
                Intent intent = new Intent();
                intent.setClass(Emotion.getAppContext(), AREmojiManagerActivity.class);
                // The activity is started from the application context rather than an Activity,
                // which Android only allows with a new task flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ar_emoji_manager_type", 2);
                Emotion.getAppContext().startActivity(intent);
            }
        });
    }

    public void setOnMaterialSelectListener(MaterialAdapter.OnMaterialSelectListener listener) {
        presenter.setOnMaterialSelectListener(listener);
    }


    /**
     * Layer 1 only redraws the existing material rows; other layers are delegated unchanged.
     */
    @Override
    public void refreshView(int category) {
        if (category == 1) {
            materialAdapter.notifyDataSetChanged();
        } else {
            livePhotoView.refreshView(category);
        }
    }

    @Override
    public void refreshView(int category, List<?> dataList) {
        if (category == 1) {
            // The new list replaces the adapter data before the full redraw, so rows and data stay
            // consistent.
            materialAdapter.setData(dataList);
            materialAdapter.notifyDataSetChanged();
        } else {
            livePhotoView.refreshView(category, dataList);
        }
    }

    @Override
    public void refreshView(int category, ARMaterial material) {
        if (category == 1) {
            materialAdapter.scrollToMaterial(material);
        } else {
            livePhotoView.refreshView(category, material);
        }
    }

    @Override
    public void setCurItem(int category, ARMaterial material) {
        if (category == 1) {
            materialAdapter.changeSelected(material);
        } else {
            livePhotoView.setCurItem(category, material);
        }
    }

    @Override
    public void notifyMaterialItem(int category, ARMaterial material) {
        if (category == 1) {
            // 正在计算布局时不刷新
            if (materialRecycler.isComputingLayout()) {
                return;
            } else {
                materialAdapter.refreshSelection(material);
            }
        } else {
            livePhotoView.notifyMaterialItem(category, material);
        }
    }

    @Override
    public void showAddPhotoWindow(IPickImageCallBack callBack) {
        int[] xy = new int[2];
        Emotion.getKeymapViewManager().getKeymapView().getLocationOnScreen(xy);
        AbsImeParentContainer map = Emotion.getKeymapViewManager().getParentContainer();
        photoWindow = ServiceLocator2.get(IARAdapter.class).showImagePicker(
                map, xy, callBack
        );
        // Keeps the picker aligned with later layout changes. The listener is registered once and
        // removed in onDestory.
        treeObserver = container.getViewTreeObserver();
        // Removing before adding keeps exactly one registration even when the picker is opened
        // repeatedly.
        treeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        treeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Realigns the picker on every layout pass, but only while the popup exists and is showing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (photoWindow != null && photoWindow.isShowing()) {
                updatePhotoWindow();
            }
        }
    };

    public void updatePhotoWindow() {
        ServiceLocator2.get(IARAdapter.class).updateImagePicker();
    }

    @Override
    public void showMaterialNonExistenceReason(String message) {
        EmotionToastUtil.showToast(message, false);
    }

    @Override
    public void enterLivePhotoMode(ARMaterial material, ARMaterialCategroyList.ARMaterialCategroy category) {
        // Hides the list and tabs and shows the live photo view, then lets the presenter apply the
        // chosen material.
        materialRecycler.setVisibility(View.GONE);
        cateScrollView.setVisibility(View.GONE);
        livePhotoView.getView().setVisibility(View.VISIBLE);
        presenter.enterLivePhotoMode(material, category);

        EmotionViewFactory.getInstance().createView(ArMakeSoftChangeView.class).getView().getLayoutParams().
                height = ArCommonConfig.DP_415_667;
        Emotion.getKeymapViewManager().updateSize(ImeBaseGlobal.screenWidth, ArCommonConfig.DP_415_667);
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, false));
        inLivePhotoMode = true;
    }

    @Override
    public void enterlivePhotoWithoutApplying() {
        materialRecycler.setVisibility(View.GONE);
        cateScrollView.setVisibility(View.GONE);
        livePhotoView.getView().setVisibility(View.VISIBLE);
        EmotionViewFactory.getInstance().createView(ArMakeSoftChangeView.class).getView().getLayoutParams().
                height = ArCommonConfig.DP_415_667;
        Emotion.getKeymapViewManager().updateSize(ImeBaseGlobal.screenWidth, ArCommonConfig.DP_415_667);
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, false));
        inLivePhotoMode = true;
    }

    @Override
    public void exitLivePhotoMode() {
        materialRecycler.setVisibility(View.VISIBLE);
        cateScrollView.setVisibility(View.VISIBLE);
        livePhotoView.getView().setVisibility(View.GONE);

        // Restores the list and tabs and shrinks the panel back to the non-live height.
        EmotionViewFactory.getInstance().createView(ArMakeSoftChangeView.class).getView().getLayoutParams().
                height = ArCommonConfig.DP_399;
        Emotion.getKeymapViewManager().updateSize(ImeBaseGlobal.screenWidth, ArCommonConfig.DP_399);
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
        inLivePhotoMode = false;
    }

    public int getContainerHeight() {
        // Measured height, so it is 0 until the container has been measured.
        return container.getMeasuredHeight();
    }

    /**
     * Restores from a saved bundle: a parsed material config wins; if that parses to null, the
     * saved category and material indices are used. With no bundle, the manager is only
     * initialized and no selection is applied.
     */
    public void onCreate(Bundle savedInstanceState) {
        initViews();
        if (savedInstanceState != null) {
            MaterialConfig config = MaterialConfig.fromJson(savedInstanceState
                    .getString("material_config"));
            if (config != null) {
                applyMaterialConfig(config);
            } else {
                applyInitialCategoryMaterial(
                        savedInstanceState.getInt("ar_full_init_cate"),
                        savedInstanceState.getInt("ar_full_init_material")
                );
            }
        } else {
            applyMaterialConfig(null);
        }
        // Set last, so the panel always starts in list mode whatever the restore path did.
        inLivePhotoMode = false;
    }

    private void applyMaterialConfig(final MaterialConfig config) {
        // If the manager isn't ready, it is initialized in the update-check callback and the view
        // work is hopped onto the UI executor; the destroyed check skips it if the panel was torn
        // down meanwhile.
        if (!materialManager.isInitialized()) {
            ARMaterialManager.checkUpdate(result -> {
                materialManager.initialize();
                RxUtils.uiExecutor().execute(() -> {
                    if (!destroyed) {
                        resetCategoryScroll();
                        container.clickable(true);
                        if (config != null) {
                            presenter.applyConfig(config);
                        }
                    }
                });
            });
        } else {
            container.clickable(true);
            if (config != null) {
                // Posting delays applyConfig until the container's queued work runs, after the
                // views just built are attached.
                container.post(() -> presenter.applyConfig(config));
            }
        }
    }

    /**
     * Mirrors applyMaterialConfig, but selects by category and material index instead of by a
     * saved config.
     */
    private void applyInitialCategoryMaterial(int initCategory, int initMaterial) {
        if (!materialManager.isInitialized()) {
            ARMaterialManager.checkUpdate(
                    result -> {
                        materialManager.initialize();
                        RxUtils.uiExecutor().execute(
                                () -> {
                                    if (!destroyed) {
                                        resetCategoryScroll();
                                        container.clickable(true);
                                        presenter.applyCategoryMaterial(
                                                initCategory, initMaterial);
                                    }
                                }
                        );
                    }
            );
        } else {
            container.clickable(true);
            container.post(
                    () -> presenter.applyCategoryMaterial(initCategory, initMaterial)
            );
        }
    }

    public void resetCategoryScroll() {
        cateScrollView.refresh();
    }

    @Override
    public void onDestory() {
        if (treeObserver != null) {
            treeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
        destroyed = true;
        if (photoWindow != null && photoWindow.isShowing()) {
            photoWindow.dismiss();
        }
        if (livePhotoView != null) {
            livePhotoView.onDestory();
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void scrollToCategory(ARMaterialCategroyList.ARMaterialCategroy category) {
        cateScrollView.scrollToCategory(category);
    }

    public boolean isLivePhotoMode() {
        return inLivePhotoMode;
    }

    public boolean isBusy() {
        // False before the list is built; otherwise true while the list is dragging or settling.
        return materialRecycler != null
                && materialRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    public void setArMakeView(ARMakeView arMakeView) {
        this.arMakeView = arMakeView;
    }
}
