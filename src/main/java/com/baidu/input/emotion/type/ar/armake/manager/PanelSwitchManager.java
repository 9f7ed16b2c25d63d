/*
 * Opens the AR emotion panel from a preview bean, keeps a reference to the AR preview view and
 * owns one sound-effect manager, and checks the runtime permissions AR needs. showPreview only
 * builds the preview view; the caller attaches it to a layout and later passes that layout to
 * removePreview, which also drops the reference. Both paths through showARPanel post the same
 * "fab_state_change" message, so listeners are told even when the panel can't open.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

import android.Manifest;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.ServiceLocator2;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.emotion.type.ar.armake.ARPreviewSwitchBean;
import com.baidu.input.emotion.type.ar.armake.ImeARPreviewView;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.ime.viewmanager.IKeymapView;
import com.baidu.input.mpermissions.PermissionUtils;

public class PanelSwitchManager {

    private ImeARPreviewView previewView;
    /**
     * Built once in the constructor; building it loads the default and stored effects and starts a
     * network fetch.
     */
    private SoundMagicManager soundMagicManager;
    //AR所需动态权限
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
        Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public PanelSwitchManager() {
        soundMagicManager = new SoundMagicManager();
    }

    /**
     * Replaces any earlier preview reference with a new view; attaching it to a layout is left to
     * the caller.
     */
    public void showPreview(
        Context context, ARPreviewSwitchBean response, int x, int y) {
        previewView = new ImeARPreviewView(context, response);
    }


    public void showARPanel(ARPreviewSwitchBean previewBean) {
        IARAdapter iarAdapter = ServiceLocator2.getService(IARAdapter.class);
        // A null bean or an unavailable AR adapter skips the panel but still posts the
        // state-change message.
        if (previewBean == null || !iarAdapter.isAvailable()) {
            RxBus.get().post("fab_state_change",new FabStateChangeMsg(false,false));
            return;
        }

        IKeymapView keymapView = EmotionViewFactory.getInstance().createView(
            AREmotionPanelContainer.class);
        if (keymapView != null) {
            AREmotionPanelContainer container = (AREmotionPanelContainer) keymapView;
            container.setPanelType((byte) 2);
            container.setPreviewBean(previewBean);
            container.showPanel(Global.getAppContext(), null, true);
            container.updateShadowLayout(true);
        }
        RxBus.get().post("fab_state_change",new FabStateChangeMsg(false,false));
    }

    public ImeARPreviewView getPreviewView() {
        return previewView;
    }

    /**
     * The reference is cleared even when no view was held, so getPreviewView returns null
     * afterwards.
     */
    public void removePreview(ViewGroup previewLayout) {
        if (previewView != null) {
            previewLayout.removeView(previewView);
        }
        previewView = null;
    }

    public SoundMagicManager getSoundMagicManager() {
        return soundMagicManager;
    }



    /**
     * Passes the three permissions in REQUIRED_PERMISSIONS to PermissionUtils in a single check.
     */
    public static boolean checkPermissions() {
        return PermissionUtils.checkSelfPermissions(REQUIRED_PERMISSIONS);
    }
}
