/*
 * Builds a vertical keyboard panel with a frame holding the AR camera view on top and an AR
 * material view below, and drives their lifecycle. onCreate calls rebuild, which clears the root
 * and adds the frame first and then the material view. That order lets the material view receive
 * the AR view that was just created or reused. The AR view is kept across rebuilds and dropped
 * only in onDestory, while the frame and material view are made anew each time. hideOtherViews and
 * restoreViews share a map of saved visibilities and work as a pair, and getView exposes the root
 * for embedding.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.type.ar.armake.manager.PanelSwitchManager;
import com.baidu.input.emotion.type.ar.armake.panelview.ARMakeView;
import com.baidu.input.emotion.type.ar.armake.view.material.ArMaterialView;
import com.baidu.input.emotion.type.ar.armake.view.material.BaseArMaterialPresenter;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.IEmotionChangedView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionManager;

import java.util.HashMap;
import java.util.Map;

public class ImeArMakeView implements IEmotionChangedView {

    private LinearLayout rootLayout;

    private FrameLayout frameContainer;

    private ARMakeView arMakeView;

    private ArMaterialView materialView;

    private Context mContext;

    // view hidden by hideOtherViews() -> previous visibility
    private Map<View, Integer> hiddenVisibilities = new HashMap<>();

    /**
     * Only the empty vertical root is made here; children appear once onCreate runs, so getView
     * returns an empty layout before that.
     */
    public ImeArMakeView(Context context) {
        this.mContext = context;
        rootLayout = new LinearLayout(mContext);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
    }


    public void onCreate(Bundle bundle) {
        rebuild(bundle);
    }

    /**
     * Removing all children first makes a repeated call replace the frame and material view
     * instead of stacking copies. The order matters because setupMaterialView hands over whatever
     * arMakeView setupArView left behind.
     */
    private void rebuild(Bundle bundle) {
        rootLayout.removeAllViews();

        setupArView();
        setupMaterialView(bundle);
    }

    private void setupArView() {
        frameContainer = new FrameLayout(mContext);
        rootLayout.addView(frameContainer);

        // The AR view is skipped only when neither the stored flag nor the live permission check
        // passes: permissions are requested and the flag is saved, so every later build takes the
        // else branch whatever checkPermissions returns.
        if (!PreferenceManager.mmkvPreference.getBoolean("has_ar_permission", false)
                && !PanelSwitchManager.checkPermissions()) {
            PermissionManager.getInstance().requestPermissions(PanelSwitchManager.REQUIRED_PERMISSIONS, 0x80, null, true);
            PreferenceManager.mmkvPreference.putBoolean("has_ar_permission", true).apply();
        } else {
            // Created once and then reused; its onCreate runs only at creation, not on each
            // rebuild.
            if (null == arMakeView) {
                arMakeView = new ARMakeView(Global.getAppContext());
                arMakeView.setTag("ARMAKEVIEW");
                arMakeView.onCreate();
            }
            // arMakeView outlives rebuilds, so it is detached from any earlier frame before being
            // added to the new one.
            if (arMakeView.getParent() != frameContainer) {
                if (arMakeView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) arMakeView.getParent()).removeView(arMakeView);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                frameContainer.addView(arMakeView, params);
            }
        }
    }

    private void setupMaterialView(Bundle bundle) {
        AREmotionPanelContainer container = EmotionViewFactory
                .getInstance().createView(AREmotionPanelContainer.class);
        // The view and its presenter share the container's material manager; arMakeView may still
        // be null here when the permission branch was taken.
        materialView = new ArMaterialView(mContext, container.getMaterialManager());
        BaseArMaterialPresenter presenter = new BaseArMaterialPresenter(materialView, container.getMaterialManager());
        materialView.setPresenter(presenter);
        materialView.setArMakeView(arMakeView);
        materialView.onCreate(bundle);
        rootLayout.addView(materialView.getView());
    }

    /**
     * Hides every root child except the frame holding the AR view, recording each child's prior
     * visibility so restoreViews can undo it.
     */
    public void hideOtherViews() {
        int count = rootLayout.getChildCount();
        if (0 == count) return;
        for (int i = 0; i < count; i++) {
            View view = rootLayout.getChildAt(i);
            if (null == view || view.equals(frameContainer)) continue;
            // A view that is already recorded and still GONE is skipped. Without this, a second
            // call would overwrite a saved VISIBLE with GONE, and restoring would leave the view
            // hidden.
            if (hiddenVisibilities.containsKey(view) && view.getVisibility() == View.GONE) {
                continue;
            }
            // The key is the view to restore. The value is the visibility the view had before
            // hiding.
            hiddenVisibilities.put(view, view.getVisibility());
            view.setVisibility(View.GONE);
        }
    }

    public void restoreViews() {
        // Each saved visibility is reapplied and then the map is cleared, so a second call does
        // nothing until hideOtherViews records again.
        if (CollectionUtil.isEmpty(hiddenVisibilities)) return;
        for (Map.Entry<View, Integer> ele : hiddenVisibilities.entrySet()) {
            ele.getKey().setVisibility(ele.getValue());
        }
        hiddenVisibilities.clear();
    }

    @Override
    public void onDestory() {
        if (arMakeView != null) {
            arMakeView.onDestory();
        }
        if (materialView != null) {
            materialView.onDestory();
        }
        rootLayout.removeView(arMakeView);
        rootLayout.removeAllViews();
        arMakeView = null;
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    /**
     * Returns the material view's container height, not a list position; it needs onCreate to have
     * run, since materialView is assigned only there.
     */
    public int getCurrentIndex() {
        return materialView.getContainerHeight();
    }

    public ARMakeView getArMakeView() {
        return arMakeView;
    }

    public ArMaterialView getArMaterialView() {
        return materialView;
    }

    /**
     * Does nothing when arMakeView is null, which is before onCreate, after onDestory, or when
     * permissions were requested.
     */
    public void onConfigurationChanged() {
        if (arMakeView != null) {
            arMakeView.onConfigrationChanged();
        }
    }
}
