/*
 * Hosts the AR emotion panel inside the keyboard area and swaps between the AR make view, a
 * material preview, and hint or permission screens within one root layout. panelType picks the
 * content (1 for make, 2 for preview). panelMode, resolved in showPanel from the assistant state
 * and camera checks, decides whether that content or a hint is shown. showPanel rebuilds the
 * root's children on every call; onCreate and applyMaterialConfig drive it with type 1. onDestory,
 * onCancel and onViewChange stop any recording in progress, and in night mode a shadow view is
 * laid over the panel.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hwangjr.rxbus.RxBus;
import com.baidu.ServiceLocator2;
import android.support.v4.view.ViewCompat;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.common.EmotionColorPicker;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.ImeARPreviewView;
import com.baidu.input.emotion.type.ar.armake.manager.PanelSwitchManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.panelview.ARMakeView;
import com.baidu.input.emotion.type.ar.armake.view.material.ArMaterialView;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.ime.ImePref;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.IEmotionChangedView;
import com.baidu.input.emotion.widget.ShadowView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.ime.viewmanager.IViewChangeListener;
import com.baidu.input.ime.viewmanager.type.ViewType;
import com.baidu.input.modular.definekeymap.IDefineKeymapViewLifeCycle;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.ImeBaseGlobal;

import java.lang.reflect.Field;

public class AREmotionPanelContainer implements IEmotionView, IKeymapView, IViewChangeListener {
    /**
     * Panel modes. Only panelOpen shows real content; the others show a hint or the permission
     * screen. Several checks test panelMode > 0 or != 0, which relies on panelOpen being 0.
     */
    private static final int panelOpen = 0;
    private static final int panelGuide = 1;
    private static final int panelFloat = 2;
    private static final int panelSingle = 3;
    private static final int panelPermission = 4;
    private Context mContext;
    private ImeArMakeView makeView;
    private ARPreviewSwitchBean previewBean;
    private RelativeLayout rootLayout;
    private FrameLayout contentLayout;
    private ImeTextView hintView;
    private PanelSwitchManager panelSwitchManager;
    private ARMaterialManager materialManager;
    // 1: 制作面板, 2: 素材预览, 3: 录制
    private byte panelType;
    /**
     * Fixed height used by hint screens, the preview and the shadow whenever panelMode is not
     * open.
     */
    private final int panelHeight;
    private int panelMode = panelOpen;
    private View shadowView;
    private final int screenWidth;
    private GradientDrawable backgroundDrawable;

    public AREmotionPanelContainer(Context context) {
        mContext = context;
        panelSwitchManager = new PanelSwitchManager();
        materialManager = ARMaterialManager.create();
        panelType = 1;
        //setup panel height
        panelHeight = ArCommonConfig.DP_399;
        screenWidth = ImeBaseGlobal.screenWidth;
        makeView = new ImeArMakeView(mContext);

        rootLayout = new RelativeLayout(mContext);
        rootLayout.setBackgroundColor(EmotionColorPicker.getBackgroundColor());

        int bottomHeight = 0;
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Global.isArEnabled()) {
            bottomHeight = MiniMapManager.getBottom();
        }
        rootLp.setMargins(Global.offsetX, 0, 0, bottomHeight);
        shadowView = new ShadowView(mContext);
        // Announces a fab state change on the bus as soon as the container is built;
        // applyMaterialConfig posts the same message again.
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
        // Registers this container with the keymap view manager at construction time.
        Emotion.getKeymapViewManager().register(this);
    }

    public void showPanel(Context context, Bundle inBundle, boolean isNotSetMode) {
        // Every call clears the root, including the shadow view, so callers such as onCreate
        // re-add the shadow afterwards with updateShadowLayout(true).
        rootLayout.removeAllViews();

        // contentLayout is created once and reused across calls; only its children are rebuilt.
        if (contentLayout == null) {
            contentLayout = new FrameLayout(mContext);
            contentLayout.setTag(257);
        }
        contentLayout.removeAllViews();
        // Passing isNotSetMode as true keeps the previous panelMode. Passing false resets it to
        // open and re-resolves it through the assistant state and camera checks.
        if (!isNotSetMode) {
            panelMode = panelOpen;
            resolvePanelMode();
        }
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, panelMode > 0 ? panelHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLp.gravity = Gravity.CENTER;
        rootLayout.addView(contentLayout, rootLp);
        rootLayout.setBackground(getBackgroundDrawable());
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, panelMode != panelOpen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        View panelView;
        // Any non-open mode replaces the real content with a hint or permission view.
        if (panelMode != panelOpen) {
            panelView = createHintView(context);
        } else {
            panelView = createPanelView(context);
        }
        if (panelView != null) {
            contentLayout.addView(panelView, contentLp);
        }
        // Type 1 starts the make view's lifecycle with the incoming bundle and drops any preview
        // view. Type 2 removes the make view and destroys it, leaving only the preview.
        if (1 == panelType) {
            makeView.onCreate(inBundle);
            contentLayout.removeView(panelSwitchManager.getPreviewView());
        } else if (2 == panelType) {
            contentLayout.removeView(makeView.getView());
            makeView.onDestory();
        }
    }

    public GradientDrawable getBackgroundDrawable() {
        // The two-color top-to-bottom gradient is built on first use and then reused for every
        // later call.
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1710357, -526086});
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        }
        return backgroundDrawable;
    }

    /**
     * Returns null for type 2 without a preview bean, or for any other type; showPanel then adds
     * no content view.
     */
    private View createPanelView(Context context) {
        if (1 == panelType) {
            return makeView.getView();
        } else if (2 == panelType) {
            if (previewBean != null) {
                return createPreviewView(context);
            }
        }
        return null;
    }

    private ImeARPreviewView createPreviewView(Context context) {
        // The preview is sized to the full screen width and the fixed panel height.
        panelSwitchManager.showPreview(context, previewBean, screenWidth, panelHeight);
        return panelSwitchManager.getPreviewView();
    }

    public void pauseMakeView() {
        makeView.hideOtherViews();
    }

    public void resumeMakeView() {
        makeView.restoreViews();
    }

    public int getPanelHeight() {
        return rootLayout.getHeight();
    }

    @Override
    public View getView() {
        return rootLayout != null ? rootLayout : null;
    }

    @Override
    public int onKeymapSizeChanged(int state, int height, Rect rect) {
        // Only in open mode is the requested height replaced by the root's measured height. For
        // example, a measured 500 returns 500, while a measured 0 keeps the caller's height.
        if (panelMode == panelOpen) {
            int newHeight = doMeatureChildren();
            height = newHeight > 0 ? newHeight : height;
        }
        return height;
    }

    private int doMeatureChildren() {
        // The width is capped at the display width and the height is unspecified, so the measured
        // height is the content's natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Global.displayWidth, View.MeasureSpec.AT_MOST);
        int hightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootLayout.measure(widthSpec, hightSpec);
        return rootLayout.getMeasuredHeight() > 0 ? rootLayout.getMeasuredHeight() : 0;
    }

    @Override
    public void onDestory() {
        // Recording is stopped first, while the make view still exists; after that, children get
        // their lifecycle callbacks and the views are torn down.
        if (1 == panelType) {
            ARMakeView arMakeView = makeView.getArMakeView();
            if (arMakeView != null) {
                arMakeView.cancelRecordingForExit();
            }
        }
        int childCount = rootLayout.getChildCount();
        // A child implementing both interfaces receives both onDestory calls.
        for (int i = 0; i < childCount; i++) {
            View view = rootLayout.getChildAt(i);
            if (view instanceof IDefineKeymapViewLifeCycle) {
                ((IDefineKeymapViewLifeCycle) view).onDestory();
            }
            if (view instanceof IEmotionChangedView) {
                ((IEmotionChangedView) view).onDestory();
            }
        }
        // contentLayout is still null if showPanel never ran, and the make view is then left alone
        // here.
        if (contentLayout != null) {
            contentLayout.removeView(makeView.getView());
            makeView.onDestory();
        }
        panelSwitchManager.removePreview(contentLayout);
        rootLayout.removeAllViews();
        if (materialManager != null) {
            // Pending material downloads are cancelled last, after all views are gone.
            materialManager.cancelDownloads();
        }
    }

    @Override
    public void onCreate() {
        onCreate(null);
    }

    public void onCreate(Bundle bundle) {
        // Always forces the make panel and re-resolves the mode, whatever type was set before.
        setPanelType((byte) 1);
        showPanel(mContext, bundle, false);
        int childCount = rootLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rootLayout.getChildAt(i);
            if (view instanceof IDefineKeymapViewLifeCycle) {
                ((IDefineKeymapViewLifeCycle) view).onCreate();
            }
        }
        // Re-adds the shadow that showPanel removed when it cleared the root.
        updateShadowLayout(true);
    }

    @Override
    public void onConfigrationChanged() {
        makeView.onConfigurationChanged();
    }

    private View createHintView(Context context) {
        hintView = new ImeTextView(context);
        hintView.setTextSize(15.0F);
        // For the permission mode, a separate inflated view is returned and hintView is left
        // without text or styling.
        if (panelMode == panelGuide) {
            hintView.setText(R.string.aremotion_land_hint);
        } else if (panelMode == panelFloat) {
            hintView.setText(R.string.aremotion_float_mode_hint);
        } else if (panelMode == panelSingle) {
            hintView.setText(R.string.aremotion_single_mode_hint);
        } else if (panelMode == panelPermission) {
            return createPermissionView();
        }

        hintView.setBackgroundColor(EmotionColorPicker.getBackgroundColor());
        hintView.setTextColor(EmotionColorPicker.getTextColor());
        hintView.setGravity(Gravity.CENTER);
        return hintView;
    }

    private View createPermissionView() // 授权界面
    {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(mContext).inflate(
                R.layout.no_permission_error, null, false);
        ImeTextView permissionology = layout.findViewById(R.id.open_permission_btn);
        // The button only opens the system permission settings; the panel is rebuilt only on a
        // later showPanel call.
        permissionology.setOnClickListener((View v) -> PermissionUtils.showPermissionSettings());
        return layout;
    }

    private int getCameraHeight() {
        return (mContext.getResources().getDimensionPixelSize(R.dimen.ar_armake_camera_height));
    }


    public int getMakeHeight() {
        return makeView.getCurrentIndex();
    }

    public void setPreviewBean(ARPreviewSwitchBean previewBean) {
        this.previewBean = previewBean;
    }

    public void setPanelType(byte type) {
        panelType = type;
    }

    public PanelSwitchManager getPanelSwitchManager() {
        return panelSwitchManager;
    }

    public ARMaterialManager getMaterialManager() {
        return materialManager;
    }

    private boolean resolvePanelMode() {
        // Asks the AR adapter for the assistant state, passing the current permission check. Any
        // non-zero state is used as the mode unchanged.
        IARAdapter arAdapter = ServiceLocator2.get(IARAdapter.class);
        panelMode = arAdapter.getAssistantState(
                PanelSwitchManager.checkPermissions());
        // Only the open state is checked further, where either camera test can downgrade it to the
        // permission screen.
        if (panelMode == 0) {

            if (!isCameraAvailable()) {
                panelMode = panelPermission;
            }
            // On the ROM that RomUtil.isVivo identifies, the camera is additionally probed for a
            // permission flag.
            if (RomUtil.isVivo() && !hasCameraPermission()) {
                panelMode = panelPermission;
            }
        }
        return panelMode != 0;
    }

    private static boolean hasCameraPermission() {
        // Opens the camera and reads its private mHasPermission field by reflection. Any
        // exception, including a missing field or a failed open, falls through to returning true.
        // The camera is released in finally on every path.
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Field field = mCamera.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            return (boolean) field.get(mCamera);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (mCamera != null) {
                    mCamera.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean isCameraAvailable() {
        // The camera counts as available only if it opens and its parameters can be read and
        // written back. Any exception reports false, and an opened camera is released either way.
        boolean result = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            result = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return result;
    }

    /**
     * 更新显示阴影效果的VIEW的布局，isCreate 为 true 时重新添加到面板中。
     */
    public void updateShadowLayout(boolean isCreate) {
        if (getView() == null) {
            return;
        }
        // Nothing is done while ImePref.nightMode is off.
        if (!ImePref.nightMode) {
            return;
        }
        // Existing layout params are adjusted when isCreate is false, or when the shadow is
        // already attached.
        if (!isCreate || ViewCompat.isAttachedToWindow(shadowView)) {
            if (1 == panelType) {
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams)
                        shadowView.getLayoutParams();
                // For the make panel in a non-open mode, the shadow covers only the bottom part.
                // For example, a panelHeight of 1000 and a height of 300 give a top margin of 700;
                // in open mode the shadow starts below the camera area instead.
                int height = getMakeHeight();
                mlp.height = height;
                int bottomHeight = 0;
                if (Global.isArEnabled()) {
                    bottomHeight = MiniMapManager.getBottom();
                }
                mlp.setMargins(Global.offsetX,
                        panelMode != 0 ? panelHeight - height
                                : getCameraHeight(),
                        0, bottomHeight);
                shadowView.setLayoutParams(mlp);
            } else if (2 == panelType ||
                    3 == panelType) {
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams)
                        shadowView.getLayoutParams();
                // Preview and recording panels are covered from the top, by the fixed height or by
                // the camera plus make height.
                mlp.height = panelMode != 0 ? panelHeight : getCameraHeight() + getMakeHeight();
                int bottomHeight = 0;
                if (Global.isArEnabled()) {
                    bottomHeight = MiniMapManager.getBottom();
                }
                mlp.setMargins(Global.offsetX, 0, 0, bottomHeight);
                shadowView.setLayoutParams(mlp);
            }
        }
        if (isCreate) {
            // Removing before adding keeps the shadow from being added twice when isCreate is
            // repeated.
            rootLayout.removeView(shadowView);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    panelMode != 0 ? panelHeight : getCameraHeight() + getMakeHeight());
            lp.alignWithParent = true;
            int bottomHeight = 0;
            if (Global.isArEnabled()) {
                bottomHeight = MiniMapManager.getBottom();
            }
            lp.setMargins(Global.offsetX, 0, 0, bottomHeight);
            rootLayout.addView(shadowView, lp);
        }
    }

    public ARMakeView getMakeView() {
        return makeView != null ? makeView.getArMakeView() : null;
    }

    public void onCancel() {
        if (1 == panelType) {
            ARMakeView view = getMakeView();
            if (view != null) {
                view.cancelRecordingForExit();
                // Recording is stopped before the make view's own cancel runs; other panel types
                // ignore cancel.
                view.onCancel();
            }
        }
    }

    public boolean hasContent() {
        return panelSwitchManager.getPreviewView() != null || getMakeView() != null;
    }

    public void applyMaterialConfig(String materialConfig) {
        setPanelType((byte) 1);
        Bundle bundle = new Bundle();
        // The config reaches the make view through the material_config bundle key, read when
        // showPanel calls makeView.onCreate.
        bundle.putString("material_config", materialConfig);
        showPanel(Global.getContext(), bundle, false);
        ArMakeSoftChangeView softChangeView = EmotionViewFactory.getInstance().createView(
                ArMakeSoftChangeView.class);
        View view = softChangeView.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The soft-change view and the keymap are both set to the fixed panel height after the
        // panel is rebuilt.
        params.height = ArCommonConfig.DP_399;
        Emotion.getKeymapViewManager().setKeymapSize(
                ImeBaseGlobal.screenWidth,
                ArCommonConfig.DP_399);
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
    }

    public ArMaterialView getMaterialView() {
        return makeView.getArMaterialView();
    }

    @Override
    public void onViewChange(ViewType type) {
        // Any view change, whatever its type, stops a recording in progress.
        ARApi.log("onViewChange");
        if (makeView != null) {
            ARMakeView arMakeView = makeView.getArMakeView();
            if (arMakeView != null) {
                arMakeView.cancelRecordingForExit();
            }
        }
    }
}
