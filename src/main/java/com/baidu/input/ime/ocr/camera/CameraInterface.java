/*
 * Contract for the OCR camera: a caller inits, starts a preview on a TextureView, may toggle the
 * flash or tap to focus, and finally releases. Results come back through the nested callbacks,
 * with failures carrying an integer error code and a message.
 */
package com.baidu.input.ime.ocr.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.TextureView;

public interface CameraInterface {
    void startPreview(TextureView textureView, int width, int height,
            TakePreviewCallBack callback);


    void init(Context context, final CameraInterface.InitCallback callback);

    void setFlash(boolean open, SettingFlashCallBack callback);

    void focusAt(MotionEvent motionEvent, int width, int height, FocuseCallBack callBack);

    boolean isReleased();

    void release();


    interface TakePreviewCallBack {
        void onFail(int error, String msg);
    }

    interface SettingFlashCallBack {
        void onFlashSet(boolean open);

        void onFail(int error, String msg);
    }


    /**
     * Receives the captured picture bytes.
     */
    interface TakePicCallback {
        void onPictureTaken(byte[] data);
    }

    interface FocuseCallBack {
        void onFocusUnsupported();
    }

    interface InitCallback {
        void onSuc();

        void onFail(int error, String msg);
    }
}
