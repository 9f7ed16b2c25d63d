/*
 * Hosts the AR emotion panel in the soft keyboard area and ties it to the AR life-cycle observer
 * list. The constructor activates and prepares the AR module and registers with LifeManager.
 * onCreate registers again, posts a fab_state_change message on RxBus and builds the panel;
 * onDestory destroys the panel and unregisters. checkArPermission sets a stored preference flag
 * after its first request, so later calls do not request again.
 */
package com.baidu.input.emotion.type.ar.arview.make;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeObserver;
import com.baidu.input.emotion.type.ar.utils.ARPermissionUtils;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionManager;

public class ArMakeSoftChangeView extends EmotionSoftChangedView implements LifeObserver {

    private Bundle savedState;

    private Context context;

    private AREmotionPanelContainer panelContainer;

    public ArMakeSoftChangeView(Context context) {
        this.context = context;
        ARModuleManager.setActive(true);
        ARModuleManager.prepare();
        LifeManager.getInstance().registerObserver(this);
    }

    @Override
    public void onChangedViewShown() {
        if (panelContainer != null && panelContainer.getView() != null) {
            ViewGroup.LayoutParams params = panelContainer.getView().getLayoutParams();
            if (params != null) {
                // Only the height is changed; the width set by the panel container is kept.
                params.height = ArCommonConfig.DP_399;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        LifeManager.getInstance().registerObserver(this);
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
        createPanel(savedInstanceState);
    }

    @Override
    public void onDestory() {
        if (panelContainer != null) {
            panelContainer.onDestory();
        }
        LifeManager.getInstance().unregisterObserver(this);
    }

    @Override
    public View getView() {
        // Returns null until onCreate has built the panel.
        return panelContainer != null ? panelContainer.getView() : null;
    }

    private void createPanel(Bundle savedInstanceState) {
        // An existing panel is reused only when it reports content. Otherwise the factory creates
        // a new one and passes it the saved state.
        if (panelContainer == null || !panelContainer.hasContent()) {
            panelContainer = EmotionViewFactory.getInstance().createView(AREmotionPanelContainer.class);
            panelContainer.onCreate(savedInstanceState);
        }
    }

    public static boolean checkArPermission() {
        boolean result = true;
        // Permissions are requested only when the stored flag is unset and ARPermissionUtils
        // reports them missing.
        if (!PreferenceManager.mmkvPreference.getBoolean("has_ar_permission", false)
                && !ARPermissionUtils.hasPermissions()) {
            PermissionManager.getInstance().requestPermissions(ARPermissionUtils.PERMISSIONS,
                    128, null, true);
            // The flag is set on the request path whatever the user answers, so every later call
            // returns true without requesting.
            PreferenceManager.mmkvPreference.putBoolean("has_ar_permission", true).apply();
            result = false;
        }
        return result;
    }
    @Override
    public String getArTag() {
        // The tag is the class's simple name with "ARLIFE" appended, which gives
        // "ArMakeSoftChangeViewARLIFE".
        return ArMakeSoftChangeView.class.getSimpleName() + "ARLIFE";
    }

    @Override
    public void onEvent(EventInterface event, String code, Object data) {
    }
}
