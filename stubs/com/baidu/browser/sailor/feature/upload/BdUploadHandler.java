// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.sailor.feature.upload;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class BdUploadHandler {

    public Activity mActivity;
    public boolean mCanHandleResult;

    public BdUploadHandler(Activity activity) {
        mActivity = activity;
    }

    public Intent createCameraIntentAfterCheckPermission() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }
}
