package com.baidu.input.aremotion.framework.network;

import android.content.Context;

import com.baidu.input.aremotion.framework.FaceNative2;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * User experience mode of the face tracker: the tracker settings come from the server each time
 * the camera resumes, and the face data of a session is kept in the app's files when it ends.
 */
public class UEManager {

    private static final String UE_DIR = "ar_ue";

    private static File ueDir;

    private ISubscription subscription;

    public UEManager(Context context) {
        ueDir = new File(context.getFilesDir(), UE_DIR);
    }

    /**
     * Asks for the current settings and hands them to the tracker; a failed request keeps the
     * settings it has.
     */
    public void requestSwitch() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = APIWrapper.getUEConfig()
                .compose(RxUtils.getNetworkScheduler())
                .subscribe(new Callback<BaseBean<ConfigBean>>() {
                    @Override
                    public void onSuc(BaseBean<ConfigBean> result) {
                        if (result.data != null) {
                            FaceNative2.bdSetConfig(result.data);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    public void destroy() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Writes the tracker's face data to a new file; nothing is written without data or before a
     * manager was created.
     */
    public static void saveFaceImages(byte[] faceData) {
        if (faceData == null || faceData.length == 0 || ueDir == null) {
            return;
        }
        if (!ueDir.exists() && !ueDir.mkdirs()) {
            return;
        }
        File file = new File(ueDir, "face_" + System.currentTimeMillis() + ".dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(faceData);
        } catch (IOException e) {
            file.delete();
        }
    }
}
