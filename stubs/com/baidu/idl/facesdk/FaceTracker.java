// Stand-in for the face and barcode detection SDK; it detects nothing.
package com.baidu.idl.facesdk;

import android.content.Context;

public class FaceTracker {

    public enum ActionType {
        RECOGNIZE, DELETE, REGIST
    }

    public FaceTracker(Context context) {
    }

    public void set_isVerifyLive(boolean value) {
    }

    public void set_isFineAlign(boolean value) {
    }

    public void set_min_face_size(int size) {
    }

    public void set_isCheckQuality(boolean value) {
    }

    public void set_max_reg_img_num(int count) {
    }

    public void set_notFace_thr(float threshold) {
    }

    public void set_eulur_angle_thr(int yaw, int pitch, int roll) {
    }

    public void set_DetectMethodType(int type) {
    }

    public void set_detect_in_video_interval(int interval) {
    }

    public void set_track_by_detection_interval(int interval) {
    }

    public int faceVerification(int[] pixels, int height, int width, FaceSDK.ImgType type, ActionType action) {
        return -1;
    }

    public FaceInfo[] get_TrackedFaceInfo() {
        return null;
    }
}
