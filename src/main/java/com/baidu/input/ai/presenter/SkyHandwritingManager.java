/*
 * Lazily created singleton that places a camera-driven handwriting view over the candidate bar and
 * keyboard and feeds its results into the current input field. show checks camera permission
 * first, then opens the view, requests the permission, or shows a dialog leading to system
 * settings. While open, the view calls back through SkyListener: recognized text is committed,
 * delete is forwarded as a key event, and quit closes the view. The view field doubles as the open
 * flag, and each open or close is announced on RxBus and to the optional state listener.
 */
package com.baidu.input.ai.presenter;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ai.state.SkyHandwritingStateListener;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.pubevent.SkyHandwritingEvent;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.skyhandwriting.ICameraCallback;
import com.baidu.input.skyhandwriting.SkyHandwritingView;
import com.baidu.input.skyhandwriting.SkyListener;
import com.baidu.input.view.container.ViewContainer;

import java.lang.reflect.Field;

/**
 * 隔空书写管理器
 */

public class SkyHandwritingManager implements SkyListener {

    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly constructed instance.
     */
    private volatile static SkyHandwritingManager instance;
    /**
     * Non-null exactly while the view is attached; isShowing and hide rely on this.
     */
    private SkyHandwritingView skyHandwritingView;
    private SkyHandwritingStateListener stateListener;

    private SkyHandwritingManager() {

    }

    public static SkyHandwritingManager getInstance() {
        if (instance == null) {
            synchronized (SkyHandwritingManager.class) {
                if (instance == null) {
                    instance = new SkyHandwritingManager();
                }
            }
        }
        return instance;
    }

    public void show() {
        // On Vivo devices the reflective camera probe runs before the standard check, and a failed
        // probe goes straight to the settings dialog. If the probe passes, the normal permission
        // check below still runs.
        if(RomUtil.isVivo() && !isCameraPermissionGranted()) {
            showPermissionDialog();
        }
        else if (PermissionUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
            showHandwritingView();
        } else {
            // Request code 16 is the same code handed to the settings dialog in
            // showPermissionDialog.
            PermissionManager.getInstance().requestPermissions(PermissionManager.getInstance().getPermissionsForCode(16), 16, null, true);
        }
    }

    private void showHandwritingView() {
        ICameraCallback iCameraCallback = new ICameraCallback() {
            @Override
            public void onError(Throwable e) {
                // Camera errors are handled as a permission problem. The dialog work is posted to
                // the main-thread executor so hide and the dialog calls run there, whichever
                // thread reported the error.
                RxUtils.getMainThreadExecutor().execute(() -> showPermissionDialog());
            }
        };
        int width = Global.screenWidth;
        KeymapViewManager viewManager = Global.imeService.getKeymapViewManager();
        int offsetY = viewManager.getCandHeight();
        int height = offsetY + viewManager.getKeymapHeight();
        if (Global.getAssistantManager().isShowing()) {
            Global.getAssistantManager().dismiss();
        }
        // The view is built with a 3:4 size (width 1080 gives 1440), but it is attached with the
        // candidate-plus-keyboard height, so the container size and the view's own size can
        // differ.
        skyHandwritingView = new SkyHandwritingView(Global.imeService, width, width * 4 / 3, this);
        skyHandwritingView.setCameraCallback(iCameraCallback);
        ViewContainer.getViewContainer("KEY_CAND").addView(skyHandwritingView, width, height);
        // A large Z translation draws the view above sibling views in the container that have
        // lower elevation.
        skyHandwritingView.setTranslationZ(998);
        RxBus.get().post(new SkyHandwritingEvent(true));
        if (stateListener != null) {
            stateListener.onSkyHandwritingStateChange(true);
        }
    }

    private void showPermissionDialog() {
        // hide removes the view and announces the close before the dialog appears; it does nothing
        // on the Vivo path, where no view was opened yet.
        hide();
        // Only one confirm dialog is tracked globally, so any open one is dismissed before the
        // reference is replaced.
        if (Global.confirmDialog != null && Global.confirmDialog.isShowing()) {
            Global.confirmDialog.dismiss();
        }
        // The keymap view's window token anchors the dialog, since the input method service has no
        // activity window of its own.
        Global.confirmDialog = new PermissionResultDialog(Global.imeService, Global.imeService.getKeymapViewManager().getKeymapView().getWindowToken(), new PermissionResultDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(AlertDialog dialog) {
                dialog.dismiss();
                PermissionUtils.showPermissionSettings();
            }
        }, 16);
        Global.confirmDialog.show();
    }

    // 打开相机并通过反射读取 mHasPermission 判断是否已授权，出错时视为已授权
    private static boolean isCameraPermissionGranted() {
        // A null result from Camera.open ends up here too: calling getClass on it throws and is
        // caught, leaving true.
        boolean ret = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Field field = camera.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            ret = (Boolean)field.get(camera);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            // The camera is released in every outcome, so the probe does not keep the device open
            // when the handwriting view opens it afterwards.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return ret;
    }

    private void commitRecognizedText(String data) {
        if (!TextUtils.isEmpty(data)) {
            // When ImePref.shouldConvertText is set, the text is converted to simplified
            // characters before it is committed.
            if (ImePref.shouldConvertText) {
                data = VoiceUtils.toSimplified(data);
            }
            // A newCursorPosition of 1 leaves the cursor just after the inserted text.
            Global.imeService.getCurrentInputConnection().commitText(data, 1);
        }
    }

    public void setStateListener(SkyHandwritingStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void hide() {
        if (skyHandwritingView != null) {
            // The field is cleared before the events fire, so listeners that call isShowing
            // already see false; a second hide does nothing.
            ViewContainer.getViewContainer("KEY_CAND").removeView(skyHandwritingView);
            skyHandwritingView = null;
            RxBus.get().post(new SkyHandwritingEvent(false));
            if (stateListener != null) {
                stateListener.onSkyHandwritingStateChange(false);
            }
        }
    }

    public boolean isShowing() {
        return skyHandwritingView != null;
    }

    @Override
    public void onRecognized(String data) {
        commitRecognizedText(data);
    }

    @Override
    public void onQuit() {
        hide();
    }

    @Override
    public void onDelete() {
        // Delete is forwarded as key code 36 through the IME's normal key handling rather than by
        // editing the text here.
        Global.imeService.inputEventHandler.handleKey(36);
    }

    @Override
    public CharSequence getDeleteText() {
        // Asks the helper for one character of text before the cursor, with flags 0.
        return ImeInputConnHelper.getInstance().getTextBeforeCursor(1, 0);
    }

}
