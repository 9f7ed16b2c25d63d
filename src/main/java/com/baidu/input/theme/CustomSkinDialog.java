/*
 * Dialog that offers a camera or a photo source for a custom skin background and opens the
 * image-crop activity for the chosen one. CusTouchListener highlights a choice on touch down and
 * restores it on touch up, then launches the crop with type 0 for camera or 1 for photo. When
 * DiyUtils reports a heter-type skin, a confirm dialog first resets the default skin and the crop
 * starts only if that succeeds. The camera path asks for the CAMERA permission first, and
 * onPermissonChecked resumes the launch. getHWScale passes the current keyboard's height-to-width
 * ratio to the crop activity.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.ServiceLocator3;
import com.baidu.input.ImeCropImageActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ResetDefSkinRunner;
import com.baidu.input.theme.diy.DiyUtils;

import java.io.File;

public class CustomSkinDialog extends Dialog implements IPermissionListener
{
    private static final int CAMERA_TYPE = 0;
    /**
     * -1 is the int form of opaque white; the listener uses this value literally to restore
     * backgrounds.
     */
    private static final int COLOR_DEFUALT = -1;
    /**
     * Highlight color used while an option is pressed; the listener writes the same literal value.
     */
    private static final int COLOR_GRAY = -1118482;
    private static final int PIC_TYPE = 1;
    private ImageView iv_camera;
    private ImageView iv_photo;
    private Context mContext;
    private RelativeLayout rl_camera;
    private RelativeLayout rl_photo;
    private TextView tv_camera;
    private TextView tv_photo;
    
    public CustomSkinDialog(final Context mContext) {
        super(mContext, R.style.skin_style_dialog);
        this.mContext = mContext;
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.skin_custom_dialog);
        this.rl_camera = (RelativeLayout)this.findViewById(R.id.rl_camera);
        this.rl_photo = (RelativeLayout)this.findViewById(R.id.rl_photo);
        this.tv_camera = (ImeTextView)this.findViewById(R.id.tv_camera);
        this.tv_photo = (ImeTextView)this.findViewById(R.id.tv_pic);
        this.iv_camera = (ImageView)this.findViewById(R.id.iv_camera);
        this.iv_photo = (ImageView)this.findViewById(R.id.iv_photo);
        final CusTouchListener onTouchListener = new CusTouchListener();
        this.rl_camera.setOnTouchListener((View.OnTouchListener)onTouchListener);
        this.rl_photo.setOnTouchListener((View.OnTouchListener)onTouchListener);
    }
    
    @Override
    public void onPermissonChecked(final boolean[] results, final int requestCode) {
        if (requestCode == 0 && results.length == 1 && results[0]) {
            this.jumep2CropActvity(0);
        }
    }
    
    /**
     * Reuses the cached loader for the current skin id and creates one only when none exists yet.
     */
    public KeymapLoader getNowKeymapLoader() {
        final byte nowSkinId = this.getNowSkinId();
        KeymapLoader keymapLoader;
        if (KeymapLoaderWrapper.getKeymapLoader(nowSkinId) == null) {
            keymapLoader = KeymapLoaderWrapper.createKeymapLoader(nowSkinId);
        }
        else {
            keymapLoader = KeymapLoaderWrapper.getKeymapLoader(nowSkinId);
        }
        return keymapLoader;
    }
    
    /**
     * Works out the keymap type for the input mode currently recorded in the preferences, so the
     * crop ratio matches the keyboard the user sees.
     */
    private final byte getNowSkinId() {
        byte b;
        // The language key defaults to 32, so when it is unset the Chinese input-type key (default
        // 33) is used; only a stored 16 reads the type from option byte 128.
        if ((byte)PreferenceManager.mmkvPreference.getInt("KEY_rec_port_inputtype_lang", 32) == 16) {
            b = Global.option.getByte(128);
        }
        else {
            b = (byte)PreferenceManager.mmkvPreference.getInt("KEY_rec_port_inputtype_ch", 33);
        }
        return KeyMap.resolveKeymapType(KeyMapSwitcher.toKeymapCode(Global.imeService.inputStat.toCoreInputType(b)));
    }
    
    /**
     * Returns keyboard height over width. For example, panel width 1080, height 600 and candidate
     * height 120 give 600/1080 ≈ 0.556 when the mode is below 2, and 720/1080 ≈ 0.667 otherwise.
     */
    private float getHWScale() {
        final KeymapLoader nowKeymapLoader = this.getNowKeymapLoader();
        // Holding the width as a float makes the final division floating point; with int operands
        // the ratio would truncate to 0.
        final float width = nowKeymapLoader.panel.bounds.width();
        final int height = nowKeymapLoader.panel.bounds.height();
        final int candidateHeight = nowKeymapLoader.candidate.bounds.height();
        float scaledHeight;
        // In modes 2 and above the candidate bar is counted as part of the area the background
        // must cover.
        if (ServiceLocator3.getState().getMode() < 2) {
            scaledHeight = height;
        }
        else {
            scaledHeight = height + candidateHeight;
        }
        return scaledHeight / width;
    }
    
    /**
     * type 0 is camera and 1 is photo; for camera without permission, only the permission request
     * is made and onPermissonChecked starts the crop later.
     */
    public void jumep2CropActvity(final int type) {
        if (type == 0 && !PermissionUtils.checkSelfPermission("android.permission.CAMERA")) {
            PermissionManager.getInstance().requestPermission("android.permission.CAMERA", 16, this, true);
        }
        else {
            final String outputPath = FilesManager.getInstance().getSdcardPath("cropImg");
            final File file = new File(FilesManager.getInstance().getSdcardDir());
            // Creates the SD-card directory when missing before the crop activity is started.
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                final Intent intent = new Intent();
                intent.setClass(this.mContext, (Class)ImeCropImageActivity.class);
                intent.putExtra("output", outputPath);
                intent.putExtra("transfer", true);
                intent.putExtra("key", 48424);
                intent.putExtra("type", type);
                // The crop result comes back to the hosting Activity under request code 5, not to
                // this dialog.
                intent.putExtra("hwscale", this.getHWScale());
                ((Activity)this.mContext).startActivityForResult(intent, 5);
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Single listener shared by both option layouts; it tells them apart by view id.
     */
    class CusTouchListener implements View.OnTouchListener
    {
        private CusTouchListener() {
        }
        
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // On release the pressed look is reverted and the action is logged before the crop
                // flow starts.
                case MotionEvent.ACTION_UP: {
                    if (view.getId() == R.id.rl_camera) {
                        CustomSkinDialog.this.rl_camera.setBackgroundResource(R.drawable.round_bg);
                        CustomSkinDialog.this.iv_camera.setBackgroundColor(-1);
                        CustomSkinDialog.this.tv_camera.setBackgroundColor(-1);
                        CustomSkinDialog.this.iv_camera.setImageResource(R.drawable.custom_camera);
                        ActionLogger.getInstance().logAction(244);
                    }
                    else {
                        CustomSkinDialog.this.rl_photo.setBackgroundResource(R.drawable.round_bg);
                        CustomSkinDialog.this.iv_photo.setBackgroundColor(-1);
                        CustomSkinDialog.this.tv_photo.setBackgroundColor(-1);
                        CustomSkinDialog.this.iv_photo.setImageResource(R.drawable.custom_pic);
                        ActionLogger.getInstance().logAction(246);
                    }
                    final int type;
                    if (view.getId() == R.id.rl_camera) {
                        type = 0;
                    }
                    else {
                        type = 1;
                    }
                    // For a heter-type skin the dialog is closed first, and the crop opens only
                    // after the user confirms and the reset runner reports success.
                    if (DiyUtils.isHeterTypeSkin()) {
                        CustomSkinDialog.this.dismiss();
                        DiyUtils.showConfirmDialog(CustomSkinDialog.this.mContext, new DiyUtils.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                new ResetDefSkinRunner(new IRunListener() {
                                    @Override
                                    public void toUI(final int what, final int result) {
                                        // Only message 102 is handled; result 1 launches the crop,
                                        // any other result shows the load-error toast.
                                        if (102 == what) {
                                            if (1 == result) {
                                                CustomSkinDialog.this.jumep2CropActvity(type);
                                            }
                                            else {
                                                ToastUtil.showTextRes(CustomSkinDialog.this.mContext, R.string.custom_theme_error_load, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                }, CustomSkinDialog.this.mContext).start();
                                DiyUtils.userModeGuidePending = true;
                            }
                            
                            @Override
                            public void cancel() {
                            }
                        });
                    }
                    else {
                        // Launch first, then dismiss, so the dialog's context is still active when
                        // the Intent is sent.
                        CustomSkinDialog.this.jumep2CropActvity(type);
                        CustomSkinDialog.this.dismiss();
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // Non-camera views fall through to the photo highlight; unlike the camera
                    // branch, it does not recolor the photo icon's background.
                    if (view.getId() == R.id.rl_camera) {
                        CustomSkinDialog.this.rl_camera.setBackgroundResource(R.drawable.round_lf_bg_selected);
                        CustomSkinDialog.this.tv_camera.setBackgroundColor(-1118482);
                        CustomSkinDialog.this.iv_camera.setBackgroundColor(-1118482);
                        CustomSkinDialog.this.iv_camera.setImageResource(R.drawable.custom_camera_selected);
                        break;
                    }
                    CustomSkinDialog.this.rl_photo.setBackgroundResource(R.drawable.round_rt_bg_selected);
                    CustomSkinDialog.this.tv_photo.setBackgroundColor(-1118482);
                    CustomSkinDialog.this.iv_photo.setImageResource(R.drawable.custom_pic_selected);
                    break;
                }
            }
            // Returning true consumes every event, which keeps the up event coming after a down;
            // other actions change nothing.
            return true;
        }
    }
}
