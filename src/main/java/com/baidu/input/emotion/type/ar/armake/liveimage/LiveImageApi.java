/*
 * Drives an ARCamera through live image setup for one bitmap, keeping a face character
 * (Integer.MIN_VALUE until set) and a single ARFaceAdjustInfo that every detection result is
 * merged into. The usual order is requestFaceAdjustInfo, optional point edits,
 * applyFaceAdjustInfo, then setLiveImage; applyMaterial runs that chain from a
 * CustomPhotoMaterial. setLiveImage first tells an optional apply callback which bitmap, face
 * character and landmarks are about to be used.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import android.graphics.Bitmap;

import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.RenderType;
import com.baidu.input.emotion.type.ar.armake.material.CustomPhotoMaterial;

public class LiveImageApi {
    private ARCamera arCamera;
    private Bitmap bitmap;
    private int faceCharacter = Integer.MIN_VALUE;
    private ARFaceAdjustInfo faceAdjustInfo;
    private LiveImageApplyCallbak applyCallback = null;

    public LiveImageApi(ARCamera camera) {
        this.arCamera = camera;
        // Built with fresh points and status 0, so the point setters work before any detection.
        faceAdjustInfo = new ARFaceAdjustInfo.Builder().build();
    }

    public LiveImageApi(ARCamera camera, Bitmap bitmap) {
        this.arCamera = camera;
        this.bitmap = bitmap;
        faceAdjustInfo = new ARFaceAdjustInfo.Builder().build();
    }

    public void requestFaceAdjustInfo(ARFaceAdjustCallback callback) {
        arCamera.switchRenderType(RenderType.RENDER_TYPE_NORMAL);
        // The lambda's faceAdjustInfo is the camera's result; it is merged into the field, and
        // that field object is what the callback receives.
        arCamera.requestFaceAdjustInfo(this.bitmap, (faceAdjustInfo, faceStatus) -> {
            if (callback != null) {
                callback.onAdjust(this.faceAdjustInfo.updateFromFaceInfo(faceStatus, faceAdjustInfo));
            }
        }, this.faceCharacter);
    }

    public void applyFaceAdjustInfo() {
        // Sends null to the camera while no detection result has been adopted.
        arCamera.setFaceAdjustInfo(this.faceAdjustInfo.applyToFaceInfo());
    }

    public void prepareLiveImage() {
        arCamera.changeToLiveImageMode();
        applyFaceAdjustInfo();
    }

    public void setApplyCallback(LiveImageApplyCallbak callback) {
        applyCallback = callback;
    }

    public void setLiveImage(ARSetLiveImageCallback liveImageCallback) {
        if (applyCallback != null) {
            applyCallback.onApply(faceCharacter, bitmap, faceAdjustInfo);
        }
        // The method reference evaluates liveImageCallback at once, so a null callback throws
        // NullPointerException here.
        arCamera.setLiveImageRaw(bitmap, this.faceCharacter, liveImageCallback::onLiveImageSetted);
    }

    public void setLiveImageWithTemplate(String imgPath, String inPath, String skinInPath,
                                         String caraMaskPath, ARSetLiveImageCallback liveImageCallback) {
        arCamera.setLiveImageWithTemplate(imgPath, inPath, skinInPath, caraMaskPath,
                liveImageCallback::onLiveImageSetted);
    }

    public void setARPackageForLiveImage(String arPkgPath, ARSetARPkgLiveImageCallback callback) {
        // A null callback throws NullPointerException as soon as the method reference is formed.
        arCamera.setARPackageForLiveImage(arPkgPath, callback::onSettingCallback);
    }

    public void setFakeFaceInfoForLiveImage(String filePath) {
        arCamera.setFakeFaceInfoForLiveImage(filePath);
    }

    public void clearFakeFaceInfo() {
        arCamera.setFakeFaceInfoForLiveImage("");
    }

    public void clearAREmotion() {
        arCamera.clearAREmotion();
    }

    public void setLeftEyeBallPoint(float x, float y) {
        if (faceAdjustInfo != null) {
            faceAdjustInfo.setLeftEyeBallPoint(x, y);
        }
    }

    public void setRightEyeBallPoint(float x, float y) {
        if (faceAdjustInfo != null) {
            faceAdjustInfo.setRightEyeBallPoint(x, y);
        }
    }

    public void setMouthCenterPoint(float x, float y) {
        if (faceAdjustInfo != null) {
            faceAdjustInfo.setMouthCenterPoint(x, y);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setFaceCharacter(int faceCharacter) {
        this.faceCharacter = faceCharacter;
    }

    public int getFaceCharacter() {
        return this.faceCharacter;
    }

    public void applyMaterial(CustomPhotoMaterial material, ARSetLiveImageCallback callback) {
        setBitmap(material.getScaledBitmap());
        setFaceCharacter(material.getFaceCharacter());
        // The adjust info handed to the material is this object's own instance, so the material's
        // edits are the ones applied and sent along with the live image.
        requestFaceAdjustInfo(adjustInfo -> {
            material.applyFaceAdjustInfo(adjustInfo);
            applyFaceAdjustInfo();
            setLiveImage(callback);
        });
    }
}
